package com.branolin.wtzj;

import android.app.Application;
import android.os.Looper;

import com.branolin.wtzj.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Server;
import server.User;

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

    /** EventBus keeps one bus per process: subscribers of earlier tests' screens must not hear this test's events. */
    @Before
    public void newEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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
        long end = System.currentTimeMillis() + 10000;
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
}
