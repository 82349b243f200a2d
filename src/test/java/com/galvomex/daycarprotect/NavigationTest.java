/*
 * Exercises two navigation entry points of the page bridge: toGuide on MainActivity and startNavi
 * on MainActivity3X5WebView. Each test fakes an installed map app, calls the bridge, and checks
 * two things: the intent sent to that app, with its converted coordinates, and the javascript:
 * callback the page receives. bridge, idle and lastJs are imported from LocationBridgeTest.
 * install and assertLatLon are local helpers used to set up the installed app and to compare
 * coordinate pairs.
 */
package com.galvomex.daycarprotect;

import static com.galvomex.daycarprotect.LocationBridgeTest.bridge;
import static com.galvomex.daycarprotect.LocationBridgeTest.idle;
import static com.galvomex.daycarprotect.LocationBridgeTest.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Navigation: the page's toGuide (MainActivity, GCJ-02 input) and startNavi (MainActivity3X5WebView, BD-09 input,
 * the bottom menu). The map apps are hosts: the intent sent is the result. Reference pair for (39.915, 116.404):
 * BD-09 (39.92133699351021, 116.41036949371029) from GCJ-02; GCJ-02 (39.90865673957631, 116.39762729119315)
 * from BD-09 (see MapUtilTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Registers a package that has only its name set in Robolectric's shadow package manager, so
     * code that looks the package up finds it installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** "lat,lon" at the start of s, compared with the expected pair. */
    static void assertLatLon(double lat, double lon, String s) {
        // Splits on a comma, pipe or ampersand so any fields after the pair are ignored. For
        // example, "39.92,116.41|name" gives p[0]="39.92" and p[1]="116.41". Passing s as the
        // message prints the whole value when the check fails.
        String[] p = s.split("[,|&]");
        assertEquals(s, lat, Double.parseDouble(p[0]), 1e-9);
        assertEquals(s, lon, Double.parseDouble(p[1]), 1e-9);
    }

    /** toGuide: Baidu (installed) gets the point converted to BD-09; Gaode (not installed) answers -200. */
    @Test
    public void toGuideSendsTheInstalledAppConvertedCoordinates() {
        // Only Baidu is installed, so the type "3" call below finds its app and the type "2" call
        // further down does not.
        install(Global.BAI_DU_MAP);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(a).toGuide("{\"type\":\"3\",\"name\":\"天安门\",\"latitude\":\"39.915\",\"longitude\":\"116.404\"}");
        idle();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Global.BAI_DU_MAP, sent.getPackage());
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        String dest = sent.getData().getQueryParameter("destination");
        // The destination value starts with "latlng:". Removing that prefix leaves the BD-09 pair
        // converted from the GCJ-02 input (39.915, 116.404).
        assertLatLon(39.92133699351021, 116.41036949371029, dest.substring("latlng:".length()));
        assertEquals("javascript:appBackJsToMap(200)", lastJs(a, R.id.mWebView));

        // The same point with type "2" finds no installed app, so no activity starts and the page
        // gets -200 instead of 200.
        bridge(a).toGuide("{\"type\":\"2\",\"name\":\"天安门\",\"latitude\":\"39.915\",\"longitude\":\"116.404\"}");
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("javascript:appBackJsToMap(-200)", lastJs(a, R.id.mWebView));
    }

    /** startNavi: the bottom menu's Tencent entry opens Tencent Maps with the point converted to GCJ-02. */
    @Test
    public void startNaviMenuOpensTencentMapWithGcj02() throws Exception {
        install(Global.TEN_XUN_MAP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity3X5WebView.class)
                .putExtra("url", "file:///nav.html");
        Activity a = Robolectric.buildActivity(MainActivity3X5WebView.class, start).setup().get();
        // The X5 view wraps a system android.webkit.WebView, and that view's shadow holds the
        // interface the screen registered as "taoyouAppNative".
        com.tencent.smtt.sdk.WebView web = a.findViewById(R.id.webView);
        MainActivity3X5WebView.AndroidtoJs js = (MainActivity3X5WebView.AndroidtoJs)
                shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("taoyouAppNative");
        // Here latitude and longitude are JSON numbers, while toGuide above receives them as
        // strings.
        js.startNavi("{\"name\":\"天安门\",\"latitude\":39.915,\"longitude\":116.404}");
        idle();
        ArrayList<View> found = new ArrayList<>();
        // startNavi shows a dialog of map choices. The Tencent entry is found by its visible text
        // and clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, "腾讯地图", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Global.TEN_XUN_MAP, sent.getPackage());
        Uri uri = sent.getData();
        assertEquals("qqmap", uri.getScheme());
        // tocoord carries the GCJ-02 pair converted from the BD-09 input.
        assertLatLon(39.90865673957631, 116.39762729119315, uri.getQueryParameter("tocoord"));
        assertEquals("javascript:appBackJsToMap(200)", lastJs(a, R.id.webView));
    }
}
