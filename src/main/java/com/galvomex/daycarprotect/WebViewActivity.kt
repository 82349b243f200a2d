/*
 * Shows a web page, passed in by URL, in a full-screen WebView under a top bar whose title follows
 * the loaded page. The companion startActivity puts the address in the intent, and loadWebView
 * reads it back from initView. The WebViewClient keeps http(s) navigation inside the WebView,
 * hands the two payment-app schemes to the system, and consumes every other scheme. The left-back
 * control and the hardware back key step back through WebView history first; the other back
 * control always closes the screen.
 */
package com.galvomex.daycarprotect

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.galvomex.daycarprotect.base.BaseActivity

class WebViewActivity : BaseActivity() {
    companion object{
        /**
         * The page address travels under the "url" extra key, which loadWebView reads back, so the
         * key in both places must stay the same.
         */
        fun startActivity(context: Context, url : String){
            var intent = Intent()
            intent.setClass(context, WebViewActivity::class.java)
            intent.putExtra("url",url)
            context.startActivity(intent)
        }
    }
    /**
     * This layout has to provide the webView, middle_text, rl_top_leftBack2 and rl_top_leftBack111
     * views, which are all found by id elsewhere in this class.
     */
    override fun layoutId(): Int {
        return R.layout.activity_main2
    }

    override fun initView() {
        // Any exception from the status bar or WebView setup is caught and dropped, so the screen
        // still opens but may show no page.
        try {
            setNoStatusBar()//修改为沉浸式
            loadWebView()
        }catch (e: Exception){

        }
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.rl_top_leftBack2).setOnClickListener {
          finish()
        }
        findViewById<RelativeLayout>(R.id.rl_top_leftBack111).setOnClickListener {
            // With page history this only goes back one entry; the screen closes only when the
            // history is empty.
            if(findViewById<WebView>(R.id.webView).canGoBack()){
                findViewById<WebView>(R.id.webView).goBack()
            }else{
                finish()
            }
        }
    }

    override fun initData() {

    }

    fun loadWebView() {
        var webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)

        findViewById<WebView>(R.id.webView).getSettings().setDefaultTextEncodingName("UTF-8");
        //支持js
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true);
        //图片加载
        findViewById<WebView>(R.id.webView).getSettings().setBlockNetworkImage(false);
        // DOM storage is on so that pages which use localStorage or sessionStorage work.
        findViewById<WebView>(R.id.webView).getSettings().setDomStorageEnabled(true);
        // With true, the disk cache is dropped too, so each opening fetches the page again; the
        // cache is per-application, so other WebViews lose theirs as well.
        findViewById<WebView>(R.id.webView).clearCache(true);
        var pageUrl = intent.getStringExtra("url")

        webView.setWebViewClient(object :WebViewClient(){
            // App schemes are handed to the system (true); http(s) links return false, so the
            // WebView follows them in place.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("lmj","url:"+url)
                val url = url!!
                // The pay link is opened as a VIEW intent by whatever app handles that scheme, and
                // returning true stops the WebView from loading it.
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // This branch also catches links starting with "alipays:", because they begin
                    // with "alipay" too; if no app takes the intent, the exception shows an
                    // install prompt.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        AlertDialog.Builder(this@WebViewActivity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton(
                                "立即安装",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        val alipayUrl = Uri.parse("https://d.alipay.com")
                                        startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                alipayUrl
                                            )
                                        )
                                    }
                                }).setNegativeButton("取消", null).show()
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    return false
                } else return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    // An empty or null title leaves the header text unchanged, and any failure
                    // here is swallowed.
                    var pageTitle = view!!.title
                    if(!TextUtils.isEmpty(pageTitle)){
                        findViewById<TextView>(R.id.middle_text).text = pageTitle
                    }
                }catch (e: Exception){

                }
            }
        })
        webView.loadUrl(pageUrl)
    }

    /**
     * While the WebView has history, back only steps back a page; otherwise the key goes to the
     * default activity handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK
            && findViewById<WebView>(R.id.webView).canGoBack()
        ) {
            findViewById<WebView>(R.id.webView).goBack()
            return false
        }
        return super.onKeyUp(keyCode, event)
    }
}
