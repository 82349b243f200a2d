// Stand-in for the tmsqmsp vendor-id SDK's connection to a device vendor's id service. No vendor
// service is bound: it reports the ids and supported flag a test set with setIds (unsupported and
// empty otherwise), and tells its listener it is connected by a post on the main looper.
package com.tencent.tmsqmsp.sdk.g.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c {

    public interface b {
        void a(c source);
    }

    private static boolean supported = false;
    private static String idA = "";
    private static String idC = "";

    /** Sets what the next connected instances report: a() returns idA, c() returns idC. */
    public static void setIds(boolean isSupported, String firstId, String secondId) {
        supported = isSupported;
        idA = firstId;
        idC = secondId;
    }

    public c(Context context, final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(c.this);
            }
        });
    }

    public String a() {
        return idA;
    }

    public boolean b() {
        return supported;
    }

    public String c() {
        return idC;
    }

    public void d() {
        // nothing is bound, so nothing to release
    }
}
