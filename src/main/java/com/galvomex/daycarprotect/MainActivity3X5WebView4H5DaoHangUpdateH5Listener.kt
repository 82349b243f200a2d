/*
 * Handles FileDownloader callbacks for an H5 zip update started from the X5 WebView screen, using
 * the Tencent WebView with id webView. Progress goes into a bar and a percent label. Success swaps
 * the file into h5.zip under the external h5zip folder, cancels the dialog, restarts the app and
 * finishes the activity. Error and pause both close the dialog and tell the page through
 * appbackJSupdateH5(-200), while warn only closes the dialog.
 */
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

/**
 * H5导航页面的监听
 */
class MainActivity3X5WebView4H5DaoHangUpdateH5Listener(private val dialog: AlertDialog, private val activity: MainActivity3X5WebView, private val progressBar: ProgressBar, private val tvNum: TextView) : FileDownloadListener() {
    override fun warn(task: BaseDownloadTask?) {
        Log.i("lmj", "warn")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }

    }

    override fun completed(task: BaseDownloadTask?) {
        try {


            val dirUrl = activity.getExternalFilesDir("h5zip")!!.absolutePath
            val oldPath = dirUrl + File.separator + "h5.zip"
            val oldfile = File(oldPath)
            // Deleting only when the paths differ keeps a download whose target already is h5.zip.
            if (oldfile.exists() && oldPath != task!!.targetFilePath) {
                oldfile.delete()
            }


            val path = task!!.targetFilePath
            // After this rename, h5.zip holds the new download; when the paths are equal, the
            // rename targets the same file.
            File(path).renameTo(File(oldfile.absolutePath))
            activity.toast("更新完成")
            dialog.cancel()
            CommonUtils.restartApp(activity)
        } catch (e: Exception) {
            // Routing exceptions to error() gives a failed swap the same dialog and page handling
            // as a failed download.
            error(task, e)
            return
        }

        try {
            activity.finish()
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
            val webView = activity.findViewById<WebView>(R.id.webView)
            // The script call is posted to the view's queue, and the lambda looks the view up
            // again when it runs.
            webView.post { activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSupdateH5(-200)") }
        } catch (e: Exception) {
        }

    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        if (totalBytes <= 0) return // 服务器没给文件大小，算不出进度
        // Float math truncates toward zero: 2047 of 2048 bytes is 99.95, shown as 99%.
        val progress = soFarBytes * 100.0f / totalBytes.toFloat()
        Log.i("lmj", "$progress,$soFarBytes/$totalBytes")
        val p = progress.toInt()
        try {
            progressBar.progress = p
            tvNum.text = "$p%"
        } catch (e: Exception) {
        }

    }

    /**
     * Unlike error(), this notifies the page before cancelling the dialog; both steps are guarded
     * separately.
     */
    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        try {
            val webView = activity.findViewById<WebView>(R.id.webView)
            webView.post { activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSupdateH5(-200)") }
        } catch (e: Exception) {
        }

        Log.i("lmj", "paused")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }

    }

}
