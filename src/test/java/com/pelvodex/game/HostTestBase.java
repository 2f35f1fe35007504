package com.pelvodex.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.ui.PaymentUsercenterContro;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.floatmenu.FloatMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * Starts the platform's stand-in server, points the app's domain preferences at it (the setting), and drives the
 * program as the host does. Each test class runs in its own JVM (surefire), since the SDK keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = new PlatformServer().start();
        // a later test of the class has a new application: the SDK's preferences are read from it again
        PaymentSharedPerferenceUtil.instance = null;
        server.pointAppAt(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<RecordingMainActivity> mainController;

    /** Starts the launcher activity as a device does. */
    protected RecordingMainActivity startMain() {
        mainController = Robolectric.buildActivity(RecordingMainActivity.class).setup();
        return mainController.get();
    }

    /** Leaves the launcher as a device does (onStop hides the float menu the SDK keeps in a static for the next test). */
    @After
    public void leaveMain() {
        try {
            if (mainController != null) {
                mainController.pause().stop();
            }
        } catch (RuntimeException e) {
            // already finished
        }
    }

    /** Runs the main looper until the condition holds (the SDK's requests run on worker threads). */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // the looper's clock keeps pace with the wait, so messages the app sends delayed come in as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** Lets the requests in flight come back. */
    protected void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Intents started and not yet taken by {@link #next}, oldest first. */
    private final List<Intent> started = new ArrayList<Intent>();

    /** The oldest started activity of the expected class (from any activity or the application), created as a device would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        List<Intent> fresh = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            fresh.add(0, intent);
        }
        started.addAll(fresh);
        for (Intent i : started) {
            if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) {
                started.remove(i);
                return (T) Robolectric.buildActivity(expected, i).setup().get();
            }
        }
        fail("no " + expected.getSimpleName() + " started; started: " + started);
        return null;
    }

    /** A view of the activity by its resource name. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(Activity activity, String idName) {
        V v = (V) activity.findViewById(ResourceUtil.getViewId(idName));
        assertNotNull("no view " + idName, v);
        return v;
    }

    protected void type(Activity activity, String idName, String text) {
        TextView v = view(activity, idName);
        v.setText(text);
    }

    protected void click(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    /** Taps the float ball the launcher shows, then the item at the index of its menu (0 账户, 1 礼包, 2 论坛, 3 注销). */
    protected void tapFloatMenu(int index) {
        FloatMenu menu = PaymentUsercenterContro.instance.floatMenu.floatMenu;
        long t = SystemClock.uptimeMillis();
        menu.logoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        menu.logoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ((ViewGroup) menu.menuView).getChildAt(index).performClick();
    }

    /** Starts the program and logs in on the phone-code screen it opens; returns the launcher once logged in. */
    protected RecordingMainActivity loginByPhone(final String phone) throws Exception {
        final RecordingMainActivity main = startMain();
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        type(login, "et_login_phone", phone);
        click(login, "sendCode");
        waitUntil("code sent", () -> ShadowToast.showedToast("验证码已发送"));
        type(login, "et_code", server.codeFor(phone));
        click(login, "btn_login_login");
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        return main;
    }
}
