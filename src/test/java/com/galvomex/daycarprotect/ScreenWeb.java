package com.galvomex.daycarprotect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Test helper (WeChatTest, AlipayTest): starts the four screens and reads/calls their page's web view. */
final class ScreenWeb {
    /**
     * Static: it collects screens across tests until destroyAll clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private ScreenWeb() {}

    /** Starts a screen with the storage and location permissions granted (the X5 screens load their page only then). */
    static <T extends Activity> T start(Class<T> cls) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", "https://example.com/page");
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        started.add(c);
        // Runs the work posted during setup, such as loading the page.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Destroys every screen started, so none stays subscribed to EventBus. */
    static void destroyAll() {
        for (ActivityController<?> c : started) {
            try {
                // A screen that throws during teardown does not stop the others from being
                // destroyed.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        started.clear();
    }

    /** The page's view: the X5 web view's system view, or the screen's android WebView. */
    static View view(Activity a) {
        // Only MainActivity uses mWebView. The other screens use webView.
        return a.findViewById(a instanceof MainActivity ? R.id.mWebView : R.id.webView);
    }

    static android.webkit.WebView sys(Activity a) {
        View v = view(a);
        // An X5 view wraps a system WebView, and Robolectric's shadow belongs to that inner view.
        return v instanceof com.tencent.smtt.sdk.WebView
                ? (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) v).getView() : (android.webkit.WebView) v;
    }

    /** Runs what is posted, then the last URL the page was given. */
    static String lastJs(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(sys(a)).getLastLoadedUrl();
    }

    /** Calls the page's bridge method by name, as the page would: on a thread of its own, not the UI thread. */
    static void call(Activity a, String method, String... args) throws Exception {
        ShadowWebView s = shadowOf(sys(a));
        Object bridge = s.getJavascriptInterface("taoyouAppNative");
        // The NengLian screen registers its bridge as "dadaInfo" instead.
        if (bridge == null) {
            bridge = s.getJavascriptInterface("dadaInfo");
        }
        // The method is found by name and by the number of its arguments, all of them String.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        Object target = bridge;
        // Carries the throwable out of the thread.
        Throwable[] thrown = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                m.invoke(target, (Object[]) args);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        t.start();
        // The call has returned here. UI work it posted still needs the main looper to be idled.
        t.join();
        // An exception thrown by the bridge method arrives wrapped in InvocationTargetException.
        // Errors are not rethrown.
        if (thrown[0] instanceof Exception) {
            throw (Exception) thrown[0];
        }
    }

    /** The page follows a link: the screen's WebViewClient.shouldOverrideUrlLoading (X5 hands it on to its own). */
    static void follow(Activity a, String url) {
        android.webkit.WebView wv = sys(a);
        // The return value is ignored. Only what the client does with the link is checked.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }
}
