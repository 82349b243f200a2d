package com.galvomex.daycarprotect.util;

/**
 * Told when the page asks to scan a QR code.
 */
public interface OnStartScanQrListener {
    /**
     * No arguments. The listener gets only the event, with no data from the page.
     */
    void onStartScanQr();
}
