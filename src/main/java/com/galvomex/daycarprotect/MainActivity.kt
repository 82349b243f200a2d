/*
 * Hosts the app's packaged H5 front end in an X5 WebView and answers the page's native requests.
 * At startup initView unpacks any downloaded update zip into the h5 directory and then loadWebView
 * loads that local index.html and registers AndroidtoJs under the name "taoyouAppNative". Each
 * bridge method does its work on the UI thread, in another activity or in an SDK, and reports back
 * by loading a "javascript:appbackJS…" or "javascript:appBackJs…" URL. Replies that depend on a
 * later step are sent from onRequestPermissionsResult, onActivityResult, onLocationChanged or the
 * EventBus handlers. Those callbacks find the pending work through shared fields such as
 * mUploadMsgs, hadReqLocation, h5reqOpenLoaction and QR_ShowXC.
 */
package com.galvomex.daycarprotect

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.alipay.sdk.auth.OpenAuthTask
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.smtt.sdk.WebViewDatabase
import com.galvomex.daycarprotect.base.BaseActivity
import com.galvomex.daycarprotect.bean.BackJSLocationBean
import com.galvomex.daycarprotect.bean.BackJSOneLocationAddrBean
import com.galvomex.daycarprotect.bean.LoginWXEvent
import com.galvomex.daycarprotect.bean.PayWXEvent
import com.galvomex.daycarprotect.bean.ShareWXEvent
import com.galvomex.daycarprotect.ui.activity.CaptureActivity
import com.galvomex.daycarprotect.ui.activity.MapBaiDuActivity
import com.galvomex.daycarprotect.util.ACache
import com.galvomex.daycarprotect.util.AppManager
import com.galvomex.daycarprotect.util.Base64Util
import com.galvomex.daycarprotect.util.CommonUtils
import com.galvomex.daycarprotect.util.FileUtil
import com.galvomex.daycarprotect.util.IsInstallApp
import com.galvomex.daycarprotect.util.MapUtil
import com.galvomex.daycarprotect.util.PayResult
import com.galvomex.daycarprotect.util.WechatUtils
import com.galvomex.daycarprotect.util.camera.PlateActivity
import com.galvomex.daycarprotect.util.lxtool.LxSmallTool
import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import sc.com.househiremanger.imageselector.ImageSelectorUtil

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Registers as a location listener so that single fixes from the location SDK arrive in
 * onLocationChanged, which caches them and answers any page request that is waiting.
 */
class MainActivity : BaseActivity(), TencentLocationListener {

    /**
     * Routes each permission result to the step that asked for it, using the request code. Every
     * branch except the location one returns early, so only a location result reaches the trailing
     * block that reports the 0/1 flag to the page. If grantResults is empty, reading index 0
     * throws, and the catch turns that into a plain return with no reply.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Defaults to 0, so the page is told "no permission" unless the location branch sets 1.
        var isHaveLoactionPermission = 0
        try{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == reqCode_qx_loaction) {
                // On a grant, a single location fix is requested and its result reaches the page
                // through onLocationChanged. On a denial, backH5Location answers any pending
                // getlocation call with the cached city or a failure.
                isHaveLoactionPermission = if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    initLocationOption()
                    1
                } else {
                    backH5Location()
                    0
                }
            } else if (requestCode == App.reqcodechooseContact) {
                // The contact picker started here returns through onActivityResult with the same
                // code and is handled by the phone-number lookup at the end of that method.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                    startActivityForResult(intent, App.reqcodechooseContact)
                }
                return
            } else if (requestCode == reqCode_qx_camera) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //这里跳转到界面
                    val intent = Intent(this@MainActivity, CaptureActivity::class.java)
                    // QR_ShowXC holds whatever the page last passed to scanQrcode(type), so a scan
                    // that waited for the permission still uses that mode.
                    intent.putExtra("showXC",QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
                return
            } else if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the chooser opens for the file type recorded in
                    // onShowFileChooser. On a denial the callback receives null, which releases
                    // the pending file input on the page.
                    toSelectPhoto()
                }
                else {
                    mUploadMsgs?.onReceiveValue(null)
                    mUploadMsgs = null
                }
                return
            } else if(requestCode == reqPermissions_getIMI){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        // Both an empty value and an exception from CommonUtils.getIMEI send the
                        // same -200 failure reply.
                        val imei = CommonUtils.getIMEI(this@MainActivity)
                        if(TextUtils.isEmpty(imei)){
                            backJSgetImeiFail()
                        }
                        else{
                            backJSgetImeiSuccess(imei)
                        }
                    }
                    catch (e:Exception){
                        backJSgetImeiFail()
                    }
                }
                else{
                    backJSgetImeiFail()
                }
                return
            }
            else if(requestCode == reqPermissions_getIMSI){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        val imsi = CommonUtils.getIMSI(this@MainActivity)
                        if(TextUtils.isEmpty(imsi)){
                            backJSgetImsiFail()
                        }
                        else{
                            backJSgetImsiSuccess(imsi)
                        }
                    }
                    catch (e:Exception){
                        backJSgetImsiFail()
                    }
                }
                else{
                    backJSgetImsiFail()
                }
                return
            }
            else if (requestCode == reqCode_scan_vin){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PlateActivity.startActivity(this)
                }
                return
            }
            else {
                // Request codes not listed here are ignored.
                return
            }
        }
        catch (e:Exception){
            e.printStackTrace()
            return
        }

        // This block is reached only after a location result. It reports that result only when
        // openLocationPermission set h5reqOpenLoaction, and it clears the flag so that one request
        // gets exactly one reply.
        try{
            if(h5reqOpenLoaction){
                h5reqOpenLoaction = false
                var backJs = "javascript:appBackJsIsHaveLocationPermission($isHaveLoactionPermission)"
                mWebView.post { mWebView.loadUrl(backJs) }
            }
        }catch (e:Exception){

        }
    }

    /**
     * Called with the denied permissions. For the location request the page is still loaded,
     * because loadWebView returns at once if it has already run. The settings dialog appears only
     * when the denial is permanent and no prompt has been shown yet in this activity instance,
     * since hadReqTwo is shared with reqLoaction.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == reqCode_qx_loaction) {
            loadWebView()
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && !hadReqTwo) {
                hadReqTwo = true
                Toast.makeText(this, "已拒绝存储和定位权限并不再询问", Toast.LENGTH_SHORT).show()
                AppSettingsDialog.Builder(this).setTitle("权限请求")
                    .setRationale("此功能需要存储和定位权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好").setNegativeButton("不行").build().show()
            }
        }
    }

    /**
     * Key-value store shared by the H5 update, location caching and the page's save/get value
     * calls. It is assigned in initView before anything else uses it.
     */
    lateinit var aCache : ACache

    override fun initData() {
    }

    override fun initListener() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The order matters. aCache must exist before jieYaH5Zip records a version in it, and the zip
     * must be unpacked before loadWebView, so that the page loads the new files. Failures while
     * setting the status bar style are ignored, and startup continues.
     */
    override fun initView() {
        try{
            full(true)
            setStatusTextColor()
        }
        catch (e:Exception){

        }

        aCache = ACache.get(this)
        jieYaH5Zip()
        loadWebView()
    }

    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {

    }

    /**
     * Starts the activity from any context with a plain explicit intent and no extras.
     */
    companion object{
        fun startActivity(context:Context){
            val intent = Intent()
            intent.setClass(context,MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Each resume asks for a fresh fix when the permission is held. This updates the cached
     * position; onLocationChanged only replies to the page if a getlocation call is still pending.
     */
    override fun onResume() {
        super.onResume()
        if (EasyPermissions.hasPermissions(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION)){
            initLocationOption()
        }
    }
    /**
     * Clears the WebView history when the activity is reused for a new intent, so the back key
     * cannot return to pages from before.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            mWebView!!.clearHistory()
        }
        catch (e:Exception){
        }
    }


    /**
     * Stops location callbacks while the activity is not in front. onStop repeats this through
     * App.mLocationManager.
     */
    override fun onPause() {
        super.onPause()
        TencentLocationManager.getInstance(this).removeUpdates(this)
    }

    /**
     * With enable set, the layout extends behind a transparent status bar, a window colour setting
     * that needs API 23 or later. With enable cleared, only LAYOUT_STABLE is kept, so content sits
     * below the status bar again.
     */
    private fun full(enable: Boolean) {
        if (enable) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Assigning systemUiVisibility above replaces all flags, so the text mode chosen by
        // statusTextColor is applied again afterwards.
        setStatusTextColor()
    }

    /**
     * "0" selects light mode through LxStatusBarTool, and any other value selects dark mode.
     * changeStatusBarStyle only ever stores "0" or "1".
     */
    fun setStatusTextColor(){
        if(statusTextColor.equals("0")){
            LxStatusBarTool.setStatusBarLightMode(this)
        }
        else{
            LxStatusBarTool.setStatusBarDarkMode(this)
        }
    }

    /**
     * 更新H5后重启时：把下载的 h5zip/h5.zip（包内为 h5/ 目录）解压后移入 h5 目录，入口为 h5/h5/index.html
     */
    fun jieYaH5Zip() {
        // updateH5 downloads into this same h5zip directory. When the expected file is absent,
        // nothing happens and the current h5 files stay in use.
        val zipFile = File(getExternalFilesDir("h5zip"), EntryUtils.fileName)
        if (!zipFile.exists()) {
            return
        }
        try {
            val jieYaDir = File(getExternalFilesDir("h5zip"), "jieya")
            // The staging folder is emptied first so that files left from an earlier unpack cannot
            // mix with the new package.
            EntryUtils.deleteDirWihtFile(jieYaDir)
            EntryUtils.unZip(zipFile, jieYaDir)
            // The app version code is recorded only when the move succeeds, so the stored value
            // marks the build that last installed an H5 package.
            if (MoveData.moveDirectory(jieYaDir.absolutePath, getExternalFilesDir("h5")!!.absolutePath)) {
                aCache.put(Global.AppViersoinWhenJieYaSuccess, getVersionCode().toString())
            }
            EntryUtils.deleteDirWihtFile(jieYaDir)
        } catch (e: Exception) {
        }
        // The zip is deleted even when unpacking or moving failed, so a broken package is tried at
        // most once.
        zipFile.delete()
    }

    /**
     * Runs at most once per activity instance. initView, onPermissionsDenied and the loadWeb
     * handler message can all call it, and hadLoadWebView makes the later calls return at once.
     */
    fun loadWebView(){
        if(hadLoadWebView){
            return
        }
        hadLoadWebView = true
        val webView = mWebView
        val webSettings = mWebView.settings

        try{
            webView.clearHistory()
        }
        catch (e:Exception){

        }

        webSettings.javaScriptEnabled = true;
        // Page scripts reach every @JavascriptInterface method of AndroidtoJs through the global
        // object taoyouAppNative.
        webView.addJavascriptInterface(AndroidtoJs(webView, this), "taoyouAppNative");
        webView.settings.defaultTextEncodingName = "UTF-8";
        webView.settings.javaScriptEnabled = true;//支持js
        webView.settings.blockNetworkImage = false;//解决图片不显示
        webView.isHorizontalScrollBarEnabled = false;//水平不显示

        webView.isVerticalScrollBarEnabled = false; //垂直不显示
        webView.settings.domStorageEnabled = true;
        webSettings.databaseEnabled = true
        // 1024 * 1024 * 8 gives 8,388,608 bytes for the application cache, which is stored in the
        // app cache directory set just below.
        webView.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong()) // 设置缓冲大小，8M


        //开启应用缓存，实现离线功能
        val appCacheDir = applicationContext.cacheDir.absolutePath

        webView.settings.setAppCachePath(appCacheDir)
        webView.settings.allowFileAccess = true
        webView.settings.setAppCacheEnabled(true)
        webSettings.setAllowFileAccessFromFileURLs(true)
        webSettings.setAllowUniversalAccessFromFileURLs(true)

        //定位
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, so the setting is skipped on older
            // versions.
            webView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
        }
        // The WebView's own geolocation stays off. The page gets its position through the
        // getlocation bridge call and the location SDK instead.
        webView.settings.setGeolocationEnabled(false);

        // The entry point is h5/h5/index.html under the external files directory, which is where
        // jieYaH5Zip moves an unpacked package. A file URI like this has no host, and the link and
        // permission checks below compare other hosts against that.
        val loadUrl = "file://" + getExternalFilesDir("h5")!!.getAbsolutePath() + "/h5/index.html"
        webView.webViewClient = object: WebViewClient() {
            // Any certificate error cancels the load, so a page with a failing certificate is not
            // shown.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                try{
                    handler!!.cancel()
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }

            // Every URL is consumed here (the method always returns true) and sent to exactly one
            // place: a payment app, an external handler, a separate WebViewActivity, or this
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                //微信h5支付链接交给微信客户端处理
                if (url.startsWith("weixin://wap/pay?")) { //微信支付
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                else if (url.startsWith("alipays:") || url.startsWith("alipay")) {//打开支付宝客户端
                    // The test "startsWith("alipay")" also matches "alipays:", so both schemes
                    // reach this branch. When no app handles the intent, the dialog offers to open
                    // the store listing instead.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (e: Exception) {
                        AlertDialog.Builder(this@MainActivity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", DialogInterface.OnClickListener { dialog, which ->
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.eg.android.AlipayGphone")
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                            .setNegativeButton("取消", null).show()
                    }
                    return true
                } else { //其他支付方式处理
                    // A URL that does not start with "http" (which already covers "https") is
                    // handed to the system. For example, a "tel:" link opens the dialer, and a
                    // failure is only logged.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                            mContext!!.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        return true
                    }
                    //其他站点的链接用不带桥的WebViewActivity打开（首页是本地包，没有host）
                    if (Uri.parse(url).host != Uri.parse(loadUrl).host) {
                        WebViewActivity.startActivity(this@MainActivity, url)
                        return true
                    }
                    // Loading the URL here and returning true keeps the navigation inside this
                    // WebView.
                    view!!.loadUrl(url)
                    return true
                }
            }
        };

        webView.setWebChromeClient(object:WebChromeClient(){

            // Geolocation is granted only when the origin has the same host as the local entry
            // page, meaning a host-less local origin. The last argument, false, stops the choice
            // from being remembered, so each origin is asked again next time.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissionsCallback
            ) {
                callback.invoke(origin, Uri.parse(origin).host == Uri.parse(loadUrl).host, false)
            }

            override fun onShowCustomView(
                view: View?,
                callback: IX5WebChromeClient.CustomViewCallback?
            ) {
                // Only one full-screen view is kept. A second request while one is showing is
                // dismissed at once through its callback.
                if (customView != null) {
                    callback?.onCustomViewHidden()
                    return
                }

                customView = view
                customViewCallback = callback
                // The current orientation and UI flags are saved so that onHideCustomView can put
                // them back exactly.
                originalOrientation = requestedOrientation
                originalSystemUiVisibility = window.decorView.systemUiVisibility

                // The video view is placed over everything by adding it to the window's decor
                // view, not to the page layout.
                val decorView = window.decorView as FrameLayout
                decorView.addView(customView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ))

                // 全屏显示
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                // 切换横屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                // onKeyUp and onBackPressed read this flag to route the back key to leaving full
                // screen.
                isFullScreen = true
            }

            override fun onHideCustomView() {
                val decorView = window.decorView as FrameLayout
                if (customView != null) {
                    // The view is removed and its callback told before the saved flags and
                    // orientation are restored. The order does not matter for the flags, but the
                    // callback must be called only once, so customViewCallback is cleared.
                    decorView.removeView(customView)
                    customView = null
                    customViewCallback?.onCustomViewHidden()
                    customViewCallback = null

                    // 恢复原先屏幕
                    decorView.systemUiVisibility = originalSystemUiVisibility
                    requestedOrientation = originalOrientation

                    isFullScreen = false

                    // Restoring the old flags is followed by full(true), so the page again draws
                    // behind the status bar with the chosen text colour.
                    full(true)
                }
                super.onHideCustomView()
            }


            override fun onPermissionRequest(request: PermissionRequest?) {
                //授予本地页面请求的权限，否则网页无法获取位置等；其他来源的请求拒绝
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
                    // Requests from the host-less local page get every resource they ask for, and
                    // requests from any other origin are denied. Below Lollipop, and when request
                    // is null, nothing is answered.
                    if (request.origin.host == Uri.parse(loadUrl).host) request.grant(request.getResources()) else request.deny()
                }
            }

            // Only stores the older single-Uri callback. The chooser logic below works through
            // mUploadMsgs.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                Log.i("lmj", "aaa");
                this@MainActivity.uploadMsg = uploadMsg;
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, chooserParams: FileChooserParams?): Boolean {

                try {
                    // The page's file input waits on this callback until onReceiveValue is called.
                    // Every later path (toSelectPhoto, the cancel button, a permission denial,
                    // onActivityResult) answers it once and then clears it.
                    mUploadMsgs = filePathCallback;
                    fileChooserParams = chooserParams;
                    h5SelectFileType = if (chooserParams?.acceptTypes?.any { it.contains("video/") } == true) 2 else 1
                    // With camera and both storage permissions already held, the picker opens at
                    // once. Otherwise a rationale dialog asks first, and the grant is handled in
                    // onRequestPermissionsResult under RC_CAMERA_AND_EXTERNAL_STORAGE_webselect.
                    if (EasyPermissions.hasPermissions(
                            this@MainActivity,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        //启动相机拍照，或者选择本地文件
                        toSelectPhoto();
                        return true;
                    }
                    else {
                        val builder = androidx.appcompat.app.AlertDialog.Builder(this@MainActivity)
                        builder.setTitle("提示")
                        builder.setMessage("我们需要您的拍照和存储权限，才能正常访问文件功能哦？")
                        // Cancelling answers the page with null so its file input is not left
                        // waiting.
                        builder.setNegativeButton("取消") { di, i ->
                            mUploadMsgs?.onReceiveValue(null)
                            mUploadMsgs = null
                        }
                        builder.setPositiveButton(
                            "同意"
                        ) { di, i ->

                            EasyPermissions.requestPermissions(
                                this@MainActivity,
                                "需要拍照和存储权限",
                                RC_CAMERA_AND_EXTERNAL_STORAGE_webselect,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        }
                        builder.show()
                    }
                }
                catch (e: ActivityNotFoundException) {
                }
                // Returns true on every path, which tells the WebView that the app has taken over
                // the chooser and will answer the callback itself.
                return true;
            }
        });
        webView.loadUrl(loadUrl)
    }

    /**
     * 按h5SelectFileType选择图片(1)或视频(2)，结果回传给网页
     */
    fun toSelectPhoto(){
        // Any other value of h5SelectFileType opens nothing, and the pending callback stays
        // unanswered.
        when(h5SelectFileType){
            1->{
                // Only the first selected image is used. It is read from androidQToPath, and the
                // video branch below reads realPath instead.
                ImageSelectorUtil.selectSingleImage(this) { list ->
                    if(list != null && list.size > 0){
                        try{
                            val file = File(list[0].androidQToPath)
                            val intents = Intent()
                            // The file is turned into a Uri with FileUtil.file2Uri before being
                            // passed to the page. The Intent built around it is not passed on.
                            val dataUri = FileUtil.file2Uri(this@MainActivity, file)
                            intents.data = dataUri
                            intents.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // If the callback was already answered or cleared, the result is
                                // dropped. Below Lollipop the Uri is not delivered at all.
                                if(mUploadMsgs == null){
                                    return@selectSingleImage
                                }
                                mUploadMsgs!!.onReceiveValue(arrayOf(dataUri))
                                mUploadMsgs = null
                            }
                        }
                        catch (e:Exception){
                            // Any failure while building the Uri still answers the page, with
                            // null, so the input is released.
                            try{
                                if(mUploadMsgs != null){
                                    mUploadMsgs!!.onReceiveValue(null)
                                    mUploadMsgs = null
                                }
                            }
                            catch (e2:Exception){

                            }
                        }
                    }
                    else{
                        try{
                            if(mUploadMsgs != null){
                                mUploadMsgs!!.onReceiveValue(null)
                                mUploadMsgs = null
                            }
                        }
                        catch (e:Exception){

                        }
                    }
                }
            }
            2->{
                ImageSelectorUtil.selectVideo(this) { list ->
                    if(list != null && list.size > 0){
                        try{
                            val file = File(list[0].realPath)
                            val intents = Intent()
                            val dataUri = FileUtil.file2Uri(this@MainActivity, file)
                            intents.data = dataUri
                            intents.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if(mUploadMsgs == null){
                                    return@selectVideo
                                }
                                mUploadMsgs!!.onReceiveValue(arrayOf(dataUri))
                                mUploadMsgs = null
                                // After a video pick the type goes back to 1, so the next chooser
                                // defaults to images unless its accept types ask for video again.
                                h5SelectFileType = 1
                            }
                        }
                        catch (e:Exception){
                            try{
                                if(mUploadMsgs != null){
                                    mUploadMsgs!!.onReceiveValue(null)
                                    mUploadMsgs = null
                                    h5SelectFileType = 1
                                }
                            }
                            catch (e2:Exception){

                            }
                        }
                    }
                    else{
                        try{
                            if(mUploadMsgs != null){
                                mUploadMsgs!!.onReceiveValue(null)
                                mUploadMsgs = null
                                h5SelectFileType = 1
                            }
                        }
                        catch (e:Exception){

                        }
                    }
                }
            }
        }
    }

    /**
     * Permission request codes that onRequestPermissionsResult tells apart. Each must differ from
     * the other codes routed there.
     */
    val reqCode_qx_loaction = 2001
    val reqCode_qx_camera = 2002
    val reqCode_scan_vin = 2003

    /**
     * Set by openLocationPermission and consumed by the trailing block of
     * onRequestPermissionsResult.
     */
    private var h5reqOpenLoaction = false
    /**
     * Last known position. It stays 0.0 until onLocationChanged gets a successful fix.
     */
    var curlat : Double = 0.0
    var curlon : Double = 0.0
    /**
     * Set when the page calls getlocation. backH5Location sends a reply only while this is true
     * and then clears it, so each call gets at most one answer.
     */
    private var hadReqLocation = false

    /**
     * Asks for the location permission at most once per activity instance and at most once every
     * 48 hours across runs. If the permission is held, or the prompt has already been shown in
     * this instance, it goes straight to a location request.
     */
    fun reqLoaction(){
        if(!EasyPermissions.hasPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION) && !hadReqTwo)
        {
            hadReqTwo = true
            var nowTime = System.currentTimeMillis()
            // The time of the last prompt is kept in ACache under
            // Global.RequestAddressPermissionTime as milliseconds in text form.
            var lastRequestTime = ACache.get(this).getAsString(Global.RequestAddressPermissionTime)
            if(!TextUtils.isEmpty(lastRequestTime)){
                // 48 * 60 * 60 * 1000 is 172,800,000 ms. For example, if the saved time is
                // 1,000,000 and now is 100,000,000, the difference of 99,000,000 is within the
                // window, so no dialog is shown and the page gets the cached city or a failure.
                if(nowTime - lastRequestTime.toLong() < 48 * 60 * 60 * 1000){
                    backH5Location()
                    return
                }
            }
            // The timestamp is saved before the dialog is shown, so a prompt that is only
            // cancelled also starts a new 48-hour window.
            ACache.get(this).put(Global.RequestAddressPermissionTime,nowTime.toString())
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setTitle("提示")
            builder.setMessage("我们需要您的定位权限，方便给您展示精确的附近信息？")
            // Cancelling sends nothing back. hadReqLocation stays set, so the next backH5Location
            // call will answer the waiting page.
            builder.setNegativeButton("取消", null)
            builder.setPositiveButton(
                "同意"
            ) { di, i ->

                EasyPermissions.requestPermissions(
                    this@MainActivity,
                    "需要定位权限",
                    reqCode_qx_loaction, Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            builder.show()
        }
        else{
            initLocationOption()
        }
    }

    /**
     * Builds a request for a single fresh fix, delivered on the main looper to onLocationChanged.
     * Any exception, including a null App.mLocationManager, is swallowed and produces no reply.
     */
    private fun initLocationOption() {
        try{
            // Privacy consent is marked as given before the request is built.
            TencentLocationManager.setUserAgreePrivacy(true);
            val request = TencentLocationRequest.create()
            //获取一次定位结果：
            //设置定位周期（位置监听器回调周期）为10s
            request.setInterval(10 * 1000.toLong())
            request.setGpsFirst(true)
            request.setLocMode(10)
            //获取venue字段需要指定该参数，否则venue的name和id字段为空
            request.setIndoorLocationMode(true)
            App.mLocationManager!!.requestSingleFreshLocation(request, this, Looper.getMainLooper());
        }
        catch (e:Exception){

        }
    }

    /**
     * Shared by reqLoaction and onPermissionsDenied, so that the rationale or settings dialog for
     * location appears at most once per activity instance.
     */
    var hadReqTwo = false

    /**
     * Decides what the back key does. In full-screen video it leaves full screen. On a page that
     * is not one of the five tab routes and has history, it goes back in the WebView, asking first
     * if backNeedConfirm is set. Everywhere else, exiting needs two presses within two seconds.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        //全屏播放视频时，返回键交给onBackPressed退出全屏
        if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
            return super.onKeyUp(keyCode, event)
        }
        //不在首页几个tab页时，返回键先让网页后退
        if(!mWebView.url.contains("index.html#/pages/index/index/")
            &&!mWebView.url.contains("index.html#/pages/shop/shop/")
            && !mWebView.url.contains("index.html#/pages/user/user/")
            && !mWebView.url.contains("index.html#/pages/mall/mall/")
            && !mWebView.url.contains("index.html#/pages/oil/oil/"))
        {
            // The key is consumed here only when the WebView has history. A non-tab page with no
            // history falls through to the double-press exit check below.
            if(mWebView.canGoBack()){
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if(mWebView.canGoBack()) {
                        if (backNeedConfirm) {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                            builder.setTitle("确认")
                            builder.setMessage("确认返回吗？")
                            builder.setNegativeButton("取消", null)
                            builder.setPositiveButton(
                                "确定"
                            ) { di, i ->
                                backNeedConfirm = false
                                mWebView.goBack();
                            }
                            builder.show()
                            // Returning false right after showing the dialog leaves the decision
                            // to the dialog. Its positive button clears backNeedConfirm, so only
                            // one back step is confirmed until the page sets the flag again.
                            return false
                        } else {
                            mWebView.goBack();
                            return false
                        }
                    }
                    else
                    {
                        return super.onKeyUp(keyCode, event);
                    }
                }
                else{
                    return super.onKeyUp(keyCode, event);
                }
            }
        }

        // The first press only shows the toast and records the time. For example, with firstTime
        // 10,000, a press at 11,500 is 1,500 ms later and passes through to the default handling,
        // while one at 12,500 starts the cycle again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            var newTime = System.currentTimeMillis();
            if (newTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
                firstTime = newTime;
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Time of the last "press again to exit" toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private var firstTime : Long = 0

    /**
     * Set by the page through setbackNeedConfirm and cleared after a confirmed back step.
     */
    var backNeedConfirm = false

    /**
     * Every method runs on the WebView's bridge thread, not the UI thread. Methods that touch
     * views or dialogs therefore wrap their work in runOnUiThread or post, and each reply is a
     * javascript: URL loaded on the UI thread. The two constructor arguments are the activity's
     * own WebView and the activity itself.
     */
    inner class AndroidtoJs(mwebView:WebView,mcontext:Context){
        var mwebView = mwebView
        var mcontext = mcontext

        /**
         * js call android 分享到微信
         */
        @JavascriptInterface
        fun shareToWX(img: String){
            try{
                // Expects a data URL and keeps the text after "base64,". Input without that marker
                // has no second part, which throws and produces the -200 reply.
                var imgParts = img.split("base64,")
                var imgb64 = imgParts[1]
                var bitmap = Base64Util.decode(imgb64)
                // The share outcome is not reported here. It reaches the page later through a
                // ShareWXEvent and onGetMessage.
                wxshare(0,bitmap)
            }
            catch (e:Exception){
                mWebView.post(Runnable {
                    val loadJs = "javascript:appbackJSshareToWX(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         * js call android 分享到微信朋友圈
         */
        @JavascriptInterface
        fun shareToWXPYQ(img: String){
            try{
                var imgParts = img.split("base64,")
                var imgb64 = imgParts[1]
                var bitmap = Base64Util.decode(imgb64)
                wxshare(1,bitmap)
            }
            catch (e:Exception){
                mWebView.post(Runnable {
                    val loadJs = "javascript:appbackJSshareToWX(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         * js call android 保存base64转换成图片 再保存
         */
        @JavascriptInterface
        fun saveImgToPhone(img: String)
        {
            // Defaults to -200, so a missing or non-existent file is reported as a failure, the
            // same as an exception.
            var saveImgType = -200
            try{
                var imgParts = img.split("base64,")
                var imgb64 = imgParts[1]
                val file = FileUtil.saveBase64toFile(imgb64, this@MainActivity)
                if (file != null && file.exists()) {
                    saveImgType = 200
                }
            }
            catch (e:Exception){
                saveImgType = -200
            }
            val loadJs = "javascript:appbackJSsaveImgToPhone($saveImgType)"
            mWebView.post(Runnable {
                mWebView.loadUrl(loadJs);
            });
        }

        /**
         * js call android 设置android 获取手机照片是否需要在展示之前剪切
            isClip int 0否,1是
         */
        @JavascriptInterface
        fun setGetPhoneImgIsCrop(isClip:Int)
        {
            // Only 0 and 1 change photoIsCrop. Any other value leaves it as it was, but 200 is
            // still returned.
            when(isClip)
            {
                0->{
                    photoIsCrop = false
                }
                1->{
                    photoIsCrop = true
                }
            }
            mWebView.post(Runnable {
                val loadJs = "javascript:appbackJSsetGetPhoneImgIsCrop(200)"
                mWebView.loadUrl(loadJs);
            });
        }

        /**
         * js call android 设置返回是否需要确认
         @param code 0:不需要，1:需要   需要由前端直接控制
         */
        @JavascriptInterface
        fun setbackNeedConfirm(code:String){
            try{
                // Only the exact text "1" enables confirmation, and any other string disables it.
                backNeedConfirm = code.equals("1")
                mWebView.post(Runnable {
                    val loadJs = "javascript:appbackJSsetbackNeedConfirm(200)"
                    mWebView.loadUrl(loadJs);
                });
            }
            catch (e:Exception){

            }
        }

        /**
         * js call android 设置拍照的方式
         *
         */
        @JavascriptInterface
        fun setChooseImageType(imageType:Int){
            // Values other than 1, 2 and 3 leave chooseImageType unchanged, but the page is still
            // told 200.
            when(imageType){
                1->{
                    chooseImageType = 1
                }
                2->{
                    chooseImageType = 2
                }
                3->{
                    chooseImageType = 3
                }
            }
            mWebView.post(Runnable {
                val loadJs = "javascript:appbackJSChooseImageType(200)"
                mWebView.loadUrl(loadJs);
            });
        }

        /**
         * js call android 获取当前一次定位所在地区的位置信息
         */
        @JavascriptInterface
        fun getOnelocationAddr(){
            runOnUiThread {
                // Only the GPS provider is checked. If it is on, the map picker opens. If it is
                // off, the location settings screen opens instead, and nothing is sent back to the
                // page.
                val locationManage = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gpsStatus = locationManage.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gpsStatus) {
                    MapBaiDuActivity.startActivity(this@MainActivity);
                } else {
                    toast("请开启定位服务")
                    val intent = Intent()
                    intent.action = (Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The settings screen's result reaches onActivityResult under 11111. That
                    // method has no branch for this code and returns without replying.
                    this@MainActivity.startActivityForResult(intent, 11111)
                }
            }
        }

        /**
         * js call android 获取指定城市内一次定位的位置信息
         */
        @JavascriptInterface
        fun getOnelocationAddrByCity(city: String){
            runOnUiThread {
                val locationManage = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gpsStatus = locationManage.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gpsStatus) {
                    MapBaiDuActivity.startActivityByCity(this@MainActivity, city);
                } else {
                    toast("请开启定位服务")
                    val intent = Intent()
                    intent.action = (Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    this@MainActivity.startActivityForResult(intent, 11111)
                }
            }
        }

        var adsonReward = false

        @JavascriptInterface
        fun rewardVideo(){
        }


        /**
         * js call android 获取当前一次定位地址
         */
        @JavascriptInterface
        fun getlocation(){
            runOnUiThread {
                // The flag is set before either path so that backH5Location will send exactly one
                // reply. If a city is already cached, the reply is immediate; otherwise a location
                // request or permission prompt comes first.
                hadReqLocation = true
                if(!TextUtils.isEmpty(curCity)){
                    backH5Location()
                }
                else{
                    reqLoaction()
                }
            }
        }

        /**
         * js call android 更新前端代码
         */
        @JavascriptInterface
        fun updateH5(downloadPath:String){
            runOnUiThread {

                // The dialog is not cancelable, so it stays on screen until the download listener
                // closes it.
                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setCancelable(false);
                val dialog = builder.create()
                //创建的对话框显示到屏幕上
                dialog.show()
                val rootView = LayoutInflater.from(this@MainActivity).inflate(R.layout.dlg_updateh5, null)
                val progressBar: android.widget.ProgressBar = rootView.findViewById(R.id.tvProgressBar)
                val tvNum: TextView = rootView.findViewById(R.id.tvNum)
                // The layout is set after show(), because an AlertDialog installs its own content
                // when first shown and would replace a view set earlier.
                dialog.setContentView(rootView)

                FileDownloader.setup(this@MainActivity)
                // The true flag makes the path a directory, so the file keeps the name taken from
                // the download. jieYaH5Zip looks for EntryUtils.fileName in this same h5zip
                // directory on the next start, and setForceReDownload fetches the file again even
                // if it is already present.
                FileDownloader.getImpl().create(downloadPath).setPath(getExternalFilesDir("h5zip")!!.getAbsolutePath(), true)
                    .setForceReDownload(true)
                    .setListener(MainActivityUpdateH5Listener(dialog, this@MainActivity, progressBar, tvNum))
                    .start()
            }
        }

        /**
         * js call android 复制到剪切板
         */
        @JavascriptInterface
        fun copyToPasteboard(read:String){
            try {
                val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val cpText = read
                // The clip is plain text under the label "Label". Any failure, such as a missing
                // clipboard service, is reported as -200.
                manager.setPrimaryClip(ClipData.newPlainText("Label", cpText))
                mwebView.post(Runnable {
                    var backJs = "javascript:appbackJScopyToPasteboard(200)"
                    mwebView.loadUrl(backJs)
                })
            } catch (e: Exception) {
                mwebView.post(Runnable {
                    var backJs = "javascript:appbackJScopyToPasteboard(-200)"
                    mwebView.loadUrl(backJs)
                })
            }
        }

        /**
         * js call android 读取剪切板
         */
        @JavascriptInterface
        fun readPasteboard(){
            // The clipboard is read right away on the bridge thread, and the result is posted back
            // through backJSreadPasteboardSuccess or backJSReadPasteboardFail.
            getPasteboardBackJs()
        }

        /**
         * js call android 拨打电话
         */
        @JavascriptInterface
        fun callPhone(callsign:String){
            // ACTION_DIAL opens the dialer with the number filled in, and the user still has to
            // place the call, so no call permission is requested.
            val data: Uri = Uri.parse("tel:$callsign")
            val intent_phone = Intent(Intent.ACTION_DIAL)
            intent_phone.data = data
            startActivity(intent_phone)
        }

        /**
         * js call android 扫码
         */
        @JavascriptInterface
        fun scanQrcode(){
            runOnUiThread {
                Log.i("scanQrcode:Type:","---000");
                // Without the camera permission only a rationale dialog is shown, and scanning
                // continues from onRequestPermissionsResult after a grant. Cancelling does nothing
                // and sends no reply.
                if (!EasyPermissions.hasPermissions(this@MainActivity,Manifest.permission.CAMERA))
                {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
                        .setTitle("扫一扫")
                        .setMessage("获取你的相机和存储权限，为了方便您更快捷的找到对应的商品服务")
                    builder.setPositiveButton(
                        "确认"
                    ) { di, i ->
                        EasyPermissions.requestPermissions(
                            this@MainActivity,
                            "需要相机权限，才能正常使用功能",
                            reqCode_qx_camera, Manifest.permission.CAMERA
                        )
                    }.setNegativeButton(
                        "取消"
                    ) { dialogInterface, i -> }.show()
                }
                else{
                    val intent = Intent(this@MainActivity, CaptureActivity::class.java)
                    intent.putExtra("showXC", QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
            }
        }

        /**
         * js call android 扫码
         */
        @JavascriptInterface
        fun scanQrcode(type:String){
            runOnUiThread {
                // The mode is stored before the permission check so that a scan delayed by the
                // permission prompt still uses it. The no-argument scanQrcode also reuses it.
                QR_ShowXC = type
                Log.i("scanQrcode:Type:",type);
                if (!EasyPermissions.hasPermissions(this@MainActivity,Manifest.permission.CAMERA))
                {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
                        .setTitle("扫一扫")
                        .setMessage("获取你的相机和存储权限，为了方便您更快捷的找到对应的商品服务")
                    builder.setPositiveButton(
                        "确认"
                    ) { di, i ->
                        EasyPermissions.requestPermissions(
                            this@MainActivity,
                            "需要相机权限，才能正常使用功能",
                            reqCode_qx_camera, Manifest.permission.CAMERA
                        )
                    }.setNegativeButton(
                        "取消"
                    ) { dialogInterface, i -> }.show()
                }
                else{
                    val intent = Intent(this@MainActivity, CaptureActivity::class.java)
                    intent.putExtra("showXC", type)
                    startActivityForResult(intent, req_res_qrcode)
                }
            }
        }

        /**
         * js call android 保存某个key值
         */
        @JavascriptInterface
        fun saveValueByTaoYouAndroidApp(json:String){
            try
            {
                // A missing key or value is stored as an empty string, because optString returns
                // "" for absent names. Nothing is sent back, either on success or on failure.
                var setKey = JSONObject(json).optString("key")
                var setValue = JSONObject(json).optString("value")
                aCache.put(setKey,setValue)
            }
            catch (e:Exception){

            }

        }

        /**
         * js call android 获取某个key值
         */
        @JavascriptInterface
        fun getValueByTaoYouAndroidApp(getKey:String){
            // Replies with a JSON text whose value is inserted raw when it looks like an object,
            // and quoted otherwise.
            try{
                var getValue = aCache.getAsString(getKey)
                if(!TextUtils.isEmpty(getValue)){
                    getValue = getValue.trim()
                }
                else{
                    // A missing or empty value becomes the bare word null, so the page receives
                    // {"key":"k","value":null}.
                    getValue = "null"
                }
                // For example, a stored x gives {"key":"k","value":"x"}, while a stored {"n":1}
                // gives {"key":"k","value":{"n":1}}.
                var getJson = "{\"key\":\"$getKey\",\"value\":${if(getValue.startsWith("{") || getValue.equals("null")) getValue else "\"$getValue\""}}"
                // The JSON text goes into a single-quoted JavaScript string, so backslashes,
                // single quotes and line breaks are escaped. Backslashes are replaced first, so
                // the other escapes are not doubled.
                var backJs = "javascript:appBackJsTogetValueByTaoYouAndroidApp('${getJson.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}')";
                mwebView.post(Runnable { mwebView.loadUrl(backJs) });
            }
            catch (e:Exception){

            }

        }

        @JavascriptInterface
        fun toGuide(json:String){
            var mapType = JSONObject(json).optString("type")
            var tonickname = JSONObject(json).optString("name")
            var tolat = JSONObject(json).optString("latitude")
            var tolon = JSONObject(json).optString("longitude")
            // Each branch first checks that its map app is installed, which decides between the
            // 200 and -200 replies. The reply says only that the navigation intent was started.
            when(mapType){
                "2"->{
                    if (IsInstallApp.isInstallApp(this@MainActivity, Global.GAO_DE_MAP)) {
                        //打开高德地图应用导航，起点为当前位置
                        MapUtil.openGaoDeNavi(
                            this@MainActivity,
                            0.0,
                            0.0,
                            null,
                            tolat.toDouble(),
                            tolon.toDouble(),
                            tonickname
                        )
                        mwebView.post(Runnable {
                            var backJs = "javascript:appBackJsToMap(200)"
                            mwebView.loadUrl(backJs)
                        })
                    } else {
                        mwebView.post(Runnable {
                            var backJs = "javascript:appBackJsToMap(-200)"
                            mwebView.loadUrl(backJs)
                        })
                    }
                }
                "3"->{
                    // The page's coordinates are converted to BD-09 with gcj02_To_Bd09 before
                    // being passed to the Global.BAI_DU_MAP app, and the converted pair is read
                    // from index 0 and index 1.
                    var bdcoor = MapUtil.gcj02_To_Bd09(tolat.toDouble(),tolon.toDouble())
                    if (IsInstallApp.isInstallApp(this@MainActivity, Global.BAI_DU_MAP)) {
                        //打开百度地图应用导航，起点为当前位置
                        MapUtil.openBaiDuNavi(
                            this@MainActivity,
                            0.0,
                            0.0,
                            null,
                            bdcoor[0],
                            bdcoor[1],
                            tonickname
                        )
                        mwebView.post(Runnable {
                            var backJs = "javascript:appBackJsToMap(200)"
                            mwebView.loadUrl(backJs)
                        })
                    } else {
                        mwebView.post(Runnable {
                            var backJs = "javascript:appBackJsToMap(-200)"
                            mwebView.loadUrl(backJs)
                        })
                    }
                }
                "4"->{
                    if (IsInstallApp.isInstallApp(this@MainActivity, Global.TEN_XUN_MAP)) {
                        var bdcoor = MapUtil.bd09_To_Gcj02(tolat.toDouble(),tolon.toDouble())
                        //打开腾讯地图应用导航，起点为当前位置
                        MapUtil.openTencentMap(
                            this@MainActivity,
                            0.0,
                            0.0,
                            null,
                            tolat.toDouble(),
                            tolon.toDouble(),
                            tonickname
                        )

                        mwebView.post(Runnable {
                            var backJs = "javascript:appBackJsToMap(200)"
                            mwebView.loadUrl(backJs)
                        })
                    } else {
                        mwebView.post(Runnable {
                            var backJs = "javascript:appBackJsToMap(-200)"
                            mwebView.loadUrl(backJs)
                        })
                    }
                }
            }
        }

        /**
         * js call android 用外部应用打开链接
         */
        @JavascriptInterface
        fun toAppOutWebViev(urlPath:String){
            val uri = Uri.parse(urlPath)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Any URI the page passes is opened with whatever app handles it, and no reply is
            // sent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent)
        }

        /**
         * js to AppMarket
         */
        @JavascriptInterface
        fun toAppMarket(){
            runOnUiThread {
                var packageStr = ""
                // Markets are tried in a fixed order: Global.MarketPackageName_HuaWei, then
                // Global.MarketPackageName_XiaoMi, then Global.MarketPackageName_YYB. The intent
                // is pinned to the first one installed, so the store page opens in that store
                // rather than in a chooser.
                var bhuaweiAppMarket = IsInstallApp.isInstallApp(this@MainActivity,Global.MarketPackageName_HuaWei)
                var marketInstalled = false
                if(bhuaweiAppMarket){
                    packageStr = Global.MarketPackageName_HuaWei
                    marketInstalled = true
                }
                else{
                    marketInstalled = IsInstallApp.isInstallApp(this@MainActivity,Global.MarketPackageName_XiaoMi)
                    if(marketInstalled){
                        packageStr = Global.MarketPackageName_XiaoMi
                    }
                    else{
                        marketInstalled = IsInstallApp.isInstallApp(this@MainActivity,Global.MarketPackageName_YYB)
                        if(marketInstalled){
                            packageStr = Global.MarketPackageName_YYB
                        }
                    }
                }
                if(marketInstalled){
                    val url = "market://details?id=" + this@MainActivity.getPackageName()
                    val intent = Intent(Intent.ACTION_VIEW,Uri.parse(url))
                    if (!TextUtils.isEmpty(packageStr)) {
                        intent.setPackage(packageStr);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent)
                }
                else{
                    // With none of the three markets installed, a web page opens in the browser
                    // and a toast asks the user to install the store.
                    val uri = Uri.parse("https://sj.qq.com/")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent)
                    toast("请下载应用宝，更新最新app哦")
                }
            }
        }

        /**
         * js call android 获取状态栏高度(dp)
         */
        @JavascriptInterface
        fun getAndroidStatusBarHeight(){
            try {
                // The status bar height is converted with LxSmallTool.px2dip before being sent
                // back as a bare number.
                var statusbar = LxStatusBarTool.getStatusbarHeight(this@MainActivity)
                statusbar = LxSmallTool.px2dip(this@MainActivity,statusbar)
                var backJs = "javascript:appBackJsToAndroidStatusBarHeight($statusbar)"
                mwebView.post(Runnable { mwebView.loadUrl(backJs) });
            }
            catch (e:java.lang.Exception){

            }
        }

        /**
         * JS call android 修改状态栏样式
         */
        @JavascriptInterface
        fun changeStatusBarStyle(type:String){
            runOnUiThread {
                try {
                    // Any other value keeps the current statusTextColor, but the text mode is
                    // still applied again.
                    if(type.equals("0")){
                        statusTextColor = "0"
                    }
                    else if(type.equals("1")){
                        statusTextColor = "1"
                    }
                    setStatusTextColor()
                }
                catch (e:Exception){

                }

            }
        }

        /**
         *  js call android 打开android 状态栏
         */
        @JavascriptInterface
        fun openAndroidStatusBar(){
            try {
                // full(false) runs on the UI thread after 100 ms. The 200 reply is posted right
                // away, so the page gets it before the layout changes.
                mWebView.postDelayed({
                    full(false)
                },100)
                mwebView.post(Runnable {
                    var backJs = "javascript:appBackJsToopenAndroidStatusBar(200)"
                    mwebView.loadUrl(backJs)
                })
            }
            catch (e:Exception){

            }
        }

        /**
         *  js call android 获取是否允许定位权限
         */
        @JavascriptInterface
        fun isHaveLocationPermission(){
            // Replies 1 when fine location is granted and 0 otherwise, the same values
            // onRequestPermissionsResult reports after openLocationPermission.
            try {
                var isHaveLoactionPermission = if(EasyPermissions.hasPermissions(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) 1 else 0
                var backJs = "javascript:appBackJsIsHaveLocationPermission($isHaveLoactionPermission)"
                mwebView.post(Runnable {
                    mwebView.loadUrl(backJs)
                })
            }
            catch (e:Exception){

            }
        }

        /**
         *  js call android 打开定位权限
         */
        @JavascriptInterface
        fun openLocationPermission(){
            try {
                // The flag must be set before the request, so that onRequestPermissionsResult
                // knows to report the outcome with appBackJsIsHaveLocationPermission.
                h5reqOpenLoaction = true
                EasyPermissions.requestPermissions(this@MainActivity, "需要定位权限", reqCode_qx_loaction, Manifest.permission.ACCESS_FINE_LOCATION)
                // This 200 means only that the request was started. The grant or denial arrives
                // later as a separate reply.
                mwebView.post(Runnable {
                    mwebView.loadUrl("javascript:appBackJsOpenLocationPermission(200)")
                })
            }
            catch (e:Exception){

            }
        }

        /**
         *  js call android 关闭android 状态栏
         */
        @JavascriptInterface
        fun closeAndroidStatusBar(){
            try {
                // The status bar is hidden again after 500 ms, while the 200 reply is sent right
                // away.
                mWebView.postDelayed({
                    full(true)
                },500)
                mwebView.post(Runnable {
                    var backJs = "javascript:appBackJsTocloseAndroidStatusBar(200)"
                    mwebView.loadUrl(backJs)
                })
            }
            catch (e:Exception){

            }
        }

        /**
         *  js call android finish all activity
         */
        @JavascriptInterface
        fun finishAndroidTaoYouJiApp(){
            try{
                // Closes every activity tracked by AppManager, which ends the app's visible
                // screens. No reply is sent.
                AppManager.getAppManager().finishAllActivity();
            }
            catch (e:Exception){

            }
        }

        /**
         *  js call android 获取imsi码
         */
        @JavascriptInterface
        fun getAndroidImsi(){
            try
            {
                if(ActivityCompat.checkSelfPermission(
                        this@MainActivity,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED){
                    // Without READ_PHONE_STATE the permission is requested first. The value or
                    // failure is then sent from onRequestPermissionsResult under
                    // reqPermissions_getIMSI.
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.READ_PHONE_STATE), reqPermissions_getIMSI);
                }
                else
                {
                    try
                    {
                        val imsi = CommonUtils.getIMSI(this@MainActivity)
                        if(TextUtils.isEmpty(imsi)){
                            backJSgetImsiFail()
                        }
                        else{
                            backJSgetImsiSuccess(imsi)
                        }
                    }
                    catch (e:Exception){
                        backJSgetImsiFail()
                    }
                }
            }
            catch(e:Exception){
                val err = e.toString();
                backJSgetImsiFail()
            }

        }

        @JavascriptInterface
        fun getAndroidUUID(){
            try
            {
                // On success the Android ID is sent as a quoted string, while a failure sends the
                // number -200. The page has to tell the two apart by type.
                val imei = CommonUtils.getAndroidId(this@MainActivity)
                var backJs = "javascript:appBackJsgetAndroidUUID('$imei')"
                mWebView.post(Runnable {
                    mWebView.loadUrl(backJs);
                });
            }
            catch (e:Exception){
                mWebView.post(Runnable {
                    val loadJs = "javascript:appBackJsgetAndroidUUID(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        @JavascriptInterface
        fun getAndroidNetwork(){
            //返回值 0:无法连接网络 1：WIFI连接  2 2G网络 3 3G网络 4 4G网络 5 5G网络
            var networkStr = ""
            val network = CommonUtils.getNetworkState(this@MainActivity)
            // Codes 0 to 5 map to the labels below. Any other code leaves networkStr empty, so the
            // page receives an empty string.
            when(network){
                0->{
                    networkStr = "没有网络"
                }
                1->{
                    networkStr = "WIFI"
                }
                2->{
                    networkStr = "2G"
                }
                3->{
                    networkStr = "3G"
                }
                4->{
                    networkStr = "4G"
                }
                5->{
                    networkStr = "5G"
                }
            }
            var backJs = "javascript:appBackJsgetAndroidNetwork('$networkStr')"
            mWebView.post(Runnable
            {
                mWebView.loadUrl(backJs)
            });
        }

        @JavascriptInterface
        fun getAndroidUseragent(){
            try
            {
                val useragent = mWebView.settings.userAgentString

                var backJs = "javascript:appBackJsgetAndroidUseragent('${useragent}')"
                mWebView.post(Runnable {
                    mWebView.loadUrl(backJs);
                });
            }
            catch (e:Exception){
                mWebView.post(Runnable {
                    val loadJs = "javascript:appBackJsgetAndroidUseragent(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }


        /**
         *  js call android 获取是否安装了微信
         */
        @JavascriptInterface
        fun isWXAppInstalled(){
            try{
                // Unlike most replies, the success and failure codes here are sent as quoted
                // strings. Only the catch path sends a bare -200.
                var bisInstall = if(CommonUtils.isWeixinAvilible(this@MainActivity)) 200 else -200
                var backJs = "javascript:appBackJsgetWXAppInstalled('$bisInstall')"
                mwebView.post(Runnable {
                    mwebView.loadUrl(backJs)
                });
            }
            catch(e:Exception){
                mWebView.post(Runnable {
                    val loadJs = "javascript:appBackJsgetWXAppInstalled(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         *  js call android 支付宝授权登录
         */
        @JavascriptInterface
        fun alipayLogin(){
            var authInfoMap :HashMap<String,String> = HashMap()
            authInfoMap["url"] = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init"

            // The callback may come after the activity is gone, so the weak reference is checked
            // before the auth code is handled.
            var weakActivity: WeakReference<MainActivity> = WeakReference(this@MainActivity)
            OpenAuthTask(this@MainActivity).execute(
                "ttcb_alipaysdk_login",
                OpenAuthTask.BizType.AccountAuth,
                authInfoMap,
                OpenAuthTask.Callback
                {
                        i, s, bundle ->
                    if(weakActivity.get()!=null){
                        // 9000 is the success status, the same one the pay handler checks. Only
                        // then is bundle read for "auth_code"; every other outcome sends an empty
                        // string.
                        if (i == 9000){
                            Log.i("lmj", "i:="+i+",s="+s);
                            val loadJs = "javascript:appbackJSAlipayLogin('${bundle!!.getString("auth_code")}')"
                            findViewById<WebView>(R.id.mWebView).post {
                                findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                            }
                        }
                        else{
                            findViewById<WebView>(R.id.mWebView).post {
                                val loadJs = "javascript:appbackJSAlipayLogin('')"
                                findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                            }
                        }
                    }
                    else{
                        findViewById<WebView>(R.id.mWebView).post {
                            val loadJs = "javascript:appbackJSAlipayLogin('')"
                            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                        }
                    }

                },
                true)
        }

        /**
         *  js call android 微信支付
         */
        @JavascriptInterface
        fun payForWX(json:String){
            try
            {
                // Without the payment app installed, the page gets -200 at once. Otherwise the
                // request is sent, and the real payment result comes later through a PayWXEvent
                // and onGetMessage.
                if(!CommonUtils.isWeixinAvilible(this@MainActivity))
                {
                    mWebView.post(Runnable{
                        val loadJs = "javascript:appbackJSpayForWX(-200)"
                        mWebView.loadUrl(loadJs);
                    });

                }
                else
                {
                    var jsonObj = JSONObject(json)
                    var api = WXAPIFactory.createWXAPI(this@MainActivity, Global.APP_ID)
                    api.registerApp(Global.APP_ID)


                    // Every field except appId comes from the page's JSON, and missing fields
                    // become empty strings.
                    val request = PayReq()
                    request.appId = Global.APP_ID
                    request.partnerId = jsonObj.optString("partnerId")
                    request.prepayId = jsonObj.optString("prepayId")
                    request.nonceStr = jsonObj.optString("nonceStr")
                    request.timeStamp = jsonObj.optString("timeStamp")
                    request.packageValue = jsonObj.optString("packageValue")
                    request.sign = jsonObj.optString("sign")
                    api.sendReq(request)
                }
            }
            catch (e:Exception)
            {
                mWebView.post(Runnable{
                    val loadJs = "javascript:appbackJSpayForWX(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         *  js call android 微信授权登录
         */
        @JavascriptInterface
        fun wxLogin(){
            try{
                val api = WXAPIFactory.createWXAPI(this@MainActivity, Global.APP_ID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                // The login code is not returned here. It arrives through a LoginWXEvent and
                // onGetMessage, and only an exception while sending gives the empty-string reply.
                api.sendReq(req)
            }
            catch (e:Exception){
                mWebView.post(Runnable{
                    val loadJs = "javascript:appbackJSWXLogin('')"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         * js call android 开启新的界面
         */
        @JavascriptInterface
        fun openNewPage(url:String){
            try
            {
                // Opens the URL in a separate WebView activity. Failures are ignored, and the page
                // gets no reply either way.
                MainActivity3X5WebView.startActivity(this@MainActivity,url)
            }
            catch (e:Exception)
            {

            }
        }

        /**
         * js call android 开启新的界面
         */
        @JavascriptInterface
        fun openNewPageNengLian(url:String){
            try
            {
                MainActivity3X5WebViewNengLian.startActivity(this@MainActivity,url)
            }
            catch (e:Exception)
            {

            }
        }

        @JavascriptInterface
        fun clearCache(){
            try{
                //在子线程中清除cookies、WebStorage和WebView数据库
                Thread(Runnable {
                    try{
                        // Each clearing step has its own try, so a failure in one step does not
                        // skip the others.
                        val cm = CookieManager.getInstance()
                        cm.removeAllCookies(null)
                    }
                    catch (e:Exception){

                    }
                    //清除WebStorage缓存
                    try{
                        val webStorage = WebStorage.getInstance()
                        webStorage.deleteAllData()
                    }
                    catch (e:Exception){

                    }
                    try{
                        WebViewDatabase.getInstance(this@MainActivity).clearUsernamePassword()
                    }
                    catch (e:Exception){

                    }
                    try{
                        WebViewDatabase.getInstance(this@MainActivity).clearHttpAuthUsernamePassword()
                    }
                    catch (e:Exception){

                    }
                    try{
                        WebViewDatabase.getInstance(this@MainActivity).clearFormData()
                    }
                    catch (e:Exception){

                    }

                    // The 200 reply is posted only after all the steps have run. The steps' own
                    // failures never change it to -200.
                    mWebView.post(Runnable {
                        val loadJs = "javascript:appBackJsToClearCache(200)"
                        mWebView.loadUrl(loadJs);
                    });
                }).start();
            }
            catch (e:Exception){
                // -200 is sent only if creating or starting the thread itself throws.
                mWebView.post(Runnable {
                    val loadJs = "javascript:appBackJsToClearCache(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         * js call android 去微信小程序
         * type = 0 正式版本 1 开发版本 2 体验版本;
         * userName 原始小程序id
         * path 小程序鉴权地址
         */
        @JavascriptInterface
        fun toWechatMiniProgram(json:String){
            try
            {
                // type is read as an int, and a missing value gives 0.
                var type = JSONObject(json).optInt("type")
                var userName = JSONObject(json).optString("userName")
                var path = JSONObject(json).optString("path")
                // The mini program launch uses a separate app id, Global.APP_ID_toxiaochengxu, not
                // the one used for pay and share.
                val api = WXAPIFactory.createWXAPI(this@MainActivity, Global.APP_ID_toxiaochengxu)
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName
                // An empty path leaves req.path unset, so the mini program opens at its default
                // page.
                if(!TextUtils.isEmpty(path))
                {
                    req.path = path
                }
                req.miniprogramType = type
                api.sendReq(req)

                mWebView.post(Runnable
                {
                    val loadJs = "javascript:appbackJStoWechatMiniProgram(200)"
                    mWebView.loadUrl(loadJs);
                });
            }
            catch (e:Exception)
            {
                mWebView.post(Runnable
                {
                    val loadJs = "javascript:appbackJStoWechatMiniProgram(-200)"
                    mWebView.loadUrl(loadJs);
                });
            }
        }

        /**
         * 获取读取联系人权限
         */
        @JavascriptInterface
        fun chooseContact(){
            // The picker opens either here or after a grant in onRequestPermissionsResult, and the
            // chosen number comes back through the end of onActivityResult.
            if (!EasyPermissions.hasPermissions(this@MainActivity,Manifest.permission.READ_CONTACTS))
            {
                EasyPermissions.requestPermissions(
                    this@MainActivity,
                    "需要读取联系人权限，才能正常使用功能",
                    App.reqcodechooseContact, Manifest.permission.READ_CONTACTS
                )
            }
            else{
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                startActivityForResult(intent, App.reqcodechooseContact)
            }
        }

        /**
         * isInstallAipayAuth
         */
        @JavascriptInterface
        fun canOpenAlipayAuth(){
            //判断支付宝是否安装
            val packages: List<PackageInfo> = mcontext.packageManager.getInstalledPackages(0)
            // Searches the installed package list for the payment app's package name and replies 1
            // on the first match, or 0 after checking every package.
            for (packageInfo in packages) {
                if ("com.eg.android.AlipayGphone" == packageInfo.packageName) {
                    mWebView.post(Runnable
                    {
                        val loadJs = "javascript:appbackJStoCanOpenAlipayAuth(1)"
                        mWebView.loadUrl(loadJs);
                    });
                    return
                }
            }
            mWebView.post(Runnable
            {
                val loadJs = "javascript:appbackJStoCanOpenAlipayAuth(0)"
                mWebView.loadUrl(loadJs);
            });
        }

        @JavascriptInterface
        fun scanVIN(){
            runOnUiThread {
                // Needs camera and both storage permissions. After a grant,
                // onRequestPermissionsResult opens PlateActivity under reqCode_scan_vin, and the
                // photo's result returns through onActivityResult.
                if (!EasyPermissions.hasPermissions(this@MainActivity,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
                        .setTitle("拍照")
                        .setMessage("获取您相机和存储权限是为了更好地使用完整功能")
                    builder.setPositiveButton(
                        "确认"
                    ) { di, i ->
                        EasyPermissions.requestPermissions(
                            this@MainActivity,
                            "需要相机权限和存储权限，才能正常使用功能",
                            reqCode_scan_vin, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }.setNegativeButton(
                        "取消"
                    ) { dialogInterface, i -> }.show()
                }
                else{
                    PlateActivity.startActivity(this@MainActivity)
                }
            }
        }

        @JavascriptInterface
        fun openAppSettings(){
            // Calls the activity's own openAppSettings, which falls back to the application list.
            this@MainActivity.openAppSettings(this@MainActivity)
        }
    }
    /**
     * State for the full-screen video view, filled in onShowCustomView and restored and cleared in
     * onHideCustomView.
     */
    private var customView: View? = null
    private var customViewCallback:IX5WebChromeClient.CustomViewCallback? = null
    private var originalOrientation: Int = 0
    private var originalSystemUiVisibility: Int = 0
    private var isFullScreen = false

    var fileChooserParams : WebChromeClient.FileChooserParams? = null
    /**
     * Callback for the page's pending file input. Every path that answers it also sets it to null,
     * so it is answered at most once.
     */
    private var mUploadMsgs: ValueCallback<Array<Uri>>? = null // for lollipop
    var uploadMsg: ValueCallback<Uri>? = null // for above

    val REQUEST_SELECT_FILE_CODE = 5011
    /**
     * Makes loadWebView run once per activity instance.
     */
    var hadLoadWebView = false
    var isDes = false

    var statusTextColor = "0"
    /**
     * Opens this app's details screen in system settings. If that screen cannot be found, the
     * general application list opens instead, and if that also fails, a toast is shown.
     */
    fun openAppSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try{
                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            catch (e:Exception){
                toast("无法打开设置界面")
            }
        }
    }

    /**
     * In full screen, this goes through the chrome client's onHideCustomView, which restores the
     * layout. Otherwise the WebView goes back one page if it can, and only when it has no history
     * does the activity close.
     */
    override fun onBackPressed() {
        if (isFullScreen && customView != null) {
            val webView = findViewById<View>(R.id.mWebView) as? WebView
            webView?.webChromeClient?.onHideCustomView()
            return
        }
        val webView = findViewById<View>(R.id.mWebView) as? WebView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pending handler messages are removed first so none reaches a destroyed WebView. The WebView
     * is then blanked, stopped, detached, cleared and destroyed, and each step has its own try so
     * a failure does not skip the later ones.
     */
    override fun onDestroy() {
        try{
            isDes = true
            mHandler.removeCallbacksAndMessages(null)
        }
        catch (e:Exception){

        }
        if(mWebView!=null)
        {
            try{
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                mWebView.stopLoading()
            }catch (e:Exception){

            }
            // removeAllViews empties the WebView's parent, which detaches the WebView from the
            // layout before destroy() runs.
            try{
                (mWebView.parent as ViewGroup).removeAllViews()
            }catch (e:Exception){

            }
            try{
                mWebView.clearHistory()
            }catch (e:Exception){

            }
            try{
                mWebView.destroy()
            }catch (e:Exception){

            }
        }
        super.onDestroy()
    }


    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2
    private val loadWeb = 3010
    /**
     * Created with the no-argument constructor while the activity is being built, so messages run
     * on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Expects msg.obj to be the result map. Status "9000" sends 200 to the page, and
                // any other status sends -200.
                SDK_PAY_FLAG -> {

                    try{
                        val payResult = PayResult(msg.obj as Map<String, String>);
                        val resultInfo: String? = payResult.getResult(); // 同步返回需要验证的信息
                        val resultStatus: String? = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {

                            findViewById<WebView>(R.id.mWebView).post {
                                findViewById<WebView>(R.id.mWebView).loadUrl("javascript:appbackJSpayForAlipay(200)")
                            }

                        } else {
                            findViewById<WebView>(R.id.mWebView).post {
                                findViewById<WebView>(R.id.mWebView).loadUrl("javascript:appbackJSpayForAlipay(-200)")
                            }
                        }
                    }
                    catch (e:Exception){

                    }

                }
                SDK_AUTH_FLAG -> {

                }
                // Loads the page only if it has not been loaded yet, so this message is safe to
                // send more than once.
                loadWeb->{
                    if(!hadLoadWebView)
                    {
                        loadWebView()
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * EventBus delivers the login code on the main thread, and the code is passed on as a quoted
     * string. Pay and share results below are sent as bare numbers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: LoginWXEvent) {
        var loadJs = "javascript:appbackJSWXLogin('${message.code}')"
        findViewById<WebView>(R.id.mWebView)!!.post {
            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: PayWXEvent) {
        var loadJs = "javascript:appbackJSpayForWX(${message.code})"
        findViewById<WebView>(R.id.mWebView)!!.post {
            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: ShareWXEvent) {
        var loadJs = "javascript:appbackJSshareToWX(${message.code})"
        findViewById<WebView>(R.id.mWebView)!!.post {
            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
        }
    }

    var iwxapi : IWXAPI? = null
    /**
     * 0 sends to a chat and 1 to the timeline. Any other value leaves the request's default scene.
     */
    fun wxshare(shareType : Int ,image : Bitmap){
        val req: SendMessageToWX.Req = SendMessageToWX.Req()
        when(shareType){
            0->{
                req.scene = SendMessageToWX.Req.WXSceneSession
            }
            1->{
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
        }
        try{
            // The API object is created and registered once and then reused. A failure here is
            // ignored, and sending is still attempted through WechatUtils.
            if(iwxapi == null)
            {
                iwxapi = WXAPIFactory.createWXAPI(this,Global.APP_ID, true)
                iwxapi!!.registerApp(Global.APP_ID)
            }
        }
        catch (e:Exception) {

        }
        // Only req.scene is used from the request. WechatUtils builds and sends the image message
        // itself.
        WechatUtils.getInstance(this).sendImageToWeiXin(image, req.scene)
    }

    /**
     * Photo-taking mode set by the page, which only ever stores 1, 2 or 3.
     */
    var chooseImageType : Int = 1

    var photoIsCrop : Boolean = false

    val RC_CAMERA_AND_EXTERNAL_STORAGE_webselect = 10112

    /**
     * 1 for images and 2 for video. It is set in onShowFileChooser and reset to 1 after a video
     * pick.
     */
    var h5SelectFileType = 1

    /**
     * Scan mode passed to CaptureActivity as the "showXC" extra.
     */
    var QR_ShowXC = "0"

    /**
     * Every request code except the contact picker's is handled in the first try block, and that
     * block always returns. Only a contact pick reaches the phone-number lookup at the end, and
     * any exception in the first block ends the method without a reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try{
            super.onActivityResult(requestCode, resultCode, intent);
            if(requestCode != App.reqcodechooseContact){
                if(requestCode == REQUEST_SELECT_FILE_CODE){
                    // A cancelled pick answers the page with null so the file input is released.
                    if(resultCode == Activity.RESULT_CANCELED) {
                        if (mUploadMsgs != null) {
                            mUploadMsgs!!.onReceiveValue(null);
                            mUploadMsgs = null;
                        }
                    }else if(resultCode == ImagePicker.RESULT_CODE_ITEMS){
                        try
                        {
                            intent?.let {
                                // Only the first picked item is passed on, as a Uri from
                                // FileUtil.file2Uri. An empty list leaves the callback unanswered.
                                var imgList = it.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                                if(imgList.size>0){
                                    val file = File(imgList[0].path)
                                    var intents = Intent()
                                    val uri = FileUtil.file2Uri(this@MainActivity, file)
                                    intents.data = uri!!
                                    intents.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        if(mUploadMsgs ==null){
                                            return
                                        }
                                        mUploadMsgs!!.onReceiveValue(arrayOf(uri))
                                        mUploadMsgs = null
                                    }
                                }
                            }
                        }
                        catch (e:Exception){
                            e.printStackTrace()
                            if(mUploadMsgs!=null){
                                mUploadMsgs!!.onReceiveValue(null);
                                mUploadMsgs = null
                            }
                        }
                    }
                }
                else if(requestCode == req_res_qrcode){
                    // A cancelled or failed scan returns with no reply to the page.
                    if(resultCode != Activity.RESULT_OK){
                        return
                    }

                    if(intent!=null)
                    {
                        val bundle = intent.extras
                        // 显示扫描到的内容
                        if (resultCode == Activity.RESULT_OK) {
                            // The scan text goes into a single-quoted JavaScript string, so
                            // backslashes are escaped first, then quotes and line breaks. For
                            // example, it's becomes it\'s.
                            val qrResult = bundle!!.getString("result_string").toString()
                                .replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r")
                            val loadJs = "javascript:appBackJsQrcode('$qrResult')"
                            findViewById<WebView>(R.id.mWebView).post(Runnable {
                                findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                            });

                        }
                        else{

                            findViewById<WebView>(R.id.mWebView).post {
                                val loadJs = "javascript:appBackJsQrcode(-200)"
                                findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                            }
                        }

                    }
                    else{
                        findViewById<WebView>(R.id.mWebView).post {
                            val loadJs = "javascript:appBackJsQrcode(-200)"
                            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                        }
                    }
                }
                else if(requestCode == 200){ //地图选择位置
                    // Result code 2001 carries a BackJSOneLocationAddrBean under "data". Its
                    // fields are copied and marked 200, while any other result code gives -200
                    // with a message, and both are sent as Gson JSON.
                    var backJsonBean = BackJSOneLocationAddrBean()
                    if(resultCode == 2001){
                        var datatemp = intent!!.getSerializableExtra("data") as BackJSOneLocationAddrBean
                        backJsonBean.province = datatemp.province
                        backJsonBean.city = datatemp.city
                        backJsonBean.area = datatemp.area
                        backJsonBean.addr = datatemp.addr
                        backJsonBean.name = datatemp.name
                        backJsonBean.longitude = datatemp.longitude
                        backJsonBean.latitude = datatemp.latitude
                        backJsonBean.code = 200
                        backJsonBean.msg = "成功"
                    }
                    else{
                        backJsonBean.code = -200
                        backJsonBean.msg = "没有选择位置"
                    }
                    val backJsonStr = Gson().toJson(backJsonBean)
                    var loadJs = "javascript:appBackJsgetOnelocationAddr('${backJsonStr}')"

                    findViewById<WebView>(R.id.mWebView).post(Runnable {
                        findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                    })
                }
                else if(requestCode == PlateActivity.REQUEST_PLATE)
                {
                    if(resultCode == Activity.RESULT_OK){
                        val url = intent!!.getStringExtra("plateRes")
                        // ignoreBy(200) makes Luban skip compressing images under 200 KB. The
                        // result is then decoded at half width and half height and sent to the
                        // page as base64.
                        Luban.with(this).load(File(url)).ignoreBy(200)
                            .setCompressListener(object:OnCompressListener{
                                override fun onStart() {

                                }

                                override fun onSuccess(p0: File?) {
                                    val options: BitmapFactory.Options = BitmapFactory.Options()
                                    // A sample size of 2 gives a quarter of the pixels. For
                                    // example, a 1600x1200 photo decodes to 800x600.
                                    options.inSampleSize = 2 // 宽高设为原来的二分之一
                                    val bitmap: Bitmap? = BitmapFactory.decodeFile(
                                        p0!!.absolutePath,
                                        options
                                    )
                                    if(bitmap!=null)
                                    {
                                        val imageBase64 = Base64Util.encodeImage(bitmap)
                                        var loadJs = "javascript:appBackJsscanVIN('${imageBase64}')"
                                        findViewById<WebView>(R.id.mWebView).post(Runnable {
                                            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                                        })
                                    }
                                    else{
                                        val loadJs = "javascript:appBackJsscanVIN(-200)"
                                        findViewById<WebView>(R.id.mWebView).post(Runnable {
                                            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                                        })
                                    }
                                }

                                override fun onError(p0: Throwable?) {
                                    print(p0)
                                    val loadJs = "javascript:appBackJsscanVIN(-200)"
                                    findViewById<WebView>(R.id.mWebView).post(Runnable {
                                        findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
                                    })
                                }
                            }).launch()
                    }
                }
                // Ends handling for every request code other than the contact picker's, including
                // codes with no branch above.
                return
            }
        }
        catch (e:Exception){
            return
        }

        //选择联系人后把电话号码回传给网页
        try{
            // The picked contact's Uri is queried for its ID, and a second query reads that
            // contact's phone rows. Only the first number is used, and any missing row or column
            // throws into the catch, which sends no reply.
            val uri = intent!!.data
            val cr = contentResolver
            val cursor = cr.query(uri!!, null, null, null, null)
            if(cursor!=null){
                try{
                    cursor!!.moveToFirst();

                    //取得联系人名字
                    val nameFieldColumnIndex = cursor!!.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    val contact = cursor!!.getString(nameFieldColumnIndex);
                    //取得电话号码(可能存在多个号码)
                    val contactId = cursor!!.getString(cursor!!.getColumnIndex(ContactsContract.Contacts._ID));
                    val phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    try{
                        if (phone != null) {
                            phone!!.moveToFirst();
                            val actualPhoneNumber = phone!!.getString(phone!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Spaces and the "+86" prefix are removed. For example, "+86 123 4567"
                            // becomes "1234567".
                            var dealPhoneStr = actualPhoneNumber.replace(" ", "")
                            dealPhoneStr = dealPhoneStr.replace("+86", "")
                            var backJs = "javascript:appbackJSchooseContact('${dealPhoneStr.trim()}')";
                            findViewById<WebView>(R.id.mWebView).post(Runnable {
                                findViewById<WebView>(R.id.mWebView).loadUrl(backJs)
                            });

                        }
                    }
                    finally{
                        phone?.close()
                    }
                }
                finally{
                    cursor!!.close()
                }
            }
            else{
                toast("获取失败")
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reads only the first item of the primary clip and converts it to text. No clip, no item or
     * empty text all lead to the -200 reply.
     */
    fun getPasteboardBackJs() {
        val manager: ClipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        var primaryClip : ClipData?=null
        if (manager!!.hasPrimaryClip()) {
            primaryClip = manager!!.primaryClip
        }

        var item : ClipData.Item?=null
        if (primaryClip != null && primaryClip!!.itemCount > 0) { // Assumes text only
            item = primaryClip!!.getItemAt(0)
        }

        var str: CharSequence? = null
        if (item != null) {
            str = item!!.coerceToText(this)
        }

        var paste = str?.toString() ?: ""

        if (!TextUtils.isEmpty(paste)) {
            backJSreadPasteboardSuccess(paste)
        }
        else {
            backJSReadPasteboardFail()
        }
    }

    fun backJSReadPasteboardFail(){
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl("javascript:appbackJSreadPasteboard(-200)")
        });
    }

    fun backJSreadPasteboardSuccess(clipboardStr:String){
        // The text is escaped for a single-quoted JavaScript string in the same way as the scan
        // result.
        val escapedStr = clipboardStr.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
        var loadJs = "javascript:appbackJSreadPasteboard('${escapedStr}')"
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
        });
    }

    /**
     * Activity request code for CaptureActivity, matched in onActivityResult.
     */
    val req_res_qrcode = 1001

    /**
     * Permission request codes for the IMEI and IMSI calls, matched in onRequestPermissionsResult.
     */
    var reqPermissions_getIMI = 18201
    var reqPermissions_getIMSI = 18202
    fun backJSgetImeiFail(){
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl("javascript:appBackJsgetAndroidImei(-200)")
        });
    }

    fun backJSgetImeiSuccess(imei:String){
        var backJs = "javascript:appBackJsgetAndroidImei('${imei}')"
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl(backJs);
        });
    }

    fun backJSgetImsiFail(){
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl("javascript:appBackJsgetAndroidImsi(-200)")
        });
    }

    fun backJSgetImsiSuccess(imsi:String){
        var backJs = "javascript:appBackJsgetAndroidImsi('${imsi}')"
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl(backJs);
        });
    }

    /**
     * Stops location callbacks through the shared manager. A null manager throws, and the
     * exception is ignored.
     */
    override fun onStop() {
        try{
            App.mLocationManager!!.removeUpdates(this)
        }
        catch (e:java.lang.Exception){

        }
        super.onStop()
    }

    /**
     * A null location is ignored, and nothing is sent to the page. A successful fix updates both
     * the fields and ACache, and a failed one records an error message; both paths end in
     * backH5Location.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if(location!=null){

            try{
                // Only ERROR_OK updates the position. Any other code keeps the previous fields, so
                // a page request is still answered with the last good city if there is one.
                if(error == TencentLocation.ERROR_OK){
                    curlon = location!!.getLongitude();
                    curlat = location!!.getLatitude();
                    curCity = location!!.getCity();
                    curProvince = location!!.getProvince();
                    aCache.put(Global.LOCATION_longitude, location!!.getLongitude().toString())
                    aCache.put(Global.LOCATION_latitude, location!!.getLatitude().toString())
                    aCache.put(Global.LOCATION_CITY, location!!.getCity())
                    // For example, a city and province both named "北京市" end in "市" and are kept. A
                    // province name equal to its city that does not end that way is replaced by
                    // the district, in both the cache and curCity.
                    try{
                        //直辖市以外省市同名时，用区县作为城市
                        if (location!!.getCity().equals(location!!.getProvince()) && !location!!.getProvince().endsWith("市")) {
                            aCache.put(Global.LOCATION_CITY, location!!.getDistrict())
                            curCity = location!!.getDistrict()
                        }
                    }
                    catch (e:Exception)
                    {

                    }
                    aCache.put(Global.LOCATION_PROVINCE, location!!.getProvince())
                    aCache.put(Global.LOCATION_DISTRICT, location!!.getDistrict())
                    try{
                        aCache.put(Global.locationDescribe,location!!.address)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }

                    // Cleared on success so that a later failure message does not carry over from
                    // an earlier error.
                    dingweiErrorInfo = ""
                    Log.i("腾讯定位",location!!.latitude.toString() + "," + location!!.longitude.toString() + "," + location!!.address)
                    backH5Location()
                }
                else{
                    dingweiErrorInfo = "获取定位失败"
                    backH5Location()
                }
            }
            catch(e:Exception){

            }
        }
    }


    /**
     * Message used for the -200 location reply. backH5Location fills in a generic text when it is
     * empty.
     */
    var dingweiErrorInfo = ""
    /**
     * Sends the location reply only when a getlocation call is waiting. A cached city, even from
     * an earlier fix, counts as success; otherwise the reply is -200 with dingweiErrorInfo.
     */
    fun backH5Location(){
        if(!hadReqLocation){
            return
        }
        hadReqLocation = false
        var backJsonBean = BackJSLocationBean()
        // Success depends only on curCity being non-empty, so the coordinates sent may be from an
        // earlier fix.
        if(!TextUtils.isEmpty(curCity)){
            backJsonBean.latitude = curlat
            backJsonBean.longitude = curlon
            backJsonBean.city = curCity
            backJsonBean.province = curProvince
            backJsonBean.code = 200
            backJsonBean.msg = "成功"
        }
        else{
            backJsonBean.code = -200
            if(TextUtils.isEmpty(dingweiErrorInfo)){
                dingweiErrorInfo = "定位失败"
            }
            backJsonBean.msg = dingweiErrorInfo
        }
        val backJsonStr = Gson().toJson(backJsonBean)
        var loadJs = "javascript:appbackJSgetLocation('${backJsonStr}')"
        findViewById<WebView>(R.id.mWebView).post(Runnable {
            findViewById<WebView>(R.id.mWebView).loadUrl(loadJs)
        });
    }

    /**
     * 设置状态栏字体图标颜色
     */
    fun setDarkStatusWhite(bDark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            window.statusBarColor = resources.getColor(android.R.color.white)
            if (decorView != null) {
                // Starts from the current flags so that only the light-status-bar bit changes: or
                // sets it for dark icons, and and with inv() clears it.
                var vis = decorView.systemUiVisibility
                if (bDark) {
                    vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                decorView.systemUiVisibility = vis
            }
        }
    }

    /**
     * City and province from the last successful fix. They stay empty until then, which makes
     * getlocation request a new fix.
     */
    var curCity = ""
    var curProvince = ""
}
