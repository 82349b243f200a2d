/*
 * Hosts a WebView that loads the URL passed in the "url" extra and exposes a native bridge object
 * to that page's JavaScript under the name "taoyouAppNative". Page calls arrive at the AndroidtoJs
 * methods, which either answer at once or start a permission request or a child activity; in the
 * second case the answer comes back later through onRequestPermissionsResult or onActivityResult.
 * Every answer reaches the page as a posted "javascript:" URL that calls a named page function, in
 * many cases with 200 for success and -200 for failure. A file-input request keeps the page's
 * callback in mUploadMsgs until a picker, a permission denial or a cancel resolves it. The
 * request-code fields tie each request to the handler that finishes it.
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
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galvomex.daycarprotect.base.BaseActivity
import com.galvomex.daycarprotect.bean.BackJSLocationBean
import com.galvomex.daycarprotect.bean.BackJSOneLocationAddrBean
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
import com.galvomex.daycarprotect.util.lxtool.LxSmallTool
import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool
import com.galvomex.daycarprotect.view.StatusView

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import sc.com.househiremanger.imageselector.ImageSelectorUtil

/**
 * Overrides the BaseActivity hooks initView, initListener and layoutId, and looks up its views by
 * id: webView, middle_text, StatusView and the two back-button containers. The bridge and the
 * result handlers share plain mutable fields such as QR_ShowXC, h5SelectFileType and the location
 * values.
 */
class MainActivity2AndroidWebView : BaseActivity() {

    /**
     * Assigned in initView only after loadWebView has run. getlocation and
     * saveValueByTaoYouAndroidApp read it, and because it is lateinit, any access before that
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var aCache: ACache

    companion object {
        /**
         * Builds an explicit intent that carries the address in the "url" extra, which loadWebView
         * reads back with getStringExtra("url"). No task flags are added, so the new page opens in
         * the caller's task.
         */
        fun startActivity(context: Context, url: String) {
            val intent = Intent()
            intent.setClass(context, MainActivity2AndroidWebView::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * Clears only the back history of the current page. The incoming intent is not passed to
     * setIntent, so getIntent() still returns the first intent and a later loadWebView would read
     * the old url.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            findViewById<WebView>(R.id.webView).clearHistory()
        } catch (e: Exception) {
        }
    }

    /**
     * setNoStatusBar and loadWebView share one try, so an exception in either one silently skips
     * whatever remains of the setup. aCache is assigned outside the try and is set even when the
     * WebView setup fails.
     */
    override fun initView() {
        try {
            setNoStatusBar()

            loadWebView()
        } catch (e: Exception) {
        }

        aCache = ACache.get(this)

    }

    override fun initData() {
    }

    /**
     * The two back controls behave differently. rl_top_leftBack2 always closes the activity, while
     * rl_top_leftBack111 first steps back through the WebView history and only finishes when
     * canGoBack() is false.
     */
    override fun initListener() {
        var activity: MainActivity2AndroidWebView = this
        findViewById<RelativeLayout>(R.id.rl_top_leftBack2).setOnClickListener({
            activity.finish()
        })
        findViewById<RelativeLayout>(R.id.rl_top_leftBack111).setOnClickListener({
            if (activity.findViewById<WebView>(R.id.webView).canGoBack()) {
                activity.findViewById<WebView>(R.id.webView).goBack() //goBack()表示返回WebView的上一页面
            } else {
                activity.finish()
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_main2
    }

    /**
     * Configures the WebView, registers the bridge, builds the request headers, installs both
     * clients and loads the start URL, in that order. The clients must be in place before loadUrl
     * so that the first navigation already goes through them. onRequestPermissionsResult calls
     * this method again for reqCode_qx_loaction, which repeats each step on the same WebView and
     * reloads the start URL.
     */
    fun loadWebView() {
        val mWebView = findViewById<WebView>(R.id.webView)

        try {
            mWebView.clearHistory()
        } catch (e: Exception) {
        }

        val webSettings: WebSettings = mWebView.getSettings()//获取设置对象
        webSettings.javaScriptEnabled = true//打开js的使用


        // Page scripts reach the AndroidtoJs methods through this object name, for example
        // taoyouAppNative.getlocation(). Only methods marked @JavascriptInterface are visible to
        // the page. These calls run on a WebView background thread rather than the main thread,
        // which is why several bridge methods wrap their UI work in runOnUiThread or post().
        mWebView.addJavascriptInterface(AndroidtoJs(mWebView, this), "taoyouAppNative")


        // Repeats some settings already made through webSettings; both refer to the same
        // WebSettings object of the one WebView.
        findViewById<WebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8" // 设置字符编码
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true // 可用JS
        findViewById<WebView>(R.id.webView).settings.blockNetworkImage = false // 解决图片不显示
        findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled =
            false // 水平不显示小方块
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false; // 垂直不显示小方块
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true // 开启DOM存储

        // 1024 * 1024 * 8 = 8,388,608 bytes. The value is converted with toLong() because the
        // setter takes a long.
        findViewById<WebView>(R.id.webView).settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong()) // 设置缓冲大小，8M
        var appCachePath = getApplicationContext().cacheDir.absolutePath //设置缓冲的路径

        findViewById<WebView>(R.id.webView).settings.setAppCachePath(appCachePath)
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true // 可以读取文件缓存(manifest生效)
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)

        //不允许file协议页面的js读取其他文件和网址
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setGeolocationEnabled(true)
        // getDir creates or opens a private directory named "database" with an "app_" prefix under
        // the app's data folder. Geolocation permission data is stored there.
        webSettings.setGeolocationDatabasePath(applicationContext.getDir("database", Context.MODE_PRIVATE).path)

        // The setter exists only from Lollipop on, hence the version guard. Compatibility mode
        // lets an HTTPS page load some plain-HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webView).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }


        // Holds the headers sent with the first load and with every same-host link reloaded in
        // shouldOverrideUrlLoading. The map stays empty unless the wx_referer_auth value is found
        // below.
        var webviewHead = HashMap<String, String>()
        // urlx is the start address. It is also the reference host for every later http link in
        // shouldOverrideUrlLoading.
        var urlx = intent.getStringExtra("url")

        try {
            // Splits the start URL with CommonUtils.urlSplit and looks up the wx_referer_auth
            // value. When the key is absent, casting null to String throws, and the catch leaves
            // webviewHead empty. A present, non-empty value becomes the Referer header.
            val urlMap = CommonUtils.urlSplit(urlx)
            val urlRe = urlMap["wx_referer_auth"] as String
            if (!TextUtils.isEmpty(urlRe)) {
                webviewHead["Referer"] = urlRe
            }
        } catch (e: Exception) {
        }


        // These overrides decide where each navigation goes and update the title bar once a page
        // finishes loading.
        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {

                try {
                    // Cancelling makes the WebView abort the resource that has the certificate
                    // error. There is no path that proceeds, so such a page or resource never
                    // loads.
                    handler?.cancel()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Routes each link in a fixed order: the weixin pay scheme, then the alipay prefixes,
            // then http(s), then any other scheme. Every branch returns true, so the WebView never
            // follows a link on its own. Same-host pages are loaded again explicitly through
            // view.loadUrl, which is what lets webviewHead be sent with them.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {

                Log.i("web", "url:$url")
                // The pay URL is handed to whatever app handles that scheme through ACTION_VIEW.
                // The page itself stays where it is.
                if (url!!.startsWith("weixin://wap/pay?")) {  // 如果是微信Scheme协议
                    val ent = Intent()
                    ent.action = Intent.ACTION_VIEW
                    ent.data = Uri.parse(url)
                    startActivity(ent)
                    return true
                }

                // The "alipay" prefix also matches every "alipays:" URL. If no installed app
                // accepts the intent, startActivity throws and the catch shows a dialog whose
                // positive button opens a download page in the browser instead.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (e: Exception) {
                        // The dialog strings are literal escaped text. The negative button passes
                        // a null listener, so it only dismisses the dialog.
                        AlertDialog.Builder(this@MainActivity2AndroidWebView)
                            .setMessage("\u672a\u68c0\u6d4b\u5230\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5\u3002")
                            .setPositiveButton("\u7acb\u5373\u5b89\u88c5") { dialog, which ->
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        alipayUrl
                                    )
                                )
                            }.setNegativeButton("\u53d6\u6d88", null).show()
                    }
                    // Returns true whether the external app opened or the dialog was shown, so the
                    // WebView does not try to load the alipay URL itself.
                    return true
                } else {

                    // A "http" prefix already matches "https" URLs, so both schemes reach the host
                    // comparison.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // Compares hosts with the start URL. For example, if the start URL's host
                        // is A, a link to host A loads here, while a link to host B opens
                        // WebViewActivity instead. If urlx has no host, the comparison is against
                        // null, so any http link with a host counts as different.
                        if (Uri.parse(url).host != Uri.parse(urlx).host) {
                            WebViewActivity.startActivity(this@MainActivity2AndroidWebView, url)
                            return true
                        }
                        // Loads the same URL again, this time with the Referer header. Returning
                        // true below cancels the WebView's own load, so this call is the only one
                        // that happens.
                        view!!.loadUrl(url, webviewHead)
                    } else {

                        try {
                            // Other schemes, for example tel:, are offered to installed apps. When
                            // no app handles them, the exception is only printed and the page
                            // stays unchanged.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            mContext!!.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return true
                    }

                    return true

                }
            }

            // Copies the document title into the middle_text bar after each load. A null or empty
            // title leaves the previous text in place, and any failure is swallowed.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                try {
                    val title = view!!.title
                    if (!TextUtils.isEmpty(title)) {
                        findViewById<TextView>(R.id.middle_text).text = title
                    }
                } catch (e: Exception) {
                }
            }
        }


        // Only the file-chooser hook is overridden. Every other WebChromeClient behaviour keeps
        // its default.
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {

                try {
                    mUploadMsgs = filePathCallback
                    this@MainActivity2AndroidWebView.fileChooserParams = fileChooserParams
                    // any returns false for an empty array, and the safe-call chain yields null
                    // when there are no params. Both cases fall back to mode 1.
                    h5SelectFileType = if (fileChooserParams?.acceptTypes?.any { it.contains("video/") } == true) 2 else 1

                    if (EasyPermissions.hasPermissions(
                            this@MainActivity2AndroidWebView, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        toSelectPhoto()
                    } else {
                        //请求权限获取相机和内存卡权限
                        EasyPermissions.requestPermissions(
                            this@MainActivity2AndroidWebView,
                            "\u9700\u8981\u62cd\u7167\u548c\u5b58\u50a8\u6743\u9650",
                            RC_CAMERA_AND_EXTERNAL_STORAGE_webselect,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        );
                    }

                } catch (e: ActivityNotFoundException) {
                }

                // Returns true even when an ActivityNotFoundException was swallowed. From here on
                // the page's file input waits until one of the resolving paths calls
                // onReceiveValue.
                return true
            }
        }

        mWebView.loadUrl(urlx, webviewHead)
    }

    /**
     * Holds the pending file-chooser callback; null means no request is open. Each resolving path
     * calls onReceiveValue once and then sets this to null, so no later path can answer the same
     * request again.
     */
    private var mUploadMsgs: ValueCallback<Array<Uri>>? = null

    /**
     * Written by setGetPhoneImgIsCrop. A value of 0 sets false, 1 sets true, and any other value
     * leaves the flag as it was.
     */
    var photoIsCrop = false

    var uploadMsg: ValueCallback<Uri>? = null

    var fileChooserParams: WebChromeClient.FileChooserParams? = null

    /**
     * onActivityResult uses this code to match an ImagePicker result that completes the pending
     * file callback.
     */
    val REQUEST_SELECT_FILE_CODE = 5011

    /**
     * Created and registered with Global.APP_ID on the first call to wxshare, then reused by later
     * shares.
     */
    var iwxapi: IWXAPI? = null

    /**
     * The picker mode set in onShowFileChooser: 1 for a single image, 2 for a single video. The
     * video branch puts it back to 1 after answering.
     */
    var h5SelectFileType = 1

    /**
     * Opens the picker for the current mode. Only the first selected item is used; its file
     * becomes a Uri through FileUtil.file2Uri and is sent as a one-element array. An empty or null
     * result, or any exception along the way, sends null instead, which tells the page that no
     * file was chosen.
     */
    fun toSelectPhoto() {
        when (h5SelectFileType) {
            1 -> {
                ImageSelectorUtil.selectSingleImage(this@MainActivity2AndroidWebView) { resultList ->
                    if (resultList != null && resultList.size > 0) {
                        try {

                            // Image results are read from androidQToPath, while the video branch
                            // below reads realPath.
                            val imgfile = File(resultList[0].androidQToPath);
                            var intent = Intent()
                            var result = FileUtil.file2Uri(
                                this@MainActivity2AndroidWebView,
                                imgfile
                            );
                            intent.data = result
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The safe call means a result that arrives after the callback has
                                // already been cleared is dropped without an error.
                                mUploadMsgs?.onReceiveValue(arrayOf(result));
                                mUploadMsgs = null
                            }

                        } catch (e: Exception) {
                            try {
                                if (mUploadMsgs != null) {
                                    mUploadMsgs!!.onReceiveValue(null);
                                    mUploadMsgs = null
                                }
                            } catch (e: Exception) {
                            }
                        }
                    } else {

                        try {
                            if (mUploadMsgs != null) {
                                mUploadMsgs!!.onReceiveValue(null);
                                mUploadMsgs = null
                            }
                        } catch (e: Exception) {
                        }
                    }
                }


            }
            2 -> {
                // Same flow as the image branch, except that the mode is reset to 1 only when a
                // callback was actually pending.
                ImageSelectorUtil.selectVideo(this@MainActivity2AndroidWebView) { resultList ->
                    if (resultList != null && resultList.size > 0) {
                        try {

                            val imgfile = File(resultList[0].realPath)
                            var intent = Intent()
                            var result = FileUtil.file2Uri(
                                this@MainActivity2AndroidWebView,
                                imgfile
                            );
                            intent.data = result
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mUploadMsgs != null) {
                                    mUploadMsgs?.onReceiveValue(arrayOf(result));
                                    mUploadMsgs = null
                                    h5SelectFileType = 1
                                }
                            }
                        } catch (e: Exception) {
                            try {
                                if (mUploadMsgs != null) {
                                    mUploadMsgs!!.onReceiveValue(null);
                                    mUploadMsgs = null
                                    h5SelectFileType = 1
                                }
                            } catch (e: Exception) {
                            }
                        }
                    } else {

                        try {
                            if (mUploadMsgs != null) {
                                mUploadMsgs!!.onReceiveValue(null);
                                mUploadMsgs = null
                                h5SelectFileType = 1
                            }
                        } catch (e: Exception) {
                        }
                    }
                }


            }
        }
    }

    /**
     * Permission request codes. Each one selects a branch in onRequestPermissionsResult.
     */
    val reqCode_qx_loaction = 2001
    val reqCode_qx_camera = 2002

    /**
     * Dispatches on the request code and looks only at grantResults[0]. For the three-permission
     * file request, that means only CAMERA, the first permission listed, decides. An empty
     * grantResults array makes index 0 throw, and the outer catch prints and swallows it. Denials
     * on the contact and camera paths send nothing to the page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        try {
            if (requestCode == reqCode_qx_loaction) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Runs the whole WebView setup again, which also reloads the start URL and
                    // drops any page state.
                    loadWebView()
                }

            } else if (requestCode == App.reqcodechooseContact) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the contact picker. Its result returns to onActivityResult under the
                    // same App.reqcodechooseContact code.
                    startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), App.reqcodechooseContact)
                }
            } else if (requestCode == reqCode_qx_camera) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    var intent = Intent(
                        this@MainActivity2AndroidWebView,
                        CaptureActivity::class.java
                    )
                    // Passes the showXC value left by the most recent scanQrcode(type) call, or
                    // "0" if that overload was never called.
                    intent.putExtra("showXC", QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
            } else if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
                //相机和存储权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant is handled here. A denial that includes CAMERA is answered in
                    // onPermissionsDenied.
                    toSelectPhoto()
                }
            } else if (requestCode == reqPermissions_getIMI) {
                //读取手机信息
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        // An empty IMEI counts as a failure just like an exception, so the page
                        // receives the numeric -200 rather than an empty string.
                        val imei = CommonUtils.getIMEI(this@MainActivity2AndroidWebView)
                        if (TextUtils.isEmpty(imei)) {
                            backJSgetImeiFail()
                        } else {
                            backJSgetImeiSuccess(imei)
                        }

                    } catch (e: Exception) {
                        backJSgetImeiFail()
                    }

                } else {
                    backJSgetImeiFail()
                }
            } else if (requestCode == reqPermissions_getIMSI) {
                //读取手机信息
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try
                    {

                        // Mirrors the IMEI branch for the IMSI request that getAndroidImsi made.
                        val imsi = CommonUtils.getIMSI(
                            this@MainActivity2AndroidWebView
                        )
                        if (TextUtils.isEmpty(imsi)) {
                            backJSgetImsiFail()
                        } else {
                            backJSgetImsiSuccess(imsi)
                        }

                    } catch (e: Exception) {
                        backJSgetImsiFail()
                    }


                } else {
                    backJSgetImsiFail()
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Answers the page's file input with null so it is not left waiting after the user refuses.
     * Only a denial that includes CAMERA reaches this branch; a denial of only the storage
     * permissions leaves mUploadMsgs pending.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // 没有相机权限就不会去选图，告诉网页没有选到文件
        if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect && perms.contains(Manifest.permission.CAMERA)) {
            mUploadMsgs?.onReceiveValue(null)
            mUploadMsgs = null
        }
    }


    /**
     * Location state used by getlocation. getlocation refreshes these from the cache on each call,
     * and dingweiErrorInfo is only ever filled with its default message there.
     */
    var curCity = ""
    var curProvince = ""
    var dingweiErrorInfo = ""
    var curlat: Double = 0.0
    var curlon: Double = 0.0

    /**
     * Dispatches on the request code and turns each child-activity result into a javascript: call
     * on the page. Results with other codes, such as 11111 from the location settings screen, fall
     * through without any reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {

            super.onActivityResult(requestCode, resultCode, data)

            if (requestCode == App.reqcodechooseContact) {
                // 读取所选联系人的电话号码
                try {
                    val resolver = contentResolver
                    val contactUri = data!!.data!!
                    val cursor = resolver.query(contactUri, null, null, null, null)
                    if (cursor != null) {
                        try {
                            // Reads the first row of the picked contact. The display name is read
                            // and discarded; only _ID is used, to query that contact's phone
                            // numbers. An empty cursor makes getString throw, and the catch below
                            // swallows it without a reply.
                            cursor.moveToFirst()
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            val contactId =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                            val phone = resolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                null, null
                            )
                            if (phone != null) {
                                try {
                                    phone.moveToFirst()
                                    var phoneNum =
                                        phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    // Uses the first phone number only. replace removes every
                                    // occurrence, not just a leading one; for example "+86 123
                                    // 4567" becomes "1234567". The number is then passed inside
                                    // single quotes to appbackJSchooseContact.
                                    phoneNum = phoneNum.replace(" ", "")
                                    phoneNum = phoneNum.replace("+86", "")
                                    val strjs = "javascript:appbackJSchooseContact('" + phoneNum.trim() + "')"

                                    findViewById<WebView>(R.id.webView).post {
                                        findViewById<WebView>(R.id.webView)
                                            .loadUrl(strjs)
                                    }
                                } finally {
                                    phone.close()
                                }
                            }
                        } finally {
                            cursor.close()
                        }
                    } else {
                        toast("\u83b7\u53d6\u5931\u8d25")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == REQUEST_SELECT_FILE_CODE) {

                try {
                    // Only two result codes are handled. An ImagePicker item list delivers the
                    // first item's Uri, and a cancel delivers null. Any other result code leaves
                    // mUploadMsgs pending.
                    when (resultCode) {
                        ImagePicker.RESULT_CODE_ITEMS -> {
                            //选图片
                            data?.let {
                                val list: java.util.ArrayList<ImageItem> =
                                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as java.util.ArrayList<ImageItem>

                                if (list.size > 0) {

                                    val imgfile = File(list[0].path);
                                    var intent = Intent()
                                    var result = FileUtil.file2Uri(
                                        this@MainActivity2AndroidWebView,
                                        imgfile
                                    );
                                    intent.data = result
                                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        mUploadMsgs?.onReceiveValue(arrayOf(result));
                                        mUploadMsgs = null
                                    }
                                }
                            }
                        }
                        Activity.RESULT_CANCELED -> {
                            try {
                                if (mUploadMsgs != null) {
                                    mUploadMsgs!!.onReceiveValue(null);
                                    mUploadMsgs = null
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            } else if (requestCode == req_res_qrcode) {

                // A successful scan sends the text from "result_string" as a JSON-quoted string. A
                // non-OK result or missing data sends the bare number -200, so the page has to
                // accept either a string or a number.
                if (data != null) {
                    val bundle = data.extras

                    if (resultCode == Activity.RESULT_OK) {
                        val result = bundle!!.getString("result_string")
                        // JSONObject.quote escapes quotes and backslashes, so a scan result such
                        // as abc"d reaches the page as "abc\"d" and cannot break out of the call.
                        val strjs = "javascript:appBackJsQrcode(" + JSONObject.quote(result) + ")"

                        findViewById<WebView>(R.id.webView).post {
                            findViewById<WebView>(R.id.webView)
                                .loadUrl(strjs)
                        }

                    } else {
                        findViewById<WebView>(R.id.webView).post {
                            findViewById<WebView>(R.id.webView)
                                .loadUrl("javascript:appBackJsQrcode(-200)")
                        }
                    }

                } else {
                    findViewById<WebView>(R.id.webView).post {
                        findViewById<WebView>(R.id.webView)
                            .loadUrl("javascript:appBackJsQrcode(-200)")
                    }
                }
            } else if (requestCode == 200) {
                //地图
                var backJSOneLocationAddrBean = BackJSOneLocationAddrBean()
                // Result code 2001 carries the chosen place as a Serializable under "data". Its
                // fields are copied into a fresh bean marked 200. Any other result code produces
                // only code -200 and a message.
                if (resultCode == 2001) {

                    var bean =
                        data!!.getSerializableExtra("data") as BackJSOneLocationAddrBean

                    backJSOneLocationAddrBean.province = bean.province
                    backJSOneLocationAddrBean.city = bean.city
                    backJSOneLocationAddrBean.area = bean.area
                    backJSOneLocationAddrBean.addr = bean.addr
                    backJSOneLocationAddrBean.name = bean.name
                    backJSOneLocationAddrBean.longitude = bean.longitude
                    backJSOneLocationAddrBean.latitude = bean.latitude
                    backJSOneLocationAddrBean.code = 200
                    backJSOneLocationAddrBean.msg = "\u6210\u529f"
                } else {
                    backJSOneLocationAddrBean.code = -200
                    backJSOneLocationAddrBean.msg = "\u6ca1\u6709\u9009\u62e9\u4f4d\u7f6e"
                }

                // The bean's JSON is wrapped in single quotes, so the page receives it as a string
                // that it must parse itself.
                val strjs =
                    "javascript:appBackJsgetOnelocationAddr('" + Gson().toJson(
                        backJSOneLocationAddrBean
                    ) + "')"

                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl(strjs)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code for CaptureActivity. Both scanQrcode overloads and the camera permission branch
     * use it.
     */
    val req_res_qrcode = 1001

    /**
     * The showXC extra for CaptureActivity. scanQrcode(type) overwrites it, and the value is kept
     * for later scans, including the scan started after a permission grant.
     */
    var QR_ShowXC = "0"

    /**
     * The key is handled on key up. While the WebView has history, Back moves one page back and
     * returns false; otherwise the default handling runs and usually closes the activity.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack() //goBack()表示返回WebView的上一页面
            return false
        }

        return super.onKeyUp(keyCode, event)

    }

    /**
     * 通知h5 分享微信结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: ShareWXEvent) {

        // EventBus calls this on the main thread. message.code is inserted as-is into the call,
        // without quotes.
        val strjs = "javascript:appbackJSshareToWX(" + message.code + ")"
        findViewById<WebView>(R.id.webView).post {
            findViewById<WebView>(R.id.webView)
                .loadUrl(strjs)
        }
    }

    /**
     * 微信分享 0朋友 1朋友圈
     */
    fun wxshare(fx: Int, bitmap: Bitmap) {

        // The scene is chosen from fx. Any value other than 0 or 1 leaves req.scene at the SDK's
        // default. Only that scene value is passed on, together with the bitmap, to
        // WechatUtils.sendImageToWeiXin.
        var req = SendMessageToWX.Req()
        when (fx) {
            0 -> {
                req.scene = SendMessageToWX.Req.WXSceneSession
            }
            1 -> {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
        }

        try {
            // Creates and registers the API object only once. A failure is swallowed, and the
            // share is still attempted through WechatUtils.
            if (iwxapi == null) {
                iwxapi = WXAPIFactory.createWXAPI(this, Global.APP_ID, true)

                iwxapi?.registerApp(Global.APP_ID)
            }
        } catch (e: Exception) {

        }

        val weChatUtils = WechatUtils.getInstance(this)

        weChatUtils.sendImageToWeiXin(bitmap, req.scene)
    }

    /**
     * 选择照片
     */
    val RC_CAMERA_AND_EXTERNAL_STORAGE_webselect = 10112

    /**
     * Request code that onRequestPermissionsResult handles for the IMEI reply.
     */
    var reqPermissions_getIMI = 18201
    /**
     * Posts to the WebView, so this can be called from the bridge thread or the main thread. On
     * failure the page receives the number -200.
     */
    fun backJSgetImeiFail() {
        findViewById<WebView>(R.id.webView).post {
            findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:appBackJsgetAndroidImei(-200)")
        }
    }

    /**
     * On success the IMEI is passed as a single-quoted string, so the page can tell it apart from
     * the numeric -200 failure value.
     */
    fun backJSgetImeiSuccess(imei: String) {
        val strjs = "javascript:appBackJsgetAndroidImei('" + imei + "')"
        findViewById<WebView>(R.id.webView).post {
            findViewById<WebView>(R.id.webView)
                .loadUrl(strjs)
        }
    }

    /**
     * Request code that getAndroidImsi uses when it asks for READ_PHONE_STATE, and that
     * onRequestPermissionsResult matches when the answer comes back.
     */
    var reqPermissions_getIMSI = 18202

    fun backJSgetImsiFail() {
        findViewById<WebView>(R.id.webView).post {
            findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:appBackJsgetAndroidImsi(-200)")
        }
    }

    fun backJSgetImsiSuccess(imsi: String) {
        val strjs = "javascript:appBackJsgetAndroidImsi('" + imsi + "')"
        findViewById<WebView>(R.id.webView).post {
            findViewById<WebView>(R.id.webView)
                .loadUrl(strjs)
        }
    }



    /**
     * An inner class, so its methods can reach the activity's fields and methods directly.
     * loadWebView creates it with the same WebView, so mwebView and findViewById(R.id.webView)
     * refer to one view.
     */
    inner class AndroidtoJs(var mwebView: WebView, var mcontext: Context) {


        /**
         * Expects a data URL. The part after "base64," is decoded, so "data:image/png;base64,AAAA"
         * yields "AAAA". A string without that marker makes index 1 throw, and the page receives
         * -200. On success, no reply is sent here; the result arrives later through onGetMessage.
         */
        @JavascriptInterface
        fun shareToWX(img: String) {
            try {
                //解码
                val bitmap = Base64Util.decode(img.split("base64,")[1])
                wxshare(0, bitmap)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appbackJSshareToWX(-200)")
                }
            } }

        /**
         * Same decoding as shareToWX, but shares with scene 1.
         */
        @JavascriptInterface
        fun shareToWXPYQ(img: String) {
            try {
                //解码
                val bitmap = Base64Util.decode(img.split("base64,")[1])
                wxshare(1, bitmap)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appbackJSshareToWX(-200)")
                }
            }
        }

        /**
         * code starts at -200 and becomes 200 only when a file was returned and exists on disk.
         * The reply is always sent, including after a swallowed exception.
         */
        @JavascriptInterface
        fun saveImgToPhone(img: String) {
            var code = -200
            try {
                //解码
                val file = FileUtil.saveBase64toFile(
                    img.split("base64,")[1],
                    this@MainActivity2AndroidWebView
                )
                if (file != null && file.exists()) {
                    code = 200
                }
            } catch (e: Exception) {
            }

            val strjs = "javascript:appbackJSsaveImgToPhone($code)"
            findViewById<WebView>(R.id.webView).post {
                findViewById<WebView>(R.id.webView)
                    .loadUrl(strjs)
            }
        }

        /**
         * 拍照、相册 是否裁剪
         */
        @JavascriptInterface
        fun setGetPhoneImgIsCrop(isCrop: Int) {

            // The reply is always 200 whatever value was passed; for example, 5 leaves photoIsCrop
            // unchanged and still reports 200.
            when (isCrop) {
                0 -> {
                    photoIsCrop = false
                }
                1 -> {
                    photoIsCrop = true
                }
            }

            findViewById<WebView>(R.id.webView).post {
                findViewById<WebView>(R.id.webView)
                    .loadUrl("javascript:appbackJSsetGetPhoneImgIsCrop(200)")
            }
        }

        /**
         * Runs on the UI thread because it starts activities. If the GPS provider is on, the map
         * picker opens. If not, a toast is shown and location settings open with request code
         * 11111; onActivityResult has no branch for that code, so the page gets no reply on this
         * path.
         */
        @JavascriptInterface
        fun getOnelocationAddr() {
            runOnUiThread {

                val locationManager: LocationManager =     getSystemService (Context.LOCATION_SERVICE) as LocationManager
                val  gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if(gpsEnabled){
                    MapBaiDuActivity.startActivity(this@MainActivity2AndroidWebView)
                }else{
                    toast("\u8bf7\u5f00\u542f\u5b9a\u4f4d\u670d\u52a1")
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                    startActivityForResult(
                        intent,
                        11111
                    )
                }
            }
        }

        /**
         * Answers from cached values instead of a live location fix.
         */
        @JavascriptInterface
        fun getlocation() {
            // 本页没有定位监听，用首页缓存的定位
            curlat = aCache.getAsString(Global.LOCATION_latitude)?.toDoubleOrNull() ?: curlat
            curlon = aCache.getAsString(Global.LOCATION_longitude)?.toDoubleOrNull() ?: curlon
            curCity = aCache.getAsString(Global.LOCATION_CITY) ?: curCity
            curProvince = aCache.getAsString(Global.LOCATION_PROVINCE) ?: curProvince

            var backJSLocationBean: BackJSLocationBean = BackJSLocationBean()

            // A non-empty city alone decides success. The coordinates are converted with
            // MapUtil.gcj02_To_Gps84, and the result is read as index 0 for latitude and index 1
            // for longitude.
            if (!TextUtils.isEmpty(curCity)) {

                val bdxy = MapUtil.gcj02_To_Gps84(curlat, curlon)

                backJSLocationBean.latitude = bdxy[0]
                backJSLocationBean.longitude = bdxy[1]
                backJSLocationBean.city = curCity
                backJSLocationBean.province = curProvince

                backJSLocationBean.code = 200
                backJSLocationBean.msg = "\u6210\u529f"
            } else {
                backJSLocationBean.code = -200
                if (TextUtils.isEmpty(dingweiErrorInfo)) {
                    dingweiErrorInfo = "\u5b9a\u4f4d\u5931\u8d25"
                }
                backJSLocationBean.msg = dingweiErrorInfo
            }


            // The JSON is wrapped in single quotes, as in the map reply, and posted through
            // mwebView because this method runs on the bridge thread.
            val strjs =
                "javascript:appbackJSgetLocation('" + Gson().toJson(backJSLocationBean) + "')"
            mwebView!!.post {
                mwebView!!.loadUrl(strjs)

            }
        }


        /**
         * Shows a dialog that cannot be cancelled and fills it with dlg_updateh5.
         * MainActivity2AndroidWebViewUpdateH5Listener receives the dialog and both progress views.
         * FileDownloader saves the file into the "h5zip" directory under external app files; the
         * true flag marks that path as a directory, and forced re-download fetches the file again
         * even if it already exists.
         */
        @JavascriptInterface
        fun updateH5(downloadPath: String) {
            runOnUiThread {


                val dialog = AlertDialog.Builder(this@MainActivity2AndroidWebView)
                    .setCancelable(false)
                    .create()
                dialog.show()
                val contentView =
                    LayoutInflater.from(this@MainActivity2AndroidWebView)
                        .inflate(R.layout.dlg_updateh5, null)


                var tvProgressBar: ProgressBar = contentView.findViewById<ProgressBar>(R.id.tvProgressBar)
                var tvNum: TextView = contentView.findViewById<TextView>(R.id.tvNum)


                dialog.setContentView(contentView)

                // 下载进度监听
                val dTask = MainActivity2AndroidWebViewUpdateH5Listener(dialog, this@MainActivity2AndroidWebView, tvProgressBar, tvNum)

                FileDownloader.setup(this@MainActivity2AndroidWebView)
                FileDownloader.getImpl().create(downloadPath)
                    .setPath(
                        getExternalFilesDir("h5zip").absolutePath,
                        true
                    )
                    .setForceReDownload(true)
                    .setListener(dTask)
                    .start()

            }
        }


        /**
         * The clip label is the fixed text "Label". The reply is 200 once the clip is set and -200
         * if anything throws.
         */
        @JavascriptInterface
        fun copyToPasteboard(copyStr: String) {

            try {
                val cm: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                // 将文本内容放到系统剪贴板里。

                cm.setPrimaryClip(ClipData.newPlainText("Label", copyStr))

                mwebView!!.post {
                    mwebView!!.loadUrl("javascript:appbackJScopyToPasteboard(200)")
                }
            } catch (e: Exception) {
                mwebView!!.post {
                    mwebView!!.loadUrl("javascript:appbackJScopyToPasteboard(-200)")
                }
            }

        }

        /**
         * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
         * no call permission is involved. For example, "123" becomes tel:123. Nothing is sent back
         * to the page.
         */
        @JavascriptInterface
        fun callPhone(phoneStr: String) {
            val uri: Uri = Uri.parse("tel:$phoneStr")
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = uri
            }
            startActivity(intent)
        }

        /**
         * Without camera permission, an explanation dialog appears first. Confirming asks through
         * EasyPermissions with reqCode_qx_camera, and a grant opens the scanner from
         * onRequestPermissionsResult. Cancelling the dialog sends no reply. With permission the
         * scanner opens at once, and its result comes back under req_res_qrcode.
         */
        @JavascriptInterface
        fun scanQrcode() {
            runOnUiThread {

                //请求权限获取相机和内存卡权限

                if (!EasyPermissions.hasPermissions(this@MainActivity2AndroidWebView, Manifest.permission.CAMERA)) {

                    AlertDialog.Builder(this@MainActivity2AndroidWebView)
                        .setTitle("\u626b\u4e00\u626b")
                        .setMessage("\u83b7\u53d6\u4f60\u7684\u76f8\u673a\u548c\u5b58\u50a8\u6743\u9650\uff0c\u4e3a\u4e86\u65b9\u4fbf\u60a8\u66f4\u5feb\u6377\u7684\u627e\u5230\u5bf9\u5e94\u7684\u5546\u54c1\u670d\u52a1")
                        .setPositiveButton("\u786e\u8ba4") { dialog, which ->
                            //请求权限获取相机和内存卡权限
                            EasyPermissions.requestPermissions(
                                this@MainActivity2AndroidWebView,
                                "\u9700\u8981\u76f8\u673a\u6743\u9650\uff0c\u624d\u80fd\u6b63\u5e38\u4f7f\u7528\u529f\u80fd",
                                reqCode_qx_camera, Manifest.permission.CAMERA)
                        }.setNegativeButton("\u53d6\u6d88", null).show()

                } else {
                    var intent =
                        Intent(this@MainActivity2AndroidWebView, CaptureActivity::class.java)
                    intent.putExtra("showXC", QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
            }
        }


        /**
         * Same flow as the overload without arguments, but it first stores type in QR_ShowXC, so
         * the scanner opened after a later permission grant uses the same value.
         */
        @JavascriptInterface
        fun scanQrcode(type: String) {
            runOnUiThread {

                QR_ShowXC = type
                //请求权限获取相机和内存卡权限

                if (!EasyPermissions.hasPermissions(this@MainActivity2AndroidWebView, Manifest.permission.CAMERA)) {

                    AlertDialog.Builder(this@MainActivity2AndroidWebView)
                        .setTitle("\u626b\u4e00\u626b")
                        .setMessage("\u83b7\u53d6\u4f60\u7684\u76f8\u673a\u548c\u5b58\u50a8\u6743\u9650\uff0c\u4e3a\u4e86\u65b9\u4fbf\u60a8\u66f4\u5feb\u6377\u7684\u627e\u5230\u5bf9\u5e94\u7684\u5546\u54c1\u670d\u52a1")
                        .setPositiveButton("\u786e\u8ba4") { dialog, which ->
                            //请求权限获取相机和内存卡权限
                            EasyPermissions.requestPermissions(
                                this@MainActivity2AndroidWebView,
                                "\u9700\u8981\u76f8\u673a\u6743\u9650\uff0c\u624d\u80fd\u6b63\u5e38\u4f7f\u7528\u529f\u80fd",
                                reqCode_qx_camera, Manifest.permission.CAMERA)
                        }.setNegativeButton("\u53d6\u6d88", null).show()

                } else {
                    var intent =
                        Intent(this@MainActivity2AndroidWebView, CaptureActivity::class.java)
                    intent.putExtra("showXC", type)
                    startActivityForResult(intent, req_res_qrcode)
                }
            }
        }


        /**
         * App 保存缓存数据
         * json{"key":..., "value":...}
         */
        @JavascriptInterface
        fun saveValueByTaoYouAndroidApp(json: String) {
            // Parses the JSON twice and stores the value as a string under the given key in
            // ACache. Malformed JSON throws and is swallowed, and no reply is sent either way.
            try {

                val key = JSONObject(json).optString("key")
                val value = JSONObject(json).optString("value")

                aCache.put(key, value)
            } catch (e: Exception) {

            }
        }

        /**
         * 打开第三方APP地图导航
         */
        @Throws(JSONException::class)
        @JavascriptInterface
        fun toGuide(json: String) {
            //百度地图
            //            BaiduMap: "com.baidu.BaiduMap"
            //
            //高德地图
            //            AMap:"com.autonavi.minimap"
            //
            //腾讯地图
            //            TencentMap: "com.tencent.map"

            val type = JSONObject(json).optString("type")
            val address = JSONObject(json).optString("name")
            val latitude = JSONObject(json).optString("latitude")
            val longitude = JSONObject(json).optString("longitude")

            // Each type checks a different map package constant from Global. Types 2 and 4 convert
            // the coordinates with bd09_To_Gcj02 before opening the app, while type 3 passes them
            // unchanged. The start point is always 0.0, 0.0 with a null name. An app that is not
            // installed replies -200. Any type other than 2, 3 or 4 does nothing and sends no
            // reply.
            when (type) {

                "2" -> {

                    //高德

                    if (IsInstallApp.isInstallApp(this@MainActivity2AndroidWebView, Global.GAO_DE_MAP)) {
                        //地图反向地理编码经纬度系为 百度地图
                        val dgj = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble())
                        MapUtil.openGaoDeNavi(
                            this@MainActivity2AndroidWebView,
                            0.0, 0.0, null,
                            dgj[0], dgj[1],
                            address
                        )

                        mwebView!!.post {
                            mwebView!!.loadUrl("javascript:appBackJsToMap(200)")
                        }
                    } else {
                        mwebView!!.post {
                            mwebView!!.loadUrl("javascript:appBackJsToMap(-200)")
                        }
                    }
                }
                "3" -> {
                    //百度
                    if (IsInstallApp.isInstallApp(this@MainActivity2AndroidWebView, Global.BAI_DU_MAP)) {
                        //地图反向地理编码经纬度系为 百度地图
                        MapUtil.openBaiDuNavi(
                            this@MainActivity2AndroidWebView,
                            0.0, 0.0, null,
                            latitude.toDouble(), longitude.toDouble(),
                            address
                        )

                        mwebView!!.post {
                            mwebView!!.loadUrl("javascript:appBackJsToMap(200)")
                        }
                    } else {
                        mwebView!!.post {
                            mwebView!!.loadUrl("javascript:appBackJsToMap(-200)")
                        }
                    }
                }
                "4" -> {
                    //腾讯
                    if (IsInstallApp.isInstallApp(this@MainActivity2AndroidWebView, Global.TEN_XUN_MAP)) {
                        //地图反向地理编码经纬度系为 百度地图
                        val dgj = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble())
                        MapUtil.openTencentMap(
                            this@MainActivity2AndroidWebView,
                            0.0, 0.0, null,
                            dgj[0], dgj[1],
                            address
                        )
                        mwebView!!.post {
                            mwebView!!.loadUrl("javascript:appBackJsToMap(200)")
                        }
                    } else {
                        mwebView!!.post {
                            mwebView!!.loadUrl("javascript:appBackJsToMap(-200)")
                        }
                    }
                }

            }
        }

        /**
         * 打开外联webview
         */
        @JavascriptInterface
        fun toAppOutWebView(path: String) {

            // Opens any URI the page passes with ACTION_VIEW in a new task. There is no catch and
            // no reply.
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)

        }

        /**
         * 跳转应用市场
         */
        @JavascriptInterface
        fun toAppMarket() {
            runOnUiThread {

                var marketId = ""
                var is_jump = false
                if (IsInstallApp.isInstallApp(
                        this@MainActivity2AndroidWebView,
                        Global.MarketPackageName_HuaWei
                    )
                ) {
                    is_jump = true
                    marketId = Global.MarketPackageName_HuaWei
                } else if (IsInstallApp.isInstallApp(
                        this@MainActivity2AndroidWebView,
                        Global.MarketPackageName_XiaoMi
                    )
                ) {
                    is_jump = true
                    marketId = Global.MarketPackageName_XiaoMi
                } else if (IsInstallApp.isInstallApp(
                        this@MainActivity2AndroidWebView,
                        Global.MarketPackageName_YYB
                    )
                ) {
                    is_jump = true
                    marketId = Global.MarketPackageName_YYB
                }

                if (is_jump) {
                    val uri =
                        Uri.parse("market://details?id=" + this@MainActivity2AndroidWebView.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (!TextUtils.isEmpty(marketId)) {
                        intent.setPackage(marketId)
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {

                    val uri = Uri.parse("https://sj.qq.com/")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                    toast("\u8bf7\u4e0b\u8f7d\u5e94\u7528\u5b9d\uff0c\u66f4\u65b0\u6700\u65b0app\u54e6")
                }

            }
        }

        /**
         * 返回手机状态栏高度
         */
        @JavascriptInterface
        fun getAndroidStatusBarHeight() {

            // The status bar height in pixels is converted with LxSmallTool.px2dip and sent as a
            // bare number. Any exception is swallowed, and no reply is sent.
            try {
                val height: Int = LxStatusBarTool.getStatusbarHeight(this@MainActivity2AndroidWebView)

                val dip = LxSmallTool.px2dip(this@MainActivity2AndroidWebView, height)

                val strjs = "javascript:appBackJsToAndroidStatusBarHeight(" + dip + ")"
                mwebView!!.post {
                    mwebView!!.loadUrl(strjs)
                }

            } catch (e: Exception) {

            }
        }

        /**
         * 打开状态栏，也叫WindowsBar
         */
        @JavascriptInterface
        fun openAndroidStatusBar() {
            // GONE removes the StatusView from layout entirely, while VISIBLE restores it. The
            // reply is 200 only when the change succeeded; on failure nothing is sent.
            runOnUiThread {

                try {
                    findViewById<StatusView>(R.id.StatusView).visibility =
                        View.VISIBLE

                    mwebView!!.post {
                        mwebView!!.loadUrl("javascript:appBackJsToopenAndroidStatusBar(200)")
                    }

                } catch (e: Exception) {

                }

            }
        }

        /**
         * 关闭状态栏，也叫WindowsBar
         */
        @JavascriptInterface
        fun closeAndroidStatusBar() {
            // The counterpart of openAndroidStatusBar. It hides the StatusView and, after a
            // successful change, replies through appBackJsTocloseAndroidStatusBar.
            runOnUiThread {

                try {
                    findViewById<StatusView>(R.id.StatusView).visibility =
                        View.GONE
                    mwebView!!.post {
                        mwebView!!.loadUrl("javascript:appBackJsTocloseAndroidStatusBar(200)")
                    }

                } catch (e: Exception) {

                }
            }
        }

        /**
         * 完全退出应用
         */
        @JavascriptInterface
        fun finishAndroidTaoYouJiApp() {

            // Delegates to AppManager.finishAllActivity. Errors are swallowed, and nothing is sent
            // back to the page.
            try {
                AppManager.getAppManager().finishAllActivity();

            } catch (e: Exception) {

            }
        }

        /**
         * 获取android 手机中的 IMSI码
         * 手机卡的唯一标识
         */
        @JavascriptInterface
        fun getAndroidImsi() {

            // Without READ_PHONE_STATE, it asks through ActivityCompat, so there is no rationale
            // dialog, and the answer arrives in onRequestPermissionsResult under
            // reqPermissions_getIMSI. With the permission it reads the IMSI at once; an empty
            // value or an exception sends -200.
            try
            {
                if (ActivityCompat.checkSelfPermission(
                        this@MainActivity2AndroidWebView,
                        Manifest.permission.READ_PHONE_STATE
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {

                    //没有权限，就去申请
                    //参数：当前Activity，权限字符串数组，请求码
                    ActivityCompat.requestPermissions(
                        this@MainActivity2AndroidWebView,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        reqPermissions_getIMSI
                    )

                } else {


                    try {

                        val imsi = CommonUtils.getIMSI(
                            this@MainActivity2AndroidWebView
                        )
                        if (TextUtils.isEmpty(imsi)) {
                            backJSgetImsiFail()
                        } else {
                            backJSgetImsiSuccess(imsi)
                        }

                    } catch (e: Exception) {
                        backJSgetImsiFail()
                    }


                }


            } catch (e: Exception) {

                backJSgetImsiFail()
            }
        }

        /**
         * 获取android 手机中的 ANDROID_ID码
         */
        @JavascriptInterface
        fun getAndroidUUID() {

            // The ANDROID_ID from CommonUtils.getAndroidId is sent in single quotes. Any exception
            // sends the number -200.
            try {
                val strjs =
                    "javascript:appBackJsgetAndroidUUID('" + CommonUtils.getAndroidId(this@MainActivity2AndroidWebView) + "')"
                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl(strjs)
                }
            } catch (e: Exception) {

                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appBackJsgetAndroidUUID(-200)")
                }

            }
        }


        /**
         * "没有网络"
         * WIFI
         * 2G
         * 3G
         * 4G
         * 5G
         * 获取当前网络状态
         */
        @JavascriptInterface
        fun getAndroidNetwork() {

            // Maps the code from CommonUtils.getNetworkState to a label; for example, 1 becomes
            // 'WIFI'. Codes outside 0 to 5 leave type unset, so the page receives an empty quoted
            // value. This method has no -200 path.
            val networkState: Int = CommonUtils.getNetworkState(this@MainActivity2AndroidWebView)

            var type = ""
            when (networkState) {
                0 -> type = "\u6ca1\u6709\u7f51\u7edc"
                1 -> type = "WIFI"
                2 -> type = "2G"
                3 -> type = "3G"
                4 -> type = "4G"
                5 -> type = "5G"
            }

            val strjs = "javascript:appBackJsgetAndroidNetwork('$type')"
            findViewById<WebView>(R.id.webView).post {
                findViewById<WebView>(R.id.webView)
                    .loadUrl(strjs)
            }
        }

        /**
         * 获取android 手机中的 UserAgent
         */
        @JavascriptInterface
        fun getAndroidUseragent() {
            // Reads userAgentString on the UI thread, because WebView objects are meant to be used
            // on the thread that created them. The string is inserted in single quotes.
            runOnUiThread {

                try {
                    val userAgent =
                        findViewById<WebView>(R.id.webView).settings.userAgentString

                    val strjs =
                        "javascript:appBackJsgetAndroidUseragent('$userAgent')"
                    findViewById<WebView>(R.id.webView).post {
                        findViewById<WebView>(R.id.webView)
                            .loadUrl(strjs)
                    }

                } catch (e: Exception) {


                    findViewById<WebView>(R.id.webView).post {
                        findViewById<WebView>(R.id.webView)
                            .loadUrl("javascript:appBackJsgetAndroidUseragent(-200)")
                    }
                }
            }
        }

        /**
         * 清除缓存
         */
        @JavascriptInterface
        fun clearCache() {

            // Removes all cookies on a new thread without a completion callback. The 200 reply is
            // posted right after the call returns, not when removal has finished. The outer catch
            // covers only creating and starting the thread.
            try {

                Thread(Runnable {

                    CookieManager.getInstance().removeAllCookies(null)

                    findViewById<WebView>(R.id.webView).post {
                        findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsToClearCache(200)")
                    }
                }).start()
            } catch (e: Exception) {

                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appBackJsToClearCache(-200)")
                }
            }
        }

        /**
         * 跳转微信小程序
         * json{"userName":"gh_000000000000",
         *      "path":"/pages/myAssets/myAssets?_lx_type=2",
         *      "type":1}
         * 0 正式版 1：测试版 2：体验版
         */
        @JavascriptInterface
        fun toWechatMiniProgram(json: String) {
            // A missing "type" gives 0 through optInt, and an empty path leaves req.path unset. A
            // fresh API object is created on each call instead of reusing iwxapi. The return value
            // of sendReq is not checked, so 200 only means the request was handed to the SDK.
            try {
                val type = JSONObject(json).optInt("type")
                val userName = JSONObject(json).optString("userName")
                val path = JSONObject(json).optString("path")

                // 1、获取到AppId
                val appId:String = Global.APP_ID

                // 2、通过WXAPIFactory工厂获取IWXApI的示例
                val api = WXAPIFactory.createWXAPI(this@MainActivity2AndroidWebView, appId)

                // 3、封装打开小程序所需要的参数
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName // 填小程序的原始id
                if (!TextUtils.isEmpty(path)) {
                    req.path = path  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                }
                req.miniprogramType = type // 可选打开 开发版，体验版和正式版

                // 4、打开小程序
                api.sendReq(req)

                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appbackJStoWechatMiniProgram(200)")
                }

            } catch (e: Exception) {


                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appbackJStoWechatMiniProgram(-200)")
                }
            }

        }

        /**
         * 手机通讯录选择联系人(参考测试)
         */
        @JavascriptInterface
        fun chooseContact() {


            // Without READ_CONTACTS, EasyPermissions asks using App.reqcodechooseContact, and a
            // grant opens the picker from onRequestPermissionsResult. With the permission, the
            // picker opens directly. Either way the number reaches the page through
            // onActivityResult.
            if (!EasyPermissions.hasPermissions(this@MainActivity2AndroidWebView, Manifest.permission.READ_CONTACTS)) {

                EasyPermissions.requestPermissions(
                    this@MainActivity2AndroidWebView,
                    "\u9700\u8981\u8bfb\u53d6\u8054\u7cfb\u4eba\u6743\u9650\uff0c\u624d\u80fd\u6b63\u5e38\u4f7f\u7528\u529f\u80fd",
                    App.reqcodechooseContact,
                    Manifest.permission.READ_CONTACTS
                )
            } else {
                val intent =
                    Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                startActivityForResult(intent, App.reqcodechooseContact)
            }
        }

    }


    /**
     * Values of Message.what that mHandler checks. SDK_AUTH_FLAG and every other value are
     * ignored.
     */
    private val SDK_PAY_FLAG: Int = 1
    private val SDK_AUTH_FLAG: Int = 2

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there. The lint warning is suppressed because the anonymous handler keeps
     * a reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        // msg.obj must be a Map<String, String> for PayResult. A different object makes the cast
        // throw, and the empty catch swallows it without any reply to the page.
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {

                    try {
                        val payResult = PayResult(msg.obj as Map<String, String>)
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        val resultInfo = payResult.getResult()
                        // 同步返回需要验证的信息
                        val resultStatus = payResult.getResultStatus()
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            findViewById<WebView>(R.id.webView).post {
                                // Sends 200 only when resultStatus equals "9000" exactly. Any
                                // other status, including null, sends -200.
                                findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay(200)")
                            }

                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            findViewById<WebView>(R.id.webView).post {
                                findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay(-200)")
                            }
                        }


                    } catch (e: Exception) {
                    }

                }
                SDK_AUTH_FLAG -> {
                }
                else -> {
                }
            }
        }
    }

}
