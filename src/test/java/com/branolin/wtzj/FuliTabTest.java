/*
 * Tests the Fuli tab of MainActivity. Balls on the EnergyTree follow the server's hyd counts, and
 * collecting one adds activity on the server. Activity of 10 or more converts to coins at 100
 * each, and the ticker shows the exchange. The chest plays a video for 50 coins, and promo images
 * open their screens. Failures are told and only granted rewards pay. fuli() gives each test the
 * started activity with the start popup closed and the tab selected, so server data set before it
 * is what the tab loads.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.CommonDialog;
import com.branolin.wtzj.components.EnergyTree;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.components.VerticalScrollTextView;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FuliTabTest extends AppTestBase {

    @Test
    public void ballsFollowTheServerAndCollectingAddsActivity() {
        User u = server.user(token());
        // These writes hold the server's monitor and come before the tab loads, so its first reply
        // carries them.
        synchronized (server) {
            u.hyd.put("exam", 1);
            u.hyd.put("share", 2);
        }
        MainActivity main = fuli();
        EnergyTree tree = main.findViewById(R.id.custom_view);
        assertEquals(7, tree.getChildCount());
        // Collecting a ball adds 1 activity on the server and moves that ball's hyd count from 1
        // to 2.
        ball(tree, "答题").performClick();
        settle();
        assertEquals(1, u.active);
        assertEquals(2, (int) u.hyd.get("exam"));
        assertEquals("1", text(main, R.id.txt_user_active));
        advance(1000);
        // The collected ball is gone 1 s later, leaving 6 of the 7.
        assertEquals(6, tree.getChildCount());

        // The sign-in ball opens SigninDialog instead of adding activity.
        ball(tree, "签到").performClick();
        settle();
        assertTrue(dialog() instanceof SigninDialog);
    }

    @Test
    public void activityTurnsIntoCoinsFromTenOn() {
        User u = server.user(token());
        synchronized (server) {
            u.active = 12;
        }
        int coin = u.coin;
        MainActivity main = fuli();
        main.findViewById(R.id.txt_shuoming).performClick();
        // The rules shown are convert_info from the Config cached at start-up.
        String rules = CommonUtils.getMap(ACache.get(app()).getAsString("Config")).get("convert_info").toString();
        assertEquals(rules, text((CommonDialog) dialog(), R.id.messageTv));

        main.findViewById(R.id.txt_duihuan).performClick();
        InfoDialog ask = (InfoDialog) dialog();
        // 12 activity offers 1200 coins: 100 coins each.
        assertEquals("确认使用12活跃度兑换1200金币吗？", text(ask, R.id.messageTv));
        ask.findViewById(R.id.positiveBn).performClick();
        settle();
        assertEquals("恭喜您兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(coin + 1200, u.coin);
        // An exchange spends all the activity, leaving 0.
        assertEquals(0, u.active);
        assertEquals("0", text(main, R.id.txt_user_active));

        main.findViewById(R.id.txt_duihuan).performClick();
        // Below 10 the button only tells the minimum.
        assertEquals("活跃度达到10，才可兑换成金币", text((InfoDialog) dialog(), R.id.messageTv));

        // A second fuli() starts a new MainActivity, whose ticker shows the exchange just made.
        VerticalScrollTextView ticker = fuli().findViewById(R.id.verticalScrollTxt);
        assertEquals("用户" + u.username + "用12活跃度，兑换了1200金币", ((TextView) ticker.getCurrentView()).getText().toString());
    }

    @Test
    public void chestPaysAndPromoImagesOpenTheirScreens() {
        User u = server.user(token());
        int coin = u.coin;
        MainActivity main = fuli();
        main.findViewById(R.id.img_xiangzi).performClick();
        // The chest's video pays 50 and shows them in a CoinDialog.
        watchAd();
        assertEquals(coin + 50, u.coin);
        assertEquals("50", text((CoinDialog) dialog(), R.id.messageTv));

        // Set on the server after the tab loaded; the first promo's tap is settled before its next
        // screen is read.
        synchronized (server) {
            u.giftId = 1;
            u.suipianEnd = Server.now() + 86400000L;
        }
        ViewGroup ads = main.findViewById(R.id.adLinearLayout);
        assertEquals(3, ads.getChildCount());
        ads.getChildAt(0).performClick();
        settle();
        assertEquals(SuipianActivity.class.getName(), next(main).getComponent().getClassName());
        ads.getChildAt(1).performClick();
        Intent web = next(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The second promo opens the server's static/fuli.html in WebActivity.
        assertEquals(server.base + "static/fuli.html", web.getStringExtra("url"));
        ads.getChildAt(2).performClick();
        assertEquals(ZhuanpanActivity.class.getName(), next(main).getComponent().getClassName());
    }

    // Failed ad position, a failed grant after an earlier one, a video ball closed before its reward.
    @Test
    public void adsShowFailuresAndPayOnlyGrantedRewards() {
        User u = server.user(token());
        MainActivity main = fuli();
        refusedAdPositionIsTold(main, "广告位已关闭", () -> main.findViewById(R.id.img_xiangzi).performClick());

        main.findViewById(R.id.img_xiangzi).performClick();
        watchAd();
        assertEquals("50", text((CoinDialog) dialog(), R.id.messageTv));
        // After one paid chest, a refused grant toasts the server's message and opens no
        // CoinDialog.
        Server.refuse.put("user/addcoin", "今日奖励已领完");
        main.findViewById(R.id.img_xiangzi).performClick();
        watchAd();
        assertFalse(dialog() instanceof CoinDialog);
        assertEquals("今日奖励已领完", ShadowToast.getTextOfLatestToast());
        Server.refuse.clear();

        ball(main.findViewById(R.id.custom_view), "看视频").performClick();
        settle();
        Fragment f = HomeTabsTest.shown(main);
        TTAdReward ad = ReflectionHelpers.getField(f, "ttAdReward");
        // Closing the video ball's ad straight away, with no reward, must set no ball count on the
        // server to 1.
        ad.onRewardListener.onClose();
        settle();
        assertFalse(u.hyd.containsValue(1));
    }

    // Exchange tapped while the user's info failed; a promo naming no screen of the app.
    @Test
    public void missingInfoAndUnknownPromoDoNothing() {
        // A fourth promo naming no class of the app is added to the server's seed data and taken
        // off again in finally, so later tests still see three.
        List<Map<String, Object>> promos = (List<Map<String, Object>>) ((Map<String, Object>) ReflectionHelpers.getField(server, "seed")).get("promos");
        promos.add(Map.of("opentype", 1, "linkurl", "NoSuchActivity"));
        // With user/info failing, the test passes only if the exchange tap raises no error.
        Server.refuse.put("user/info", "");
        try {
            MainActivity main = fuli();
            main.findViewById(R.id.txt_duihuan).performClick();
            ViewGroup ads = main.findViewById(R.id.adLinearLayout);
            ads.getChildAt(3).performClick();
            // The unknown promo opens no screen.
            assertNull(next(main));
        } finally {
            promos.remove(3);
        }
    }

    // MainActivity on the Fuli tab, the start sign-in popup closed as a user does.
    private MainActivity fuli() {
        MainActivity main = main();
        dialog().findViewById(R.id.icon_close).performClick();
        main.findViewById(R.id.fuli_layout).performClick();
        settle();
        return main;
    }

    /**
     * Finds a ball by the start of its text; with no match the test fails with the name.
     */
    private static TextView ball(EnergyTree tree, String name) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView b = (TextView) tree.getChildAt(i);
            if (b.getText().toString().startsWith(name)) {
                return b;
            }
        }
        throw new AssertionError("no ball " + name);
    }
}
