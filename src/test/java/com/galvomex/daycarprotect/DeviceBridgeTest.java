/*
 * Robolectric tests that start each web screen with a url extra, take the JavaScript bridge object
 * its page's web view registered, and call bridge methods by name through reflection, as the page
 * would. Each call's answer is read back as the web view's last loaded javascript: URL. Other
 * effects are read from what the call leaves behind: started intents, permission requests, the
 * clipboard, window flags, the cache and dialogs. Screen.after primes the web view with
 * about:blank before the action and drains the main looper after it, so a null result means no
 * callback URL was loaded. Device state such as permissions, telephony values, connectivity and
 * installed packages is set on the shared application before or between calls.
 */
package com.galvomex.daycarprotect;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import com.galvomex.daycarprotect.base.BaseActivity;
import com.galvomex.daycarprotect.util.ACache;
import com.telmenex.bastutillibrary.NotificationUtils;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9: the device facts and the small bridge calls, made on each screen's own bridge object as the page makes
 * them, answer the page with what they computed from the device state set here.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

    /**
     * Order matters: the device-facts test casts the first entry to BaseActivity, and the new-page
     * test takes entries 2 and 3 with subList(2, 4).
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MainActivity.class,
            MainActivity2AndroidWebView.class, MainActivity3X5WebView.class, MainActivity3X5WebViewNengLian.class);
    private static final String PKG = "com.galvomex.daycarprotect";
    /**
     * The Robolectric application; permissions granted or denied on its shadow hold for every
     * screen opened in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A started screen, its page's web view and the bridge object the page talks to. */
    static final class Screen {
        final Activity activity;
        final android.webkit.WebView web;
        /**
         * The object registered under the page's interface name; it is found by name in open, not
         * built here.
         */
        final Object bridge;

        Screen(Activity a, android.webkit.WebView w, Object b) {
            activity = a;
            web = w;
            bridge = b;
        }

        /** Calls a bridge method as the page does; the page's next answer, or null when none came. */
        String call(String name, Object... args) {
            return after(() -> {
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        try {
                            m.invoke(bridge, args);
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError(name, e);
                        }
                        return;
                    }
                }
                throw new AssertionError(activity.getClass().getSimpleName() + " has no bridge call " + name);
            });
        }

        /**
         * Loading about:blank first overwrites the shadow's last loaded URL, so an answer left by
         * an earlier call can't pass for this one. Idling runs work the action posted to the main
         * thread. If the action loads two URLs, only the later one is seen.
         */
        String after(Runnable r) {
            web.loadUrl("about:blank");
            r.run();
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(web).getLastLoadedUrl();
            return "about:blank".equals(url) ? null : url;
        }

        /**
         * Pops one intent from the shadow's queue of started activities; each call consumes it.
         */
        Intent nextStarted() {
            return shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Builds the screen with a url extra and runs the full lifecycle via setup. MainActivity's
     * page is R.id.mWebView, the others' R.id.webView.
     */
    private Screen open(Class<? extends Activity> cls) {
        // The secondary screens only set up their page once storage and location are allowed.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, cls).putExtra("url", "http://127.0.0.1/h5/index.html");
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        View v = a.findViewById(cls == MainActivity.class ? R.id.mWebView : R.id.webView);
        // When the view is the wrapper web view type, its getView() gives the platform WebView the
        // Robolectric shadow works on.
        android.webkit.WebView web = v instanceof com.tencent.smtt.sdk.WebView
                ? (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) v).getView() : (android.webkit.WebView) v;
        // MainActivity3X5WebViewNengLian registers its bridge as dadaInfo; the other screens use
        // taoyouAppNative.
        Object bridge = shadowOf(web).getJavascriptInterface(
                cls == MainActivity3X5WebViewNengLian.class ? "dadaInfo" : "taoyouAppNative");
        assertNotNull(cls.getSimpleName(), bridge);
        // Drops anything started during setup, so nextStarted only sees what the bridge call
        // starts.
        shadowOf(a).clearNextStartedActivities();
        return new Screen(a, web, bridge);
    }

    /**
     * A connected, available NetworkInfo of the given type and subtype, used as the connectivity
     * shadow's active network.
     */
    private static NetworkInfo net(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    /**
     * xxhdpi is density 3, which the status-bar check below relies on.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void deviceFactsAnswerThePageOnEveryScreen() {
        // A fixed ANDROID_ID, so getAndroidUUID's answer is known; it is expected back unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Each row pairs an active network with the label the page should get. A null network
        // gives the no-network label. The mobile subtypes EDGE, UMTS, LTE and NR map to 2G, 3G, 4G
        // and 5G.
        Object[][] nets = {{null, "没有网络"}, {net(ConnectivityManager.TYPE_WIFI, 0), "WIFI"},
                {net(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE), "2G"},
                {net(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS), "3G"},
                {net(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE), "4G"},
                {net(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR), "5G"}};
        // Keeps the first screen opened, MainActivity, for the version check after the loop.
        BaseActivity base = null;
        for (Class<? extends Activity> cls : SCREENS) {
            Screen s = open(cls);
            Activity a = s.activity;
            base = base == null ? (BaseActivity) a : base;
            // Telephony values are set on each screen's own service before its IMSI and IMEI
            // answers are checked.
            ShadowTelephonyManager tm = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
            tm.setSubscriberId("460001234567890");
            tm.setDeviceId("867530012345678");

            // IMSI: without READ_PHONE_STATE the screen asks for it; refused gives the failure answer.
            shadowOf(app).denyPermissions(READ_PHONE_STATE);
            // While READ_PHONE_STATE is denied, the call gives no answer and instead records a
            // request with code 18202.
            assertNull(s.call("getAndroidImsi"));
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            assertEquals(18202, req.requestCode);
            assertArrayEquals(new String[] {READ_PHONE_STATE}, req.requestedPermissions);
            String[] perm = req.requestedPermissions;
            // The refusal is replayed by hand with the recorded permission array, so the -200
            // answer comes from the result path.
            assertEquals("javascript:appBackJsgetAndroidImsi(-200)",
                    s.after(() -> a.onRequestPermissionsResult(18202, perm, new int[] {PERMISSION_DENIED})));
            shadowOf(app).grantPermissions(READ_PHONE_STATE);
            assertEquals("javascript:appBackJsgetAndroidImsi('460001234567890')",
                    s.after(() -> a.onRequestPermissionsResult(18202, perm, new int[] {PERMISSION_GRANTED})));
            // With the permission held, the bridge answers the IMSI at once with no request in
            // between.
            assertEquals("javascript:appBackJsgetAndroidImsi('460001234567890')", s.call("getAndroidImsi"));
            // A null subscriber id makes the answer -200 even though the permission is held.
            tm.setSubscriberId(null);
            assertEquals("javascript:appBackJsgetAndroidImsi(-200)", s.call("getAndroidImsi"));
            // IMEI has only the permission-result path (request code 18201; no bridge call asks for it).
            assertEquals("javascript:appBackJsgetAndroidImei('867530012345678')",
                    s.after(() -> a.onRequestPermissionsResult(18201, perm, new int[] {PERMISSION_GRANTED})));
            // READ_PHONE_STATE is still granted here, so this -200 follows the DENIED entry in the
            // result array, not the app's permission state.
            assertEquals("javascript:appBackJsgetAndroidImei(-200)",
                    s.after(() -> a.onRequestPermissionsResult(18201, perm, new int[] {PERMISSION_DENIED})));

            assertEquals("javascript:appBackJsgetAndroidUUID('9774d56d682e549c')", s.call("getAndroidUUID"));
            // Runs every row of the table against this screen; each row replaces the active
            // network before the call.
            for (Object[] n : nets) {
                shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo((NetworkInfo) n[0]);
                assertEquals("javascript:appBackJsgetAndroidNetwork('" + n[1] + "')", s.call("getAndroidNetwork"));
            }
            // Read from the web view's settings at run time, so the expectation matches whatever
            // user agent this web view reports.
            String ua = s.web.getSettings().getUserAgentString();
            assertEquals("javascript:appBackJsgetAndroidUseragent('" + ua + "')", s.call("getAndroidUseragent"));
            // xxhdpi: the status bar's 72 px are 24 dp.
            assertEquals("javascript:appBackJsToAndroidStatusBarHeight(24)", s.call("getAndroidStatusBarHeight"));
        }
        // The app's version name and code as BaseActivity reads them (the manifest's).
        assertEquals("1.0", base.getVersionName());
        // base is non-null here because SCREENS is non-empty, and the values come from the app's
        // package info.
        assertEquals(1, base.getVersionCode());
    }

    /**
     * All four screens are open at once, so a value saved through one must be readable through
     * another; the storage is shared rather than kept per screen.
     */
    @Test
    public void valuesThePageKeepsAreReadBackOnEveryScreen() {
        Screen main = open(MainActivity.class), web2 = open(MainActivity2AndroidWebView.class),
                x5 = open(MainActivity3X5WebView.class), nl = open(MainActivity3X5WebViewNengLian.class);
        // Saving loads no callback. The spaces around Hangzhou do not survive, as the read-back
        // below shows.
        assertNull(main.call("saveValueByTaoYouAndroidApp", "{\"key\":\"city\",\"value\":\" Hangzhou \"}"));
        web2.call("saveValueByTaoYouAndroidApp", "{\"key\":\"car\",\"value\":{\"plate\":\"A12345\"}}");
        x5.call("saveValueByTaoYouAndroidApp", "{\"key\":\"x5\",\"value\":\"3\"}");
        nl.call("saveValueByTaoYouAndroidApp", "{\"key\":\"nl\",\"value\":\"4\"}");
        String js = "javascript:appBackJsTogetValueByTaoYouAndroidApp(";
        // A key never saved comes back with a JSON null value. An object value comes back as
        // nested JSON, not as a quoted string.
        for (Screen s : new Screen[] {main, x5, nl}) { // MainActivity2AndroidWebView's bridge has no reading call
            assertEquals(js + "'{\"key\":\"city\",\"value\":\"Hangzhou\"}')",
                    s.call("getValueByTaoYouAndroidApp", "city"));
            assertEquals(js + "'{\"key\":\"car\",\"value\":{\"plate\":\"A12345\"}}')",
                    s.call("getValueByTaoYouAndroidApp", "car"));
            assertEquals(js + "'{\"key\":\"x5\",\"value\":\"3\"}')", s.call("getValueByTaoYouAndroidApp", "x5"));
            assertEquals(js + "'{\"key\":\"nl\",\"value\":\"4\"}')", s.call("getValueByTaoYouAndroidApp", "nl"));
            assertEquals(js + "'{\"key\":\"none\",\"value\":null}')", s.call("getValueByTaoYouAndroidApp", "none"));
        }
        // The object value is stored in ACache as its JSON text under the bare key.
        assertEquals("{\"plate\":\"A12345\"}", ACache.get(app).getAsString("car"));
    }

    @Test
    public void clipboardCopyAndRead() {
        for (Class<? extends Activity> cls : SCREENS) {
            Screen s = open(cls);
            // Each screen copies its own class name, so the clipboard check proves this screen's
            // copy and not a left-over one.
            assertEquals("javascript:appbackJScopyToPasteboard(200)", s.call("copyToPasteboard", cls.getSimpleName()));
            ClipboardManager cm = (ClipboardManager) s.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(cls.getSimpleName(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        }
        Screen main = open(MainActivity.class); // the only bridge that reads the clipboard
        ClipboardManager cm = (ClipboardManager) main.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text holds an apostrophe, a backslash and a newline, which must be escaped for a
        // single-quoted JavaScript literal.
        cm.setPrimaryClip(ClipData.newPlainText("l", "it's\\ok\nA1"));
        // Traced: it's\ok followed by a newline and A1 becomes it\'s\\ok\nA1 inside the callback's
        // quotes.
        assertEquals("javascript:appbackJSreadPasteboard('it\\'s\\\\ok\\nA1')", main.call("readPasteboard"));
        cm.clearPrimaryClip();
        // An empty clipboard gives -200 rather than an empty string.
        assertEquals("javascript:appbackJSreadPasteboard(-200)", main.call("readPasteboard"));
    }

    @Test
    public void setScreenAlwaysOnSetsAndClearsTheWindowFlag() {
        Screen x5 = open(MainActivity3X5WebView.class); // the only bridge with this call
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // "1" sets FLAG_KEEP_SCREEN_ON on the activity's window and "0" clears it; masking checks
        // only that bit.
        x5.call("setScreenAlwaysOn", "1");
        assertEquals(on, x5.activity.getWindow().getAttributes().flags & on);
        x5.call("setScreenAlwaysOn", "0");
        assertEquals(0, x5.activity.getWindow().getAttributes().flags & on);
    }

    @Test
    public void dialLinksAndSettingsOpenOutside() {
        for (Class<? extends Activity> cls : SCREENS) {
            Screen s = open(cls);
            // The dialer is opened with the number filled in; no call is placed, since the action
            // is DIAL, not CALL.
            s.call("callPhone", "10086");
            Intent dial = s.nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(Uri.parse("tel:10086"), dial.getData());
            // The outside browser call: toAppOutWebView on MainActivity2AndroidWebView, toAppOutWebViev elsewhere.
            s.call(cls == MainActivity2AndroidWebView.class ? "toAppOutWebView" : "toAppOutWebViev",
                    "https://example.com/a?b=1");
            Intent view = s.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("https://example.com/a?b=1"), view.getData());
            // The outside view intent carries FLAG_ACTIVITY_NEW_TASK.
            assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        Screen main = open(MainActivity.class);
        // Only MainActivity is asked for openAppSettings here; it opens this app's details page in
        // system settings.
        main.call("openAppSettings");
        Intent settings = main.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + PKG), settings.getData());
    }

    @Test
    public void toAppMarketPrefersHuaweiThenXiaomiThenYybElseTheWebPage() {
        String[] markets = {Global.MarketPackageName_HuaWei, Global.MarketPackageName_XiaoMi,
                Global.MarketPackageName_YYB};
        for (Class<? extends Activity> cls : SCREENS) {
            Screen s = open(cls);
            // With none of the three market packages installed, the call falls back to a web page
            // and shows exactly one toast.
            int toasts = ShadowToast.shownToastCount();
            s.call("toAppMarket");
            Intent web = s.nextStarted();
            assertEquals(Uri.parse("https://sj.qq.com/"), web.getData());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // Installs from the last array entry to the first, so each step adds a market ranked
            // above every one already present. The launched market must always be the newest
            // install: the last alone, then the middle, then the first, which proves the ranking.
            for (int i = markets.length - 1; i >= 0; i--) { // YYB alone, then Xiaomi too, then Huawei too
                PackageInfo p = new PackageInfo();
                p.packageName = markets[i];
                shadowOf(app.getPackageManager()).installPackage(p);
                s.call("toAppMarket");
                Intent market = s.nextStarted();
                assertEquals(Intent.ACTION_VIEW, market.getAction());
                assertEquals(Uri.parse("market://details?id=" + PKG), market.getData());
                assertEquals(markets[i], market.getPackage());
            }
            // Removing all three markets lets the next screen start again with none installed.
            for (String m : markets) {
                shadowOf(app.getPackageManager()).removePackage(m);
            }
        }
    }

    @Test
    public void newPagesOpenWithTheUrlAndClose() {
        String url = "http://127.0.0.1/next.html";
        // Each row gives the source screen, the bridge call and the expected target screen.
        // MainActivity2AndroidWebView is not covered here.
        Object[][] opens = {{MainActivity.class, "openNewPage", MainActivity3X5WebView.class},
                {MainActivity.class, "openNewPageNengLian", MainActivity3X5WebViewNengLian.class},
                {MainActivity3X5WebView.class, "openNewPage", MainActivity3X5WebView.class},
                {MainActivity3X5WebView.class, "openNewPageNengLian", MainActivity3X5WebViewNengLian.class},
                {MainActivity3X5WebViewNengLian.class, "openNewPage", MainActivity3X5WebView.class}};
        for (Object[] o : opens) {
            @SuppressWarnings("unchecked")
            Screen s = open((Class<? extends Activity>) o[0]);
            s.call((String) o[1], url);
            Intent next = s.nextStarted();
            assertEquals(((Class<?>) o[2]).getName(), next.getComponent().getClassName());
            // The target screen receives the page URL through the same url extra that open uses.
            assertEquals(url, next.getStringExtra("url"));
        }
        // closeNewPage is checked only on MainActivity3X5WebView and
        // MainActivity3X5WebViewNengLian, and must finish the activity.
        for (Class<? extends Activity> cls : SCREENS.subList(2, 4)) {
            Screen s = open(cls);
            s.call("closeNewPage");
            assertTrue(s.activity.isFinishing());
        }
    }

    /** The phone's contacts: contact 7 with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone lookups are told apart by their URI prefix; every other URI is treated as a
            // contact lookup.
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(phones ? new String[] {Phone.NUMBER}
                    : new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (!phones) {
                c.addRow(new Object[] {uri.getLastPathSegment(), "Zhang San"});
            } else if ((Phone.CONTACT_ID + "=7").equals(selection)) {
                // The number holds a country prefix and spaces. The page's expected answer,
                // 13800138000, shows both are removed.
                c.addRow(new Object[] {"+86 138 0013 8000"});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void chooseContactAsksPicksAndSendsTheNumber() {
        // Registers the fake provider under the contacts authority so the screens' queries reach
        // it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The request code is the app's own; it is used both for the permission request and for
        // the pick.
        int code = App.Companion.getReqcodechooseContact();
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        for (Class<? extends Activity> cls : SCREENS) {
            Screen s = open(cls);
            ShadowActivity sa = shadowOf(s.activity);
            // These two screens ask for READ_CONTACTS first. Robolectric records the system
            // permission prompt as an activity started for result, so it must be popped before the
            // pick.
            if (cls == MainActivity.class || cls == MainActivity2AndroidWebView.class) { // asks first, picks once allowed
                shadowOf(app).denyPermissions(READ_CONTACTS);
                s.call("chooseContact");
                ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
                assertEquals(code, req.requestCode);
                assertArrayEquals(new String[] {READ_CONTACTS}, req.requestedPermissions);
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", // the system's dialog, no pick yet
                        sa.getNextStartedActivityForResult().intent.getAction());
                shadowOf(app).grantPermissions(READ_CONTACTS);
                // Replaying a granted result is what leads these two screens on to the pick.
                s.activity.onRequestPermissionsResult(code, req.requestedPermissions, new int[] {PERMISSION_GRANTED});
            } else {
                shadowOf(app).grantPermissions(READ_CONTACTS);
                s.call("chooseContact");
            }
            // The pick goes to the contacts list with the same request code; the returned contact
            // URI ends in 7, which the fake provider matches.
            ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
            assertEquals(code, pick.requestCode);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
            assertEquals(cls.getSimpleName(), "javascript:appbackJSchooseContact('13800138000')",
                    s.after(() -> sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact))));
        }
    }

    @Test
    public void notificationCheckAsksUntilToldNotTo() {
        // Only MainActivity is used; the check runs against its activity.
        Activity a = open(MainActivity.class).activity;
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(true);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        NotificationUtils.INSTANCE.checkNotificationOrToOpen(a);
        // With notifications enabled, no new dialog appears, so the latest dialog is still the one
        // seen before.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        NotificationUtils.INSTANCE.checkNotificationOrToOpen(a);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        // The settings button dismisses the dialog and opens this app's notification settings,
        // naming the package in the extra.
        dlg.findViewById(R.id.btn_2).performClick(); // go to settings
        assertFalse(dlg.isShowing());
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(PKG, settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Going to settings does not stop the next check from asking again with a new dialog.
        NotificationUtils.INSTANCE.checkNotificationOrToOpen(a); // asked again
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dlg && again.isShowing());
        // The don't-show-again button dismisses the dialog and stores "1" in ACache under
        // KEY_OF_NO_LONGER_SHOW.
        again.findViewById(R.id.btn_1).performClick(); // don't show again
        assertFalse(again.isShowing());
        assertEquals("1", ACache.get(a).getAsString("KEY_OF_NO_LONGER_SHOW"));
        NotificationUtils.INSTANCE.checkNotificationOrToOpen(a);
        // Notifications are still disabled, yet no new dialog appears once that flag is stored.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }
}
