package com.galvomex.daycarprotect.ui.activity;

import android.app.Activity;
import android.util.Log;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * Tencent POI search: places matching a keyword in a city, around a centre. Not a screen; only the
 * static searchPoi is used.
 */
public class SearchBasicActivity {

    /** Receives the places found. Called on the main thread, only when the search succeeded. */
    public interface BackPoiResult {
        void backPoiRsult(SearchResultObject poiResult);
    }

    /**
     * cb must not be null; it is called without a check on success.
     */
    public static void searchPoi(Activity activity, String keyword, String city, LatLng center,
                                 final BackPoiResult cb) {
        // The region is the city, with center as the point results are ranked around.
        SearchParam.Region region = new SearchParam.Region(city).center(center);
        // activity is passed to TencentSearch as its context.
        new TencentSearch(activity).search(new SearchParam(keyword, region),
                new HttpResponseListener<SearchResultObject>() {
                    @Override
                    public void onSuccess(int code, SearchResultObject result) {
                        // Called as the result arrives; nothing happens on failure, so the caller
                        // gets no signal then.
                        cb.backPoiRsult(result);
                    }

                    @Override
                    public void onFailure(int code, String message, Throwable error) {
                        // The caller's list stays as it was.
                        Log.w("SearchBasicActivity", "poi search failed: " + code + " " + message, error);
                    }
                });
    }
}
