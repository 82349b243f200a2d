/*
 * Robolectric tests, with native graphics, that drive a page's file input by calling the web
 * view's WebChromeClient.onShowFileChooser directly with a callback recording into answered and
 * answer. Each test then finishes the pick through PictureSelector's static listener, an
 * ImagePicker activity result or a permission result. Picked files must reach the page as content
 * URIs of the app's fileprovider whose bytes match the file written. The @Before method resets
 * static state in PictureSelector's DoubleUtils and FileProvider's root cache, and @After clears
 * the static listener, so no test inherits another's. saveImgToPhone must either write a decodable
 * image and answer 200, or answer -200.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import androidx.core.content.FileProvider;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.smtt.sdk.WebView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/** Issue 8: the page's file input, NengLian's image pick and saveImgToPhone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileInputTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tells a callback given null apart from a callback never called; JUnit makes a new instance
     * for each test, and the loop test resets it itself.
     */
    private boolean answered;
    private Uri[] answer;

    @Before
    public void grant() throws Exception {
        // Camera, storage and location are granted by default; tests about refusal deny CAMERA
        // again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // PictureSelector ignores a second open within 800 ms of its last one; the test clock restarts near 0 in
        // every test while that static time stays, so it is cleared and the clock moved on.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // FileProvider keeps its roots statically, while every test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void release() {
        // The listener is static, so clearing it keeps one test's callback from being reached in
        // the next.
        PictureSelectionConfig.listener = null;
    }

    /**
     * Only for screens whose view is the wrapper web view type; getView() gives the platform
     * WebView the shadow works on.
     */
    private static android.webkit.WebView web(Activity activity, int id) {
        return (android.webkit.WebView) ((WebView) activity.findViewById(id)).getView();
    }

    /** The page's input type=file accept=... as the web view opens it; the answer lands in {@link #answer}. */
    private void choose(android.webkit.WebView web, String accept) {
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> {
            answered = true;
            answer = uris;
        }, new android.webkit.WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {accept}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
    }

    private MainActivity mainChoosing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        // From here on, starting an activity the manifest does not declare fails, so the gallery
        // launch must target a declared activity.
        shadowOf(app).checkActivities(true);
        return main;
    }

    private MainActivity mainShowingGallery(String accept, int chooseMode) {
        MainActivity main = mainChoosing();
        choose(web(main, R.id.mWebView), accept);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(chooseMode, PictureSelectionConfig.getInstance().chooseMode);
        return main;
    }

    /**
     * Creates any missing parent folders and overwrites an existing file.
     */
    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Fails unless the URI is a content URI of the app's fileprovider authority, then returns
     * every byte it serves.
     */
    private byte[] read(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toByteArray();
        }
    }

    @Test
    public void pickedImageReachesPageAsContentUri() throws Exception {
        mainShowingGallery("image/*", PictureMimeType.ofImage());
        // What PictureSelector hands its listener for a compressed pick on Android 10+.
        File copy = write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pick.jpg"), "image".getBytes());
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/5");
        media.setCompressed(true);
        media.setCompressPath(copy.getPath());
        media.setAndroidQToPath(copy.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        assertArrayEquals("image".getBytes(), read(answer[0]));
    }

    @Test
    public void pickedVideoReachesPageAsContentUri() throws Exception {
        MainActivity main = mainShowingGallery("video/*", PictureMimeType.ofVideo());
        File clip = write(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"),
                "video".getBytes());
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/video/media/9");
        // For this uncompressed video, the real path points at the file written above.
        media.setRealPath(clip.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        assertArrayEquals("video".getBytes(), read(answer[0]));
        // After a video pick the screen records select-file type 1.
        assertEquals(1, main.getH5SelectFileType());
    }

    @Test
    public void cancelledPickAnswersNull() {
        mainShowingGallery("image/*", PictureMimeType.ofImage());
        // A cancelled gallery must still call the page's callback, with null, or the page's input
        // would keep waiting.
        PictureSelectionConfig.listener.onCancel();
        assertTrue(answered);
        assertNull(answer);
    }

    /** The chooser without the camera: the page gets null when its dialog is cancelled or the permission refused. */
    @Test
    public void refusedChooserPermissionAnswersNull() {
        // MainActivity and MainActivity3X5WebView show an androidx AlertDialog first; each is run
        // with both buttons, four rounds in all.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent open = new Intent(app, MainActivity3X5WebView.class).putExtra("url", "http://127.0.0.1/x5.html");
        Activity[] screens = {Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(MainActivity3X5WebView.class, open).setup().get()};
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (Activity a : screens) for (int button : buttons) {
            answered = false;
            choose(web(a, a instanceof MainActivity ? R.id.mWebView : R.id.webView), "image/*");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // The permission request may be posted rather than made in the click, so the looper is
            // drained before reading it.
            shadowOf(Looper.getMainLooper()).idle();
            if (button == DialogInterface.BUTTON_POSITIVE) { // the system's prompt, refused
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                int[] refused = new int[asked.requestedPermissions.length];
                // -1 is PERMISSION_DENIED, filled in for every permission the screen asked for.
                java.util.Arrays.fill(refused, -1);
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
            }
            assertTrue(answered);
            assertNull(answer);
        }
    }

    @Test
    public void headImagePickFromFragmentOpensGalleryWithImageEngine() {
        androidx.fragment.app.FragmentActivity host =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        androidx.fragment.app.Fragment f = new androidx.fragment.app.Fragment();
        host.getSupportFragmentManager().beginTransaction().add(f, "head").commitNow();
        // Clearing the config singleton first means a non-null imageEngine afterwards can only
        // come from selectHeadImage.
        PictureSelectionConfig.destroy();
        com.galvomex.daycarprotect.util.ImageSelectorUtil.INSTANCE.selectHeadImage(f, r -> kotlin.Unit.INSTANCE);
        assertNotNull(shadowOf(host).getNextStartedActivity());
        assertNotNull(PictureSelectionConfig.imageEngine);
    }

    /** MainActivity2AndroidWebView asks at once: a refused camera answers the page's input with null. */
    @Test
    public void refusedCameraAnswersTheChooserWithNull() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent open = new Intent(app, MainActivity2AndroidWebView.class).putExtra("url", "http://127.0.0.1/p.html");
        MainActivity2AndroidWebView a = Robolectric.buildActivity(MainActivity2AndroidWebView.class, open).setup().get();
        choose(ScreenWeb.sys(a), "image/*");
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Assumes the camera is the first of three permissions requested: it is refused and the
        // other two granted.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {-1, 0, 0}); // camera refused
        assertTrue(answered);
        assertNull(answer);
    }

    @Test
    public void nengLianPickFollowsPageChoiceAndReachesPage() throws Exception {
        Intent open = new Intent(app, MainActivity3X5WebViewNengLian.class).putExtra("url", "http://127.0.0.1/nl.html");
        MainActivity3X5WebViewNengLian nl = Robolectric.buildActivity(MainActivity3X5WebViewNengLian.class, open).setup().get();
        android.webkit.WebView web = web(nl, R.id.webView);
        MainActivity3X5WebViewNengLian.AndroidtoJs js = (MainActivity3X5WebViewNengLian.AndroidtoJs) shadowOf(web).getJavascriptInterface("dadaInfo");
        // Choose type 2 makes ImagePicker show the camera only, and crop flag 1 turns on cropping;
        // single mode is asserted as well.
        js.setChooseImageType(2);
        js.setGetPhoneImgIsCrop(1);
        choose(web, "image/*");
        IntentForResult grid = shadowOf(nl).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), grid.intent.getComponent().getClassName());
        ImagePicker picker = ImagePicker.getInstance();
        assertTrue(picker.getShowCameraOnly());
        assertTrue(picker.isCrop());
        assertFalse(picker.isMultiMode());

        ImageItem item = new ImageItem();
        item.path = write(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"),
                "photo".getBytes()).getPath();
        ArrayList<ImageItem> items = new ArrayList<>(Collections.singletonList(item));
        // The grid's answer comes back as an activity result with ImagePicker's items code and
        // list extra. The picked file's bytes must reach the page through the fileprovider.
        shadowOf(nl).receiveResult(grid.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        assertArrayEquals("photo".getBytes(), read(answer[0]));
    }

    @Test
    public void saveImgToPhoneWritesPicturesOrAnswersMinus200() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView page = shadowOf(web(main, R.id.mWebView));
        MainActivity.AndroidtoJs js = (MainActivity.AndroidtoJs) page.getJavascriptInterface("taoyouAppNative");
        // An 8 by 6 red bitmap is encoded as PNG and sent as a base64 data URL, the form the page
        // passes.
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);

        js.saveImgToPhone("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:appbackJSsaveImgToPhone(200)", page.getLastLoadedUrl());
        File[] saved = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, which holds because each test starts with empty storage
        // folders.
        assertEquals(1, saved.length);
        Bitmap back = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(back);
        assertEquals(8, back.getWidth());

        // A valid data URL prefix over bytes that are not an image must answer -200.
        js.saveImgToPhone("data:image/png;base64," + Base64.encodeToString("not an image".getBytes(), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:appbackJSsaveImgToPhone(-200)", page.getLastLoadedUrl());
    }
}
