// Stand-in for the tmsqmsp vendor-id SDK's result callback.
package com.tencent.tmsqmsp.sdk.base;

public interface IVendorCallback {
    void onResult(boolean supported, String idC, String idA);
}
