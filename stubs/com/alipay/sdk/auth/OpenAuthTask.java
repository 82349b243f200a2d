// Stand-in for the Alipay SDK's OpenAuthTask (Alipay account authorisation). No Alipay service is
// contacted: the callback answers "not authorised" (code 4000, empty bundle) unless a test has set
// the next answer with setNextResult. getLastParams / getLastScheme / getLastBizType tell a test what
// the last execute call asked for.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    public static final int NOT_AUTHORISED = 4000;

    private static int nextCode = NOT_AUTHORISED;
    private static String nextMemo = "not authorised";
    private static Bundle nextBundle = new Bundle();
    private static String lastScheme;
    private static BizType lastBizType;
    private static Map<String, String> lastParams;

    public enum BizType { AccountAuth }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    /** Sets the answer of the next execute call (one call only; then back to "not authorised"). */
    public static void setNextResult(int code, String memo, Bundle bundle) {
        nextCode = code;
        nextMemo = memo;
        nextBundle = bundle;
    }

    public static String getLastScheme() {
        return lastScheme;
    }

    public static BizType getLastBizType() {
        return lastBizType;
    }

    public static Map<String, String> getLastParams() {
        return lastParams;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean showLoading) {
        lastScheme = scheme;
        lastBizType = bizType;
        lastParams = params;
        final int code = nextCode;
        final String memo = nextMemo;
        final Bundle bundle = nextBundle;
        nextCode = NOT_AUTHORISED;
        nextMemo = "not authorised";
        nextBundle = new Bundle();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, memo, bundle);
            }
        });
    }
}
