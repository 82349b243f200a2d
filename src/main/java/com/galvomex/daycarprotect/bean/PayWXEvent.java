package com.galvomex.daycarprotect.bean;

/**
 * Carries the result code of a WeChat payment.
 */
public class PayWXEvent {
    /**
     * 微信支付返回的errCode
     */
    public int code;

    /**
     * The code is kept as given; reading it is left to subscribers.
     */
    public PayWXEvent(int code) {
        this.code = code;
    }
}
