/*
 * Listens to an H5 zip download and keeps the progress dialog's bar and percent label in step with
 * it. On success, the file is moved to h5zip/h5.zip, a toast is shown, the app restarts and the
 * activity finishes. Errors and pauses instead cancel the dialog and call appbackJSupdateH5(-200)
 * in the activity's WebView.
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
 * The dialog is cancelled on warn, completed, error and paused, but never on pending or progress.
 */
class UpdateH5DownloadListener(
    private val dialog: AlertDialog,
    private val activity: MainActivity3X5WebViewNengLian,
    private val progressBar: ProgressBar,
    private val tvNum: TextView
) : FileDownloadListener() {

    override fun warn(task: BaseDownloadTask) {
        Log.i("lmj", "warn")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }
    }

    override fun completed(task: BaseDownloadTask) {
        try {
            val targetFilePath =
                activity.getExternalFilesDir("h5zip")!!.absolutePath + File.separator + "h5.zip"
            val file = File(targetFilePath)
            // An older h5.zip is deleted unless the download already wrote to that very path; then
            // the new file is renamed into place.
            if (file.exists() && targetFilePath != task.targetFilePath) {
                file.delete()
            }
            File(task.targetFilePath).renameTo(File(file.absolutePath))
            activity.toast("更新完成")
            dialog.cancel()
            CommonUtils.restartApp(activity)
        } catch (e: Exception) {
            // A failure before restart is reported through error(), so the page receives -200, and
            // the return skips finishing the activity.
            error(task, e)
            return
        }
        try {
            activity.finish()
        } catch (e: Exception) {
        }
    }

    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        Log.i("lmj", "pending")
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        Log.i("lmj", "${e}")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }
        try {
            // Posting queues the JavaScript call on the WebView's thread; -200 tells the page
            // script that the update failed.
            activity.findViewById<WebView>(R.id.webView).post {
                activity.findViewById<WebView>(R.id.webView)
                    .loadUrl("javascript:appbackJSupdateH5(-200)")
            }
        } catch (e: Exception) {
        }
    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        if (totalBytes <= 0) return // 服务器没给文件大小，算不出进度
        Log.i("lmj", "${(soFarBytes * 100f / totalBytes)},$soFarBytes/$totalBytes")
        // For example, 512 of 2048 bytes gives 25.0, truncated to 25 and shown as "25%".
        val progress = (soFarBytes * 100f / totalBytes).toInt()
        try {
            progressBar.progress = progress
            tvNum.text = "$progress%"
        } catch (e: Exception) {
        }
    }

    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        try {
            // A pause is reported to the page the same way as an error.
            activity.findViewById<WebView>(R.id.webView).post {
                activity.findViewById<WebView>(R.id.webView)
                    .loadUrl("javascript:appbackJSupdateH5(-200)")
            }
        } catch (e: Exception) {
        }
        Log.i("lmj", "paused")
        try {
            dialog.cancel()
        } catch (e: Exception) {
        }
    }
}
