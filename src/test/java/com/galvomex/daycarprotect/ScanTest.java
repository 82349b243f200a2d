/*
 * Drives the QR scan and the plate photo flows end to end, with a shadow that replaces Camera for
 * the whole class. DeviceCamera records the last camera that started its preview, focuses at once,
 * and hands over a JPEG the test has set. Each test feeds an activity its input (an album image,
 * an NV21 preview frame or a shutter press) and then passes the activity's result back to the
 * screen that asked for it. It then checks the javascript: URL loaded into that screen's page.
 * await polls the main looper for work that finishes on other threads, and forgetCamera clears the
 * static camera state after each test.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import com.galvomex.daycarprotect.ui.activity.CaptureActivity;
import com.galvomex.daycarprotect.util.camera.PlateActivity;
import com.galvomex.daycarprotect.util.camera.PlateSurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.smtt.sdk.WebView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7: the QR scan (CaptureActivity) and the VIN/plate photo (PlateActivity) reach the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanTest.DeviceCamera.class)
public class ScanTest {

    /** The camera device: Robolectric's shadow camera, whose focus succeeds at once and whose shot is {@link #jpeg}. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow, not the test. The test sets it before the
         * shutter is pressed, and each takePicture hands these bytes to the JPEG callback.
         */
        static byte[] jpeg;
        /**
         * Set in startPreview so the test can push frames into the preview callback of the camera
         * the activity opened.
         */
        static DeviceCamera last;
        /**
         * The real Camera behind this shadow, passed to callbacks that expect one.
         */
        @RealObject Camera real;

        @Implementation
        protected void startPreview() {
            last = this;
            super.startPreview();
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports success at once, on the caller's thread, so whatever waits on focus goes
            // straight on.
            if (callback != null) callback.onAutoFocus(true, real);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Fires the shutter callback and then the JPEG callback, both on the caller's thread.
            // The raw callback is not called.
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    /**
     * Permissions and content resolver registrations go through this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetCamera() {
        // Camera infos are static in ShadowCamera, so one added by a test would remain for the
        // next test without this call.
        ShadowCamera.clearCameraInfo();
        DeviceCamera.last = null;
    }

    static ShadowWebView page(Activity activity, int id) {
        // The X5 view delegates to a system WebView, whose shadow records loaded URLs and
        // JavaScript interfaces.
        return shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(id)).getView());
    }

    /** Runs the main looper until {@code done}, for work handed to other threads (decoder, Luban). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds of about 20 ms each, roughly 10 s. Each round runs what other
        // threads posted to the main looper and then sleeps so they can progress. If the condition
        // never holds, the assertion below fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static BitMatrix qr(String text, int size) throws Exception {
        // Produces a size by size matrix in which get(x, y) is true for a dark module.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    private MainActivity main(String... granted) {
        // Grants only the listed permissions. With none listed, the camera actions have to go
        // through the permission dialog.
        shadowOf(app).grantPermissions(granted);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops any activity started during setup, so the next read sees only the one the test
        // triggers.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void albumPictureQrReachesPage() throws Exception {
        MainActivity main = main(Manifest.permission.CAMERA);
        ShadowWebView page = page(main, R.id.mWebView);
        ((MainActivity.AndroidtoJs) page.getJavascriptInterface("taoyouAppNative")).scanQrcode("1");
        // The scan argument "1" reaches CaptureActivity as its showXC extra.
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("1", scan.intent.getStringExtra("showXC"));

        // Builds the capture screen from the very intent MainActivity sent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        capture.findViewById(R.id.tv_capture_album).performClick();
        IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());

        // The text contains a quote, so the check at the end also covers escaping inside the
        // JavaScript string.
        BitMatrix code = qr("VIN'LSVAG2180E2100001", 300);
        int[] pixels = new int[300 * 300];
        // Pixel i sits at x = i % 300 and y = i / 300. Dark modules are opaque black and all
        // others opaque white.
        for (int i = 0; i < pixels.length; i++) pixels[i] = code.get(i % 300, i / 300) ? 0xFF000000 : 0xFFFFFFFF;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Each time the picked URI is opened it supplies a fresh stream of the PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked image as the gallery's answer. Decoding finishes off the main
        // looper, so the test waits for the activity to finish.
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(capture::isFinishing);

        // Returns the capture screen's result code and intent to MainActivity as the answer to the
        // scan request.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The quote reaches the page escaped as \' inside the single-quoted argument.
        assertEquals("javascript:appBackJsQrcode('VIN\\'LSVAG2180E2100001')", page.getLastLoadedUrl());
    }

    @Test
    public void previewFrameQrIsDecoded() throws Exception {
        // Registers one back-facing camera at id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("showXC", "0")).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.sv_capture_preview)).getFakeSurfaceHolder();
        // Calling surfaceCreated by hand lets the activity open the camera and start its preview,
        // which sets DeviceCamera.last.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertNotNull(DeviceCamera.last);

        // One NV21 frame of the camera's 640x480 preview, the code in its luminance plane.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // An NV21 frame is a full-size Y plane followed by interleaved VU at a quarter of the
        // size: 640*480*3/2 = 460800 bytes. A value of 128 means no colour in the chroma bytes,
        // and the Y plane is overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        BitMatrix code = qr("https://example.com/car/7", 400);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400 by 400 code is centred. It spans x 120 to 519, a 120 margin on each side
                // of 640, and y 40 to 439, a 40 margin on each side of 480. Pixels outside it are
                // white.
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                // The Y byte for a pixel is at index y*640+x. The value (byte) 255 is -1 as a
                // signed byte but is read as full luminance.
                frame[y * 640 + x] = dark ? 0 : (byte) 255;
            }
        }
        // Passes the frame to the preview callback the activity registered.
        DeviceCamera.last.invokePreviewCallback(frame);
        await(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The decoded text comes back under "result_string".
        assertEquals("https://example.com/car/7", shadowOf(capture).getResultIntent().getStringExtra("result_string"));
    }

    @Test
    public void refusedCameraStartsNothing() {
        MainActivity main = main();
        ((MainActivity.AndroidtoJs) page(main, R.id.mWebView).getJavascriptInterface("taoyouAppNative")).scanQrcode("1");
        // Without the camera permission, scanQrcode first shows a dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button requests the permission with the screen's own request code.
        // Robolectric records that request as an activity start with the REQUEST_PERMISSIONS
        // action.
        assertEquals(main.getReqCode_qx_camera(), shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // The denial is fed straight in, and afterwards nothing is started.
        main.onRequestPermissionsResult(main.getReqCode_qx_camera(), new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Called on the bridge's thread, as the page does, each scan without the camera asks in its dialog. */
    @Test
    public void scansWithoutCameraShowTheirDialogFromTheBridgeThread() throws Exception {
        // No permissions are granted, so every call below lacks the camera.
        MainActivity main = main();
        MainActivity3X5WebView x5 = ScreenWeb.start(MainActivity3X5WebView.class);
        // Each row holds a screen, a bridge method name, and then that method's String arguments,
        // which copyOfRange extracts below.
        Object[][] calls = {{main, "scanQrcode"}, {main, "scanQrcode", "1"}, {main, "scanVIN"}, {x5, "scanQrcode", "1"}};
        for (Object[] call : calls) {
            // Resetting makes the dialog checked below the one this call showed.
            ShadowAlertDialog.reset();
            ScreenWeb.call((Activity) call[0], (String) call[1],
                    java.util.Arrays.copyOfRange(call, 2, call.length, String[].class));
            // The call ran on its own thread, so the dialog appears only once the main looper
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(call[1] + "", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // Presses the X5 screen's dialog, the last one shown, so the request carries that screen's
        // code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(x5.getReqCode_qx_camera(), shadowOf(x5).getLastRequestedPermission().requestCode);
        ScreenWeb.destroyAll();
    }

    @Test
    public void nengLianScanResultReachesShowCodeResult() {
        // The camera is granted here, so getScancode goes straight to CaptureActivity without a
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent open = new Intent(app, MainActivity3X5WebViewNengLian.class).putExtra("url", "http://127.0.0.1/nl.html");
        MainActivity3X5WebViewNengLian nl = Robolectric.buildActivity(MainActivity3X5WebViewNengLian.class, open).setup().get();
        ShadowWebView page = page(nl, R.id.webView);
        ((MainActivity3X5WebViewNengLian.AndroidtoJs) page.getJavascriptInterface("dadaInfo")).getScancode("1");
        IntentForResult scan = shadowOf(nl).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Only result_string is given, and the page receives it wrapped as JSON under "result".
        shadowOf(nl).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_string", "NL-42"));
        assertEquals("javascript: showCodeResult({\"result\":\"NL-42\"})", page.getLastLoadedUrl());
    }

    /** Opens PlateActivity for the request, lets its preview start and presses the shutter. */
    private static PlateActivity shoot(Intent request) {
        PlateActivity plate = Robolectric.buildActivity(PlateActivity.class, request).setup().get();
        ViewGroup view = plate.findViewById(R.id.plate_surface_view);
        // The surface is the view's first child. Emitting surfaceChanged with the view's size lets
        // the preview start.
        shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder()
                .emitSurfaceChanged(0, view.getWidth(), view.getHeight());
        // Because DeviceCamera focuses and shoots synchronously, the activity has already finished
        // when the click returns.
        plate.findViewById(R.id.btn_take_photo).performClick();
        return plate;
    }

    @Test
    public void platePhotoIsSavedCompressedAndReachesPage() throws Exception {
        MainActivity main = main(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowWebView page = page(main, R.id.mWebView);
        ((MainActivity.AndroidtoJs) page.getJavascriptInterface("taoyouAppNative")).scanVIN();
        IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlateActivity.REQUEST_PLATE, shot.requestCode);

        // The sensor's 1280x960 JPEG, noisy enough to be larger than Luban's 200 KB threshold once cropped.
        int[] noise = new int[1280 * 960];
        // The fixed seed gives the same noise on every run. Random colours compress poorly, which
        // keeps the file large.
        Random random = new Random(7);
        // OR-ing with 0xFF000000 makes each pixel opaque above 24 random RGB bits.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, 1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        DeviceCamera.jpeg = jpeg.toByteArray();

        PlateActivity plate = shoot(shot.intent);
        ViewGroup plateView = plate.findViewById(R.id.plate_surface_view);
        assertTrue(plate.isFinishing());
        Intent result = shadowOf(plate).getResultIntent();
        // The photo is written as ttcb/vehicle.jpg under the app's files directory, and its path
        // is returned as plateRes.
        File saved = new File(app.getFilesDir(), "ttcb/vehicle.jpg");
        assertEquals(saved.getAbsolutePath(), result.getStringExtra("plateRes"));
        assertTrue(saved.length() > 200 * 1024);

        shadowOf(main).receiveResult(shot.intent, shadowOf(plate).getResultCode(), result);
        // The page is updated only after work on another thread. String.valueOf covers the null
        // returned before any URL has loaded.
        await(() -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:appBackJsscanVIN("));
        String url = page.getLastLoadedUrl();
        String prefix = "javascript:appBackJsscanVIN('data:image/jpeg;base64,";
        assertTrue(url, url.startsWith(prefix));
        // Removing the prefix and the two trailing characters "')" leaves the Base64 payload,
        // which must decode into an image.
        byte[] sent = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(sent, 0, sent.length));

        // Once drawn, the view reports its mask window.
        plateView.draw(new android.graphics.Canvas(
                Bitmap.createBitmap(plateView.getWidth(), plateView.getHeight(), Bitmap.Config.ARGB_8888)));
        android.graphics.RectF mask = ((PlateSurfaceView) plateView).getCurrentMaskRect();
        // Once drawn, the mask window is as wide as the configured mask width.
        assertEquals(((PlateSurfaceView) plateView).getMaskSize()[0], (int) mask.width());

        // A photo that cannot be written (ttcb is a file, not a folder) gives no result.
        saved.delete();
        // After deleting the photo, the ttcb folder is empty and can be removed. A plain file of
        // the same name then takes its place, so the save fails.
        saved.getParentFile().delete();
        assertTrue(saved.getParentFile().createNewFile());
        PlateActivity again = shoot(shot.intent);
        assertTrue(again.isFinishing());
        // When the save fails the screen still finishes, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
