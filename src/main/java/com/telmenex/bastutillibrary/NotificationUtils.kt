/*
 * Checks whether the app may post notifications and, if not, asks through a custom dialog whether
 * to open the system notification settings. checkNotificationOrToOpen is the entry point. A flag
 * saved in ACache stops the prompt for good once the user picks the first button. The second
 * button builds a settings intent that depends on the Android version.
 */
package com.telmenex.bastutillibrary

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.galvomex.daycarprotect.R
import com.galvomex.daycarprotect.util.ACache

object NotificationUtils {
    private const val KEY_OF_NO_LONGER_SHOW = "KEY_OF_NO_LONGER_SHOW"

    fun isNotificationEnable(context: Context): Boolean {
        val manager = NotificationManagerCompat.from(context)
        return manager.areNotificationsEnabled()
    }

    fun toOpenNotification(context: Context) {
        val intent = Intent()
        // API 26 and up use the package extra, 21 to 25 use app_package and app_uid, and below 21
        // the app details screen is used; the ranges do not overlap, so exactly one block sets the
        // action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        }

        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N_MR1) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }

    fun checkNotificationOrToOpen(activity: Activity) {
        //ACache获取
        val haveChecked = ACache.get(activity).getAsString(KEY_OF_NO_LONGER_SHOW) == "1"
        if (haveChecked) return
        if (isNotificationEnable(activity)) return
        showDlg(activity, "通知权限拦截", "当前应用没有打开通知，推送等功能可能无法正常使用，是否前往设置？")
    }

    private fun showDlg(activity: Activity, title: String, msg: String) {
        val dlg = AlertDialog.Builder(activity).create()
        val view = LayoutInflater.from(activity).inflate(R.layout.dlg_notification_request, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val but1 = view.findViewById<TextView>(R.id.btn_1)
        val but2 = view.findViewById<TextView>(R.id.btn_2)
        // The inflated view is set after show(), so it replaces the dialog's content once its
        // window exists; touching outside cannot close it.
        dlg.setCanceledOnTouchOutside(false)
        dlg.show()
        dlg.setContentView(view)
        tvTitle.text = title
        tvMsg.text = msg
        // The first button saves the never-show-again flag and the second opens settings; both
        // dismiss the dialog, and neither records that settings were opened, so the prompt can
        // return.
        but1.setOnClickListener {
            ACache.get(activity).put(KEY_OF_NO_LONGER_SHOW, "1")
            dlg.dismiss()
        }
        but2.setOnClickListener {
            toOpenNotification(activity)
            dlg.dismiss()
        }
    }
}
