package com.galvomex.daycarprotect

import android.app.AlertDialog
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.tencent.smtt.sdk.WebView
import com.galvomex.daycarprotect.util.CommonUtils
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * H5导航页面的监听
 */
class MainActivity3X5WebView4H5DaoHangUpdateH5Listener(private val dialog: AlertDialog, private val hang: MainActivity3X5WebView, private val progressBar: Ref.ObjectRef<ProgressBar>, private val tvNum: Ref.ObjectRef<TextView>) : FileDownloadListener() {
    override fun warn(task: BaseDownloadTask?) {
        Log.i("lmj", "warn")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }

    }

    override fun completed(task: BaseDownloadTask?) {
        try {


            val dirUrl = hang.getExternalFilesDir("h5zip")!!.absolutePath
            val oldPath = dirUrl + File.separator + "h5.zip"
            val oldfile = File(oldPath)
            if (oldfile.exists() && oldPath != task!!.targetFilePath) {
                oldfile.delete()
            }


            val path = task!!.targetFilePath
            File(path).renameTo(File(oldfile.absolutePath))
            hang.toast("更新完成")
            dialog.cancel()
            CommonUtils.restartApp(hang)
        } catch (e: Exception) {
            error(task, e)
            return
        }

        try {
            hang.finish()
        } catch (e: Exception) {
        }

    }

    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        Log.i("lmj", "pending")
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?) {
        Log.i("lmj", e.toString())
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }

        try {
            val lougoView = hang.findViewById<WebView>(R.id.webView)
            lougoView.post { hang.findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSupdateH5(-200)") }
        } catch (e: Exception) {
        }

    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        if (totalBytes <= 0) return // 服务器没给文件大小，算不出进度
        val progress = soFarBytes * 100.0f / totalBytes.toFloat()
        Log.i("lmj", "$progress,$soFarBytes/$totalBytes")
        val p = progress.toInt()
        try {
            progressBar.element.progress = p
            tvNum.element.text = "$p%"
        } catch (e: Exception) {
        }

    }

    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        try {
            val lougoView = hang.findViewById<WebView>(R.id.webView)
            lougoView.post { hang.findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSupdateH5(-200)") }
        } catch (e: Exception) {
        }

        Log.i("lmj", "paused")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }

    }

}
