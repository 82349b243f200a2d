/*
 * Shows a splash screen that, one second after creation, asks the server which ad mode to use, and
 * then either closes itself or shows a locally cached image ad with a countdown skip label. The
 * response's thirdAdType picks the branch. For "1", the image and link URLs go into mineAds and
 * the countdown length into elseTime. toShowMineAds then displays the image saved by an earlier
 * download and starts downloading the current one. A finished download stores the file path and
 * jump URL in ACache, which the next launch reads. mHandler drives both the delayed init step and
 * the once-per-second countdown.
 */
package com.galvomex.daycarprotect

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.galvomex.daycarprotect.api.CommObserver
import com.galvomex.daycarprotect.bean.AdsShowBean
import com.galvomex.daycarprotect.bean.MineAdsBean
import com.galvomex.daycarprotect.mvp.model.MainModel
import com.galvomex.daycarprotect.util.ACache
import com.galvomex.daycarprotect.util.AppManager
import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool

import java.io.File
import java.util.Random

class SplashActivityAds : AppCompatActivity() {

    //拉取缓存
    lateinit var aCache: ACache
    private var defaultComponent: ComponentName? = null
    private var testComponent: ComponentName? = null
    /**
     * Seconds left on the ad countdown, taken from the response's second field and lowered by one
     * on each MsgCode_ads message.
     */
    var elseTime: Int = 0

    private val SPLASH_LOAD_TIMEOUT = 5000 // 5s

    // 后续进程是否进入过后台
    private var mPaused: Boolean = false
    /**
     * Equals 1024; onRequestPermissionsResult only reacts to this code.
     */
    private val PERMISSIONS_REQUEST_CODE = 1 shl 10
    var mainModel = MainModel()
    /**
     * Holds the image and link URLs from the latest response; toShowMineAds reads them to start
     * the background download.
     */
    var mineAds: MineAdsBean = MineAdsBean()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aCache = ACache.get(this)

        // Returning here comes before setContentView and before the init message is queued, so a
        // relaunch brought to front makes no ad request.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { // 防止应用重复启动
            finish()
            return
        }

        setContentView(R.layout.activity_splash_ads)//布局

        setNoStatusBar()

        // Registered so that onDestroy can ask AppManager to finish and drop this instance; the
        // init message is then queued with a one-second delay.
        AppManager.getAppManager().addActivity(this)

        //加载初始化
        mHandler.sendEmptyMessageDelayed(MsgCode_init, 1000)

    }

    /***
     * 修改状态栏透明
     */
    fun setNoStatusBar() {
        LxStatusBarTool.translucent(this);
        LxStatusBarTool.setStatusBarLightMode(this)
    }

    fun loadInit() {
        toShowAds()
    }

    //外链还是自己广告
    fun toShowAds() {
        // Any exception inside doSuccess, or a server error, ends in goToMainActivity, so the
        // splash closes whatever the response.
        mainModel.requestAds()
            .subscribe(object : CommObserver<AdsShowBean>(this) {
                override fun doSuccess(t: AdsShowBean) {
                    try {
                        // A null data field throws here and is caught by the outer catch, which
                        // finishes the activity.
                        val thirdAdType = t?.data!!.thirdAdType
                        // Only "1" shows an ad; "0", "2" and any other value all finish at once.
                        when (thirdAdType) {
                            "0" -> {
                                goToMainActivity()
                            }
                            "1" -> {//自己的
                                try {
                                    val random = Random()
                                    mineAds = MineAdsBean()
                                    //自己的广告
                                    mineAds.also {
                                        it?.adImgUrl = t.data.adImg//图片
                                        // A null link becomes "", so the later linksUrl!! in
                                        // toShowMineAds does not throw on it.
                                        it?.linksUrl = t.data.linksUrl ?: ""//跳转链接

                                    }.also {
                                        // For example, second = 5 shows 5, 4, 3, 2 and 1, and the
                                        // activity finishes about five seconds later; 0 or 1
                                        // finishes after one second.
                                        elseTime = t.data.second//秒数
                                    }

                                    toShowMineAds()
                                } catch (e: Exception) {
                                    goToMainActivity()
                                }
                            }
                            "2" -> {//不展示广告

                                goToMainActivity()
                            }
                            else -> {
                                Log.i("lmj222", "跳转主页1")
                                goToMainActivity()
                            }
                        }
                    } catch (e: Exception) {
                        goToMainActivity()
                    }
                }

                override fun onError(error: com.galvomex.daycarprotect.base.BaseServerBean) {
                    super.onError(error)
                    //默认跳转
                    goToMainActivity()
                }
            })
    }

    //自己的广告，一张图片
    var onAdClicked = false
    var onAdsOnPause = false

    /**
     * Displays the image cached by a previous download, not the one just received. The download of
     * the current URL runs afterwards in every case, even after finishing, so the cache is
     * refreshed for the next launch.
     */
    fun toShowMineAds() {
        try {
            var imgFile = aCache.getAsString(Global.ads_imgFile)
            var imgJumpUrl = aCache.getAsString(Global.ads_imgJumpUrl)
            // An empty cached path or a missing file, as on a first launch, closes the splash
            // without showing an ad.
            if (TextUtils.isEmpty(imgFile) || !File(imgFile).exists()) { //表示没有下载图片
                goToMainActivity()
            } else {

                //加载图片
                val options =
                    RequestOptions()
                        .centerCrop()
                Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .load(File(imgFile))
                    .into(findViewById<ImageView>(R.id.image_mine))
                // 显示广告布局
                findViewById<LinearLayout>(R.id.ll_adsMine).visibility = View.VISIBLE
                // Hiding the root background lets the ad layout show through.
                findViewById<ImageView>(R.id.img_rootBg).visibility = View.GONE

                //点击跳过
                findViewById<TextView>(R.id.tvMineSkip).setOnClickListener {
                    goToMainActivity()
                }

                findViewById<TextView>(R.id.tvMineSkip).text = "跳过(${elseTime}s)"
                mHandler.sendEmptyMessageDelayed(MsgCode_ads, 1000)
                // The image is tappable only when a jump URL was cached. A tap clears all pending
                // handler messages, so the countdown cannot finish the activity while the web page
                // opens.
                if (!TextUtils.isEmpty(imgJumpUrl)) {
                    findViewById<ImageView>(R.id.image_mine)
                        .setOnClickListener {
                            onAdClicked = true
                            mHandler.removeCallbacksAndMessages(null)
                            MainActivity2AndroidWebView.startActivity(this, imgJumpUrl)
                        }
                }
            }

        } catch (e: Exception) {
            goToMainActivity()
        }

        var imgUrl = ""
        try {
            // A null adImgUrl throws here; the empty catch means no download starts.
            imgUrl = mineAds.adImgUrl!!
            val jumpUrl = mineAds.linksUrl!!
            downloadAds(imgUrl, jumpUrl)
        } catch (e: Exception) {
        }
    }

    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * Resetting mPaused stops the next onResume from calling next() just because the permission
     * dialog paused the activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            mPaused = false
            loadSplashAd()
        }
    }

    /**
     * Exit points of the splash call this; it finishes the activity.
     */
    internal fun goToMainActivity() {
        finish()
    }

    /**
     * Clearing mHandler stops a queued init or countdown message from running against the
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            AppManager.getAppManager().finishActivity(this)
        } catch (e: Exception) {
        }
        try {
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    /**
     * Back is swallowed, so the user leaves the splash only by skipping, tapping, or waiting out
     * the countdown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it runs on
     * that thread's looper. Overriding dispatchMessage handles each message directly, and any
     * exception is dropped.
     */
    var mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun dispatchMessage(msg: Message) {

            try {
                if (msg.what == MsgCode_ads) {
                    // elseTime is decremented before the label is updated, and a value of 1 or
                    // less finishes instead of rescheduling.
                    if (elseTime > 1) {
                        elseTime--
                        sendEmptyMessageDelayed(MsgCode_ads, 1000)
                        findViewById<TextView>(R.id.tvMineSkip).text = "跳过(${elseTime}s)"
                    } else {
                        goToMainActivity()
                    }
                } else if (msg.what == MsgCode_init) {
                    loadInit()//核心代码
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * These two codes are declared after mHandler but are read only when a message is dispatched,
     * after construction has set them.
     */
    var MsgCode_ads = 201
    var MsgCode_init = 200

    companion object {
        /**
         * Starts the splash with a plain explicit intent and no extra flags.
         */
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, SplashActivityAds::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Downloads into the app's external "ads" directory. The path is treated as a directory, so
     * the file name is chosen by the downloader. It forces a fresh download and carries the jump
     * URL in the task tag, so the completed callback can store the image and link together. A null
     * external directory throws at the !!.
     */
    fun downloadAds(imgurl: String, jumpUrl: String) {
        var jumpUrlTmp = if (TextUtils.isEmpty(jumpUrl)) "" else jumpUrl
        FileDownloader.setup(this)
        FileDownloader.getImpl().create(imgurl)
            .setPath(getExternalFilesDir("ads")!!.absolutePath, true)
            .setForceReDownload(true)//强制重新下载
            .setTag(jumpUrlTmp)//存放跳转链接
            .setListener(object : FileDownloadListener() {
                override fun warn(task: BaseDownloadTask) {
                    Log.i("lmj", "warn")
                }

                override fun pending(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    Log.i("lmj", "pending")
                }

                override fun completed(task: BaseDownloadTask) {
                    try {
                        // These two keys are exactly what toShowMineAds reads on the next launch.
                        aCache.put(Global.ads_imgFile, task.targetFilePath)
                        aCache.put(Global.ads_imgJumpUrl, task.tag.toString())
                    } catch (e: Exception) {
                    }
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    Log.i("lmj", "${e}")
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                    // With totalBytes of 0 or less, the logged percentage is infinite or NaN; only
                    // the log is affected.
                    Log.i("lmj", "${(soFarBytes * 100f / totalBytes)},$soFarBytes/$totalBytes")
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.i("lmj", "paused")
                }
            })
            .start()
    }

    /**
     * When the activity comes back after being paused, next() closes it without animation; the
     * flag is then cleared either way.
     */
    override fun onResume() {
        super.onResume()
        if (mPaused) {
            next()
        }
        mPaused = false
    }

    override fun onPause() {
        super.onPause()
        mPaused = true
    }

    private fun loadSplashAd() {
    }

    /**
     * Below API 23 this returns true at once. Otherwise it collects any of the three permissions
     * not yet granted, returns true if none are missing, and else requests them and returns false;
     * the answer arrives in onRequestPermissionsResult.
     */
    private fun checkAndRequestPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        // Android 6.0 需要动态获取权限
        val lackedPermission = ArrayList<String>()
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (lackedPermission.isEmpty()) { // 权限都已经有了
            return true
        }

        val requestPermissions =
            lackedPermission.toTypedArray()
        ActivityCompat.requestPermissions(this, requestPermissions, PERMISSIONS_REQUEST_CODE)
        return false
    }

    /**
     * When started from the launcher intent, goToMainActivity runs first; finish is then called in
     * either case, with the transition animation turned off.
     */
    fun next() {
        try {
            if (isLauncher()) {
                goToMainActivity()
            }
            finish()
            overridePendingTransition(0, 0)//不要过渡动画
        } catch (e: Exception) {

        }
    }

    /**
     * True only for an intent with ACTION_MAIN and CATEGORY_LAUNCHER.
     */
    private fun isLauncher(): Boolean {
        val intent = getIntent()
        return (null != intent
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == intent.getAction())
    }

}
