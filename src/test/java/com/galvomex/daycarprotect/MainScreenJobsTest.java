/*
 * Exercises MainActivity's remaining page calls and key handling, using the bridge and web view
 * helpers from MainH5UpdateTest. Each test builds activities with Robolectric, seeds the shadow
 * web view's history or state, acts through the bridge, dispatched key events or the chrome
 * client, and idles the main looper. It then reads the last loaded javascript: URL, the web view's
 * current URL, dialogs, toasts, window flags or orientation. AppManager finishes all activities
 * after each test, so activities built in one test do not reach the next.
 */
package com.galvomex.daycarprotect;

import static com.galvomex.daycarprotect.MainH5UpdateTest.bridge;
import static com.galvomex.daycarprotect.MainH5UpdateTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import com.galvomex.daycarprotect.util.AppManager;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWebViewDatabase;

/** MainActivity's other jobs: back key, exit, clear cache, status bar, full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Prefix of the page's hash-routed URLs; tests append a route such as index/index/.
     */
    private static final String PAGES = "file:///h5/index.html#/pages/";

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(MainActivity a) {
        // Sends a full press, down then up, then idles so posted work runs.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static String url(MainActivity a) {
        // As the asserts show, getUrl follows the shadow history's current entry, so after a back
        // press it shows where the key led.
        return ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.mWebView)).getUrl();
    }

    @After
    public void reset() {
        AppManager.getAppManager().finishAllActivity();
    }

    @Test
    public void backKeyGoesBackAsksWhenToldAndExitsOnSecondPressOnTabPage() {
        MainActivity a = start();
        ShadowWebView w = web(a);
        w.pushEntryToHistory(PAGES + "index/index/");
        w.pushEntryToHistory(PAGES + "car/detail/");
        // With two entries and no confirm flag, one back press goes straight to the earlier page.
        back(a);
        assertEquals(PAGES + "index/index/", url(a));

        // "1" turns on a confirm dialog for back presses; the call answers 200.
        bridge(a).setbackNeedConfirm("1");
        idle();
        assertEquals("javascript:appbackJSsetbackNeedConfirm(200)", w.getLastLoadedUrl());
        w.pushEntryToHistory(PAGES + "car/detail/");
        back(a);
        // The confirm dialog holds navigation: the URL stays the same until the positive button is
        // pressed.
        assertEquals(PAGES + "car/detail/", url(a));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认返回吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PAGES + "index/index/", url(a));

        // On the first history entry, back shows a prompt toast instead of finishing, and only a
        // second press finishes.
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitCallFinishesEveryActivity() {
        MainActivity a = start();
        MainActivity b = start();
        // Calling exit through b also finishes a, so the call reaches every tracked activity, not
        // only its own.
        bridge(b).finishAndroidTaoYouJiApp();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
    }

    @Test
    public void clearCacheRemovesCookiesAndFormDataThenAnswers200() throws Exception {
        MainActivity a = start();
        // A cookie set beforehand shows that the clearing really removed something.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
        bridge(a).clearCache();
        // The answer comes asynchronously, so await polls for it.
        MainH5UpdateTest.await(() -> "javascript:appBackJsToClearCache(200)".equals(web(a).getLastLoadedUrl()));
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        ShadowWebViewDatabase db = Shadow.extract(WebViewDatabase.getInstance(a));
        assertTrue(db.wasClearFormDataCalled());
        // The recorded form-data flag is reset after it has been checked.
        db.resetClearFormData();
    }

    @Test
    public void statusBarSwitchesFullScreenAndTextColour() {
        MainActivity a = start();
        View decor = a.getWindow().getDecorView();
        // At start the layout extends under the status bar and the light-status-bar flag gives
        // dark status-bar text.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        bridge(a).changeStatusBarStyle("1");
        // "1" clears the light-status-bar flag; it takes effect without idling the looper.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        bridge(a).openAndroidStatusBar();
        // 600 ms of looper time lets delayed posted work change the flag and send the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        assertEquals("javascript:appBackJsToopenAndroidStatusBar(200)", web(a).getLastLoadedUrl());

        bridge(a).closeAndroidStatusBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals("javascript:appBackJsTocloseAndroidStatusBar(200)", web(a).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoShowsOverTheScreenAndBackKeyLeavesIt() {
        MainActivity a = start();
        View video = new View(a);
        boolean[] hidden = {false};
        // Calls the chrome client's onShowCustomView directly, as the web view does for
        // full-screen video; the callback records when the screen hides the view.
        web(a).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // The video is added straight to the decor view, over all content, and the screen turns
        // landscape.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        // While the video shows, back removes it, calls the hide callback and restores the
        // orientation, instead of navigating or finishing.
        back(a);
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }
}
