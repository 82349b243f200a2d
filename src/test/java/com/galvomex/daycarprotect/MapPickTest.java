/*
 * Tests the page's getOnelocationAddr call from MainActivity through the map screen and back. It
 * reuses LocationBridgeTest's GPS, fix, bridge and answer helpers and its geocoder shadow, while
 * TencentSearch.setSearchAnswer sets the places a search returns and is cleared after each test.
 * The bridge starts MapBaiDuActivity for a result; a simulated fix centres the map with one
 * marker, a search fills the list, and a radio click plus the select button set result code 2001.
 * That result, handed back to MainActivity, becomes a JSON answer built from the picked place.
 */
package com.galvomex.daycarprotect;

import static com.galvomex.daycarprotect.LocationBridgeTest.answer;
import static com.galvomex.daycarprotect.LocationBridgeTest.bridge;
import static com.galvomex.daycarprotect.LocationBridgeTest.fix;
import static com.galvomex.daycarprotect.LocationBridgeTest.gpsOn;
import static com.galvomex.daycarprotect.LocationBridgeTest.idle;
import static com.galvomex.daycarprotect.LocationBridgeTest.lastJs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.galvomex.daycarprotect.ui.activity.MapBaiDuActivity;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.object.result.AdInfo;
import com.tencent.lbssearch.object.result.SearchResultObject.SearchResultData;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** getOnelocationAddr: the map screen finds the places the search stand-in gives; the pick reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationBridgeTest.PlaceGeocoder.class)
public class MapPickTest {

    @After
    public void noSearchAnswer() {
        // A search answer left set would reach later tests, so it is reset to null.
        TencentSearch.setSearchAnswer(null);
    }

    /**
     * Province, city and district are the same for every place; only title, address and position
     * differ.
     */
    static SearchResultData place(String title, String address, double lat, double lon) {
        SearchResultData d = new SearchResultData();
        d.title = title;
        d.address = address;
        d.ad_info = new AdInfo();
        d.ad_info.province = "广东省";
        d.ad_info.city = "深圳市";
        d.ad_info.district = "南山区";
        d.latLng = new LatLng(lat, lon);
        return d;
    }

    @Test
    public void searchListsGivenPlacesAndPickReachesThePage() throws Exception {
        LocationManager lm = gpsOn();
        // Granted in advance so no permission dialog comes before the map screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LocationBridgeTest.FINE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).getOnelocationAddr();
        // The map screen is only recorded as started; the test builds it from this intent itself.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MapBaiDuActivity.class.getName(), started.intent.getComponent().getClassName());
        // 200 is the request code the result must come back under.
        assertEquals(200, started.requestCode);

        org.robolectric.android.controller.ActivityController<MapBaiDuActivity> mapScreen =
                Robolectric.buildActivity(MapBaiDuActivity.class, started.intent).setup();
        MapBaiDuActivity map = mapScreen.get();
        // The fix goes to the shared LocationManager, whose listeners include the map screen's.
        shadowOf(lm).simulateLocation(fix(22.5431, 113.9345));
        idle();
        // One marker, and the camera centred on the fix's latitude 22.5431.
        assertEquals(1, map.getMbaiduMap().getMarkers().size());
        assertEquals(22.5431, map.getMbaiduMap().getCameraPosition().target.latitude, 1e-9);

        TencentSearch.setSearchAnswer(Arrays.asList(
                place("深圳湾公园", "滨海大道", 22.5169, 113.9537),
                place("科技园", "高新南一道", 22.5405, 113.9536)));
        ((EditText) map.findViewById(R.id.et_search)).setText("公园");
        // The button searches the typed text; the list then shows the two places set above, in
        // order.
        map.findViewById(R.id.tv_search).performClick();
        idle();
        RecyclerView list = map.findViewById(R.id.rv_position);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds the second place set, 科技园.
        assertEquals("科技园", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());

        // Choosing the second row's radio button before select makes that place the result.
        list.getChildAt(1).findViewById(R.id.rb).performClick();
        map.findViewById(R.id.tv_select).performClick();
        assertEquals(2001, shadowOf(map).getResultCode());
        // The closed screen stops its location updates.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();
        mapScreen.pause().stop().destroy();
        // Counting listeners before and after destroy shows exactly one update listener is
        // removed.
        assertEquals(listening - 1, shadowOf(lm).getLocationUpdateListeners().size());
        // The map's result code and intent are delivered to MainActivity under the original
        // request.
        shadowOf(main).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();

        JSONObject ans = answer(lastJs(main, R.id.mWebView), "appBackJsgetOnelocationAddr");
        assertEquals(200, ans.getInt("code"));
        assertEquals("科技园", ans.getString("name"));
        assertEquals("高新南一道", ans.getString("addr"));
        // area comes from the place's district, addr from its address and name from its title.
        assertEquals("南山区", ans.getString("area"));
        assertEquals(22.5405, ans.getDouble("latitude"), 1e-9);
        assertEquals(113.9536, ans.getDouble("longitude"), 1e-9);
    }
}
