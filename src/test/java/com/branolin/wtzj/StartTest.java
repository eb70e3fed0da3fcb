/*
 * Follows a cold start. The splash screen fills its container with an ad, and after 3500 ms more
 * it has started MainActivity and is finishing. MainActivity, built from that intent, shows
 * HomeFragment in its content frame. The server then knows the user's token, and the config cached
 * in ACache under "Config" reports app_version 1.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.branolin.wtzj.ui.Home.HomeFragment;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashAdLeadsToHomeTabWithTokenAndConfig() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        FrameLayout container = splash.findViewById(R.id.splash_container);
        // Waits for the ad view to be added before moving the clock.
        waitFor(() -> container.getChildCount() > 0);
        advance(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(shown.isVisible());

        assertNotNull(server.users.get(token()));
        waitFor(() -> ACache.get(app()).getAsString("Config") != null);
        assertEquals("1", CommonUtils.getMap(ACache.get(app()).getAsString("Config")).get("app_version").toString());
    }
}
