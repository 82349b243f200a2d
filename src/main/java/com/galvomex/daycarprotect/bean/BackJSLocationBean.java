/*
 * Plain location result holding coordinates, city, province, code and message, each starting at
 * zero or empty.
 */
package com.galvomex.daycarprotect.bean;

public class BackJSLocationBean {
    // 经度
    public double longitude = 0;

    // 纬度
    public double latitude = 0;

    public String city = "";

    public String province = "";

    public int code = 0;

    public String msg = "";


}
