/*
 * Finds the launcher activity by parsing the manifest, starts it under Robolectric, and checks
 * three things: it is MainActivity, it loads a local index page, and its web view has the
 * taoyouAppNative JavaScript bridge. The printed line shows which screen, view class, URL and
 * bridge came up on a run.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's start under Robolectric, its host here: finds the LAUNCHER activity in the manifest, starts it and
 * prints what it shows. README: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns the first activity with a LAUNCHER category in any intent filter. A leading dot
     * means a name relative to the app package, so .MainActivity becomes
     * com.galvomex.daycarprotect.MainActivity. The manifest path is relative, so the test must run
     * from the module directory.
     */
    static String launcher() throws Exception {
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element a = (Element) activities.item(i);
            NodeList cats = a.getElementsByTagName("category");
            for (int j = 0; j < cats.getLength(); j++) {
                // Attributes are read by their prefixed name android:name, because the parser is
                // not namespace-aware by default.
                if ("android.intent.category.LAUNCHER".equals(((Element) cats.item(j)).getAttribute("android:name"))) {
                    String name = a.getAttribute("android:name");
                    return name.startsWith(".") ? "com.galvomex.daycarprotect" + name : name;
                }
            }
        }
        throw new AssertionError("no LAUNCHER activity");
    }

    @Test
    public void startsLauncherWithLocalBundleAndBridge() throws Exception {
        Class<? extends Activity> cls = Class.forName(launcher()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        // The cast means getView() returns a platform WebView here. That view's shadow records the
        // loaded URLs and the added JavaScript interfaces.
        ShadowWebView shadow = Shadows.shadowOf((android.webkit.WebView) web.getView());
        Object bridge = shadow.getJavascriptInterface("taoyouAppNative");
        System.out.println("started " + activity.getClass().getName() + " showing " + web.getClass().getName()
                + " url=" + shadow.getLastLoadedUrl() + " bridge taoyouAppNative=" + bridge);
        assertEquals(MainActivity.class, cls);
        assertTrue(shadow.getLastLoadedUrl().endsWith("/h5/h5/index.html"));
        assertNotNull(bridge);
    }
}
