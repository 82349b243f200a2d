/*
 * Hosts a Tencent X5 WebView that loads the page named by the "url" extra, and exposes a
 * JavaScript bridge named taoyouAppNative through which the page asks for native services such as
 * location, QR scanning, contacts, clipboard, map navigation, WeChat sharing and cache clearing.
 * Bridge calls arrive off the UI thread and usually answer later by loading a javascript: URL that
 * calls a page function, mostly with 200 for success and -200 for failure. Requests that need a
 * permission or another activity are split across the bridge method, onRequestPermissionsResult
 * and onActivityResult, matched by request code. Shared fields such as mUploadMsgs, QR_ShowXC and
 * h5SelectFileType carry state between those steps. The WebView client sends app-scheme links to
 * external apps and opens other hosts in WebViewActivity, and it records payment and referer state
 * that onResume and a relaunched instance use later.
 */
package com.galvomex.daycarprotect

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.PermissionRequest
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
import com.galvomex.daycarprotect.util.IsInstallApp
import com.galvomex.daycarprotect.util.MapUtil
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

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import sc.com.househiremanger.imageselector.ImageSelectorUtil

/**
 * The activity, its WebChromeClient, its WebViewClient and the AndroidtoJs bridge all read and
 * write the same fields declared in this class, so changing one field can affect navigation,
 * permission handling and page callbacks together.
 */
class MainActivity3X5WebView : BaseActivity() {

    /**
     * Launch helper used by other screens and by this class itself. The "url" extra it stores is
     * read again by loadWebView for the first load, for the Referer header and for the user-agent
     * suffix, and it is also the reference host in the geolocation, web-permission and
     * link-routing checks.
     */
    companion object {
        fun startActivity(context: Context, url: String) {
            val intent = Intent()
            intent.setClass(context, MainActivity3X5WebView::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * Set from the page through setbackNeedConfirm. When it is true, the hardware back key in
     * onKeyUp asks for confirmation first. The two toolbar back buttons wired in initListener do
     * not check it.
     */
    var backNeedConfirm = false
    /**
     * True only when the launch URL's wx_referer_auth parameter contains xiaojvRrfer. Each
     * loadWebView call resets and recomputes it, and onResume reads it.
     */
    var isXiaoJv = false

    private var firstTime: Long = 0

    /**
     * Only clears the WebView's back history. This method does not load any new page itself.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            findViewById<WebView>(R.id.webView).clearHistory()
        } catch (e: Exception) {
        }

    }

    /**
     * Tears the WebView down in a fixed order: blank the content, stop loading, detach it from its
     * parent, clear its history and finally destroy it. Each step has its own try block, so a
     * failure in one step still lets the later steps run. super.onDestroy runs last.
     */
    override fun onDestroy() {
        val webView = findViewById<WebView>(R.id.webView)
        if (findViewById<WebView>(R.id.webView) != null) {
            try {
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                findViewById<WebView>(R.id.webView).stopLoading()
            } catch (e: Exception) {
            }
            // removeAllViews on the parent detaches every child of that container, not only the
            // WebView. Detaching comes before destroy because a WebView should be out of the view
            // hierarchy when it is destroyed.
            try {
                (findViewById<WebView>(R.id.webView).parent as ViewGroup).removeAllViews()
            } catch (e: Exception) {
            }
            try {
                webView.clearHistory()
            } catch (e: Exception) {
            }
            try {
                webView.destroy()
            } catch (e: Exception) {
            }
        }
        super.onDestroy()
    }


    /**
     * Handles the user's return from a payment app. isToWxPay is set when a WeChat pay or Alipay
     * link is launched, isXiaoJv comes from the launch referer, and curUrl holds the return URL
     * captured in shouldOverrideUrlLoading. isToWxPay is reset only inside this branch, so it
     * stays true after a return that does not meet the other conditions.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (isToWxPay && isXiaoJv&&curUrl.contains("epower-thanos-app")) {
                isToWxPay = false
                // The code extracted from curUrl is appended to xiaojvCharge along with the fixed
                // source and channel parameters. Clearing curUrl afterwards makes this reload
                // happen only once for each captured URL.
                val urlPramNameAndValueHandleXaoJVcode = CommonUtils.getUrlPramNameAndValueHandleXaoJVcode(curUrl)
                findViewById<WebView>(R.id.webView).loadUrl(xiaojvCharge + "&code=" + urlPramNameAndValueHandleXaoJVcode + "&source=62&am_channel=62")
                curUrl = ""
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Initialised in initView before the page is loaded. The bridge's getlocation,
     * saveValueByTaoYouAndroidApp and getValueByTaoYouAndroidApp read and write this same cache.
     */
    lateinit var aCache: ACache
    override fun initView() {
        try {
            setNoStatusBar()
            aCache = ACache.get(this)
            // If storage or fine-location permission is missing, the request is throttled using
            // the time of the last request, stored under Global.RequestAddressPermissionTime3.
            // When all three permissions are already granted, the page loads at once.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val rationale = "需要存储和定位权限，方便给您展示精确的信息？"
                val currentTimeMillis = System.currentTimeMillis()
                val asString = ACache.get(this).getAsString(Global.RequestAddressPermissionTime3)
                if (!TextUtils.isEmpty(asString)) {
                    val lastRequestTime = asString.toLong()
                    // Example: a stored time of 1,000,000 and a current time of 1,050,000 give
                    // time = 50,000 ms. If that is below Global.minJianGeTime, the page loads
                    // without asking.
                    val time = currentTimeMillis - lastRequestTime
                    // 距上次申请不足两天时不再重复申请
                    if (time < Global.minJianGeTime) {
                        loadWebView()
                    } else {
                        // When a request is sent, the page is not loaded here. Loading then waits
                        // for onRequestPermissionsResult on a grant, or for onPermissionsDenied.
                        EasyPermissions.requestPermissions(this, rationale, reqCode_qx_loaction, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                } else {
                    EasyPermissions.requestPermissions(this, rationale, reqCode_qx_loaction, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                }
                // The current time is stored on every path where a permission is missing,
                // including the throttled one. So each launch inside the interval restarts the
                // interval from that launch.
                aCache.put(Global.RequestAddressPermissionTime3, currentTimeMillis.toString())
            } else {
                loadWebView()
            }

        } catch (e: java.lang.Exception) {
        }

    }

    @SuppressLint("SetTextI18n", "WrongConstant")
    override fun initListener() {

        // rl_top_leftBack2 always closes the screen. rl_top_leftBack111 first steps back through
        // the WebView history and closes the screen only when there is no history left.
        findViewById<RelativeLayout>(R.id.rl_top_leftBack2).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_top_leftBack111).setOnClickListener {
            if (findViewById<WebView>(R.id.webView).canGoBack()) findViewById<WebView>(R.id.webView).goBack() else finish()
        }
    }

    override fun initData() {

    }

    /**
     * EasyPermissions callback. A refused location request still loads the page, so the web
     * content opens without location access.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == reqCode_qx_loaction) {
            loadWebView()

        }
    }

    /**
     * Single dispatcher for every runtime-permission result raised from this screen, keyed by the
     * request code each caller used. Each branch checks only grantResults[0], the first permission
     * in the original request: WRITE_EXTERNAL_STORAGE for the location request and CAMERA for the
     * file-chooser request. An empty result array makes that index throw, and the outer catch only
     * prints the stack trace.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == reqCode_qx_loaction) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadWebView()
                }
            } else if (requestCode == App.reqcodechooseContact) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), App.reqcodechooseContact)
                }
            } else if (requestCode == reqCode_qx_camera) {
                // Second half of scanQrcode. The scanner opens with the QR_ShowXC value stored
                // when the page asked, and its result returns under req_res_qrcode.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(this, CaptureActivity::class.java)
                    intent.putExtra("showXC", QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
            } else if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
                // Second half of onShowFileChooser. On refusal the pending file callback receives
                // null, which releases the page's file input, and the field is cleared so it is
                // never answered twice.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toSelectPhoto()
                } else {
                    mUploadMsgs?.onReceiveValue(null)
                    mUploadMsgs = null
                }
            } else if (requestCode == reqPermissions_getIMI) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        val imei = CommonUtils.getIMEI(this)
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
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        val imsi = CommonUtils.getIMSI(this)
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
     * Collects the results of activities started for the page and turns each into a javascript:
     * callback. All branches run inside one try, so an unexpected null, such as a missing data
     * intent, only prints a stack trace and sends no reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == App.reqcodechooseContact) {
                // Contact pick: the picked contact's _ID is read, its phone rows are queried by
                // CONTACT_ID, and the first number found is sent to appbackJSchooseContact.
                var cursor: Cursor? = null
                var phoneCursor: Cursor? = null
                try {
                    val resolver = contentResolver
                    cursor = resolver.query(data!!.data!!, null, null, null, null)
                    if (cursor != null) {
                        cursor.moveToFirst()
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                        phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null)
                        if (phoneCursor != null) {
                            // A contact with no phone rows leaves phoneCursor empty, so getString
                            // throws and the catch logs it without replying. Spaces and the +86
                            // prefix are removed, so "+86 100 2000 3000" becomes "10020003000".
                            phoneCursor.moveToFirst()
                            var phoneNum: String = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            phoneNum = phoneNum.replace(" ", "")
                            phoneNum = phoneNum.replace("+86", "")
                            val jsCodeStr = "javascript:appbackJSchooseContact('" + phoneNum.trim() + "')"
                            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
                        }
                    } else {
                        toast("获取失败")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Both cursors are closed in finally, whether the lookup succeeded or threw.
                    phoneCursor?.close()
                    cursor?.close()
                }
            } else if (requestCode == REQUEST_SELECT_FILE_CODE) {
                // ImagePicker result: a cancel answers the pending file callback with null. Any
                // result code other than RESULT_CODE_ITEMS, or a null data intent, returns without
                // answering.
                if (resultCode == RESULT_CANCELED) {
                    try {
                        if (mUploadMsgs != null) {
                            mUploadMsgs!!.onReceiveValue(null)
                            mUploadMsgs = null
                        }
                    } catch (e: Exception) {
                    }
                    return
                }
                if (resultCode != ImagePicker.RESULT_CODE_ITEMS || data == null) {
                    return
                }
                try {
                    @Suppress("UNCHECKED_CAST")
                    val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                    // Only the first picked image is turned into a content Uri and delivered. The
                    // callback is cleared after delivery so it fires once. A normal finish returns
                    // before the null-delivery block below, which runs only when the extraction
                    // threw.
                    if (images.size > 0) {
                        val imgfile = File(images[0].path)
                        val intent = Intent()
                        val imgUri: Uri = FileUtil.file2Uri(this, imgfile)!!
                        intent.data = imgUri
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadMsgs == null) {
                                return
                            }
                            mUploadMsgs!!.onReceiveValue(arrayOf(imgUri))
                            mUploadMsgs = null
                            return
                        }
                    }
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (mUploadMsgs != null) {
                        mUploadMsgs!!.onReceiveValue(null)
                        mUploadMsgs = null
                    }
                } catch (e: Exception) {
                }
            } else if (requestCode == req_res_qrcode) {
                // Scanner result: a null data intent or a result other than RESULT_OK sends the
                // number -200. Otherwise the scanned text is sent as a quoted string.
                if (data != null) {
                    val extras = data.extras
                    if (resultCode == RESULT_OK) {
                        // Backslash is escaped first, so the backslashes added for quotes,
                        // newlines and carriage returns are not doubled. This keeps the text a
                        // valid single-quoted JavaScript literal; for example, it's becomes it\'s.
                        val qrResult = extras!!.getString("result_string")
                                ?.replace("\\", "\\\\")?.replace("'", "\\'")
                                ?.replace("\n", "\\n")?.replace("\r", "\\r")
                        val jsCodeStr = "javascript:appBackJsQrcode('" + qrResult + "')"
                        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
                        return
                    }
                    findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsQrcode(-200)") }
                    return
                }
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsQrcode(-200)") }
            } else if (requestCode == 200) {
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
                val jsCodeStr = "javascript:appBackJsgetOnelocationAddr('" + Gson().toJson(bean) + "')"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // With backNeedConfirm set, a dialog decides; otherwise the WebView steps back if it can.
        // Returning false without calling super stops the Activity's default back handling from
        // also finishing the screen. Only when there is no history does super handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backNeedConfirm) {
                val dialog = android.app.AlertDialog.Builder(this)
                dialog.setTitle("确认")
                dialog.setMessage("确认返回吗？")
                dialog.setNegativeButton("取消", null)
                // Confirming clears backNeedConfirm before navigating, so later back presses go
                // straight through until the page sets the flag again.
                dialog.setPositiveButton("确定") { _, _ ->
                    backNeedConfirm = false
                    if (findViewById<WebView>(R.id.webView).canGoBack()) findViewById<WebView>(R.id.webView).goBack() else finish()
                }
                dialog.show()
                return false
            }
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
                return false
            }
            return super.onKeyUp(keyCode, event)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun layoutId(): Int {
        return R.layout.activity_main3
    }

    /**
     * Last FileChooserParams passed to onShowFileChooser, stored next to the mUploadMsgs callback
     * it came with.
     */
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
    @SuppressLint("JavascriptInterface", "ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun loadWebView() {

        // Configures the WebView, installs the JS bridge and both clients, derives the Referer
        // header and the user-agent suffix from the launch URL, and then loads that URL. It is
        // reached from initView, onRequestPermissionsResult and onPermissionsDenied.
        val mWebView = findViewById<WebView>(R.id.webView)
        try {
            mWebView.clearHistory()
        } catch (e: Exception) {

        }
        val mWebSettings = mWebView.settings
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        mWebSettings.javaScriptEnabled = true
        // Page scripts see the bridge as window.taoyouAppNative. Its methods are called on a
        // background thread, which is why they move UI work with post or runOnUiThread.
        mWebView.addJavascriptInterface(AndroidtoJs(mWebView, this), "taoyouAppNative")

        // LOAD_NO_CACHE set here is overwritten by LOAD_DEFAULT later in this method, and the user
        // agent set here may later gain a ttcbseq suffix. Where a setting is applied twice, the
        // later value wins.
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebSettings.userAgentString = "Mozilla/5.0 (Linux; Android 9; COL-AL10 Build/HUAWEICOL-AL10; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/69.0.3497.100 Mobile Safari/537.36"
        mWebSettings.useWideViewPort = true
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.builtInZoomControls = true
        //设置是否触摸缩放
        mWebSettings.setSupportZoom(true)
        mWebView.requestFocusFromTouch()

        findViewById<WebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8"//设置网页编码
        //支持js
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // 设置允许加载图片
        findViewById<WebView>(R.id.webView).settings.blockNetworkImage = false
        // 隐藏横向滚动条
        findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false
        // 隐藏纵向滚动条
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, stored under the app's cache
        // directory.
        findViewById<WebView>(R.id.webView).settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())//设置web缓存
        val appCacheDir = this.applicationContext.cacheDir.absolutePath
        findViewById<WebView>(R.id.webView).settings.setAppCachePath(appCacheDir)
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)
        mWebSettings.setAllowFileAccessFromFileURLs(true)
        mWebSettings.setAllowUniversalAccessFromFileURLs(true)
        // 启用地理定位
        mWebSettings.setGeolocationEnabled(true)
        // 设置定位的数据库路径
        mWebSettings.setGeolocationDatabasePath(this.applicationContext.getDir("database", Context.MODE_PRIVATE).path)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_COMPATIBILITY_MODE lets an https page load some http subresources
            // while blocking others.
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        mWebView.webChromeClient = (object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback) {
                if (Uri.parse(origin).host != Uri.parse(intent.getStringExtra("url")).host) {
                    callback.invoke(origin, false, false)
                    return
                }
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Legacy file-chooser entry point. It only records the callback in uploadMsg.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                Log.i("lmj", "aaa")
                this@MainActivity3X5WebView.uploadMsg = uploadMsg
            }

            // Returning true claims the file request, so filePathCallback must be answered exactly
            // once. Every refusal or cancel path passes null, and a successful pick passes a
            // one-element Uri array in toSelectPhoto.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                try {
                    mUploadMsgs = filePathCallback
                    this@MainActivity3X5WebView.fileChooserParams = fileChooserParams
                    h5SelectFileType = if (fileChooserParams?.acceptTypes?.any { it.contains("video/") } == true) 2 else 1
                    // If camera and storage are already granted, the picker opens immediately.
                    // Otherwise a dialog explains the need, and the answer arrives in
                    // onRequestPermissionsResult under RC_CAMERA_AND_EXTERNAL_STORAGE_webselect.
                    if (EasyPermissions.hasPermissions(this@MainActivity3X5WebView, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        toSelectPhoto()
                    } else {
                        var dialog = AlertDialog.Builder(this@MainActivity3X5WebView)
                        dialog.setTitle("提示")
                        dialog.setMessage("我们需要您的拍照和存储权限，才能正常访问文件功能哦？")
                        dialog.setNegativeButton("取消") { _, _ ->
                            mUploadMsgs?.onReceiveValue(null)
                            mUploadMsgs = null
                        }
                        dialog.setPositiveButton("同意") { _, _ ->
                            EasyPermissions.requestPermissions(this@MainActivity3X5WebView, "需要拍照和存储权限", RC_CAMERA_AND_EXTERNAL_STORAGE_webselect, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        }.show()
                    }

                } catch (e: ActivityNotFoundException) {
                }
                return true
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Web permission requests are granted in full only to the launch URL's host
                    // and denied for every other origin.
                    if (request?.origin?.host == Uri.parse(intent.getStringExtra("url")).host) request?.grant(request.resources) else request?.deny()
                }
            }
        })
        // Extra request headers shared by the first load and every same-host load in
        // shouldOverrideUrlLoading. The map is filled only when the launch URL carries
        // wx_referer_auth, and then it holds a Referer.
        var webviewHead = mutableMapOf<String, String>()
        mWebView.webViewClient = (object : WebViewClient() {
            // Every SSL error cancels the load.
            override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
                try {
                    handler!!.cancel()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageStarted(view: com.tencent.smtt.sdk.WebView?, url: String?, favicon: Bitmap?) {
                try {
                    // showLoading and dismissLoading come from the base class and wrap each page
                    // load between onPageStarted and onPageFinished.
                    showLoading()
                } catch (e: java.lang.Exception) {
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("lmj", "url:" + url)
                return if (url!!.startsWith("androidamap://route")) {
                    try {
                        // A route link first steps the WebView back off the page that issued it,
                        // then hands the link to an installed app. If no app can open it, a toast
                        // is shown.
                        view!!.goBack()
                    } catch (e: java.lang.Exception) {

                    }
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(this@MainActivity3X5WebView, "未安装高德的客户端", Toast.LENGTH_LONG).show()
                    }
                    true
                } else if (url.startsWith("http://m.amap.com/callAPP?")) {
                    try {
                        // Links with this prefix open in a new instance of this activity instead
                        // of loading in place.
                        MainActivity3X5WebView.startActivity(this@MainActivity3X5WebView, url)
                    } catch (e: java.lang.Exception) {

                    }
                    return true
                } else if (url.startsWith("androidamap:")) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {

                    }
                    true
                } else if (url.startsWith("bdapp:")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    true
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // WeChat pay links set isToWxPay so that onResume can act when the user
                    // returns from the payment app.
                    isToWxPay = true
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // Payment pages reopen in a new instance with wx_referer_auth set to
                    // preUrlyuming, the scheme and host of the last same-host page. The new
                    // instance's loadWebView decodes that parameter into a Referer header, and
                    // this instance then finishes.
                    MainActivity3X5WebView.startActivity(this@MainActivity3X5WebView, url + "&wx_referer_auth=" + preUrlyuming)
                    finish()
                    true
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // Alipay links also set isToWxPay. If no app can open the link, the flag
                        // is reset and a dialog offers to install the app.
                        isToWxPay = true
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: java.lang.Exception) {
                        isToWxPay = false
                        // 未安装支付宝，做相应提示
                        android.app.AlertDialog.Builder(this@MainActivity3X5WebView).setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装") { _, _ ->
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://d.alipay.com")))
                                }
                                .setNegativeButton("取消", null).show()
                    }
                    true
                } else if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url))
                        mContext!!.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    true
                } else {
                    // An http(s) link whose host differs from the launch URL's host opens in
                    // WebViewActivity instead of here.
                    if (Uri.parse(url).host != Uri.parse(intent.getStringExtra("url")).host) {
                        WebViewActivity.startActivity(this@MainActivity3X5WebView, url)
                        return true
                    }
                    try {
                        // For links containing the same marker substring that onResume checks,
                        // plus a code, curUrl captures the redirect or return target so onResume
                        // can use it after payment.
                        if (url.contains("epower-thanos-app") && url.contains("code")) {
                            val redirectKey = "&redirect_url="
                            if (url.contains("redirect_url")) {
                                curUrl = url.split(redirectKey)[1]
                                val s = URLEncoder.encode("&source=62&am_channel=62", "utf-8")
                                curUrl += s
                                curUrl = URLDecoder.decode(curUrl, "utf-8")
                            } else {
                                val returnKey = "&return_url="
                                if (url.contains(returnKey)) {
                                    curUrl = url.split(returnKey)[1]
                                    val s = URLEncoder.encode("&source=62&am_channel=62", "utf-8")
                                    curUrl += s
                                    curUrl = URLDecoder.decode(curUrl, "utf-8")
                                    curUrl = URLDecoder.decode(curUrl, "utf-8")
                                }
                            }

                        }
                    } catch (e: java.lang.Exception) {
                    }



                    val myUrl = url
                    if (myUrl.startsWith("https://") || myUrl.startsWith("http://")) {
                        var scheme = ""
                        val tempUrl: String
                        if (myUrl.startsWith("https://")) {
                            tempUrl = myUrl.replace("https://", "")
                            scheme = "https://"

                        } else if (myUrl.startsWith("http://")) {
                            tempUrl = myUrl.replace("http://", "")
                            scheme = "http://"
                        } else {
                            tempUrl = myUrl
                        }
                        val host = tempUrl.split("/")[0]
                        preUrlyuming = scheme + host
                    }
                    // Loading here, instead of returning false, lets the webviewHead headers (the
                    // Referer) go with every same-host navigation.
                    view!!.loadUrl(myUrl, webviewHead)
                    true
                }
            }

            override fun onPageFinished(view: com.tencent.smtt.sdk.WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    dismissLoading()
                } catch (e: java.lang.Exception) {
                }

            }

        })
        val url = intent.getStringExtra("url")
        // isXiaoJv is reset before parsing, so a failed parse leaves it false for this load.
        isXiaoJv = false
        try {
            var wx_referer_authMap = CommonUtils.urlSplit(url)
            wx_referer_auth = wx_referer_authMap["wx_referer_auth"] ?: ""
            if (!TextUtils.isEmpty(wx_referer_auth)) {
                if (wx_referer_auth.contains(xiaojvRrfer)) {
                    isXiaoJv = true
                }
                webviewHead["Referer"] = URLDecoder.decode(wx_referer_auth, "utf-8")
            }

        } catch (e: java.lang.Exception) {
        }
        mWebView.getSettings().setDomStorageEnabled(true)
        try {
            // Everything after the first ttcbseq= in the launch URL is appended to the user agent
            // after a space, so ...&ttcbseq=AB12 adds " AB12". A null url makes !! throw into the
            // catch, leaving the user agent unchanged.
            if (url!!.contains("ttcbseq=")) {
                mWebView.settings.userAgentString = mWebView.settings.userAgentString + " " + url.split("ttcbseq=")[1]
            }
        } catch (e: java.lang.Exception) {
        }
        // These settings repeat, and partly override, the earlier block. In particular, cacheMode
        // ends as LOAD_DEFAULT.
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // 支持缩放
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The first load uses the same launch URL and header map that the link router relies on.
        mWebView.loadUrl(intent.getStringExtra("url"), webviewHead)
    }

    inner class AndroidtoJs(var mwebView: WebView, var mcontext: Context) {

        var adsonReward: Boolean = false
        @JavascriptInterface
        fun setbackNeedConfirm(code: String) {
            try {
                // Only the exact string "1" turns the confirmation on; any other value turns it
                // off. The page is acknowledged with 200.
                backNeedConfirm = code == "1"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSsetbackNeedConfirm(200)") }
            } catch (e: java.lang.Exception) {
            }

        }


        @JavascriptInterface
        fun getOnelocationAddrByCity(city: String) {
            // Opens MapBaiDuActivity for the given city when the GPS provider is on. Otherwise the
            // user is sent to location settings under request code 11111, which no
            // onActivityResult branch handles, so the page gets no reply on that path.
            runOnUiThread {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    MapBaiDuActivity.startActivityByCity(this@MainActivity3X5WebView, city)
                } else {
                    toast("请开启定位服务")
                    val settingsIntent: Intent = Intent()
                    settingsIntent.action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(settingsIntent, 11111)
                }
            }
        }

        @JavascriptInterface
        fun getlocation() {
            // 本页没有定位监听，用首页缓存的定位
            curlat = aCache.getAsString(Global.LOCATION_latitude)?.toDoubleOrNull() ?: curlat
            curlon = aCache.getAsString(Global.LOCATION_longitude)?.toDoubleOrNull() ?: curlon
            curCity = aCache.getAsString(Global.LOCATION_CITY) ?: curCity
            curProvince = aCache.getAsString(Global.LOCATION_PROVINCE) ?: curProvince
            val backJSLocationBean = BackJSLocationBean()
            if (!TextUtils.isEmpty(curCity)) {
                val g84 = MapUtil.gcj02_To_Gps84(curlat, curlon)
                backJSLocationBean.latitude = g84[0]
                backJSLocationBean.longitude = g84[1]
                backJSLocationBean.city = curCity
                backJSLocationBean.province = curProvince
                backJSLocationBean.code = 200
                backJSLocationBean.msg = "成功"
            } else {
                backJSLocationBean.code = -200
                if (TextUtils.isEmpty(dingweiErrorInfo)) {
                    dingweiErrorInfo = "定位失败"
                }
                backJSLocationBean.msg = dingweiErrorInfo
            }

            val jsCodeStr = "javascript:appbackJSgetLocation(" + "'" + Gson().toJson(backJSLocationBean) + "'" + ")"
            mwebView.post { mwebView.loadUrl(jsCodeStr) }
        }

        @JavascriptInterface
        fun updateH5(downloadPath: String) {
            // Shows a non-cancelable dialog with a progress layout, then downloads downloadPath
            // into the app's external h5zip directory and forces a fresh download. Passing true to
            // setPath marks that path as a directory. Progress and completion go to
            // MainActivity3X5WebView4H5DaoHangUpdateH5Listener, which receives the dialog and both
            // views.
            runOnUiThread {
                var builder = android.app.AlertDialog.Builder(this@MainActivity3X5WebView)
                builder.setCancelable(false)
                var dialog = builder.create()
                dialog.show()

                var contentView: View = LayoutInflater.from(this@MainActivity3X5WebView).inflate(R.layout.dlg_updateh5, null)

                var tvProgressBar = contentView.findViewById<ProgressBar>(R.id.tvProgressBar)

                var tvNum = contentView.findViewById<TextView>(R.id.tvNum)

                dialog.setContentView(contentView)
                val dTask = MainActivity3X5WebView4H5DaoHangUpdateH5Listener(dialog, this@MainActivity3X5WebView, tvProgressBar, tvNum)
                FileDownloader.setup(this@MainActivity3X5WebView)
                FileDownloader.getImpl().create(downloadPath)
                        .setPath(getExternalFilesDir("h5zip")!!.absolutePath, true)
                        .setForceReDownload(true)
                        .setListener(dTask)
                        .start()
            }
        }

        @JavascriptInterface
        fun copyToPasteboard(copyStr: String) {
            try {
                // Places the text on the system clipboard and answers 200, or -200 if the
                // clipboard call throws.
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
                mwebView.post { mwebView.loadUrl("javascript:appbackJScopyToPasteboard(200)") }
            } catch (e: java.lang.Exception) {
                mwebView.post { mwebView.loadUrl("javascript:appbackJScopyToPasteboard(-200)") }
            }
        }

        @JavascriptInterface
        fun callPhone(phoneStr: String) {
            val uri = Uri.parse("tel:" + phoneStr)
            // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, so
            // no call permission is involved.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = uri
            startActivity(intent)
        }

        @JavascriptInterface
        fun setScreenAlwaysOn(type: String) {
            // Window flags are changed on the UI thread. "1" keeps the screen on, "0" releases it,
            // and any other value changes nothing. No reply is sent.
            runOnUiThread {
                try {
                    if (type == "1") {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else if (type == "0") {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                } catch (e: java.lang.Exception) {
                }
            }
        }

        @JavascriptInterface
        fun scanQrcode(type: String) {
            runOnUiThread {
                // type is stored in QR_ShowXC before the permission check, because the
                // permission-result branch reads that field later to build the scanner intent.
                QR_ShowXC = type
                if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebView, Manifest.permission.CAMERA)) {
                    android.app.AlertDialog.Builder(this@MainActivity3X5WebView)
                            .setTitle("扫一扫")
                            .setMessage("获取你的相机和存储权限，为了方便您更快捷的找到对应的商品服务")
                            .setPositiveButton("确认") { _, _ ->
                                EasyPermissions.requestPermissions(this@MainActivity3X5WebView, "需要相机权限，才能正常使用功能",
                                        reqCode_qx_camera, Manifest.permission.CAMERA)
                            }
                            .setNegativeButton("取消", null)
                            .show()
                } else {
                    val intent = Intent(this@MainActivity3X5WebView, CaptureActivity::class.java)
                    intent.putExtra("showXC", QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
            }
        }

        @JavascriptInterface
        fun scanQrcode() {
            // This overload takes no argument and reuses whatever QR_ShowXC the last call set, or
            // "0" if none did.
            runOnUiThread {
                if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebView, Manifest.permission.CAMERA)) {
                    android.app.AlertDialog.Builder(this@MainActivity3X5WebView)
                            .setTitle("扫一扫")
                            .setMessage("获取你的相机和存储权限，为了方便您更快捷的找到对应的商品服务")
                            .setPositiveButton("确认") { _, _ ->
                                EasyPermissions.requestPermissions(this@MainActivity3X5WebView, "需要相机权限，才能正常使用功能",
                                        reqCode_qx_camera, Manifest.permission.CAMERA)
                            }
                            .setNegativeButton("取消", null)
                            .show()
                } else {
                    val intent = Intent(this@MainActivity3X5WebView, CaptureActivity::class.java)
                    intent.putExtra("showXC", QR_ShowXC)
                    startActivityForResult(intent, req_res_qrcode)
                }
            }
        }

        /*存储： data: {“key": "abc", "value": { "data": "something", "key": "friends" } }
        取回： data: {"key" : "abc", "value": { "data": "something", "key": "friends"  } }
        */
        @JavascriptInterface
        fun saveValueByTaoYouAndroidApp(json: String) {
            try {
                // optString on a nested object returns its JSON text, so the value is cached as a
                // JSON string under the given key. A malformed argument is ignored, and no reply
                // is sent in either case.
                val key = JSONObject(json).optString("key")
                val value = JSONObject(json).optString("value")
                aCache.put(key, value)
            } catch (e: java.lang.Exception) {

            }

        }

        @JavascriptInterface
        fun getValueByTaoYouAndroidApp(getKey: String) {
            try {
                var value = "null"
                val asString = aCache.getAsString(getKey)
                if (!TextUtils.isEmpty(asString)) {
                    value = asString.trim()
                }
                // The reply is hand-built JSON. A cached value starting with { or a missing value
                // (the literal null) is inserted raw, and anything else is quoted. Example: key k
                // holding abc gives {"key":"k","value":"abc"}, and an absent key gives
                // {"key":"k","value":null}.
                val backJson = "{\"key\":\"" + getKey + "\",\"value\":" + (if (value.startsWith("{") || value == "null") {
                    value
                } else {
                    JSONObject.quote(value)
                }) + "}"

                // The JSON is escaped the same way as QR results so that it survives inside a
                // single-quoted JavaScript string.
                val jsCodeStr = "javascript:appBackJsTogetValueByTaoYouAndroidApp(" + "'" + backJson.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r") + "'" + ")"
                mwebView.post { mwebView.loadUrl(jsCodeStr) }
            } catch (e: java.lang.Exception) {
            }

        }

        @Throws(JSONException::class)
        @JavascriptInterface
        fun startNavi(json: String) {
            // optDouble gives NaN for missing coordinates. Menu positions 0, 1 and 2 follow the
            // order in which the three map items are added.
            val name = JSONObject(json).optString("name")
            val latitude = JSONObject(json).optDouble("latitude")
            val longitude = JSONObject(json).optDouble("longitude")


            runOnUiThread {
                BottomMenuFragment(this@MainActivity3X5WebView)
                        .addMenuItems(MenuItem("高德地图"))
                        .addMenuItems(MenuItem("百度地图"))
                        .addMenuItems(MenuItem("腾讯地图"))
                        .setOnItemClickListener { view, position ->
                            when (position) {
                                // Items 0 and 2 convert the coordinates with MapUtil.bd09_To_Gcj02
                                // and reply 200. Item 1 passes them unchanged and sends no reply.
                                // When the chosen map app is not installed, only a toast is shown
                                // and the page gets no reply.
                                2 -> {
                                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.TEN_XUN_MAP)) {
                                        val gcj02 = MapUtil.bd09_To_Gcj02(latitude, longitude)
                                        MapUtil.openTencentMap(this@MainActivity3X5WebView, 0.0, 0.0, null, gcj02[0],
                                                gcj02[1], name)
                                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                                    } else {
                                        toast("请先安装腾讯地图")
                                    }
                                }
                                1 -> {

                                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.BAI_DU_MAP)) {

                                        MapUtil.openBaiDuNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, latitude, longitude, name)

                                    } else {
                                        toast("请先安装百度地图")
                                    }

                                }
                                0 -> {
                                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.GAO_DE_MAP)) {
                                        val gcj02 = MapUtil.bd09_To_Gcj02(latitude, longitude)

                                        MapUtil.openGaoDeNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, gcj02[0],
                                                gcj02[1], name)
                                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                                    } else {
                                        toast("请先安装高德地图")
                                    }
                                }
                            }
                        }.show()
            }

        }

        @Throws(JSONException::class)
        @JavascriptInterface
        fun toGuide(json: String) {
            val type = JSONObject(json).optString("type")//2 高德地图 3 百度地图 4 腾讯地图


            val name = JSONObject(json).optString("name")
            val latitudeStr = JSONObject(json).optString("latitude")
            val longitudeStr = JSONObject(json).optString("longitude")


            when (type) {


                "2" -> {

                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.GAO_DE_MAP)) {
                        MapUtil.openGaoDeNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, latitudeStr.toDouble(),
                                longitudeStr.toDouble(), name)
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                    } else {
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(-200)") }
                    }
                }
                "3" -> {
                    // For type 3 the coordinates go through MapUtil.gcj02_To_Bd09 before the Baidu
                    // call, which takes the result in [0], [1] order.
                    val gcj02 = MapUtil.gcj02_To_Bd09(latitudeStr.toDouble(), longitudeStr.toDouble()//latitude,longitude
                    )
                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.BAI_DU_MAP)) {
                        MapUtil.openBaiDuNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, gcj02[0], gcj02[1], name)
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                    } else {
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(-200)") }
                    }
                }
                "4" -> {
                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.TEN_XUN_MAP)) {
                        MapUtil.bd09_To_Gcj02(latitudeStr.toDouble(), longitudeStr.toDouble())//latitude,longitude
                        MapUtil.openTencentMap(this@MainActivity3X5WebView, 0.0, 0.0, null, latitudeStr.toDouble(), longitudeStr.toDouble(),
                                name)
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                    } else {
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(-200)") }
                    }
                }
            }
        }

        @JavascriptInterface
        fun toAppOutWebViev(path: String) {
            // Hands any URI to the system with FLAG_ACTIVITY_NEW_TASK. A URI that no app handles
            // throws ActivityNotFoundException out of the bridge call.
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)

        }

        @JavascriptInterface
        fun rewardVideo() {

        }

        @JavascriptInterface
        fun toAppMarket() {
            runOnUiThread {
                var pkgName = ""
                var isInstallApp = false
                if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.MarketPackageName_HuaWei)) {
                    pkgName = Global.MarketPackageName_HuaWei
                    isInstallApp = true

                } else if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.MarketPackageName_XiaoMi)) {
                    pkgName = Global.MarketPackageName_XiaoMi
                    isInstallApp = true
                } else if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, Global.MarketPackageName_YYB)) {
                    pkgName = Global.MarketPackageName_YYB
                    isInstallApp = true
                }
                if (isInstallApp) {
                    val uri = Uri.parse("market://details?id=" + this@MainActivity3X5WebView.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (!TextUtils.isEmpty(pkgName)) {
                        intent.setPackage(pkgName)
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                } else {
                    val uri = Uri.parse("https://sj.qq.com/")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    toast("请下载应用宝，更新最新app哦")
                }
            }
        }


        @JavascriptInterface
        fun getAndroidStatusBarHeight() {

            try {
                // Reports the status-bar height converted from pixels with LxSmallTool.px2dip, as
                // a bare number.
                val sbHeightPx = LxStatusBarTool.getStatusbarHeight(this@MainActivity3X5WebView)
                val sbHeightDp = LxSmallTool.px2dip(this@MainActivity3X5WebView, sbHeightPx)
                val jsCodeStr = "javascript:appBackJsToAndroidStatusBarHeight(" + sbHeightDp + ")"
                mwebView.post { mwebView.loadUrl(jsCodeStr) }
            } catch (e: java.lang.Exception) {
            }
        }

        @JavascriptInterface
        fun openAndroidStatusBar() {
            // Shows the StatusView and acknowledges with 200; closeAndroidStatusBar below hides it
            // with View.GONE and acknowledges the same way.
            runOnUiThread {
                try {
                    findViewById<StatusView>(R.id.StatusView).setVisibility(View.VISIBLE)
                    mwebView.post { mwebView.loadUrl("javascript:appBackJsToopenAndroidStatusBar(200)") }
                } catch (e: java.lang.Exception) {
                }
            }
        }

        @JavascriptInterface
        fun closeAndroidStatusBar() {
            runOnUiThread {
                try {
                    findViewById<StatusView>(R.id.StatusView).setVisibility(View.GONE)
                    mwebView.post { mwebView.loadUrl("javascript:appBackJsTocloseAndroidStatusBar(200)") }
                } catch (e: java.lang.Exception) {
                }
            }
        }




        @JavascriptInterface
        fun canOpenAlipayAuth() {
            // 传递参数给js，让js判断是否安装了支付宝
            val packages = mcontext.packageManager.getInstalledPackages(0)
            for (i in packages.indices) {
                val packageInfo = packages[i]
                if ("com.eg.android.AlipayGphone" == packageInfo.packageName) {
                    mwebView.post { mwebView.loadUrl("javascript:appbackJStoCanOpenAlipayAuth(" + 1 + ")") }
                    return
                }
            }

            mwebView.post { mwebView.loadUrl("javascript:appbackJStoCanOpenAlipayAuth(" + 0 + ")") }
        }

        @JavascriptInterface
        fun finishAndroidTaoYouJiApp() {
            try {
                // Closes every activity tracked by AppManager. Nothing is reported back to the
                // page.
                AppManager.getAppManager().finishAllActivity()
            } catch (e: java.lang.Exception) {
            }

        }

        @JavascriptInterface
        fun getAndroidImsi() {
            // Without READ_PHONE_STATE, the request goes through ActivityCompat, and the answer
            // comes later from onRequestPermissionsResult under reqPermissions_getIMSI. With the
            // permission, the IMSI is read at once. Empty, failing and refused reads all report
            // -200.
            try {
                if (ActivityCompat.checkSelfPermission(this@MainActivity3X5WebView, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@MainActivity3X5WebView, arrayOf(Manifest.permission.READ_PHONE_STATE), reqPermissions_getIMSI)
                } else {
                    try {
                        val imsi = CommonUtils.getIMSI(this@MainActivity3X5WebView)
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
                backJSgetImsiFail()
            }
        }


        @JavascriptInterface
        fun chooseContact() {
            // Either requests READ_CONTACTS, whose grant in onRequestPermissionsResult opens the
            // picker, or opens the picker directly. In both cases the number reaches the page from
            // onActivityResult.
            if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebView, Manifest.permission.READ_CONTACTS)) {
                EasyPermissions.requestPermissions(this@MainActivity3X5WebView, "需要读取联系人权限，才能正常使用功能",
                        App.reqcodechooseContact, Manifest.permission.READ_CONTACTS)
            } else {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                startActivityForResult(intent, App.reqcodechooseContact)
            }
        }

        @JavascriptInterface
        fun setReferer(str: String) {

        }

        @JavascriptInterface
        fun getAndroidUUID() {
            // Sends the Android ID as a quoted string, or the number -200 if reading it throws.
            try {
                val jsCodeStr = "javascript:appBackJsgetAndroidUUID(" + "'" + CommonUtils.getAndroidId(this@MainActivity3X5WebView) + "'" + ")"
                mwebView.post { mwebView.loadUrl(jsCodeStr) }
            } catch (e: Exception) {
                mwebView.post { mwebView.loadUrl("javascript:appBackJsgetAndroidUUID(" + -200 + ")") }
            }
        }

        @JavascriptInterface
        fun getAndroidNetwork() {
            // Maps CommonUtils.getNetworkState codes 0 to 5 to labels. Any other code sends an
            // empty string.
            var workState = ""
            val networkState = CommonUtils.getNetworkState(this@MainActivity3X5WebView)
            when (networkState) {
                0 -> workState = "没有网络"// 没有网络
                1 -> workState = "WIFI"// Wifi
                2 -> workState = "2G"
                3 -> workState = "3G"
                4 -> workState = "4G"
                5 -> workState = "5G"
            }

            mwebView.post { mwebView.loadUrl("javascript:appBackJsgetAndroidNetwork(" + "'" + workState + "'" + ")") }
        }

        @JavascriptInterface
        fun getAndroidUseragent() {
            // Reports the current user-agent string, including any ttcbseq suffix added by
            // loadWebView.
            try {
                val jsCodeStr = "javascript:appBackJsgetAndroidUseragent('" + findViewById<WebView>(R.id.webView).settings.userAgentString + "')"
                mwebView.post { mwebView.loadUrl(jsCodeStr) }
            } catch (e: java.lang.Exception) {
                mwebView.post { mwebView.loadUrl("javascript:appBackJsgetAndroidUseragent(" + -200 + ")") }
            }
        }

        @JavascriptInterface
        fun openNewPage(url: String) {
            // Opens url in a new instance of this activity, which then derives its own referer,
            // user agent and host checks from that url.
            try {
                MainActivity3X5WebView.startActivity(this@MainActivity3X5WebView, url)
            } catch (e: Exception) {
            }
        }
        @JavascriptInterface
        fun openNewPageNengLian(url: String) {
            // Works like openNewPage but launches MainActivity3X5WebViewNengLian.
            try {
                MainActivity3X5WebViewNengLian.startActivity(this@MainActivity3X5WebView, url)
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun closeNewPage() {
            try {
                finish()
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun clearCache() {
            // Clears cookies, web storage, saved credentials and form data on a background thread,
            // with each step guarded separately. So 200 is sent once all steps have run, even if
            // some failed, and -200 is sent only if the thread could not be started.
            try {
                Thread(Runnable {
                    try {
                        CookieManager.getInstance().removeAllCookies(null)
                    } catch (e: Exception) {
                    }
                    try {
                        WebStorage.getInstance().deleteAllData()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebViewDatabase.getInstance(this@MainActivity3X5WebView).clearUsernamePassword()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebViewDatabase.getInstance(this@MainActivity3X5WebView).clearHttpAuthUsernamePassword()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebViewDatabase.getInstance(this@MainActivity3X5WebView).clearFormData()
                    } catch (e: java.lang.Exception) {
                    }
                    findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsToClearCache(" + 200 + ")") }
                }).start()
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsToClearCache(" + -200 + ")") }
            }
        }

        @JavascriptInterface
        fun toWechatMiniProgram(json: String) {
            try {
                // type is read with optInt, so a missing type gives 0, and path is set only when
                // non-empty. The reply is 200 whenever sendReq is reached without throwing.
                val type = JSONObject(json).optInt("type")
                val userName = JSONObject(json).optString("userName")
                val miniprogramUrl = JSONObject(json).optString("path")
                val wxapi = WXAPIFactory.createWXAPI(this@MainActivity3X5WebView, Global.APP_ID_toxiaochengxu)
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName
                if (!TextUtils.isEmpty(miniprogramUrl)) {
                    req.path = miniprogramUrl
                }
                req.miniprogramType = type

                wxapi.sendReq(req)
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJStoWechatMiniProgram(" + 200 + ")") }
            } catch (e: java.lang.Exception) {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJStoWechatMiniProgram(" + -200 + ")") }
            }
        }


        @JavascriptInterface
        fun setGetPhoneImgIsCrop(code: Int) {
            // Only 0 and 1 change photoIsCrop; other codes leave it unchanged. 200 is sent in
            // every case.
            when (code) {
                0 -> {
                    this@MainActivity3X5WebView.photoIsCrop = false
                }

                1 -> {
                    this@MainActivity3X5WebView.photoIsCrop = true
                }

            }
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSsetGetPhoneImgIsCrop(" + 200 + ")") }

        }

        @JavascriptInterface
        fun setChooseImageType(code: Int) {
            // Codes 1, 2 and 3 set chooseImageType, and any other code keeps the previous value.
            // The reply is 200 either way.
            when (code) {
                1 -> {
                    this@MainActivity3X5WebView.chooseImageType = 1
                }
                2 -> {
                    this@MainActivity3X5WebView.chooseImageType = 2
                }
                3 -> {
                    this@MainActivity3X5WebView.chooseImageType = 3
                }

            }
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSChooseImageType(" + 200 + ")") }

        }

        @JavascriptInterface
        fun getOnelocationAddr() {
            // Same GPS check as getOnelocationAddrByCity, but opens MapBaiDuActivity without a
            // city.
            runOnUiThread {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    MapBaiDuActivity.startActivity(this@MainActivity3X5WebView)
                } else {
                    toast("请开启定位服务")
                    val settingsIntent: Intent = Intent()
                    settingsIntent.action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(settingsIntent, 11111)
                }
            }
        }

        //保存图片到本地
        @JavascriptInterface
        fun saveImgToPhone(img: String) {
            var code = -200
            try {
                // Expects a data URL and decodes only the text after the first "base64,". A string
                // without that marker makes split()[1] throw, leaving code at -200. 200 is sent
                // only when FileUtil returns a file that exists.
                val savedFile = FileUtil.saveBase64toFile(img.split("base64,")[1], this@MainActivity3X5WebView)
                if (savedFile != null && savedFile.exists()) {
                    code = 200
                }
            } catch (e: java.lang.Exception) {
            }
            val jsCodeStr = "javascript:appbackJSsaveImgToPhone(" + code + ")"
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
        }

        @JavascriptInterface
        fun shareToWX(img: String) {
            // Decodes the data URL payload into a Bitmap and shares it to a WeChat chat (scene 0).
            // Failures here reply -200, and a success reply comes later through onGetMessage.
            try {
                val bitmap = Base64Util.decode(img.split("base64,")[1])
                this@MainActivity3X5WebView.wxshare(0, bitmap)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSshareToWX(" + -200 + ")") }
            }
        }

        @JavascriptInterface
        fun shareToWXPYQ(img: String) {
            // Same as shareToWX but with scene 1, the timeline. Its failures also reply through
            // appbackJSshareToWX.
            try {
                val bitmap = Base64Util.decode(img.split("base64,")[1])
                this@MainActivity3X5WebView.wxshare(1, bitmap)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSshareToWX(" + -200 + ")") }
            }
        }

    }


    /**
     * Chooses the WeChat scene from type: 0 for chat, 1 for timeline, and any other value keeps
     * the Req default. It creates and registers iwxapi once, on first use, then passes the bitmap
     * and scene to WechatUtils to send.
     */
    fun wxshare(type: Int, bitmap: Bitmap) {
        val req = SendMessageToWX.Req()
        when (type) {
            0 -> req.scene = SendMessageToWX.Req.WXSceneSession
            1 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        try {
            if (iwxapi == null) {
                iwxapi = WXAPIFactory.createWXAPI(this@MainActivity3X5WebView, Global.APP_ID, true)
                iwxapi!!.registerApp(Global.APP_ID)
            }

        } catch (e: java.lang.Exception) {
        }
        WechatUtils.getInstance(this).sendImageToWeiXin(bitmap, req.scene)

    }

    /**
     * Pending file-chooser callbacks. onShowFileChooser sets mUploadMsgs, which must be answered
     * exactly once and then set to null; every delivery and cancel path in this class does both.
     */
    var uploadMsg: ValueCallback<Uri>? = null
    private var mUploadMsgs: ValueCallback<Array<Uri>>? = null

    @SuppressLint("NewApi")
    fun toSelectPhoto() {
        // Opens the single-image or video selector, depending on h5SelectFileType. It answers
        // mUploadMsgs with a one-element Uri array, or with null on an empty selection or an
        // error. The video branch also resets h5SelectFileType to 1 once it answers, ready for the
        // next request.
        if (h5SelectFileType == 1) {
            ImageSelectorUtil.selectSingleImage(this) {
                if (it != null && it.size > 0) {
                    try {
                        // Images use androidQToPath and videos use realPath as the file location
                        // before FileUtil.file2Uri turns it into a Uri. A null Uri makes !! throw
                        // into the catch, which answers null.
                        val imgfile = File(it[0].androidQToPath)

                        val intent = Intent()
                        val imgUri : Uri = FileUtil.file2Uri(this@MainActivity3X5WebView, imgfile)!!
                        intent.data = imgUri
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadMsgs != null) {
                                mUploadMsgs!!.onReceiveValue(arrayOf(imgUri))
                                mUploadMsgs = null
                            } else {
                                return@selectSingleImage
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        try {
                            if (mUploadMsgs != null) {
                                mUploadMsgs!!.onReceiveValue(null)
                                mUploadMsgs = null
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                } else {
                    try {
                        if (mUploadMsgs != null) {
                            mUploadMsgs!!.onReceiveValue(null)
                            mUploadMsgs = null
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        } else if (h5SelectFileType == 2) {
            ImageSelectorUtil.selectVideo(this) {
                if (it != null && it.size > 0) {
                    try {
                        val imgfile = File(it[0].realPath)

                        val intent = Intent()
                        val imgUri : Uri = FileUtil.file2Uri(this@MainActivity3X5WebView, imgfile)!!
                        intent.data = imgUri
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadMsgs != null) {
                                mUploadMsgs!!.onReceiveValue(arrayOf(imgUri))
                                mUploadMsgs = null
                                h5SelectFileType = 1
                            } else {
                                return@selectVideo
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        try {
                            if (mUploadMsgs != null) {
                                mUploadMsgs!!.onReceiveValue(null)
                                mUploadMsgs = null
                                h5SelectFileType = 1
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                } else {
                    try {
                        if (mUploadMsgs != null) {
                            mUploadMsgs!!.onReceiveValue(null)
                            mUploadMsgs = null
                            h5SelectFileType = 1
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }

    /**
     * Reply helpers shared by the direct bridge path and the permission-result path. Failures send
     * the number -200, and successes send the identifier as a quoted string.
     */
    fun backJSgetImeiFail() {
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsgetAndroidImei(" + -200 + ")") }

    }

    fun backJSgetImeiSuccess(imei: String) {
        val jsCodeStr = "javascript:appBackJsgetAndroidImei(" + "'" + imei + "'" + ")"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
    }

    fun backJSgetImsiFail() {
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsgetAndroidImsi(" + -200 + ")") }

    }

    fun backJSgetImsiSuccess(imsi: String) {
        val jsCodeStr = "javascript:appBackJsgetAndroidImsi(" + "'" + imsi + "'" + ")"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
    }


    /**
     * Created on the first wxshare call and reused afterwards.
     */
    var iwxapi: IWXAPI? = null

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult. Each must stay
     * distinct from the other codes this screen uses, including App.reqcodechooseContact and the
     * literals 200 and 11111.
     */
    val reqCode_qx_loaction = 2001
    val reqCode_qx_camera = 2002
    val req_res_qrcode = 1001
    /**
     * Substring of wx_referer_auth that sets isXiaoJv and so enables the reload in onResume.
     */
    val xiaojvRrfer = "xiaojukeji"
    /**
     * Return URL captured from marker links in shouldOverrideUrlLoading. onResume empties it after
     * use.
     */
    var curUrl = ""

    /**
     * Set when a payment app is launched from a link and checked in onResume.
     */
    var isToWxPay = false

    var photoIsCrop = false
    var chooseImageType = 1
    val REQUEST_SELECT_FILE_CODE = 5011
    var wx_referer_auth = ""

    /**
     * Scheme and host of the last same-host link, forwarded as wx_referer_auth when tenpay pages
     * are opened.
     */
    var preUrlyuming = ""

    /**
     * Base charge URL to which onResume appends the code and the fixed source parameters.
     */
    val xiaojvCharge = "https://static.am.xiaojukeji.com/cf-terminal/epower/epower-thanos-app/pages/cost-confirm/index.html?openKey=chengduzhongyincharge&payBack=1"


    var h5SelectFileType = 1 //1.选择图片 2.选择视频

    /**
     * Fallback location values for getlocation when the cache lacks an entry. An empty curCity is
     * what makes getlocation report failure.
     */
    var curlat = 0.0
    var curlon = 0.0
    var curCity = ""
    var curProvince = ""
    var dingweiErrorInfo = ""

    @SuppressLint("JavascriptInterface")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(myEvent: ShareWXEvent) {
        val jsCodeStr = "javascript:appbackJSshareToWX(" + myEvent.code + ")"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(jsCodeStr) }
    }

    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {

                SDK_PAY_FLAG -> {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val payResult = PayResult(msg.obj as Map<String, String>)

                        payResult.getResult()
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {//9000 成功
                            val result = "200"
                            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay($result)") }
                        } else {
                            val result = "-200"
                            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay($result)") }

                        }
                    } catch (e: java.lang.Exception) {

                    }


                }
                SDK_AUTH_FLAG -> {
                }

                else -> {
                }
            }
        }
    }
    /**
     * Scanner option passed to CaptureActivity as the showXC extra. scanQrcode(type) sets it, and
     * the no-argument overload and the permission-result path reuse it.
     */
    var QR_ShowXC = "0"
    /**
     * Request code that ties the file-chooser permission dialog to its branch in
     * onRequestPermissionsResult.
     */
    val RC_CAMERA_AND_EXTERNAL_STORAGE_webselect = 10112
    /**
     * Request codes for the phone-state permission requests, matched in onRequestPermissionsResult
     * to choose between the IMEI and IMSI replies.
     */
    var reqPermissions_getIMI = 18201
    var reqPermissions_getIMSI = 18202

}
