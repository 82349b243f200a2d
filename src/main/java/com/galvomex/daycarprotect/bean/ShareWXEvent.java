package com.galvomex.daycarprotect.bean;

/**
 * Carries the result code of a WeChat share.
 */
public class ShareWXEvent {
    /**
     * 微信分享返回的errCode
     */
    public int code;

    /**
     * The code is kept as given; reading it is left to subscribers.
     */
    public ShareWXEvent(int code) {
        this.code = code;
    }
}
