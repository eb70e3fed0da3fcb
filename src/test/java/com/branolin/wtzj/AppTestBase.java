package com.branolin.wtzj;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branolin.wtzj.components.LoadingDialog;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server, started once in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Server server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = Server.start(Integer.getInteger("server.port", 8765));
        }
    }

    /** EventBus keeps one bus per process: subscribers of earlier tests' screens must not hear this test's events. No path answers late or fails. */
    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Server.slow.clear();
        Server.refuse.clear();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The token the app's start-up got from the server. */
    protected String token() {
        waitFor(() -> !SharedPreferencesUtils.get(app(), "userToken", "").equals(""));
        return SharedPreferencesUtils.get(app(), "userToken", "").toString();
    }

    protected User user() {
        return server.user(token());
    }

    /** Runs the main looper's due tasks until the condition holds (server replies arrive on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on (ad timers, delayed posts). */
    protected void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Token and Config cached, as after start-up; the server's user. */
    protected User ready() {
        token();
        waitFor(() -> ACache.get(app()).getAsString("Config") != null);
        return user();
    }

    /** Idles the main looper until no app request is running or queued and no task is due. */
    protected void settle() {
        Dispatcher d = ReflectionHelpers.<OkHttpClient>getStaticField(HttpUtils.class, "client").dispatcher();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** MainActivity started, its replies in and its start popup up (1 s on). */
    protected MainActivity main() {
        ready();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        settle();
        advance(1000);
        settle();
        return main;
    }

    /** A reward video started by a click: shown (after load), rewarded 3 s later, closed 1 s after that. */
    protected void watchAd() {
        settle();
        advance(4000);
        settle();
        advance(1000);
        settle();
    }

    /**
     * Refuses the ad position with msg ("" fails the request with HTTP 503), taps, and checks that the
     * spinner is closed and the reason shown.
     */
    protected void refusedAdPositionIsTold(Activity a, String msg, Runnable tap) {
        Server.refuse.put("abill/getpos", msg);
        tap.run();
        settle();
        assertFalse(LoadingDialog.getInstance(a).isShowing());
        assertEquals(msg.isEmpty() ? "服务器错误：503" : msg, ShadowToast.getTextOfLatestToast());
        Server.refuse.clear();
    }

    /** The next screen started from a, once the app's requests are done. */
    protected Intent next(Activity a) {
        settle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** A plain screen to hold a fragment no screen of the app holds. */
    protected AppCompatActivity host(Fragment f) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity a = c.setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }
}
