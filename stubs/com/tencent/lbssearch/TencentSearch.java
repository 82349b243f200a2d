/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.TencentSearch
 * (the SDK is not served here). There is no search server: it answers only what a test has given
 * through the static setters, whatever the request. With no answer given (or after setting null) it
 * calls onFailure. Answers and failures are delivered on the main looper.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.AdInfo;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.ArrayList;
import java.util.List;

public class TencentSearch {

    private static final int NO_ANSWER = -1;
    private static final String NO_ANSWER_MESSAGE = "no search server: no answer was given";

    private static List<SearchResultObject.SearchResultData> searchAnswer;
    private static String geo2AddressCity;

    public TencentSearch(Context context) {
    }

    /** The places every later search answers with; null makes searches fail. */
    public static void setSearchAnswer(List<SearchResultObject.SearchResultData> places) {
        searchAnswer = places;
    }

    /** The city every later geo2address answers with; null makes them fail. */
    public static void setGeo2AddressAnswer(String city) {
        geo2AddressCity = city;
    }

    public <T extends BaseObject> void search(SearchParam param, HttpResponseListener<T> listener) {
        SearchResultObject answer = null;
        if (searchAnswer != null) {
            answer = new SearchResultObject();
            answer.data = new ArrayList<>(searchAnswer);
        }
        deliver(answer, listener);
    }

    public <T extends BaseObject> void geo2address(Geo2AddressParam param, HttpResponseListener<T> listener) {
        Geo2AddressResultObject answer = null;
        if (geo2AddressCity != null) {
            answer = new Geo2AddressResultObject();
            answer.result = new Geo2AddressResultObject.ReverseAddressResult();
            answer.result.ad_info = new AdInfo();
            answer.result.ad_info.city = geo2AddressCity;
        }
        deliver(answer, listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseObject> void deliver(final BaseObject answer, final HttpResponseListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onFailure(NO_ANSWER, NO_ANSWER_MESSAGE, new IllegalStateException(NO_ANSWER_MESSAGE));
                } else {
                    listener.onSuccess(0, (T) answer);
                }
            }
        });
    }
}
