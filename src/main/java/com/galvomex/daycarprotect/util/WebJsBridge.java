/*
 * Exposes two methods to page JavaScript in a WebView: one asks a registered listener to start a
 * QR scan, the other stores a key and value pair that native code reads back through the public
 * getters. Each setExtraInfoHead call overwrites the stored pair, and getScancode does nothing
 * until a listener has been set.
 */
package com.galvomex.daycarprotect.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebJsBridge {
    private Context context;
    private String key;
    private String value;
    private OnStartScanQrListener onStartScanQrListener;

    public WebJsBridge(Context context){
        this.context=context;
    }

    public void setOnStartScanQrListener(OnStartScanQrListener onStartScanQrListener) {
        this.onStartScanQrListener = onStartScanQrListener;
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, so the listener is
     * not called on the UI thread.
     */
    @JavascriptInterface
    public void getScancode(String data) {
        if (onStartScanQrListener != null) {
            onStartScanQrListener.onStartScanQr();
        }
    }

    /**
     * Both fields are written one after the other without locking, so a reader on another thread
     * may briefly see the new key with the old value.
     */
    @JavascriptInterface
    public void setExtraInfoHead(String key, String value) {
        setKey(key);
         setValue(value);
    }

    public String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    private void setValue(String value) {
        this.value = value;
    }
}
