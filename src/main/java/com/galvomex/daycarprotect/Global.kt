/*
 * Holds app-wide compile-time constants in one object: app identifiers, Android package names of
 * map apps and app markets, status color hex strings, and string keys. Because they are const,
 * their values are inlined wherever they are used.
 */
package com.galvomex.daycarprotect

object Global {

    const val APP_ID: String = "YOUR_WX_APP_ID"

    const val APP_ID_toxiaochengxu: String = "YOUR_WX_APP_ID"//微信id


    const val WXAppSecret: String = "YOUR_WX_APP_SECRET"
    const val BAI_DU_MAP = "com.baidu.BaiduMap"
    const val GAO_DE_MAP = "com.autonavi.minimap"
    const val TEN_XUN_MAP = "com.tencent.map"
    const val MarketPackageName_HuaWei: String = "com.huawei.appmarket"   //华为
    const val MarketPackageName_XiaoMi: String = "com.xiaomi.market"  //小米
    const val MarketPackageName_YYB: String = "com.tencent.android.qqdownloader"  //应用宝


    /**
     * Status colors are #RRGGBB hex strings, so they can be turned into color ints when drawn.
     */
    const val COLOR_STATUS_CANCELED: String = "#FD5F53"
    const val COLOR_STATUS_SIGNED: String = "#1AD6AB"
    const val COLOR_STATUS_TUIHUO: String = "#FF9800"
    const val COLOR_STATUS_SENDLED: String = "#0078FF"
    const val COLOR_STATUS_YAZ: String = "#FFFFFF"


    const val ads_imgFile: String = "ads_imgFile"
    const val ads_imgJumpUrl: String = "ads_imgJumpUrl"
    /**
     * Two days in milliseconds: 1000*60*60*24 gives 86,400,000, which fits in Int, and multiplying
     * by 2L makes the result the Long 172,800,000.
     */
    const val minJianGeTime = 1000 * 60 * 60 * 24 * 2L

    /**
     * Each key below has a value equal to its own identifier.
     */
    const val LOCATION_latitude: String = "LOCATION_latitude"
    const val LOCATION_longitude: String = "LOCATION_longitude"
    const val LOCATION_PROVINCE: String = "LOCATION_PROVINCE"   //位置
    const val LOCATION_CITY: String = "LOCATION_CITY"   //位置
    const val LOCATION_DISTRICT: String = "LOCATION_DISTRICT"   //位置


    const val RequestAddressPermissionTime = "RequestAddressPermissionTime"   //定位权限申请时间

    const val SID = "SID"
    const val IS_AGREE = "IS_AGREE"

    const val APP_ID_WX_PAY = "YOUR_WX_PAY_APP_ID" //微信appID

    const val APP_SECRET_WX_PAY = "YOUR_WX_PAY_APP_SECRET" //微信 APP_SECRET


    const val AppViersoinWhenJieYaSuccess: String = "AppViersoinWhenJieYaSuccess"

    const val locationDescribe = "locationDescribe"

    /**
     * A separate key from RequestAddressPermissionTime; the two values differ, so the two times
     * are stored under different keys.
     */
    const val RequestAddressPermissionTime3 = "RequestAddressPermissionTime3"   //定位权限申请时间

}
