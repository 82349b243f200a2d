/*
 * Robolectric tests of Alipay calls made from the web pages. ScreenWeb starts a screen, call
 * invokes a bridge method by name, and lastJs reads the last javascript: URL the screen ran. The
 * OpenAuthTask used here exposes the last scheme, biz type and params, and takes its next result
 * from setNextResult. This lets a test check both the request sent and the page callback.
 */
package com.galvomex.daycarprotect;

import static com.galvomex.daycarprotect.ScreenWeb.call;
import static com.galvomex.daycarprotect.ScreenWeb.lastJs;
import static com.galvomex.daycarprotect.ScreenWeb.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import com.alipay.sdk.auth.OpenAuthTask;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Issue 5: Alipay authorisation from MainActivity's page, and alipays:/alipay links on every screen. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @After
    public void tearDown() {
        ScreenWeb.destroyAll();
        // Set back to false because the link test turns it on for one step. With it on,
        // Robolectric fails to start an intent that no installed activity handles, which is how
        // that test makes the Alipay app look absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void alipayLoginAsksAuthAndAnswersPage() throws Exception {
        MainActivity a = start(MainActivity.class);
        call(a, "alipayLogin");
        // With no result queued, the page is answered with an empty auth code.
        assertEquals("javascript:appbackJSAlipayLogin('')", lastJs(a));
        assertEquals("ttcb_alipaysdk_login", OpenAuthTask.getLastScheme());
        assertEquals(OpenAuthTask.BizType.AccountAuth, OpenAuthTask.getLastBizType());
        Map<String, String> params = OpenAuthTask.getLastParams();
        assertTrue(params.get("url"), params.get("url").startsWith("https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&"));

        Bundle granted = new Bundle();
        granted.putString("auth_code", "AUTH42");
        // Queues code 9000 with an auth_code in the bundle. The second call then passes that code
        // to the page as the callback argument.
        OpenAuthTask.setNextResult(9000, "ok", granted);
        call(a, "alipayLogin");
        assertEquals("javascript:appbackJSAlipayLogin('AUTH42')", lastJs(a));
    }

    @Test
    public void canOpenAlipayAuthTellsPage() throws Exception {
        MainActivity a = start(MainActivity.class);
        call(a, "canOpenAlipayAuth");
        // Before any package is installed the page gets 0. Once a package with the Alipay app's
        // name is installed, it gets 1.
        assertEquals("javascript:appbackJStoCanOpenAlipayAuth(0)", lastJs(a));

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(a.getPackageManager()).installPackage(alipay);
        call(a, "canOpenAlipayAuth");
        assertEquals("javascript:appbackJStoCanOpenAlipayAuth(1)", lastJs(a)); // and nothing after it
    }

    /** MainActivity's install button opens the market page; the others open d.alipay.com. */
    @Test
    public void alipayLinkOpensAlipayElseInstallDialogOnEachScreen() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String link = "alipays://pay?orderId=7";
        for (Class<? extends Activity> cls : List.of(MainActivity.class, MainActivity2AndroidWebView.class,
                MainActivity3X5WebView.class, MainActivity3X5WebViewNengLian.class)) {
            Activity a = start(cls);
            // Drains the activities started while the screen came up, so the next one read is the
            // one the link starts.
            while (app.getNextStartedActivity() != null) { }
            ScreenWeb.follow(a, link);
            Intent open = app.getNextStartedActivity();
            assertEquals(cls.getSimpleName(), Intent.ACTION_VIEW, open.getAction());
            assertEquals(cls.getSimpleName(), link, open.getDataString());
            assertNull(cls.getSimpleName(), ShadowAlertDialog.getLatestAlertDialog());

            // With activity checks on, the alipays intent has no handler, so the screen shows its
            // install dialog instead of opening the link.
            app.checkActivities(true);
            ScreenWeb.follow(a, link);
            app.checkActivities(false);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(cls.getSimpleName(), dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the tasks posted by the button click, so the store page start is recorded
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            String store = cls == MainActivity.class ? "market://details?id=com.eg.android.AlipayGphone" : "https://d.alipay.com";
            assertEquals(cls.getSimpleName(), store, app.getNextStartedActivity().getDataString());
            // Clears the latest dialog so that the next screen's assertNull sees only its own
            // dialog, and destroys the screen before the next class starts.
            ShadowAlertDialog.reset();
            ScreenWeb.destroyAll();
        }
    }
}
