/*
 * Drives each WeChat feature of the web screens end to end under Robolectric. A test installs a
 * WeChat package the opensdk accepts and makes the page call a bridge method through
 * ScreenWeb.call. It then reads what the SDK sent: a started activity, a registration broadcast or
 * a content-provider query. Finally it plays WeChat's answer into the entry activity and checks
 * the JavaScript that ScreenWeb.lastJs reports for the screen. The WechatUtils singleton, the
 * recorded provider queries and the started-activity queue are shared, so tearDown and the loops
 * reset them between screens.
 */
package com.galvomex.daycarprotect;

import static com.galvomex.daycarprotect.ScreenWeb.call;
import static com.galvomex.daycarprotect.ScreenWeb.lastJs;
import static com.galvomex.daycarprotect.ScreenWeb.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import com.galvomex.daycarprotect.util.WechatUtils;
import com.galvomex.daycarprotect.wxapi.WXEntryActivity;
import com.galvomex.daycarprotect.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 4: the pages' WeChat requests go through the real opensdk to the (fake) WeChat package, and the answers
 * WeChat hands WXEntryActivity / WXPayEntryActivity reach the page of the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Package name the SDK looks up; sentToWeChat keeps only started intents whose component is in
     * this package, and answer names it as the sender.
     */
    static final String WX = "com.tencent.mm";
    /**
     * Put into the package's meta-data as the pay entry; the pay test expects the started intent
     * to target exactly this class, so the SDK takes its pay screen from that meta-data.
     */
    static final String PAY_UI = "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI";

    /** WeChat's content provider, as the SDK queries it (mini program launch, token). */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so it outlives one provider instance and one test; tearDown and the mini-program
         * loop clear it, otherwise launches from an earlier screen would add to the count.
         */
        static final List<String[]> miniLaunches = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                miniLaunches.add(args);
            }
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Screens are destroyed first, then the WechatUtils singleton field is nulled through
     * reflection so the next test's getInstance builds a new one for its own application, then the
     * recorded launches are dropped.
     */
    @After
    public void tearDown() throws Exception {
        ScreenWeb.destroyAll();
        Field f = WechatUtils.class.getDeclaredField("wechatUtils");
        f.setAccessible(true);
        f.set(null, null);
        WeChatProvider.miniLaunches.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A WeChat package as the SDK checks it: Tencent's signature and the pay entry in its meta-data. */
    static void installWeChat() throws Exception {
        // The SDK's expected signature is read from its private constant, so the installed package
        // passes the SDK's signature check without the test holding a copy of the value.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = WX;
        p.signatures = new Signature[] {new Signature((String) sig.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = WX;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_UI);
        // Both steps are needed: the package makes WeChat appear installed, and the provider under
        // this authority receives the SDK's queries such as the mini-program launch.
        shadowOf(app().getPackageManager()).installPackage(p);
        Robolectric.buildContentProvider(WeChatProvider.class).create("com.tencent.mm.sdk.comm.provider");
    }

    /** The last request the SDK started in WeChat (other started activities are dropped). */
    static Intent sentToWeChat() {
        Intent i;
        Intent last = null;
        // Drains the whole queue of started activities, so a later call sees only what was started
        // after this one; with two WeChat requests queued, the second is returned.
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && WX.equals(i.getComponent().getPackageName())) {
                last = i;
            }
        }
        // Fails the test instead of returning null when no intent reached the WeChat package.
        assertNotNull("nothing sent to WeChat", last);
        return last;
    }

    /** The app id of the last registration broadcast to WeChat. */
    static String registeredId() {
        String id = null;
        // Broadcasts are not drained, so this scans every broadcast since the test began and keeps
        // the content of the last registration; it returns null when none was sent.
        for (Intent b : shadowOf(app()).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(b.getAction())) {
                id = b.getStringExtra("_mmessage_content");
            }
        }
        return id;
    }

    static <T extends BaseReq> T req(Intent sent, T req) {
        // The content extra must carry Global.APP_ID, showing the request came through the SDK
        // registered with this app's id; only then are the request fields rebuilt from the extras.
        assertEquals("weixin://sendreq?appid=" + Global.APP_ID, sent.getStringExtra("_mmessage_content"));
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** The intent WeChat sends back to the app's entry activity with its answer. */
    static void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        // Serialises the response into extras, as the entry activity's SDK handler reads it back.
        resp.toBundle(b);
        String content = "weixin://sendresp";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent i = new Intent(app(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WX));
        // setup runs create, start and resume, so the entry activity handles the intent within
        // this call and lastJs can be read right after.
        Robolectric.buildActivity(entry, i).setup();
    }

    static String png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap of the given size, PNG-encoded at quality 100 and base64
        // without line breaks; the share test decodes what reached WeChat and expects the same 3
        // by 2 size.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void loginSendsAuthAndCodeReachesPage() throws Exception {
        installWeChat();
        MainActivity a = start(MainActivity.class);
        call(a, "wxLogin");
        SendAuth.Req r = req(sentToWeChat(), new SendAuth.Req());
        assertEquals("snsapi_userinfo", r.scope);

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "c0de";
        answer(WXEntryActivity.class, ok);
        // The returned code is quoted into the callback: "c0de" gives appbackJSWXLogin('c0de'),
        // while the denied answer below has no code and gives an empty string.
        assertEquals("javascript:appbackJSWXLogin('c0de')", lastJs(a));
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(WXEntryActivity.class, denied);
        assertEquals("javascript:appbackJSWXLogin('')", lastJs(a));
    }

    @Test
    public void shareSendsImageToChatAndMomentsAndAnswerReachesPage() throws Exception {
        installWeChat();
        MainActivity a = start(MainActivity.class);
        call(a, "shareToWX", png(3, 2));
        SendMessageToWX.Req chat = req(sentToWeChat(), new SendMessageToWX.Req());
        assertEquals(Global.APP_ID, registeredId().replace("weixin://registerapp?appid=", ""));
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        // The picture arrives as PNG bytes inside a WXImageObject; decoding them checks that the
        // page's 3 by 2 image was passed on at its size.
        byte[] img = ((WXImageObject) chat.message.mediaObject).imageData;
        Bitmap sent = BitmapFactory.decodeByteArray(img, 0, img.length);
        assertEquals(3, sent.getWidth());
        assertEquals(2, sent.getHeight());
        call(a, "shareToWXPYQ", png(3, 2));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req(sentToWeChat(), new SendMessageToWX.Req()).scene);

        // A string that is not a data URL is not sent; the page hears -200 at once.
        call(a, "shareToWX", "not-a-data-url");
        assertEquals("javascript:appbackJSshareToWX(-200)", lastJs(a));
        // A default response has errCode 0, which reaches the page unchanged.
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertEquals("javascript:appbackJSshareToWX(0)", lastJs(a));
    }

    @Test
    public void shareFileThatCannotBeWrittenEndsQuietly() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        // Errors RxJava cannot deliver land in this list, and the io and main schedulers become
        // trampoline so the save runs to its end inside the call below.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(unhandled::add);
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(
                s -> io.reactivex.schedulers.Schedulers.trampoline());
        try {
            // shareData is a file here, so the image cannot be written into it.
            assertEquals(true, new java.io.File(app().getExternalFilesDir(null), "shareData").createNewFile());
            WechatUtils.getInstance(app()).sendImageToWeiXinOs11(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), 0);
            // An empty list means the write failure was handled inside the chain and never reached
            // RxJava's global handler.
            assertEquals(new ArrayList<Throwable>(), unhandled);
        } finally {
            // Resets both plugin sets even when an assertion fails, so later tests get the normal
            // schedulers and error handler.
            io.reactivex.plugins.RxJavaPlugins.reset();
            io.reactivex.android.plugins.RxAndroidPlugins.reset();
        }
    }

    /** The other screens register their own id (two of them another spelling) and have their own answer. */
    @Test
    public void shareFromOtherScreensUsesTheOneIdAndAnswerReachesThem() throws Exception {
        installWeChat();
        for (Class<? extends Activity> cls : List.of(MainActivity2AndroidWebView.class,
                MainActivity3X5WebView.class, MainActivity3X5WebViewNengLian.class)) {
            Activity a = start(cls);
            call(a, "shareToWXPYQ", png(3, 2));
            assertEquals(cls.getSimpleName(), SendMessageToWX.Req.WXSceneTimeline,
                    req(sentToWeChat(), new SendMessageToWX.Req()).scene);
            assertEquals(cls.getSimpleName(), "weixin://registerapp?appid=" + Global.APP_ID, registeredId());
            SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            answer(WXEntryActivity.class, cancelled);
            // ERR_USER_CANCEL is -2 and reaches the page as appbackJSshareToWX(-2) on every
            // screen.
            assertEquals(cls.getSimpleName(), "javascript:appbackJSshareToWX(-2)", lastJs(a));
            // Destroying the screen before the next turn keeps the next answer from reaching this
            // one.
            ScreenWeb.destroyAll();
        }
    }

    @Test
    public void paySendsPayReqAndResultReachesPage() throws Exception {
        MainActivity a = start(MainActivity.class);
        String json = "{\"partnerId\":\"p1\",\"prepayId\":\"wx201\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\","
                + "\"packageValue\":\"Sign=WXPay\",\"sign\":\"s1\"}";
        call(a, "payForWX", json);
        // WeChat is not installed yet, so the pay call answers -200 at once.
        assertEquals("javascript:appbackJSpayForWX(-200)", lastJs(a));

        installWeChat();
        call(a, "payForWX", json);
        Intent sent = sentToWeChat();
        assertEquals(PAY_UI, sent.getComponent().getClassName());
        PayReq r = new PayReq();
        r.fromBundle(sent.getExtras());
        // The app id comes from Global.APP_ID, not from the page's JSON; every other field is
        // copied from the JSON key of the same name.
        assertArrayEquals(new String[] {Global.APP_ID, "p1", "wx201", "n1", "1700000000", "Sign=WXPay", "s1"},
                new String[] {r.appId, r.partnerId, r.prepayId, r.nonceStr, r.timeStamp, r.packageValue, r.sign});
        assertEquals("weixin://registerapp?appid=" + Global.APP_ID, registeredId());

        answer(WXPayEntryActivity.class, new PayResp());
        assertEquals("javascript:appbackJSpayForWX(0)", lastJs(a));
    }

    @Test
    public void miniProgramLaunchCarriesPageInputOnEachScreen() throws Exception {
        installWeChat();
        for (Class<? extends Activity> cls : List.of(MainActivity.class, MainActivity2AndroidWebView.class,
                MainActivity3X5WebView.class, MainActivity3X5WebViewNengLian.class)) {
            Activity a = start(cls);
            // Cleared per screen so exactly one launch is counted for the call below.
            WeChatProvider.miniLaunches.clear();
            call(a, "toWechatMiniProgram", "{\"type\":2,\"userName\":\"gh_0001\",\"path\":\"/pages/a?x=1\"}");
            assertEquals(cls.getSimpleName(), "javascript:appbackJStoWechatMiniProgram(200)", lastJs(a));
            assertEquals(cls.getSimpleName(), 1, WeChatProvider.miniLaunches.size());
            String[] q = WeChatProvider.miniLaunches.get(0);
            // Only the first four arguments are compared: app id, userName, path and the type as
            // the string "2"; copyOf pads with null if fewer were passed.
            assertArrayEquals(cls.getSimpleName(), new String[] {Global.APP_ID, "gh_0001", "/pages/a?x=1", "2"},
                    java.util.Arrays.copyOf(q, 4));
            call(a, "toWechatMiniProgram", "not json");
            // Input that is not JSON gives -200 instead of the 200 of a launch.
            assertEquals(cls.getSimpleName(), "javascript:appbackJStoWechatMiniProgram(-200)", lastJs(a));
            ScreenWeb.destroyAll();
        }
    }

    @Test
    public void isWXAppInstalledTellsPage() throws Exception {
        MainActivity a = start(MainActivity.class);
        call(a, "isWXAppInstalled");
        // This callback spells appBackJs with a capital B and quotes its result: '-200' without
        // WeChat, '200' once installed.
        assertEquals("javascript:appBackJsgetWXAppInstalled('-200')", lastJs(a));
        installWeChat();
        call(a, "isWXAppInstalled");
        assertEquals("javascript:appBackJsgetWXAppInstalled('200')", lastJs(a));
    }
}
