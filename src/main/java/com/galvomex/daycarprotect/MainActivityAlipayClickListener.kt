package com.galvomex.daycarprotect

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class MainActivityAlipayClickListener(private val activity: MainActivity): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        //https://d.alipay.com
        val uri = Uri.parse("https://d.alipay.com")
        // With no app handling ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }


}
