/*
 * Robolectric tests of what a BaseActivity screen provides, using WebViewActivity as the host.
 * They cover the loading dialog, the permanently-denied permission path, keyboard hiding, and the
 * slide-back stack read by reflection. They also lay out custom views at fixed widths and check
 * sizes and positions, then check the bottom menu's tap reporting and VendorIdProvider's reports.
 */
package com.galvomex.daycarprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;
import com.evravia.slideback.slide.ActivityStackManager;
import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool;
import com.galvomex.daycarprotect.view.*;
import com.galvomex.daycarprotect.view.bottommenu.BottomMenuFragment;
import com.galvomex.daycarprotect.view.bottommenu.MenuItem;
import com.tencent.tmsqmsp.sdk.g.c.*;
import com.tencent.tmsqmsp.sdk.g.c.c;
import java.lang.reflect.*;
import java.util.List;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * Issue 11: BaseActivity's loading dialog, permanently-denied dialog, keyboard helpers and slide-back stack (through
 * WebViewActivity, a plain BaseActivity), the custom views measured and laid out, and VendorIdProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenAndViewsTest {
    /**
     * Runs after each test so that the values the vendor test passes to c.setIds do not reach the
     * next test.
     */
    @After
    public void resetVendorService() {
        c.setIds(false, "", "");
    }

    static WebViewActivity screen() {
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    static void measure(View v, int width) {
        // A height spec of (0, 0) is UNSPECIFIED mode, so the view takes the height its content
        // wants. Laying out at (0,0) then fills getWidth, getHeight and the child positions the
        // tests read.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals text,
     * or null when none matches. A view that is not a ViewGroup ends the loop at once.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void loadingDialogShowsDefaultOrGivenTextAndCloses() {
        WebViewActivity a = screen();
        a.showLoading();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(findText(first.getWindow().getDecorView(), "请稍后"));
        a.showLoading("上传中");
        Dialog second = ShadowDialog.getLatestDialog();
        // A second showLoading replaces the first dialog: the first is no longer showing, and the
        // new one carries the given text.
        assertTrue(!first.isShowing() && second.isShowing());
        assertNotNull(findText(second.getWindow().getDecorView(), "上传中"));
        a.dismissLoading();
        assertFalse(second.isShowing());
    }

    @Test
    public void permanentlyDeniedPermissionOpensTheSettingsDialogOrdinaryDenialIsSilent() {
        WebViewActivity a = screen();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] camera = {Manifest.permission.CAMERA};
        // Rationale true means the user can still be asked, so the denial is ordinary and nothing
        // is started. Rationale false after a denial counts as permanent, which shows the toast
        // and starts the EasyPermissions settings activity.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        a.onRequestPermissionsResult(7, camera, denied);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        a.onRequestPermissionsResult(7, camera, denied);
        assertEquals("已拒绝权限android.permission.CAMERA并不再询问", ShadowToast.getTextOfLatestToast());
        assertEquals(pub.devrel.easypermissions.AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void keyboardHidesOnCloseAndOnATapOutside() {
        WebViewActivity a = screen();
        EditText edit = new EditText(a);
        a.addContentView(edit, new ViewGroup.LayoutParams(200, 60));
        shadowOf(a).setCurrentFocus(edit); // Robolectric keeps the activity's focus itself
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        a.closeKeyBord(edit, a);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        imm.showSoftInput(edit, 0);
        // The touch at (5,5) is reported as handled and also hides the keyboard.
        assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void slideBackStackMirrorsLiveScreensAndTellsTheDestroyCallback() throws Exception {
        // STACK is a private static list, read by reflection. The first screen created must come
        // before the second in it.
        Field f = ActivityStackManager.class.getDeclaredField("STACK");
        f.setAccessible(true);
        List<Activity> stack = (List<Activity>) f.get(null);
        ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class).setup();
        ActivityController<WebViewActivity> second = Robolectric.buildActivity(WebViewActivity.class).setup();
        assertTrue(stack.indexOf(first.get()) >= 0 && stack.indexOf(first.get()) < stack.indexOf(second.get()));

        Activity[] told = new Activity[1];
        // A dynamic proxy implements the callbacks interface. Only onActivityDestroyed records its
        // activity, and every other method returns null, which the void methods ignore.
        second.get().setActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, m, args) -> m.getName().equals("onActivityDestroyed") ? told[0] = (Activity) args[0] : null));
        // Destroying the second screen must pass that screen to the callback and drop it from the
        // stack, while the first screen stays.
        second.pause().stop().destroy();
        assertSame(second.get(), told[0]);
        assertFalse(stack.contains(second.get()));
        assertTrue(stack.contains(first.get()));
    }

    @Test
    public void statusViewIsFullWidthAndStatusBarHighInItsLayout() {
        WebViewActivity a = screen();
        View root = LayoutInflater.from(a).inflate(R.layout.activity_main2, null);
        // At 480 px wide, the status view must span the full width and be exactly the status bar
        // height.
        measure(root, 480);
        View status = root.findViewById(R.id.StatusView);
        assertEquals(480, status.getWidth());
        assertEquals(LxStatusBarTool.getStatusbarHeight(a), status.getHeight());
    }

    @Test
    public void actionBarAndLineTextTakeTheirAttributes() {
        WebViewActivity a = screen();
        SCUIActionBar bar = new SCUIActionBar(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "返回").addAttribute(R.attr.middleText, "订单")
                .addAttribute(R.attr.rlBgColor, "#00ff00").addAttribute(R.attr.textColor, "#ff0000").build());
        measure(bar, 480);
        TextView left = bar.findViewById(R.id.left_text);
        assertEquals("返回", left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());
        assertEquals("订单", ((TextView) bar.findViewById(R.id.middle_text)).getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.right_text).getVisibility());
        assertEquals(Color.GREEN, ((ColorDrawable) bar.findViewById(R.id.rl).getBackground()).getColor());
        // 48 dp in pixels, truncated: 48 at the default density of 1.0.
        assertEquals((int) (48 * a.getResources().getDisplayMetrics().density), bar.getHeight());

        LineTextLeftAndRight line = new LineTextLeftAndRight(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "车牌").addAttribute(R.attr.rightText, "京A12345").build());
        measure(line, 480);
        // Text and position are joined so that one assert checks both: the left text starts at x 0
        // and the right text ends at x 480.
        assertEquals("车牌" + 0, line.left_text.getText().toString() + line.left_text.getLeft());
        assertEquals("京A12345" + 480, line.right_text.getText().toString() + line.right_text.getRight());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void actionBarTitleSetInCodeShowsAtItsAttributeSize() {
        SCUIActionBar bar = new SCUIActionBar(screen(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.middleTextSize, "20sp").build());
        bar.setMiddleText("订单");
        bar.setTextSize();
        TextView middle = bar.findViewById(R.id.middle_text);
        assertEquals(View.VISIBLE, middle.getVisibility());
        assertEquals(60f, middle.getTextSize(), 0.01f);
    }

    @Test
    public void flowRadioGroupWrapsRadioButtonsIntoRows() {
        WebViewActivity a = screen();
        FlowRadioGroup group = new FlowRadioGroup(a);
        group.setPadding(10, 10, 10, 10);
        for (int i = 0; i < 3; i++) group.addView(new RadioButton(a), new RadioGroup.LayoutParams(100, 40));
        // The content width is 300 - 20 = 280. Buttons sit at left 10 and 110, and a third would
        // end at 310, past 290, so it wraps to left 10, top 50. The height is 10 + 40 + 40 + 10 =
        // 100.
        measure(group, 300);
        assertEquals(100, group.getHeight());
        assertEquals("110,10 10,50", group.getChildAt(1).getLeft() + "," + group.getChildAt(1).getTop() + " "
                + group.getChildAt(2).getLeft() + "," + group.getChildAt(2).getTop());
    }

    @Test
    public void bottomMenuReportsTheTappedLineAndCloses() {
        WebViewActivity a = screen();
        int[] picked = {-1};
        new BottomMenuFragment(a).addMenuItems(new MenuItem("高德地图")).addMenuItems(new MenuItem("百度地图"))
                .setOnItemClickListener((v, position) -> {
                    picked[0] = position;
                    // The listener is a Kotlin function type, so the Java lambda must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                }).show();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Tapping the second line must report position 1 and leave the dialog closed.
        findText(menu.getWindow().getDecorView(), "百度地图").performClick();
        assertEquals(1, picked[0]);
        assertFalse(menu.isShowing());
    }

    @Test
    public void vendorIdProviderReportsWhatTheServiceGives() {
        Context app = RuntimeEnvironment.getApplication();
        String[] got = new String[1];
        // With the flag true, the test expects the callback to receive the two ids in the order
        // asserted, and expects p.a() and p.b() to give them in the order set. Idling the main
        // looper lets any posted delivery run before the asserts.
        c.setIds(true, "oaid-1", "vaid-2");
        VendorIdProvider p = new VendorIdProvider();
        p.a(app, (supported, idC, idA) -> got[0] = supported + " " + idC + " " + idA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true vaid-2 oaid-1", got[0]);
        assertEquals("oaid-1 vaid-2", p.a() + " " + p.b());

        // With the flag false, the test expects false and two empty ids in the callback, and empty
        // strings from both getters, even though ids were passed.
        c.setIds(false, "oaid-1", "vaid-2");
        VendorIdProvider off = new VendorIdProvider();
        off.a(app, (supported, idC, idA) -> got[0] = supported + " " + idC + " " + idA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false  ", got[0]);
        assertEquals("", off.a() + off.b());
    }
}
