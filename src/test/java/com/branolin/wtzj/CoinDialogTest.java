/*
 * Tests the coin reward dialogs on a started MainActivity against the in-process server. It covers
 * CoinDialog's native ad and countdown, its reward video that credits the server and opens
 * CoinDialog2, CoinDialog2's video that leads back to a CoinDialog, InfoCoinDialog, failed and
 * late grants, and the back key's ExitDialog. Each test first closes the start popup that main()
 * leaves up, reads the user's coin from the server as a baseline, and drives each video through
 * watchAd's timer steps before checking the server's coin and the dialog now on top.
 */
package com.branolin.wtzj;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.CoinDialog2;
import com.branolin.wtzj.components.ExitDialog;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.util.AdsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoinDialogTest extends AppTestBase {

    @Test
    public void doubleCreditsTheCoinsAndGoesToCoinDialog2AndBack() {
        MainActivity main = main();
        // Closing the start popup makes dialog() return the dialogs the test opens from here on.
        dialog().findViewById(R.id.icon_close).performClick();
        int coin = user().coin;
        // The video credits the 60 set here, not the 30 shown as the message: after it the server
        // holds coin + 60 and CoinDialog2 shows "60".
        CoinDialog d = new CoinDialog(main).setAdId(AdsUtils.DIALOG_COIN_NATIVE).setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                .setCoin(60).setTitle("金币奖励").setMessage("30");
        // Only the ad log entries after this index belong to this dialog.
        int logged = server.adLog.size();
        d.show();
        settle();
        ViewGroup ad = d.findViewById(R.id.express_container);
        assertEquals(1, ad.getChildCount());
        ad.getChildAt(0).performClick();
        settle();
        String id = AdsUtils.DIALOG_COIN_NATIVE;
        // The native ad is loaded, shown and clicked in that order, each logged with its ad id.
        assertEquals(Arrays.asList("load:" + id, "show:" + id, "click:" + id), server.adLog.subList(logged, server.adLog.size()));
        // The close button stays hidden while the countdown shows, and appears 4 s later.
        assertEquals(View.VISIBLE, d.findViewById(R.id.timedownTv).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.closeImg).getVisibility());
        advance(4000);
        assertEquals(View.VISIBLE, d.findViewById(R.id.closeImg).getVisibility());

        d.findViewById(R.id.positiveBn).performClick();
        watchAd();
        assertFalse(d.isShowing());
        assertEquals(coin + 60, user().coin);
        CoinDialog2 d2 = (CoinDialog2) dialog();
        assertEquals("60", text(d2, R.id.messageTv));

        // CoinDialog2's video adds 50 more (60 + 50 = 110) and opens a CoinDialog showing "50".
        d2.findViewById(R.id.positiveBn).performClick();
        watchAd();
        assertFalse(d2.isShowing());
        assertEquals(coin + 110, user().coin);
        CoinDialog back = (CoinDialog) dialog();
        assertEquals("50", text(back, R.id.messageTv));
        // The new CoinDialog's close button only appears after its 4 s countdown.
        advance(4000);
        back.findViewById(R.id.closeImg).performClick();
        assertFalse(back.isShowing());

        InfoCoinDialog info = new InfoCoinDialog(main).setTitle("分享成功").setMessage("100");
        info.show();
        settle();
        assertEquals("100", text(info, R.id.messageTv));
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.express_container)).getChildCount());
        info.findViewById(R.id.positiveBn).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void failuresAreToldAndALateGrantStillOpensTheNextDialog() {
        MainActivity main = main();
        dialog().findViewById(R.id.icon_close).performClick();
        int coin = user().coin;
        CoinDialog d = new CoinDialog(main).setAdId(AdsUtils.DIALOG_COIN_NATIVE).setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                .setCoin(60).setTitle("金币奖励").setMessage("30");
        d.show();
        settle();
        // An empty refusal makes abill/getpos fail with HTTP 503, so the toast reads "服务器错误：503".
        refusedAdPositionIsTold(main, "", () -> d.findViewById(R.id.positiveBn).performClick());
        // A refused grant toasts the server's message, closes the dialog, opens no CoinDialog2 and
        // leaves the coin unchanged.
        Server.refuse.put("user/addcoin", "领取失败");
        d.findViewById(R.id.positiveBn).performClick();
        watchAd();
        assertEquals("领取失败", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertFalse(dialog() instanceof CoinDialog2);
        assertEquals(coin, user().coin);

        Server.refuse.clear();
        // With the grant's reply 1500 ms late, the video closes before the reply; settle then
        // waits for it.
        Server.slow.put("user/addcoin", 1500L);
        CoinDialog2 d2 = new CoinDialog2(main).setAdId(AdsUtils.DIALOG_COIN2_NATIVE).setAdId2(AdsUtils.DIALOG_COIN2_REWARD)
                .setTitle("金币奖励").setMessage("60");
        d2.show();
        settle();
        d2.findViewById(R.id.positiveBn).performClick();
        settle();
        advance(4000);
        advance(1000);
        settle();
        assertFalse(d2.isShowing());
        // The late grant still closes CoinDialog2 and opens a CoinDialog with 50.
        assertTrue(dialog() instanceof CoinDialog);
        assertEquals("50", text(dialog(), R.id.messageTv));
    }

    @Test
    public void backOffersALastRewardOrLeaves() {
        MainActivity main = main();
        dialog().findViewById(R.id.icon_close).performClick();
        int coin = user().coin;
        // Back opens an ExitDialog holding one native ad instead of leaving.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitDialog exit = (ExitDialog) dialog();
        settle();
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.express_container)).getChildCount());
        exit.findViewById(R.id.positiveBn).performClick();
        assertFalse(exit.isShowing());
        watchAd();
        // The last-reward video credits 50 and shows a CoinDialog with 50, and the activity stays
        // open.
        assertEquals(coin + 50, user().coin);
        assertEquals("50", text(dialog(), R.id.messageTv));
        assertTrue(dialog() instanceof CoinDialog);
        assertFalse(main.isFinishing());
        // Both refusals are tried: "" gives the 503 text, "暂无广告" is toasted as is; each pass opens
        // a new ExitDialog with back.
        for (String refused : new String[]{"", "暂无广告"}) {
            refusedAdPositionIsTold(main, refused, () -> {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog().findViewById(R.id.positiveBn).performClick();
            });
        }

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button is the one that finishes the activity.
        dialog().findViewById(R.id.negtiveBn).performClick();
        assertTrue(main.isFinishing());
    }
}
