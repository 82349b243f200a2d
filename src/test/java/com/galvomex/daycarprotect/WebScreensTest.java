/*
 * Checks the secondary web screens through Robolectric's ShadowWebView: a screen is opened with a
 * url extra, then the test reads what its web view loaded, calls its WebViewClient and
 * WebChromeClient callbacks and bridge objects directly, and inspects views, dialogs and started
 * intents. X5 screens are checked through the system web view beneath the X5 view, and the
 * cross-screen tests use ScreenWeb.sys, follow and call to treat all four bridged screens alike.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.liulishuo.filedownloader.FileDownloader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * Issue 11: the secondary web screens open with a url, load it with the headers their code sets, show the page title,
 * answer their back buttons and the calls that shape their requests, and open a new page for a new url.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    static <T extends Activity> T open(Class<T> cls, String url) {
        // Storage and location are granted before the activity is built;
        // nengLianLoadsItsPageWhenStorageIsRefused builds its screen separately to deny storage
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url))
                .setup().get();
    }

    /** The system web view under the screen's X5 web view (X5 falls back to it here). */
    static ShadowWebView x5(Activity a) {
        // getView gives the view under the X5 wrapper, cast to the system WebView so its shadow
        // records loads, headers and clients.
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webView)).getView());
    }

    /** Finishes a page whose document title is the given text, as the web view reports it. */
    static String pageTitled(Activity a, ShadowWebView sw, String title) {
        // The WebView passed in is a throwaway subclass whose getTitle returns the given text, so
        // the screen's onPageFinished reads that title; the helper returns what the screen then
        // shows in middle_text.
        sw.getWebViewClient().onPageFinished(new WebView(a) {
            @Override
            public String getTitle() {
                return title;
            }
        }, "https://any.example/");
        return ((TextView) a.findViewById(R.id.middle_text)).getText().toString();
    }

    @Test
    public void androidWebViewSendsRefererShowsTitleBacksAndTogglesStatusView() {
        String url = "https://pay.example/result?order=9&wx_referer_auth=https://shop.example";
        MainActivity2AndroidWebView a = open(MainActivity2AndroidWebView.class, url);
        ShadowWebView sw = shadowOf((WebView) a.findViewById(R.id.webView));
        assertEquals(url, sw.getLastLoadedUrl());
        assertEquals("https://shop.example", sw.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("支付结果", pageTitled(a, sw, "支付结果"));

        MainActivity2AndroidWebView.AndroidtoJs bridge =
                (MainActivity2AndroidWebView.AndroidtoJs) sw.getJavascriptInterface("taoyouAppNative");
        bridge.closeAndroidStatusBar();
        // The status view change lands on the main looper, so it must be idled before the view and
        // the page's 200 answer are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.StatusView).getVisibility());
        assertEquals("javascript:appBackJsTocloseAndroidStatusBar(200)", sw.getLastLoadedUrl());
        bridge.openAndroidStatusBar();
        assertEquals(View.VISIBLE, a.findViewById(R.id.StatusView).getVisibility());

        // With history present, the first back button steps back once and keeps the screen open;
        // the second back button finishes the screen.
        sw.setCanGoBack(true);
        a.findViewById(R.id.rl_top_leftBack111).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.rl_top_leftBack2).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void x5PageLoadsWithoutRefererAndOpensItselfForANewUrl() {
        MainActivity3X5WebView a = open(MainActivity3X5WebView.class, "https://h5.example/list?page=1");
        ShadowWebView sw = x5(a);
        assertEquals("https://h5.example/list?page=1", sw.getLastLoadedUrl());
        // The url has no wx_referer_auth, so no Referer header is sent.
        assertNull(sw.getLastAdditionalHttpHeaders().get("Referer"));

        ((MainActivity3X5WebView.AndroidtoJs) sw.getJavascriptInterface("taoyouAppNative"))
                .openNewPage("https://h5.example/detail?id=3");
        // openNewPage starts another MainActivity3X5WebView with the new url as its extra;
        // building from that intent shows the second screen loads it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity3X5WebView.class.getName(), next.getComponent().getClassName());
        MainActivity3X5WebView second = Robolectric.buildActivity(MainActivity3X5WebView.class, next).setup().get();
        assertEquals("https://h5.example/detail?id=3", x5(second).getLastLoadedUrl());
    }

    @Test
    public void backNeedConfirmAsksBeforeLeaving() {
        MainActivity3X5WebView a = open(MainActivity3X5WebView.class, "https://h5.example/form");
        ShadowWebView sw = x5(a);
        ((MainActivity3X5WebView.AndroidtoJs) sw.getJavascriptInterface("taoyouAppNative")).setbackNeedConfirm("1");
        // The 200 answer for "1" reaches the page only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:appbackJSsetbackNeedConfirm(200)", sw.getLastLoadedUrl());
        // With no history the back key would leave; with the confirmation on it first shows the
        // dialog, and only its positive button finishes the screen.
        sw.setCanGoBack(false);

        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认返回吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(a.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void destroyingX5ScreenDestroysItsWebView() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity3X5WebView.class).putExtra("url", "https://h5.example/");
        org.robolectric.android.controller.ActivityController<MainActivity3X5WebView> c =
                Robolectric.buildActivity(MainActivity3X5WebView.class, i).setup();
        ShadowWebView sw = x5(c.get());
        // Walking the lifecycle to destroy must also destroy the web view under the X5 view.
        c.pause().stop().destroy();
        assertTrue(sw.wasDestroyCalled());
    }

    @Test
    public void nengLianSendsTheExtraHeadThePageSetsOnFollowingLinks() {
        MainActivity3X5WebViewNengLian a = open(MainActivity3X5WebViewNengLian.class, "https://nl.example/home");
        ShadowWebView sw = x5(a);
        assertEquals("https://nl.example/home", sw.getLastLoadedUrl());
        assertNull(sw.getLastAdditionalHttpHeaders().get("Referer"));

        ((MainActivity3X5WebViewNengLian.AndroidtoJs) sw.getJavascriptInterface("dadaInfo"))
                .setExtraInfoHead("X-Station", "st-8");
        // This screen's bridge is named dadaInfo, not taoyouAppNative.
        com.tencent.smtt.sdk.WebView web = a.findViewById(R.id.webView);
        // Once a head is set the screen takes over the link: shouldOverrideUrlLoading returns true
        // and the screen loads the url itself with X-Station: st-8 added.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://nl.example/charge"));
        assertEquals("https://nl.example/charge", sw.getLastLoadedUrl());
        assertEquals("st-8", sw.getLastAdditionalHttpHeaders().get("X-Station"));
    }

    @Test
    public void webViewActivityShowsUrlWithTitleAndFollowsLinksInside() {
        WebViewActivity a = open(WebViewActivity.class, "https://news.example/a");
        WebView web = a.findViewById(R.id.webView);
        ShadowWebView sw = shadowOf(web);
        assertEquals("https://news.example/a", sw.getLastLoadedUrl());
        // Returning false lets the web view load this link itself.
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/b"));
        assertEquals("新闻", pageTitled(a, sw, "新闻"));
    }

    /**
     * The bridged screens follow links on the site they were opened for; another site's link opens in WebViewActivity,
     * which has no bridge. MainActivity's page is its local bundle, so every web link leaves it.
     */
    @Test
    public void linksToAnotherSiteOpenInWebViewActivity() {
        for (Class<? extends Activity> cls : List.of(MainActivity.class, MainActivity2AndroidWebView.class,
                MainActivity3X5WebView.class, MainActivity3X5WebViewNengLian.class)) {
            Activity a = open(cls, "https://nl.example/home");
            ShadowWebView sw = shadowOf(ScreenWeb.sys(a));
            // MainActivity loads its local bundle whatever url it was given, so its own page is
            // what it last loaded; the other screens first follow an nl.example link, which they
            // load themselves.
            String own = cls == MainActivity.class ? sw.getLastLoadedUrl() : "https://nl.example/next";
            if (cls != MainActivity.class) ScreenWeb.follow(a, own);
            ScreenWeb.follow(a, "https://other.example/x");
            // After the foreign link the last loaded url is unchanged, and the link goes to
            // WebViewActivity as its url extra.
            assertEquals(cls.getSimpleName(), own, sw.getLastLoadedUrl());
            Intent out = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), out.getComponent().getClassName());
            assertEquals("https://other.example/x", out.getStringExtra("url"));
        }
    }

    /** Camera and location go to the screen's own site only: MainActivity's bundle (file:), the X5 screen's start site. */
    @Test
    public void pagePermissionRequestsAreGrantedToTheScreensOwnSiteOnly() {
        ShadowWebView main = shadowOf(ScreenWeb.sys(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals("deny deny grant grant ", permissionAnswers(main, "https://other.example/", "file:///"));
        ShadowWebView x5 = x5(open(MainActivity3X5WebView.class, "https://h5.example/list"));
        assertEquals("deny deny grant grant ", permissionAnswers(x5, "https://other.example/", "https://h5.example/"));
    }

    /** The page's camera request and location prompt answers for each origin ("grant"/"deny", the last one given). */
    private static String permissionAnswers(ShadowWebView sw, String... origins) {
        StringBuilder answers = new StringBuilder();
        for (String origin : origins) {
            // got[0] holds the camera answer and got[1] the location answer; a callback the screen
            // never calls leaves "null" in the string, so a missing answer fails the test too.
            String[] got = new String[2];
            sw.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                @Override public void grant(String[] resources) { got[0] = "grant"; }
                @Override public void deny() { got[0] = "deny"; }
            });
            sw.getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
                    (o, allow, keep) -> got[1] = allow ? "grant" : "deny");
            // Each origin adds two words and a trailing space, which is why the expected strings
            // end with a space.
            answers.append(got[0]).append(' ').append(got[1]).append(' ');
        }
        return answers.toString();
    }

    /** Calls made on the page's JavaBridge thread change the screen and answer the page. */
    @Test
    public void bridgeThreadCallsShowTheUpdateDialogAndSwitchTheStatusBar() throws Exception {
        for (Class<? extends Activity> cls : List.of(MainActivity2AndroidWebView.class, MainActivity3X5WebViewNengLian.class)) {
            Activity a = open(cls, "https://nl.example/home");
            ScreenWeb.call(a, "closeAndroidStatusBar");
            // The screen must answer 200 and hide the status view even though the call came off
            // the main thread.
            assertEquals("javascript:appBackJsTocloseAndroidStatusBar(200)", ScreenWeb.lastJs(a));
            assertEquals(View.GONE, a.findViewById(R.id.StatusView).getVisibility());
            ScreenWeb.call(a, "updateH5", "http://127.0.0.1:9/h5.zip");
            shadowOf(Looper.getMainLooper()).idle();
            // The update download dialog is recognised by its progress-bar view once the main
            // looper has run.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvProgressBar));
            // Pausing all downloads stops the update started above before the next screen in the
            // loop.
            FileDownloader.getImpl().pauseAll();
        }
    }

    /** NengLian loads its page when storage is refused at first launch. */
    @Test
    public void nengLianLoadsItsPageWhenStorageIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is denied before launch so the screen has to ask for it at start.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity3X5WebViewNengLian a = Robolectric.buildActivity(MainActivity3X5WebViewNengLian.class,
                new Intent(app, MainActivity3X5WebViewNengLian.class).putExtra("url", "https://nl.example/home")).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // The answers are PERMISSION_DENIED (-1) for the first two requested permissions and
        // PERMISSION_GRANTED (0) for the third; the page must load anyway.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {-1, -1, 0}); // storage refused
        assertEquals("https://nl.example/home", x5(a).getLastLoadedUrl());
    }
}
