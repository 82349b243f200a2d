/*
 * Wraps a helper of type c, which the two-argument a creates while also storing the callback;
 * until that call every query returns an empty string or false. a() and b() return the helper's
 * a() and c() results, with null replaced by an empty string, but only while e() reports the
 * helper's b() as true. a(c) passes e(), b() and a() to the callback, and any exception while
 * doing so is reported as onResult(false, null, null).
 */
package com.tencent.tmsqmsp.sdk.g.c;

import android.content.Context;

import com.tencent.tmsqmsp.sdk.base.IVendorCallback;
import com.tencent.tmsqmsp.sdk.base.b;

/**
 * Vendor id provider: keeps the callback and the helper created in the two-argument a.
 */
public class VendorIdProvider implements b, c.b {

    private IVendorCallback callback;

    private c helper;

    public VendorIdProvider() {
    }

    public String a() {
        if (!e()) {
            return "";
        }
        String value = this.helper.a();
        return value != null ? value : "";
    }

    public void a(Context context, IVendorCallback iVendorCallback) {
        this.callback = iVendorCallback;
        this.helper = new c(context, this);
    }

    // Called by the helper once it is ready; forwards the result to the callback.
    public void a(c source) {
        try {
            if (this.callback != null) {
                this.callback.onResult(e(), b(), a());
            }
        } catch (Exception unused) {
            if (this.callback != null) {
                this.callback.onResult(false, null, null);
            }
        }
    }

    public String b() {
        if (!e()) {
            return "";
        }
        String value = this.helper.c();
        return value != null ? value : "";
    }

    public void c() {
    }

    public boolean d() {
        return false;
    }

    public boolean e() {
        c current = this.helper;
        if (current != null) {
            return current.b();
        }
        return false;
    }

    public void f() {
        c current = this.helper;
        if (current != null) {
            current.d();
        }
    }
}
