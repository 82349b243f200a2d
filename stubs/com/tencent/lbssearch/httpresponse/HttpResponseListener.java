/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.httpresponse.HttpResponseListener
 * (the SDK is not served here).
 */
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> {

    void onSuccess(int code, T result);

    void onFailure(int code, String message, Throwable error);
}
