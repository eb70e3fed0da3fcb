/*
 * Tests the daily sign-in popup, its streak and coin reward, and the offline-earnings dialog. It
 * also checks how both handle ad failures and late server replies. Server.clockOffset moves the
 * fake server's clock by whole days to test the streak. resetClock puts it back after each test so
 * later tests see the real day.
 */
package com.branolin.wtzj;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LixianDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.ttad.TTAdReward;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SigninTest extends AppTestBase {
    /**
     * One day in milliseconds, for shifting Server.clockOffset.
     */
    private static final long DAY = 86400000L;

    @After
    public void resetClock() {
        Server.clockOffset = 0;
    }

    @Test
    public void startPopupSignsInOnceAndShowsTheStreak() {
        MainActivity main = main();
        SigninDialog d = (SigninDialog) dialog();
        // A fresh user starts with a streak of 0; signing makes it day 1, worth 10 coins.
        assertEquals("您当前已连续签到0天", text(d, R.id.txtSignCount));
        int coin = user().coin;
        assertEquals("已连续签到1天，获得10金币", sign(d));
        assertEquals(coin + 10, user().coin);

        SigninDialog again = fromUserTab(main);
        // Once signed, the reopened dialog's button has no listener, so a click opens no new
        // dialog and pays nothing.
        assertFalse(again.findViewById(R.id.positiveBn).hasOnClickListeners());
        again.findViewById(R.id.positiveBn).performClick();
        settle();
        assertSame(again, dialog());
        assertEquals(coin + 10, user().coin);
    }

    @Test
    public void offlineEarningsAreCreditedFromLixianDialog() {
        token();
        // The user is changed while the server's lock is held. signDay set to today leaves no
        // sign-in pending, and lastSeen 10 hours back makes main() show the offline-earnings
        // dialog offering 100.
        synchronized (server) {
            user().signDay = Server.today();
            user().lastSeen = Server.now() - 10 * 3600000L;
        }
        int coin = user().coin;
        main();
        LixianDialog d = (LixianDialog) dialog();
        assertEquals("100", text(d, R.id.messageTv));
        d.findViewById(R.id.positiveBn).performClick();
        // Watching the video credits the 100 and replaces the offline dialog with a CoinDialog.
        watchAd();
        assertEquals(coin + 100, user().coin);
        CoinDialog c = (CoinDialog) dialog();
        assertEquals("100", text(c, R.id.messageTv));
        assertFalse(d.isShowing());
    }

    @Test
    public void failedAdPositionIsToldAndALateSignInStillShowsItsResult() {
        MainActivity main = main();
        SigninDialog d = (SigninDialog) dialog();
        refusedAdPositionIsTold(main, "广告位已下线", () -> d.findViewById(R.id.positiveBn).performClick());
        // The sign-in reply is held 1500 ms. Advancing 4000 and then 1000 ms runs past the video
        // and the delay, and the result must still appear.
        Server.slow.put("user/signin", 1500L);
        d.findViewById(R.id.positiveBn).performClick();
        settle();
        advance(4000);
        advance(1000);
        settle();
        assertEquals("已连续签到1天，获得10金币", text(dialog(), R.id.messageTv));
    }

    @Test
    public void lixianAdClosedBeforeItsRewardShowsNoCoins() {
        token();
        synchronized (server) {
            user().signDay = Server.today();
            user().lastSeen = Server.now() - 10 * 3600000L;
        }
        int coin = user().coin;
        MainActivity main = main();
        LixianDialog d = (LixianDialog) dialog();
        refusedAdPositionIsTold(main, "", () -> d.findViewById(R.id.positiveBn).performClick());
        d.findViewById(R.id.positiveBn).performClick();
        settle();
        // Closes the ad before any reward by calling its close listener directly. The dialog goes
        // away, no CoinDialog follows, and the coins are unchanged.
        ReflectionHelpers.<TTAdReward>getField(d, "ttAdReward").onRewardListener.onClose();
        assertFalse(d.isShowing());
        assertFalse(dialog() instanceof CoinDialog);
        assertEquals(coin, user().coin);
    }

    @Test
    public void nextDayContinuesTheStreakAMissedDayRestartsIt() {
        MainActivity main = main();
        sign((SigninDialog) dialog());
        User u = user();
        int coin = u.coin;
        // One day later the streak continues: it shows 1, and signing gives day 2 for 20 coins.
        Server.clockOffset = DAY;
        SigninDialog d = fromUserTab(main);
        assertEquals("您当前已连续签到1天", text(d, R.id.txtSignCount));
        assertEquals("已连续签到2天，获得20金币", sign(d));
        assertEquals(coin + 20, u.coin);
        // Three days after the first sign-in two days were skipped. The streak shows 0 and signing
        // restarts at day 1 for 10, so the total is coin + 20 + 10 = coin + 30.
        Server.clockOffset = 3 * DAY;
        d = fromUserTab(main);
        assertEquals("您当前已连续签到0天", text(d, R.id.txtSignCount));
        assertEquals("已连续签到1天，获得10金币", sign(d));
        assertEquals(coin + 30, u.coin);
    }

    private SigninDialog fromUserTab(MainActivity main) {
        // Opens the user tab, then its sign-in row, and returns the SigninDialog that row shows.
        main.findViewById(R.id.user_layout).performClick();
        settle();
        main.findViewById(R.id.user_item_qiandao).performClick();
        settle();
        return (SigninDialog) dialog();
    }

    // Taps the sign button, plays the video through and returns the message of the InfoDialog shown after it.
    private String sign(SigninDialog d) {
        d.findViewById(R.id.positiveBn).performClick();
        watchAd();
        assertFalse(d.isShowing());
        InfoDialog info = (InfoDialog) dialog();
        assertTrue(info.isShowing());
        return text(info, R.id.messageTv);
    }
}
