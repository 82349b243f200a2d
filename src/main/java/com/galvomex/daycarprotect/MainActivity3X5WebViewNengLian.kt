/*
 * Hosts one Tencent SDK WebView that loads the "url" extra and links page JavaScript to native
 * features such as payments, sharing, photo picking, QR scanning, contacts, maps and device info.
 * initView checks the storage and location permissions first. loadWebView then configures the
 * settings, registers AndroidtoJs under the name "dadaInfo", installs the chrome and view clients
 * and loads the page, with an optional Referer header. Native results go back to the page as
 * javascript: URLs posted onto the WebView, mostly with 200 for success and -200 for failure.
 * Request codes held in fields route permission and activity results, and state such as
 * mUploadMsgs, chooseImageType, photoIsCrop, isToWxPay and curUrl is set in one callback and read
 * in a later one.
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
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.smtt.sdk.WebViewDatabase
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
import com.galvomex.daycarprotect.util.GlideImageLoader
import com.galvomex.daycarprotect.util.IsInstallApp
import com.galvomex.daycarprotect.util.MapUtil
import com.galvomex.daycarprotect.util.OnStartScanQrListener
import com.galvomex.daycarprotect.util.PayResult
import com.galvomex.daycarprotect.util.WechatUtils
import com.galvomex.daycarprotect.util.lxtool.LxSmallTool
import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool
import com.galvomex.daycarprotect.view.StatusView
import com.galvomex.daycarprotect.view.bottommenu.BottomMenuFragment
import com.galvomex.daycarprotect.view.bottommenu.MenuItem

import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_main3.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 网页容器页面，包含微信支付、支付宝支付等功能
 *
 * @param url     String    必填
 */

class MainActivity3X5WebViewNengLian : BaseActivity() {
    /**
     * Key-value cache set at the end of initView. getlocation reads the shared location from it,
     * and saveValueByTaoYouAndroidApp and getValueByTaoYouAndroidApp store and return page values
     * through it.
     */
    lateinit var aCache: ACache

    /**
     * Pending callback from onShowFileChooser. onActivityResult or onPermissionsDenied answers it
     * with a Uri array or null and then clears it, so each chooser request is answered at most
     * once.
     */
    private var mUploadMsgs: ValueCallback<Array<Uri>>? = null
    /**
     * Filled only by the single-Uri openFileChooser entry point.
     */
    var uploadMsg: ValueCallback<Uri>? = null
    /**
     * Chooser parameters of the latest onShowFileChooser call, saved next to mUploadMsgs.
     */
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Last known coordinates, starting at 0.0. getlocation refreshes them from aCache and keeps
     * the previous value when the cached string is missing or is not a number.
     */
    var curlat = 0.0
    var curlon = 0.0

    /**
     * Loads the page at once only when storage and location are already granted. Otherwise it asks
     * for them with reqCode_qx_loaction, and the page load moves to onRequestPermissionsResult or
     * onPermissionsDenied.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        try {
            setNoStatusBar()
            // EasyPermissions.hasPermissions is true only when every listed permission is granted,
            // so a single missing permission triggers the request for all three.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.READ_EXTERNAL_STORAGE ,Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermissions.requestPermissions(this, "需要存储和定位权限", reqCode_qx_loaction, Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                loadWebView()
            }
        } catch (e: Exception) {
        }

        // This runs even when the permission check above throws, because that exception is caught.
        aCache = ACache.get(this)
    }

    /**
     * Set in loadWebView when the launch URL's wx_referer_auth contains xiaojvRrfer. onResume
     * reloads the confirmation page only while this flag is true.
     */
    var isXiaoJv : Boolean = false
    override fun initData() {
    }

    @SuppressLint("RestrictedApi")
    override fun initListener() {
        // This button always closes the page, while the one below first steps back through the
        // WebView history.
        rl_top_leftBack2.setOnClickListener {
            finish()
        }

        rl_top_leftBack111.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
    }

    /**
     * Layout that supplies webView, the two back buttons and the StatusView that the bridge shows
     * and hides.
     */
    override fun layoutId(): Int {
        return R.layout.activity_main3
    }

    /**
     * Reached from initView and from both permission callbacks, so each run sets every setting,
     * client and bridge again on the same webView.
     */
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    fun loadWebView() {
        val mWebView = webView
        try {
            // Clears the history so the back button and onKeyUp cannot return to pages shown
            // before this load.
            mWebView.clearHistory();
        } catch (e: Exception) {
        }
        mWebView.settings.setJavaScriptCanOpenWindowsAutomatically(true);
        val settings = mWebView.settings
        settings.setJavaScriptEnabled(true)
        // One bridge instance is shared with shouldOverrideUrlLoading, which reads its key and
        // value to build request headers and the payment referer.
        val webJsBridge = AndroidtoJs(mWebView, this)
        // Page scripts reach the bridge methods as window.dadaInfo.methodName(...).
        mWebView.addJavascriptInterface(webJsBridge, "dadaInfo")
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        // Fixed user agent string. Later in this method, the text after "ttcbseq=" in the launch
        // URL may be appended to it.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 9; COL-AL10 Build/HUAWEICOL-AL10; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/69.0.3497.100 Mobile Safari/537.36");
        settings.setUseWideViewPort(true); //设置webview推荐使用的窗口
        settings.setLoadWithOverviewMode(true); // 设置webview加载的页面的模式
        settings.setBuiltInZoomControls(true);//设置WebView是否应该使用其内置的变焦机制
        settings.setSupportZoom(true);//设置是否支持变焦，如果其值为false

        mWebView.requestFocusFromTouch()
        webView.getSettings().setDefaultTextEncodingName("UTF-8")
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setBlockNetworkImage(false)
        webView.setHorizontalScrollBarEnabled(false)
        webView.setVerticalScrollBarEnabled(false)
        webView.getSettings().setDomStorageEnabled(true); //开启DOM storage API 功能
        val cacheDirPath = applicationContext.cacheDir.absolutePath
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache stored in the app cache directory
        // set below.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8.toLong())
        webView.getSettings().setAppCachePath(cacheDirPath)
        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setAppCacheEnabled(true)
        settings.setAllowFileAccessFromFileURLs(true)
        settings.setAllowUniversalAccessFromFileURLs(true)

        settings.setGeolocationEnabled(true)
        // getDir("database") creates or returns a private app directory, where the WebView keeps
        // geolocation decisions.
        settings.setGeolocationDatabasePath(applicationContext.getDir("database", Context.MODE_PRIVATE).path)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the platform WebSettings constant for the mode value, which the Tencent
            // settings object also accepts as an int.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }

        mWebView.webChromeClient = object : WebChromeClient() {
            // Grants geolocation only when the requesting origin has the same host as the launch
            // URL, and passes retain=false so nothing is remembered. For example, origin host
            // a.example against launch host a.example is allowed, but b.example is refused.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback) {
                if (Uri.parse(origin).host != Uri.parse(intent.getStringExtra("url")).host) {
                    callback.invoke(origin, false, false)
                    return
                }
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Older file chooser path: it only stores the callback and does not open a picker.
            override fun openFileChooser(
                filePathCallback: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                Log.i("lmj",  "aaa")
                uploadMsg = filePathCallback
            }

            // The callback and params are stored before the permission check because the answer
            // comes later, either from onActivityResult after toSelectPhoto or from
            // onPermissionsDenied. Returning true tells the WebView that the app will answer
            // mUploadMsgs itself.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                try {
                    mUploadMsgs = filePathCallback;
                    this@MainActivity3X5WebViewNengLian.fileChooserParams = fileChooserParams;
                    if (EasyPermissions.hasPermissions(this@MainActivity3X5WebViewNengLian, android.Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        toSelectPhoto()
                    } else {
                        EasyPermissions.requestPermissions(
                            this@MainActivity3X5WebViewNengLian,
                            "需要拍照和存储权限",
                            RC_CAMERA_AND_EXTERNAL_STORAGE_webselect,
                            android.Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        );
                    }
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }
        }

        // Extra headers for page loads. The map is filled with Referer further down, after this
        // client captures it, and the later put is still seen because the same map object is used.
        val webviewHead = HashMap<String, String>()
        mWebView.setWebViewClient(object : WebViewClient() {
            // Every SSL error is answered with cancel, so the page that hit the error does not
            // load.
            override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
                try {
                    handler?.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // showLoading here and dismissLoading in onPageFinished bracket each page load. Their
            // failures are ignored so navigation carries on.
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                try {
                    showLoading()
                } catch (e: Exception) {
                }
                super.onPageStarted(webView, url, favicon)
            }
            // The checks run in order and the first match wins. Every path returns true, so the
            // WebView never navigates by itself: http(s) URLs are loaded again explicitly with
            // headers, and other schemes are sent to external apps.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
                Log.i("lmj", "url:" + url)

                // Steps back off the page that produced the app link, then hands the link to
                // whichever app handles the scheme. A toast reports when no app can take it.
                if (url.startsWith("weixin://") || url.contains("alipays://platformapi")) {
                    try {
                        webView?.goBack()

                    } catch (e: Exception) {
                    }
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val contentUrl = Uri.parse(url)
                        intent.data = contentUrl
                        startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(this@MainActivity3X5WebViewNengLian, "未安装相应的客户端", Toast.LENGTH_LONG).show()
                    }
                    return true
                }


                // This map web link opens in the MainActivity3X5WebView screen instead of this
                // one.
                if (url.startsWith("http://m.amap.com/callAPP?")) {
                    try {
                        MainActivity3X5WebView.startActivity(this@MainActivity3X5WebViewNengLian, url)
                    } catch (e1: Exception) {
                    }
                    return true
                }

                // Map app links are passed to the system. If no app is installed, nothing happens
                // apart from the caught exception.
                if (url.startsWith("androidamap:")) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val contentUrl = Uri.parse(url)
                        intent.data = contentUrl
                        startActivity(intent)
                    } catch (e1: Exception) {
                    }
                    return true
                }


                // Same handling for bdapp: links: open through the system, or do nothing if no app
                // matches.
                if (url.startsWith("bdapp:")) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val contentUrl = Uri.parse(url)
                        intent.data = contentUrl
                        startActivity(intent)
                    } catch (e1: Exception) {
                    }
                    return true
                }

                /**
                 * 跳转到微信支付页面时，在url末尾带上wx_referer_auth的值，将当前页面的域名带入微信支付结果页面，
                 * 方便从微信支付结果页面回到我们的页面
                 */

                if (url.startsWith("weixin://wap/pay?")) {
                    // Marks a pending payment before leaving, so onResume can tell that the user
                    // is returning from the payment app.
                    isToWxPay = true
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val contentUrl = Uri.parse(url)
                    intent.data = contentUrl
                    startActivity(intent)
                    return true
                }

                // Copies the page-set header value, which becomes the literal text "null" when
                // setExtraInfoHead was never called. That value is appended as wx_referer_auth to
                // the payment URL, which then opens in MainActivity3X5WebView while this screen
                // finishes. For example, value v gives url&wx_referer_auth=v.
                if (url.startsWith("https://wx.tenpay.com")) {
                    preUrlyuming = webJsBridge.value.toString()
                    MainActivity3X5WebView.startActivity(this@MainActivity3X5WebViewNengLian, "${url}&wx_referer_auth=${preUrlyuming}")
                    finish()
                    return true
                }

                // isToWxPay is set before launching and cleared again in the catch, so a missing
                // Alipay app does not trigger the onResume reload.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        isToWxPay = true
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        isToWxPay = false
                        AlertDialog.Builder(this@MainActivity3X5WebViewNengLian)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装") { dialog, which ->
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                // Sends the user to the Alipay download page through the browser.
                                startActivity(Intent(Intent.ACTION_VIEW, alipayUrl))
                            }.setNegativeButton("取消", null).show()
                    }
                    return true
                }

                // From here on, web URLs are loaded again explicitly so that headers can be
                // attached. Anything that does not start with http goes to the else branch and is
                // given to the system.
                if (url.startsWith("http") || url.startsWith("https")) {
                    try {
                        // Remembers where a charging order should return after payment. curUrl
                        // takes the text after the redirect or return marker, adds a URL-encoded
                        // "&source=62&am_channel=62" and is then decoded. A URL without the
                        // "&redirect_url=" marker makes split()[1] throw, and the catch below
                        // absorbs it.
                        if (url.contains("epower-thanos-app") && url.contains("code")) {
                            if (url.contains("redirect_url")) {
                                // Example: "...&redirect_url=abc%3Fx%3D1" plus
                                // "%26source%3D62%26am_channel%3D62", once decoded, gives
                                // "abc?x=1&source=62&am_channel=62". Only the text between the
                                // first and the second marker is kept.
                                curUrl =
                                    url.split("&redirect_url=")[1] + URLEncoder.encode("&source=62&am_channel=62",
                                        "utf-8"
                                    );
                                curUrl = URLDecoder.decode(curUrl, "utf-8")
                            } else if (url.contains("&return_url=")) {
                                curUrl =
                                    url.split("&return_url=")[1] + URLEncoder.encode("&source=62&am_channel=62",
                                        "utf-8"
                                    );
                                // return_url values are decoded twice. For example,
                                // "abc%253Fx%253D1" plus the encoded suffix becomes
                                // "abc%3Fx%3D1&source=62&am_channel=62" and then
                                // "abc?x=1&source=62&am_channel=62".
                                curUrl = URLDecoder.decode(URLDecoder.decode(curUrl, "utf-8"), "utf-8")
                            }
                        }
                    } catch (e1: Exception) {
                    }


                    var httpOrHttps = "https://"
                    if (url.startsWith("https://") || url.startsWith("http://")) {
                        val urlYuming = if (url.startsWith("https://")) {
                            url.replace("https://", "")
                        } else if (url.startsWith("http://")) {
                            httpOrHttps = "http://"
                            url.replace("http://", "")
                        } else {
                            httpOrHttps = ""
                            url
                        }
                        val jumpUrlyuming = urlYuming.split("/")[0]

                        preUrlyuming = httpOrHttps + jumpUrlyuming
                    }

                    /**
                     * 主要处理到地图导航发生失败的情况
                     */
                    if (url.startsWith("androidamap://route")) {
                        try {
                            webView?.goBack()
                        } catch (e: Exception) {
                        }
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            val contentUrl = Uri.parse(url)
                            intent.data = contentUrl
                            startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(this@MainActivity3X5WebViewNengLian, "未安装高德的客户端", Toast.LENGTH_LONG).show()
                        }
                        return true
                    }
                    // A target on a different host from the launch URL opens in WebViewActivity,
                    // and this page stays where it is. Here intent is the activity's launch
                    // intent.
                    if (Uri.parse(url).host != Uri.parse(intent.getStringExtra("url")).host) {
                        WebViewActivity.startActivity(this@MainActivity3X5WebViewNengLian, url)
                        return true
                    }
                    // A header set by the page through setExtraInfoHead replaces webviewHead
                    // entirely, so the Referer in webviewHead is not sent on that path. Otherwise
                    // webviewHead is used, which may hold the Referer.
                    if (webJsBridge.key != null) {
                        val map: MutableMap<String, String> = HashMap()
                        map[webJsBridge.key!!] = webJsBridge.value!!
                        this@MainActivity3X5WebViewNengLian.webView.loadUrl(url, map)
                    } else
                    webView!!.loadUrl(url, webviewHead);
                } else {
                    // Other schemes such as tel: or market: go to the system. If no app handles
                    // them, the failure is only logged.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        mContext!!.startActivity(intent)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    return true
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    dismissLoading()
                } catch (e: Exception) {
                }
            }

        })

        // The launch URL's wx_referer_auth parameter, as CommonUtils.urlSplit returns it or empty,
        // becomes the decoded Referer header for the first load and for same-host reloads.
        val url = intent.getStringExtra("url")
        isXiaoJv =false
        try {
            wx_referer_auth = CommonUtils.urlSplit(url)["wx_referer_auth"] ?: ""
            if (!TextUtils.isEmpty(wx_referer_auth)) {
                if (wx_referer_auth.contains(xiaojvRrfer)) {
                    isXiaoJv = true
                }
                webviewHead.put("Referer", URLDecoder.decode(wx_referer_auth, "utf-8"))
            }
        } catch (e: Exception) {

        }
        mWebView.getSettings().setDomStorageEnabled(true)
        val pageUrl = intent.getStringExtra("url")
        try {
            // Appends to the user agent everything after the first "ttcbseq=", up to any second
            // occurrence. For example, "...?ttcbseq=abc&x=1" adds " abc&x=1". A missing url extra
            // makes pageUrl!! throw, and the catch absorbs it.
            if (pageUrl!!.contains("ttcbseq=")) {
                mWebView.settings.userAgentString = mWebView.settings.userAgentString + " " + pageUrl.split("ttcbseq=")[1]
            }
        } catch (e: Exception) {
        }
        // The first load of the launch URL carries the Referer that was collected above, if any.
        mWebView.loadUrl(intent.getStringExtra("url"), webviewHead)
    }

    /**
     * Substring looked for in wx_referer_auth to decide isXiaoJv.
     */
    val xiaojvRrfer = "xiaojukeji"
    @SuppressLint("ShowToast")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            webView.clearHistory()
        } catch (e: Exception) {

        }
    }

    /**
     * Return target for a charging order, built in shouldOverrideUrlLoading. onResume uses it once
     * and then clears it.
     */
    var curUrl = ""
    override fun onResume() {
        super.onResume()

        /**
         * 从微信支付回来后把 isToWxPay 置为 false，并加载小桔充电的确认页
         */
        try {
            // All three must hold: a payment app was launched, the page came in with the matching
            // referer, and a charging return URL was captured. The flags are reset first so a
            // later resume does not reload again.
            if (isToWxPay && isXiaoJv && curUrl.contains("epower-thanos-app")) {
                isToWxPay = false
                // The value CommonUtils derives from curUrl is sent as the code parameter,
                // followed by the same source and am_channel values that were added to curUrl.
                val urlPramNameAndValueHandleXaoJVcode = CommonUtils.getUrlPramNameAndValueHandleXaoJVcode(curUrl)
                webView.loadUrl(xiaojvCharge + "&code=" + urlPramNameAndValueHandleXaoJVcode + "&source=62&am_channel=62");
                curUrl = ""
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Set when a payment app is launched. onResume reads it and clears it.
     */
    var isToWxPay = false
    /**
     * Picker mode for the next photo pick: 1 shows gallery and camera, 2 is camera only, 3 is
     * gallery without camera. setChooseImageType changes it, and toSelectPhoto sets it back to 1
     * after each launch.
     */
    var chooseImageType = 1
    /**
     * Request code that links toSelectPhoto to its branch in onActivityResult.
     */
    val REQUEST_SELECT_FILE_CODE = 5011

    var wx_referer_auth = ""
    var preUrlyuming = ""

    /**
     * Base URL that onResume extends with &code=... and the fixed source parameters.
     */
    val xiaojvCharge =
        "https://static.am.xiaojukeji.com/cf-terminal/epower/epower-thanos-app/pages/cost-confirm/index.html?openKey=chengduzhongyincharge&payBack=1"

    /**
     * Configures the shared ImagePicker singleton and then opens ImageGridActivity, whose result
     * comes back in onActivityResult under REQUEST_SELECT_FILE_CODE. The singleton keeps values
     * between calls, so every option used here is set each time.
     */
    fun toSelectPhoto() {
        try {
            val imagePicker = ImagePicker.getInstance()
            imagePicker.imageLoader = GlideImageLoader()
            imagePicker.showCameraOnly = false

            // Any other value leaves isShowCamera as the singleton last had it, though
            // showCameraOnly was already set to false above.
            when (chooseImageType) {
                1 -> {
                    imagePicker.isShowCamera = true
                }
                2 -> {
                    imagePicker.setShowCamera(true);
                    imagePicker.showCameraOnly = true
                }
                3 -> {
                    imagePicker.setShowCamera(false);
                }
            }

            // Cropping needs a single image, so crop mode turns multi-select off. Either way at
            // most one image can be chosen.
            if (photoIsCrop) {
                imagePicker.isMultiMode = false
                imagePicker.isCrop = true        //是否进行裁剪
            }else{
                imagePicker.isMultiMode = true
                imagePicker.isCrop = false        //是否进行裁剪
            }
            imagePicker.isSaveRectangle = true    //裁剪后的图片是否根据当前的图片原始宽高比
            imagePicker.selectLimit =1          //选中数量限制
            imagePicker.style = CropImageView.Style.RECTANGLE//裁剪框的形状
            // An 800x800 pixel crop box, saved as a 1000x1000 pixel file.
            imagePicker.focusWidth = 800         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.focusHeight = 800        //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.outPutX = 1000           //保存文件的宽度。单位像素
            imagePicker.outPutY = 1000           //保存文件的高度。单位像素

            startActivityForResult(Intent(mContext, ImageGridActivity::class.java), REQUEST_SELECT_FILE_CODE);
            // Both page choices are reset after the launch, so they apply to this one pick only.
            photoIsCrop = false
            chooseImageType = 1
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * onRequestPermissionsResult and onActivityResult both branch on these codes, so they must
     * stay distinct from each other and from App.reqcodechooseContact, 200 and 11111.
     */
    val reqCode_qx_loaction = 2001
    val reqCode_qx_camera = 2002
    val req_res_qrcode = 1001
    val RC_CAMERA_AND_EXTERNAL_STORAGE_webselect = 10112

    /**
     * Only grantResults[0] is checked. With several permissions, the first one listed decides. For
     * the location request that is WRITE_EXTERNAL_STORAGE, so the page loads once storage is
     * granted even if location is refused. An empty result array throws and is caught by the outer
     * try.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == reqCode_qx_loaction) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadWebView()
                }
            } else if (requestCode == App.reqcodechooseContact) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                    startActivityForResult(intent, App.reqcodechooseContact)
                }
            } else if (requestCode == reqCode_qx_camera) {
                // Camera granted after getScancode or scanQrcode asked for it: start the scanner,
                // whose result comes back under req_res_qrcode.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(Intent(this, CaptureActivity::class.java), req_res_qrcode)
                }
            } else if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toSelectPhoto()
                }
            } else if (requestCode == reqPermissions_getIMI) {
                // An empty IMEI and a thrown error are both reported as -200, so the page always
                // gets exactly one answer.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        val imei: String = CommonUtils.getIMEI(this)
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
                // Answers the page's getAndroidImsi call once permission is settled. A refusal, an
                // empty value or an exception gives -200.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        val imsi: String = CommonUtils.getIMSI(this)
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
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Through the WRITE check, at most one of the two callbacks loads the page. If storage was
     * refused, grantResults[0] was denied and only this path loads. If only location was refused,
     * the other callback loads and perms here lacks WRITE.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // 存储权限被拒绝时上面不会加载页面，这里照样加载
        if (requestCode == reqCode_qx_loaction && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadWebView()
        }
        // 没有相机权限就不会去选图，告诉网页没有选到文件
        if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect && perms.contains(Manifest.permission.CAMERA)) {
            mUploadMsgs?.onReceiveValue(null)
            mUploadMsgs = null
        }
    }

    /**
     * Returns early if the base class throws. Otherwise it dispatches on requestCode, and each
     * branch returns so no result reaches a later branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        }catch (e: Exception){
            e.printStackTrace()
            return
        }
        // Takes the first row of the picked contact and then its first phone number. Spaces and
        // every "+86" are removed, and the result is trimmed. For example, "+86 123 4567" becomes
        // "1234567". A cancelled pick leaves data null, and the exception is caught without
        // telling the page.
        if (requestCode == App.reqcodechooseContact) {
            try {
                    val contactData = data!!.getData();
                    val cr = getContentResolver();
                    val cursor = cr.query(contactData!!,null, null, null,null);
                    if (cursor != null){
                        try {
                            cursor.moveToFirst();
                            //得到联系人名称
                            val  name  = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            //得到联系人ID
                            val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            //得到联系人号码
                            val phonesCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+contactId,null,null);
                            if (phonesCur != null){
                                try {
                                    phonesCur.moveToFirst()
                                    //取得电话号码(可能存在多个号码)
                                    val number = phonesCur.getString(phonesCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    val s = number.replace(" ", "")
                                    val s1 = s.replace("+86", "")
                                    // The number is placed inside single quotes in the JavaScript
                                    // call.
                                    val loadUrljs = "javascript:appbackJSchooseContact('${s1.trim()}')"
                                    webView.post {
                                        webView.loadUrl(loadUrljs)
                                    }
                                } finally {
                                    phonesCur.close();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    } else {
                        toast("获取失败")
                    }
                } catch (e : Exception){
                    try {
                        e.printStackTrace()
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }

            return
        }

        try {
            if (requestCode == REQUEST_SELECT_FILE_CODE) {
                // Delivers the first picked image as a content Uri to the waiting chooser
                // callback. Below API 21 nothing is delivered. An empty list returns without
                // answering the callback.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    try {
                        /**  选择图片  */
                        val images =
                            data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                        if (images != null && images.size > 0) {
                            //默认选择图片,不裁剪,当然,在 ImagePicker 中可以配置是否裁剪
                            val imgFile = File(images[0].path)
                            val intent = Intent()
                            val uri = FileUtil.file2Uri(this, imgFile)
                            intent.data = uri
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mUploadMsgs == null) return
                                mUploadMsgs!!.onReceiveValue(arrayOf(uri));
                                mUploadMsgs = null;
                            }
                        }
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    return
                }
                try{
                    if (mUploadMsgs != null) {
                        //没有选到图片,所以这里的回掉置 null
                        mUploadMsgs!!.onReceiveValue(null);
                        mUploadMsgs = null;
                    }
                }catch (e: Exception){
                }
                return
            }

            // Wraps the scanned text as {"result": text}. JSONObject escapes it, and it is passed
            // to showCodeResult as an object literal, for example
            // showCodeResult({"result":"abc"}).
            if (requestCode == req_res_qrcode) {
                if (data != null) {
                    val extras = data.extras
                    if (resultCode == Activity.RESULT_OK) {
                        val res = extras!!.getString("result_string")
                        var json: JSONObject? = null
                        try {
                            json = JSONObject()
                            json.put("result", res)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        val js = "javascript: showCodeResult($json)"
                        webView.loadUrl(js)
                    }
                }
                return
            }
            // Request code 200 and result code 2001 are compared as literal values. Any other
            // result code reports -200 with a message instead of an address.
            if (requestCode == 200) {
                val bean = BackJSOneLocationAddrBean()
                if (resultCode == 2001) {
                    val addrBean = data!!.getSerializableExtra("data") as BackJSOneLocationAddrBean
                    bean.province = addrBean.province
                    bean.city = addrBean.city
                    bean.area = addrBean.area
                    bean.addr = addrBean.addr
                    bean.name = addrBean.name
                    bean.longitude = addrBean.longitude
                    bean.latitude = addrBean.latitude
                    bean.code = 200
                    bean.msg = "成功"
                } else {
                    bean.code = -200
                    bean.msg = "没有选择位置"
                }
                // The bean JSON is placed inside single quotes and passed to
                // appBackJsgetOnelocationAddr.
                val beanJson: String = Gson().toJson(bean)
                val loadUrl = "javascript:appBackJsgetOnelocationAddr('$beanJson')"
                webView.post { webView.loadUrl(loadUrl) }
                return
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bridge exposed to page script. Its methods are called from the page, so UI work is wrapped
     * in runOnUiThread or webView.post, and each reply is a javascript: URL. As an inner class it
     * reads and writes the activity's fields directly.
     */
    inner class AndroidtoJs : Any {
        private var context: Context? = null
        /**
         * Header name and value that the page sets through setExtraInfoHead.
         * shouldOverrideUrlLoading sends them on same-host loads and copies the value into the
         * payment referer.
         */
        var key: String? = null
            private set
        var value: String? = null
            private set

        var adsonReward =false
        var mwebView: WebView
        var mcontext: Context

        private var onStartScanQrListener: OnStartScanQrListener? = null

        /**
         * Keeps the WebView and Context that the bridge methods use for replies and for starting
         * screens.
         */
        constructor(mwebView: WebView, mcontext: Context) {
            this.mwebView = mwebView
            this.mcontext = mcontext
        }

        fun WebJsBridge(context: Context) {
            this.context = context
        }

        fun setOnStartScanQrListener(onStartScanQrListener: OnStartScanQrListener?) {
            this.onStartScanQrListener = onStartScanQrListener
        }

        /**
         * Without camera permission it only asks, and the scanner starts from
         * onRequestPermissionsResult. With permission it starts at once, and the result arrives
         * through the req_res_qrcode branch.
         */
        @JavascriptInterface
        fun getScancode(status: String?) {

            if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebViewNengLian, Manifest.permission.CAMERA)) {
                EasyPermissions.requestPermissions(this@MainActivity3X5WebViewNengLian, "需要相机权限，才能正常使用功能", reqCode_qx_camera, Manifest.permission.CAMERA)
                return
            }
            val intent =  Intent(this@MainActivity3X5WebViewNengLian, CaptureActivity::class.java)
            startActivityForResult(intent, req_res_qrcode)
        }

        @JavascriptInterface
        fun rewardVideo() {
        }

        @JavascriptInterface
        fun setExtraInfoHead(key: String, value: String) {
            // Replacing these values affects every later same-host load and the next payment
            // referer.
            this.key = key
            this.value = value
        }

        @JavascriptInterface
        fun setReferer(str: String) {
        }

        /**
         * Expects a data URL and decodes the text after the first "base64," into a Bitmap for a
         * chat share. A string without that marker throws, and -200 is reported. A successful
         * share is reported later through onGetMessage.
         */
        @JavascriptInterface
        fun shareToWX(img: String) {
            try {
                val wxshareBit = Base64Util.decode(img.split("base64,")[1])
                wxshare(0, wxshareBit)
            } catch (e: java.lang.Exception) {
                webView.post {
                    webView.loadUrl("javascript:appbackJSshareToWX(-200)")
                }
            }
        }

        /**
         * 分享到朋友圈
         */
        @JavascriptInterface
        fun shareToWXPYQ(img: String) {
            // Same as shareToWX, but with flag 1, which wxshare maps to the timeline scene.
            try {
                val wxshareBit = Base64Util.decode(img.split("base64,")[1])
                wxshare(1, wxshareBit)
            } catch (e: java.lang.Exception) {
                webView.post {
                    webView.loadUrl("javascript:appbackJSshareToWX(-200)")
                }
            }
        }

        /**
         * base64图片保存到本地
         */
        @JavascriptInterface
        fun saveImgToPhone(img: String) {
            // Reports 200 only when FileUtil returns a file that exists on disk, and -200 for
            // every other outcome.
            var saveCodeStauts = -200
            try {
                val saveBase64toFile = FileUtil.saveBase64toFile(img.split("base64,")[1], this@MainActivity3X5WebViewNengLian)
                if (saveBase64toFile != null && saveBase64toFile.exists()) {
                    saveCodeStauts = 200
                }
            } catch (e: java.lang.Exception) {
                saveCodeStauts = -200
            }
            webView.post {
                webView.loadUrl("javascript:appbackJSsaveImgToPhone(${saveCodeStauts})")
            }
        }

        /**
         * 接收是否是裁剪类型
         * code 0 不裁剪，1 裁剪
         */
        @JavascriptInterface
        fun setGetPhoneImgIsCrop(code : Int) {
            // Codes other than 0 and 1 leave photoIsCrop unchanged but still reply 200. The
            // setting lasts until the next toSelectPhoto call.
            when (code) {
                0 -> {
                    photoIsCrop = false
                }
                1 -> {
                    photoIsCrop = true
                }
            }
            webView.post {
                webView.loadUrl("javascript:appbackJSsetGetPhoneImgIsCrop(200)")
            }
        }

        /**
         * 设置选择图片的方式
         */
        @JavascriptInterface
        fun setChooseImageType(code : Int) {
            // Only 1, 2 and 3 change the mode, though 200 is returned for any code.
            when (code) {
                1 -> {
                    chooseImageType = 1
                }
                2 -> {
                    chooseImageType = 2
                }
                3 -> {
                    chooseImageType = 3
                }
            }

            webView.post {
                webView.loadUrl("javascript:appbackJSChooseImageType(200)")
            }
        }


        @JavascriptInterface
        fun getOnelocationAddr() {
            runOnUiThread {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // 判断gps是否正常启动
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    MapBaiDuActivity.startActivity(this@MainActivity3X5WebViewNengLian)
                } else {
                    toast("请开启定位服务")
                    val intent = Intent()
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 11111)
                }
            }
        }

        @JavascriptInterface
        fun getOnelocationAddrByCity(city: String) {
            runOnUiThread {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // 判断gps是否正常启动
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    MapBaiDuActivity.startActivityByCity(this@MainActivity3X5WebViewNengLian, city)
                } else {
                    toast("请开启定位服务")
                    val intent = Intent()
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 11111)
                }
            }
        }

        /**
         * 返回当前定位
         */
        @JavascriptInterface
        fun getlocation() {
            // 本页没有定位监听，用首页缓存的定位
            curlat = aCache.getAsString(Global.LOCATION_latitude)?.toDoubleOrNull() ?: curlat
            // There is no location listener here, so values cached by other screens are used. Each
            // value falls back to its previous field value when the cache has nothing usable.
            curlon = aCache.getAsString(Global.LOCATION_longitude)?.toDoubleOrNull() ?: curlon
            curCity = aCache.getAsString(Global.LOCATION_CITY) ?: curCity
            curProvince = aCache.getAsString(Global.LOCATION_PROVINCE) ?: curProvince
            val bean = BackJSLocationBean()
            // Success depends only on a non-empty city. The coordinates are converted from GCJ-02
            // to WGS-84 through MapUtil, with index 0 as latitude and index 1 as longitude.
            if (!TextUtils.isEmpty(curCity)) {
                val gps84 = MapUtil.gcj02_To_Gps84(curlat, curlon)
                bean.latitude = gps84.get(0)
                bean.longitude = gps84.get(1)
                bean.city = curCity
                bean.province = curProvince
                bean.code = 200
                bean.msg = "成功"
            } else {
                bean.code = -200
                if (TextUtils.isEmpty(dingweiErrorInfo)) {
                    dingweiErrorInfo = "定位失败"
                }
                bean.msg = dingweiErrorInfo
            }
            // The bean JSON is placed inside single quotes when appbackJSgetLocation is called.
            val beanJson: String = Gson().toJson(bean)
            val loadUrl = "javascript:appbackJSgetLocation('$beanJson')"
            mwebView.post { mwebView.loadUrl(loadUrl) }
        }

        /**
         * Opens a non-cancelable progress dialog and downloads the file into the app's external
         * "h5zip" directory. setPath(..., true) treats that path as a directory, and
         * setForceReDownload(true) starts over each time. UpdateH5DownloadListener receives the
         * dialog and views to report progress.
         */
        @JavascriptInterface
        fun updateH5(downloadPath: String) {
            runOnUiThread {
                val dialog = AlertDialog.Builder(this@MainActivity3X5WebViewNengLian).setCancelable(false).create()
                // show() comes before setContentView because AlertDialog installs its own layout
                // when it is first shown, which would replace a view set earlier.
                dialog.show()
                val contentView = LayoutInflater.from(this@MainActivity3X5WebViewNengLian).inflate(R.layout.dlg_updateh5, null)
                val tvProgressBar = contentView.findViewById<ProgressBar>(R.id.tvProgressBar)
                val tvNum = contentView.findViewById<TextView>(R.id.tvNum)
                dialog.setContentView(contentView)
                val dTask = UpdateH5DownloadListener(dialog, this@MainActivity3X5WebViewNengLian, tvProgressBar, tvNum)
                FileDownloader.setup(this@MainActivity3X5WebViewNengLian)
                FileDownloader.getImpl().create(downloadPath)
                    .setPath(getExternalFilesDir("h5zip")!!.absolutePath, true)
                    .setForceReDownload(true) // true重新下载 false断点续传
                    .setListener(dTask).start()
            }
        }

        /**
         * Puts the text on the clipboard as plain text and reports 200, or -200 if the clipboard
         * service fails.
         */
        @JavascriptInterface
        fun copyToPasteboard(copyStr: String) {
            try {
                //获取剪贴板管理器：
                val cm: ClipboardManager = this@MainActivity3X5WebViewNengLian.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("Label", copyStr)
                cm.setPrimaryClip(mClipData)
                mwebView.post { mwebView.loadUrl("javascript:appbackJScopyToPasteboard(200)") }
            } catch (e: java.lang.Exception) {
                mwebView.post { mwebView.loadUrl("javascript:appbackJScopyToPasteboard(-200)") }
            }
        }


        /**
         * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
         * needed.
         */
        @JavascriptInterface
        fun callPhone(phoneStr: String) {
            val uri = Uri.parse("tel:$phoneStr")

            val intent = Intent(Intent.ACTION_DIAL)

            intent.data = uri
            startActivity(intent)

        }

        /**
         * Without camera permission it shows an explanation dialog first, and only the confirm
         * button starts the system request. The scanner then starts from
         * onRequestPermissionsResult.
         */
        @JavascriptInterface
        fun scanQrcode() {
            runOnUiThread {
                if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebViewNengLian, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(this@MainActivity3X5WebViewNengLian)
                        .setTitle("扫一扫")
                        .setMessage("获取你的相机和存储权限，为了方便您更快捷的找到对应的商品服务")
                        .setPositiveButton("确认") { _, _ ->
                            EasyPermissions.requestPermissions(this@MainActivity3X5WebViewNengLian, "需要相机权限，才能正常使用功能", reqCode_qx_camera, Manifest.permission.CAMERA)
                        }.setNegativeButton("取消", null).show()
                    // Leaves the UI-thread block so the scanner is not started without permission.
                    return@runOnUiThread
                }
                startActivityForResult(Intent(this@MainActivity3X5WebViewNengLian, CaptureActivity::class.java), req_res_qrcode)
            }
        }

        /**
         * 保存数据到app
         */
        @JavascriptInterface
        fun saveValueByTaoYouAndroidApp(json: String) {
            // Expects {"key":..., "value":...}. optString turns a missing field into "", so an
            // entry may be stored under an empty key. Malformed JSON is ignored without a reply.
            try {
                val key: String = JSONObject(json).optString("key")
                val value: String = JSONObject(json).optString("value")
                aCache.put(key, value)
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 拿到某个数据
         */
        @JavascriptInterface
        fun getValueByTaoYouAndroidApp(getKey: String) {
            // Builds a reply of the form {"key":k,"value":v}. A stored "abc" is sent as the string
            // "abc", text starting with "{" is sent raw as an object, and a missing or empty entry
            // is sent as null. The whole reply sits inside single quotes in the call.
            try {
                val asString = aCache.getAsString(getKey)
                var value = if (!TextUtils.isEmpty(asString)) {
                    asString.trim()
                } else {
                    "null"
                }
                value = if (!value.startsWith("{") && value != "null") {
                    "\"$value\""
                } else {
                    value
                }
                val backJson = "{\"key\":\"${getKey}\",\"value\":$value}"
                val loadUrljs = "javascript:appBackJsTogetValueByTaoYouAndroidApp('$backJson')"
                mwebView.post {
                    mwebView.loadUrl(loadUrljs)
                }
            } catch (e: java.lang.Exception) {
            }
        }


        /**
         * Coordinates are read as BD-09. They are converted to GCJ-02 for the first and third apps
         * and passed unchanged to the second. optDouble gives NaN for missing fields.
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun startNavi(json: String) {
            val name: String = JSONObject(json).optString("name")
            val latitude: Double = JSONObject(json).optDouble("latitude")
            val longitude: Double = JSONObject(json).optDouble("longitude")
            val bottomMenuFragment =
                BottomMenuFragment(this@MainActivity3X5WebViewNengLian).addMenuItems(
                    MenuItem("高德地图")).addMenuItems(MenuItem("百度地图")).addMenuItems(MenuItem("腾讯地图"))

            // Positions follow the order of the menu items added above. Only the first and third
            // entries reply 200, and a missing app only shows a toast.
            bottomMenuFragment.setOnItemClickListener { menuItem, position ->
                when (position) {
                    0 -> {
                        if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian,
                                Global.GAO_DE_MAP
                            )
                        ) {
                            val gpsdouble = MapUtil.bd09_To_Gcj02(latitude, longitude)
                            MapUtil.openGaoDeNavi(this@MainActivity3X5WebViewNengLian, 0.0, 0.0, null, gpsdouble.get(0), gpsdouble.get(1), name);
                            mwebView.post {
                                mwebView.loadUrl("javascript:appBackJsToMap(200)")
                            }
                        } else {
                            toast("请先安装高德地图");
                        }
                    }
                    1 -> {
                        if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian,
                                Global.BAI_DU_MAP
                            )
                        ) {
                            MapUtil.openBaiDuNavi(this@MainActivity3X5WebViewNengLian, 0.0, 0.0, null,latitude, longitude, name);
                        } else {
                            toast("请先安装百度地图");
                        }
                    }
                    2 -> {
                        if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian,
                                Global.TEN_XUN_MAP
                            )
                        ) {
                            val gpsdouble = MapUtil.bd09_To_Gcj02(latitude, longitude);
                            MapUtil.openTencentMap(this@MainActivity3X5WebViewNengLian, 0.0, 0.0, null,gpsdouble.get(0), gpsdouble.get(1), name);
                            mwebView.post {
                                mwebView.loadUrl("javascript:appBackJsToMap(200)")
                            }
                        } else {
                            toast("请先安装腾讯地图");
                        }
                    }
                }

            }
            // The menu is shown on the UI thread because this bridge call may arrive on another
            // thread.
            runOnUiThread { bottomMenuFragment.show() }

        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun toGuide(json: String) {
            val type = JSONObject(json).optString("type")
            val name = JSONObject(json).optString("name")
            val latitude = JSONObject(json).optString("latitude")
            val longitude = JSONObject(json).optString("longitude")
            when(type) {
                "2"-> {
                    if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian, Global.GAO_DE_MAP)) {
                        val gpsdouble = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble())
                        MapUtil.openGaoDeNavi(this@MainActivity3X5WebViewNengLian, 0.0, 0.0, null,gpsdouble.get(0), gpsdouble.get(1), name);
                        mwebView.post {
                            mwebView.loadUrl("javascript:appBackJsToMap(200)")
                        }
                    } else {
                        mwebView.post {
                            mwebView.loadUrl("javascript:appBackJsToMap(-200)")
                        }
                    }
                }
                "3" -> {
                    if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian, Global.BAI_DU_MAP)) {
                        MapUtil.openBaiDuNavi(this@MainActivity3X5WebViewNengLian, 0.0, 0.0, null,latitude.toDouble(), longitude.toDouble(), name);
                        mwebView.post {
                            mwebView.loadUrl("javascript:appBackJsToMap(200)")
                        }
                    } else {
                        mwebView.post {
                            mwebView.loadUrl("javascript:appBackJsToMap(-200)")
                        }
                    }
                }
                "4" -> {
                    if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian, Global.TEN_XUN_MAP)) {
                        val gpsdouble = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble());
                        MapUtil.openTencentMap(this@MainActivity3X5WebViewNengLian, 0.0, 0.0, null,gpsdouble.get(0), gpsdouble.get(1), name);
                        mwebView.post {
                            mwebView.loadUrl("javascript:appBackJsToMap(200)")
                        }
                    } else {
                        mwebView.post {
                            mwebView.loadUrl("javascript:appBackJsToMap(-200)")
                        }
                    }
                }
            }
        }

        /**
         * Gives any URL to the system in a new task, so it opens outside this WebView.
         */
        @JavascriptInterface
        fun toAppOutWebViev(path: String) {
            val intent =  Intent(Intent.ACTION_VIEW, Uri.parse(path))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        @JavascriptInterface
        fun toAppMarket() {
            // Tries the three store packages in a fixed order and uses the first installed one to
            // open this app's details page. If none is found, it opens a web download page and
            // shows a toast.
            runOnUiThread {
                var isAppMarket = false;
                var packageName = "";

                if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian,Global.MarketPackageName_HuaWei)) {
                    packageName = Global.MarketPackageName_HuaWei;
                    isAppMarket = true;
                } else if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian,Global.MarketPackageName_XiaoMi)) {
                    packageName = Global.MarketPackageName_XiaoMi;
                    isAppMarket = true;
                } else if(IsInstallApp.isInstallApp(this@MainActivity3X5WebViewNengLian,Global.MarketPackageName_YYB)) {
                    packageName = Global.MarketPackageName_YYB;
                    isAppMarket = true;
                }
                if(isAppMarket) {
                    val appPackage = this@MainActivity3X5WebViewNengLian.packageName // 包名
                    var uri = Uri.parse("market://details?id=$appPackage");
                    var goToMarket =  Intent(Intent.ACTION_VIEW, uri);
                    if(!TextUtils.isEmpty(packageName)) {
                        goToMarket.setPackage(packageName);
                    }
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } else {
                    // 没有安装要跳转的应用商店或者没有安装应用商店
                    var uri = Uri.parse("https://sj.qq.com/");
                    var intent =  Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    toast("请下载应用宝，更新最新app哦");
                }

            }
        }

        @JavascriptInterface
        fun getAndroidStatusBarHeight() {
            try {
                // Reports the status bar height in dp. The pixel height from LxStatusBarTool is
                // converted with px2dip.
                val statusBarHeight = LxStatusBarTool.getStatusbarHeight(this@MainActivity3X5WebViewNengLian)
                val loadUrl = "javascript:appBackJsToAndroidStatusBarHeight(${LxSmallTool.px2dip(this@MainActivity3X5WebViewNengLian, statusBarHeight.toFloat())})"
                mwebView.post { mwebView.loadUrl(loadUrl) }
            }catch (e: java.lang.Exception) {
            }
        }

        @JavascriptInterface
        fun openAndroidStatusBar() {
            runOnUiThread {
                try {
                    // Makes the StatusView placeholder visible and then confirms with 200. If the
                    // view is missing, the exception is swallowed and no reply is sent.
                    findViewById<StatusView>(R.id.StatusView).visibility = View.VISIBLE
                    mwebView.post { mwebView.loadUrl("javascript:appBackJsToopenAndroidStatusBar(200)") }
                }catch (e: java.lang.Exception) {
                }
            }
        }
        @JavascriptInterface
        fun closeAndroidStatusBar() {
            runOnUiThread {
                try {
                    // Hides the StatusView with GONE, so the layout closes the space it took.
                    findViewById<StatusView>(R.id.StatusView).visibility = View.GONE
                    mwebView.post { mwebView.loadUrl("javascript:appBackJsTocloseAndroidStatusBar(200)") }
                }catch (e: java.lang.Exception) {
                }
            }
        }

        @JavascriptInterface
        fun finishAndroidTaoYouJiApp() {
            try {
                // Closes every activity that AppManager tracks, not only this one.
                AppManager.getAppManager().finishAllActivity();
            } catch (e: java.lang.Exception) {
            }
        }

        @JavascriptInterface
        fun getAndroidImsi() {
            try {
                // Without READ_PHONE_STATE it asks with reqPermissions_getIMSI, and the page gets
                // its answer from onRequestPermissionsResult instead of here.
                if (ActivityCompat.checkSelfPermission(this@MainActivity3X5WebViewNengLian, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@MainActivity3X5WebViewNengLian, arrayOf(Manifest.permission.READ_PHONE_STATE), reqPermissions_getIMSI);
                } else {
                    try {
                        var imsi = CommonUtils.getIMSI(this@MainActivity3X5WebViewNengLian)
                        if (TextUtils.isEmpty(imsi)) {
                            backJSgetImsiFail()
                        } else {
                            backJSgetImsiSuccess(imsi)
                        }
                    } catch (e: java.lang.Exception) {
                        backJSgetImsiFail()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.toString()
                backJSgetImsiFail()
            }
        }

        @JavascriptInterface
        fun getAndroidUUID() {
            try {
                // The Android ID is sent as a quoted string, and a failure is sent as the number
                // -200, so the page can tell the two apart by type.
                val loadUrljs = "javascript:appBackJsgetAndroidUUID('${CommonUtils.getAndroidId(this@MainActivity3X5WebViewNengLian)}')"
                webView.post {
                    webView.loadUrl(loadUrljs)
                }
            } catch (e : Exception) {
                webView.post {
                    webView.loadUrl("javascript:appBackJsgetAndroidUUID(-200)")
                }
            }
        }

        @JavascriptInterface
        fun getAndroidNetwork() {
            val networkState = CommonUtils.getNetworkState(this@MainActivity3X5WebViewNengLian)
            var type = ""
            // States 0 to 5 map to labels, and any other value sends an empty string.
            when(networkState) {

                0 -> type = "没有网络"
                1 -> type = "WIFI"
                2 -> type = "2G"
                3 -> type = "3G"
                4 -> type = "4G"
                5 -> type = "5G"
            }
            val loadUrljs = "javascript:appBackJsgetAndroidNetwork('${type}')"
            webView.post {
                webView.loadUrl(loadUrljs)
            }
        }

        @JavascriptInterface
        fun getAndroidUseragent() {
            // The settings are read on the UI thread. The user agent is sent inside single quotes.
            runOnUiThread {
                try {
                    val loadUrljs = "javascript:appBackJsgetAndroidUseragent('${webView.settings.userAgentString}')"
                    webView.post {
                        webView.loadUrl(loadUrljs)
                    }
                } catch (e : Exception) {
                    webView.post {
                        webView.loadUrl("javascript:appBackJsgetAndroidUseragent(-200)")
                    }
                }
            }
        }

        @JavascriptInterface
        fun openNewPage(url:String) {
            try {
                // Opens the URL in another MainActivity3X5WebView, stacked on top of this page.
                MainActivity3X5WebView.startActivity(this@MainActivity3X5WebViewNengLian, url)
            }catch (e: java.lang.Exception){
            }
        }

        @JavascriptInterface
        fun closeNewPage() {
            try {
                // Closes only this screen, whatever page is showing.
                finish()
            }catch (e: java.lang.Exception){
            }
        }

        @JavascriptInterface
        fun clearCache() {
            try {
                // Clearing runs on a background thread, and each step has its own try so one
                // failure does not skip the rest. 200 is posted after all steps even if some
                // failed, and -200 only if the thread cannot be started.
                Thread{
                try {
                    CookieManager.getInstance().removeAllCookies(null);
                } catch (e: java.lang.Exception) {
                }
                try {
                    WebStorage.getInstance().deleteAllData();
                } catch (e: java.lang.Exception) {
                }
                try {
                    WebViewDatabase.getInstance(this@MainActivity3X5WebViewNengLian).clearUsernamePassword()
                } catch (e: java.lang.Exception) {
                }
                try {
                    WebViewDatabase.getInstance(this@MainActivity3X5WebViewNengLian).clearHttpAuthUsernamePassword()
                } catch (e: java.lang.Exception) {
                }
                try {
                    WebViewDatabase.getInstance(this@MainActivity3X5WebViewNengLian).clearFormData()
                } catch (e: java.lang.Exception) {
                }

                webView.post {
                    webView.loadUrl("javascript:appBackJsToClearCache(200)")
                }
                }.start()
            }catch (e: Exception){
                webView.post {
                    webView.loadUrl("javascript:appBackJsToClearCache(-200)")
                }
            }

        }

        @JavascriptInterface
        fun toWechatMiniProgram(json: String) {
            try {
                // Expects type, userName and path. path is set only when it is non-empty. 200
                // means the launch request was sent, not that the mini program opened.
                val miniprogramType: Int = JSONObject(json).optInt("type")
                val userName: String = JSONObject(json).optString("userName")
                val path: String = JSONObject(json).optString("path")
                val api: IWXAPI = WXAPIFactory.createWXAPI(this@MainActivity3X5WebViewNengLian, Global.APP_ID_toxiaochengxu)
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName // 填小程序原始id
                if (!TextUtils.isEmpty(path)) {
                    req.path = path //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                }
                req.miniprogramType = miniprogramType // 可选打开 开发版，体验版和正式版
                api.sendReq(req)
                webView.post {
                    webView.loadUrl("javascript:appbackJStoWechatMiniProgram(200)")
                }
            }catch (e : Exception) {
                webView.post {
                    webView.loadUrl("javascript:appbackJStoWechatMiniProgram(-200)")
                }
            }

        }

        @JavascriptInterface
        fun chooseContact() {
            // Without permission it asks under App.reqcodechooseContact, and
            // onRequestPermissionsResult then opens the same picker. The chosen number comes back
            // through onActivityResult.
            if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebViewNengLian, Manifest.permission.READ_CONTACTS)) {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this@MainActivity3X5WebViewNengLian, "需要读取联系人权限，才能正常使用功能", App.reqcodechooseContact, Manifest.permission.READ_CONTACTS)
            }else{
                val intent =  Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI)
                startActivityForResult(intent, App.reqcodechooseContact)
            }
        }
    }


    /**
     * flag 0 shares to a chat and 1 to the timeline. Any other flag keeps the request's default
     * scene. The WeChat API object is created and registered once and then reused, while
     * WechatUtils sends the image.
     */
    fun wxshare(flag: Int, bitmap: Bitmap) {
        val msg = SendMessageToWX.Req()
        when (flag) {
            0 -> msg.scene = SendMessageToWX.Req.WXSceneSession
            1 -> msg.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        try {
            if (iwxapi == null) {
                iwxapi = WXAPIFactory.createWXAPI(this@MainActivity3X5WebViewNengLian, Global.APP_ID, true)
                iwxapi!!.registerApp(Global.APP_ID);
            }
        } catch (e: java.lang.Exception) {
        }
        WechatUtils.getInstance(this@MainActivity3X5WebViewNengLian).sendImageToWeiXin(bitmap, msg.scene)
    }


    /**
     * While the WebView has history, back only goes back one page. super.onKeyUp is skipped, so
     * the activity stays open.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //处理返回事件
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return false
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Crop choice from setGetPhoneImgIsCrop, read once by toSelectPhoto and then reset.
     */
    var photoIsCrop = false
    /**
     * Created on the first wxshare call and kept for later shares.
     */
    var iwxapi: IWXAPI? = null
    /**
     * Receives ShareWXEvent posts on the main thread and passes their code to appbackJSshareToWX,
     * closing the flow that shareToWX started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: ShareWXEvent) {
        val loadUrljs = "javascript:appbackJSshareToWX(${message.code})"
        webView.post {
            webView.loadUrl(loadUrljs)
        }
    }

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a payment result map, and SDK_AUTH_FLAG is
     * matched but does nothing.
     */
    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                try {
                    // msg.obj must be a String-to-String map. Anything else throws, and the catch
                    // drops the message without a reply.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultInfo = payResult.getResult() // 同步返回需要验证的信息
                    val resultStatus = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        webView.post {
                            webView.loadUrl("javascript:appbackJSpayForAlipay(200)")
                        }
                    } else {
                        webView.post {
                            webView.loadUrl("javascript:appbackJSpayForAlipay(-200)")
                        }
                    }
                } catch (e: java.lang.Exception) {

                }
            } else if (msg.what == SDK_AUTH_FLAG) {
            }
        }
    }


    /**
     * Failures are sent as the number -200 and successes as a quoted string, so the page can tell
     * them apart by type.
     */
    fun backJSgetImeiFail() {
        webView.post { webView.loadUrl("javascript:appBackJsgetAndroidImei(-200)") }
    }

    fun backJSgetImeiSuccess(imei: String) {
        val js = "javascript:appBackJsgetAndroidImei(" + "'" + imei + "'" + ")"
        webView.post { webView.loadUrl(js) }
    }

    fun backJSgetImsiFail() {
        webView.post { webView.loadUrl("javascript:appBackJsgetAndroidImsi(-200)") }
    }


    fun backJSgetImsiSuccess(imsi: String) {
        val js = "javascript:appBackJsgetAndroidImsi(" + "'" + imsi + "'" + ")"
        webView.post { webView.loadUrl(js) }
    }

    /**
     * Permission request codes for the IMEI and IMSI lookups, matched in
     * onRequestPermissionsResult.
     */
    var reqPermissions_getIMI = 18201
    var reqPermissions_getIMSI = 18202

    /**
     * Filled from the cache by getlocation. An empty curCity means location is unknown, and
     * getlocation then reports failure.
     */
    var curCity = ""
    var curProvince = ""

    /**
     * Failure message for getlocation, set to a default text the first time it is needed while
     * empty.
     */
    var dingweiErrorInfo = ""

    companion object {
        /**
         * Every screen of this kind reads its page from the "url" extra set here. No
         * FLAG_ACTIVITY_NEW_TASK is added, so the context is used as is to start it.
         */
        fun startActivity(context: Context, url: String) {
            val intent = Intent()
            intent.setClass(context, MainActivity3X5WebViewNengLian::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * Tear-down order: load a blank page, stop loading, detach from the parent, clear history,
     * then destroy. Each step has its own try so a failure does not skip the rest. removeAllViews
     * also removes any other children of the WebView's parent.
     */
    override fun onDestroy() {
        if (webView != null) {
            //加载空内容
            try {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                //停止加载
                webView.stopLoading()
            }catch (e: Exception){

            }

            //移除WebView
            try {
                (webView.parent as ViewGroup).removeAllViews()
            }catch (e: Exception){

            }

            try {
                webView.clearHistory()
            }catch (e: Exception){

            }

            //destroy
            try {
                webView.destroy()
            }catch (e: Exception){

            }

        }
        // super.onDestroy is called after the WebView is destroyed, so the base class tears down
        // last.
        super.onDestroy()
    }
}
