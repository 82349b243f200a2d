/*
 * Serializable location result holding coordinates plus city, province, area, address and name
 * strings, along with a code and a message; every field starts at zero or empty.
 */
package com.galvomex.daycarprotect.bean;

import java.io.Serializable;

/**
 * 返回给js，详细地址
 */


public class BackJSOneLocationAddrBean implements Serializable {

    // 经度
    public double longitude = 0;

    // 纬度
    public double latitude = 0;

    public String city = "";

    public String province = "";
    public String area = "";

    public String addr = "";
    public String name = "";

    public int code = 0;

    public String msg = "";


}
