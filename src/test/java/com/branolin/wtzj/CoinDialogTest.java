package com.branolin.wtzj;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.CoinDialog2;
import com.branolin.wtzj.components.ExitDialog;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinDialogTest extends AppTestBase {

    @Test
    public void doubleCreditsTheCoinsAndGoesToCoinDialog2AndBack() {
        MainActivity main = main();
        int coin = user().coin;
        CoinDialog d = new CoinDialog(main).setAdId(AdsUtils.DIALOG_COIN_NATIVE).setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                .setCoin(60).setTitle("金币奖励").setMessage("30");
        d.show();
        net();
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.express_container)).getChildCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.timedownTv).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.closeImg).getVisibility());
        advance(4000);
        assertEquals(View.VISIBLE, d.findViewById(R.id.closeImg).getVisibility());

        d.findViewById(R.id.positiveBn).performClick();
        video();
        assertFalse(d.isShowing());
        assertEquals(coin + 60, user().coin);
        CoinDialog2 d2 = (CoinDialog2) ShadowDialog.getLatestDialog();
        assertEquals("60", text(d2, R.id.messageTv));

        d2.findViewById(R.id.positiveBn).performClick();
        video();
        assertFalse(d2.isShowing());
        assertEquals(coin + 110, user().coin);
        CoinDialog back = (CoinDialog) ShadowDialog.getLatestDialog();
        assertEquals("50", text(back, R.id.messageTv));
        advance(4000);
        back.findViewById(R.id.closeImg).performClick();
        assertFalse(back.isShowing());

        InfoCoinDialog info = new InfoCoinDialog(main).setTitle("分享成功").setMessage("100");
        info.show();
        net();
        assertEquals("100", text(info, R.id.messageTv));
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.express_container)).getChildCount());
        info.findViewById(R.id.positiveBn).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void backOffersALastRewardOrLeaves() {
        MainActivity main = main();
        int coin = user().coin;
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        net();
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.express_container)).getChildCount());
        exit.findViewById(R.id.positiveBn).performClick();
        assertFalse(exit.isShowing());
        video();
        assertEquals(coin + 50, user().coin);
        assertEquals("50", text(ShadowDialog.getLatestDialog(), R.id.messageTv));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinDialog);
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.negtiveBn).performClick();
        assertTrue(main.isFinishing());
    }

    // MainActivity with the start sign-in popup closed, as a user does.
    private MainActivity main() {
        token();
        waitFor(() -> ACache.get(app()).getAsString("Config") != null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        net();
        advance(1000);
        net();
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_close).performClick();
        return main;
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
