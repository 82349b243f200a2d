/*
 * Reads device and locale facts through computed getters backed by Locale and Build, so every
 * access fetches the current value. getIMEI asks TelephonyManager for the device ID.
 */
package com.galvomex.daycarprotect.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

object SystemUtil {
    /**
     * 功能：获取当前系统语言设置
     */
    val systemLanguage: String
        get() = Locale.getDefault().language

    /**
     * 功能：获取支持的语言列表
     */
    val systemLanguageList: Array<Locale>
        get() = Locale.getAvailableLocales()

    /**
     * 功能：获取当前系统的版本
     */
    val systemVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * 功能：获取当前系统的型号
     */
    val systemModel: String
        get() = Build.MODEL

    /**
     * 功能：获取手机的厂商
     */
    val deviceBrand: String
        get() = Build.BRAND


    /**
     * 获取唯一标识 IMEI
     */
    @SuppressLint("HardwareIds")
    fun getIMEI(ctx: Context): String? {
        // Without the permission noted below, the getDeviceId call behind tm.deviceId throws
        // SecurityException rather than returning null.
        val tm =
            ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        //需要动态权限申请 Manifest.permission.READ_PHONE_STATE
        return tm.deviceId
    }
}
