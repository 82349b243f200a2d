// Stand-in for the tmsqmsp vendor-id SDK's provider interface com.tencent.tmsqmsp.sdk.base.b.
// Nothing calls through it, so it declares no methods.
package com.tencent.tmsqmsp.sdk.base;

public interface b {
}
