/*
 * Base class for the app's screens. onCreate inflates the layout from layoutId(), registers the
 * activity with AppManager and EventBus, then calls initView, initData and initListener in that
 * order. The companion object's flag and timestamp are shared by every subclass: onTrimMemory sets
 * them when the UI is hidden, and onResume uses them to decide whether to reopen
 * SplashActivityAds. Permission results are routed through EasyPermissions into the callbacks
 * here, and the loading helpers reuse the single hud field.
 */
package com.galvomex.daycarprotect.base

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.hazz.kotlinmvp.base.IBaseView
import com.evravia.slideback.slide.SlideBackActivity
import com.galvomex.daycarprotect.R
import com.galvomex.daycarprotect.SplashActivityAds
import com.galvomex.daycarprotect.util.AppManager
import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool
import com.galvomex.daycarprotect.view.loading.KyLoadingBuilder
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : SlideBackActivity(), EasyPermissions.PermissionCallbacks ,IBaseView{
    /**
     * Null until onCreate assigns the activity itself.
     */
    var mContext: Context? = null
    /**
     * Created lazily by initLoadingDialog; showLoading(String) replaces it on every call.
     */
    var hud: KyLoadingBuilder? = null
    //抽象类，必须实现
    abstract fun layoutId(): Int

    /**
     * Runs after initView, so it can use views that initView has already looked up.
     */
    abstract fun initData()

    abstract fun initView()

    /**
     * Runs last, once the views and data are in place.
     */
    abstract fun initListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        AppManager.getAppManager().addActivity(this)
        mContext=this
        // Registration is wrapped in try so that an EventBus failure, such as a subclass having no
        // @Subscribe methods, does not stop the rest of onCreate.
        try {
            EventBus.getDefault().register(this)
        }catch (e:Exception){
        }
        initView()
        initData()
        initListener()
        // The safe call skips layouts that have no rl_top_leftBack view, because findViewById
        // returns null for them.
        findViewById<RelativeLayout>(R.id.rl_top_leftBack)?.setOnClickListener{
            finish()
        }
    }

    override fun onTrimMemory(level: Int) {
        // The flag and time are recorded only when the whole UI goes out of view, not for other
        // trim levels.
        if (TRIM_MEMORY_UI_HIDDEN == level) {
            mIsBackground = true
            sbackBackgroudTime=System.currentTimeMillis();
            Log.i("zzr","应用退出到后台")
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Example: the app is hidden at t=0 and resumed at 90000 ms, so elapsed is at least
            // 60000 and the splash opens. If it is resumed at 30000 ms, nothing opens. The flag is
            // cleared either way, so a later resume does not count the same absence again.
            if (mIsBackground){
                mIsBackground=false;
                // The timestamp starts at -1, which guards against a resume before any background
                // time has been recorded.
                if (sbackBackgroudTime>0){
                    var elapsed= System.currentTimeMillis() - sbackBackgroudTime;
                    if(elapsed>=1*60*1000){
                        SplashActivityAds.startActivity(this);
                    }
                }
            }

        }catch (e:Exception){

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getAppManager().finishActivity(this)
        EventBus.getDefault().unregister(this)
    }

    //设置沉浸式状态栏
    fun transparencyBar() {
        // On API 21 and above, the status bar becomes transparent and the content is laid out
        // beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上
            val window = getWindow()
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //更改状态栏为透明色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT);
            //内容延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // On API 19–20, only the translucent-status flag is set. Below 19, nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4以上
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
    //重新设置沉浸式状态栏
    fun setNoStatusBar() {
        LxStatusBarTool.translucent(this);
        LxStatusBarTool.setStatusBarLightMode(this);
    }

    //显示软键盘
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
    //隐藏软键盘
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The soft keyboard is hidden through the given EditText's window token, with no extra
        // flags.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }
    //点击其他位置隐藏软键盘

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // An Activity's onTouchEvent only receives touches that no view consumed. On such a
        // lift-up, the keyboard is hidden and the method returns the result of the hide call
        // instead of calling super.
        if (currentFocus != null && event.action == MotionEvent.ACTION_UP) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return inputMethodManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
        }
        return super.onTouchEvent(event)
    }
    //权限返回回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }



    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

        Log.i("EasyPermissions", "获取成功的权限" + perms)
    }



    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        var permissionsStr = StringBuffer()
        for ( permission:String in perms) {
            permissionsStr.append(permission)
            permissionsStr.append("\n")


        }
        // Drops the trailing newline. Example: ["A","B"] builds "A\nB\n", which becomes "A\nB".
        permissionsStr.replace(permissionsStr.length - 1, permissionsStr.length, "")
        // The toast and settings dialog appear only when a permission was denied with "don't ask
        // again". Ordinary denials are only turned into the string.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            Toast.makeText(this, "已拒绝权限${permissionsStr}并不再询问",
                Toast.LENGTH_SHORT).show()
            AppSettingsDialog.Builder(this)
                .setTitle("权限请求")
                .setRationale("此功能需要" + permissionsStr + "权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build()
                .show()
        }

    }
    override fun toast(str:String){
            Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
    }
    protected fun initLoadingDialog() {
        hud = KyLoadingBuilder(this)
    }

    override fun showLoading() {
        // Any dialog that is already visible is dismissed first. The existing builder is then
        // reused, and failures from show() are caught.
        dismissLoading()
        if (hud == null) {
            initLoadingDialog()
        }
        try {
            hud?.setText("请稍后")
            hud?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike showLoading(), this overload always builds a fresh dialog and does not catch
     * exceptions from show().
     */
    override fun showLoading(loadingText: String) {
        if (hud == null) {
            initLoadingDialog()
        } else {
            hud?.dismiss()
            initLoadingDialog()
        }
        hud?.setText(loadingText)
        hud?.show()
    }

    override fun dismissLoading() {
        hud?.dismiss()
    }
    fun getVersionCode(): Int {
        var versionCode = 1
        try {
            // Falls back to 1 if the package lookup throws NameNotFoundException.
            versionCode = packageManager.getPackageInfo(this.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    /**
     * 获得版本号（名称）
     * @return 版本号（名称）
     */
    fun getVersionName(): String {
        var versionName = ""
        try {
            // Falls back to an empty name if the package lookup fails.
            versionName = packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }
    /**
     * Kept in the companion so that the background state carries across activity instances and
     * subclasses.
     */
    companion object{
        var mIsBackground=false;
        var sbackBackgroudTime=-1L;
    }
}
