/*
 * Event object carrying one code string supplied through its constructor.
 */
package com.galvomex.daycarprotect.bean;

public class LoginWXEvent {
    /**
     * 传递微信code
     */
    public String code = "";

    public LoginWXEvent(String code) {
        this.code = code;
    }
}
