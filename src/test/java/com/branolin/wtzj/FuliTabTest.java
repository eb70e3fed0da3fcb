package com.branolin.wtzj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.CommonDialog;
import com.branolin.wtzj.components.EnergyTree;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.components.VerticalScrollTextView;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FuliTabTest extends AppTestBase {

    @Test
    public void ballsFollowTheServerAndCollectingAddsActivity() {
        User u = server.user(token());
        synchronized (server) {
            u.hyd.put("exam", 1);
            u.hyd.put("share", 2);
        }
        MainActivity main = fuli();
        EnergyTree tree = main.findViewById(R.id.custom_view);
        assertEquals(7, tree.getChildCount());
        ball(tree, "答题").performClick();
        net();
        assertEquals(1, u.active);
        assertEquals(2, (int) u.hyd.get("exam"));
        assertEquals("1", text(main, R.id.txt_user_active));
        advance(1000);
        assertEquals(6, tree.getChildCount());

        ball(tree, "签到").performClick();
        net();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SigninDialog);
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
        String rules = CommonUtils.getMap(ACache.get(app()).getAsString("Config")).get("convert_info").toString();
        assertEquals(rules, text((CommonDialog) ShadowDialog.getLatestDialog(), R.id.messageTv));

        main.findViewById(R.id.txt_duihuan).performClick();
        InfoDialog ask = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认使用12活跃度兑换1200金币吗？", text(ask, R.id.messageTv));
        ask.findViewById(R.id.positiveBn).performClick();
        net();
        assertEquals("恭喜您兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(coin + 1200, u.coin);
        assertEquals(0, u.active);
        assertEquals("0", text(main, R.id.txt_user_active));

        main.findViewById(R.id.txt_duihuan).performClick();
        assertEquals("活跃度达到10，才可兑换成金币", text((InfoDialog) ShadowDialog.getLatestDialog(), R.id.messageTv));

        VerticalScrollTextView ticker = fuli().findViewById(R.id.verticalScrollTxt);
        assertEquals("用户" + u.username + "用12活跃度，兑换了1200金币", ((TextView) ticker.getCurrentView()).getText().toString());
    }

    @Test
    public void chestPaysAndPromoImagesOpenTheirScreens() {
        User u = server.user(token());
        int coin = u.coin;
        MainActivity main = fuli();
        main.findViewById(R.id.img_xiangzi).performClick();
        video();
        assertEquals(coin + 50, u.coin);
        assertEquals("50", text((CoinDialog) ShadowDialog.getLatestDialog(), R.id.messageTv));

        synchronized (server) {
            u.giftId = 1;
            u.suipianEnd = Server.now() + 86400000L;
        }
        ViewGroup ads = main.findViewById(R.id.adLinearLayout);
        assertEquals(3, ads.getChildCount());
        ads.getChildAt(0).performClick();
        net();
        assertEquals(SuipianActivity.class.getName(), next(main).getComponent().getClassName());
        ads.getChildAt(1).performClick();
        Intent web = next(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.base + "static/fuli.html", web.getStringExtra("url"));
        ads.getChildAt(2).performClick();
        assertEquals(ZhuanpanActivity.class.getName(), next(main).getComponent().getClassName());
    }

    // MainActivity on the Fuli tab, the start sign-in popup closed as a user does.
    private MainActivity fuli() {
        token();
        waitFor(() -> ACache.get(app()).getAsString("Config") != null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        net();
        advance(1000);
        net();
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_close).performClick();
        main.findViewById(R.id.fuli_layout).performClick();
        net();
        return main;
    }

    private static TextView ball(EnergyTree tree, String name) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView b = (TextView) tree.getChildAt(i);
            if (b.getText().toString().startsWith(name)) {
                return b;
            }
        }
        throw new AssertionError("no ball " + name);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
