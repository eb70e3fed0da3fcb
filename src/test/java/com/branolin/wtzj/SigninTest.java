package com.branolin.wtzj;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LixianDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SigninTest extends AppTestBase {
    private static final long DAY = 86400000L;

    @After
    public void resetClock() {
        Server.clockOffset = 0;
    }

    @Test
    public void startPopupSignsInOnceAndShowsTheStreak() {
        MainActivity main = main();
        SigninDialog d = popup();
        assertEquals("您当前已连续签到0天", text(d, R.id.txtSignCount));
        int coin = user().coin;
        assertEquals("已连续签到1天，获得10金币", sign(d));
        assertEquals(coin + 10, user().coin);

        SigninDialog again = fromUserTab(main);
        assertFalse(again.findViewById(R.id.positiveBn).hasOnClickListeners());
        again.findViewById(R.id.positiveBn).performClick();
        net();
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(coin + 10, user().coin);
    }

    @Test
    public void offlineEarningsAreCreditedFromLixianDialog() {
        token();
        synchronized (server) {
            user().signDay = Server.today();
            user().lastSeen = Server.now() - 10 * 3600000L;
        }
        int coin = user().coin;
        main();
        net();
        advance(1000);
        LixianDialog d = (LixianDialog) ShadowDialog.getLatestDialog();
        assertEquals("100", text(d, R.id.messageTv));
        d.findViewById(R.id.positiveBn).performClick();
        video();
        assertEquals(coin + 100, user().coin);
        CoinDialog c = (CoinDialog) ShadowDialog.getLatestDialog();
        assertEquals("100", text(c, R.id.messageTv));
        assertFalse(d.isShowing());
    }

    @Test
    public void nextDayContinuesTheStreakAMissedDayRestartsIt() {
        MainActivity main = main();
        sign(popup());
        User u = user();
        int coin = u.coin;
        Server.clockOffset = DAY;
        SigninDialog d = fromUserTab(main);
        assertEquals("您当前已连续签到1天", text(d, R.id.txtSignCount));
        assertEquals("已连续签到2天，获得20金币", sign(d));
        assertEquals(coin + 20, u.coin);
        Server.clockOffset = 3 * DAY;
        d = fromUserTab(main);
        assertEquals("您当前已连续签到0天", text(d, R.id.txtSignCount));
        assertEquals("已连续签到1天，获得10金币", sign(d));
        assertEquals(coin + 30, u.coin);
    }

    private MainActivity main() {
        token();
        waitFor(() -> ACache.get(app()).getAsString("Config") != null);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private SigninDialog popup() {
        net();
        advance(1000);
        net();
        return (SigninDialog) ShadowDialog.getLatestDialog();
    }

    private SigninDialog fromUserTab(MainActivity main) {
        main.findViewById(R.id.user_layout).performClick();
        net();
        main.findViewById(R.id.user_item_qiandao).performClick();
        net();
        return (SigninDialog) ShadowDialog.getLatestDialog();
    }

    // Taps the sign button, plays the video through and returns the message of the InfoDialog shown after it.
    private String sign(SigninDialog d) {
        d.findViewById(R.id.positiveBn).performClick();
        video();
        assertFalse(d.isShowing());
        InfoDialog info = (InfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        return text(info, R.id.messageTv);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Reward video: shown 1 s after loading, rewarded 3 s later, closed 1 s after that.
    private void video() {
        net();
        advance(4000);
        net();
        advance(1000);
        net();
    }

    // Waits until every request of the app is answered and its follow-up work on the main looper is done.
    private void net() {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return calls() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static int calls() {
        try {
            Field f = HttpUtils.class.getDeclaredField("client");
            f.setAccessible(true);
            Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
            return d.runningCallsCount() + d.queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
