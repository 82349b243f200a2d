package com.galvomex.daycarprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.galvomex.daycarprotect.base.BaseActivity;
import com.galvomex.daycarprotect.util.ACache;
import com.sun.net.httpserver.HttpServer;
import io.reactivex.android.plugins.*;
import io.reactivex.plugins.*;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Issue 10: the ad splash asks a local ad server (system property BASE_URL), shows the downloaded image with its
 * countdown and opens its link, or ends at once on any other answer; BaseActivity starts it after a minute in the
 * background. Rx io/main run immediately; FileDownloader runs in the app's process.
 */
@RunWith(RobolectricTestRunner.class)
// BaseActivity's System.currentTimeMillis follows Robolectric's clock; the sandbox of its own also keeps
// FileDownloader's static service connection from other test classes away.
@Config(instrumentedPackages = "com.galvomex.daycarprotect.base")
public class SplashAdsTest {
    static HttpServer server;
    static String base;
    /**
     * volatile because the server thread reads these values. Tests set the status and body of the
     * ad endpoint.
     */
    static volatile int status = 200;
    static volatile String answer = "";
    /**
     * The method and access-token header of the last ad request.
     */
    static volatile String token;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 binds any free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only this path is the ad endpoint. Any other path, such as the image download, gets
            // 200 with fixed bytes.
            boolean ad = ex.getRequestURI().getPath().equals("/cert/ad/android");
            if (ad) token = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("access-token");
            byte[] b = (ad ? answer : "image bytes").getBytes("UTF-8");
            ex.sendResponseHeaders(ad ? status : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The URL ends with "/", so paths are appended to it directly.
        System.setProperty("BASE_URL", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Cleared so that other test classes do not see it.
        System.clearProperty("BASE_URL");
    }

    @Before
    public void immediateRx() {
        // FileDownloader hands callbacks over in delayed batches and waits for each; Robolectric drops the looper's
        // messages between tests, so a batch in flight at one test's end would stall every later callback.
        com.liulishuo.filedownloader.FileDownloader.setGlobalPost2UIInterval(0);
        // trampoline runs the work at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // BaseActivity's background state is static. It is reset so the next test does not start
        // as if returning from the background.
        BaseActivity.Companion.setMIsBackground(false);
        BaseActivity.Companion.setSbackBackgroudTime(-1L);
    }

    /** Starts the splash and lets its 1 s start delay pass, so it has asked the server. */
    static SplashActivityAds splash() {
        SplashActivityAds a = Robolectric.buildActivity(SplashActivityAds.class).setup().get();
        // Waits out the 1 s start delay, after which the server has been asked.
        idle(1000);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ownAdIsDownloadedThenShownWithCountdownAndOpensItsLink() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ACache cache = ACache.get(app);
        // The SID is sent as the access-token header, checked below as "POST sid-42".
        cache.put("SID", "sid-42");
        String link = base + "landing?id=7";
        answer = "{\"code\":0,\"data\":{\"thirdAdType\":\"1\",\"adImg\":\"" + base + "ad.png\",\"second\":3,"
                + "\"linksUrl\":\"" + link + "\"}}";

        // Nothing cached yet: the splash ends and the image is downloaded for the next time.
        assertTrue(splash().isFinishing());
        assertEquals("POST sid-42", token);
        // The file path is cached only when the download completes.
        MainH5UpdateTest.await(() -> cache.getAsString("ads_imgFile") != null); // FileDownloader's completed()
        assertTrue(new File(cache.getAsString("ads_imgFile")).exists());
        assertEquals(link, cache.getAsString("ads_imgJumpUrl"));

        SplashActivityAds shown = splash();
        assertFalse(shown.isFinishing());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_adsMine).getVisibility());
        TextView skip = shown.findViewById(R.id.tvMineSkip);
        // "second":3 starts the countdown at 3s. It reads 2s one second later.
        assertEquals("跳过(3s)", skip.getText().toString());
        idle(1000);
        assertEquals("跳过(2s)", skip.getText().toString());
        shown.findViewById(R.id.image_mine).performClick();
        Intent opened = shadowOf(shown).getNextStartedActivity();
        assertEquals(MainActivity2AndroidWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
        skip.performClick();
        assertTrue(shown.isFinishing());

        SplashActivityAds counted = splash();
        // The 3 s countdown has not ended after 2 s, but has after 3 s.
        idle(2000);
        assertFalse(counted.isFinishing());
        idle(1000);
        assertTrue(counted.isFinishing());
    }

    @Test
    public void imageAdWithoutLinkIsDownloadedShownAndOpensNothing() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        answer = "{\"code\":0,\"data\":{\"thirdAdType\":\"1\",\"adImg\":\"" + base + "a.png\",\"second\":3}}";
        assertTrue(splash().isFinishing());
        MainH5UpdateTest.await(() -> cache.getAsString("ads_imgFile") != null);

        SplashActivityAds shown = splash();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_adsMine).getVisibility());
        shown.findViewById(R.id.image_mine).performClick();
        // Without a link, a click starts nothing and the splash stays.
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertFalse(shown.isFinishing());
    }

    @Test
    public void everyOtherAnswerEndsTheSplashAtOnce() {
        String[] answers = {"200 {\"code\":0,\"data\":{\"thirdAdType\":\"0\"}}",
                "200 {\"code\":0,\"data\":{\"thirdAdType\":\"2\"}}", "200 {\"code\":0,\"data\":{\"thirdAdType\":\"5\"}}",
                "200 {\"code\":0}", "200 {\"code\":1,\"message\":\"no ad\"}", "500 {\"code\":500,\"message\":\"server down\"}"};
        for (String a : answers) {
            // The first three characters are the HTTP status. The body starts at index 4.
            status = Integer.parseInt(a.substring(0, 3));
            answer = a.substring(4);
            assertTrue(a, splash().isFinishing());
        }
        status = 200;
    }

    @Test
    public void returnAfterAMinuteInBackgroundStartsTheSplashNotAfter59s() {
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity screen = c.get();
        // TRIM_MEMORY_UI_HIDDEN marks the app as gone to the background.
        screen.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        c.pause().stop();
        // 59 s is just under the one-minute limit, so no splash is started.
        idle(59_000);
        c.restart().resume();
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        c.pause().stop();
        // A full 60 s reaches the limit, so the splash starts on return.
        idle(60_000);
        c.restart().resume();
        assertEquals(SplashActivityAds.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
