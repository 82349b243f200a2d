/*
 * Tests the page's H5 update call against a real HTTP server on a loopback port: a zip holding
 * h5/index.html is built in memory and served at /cdn/h5.zip, and every other path gets 404. The
 * bridge's updateH5 starts a FileDownloader download. await drives that library by hand, starting
 * each service it asks for and idling the main looper while real time passes, until a condition
 * holds. The success test follows the finished activity's restart intent into a second
 * MainActivity and checks the unpacked page, the loaded URL, the removed zip and the stored
 * version; the failure tests check the progress dialog and the -200 answer on two screens.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import com.galvomex.daycarprotect.util.ACache;
import com.galvomex.daycarprotect.util.AppManager;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page's updateH5(url): FileDownloader fetches /cdn/h5.zip from a local server as h5zip/h5.zip, the listener keeps
 * that fresh download and restarts the app; the restarted MainActivity unpacks it and loads h5/h5/index.html.
 * FileDownloader runs in the app process (assets/filedownloader.properties) and asks for its service with startService.
 */
@RunWith(RobolectricTestRunner.class)
public class MainH5UpdateTest {
    private HttpServer server;
    /**
     * Scheme, host and port with no trailing slash, so paths such as /cdn/h5.zip are appended
     * directly.
     */
    private String base;

    /**
     * Also used by MainScreenJobsTest through a static import.
     */
    static ShadowWebView web(MainActivity a) {
        WebView x5 = a.findViewById(R.id.mWebView);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    static MainActivity.AndroidtoJs bridge(MainActivity a) {
        return (MainActivity.AndroidtoJs) web(a).getJavascriptInterface("taoyouAppNative");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds, each giving 20 ms of looper time and 20 ms of wall time, about
        // ten seconds in all, then asserts the condition so a timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) { // Android would start the service FileDownloader asks for; Robolectric only records it
                // Each recorded start becomes a created service with one startCommand, as often as
                // the library asks.
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // FileDownloader posts with a 10 ms delay
            // The sleep gives the download threads and the server real time, which advancing
            // looper time alone does not.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A directory entry comes before the file, so unpacking meets h5/ before
            // h5/index.html.
            zip.putNextEntry(new ZipEntry("h5/"));
            zip.putNextEntry(new ZipEntry("h5/index.html"));
            zip.write("<p>v2</p>".getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = bytes.toByteArray();
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/cdn/h5.zip");
            // Length -1 sends the 404 with no body, which the failure tests rely on to make the
            // download fail.
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // Activities tracked by AppManager and screens opened through ScreenWeb are finished so
        // the next test starts with none.
        AppManager.getAppManager().finishAllActivity();
        ScreenWeb.destroyAll();
    }

    @Test
    public void downloadedZipIsUnpackedAndLoadedAfterRestart() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(a).updateH5(base + "/cdn/h5.zip");
        // The activity finishes itself once the download completes, which is the sign that the
        // restart has been requested.
        await(a::isFinishing);
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Building a new activity from the recorded restart intent plays the part of the restarted
        // app.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        File index = new File(b.getExternalFilesDir("h5"), "h5/index.html");
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals("file://" + index.getAbsolutePath(), web(b).getLastLoadedUrl());
        // The downloaded zip is deleted once it has been unpacked.
        assertFalse(new File(b.getExternalFilesDir("h5zip"), "h5.zip").exists());
        // A successful unpack stores the app's version code as text under
        // Global.AppViersoinWhenJieYaSuccess.
        assertEquals(String.valueOf(b.getVersionCode()), ACache.get(b).getAsString(Global.AppViersoinWhenJieYaSuccess));
    }

    /** Called on the bridge's thread, as the page does: the progress dialog shows, and goes when the download fails. */
    @Test
    public void failedDownloadAnswersMinus200() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenWeb.call(a, "updateH5", base + "/missing.zip");
        // Idling runs the dialog show posted from the bridge thread.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The missing path gets 404, so the answer is -200.
        await(() -> "javascript:appbackJSupdateH5(-200)".equals(web(a).getLastLoadedUrl()));
        assertFalse(progress.isShowing());
        // A failed download neither finishes nor restarts the activity.
        assertFalse(a.isFinishing());
    }

    /** MainActivity3X5WebView's updateH5, called on the bridge's thread, shows its progress dialog until the answer. */
    @Test
    public void x5UpdateFromBridgeThreadShowsDialogThenAnswersFailure() throws Exception {
        MainActivity3X5WebView a = ScreenWeb.start(MainActivity3X5WebView.class);
        ScreenWeb.call(a, "updateH5", base + "/missing.zip");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // This screen's answers go to its platform web view, reached through ScreenWeb.sys.
        await(() -> "javascript:appbackJSupdateH5(-200)".equals(shadowOf(ScreenWeb.sys(a)).getLastLoadedUrl()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
