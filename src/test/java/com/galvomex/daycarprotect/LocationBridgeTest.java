/*
 * Drives MainActivity's location calls from a Robolectric test. Helpers fetch the object the page
 * reaches as taoyouAppNative, feed GPS fixes and permission results, and read back the last
 * javascript: URL the web view loaded so its JSON answer can be parsed. Most tests build a fresh
 * activity and then alternate a bridge call with idling the main looper, because dialogs and
 * answers arrive through posted work. A permission outcome is set on the shadow application and
 * also delivered through onRequestPermissionsResult. ACache is read after a call to check what was
 * stored, and one test fills it to check a screen that answers from the cache.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import com.galvomex.daycarprotect.util.ACache;
import com.tencent.map.geolocation.TencentLocation;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page's location calls on MainActivity (taoyouAppNative: getlocation, isHaveLocationPermission,
 * openLocationPermission), with the fix given to the shadow LocationManager that the location stand-in reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationBridgeTest.PlaceGeocoder.class)
public class LocationBridgeTest {

    /**
     * The permission the tests expect to be requested, and the one permissionResult grants or
     * denies.
     */
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Robolectric's geocoder has no place names and the stand-in makes its own Geocoder, out of a test's reach:
     * this shadow is the platform's geocoding service, naming the place of every point.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Reporting a geocoder as present lets code that checks Geocoder.isPresent go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Ignores the coordinates and max and returns one address, so the city, province and
            // district the tests assert are the same for any fix.
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            a.setSubLocality("南山区");
            a.setAddressLine(0, "广东省深圳市南山区科技园");
            return Collections.singletonList(a);
        }
    }

    static void idle() {
        // Runs every task queued on the main looper; under Robolectric's paused looper, posted
        // dialogs and web view loads otherwise stay unrun.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity.AndroidtoJs bridge(MainActivity a) {
        // The activity's web view is the X5 wrapper, and its getView holds the platform WebView
        // whose shadow records added JavaScript interfaces, so the bridge object is read back
        // under the name the page uses.
        com.tencent.smtt.sdk.WebView web = a.findViewById(R.id.mWebView);
        return (MainActivity.AndroidtoJs) shadowOf((android.webkit.WebView) web.getView())
                .getJavascriptInterface("taoyouAppNative");
    }

    /** The last script the activity's X5 web view (by id) was given. */
    static String lastJs(Activity a, int webViewId) {
        com.tencent.smtt.sdk.WebView web = a.findViewById(webViewId);
        // Each answer reaches the page as a javascript: URL, so the shadow's last loaded URL is
        // the latest answer and earlier ones are overwritten.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    /** The JSON inside javascript:name('...'). */
    static JSONObject answer(String js, String name) throws Exception {
        String head = "javascript:" + name + "('";
        // Fails with the whole script as the message when it is not a single-quoted call of the
        // expected function.
        assertTrue(js, js.startsWith(head) && js.endsWith("')"));
        // For name f, the text javascript:f('{"code":200}') yields {"code":200}: the head is cut
        // from the front and the closing quote and bracket, two characters, from the end.
        return new JSONObject(js.substring(head.length(), js.length() - 2));
    }

    static LocationManager gpsOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both the location setting and the GPS provider are switched on; the returned manager is
        // the one whose shadow later receives simulated fixes.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    static Location fix(double lat, double lon) {
        // Uses the GPS provider that gpsOn enables and the current time as its timestamp.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static void permissionResult(Activity a, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // The grant state changes on the shadow application before the callback, so a permission
        // check inside the activity agrees with the result array.
        if (granted) {
            shadowOf(app).grantPermissions(FINE);
        } else {
            shadowOf(app).denyPermissions(FINE);
        }
        // The same code 2001 is passed whichever call asked, with one result matching the one
        // permission.
        a.onRequestPermissionsResult(2001, new String[]{FINE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** getlocation: the app's dialog, the permission, one fix; the page gets that place and the cache keeps it. */
    @Test
    public void getlocationAsksThenAnswersWithTheGivenPlace() throws Exception {
        LocationManager lm = gpsOn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenWeb.call(a, "getlocation"); // on the bridge's thread, as the page calls it
        idle();
        // Tapping the positive button of the app's own dialog is what leads to the system
        // permission request checked next.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FINE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        permissionResult(a, true);
        // Only after the grant is a fix simulated; 22.5431, 113.9345 then comes back unchanged in
        // the answer.
        shadowOf(lm).simulateLocation(fix(22.5431, 113.9345));
        idle();

        JSONObject ans = answer(lastJs(a, R.id.mWebView), "appbackJSgetLocation");
        assertEquals(200, ans.getInt("code"));
        assertEquals(22.5431, ans.getDouble("latitude"), 1e-9);
        assertEquals(113.9345, ans.getDouble("longitude"), 1e-9);
        // City and province come from PlaceGeocoder, not from the coordinates.
        assertEquals("深圳市", ans.getString("city"));
        assertEquals("广东省", ans.getString("province"));
        ACache cache = ACache.get(a);
        assertEquals("深圳市", cache.getAsString(Global.LOCATION_CITY));
        // The cache holds text, so longitude 113.9345 is compared as the string "113.9345".
        assertEquals("113.9345", cache.getAsString(Global.LOCATION_longitude));
        assertEquals("南山区", cache.getAsString(Global.LOCATION_DISTRICT));
    }

    /** A refused permission gets the failure answer; asked again within 48 h, the page gets it with no dialog. */
    @Test
    public void refusedPermissionGetsFailureAndNoSecondDialogWithin48h() throws Exception {
        gpsOn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(a).getlocation();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // No fix is ever simulated here, so the failure answer comes from the refusal alone.
        permissionResult(a, false);
        JSONObject ans = answer(lastJs(a, R.id.mWebView), "appbackJSgetLocation");
        assertEquals(-200, ans.getInt("code"));
        assertEquals("定位失败", ans.getString("msg"));

        // Clearing recorded dialogs lets the null check below prove the second activity showed
        // none, instead of finding the first one's.
        ShadowDialog.reset();
        // A new activity still answers -200 with no dialog, so the refusal is remembered beyond
        // one activity instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(again).getlocation();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-200, answer(lastJs(again, R.id.mWebView), "appbackJSgetLocation").getInt("code"));
    }

    /** A fix reported with an error code (as the SDK does; the stand-in only reports good fixes) gets the failure answer. */
    @Test
    public void locationErrorGetsFailureAnswer() throws Exception {
        gpsOn();
        // Granting before setup skips the dialog and the request, so getlocation can be followed
        // directly by the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(a).getlocation();
        // Calls onLocationChanged directly with error code 404, bypassing the shadow
        // LocationManager, because only this callback carries an error code; the location's own
        // values play no part in the answer.
        a.onLocationChanged(new TencentLocation(0, 0, "", "", "", ""), 404, "unknown");
        idle();
        JSONObject ans = answer(lastJs(a, R.id.mWebView), "appbackJSgetLocation");
        assertEquals(-200, ans.getInt("code"));
        assertEquals("获取定位失败", ans.getString("msg"));
    }

    /** isHaveLocationPermission answers 0, openLocationPermission asks, and the grant is reported as 1. */
    @Test
    public void permissionCallsReportAndRequestLocationPermission() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No permission was granted in this test, so the answer is 0.
        bridge(a).isHaveLocationPermission();
        idle();
        assertEquals("javascript:appBackJsIsHaveLocationPermission(0)", lastJs(a, R.id.mWebView));
        bridge(a).openLocationPermission();
        idle();
        // The 200 answer only confirms the request went out; the grant is reported by a separate
        // call.
        assertEquals("javascript:appBackJsOpenLocationPermission(200)", lastJs(a, R.id.mWebView));
        assertEquals(FINE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        permissionResult(a, true);
        // After the grant the answer arrives as an isHaveLocationPermission call with 1, not as an
        // openLocationPermission call.
        assertEquals("javascript:appBackJsIsHaveLocationPermission(1)", lastJs(a, R.id.mWebView));
    }

    /** openLocationPermission refused: the page is told 0 (onPermissionsDenied used to drop this answer). */
    @Test
    public void refusedOpenLocationPermissionIsReportedAsZero() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(a).openLocationPermission();
        idle();
        permissionResult(a, false);
        // A refusal is reported through the same isHaveLocationPermission function, with 0.
        assertEquals("javascript:appBackJsIsHaveLocationPermission(0)", lastJs(a, R.id.mWebView));
    }

    @Test
    public void otherScreensAnswerWithTheCachedPlace() throws Exception {
        MainActivity3X5WebView a = ScreenWeb.start(MainActivity3X5WebView.class);
        ScreenWeb.call(a, "getlocation");
        // With an empty cache this screen answers with code -200.
        assertTrue(ScreenWeb.lastJs(a).contains("\"code\":-200"));
        ACache cache = ACache.get(a);
        // Values are stored as strings under the same keys MainActivity's getlocation fills.
        cache.put(Global.LOCATION_latitude, "39.915");
        cache.put(Global.LOCATION_longitude, "116.404");
        cache.put(Global.LOCATION_CITY, "北京市");
        cache.put(Global.LOCATION_PROVINCE, "北京市");
        ScreenWeb.call(a, "getlocation");
        // The regex strips the javascript: call wrapper from both ends, as answer does.
        JSONObject answer = new JSONObject(ScreenWeb.lastJs(a).replaceAll("^javascript:appbackJSgetLocation\\('|'\\)$", ""));
        // The cached 39.915 comes back near 39.91359, so the coordinate is converted rather than
        // echoed; the 1e-4 tolerance absorbs rounding.
        assertEquals(200, answer.getInt("code"));
        assertEquals("北京市", answer.getString("city"));
        assertEquals(39.91359, answer.getDouble("latitude"), 1e-4); // gcj02_To_Gps84
        // This class has no @After method, so the screen started through ScreenWeb is cleaned up
        // here.
        ScreenWeb.destroyAll();
    }
}
