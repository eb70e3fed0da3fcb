/*
 * Tests the quiz: ExamIndexActivity shows coin and stamina (tili), and starting a round spends one
 * tili on the server and opens ExamTestActivity. Each question's options are tagged with their
 * text; a right pick shows iconSuc and plays a2, a wrong one shows iconErr on the pick and iconSuc
 * on the answer and plays a3, and a timeout marks the answer and ignores later picks.
 * ExamResultActivity then shows the counts and the coins the server paid. The stamina dialog buys
 * one tili for coins or a video, and failures are toasted.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.branolin.wtzj.components.ExamTiliDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.util.SoundUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends AppTestBase {

    @Test
    public void quizRoundAndStaminaTopUp() {
        // ShadowMediaPlayer needs MediaInfo registered for each data source it plays; these give
        // 200 ms of sound and no preparation delay.
        for (int raw : new int[]{R.raw.a2, R.raw.a3}) {
            ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        User u = ready();
        ExamIndexActivity index = Robolectric.setupActivity(ExamIndexActivity.class);
        settle();
        assertEquals("0", text(index, R.id.txtCoin));
        assertEquals("5/5", text(index, R.id.txtTili));
        index.findViewById(R.id.btn_tili).performClick();
        dialog().findViewById(R.id.positiveBn).performClick();
        // At 5/5 the video button only toasts that stamina is full.
        assertEquals("您当前体力充足，无需兑换！", ShadowToast.getTextOfLatestToast());

        index.findViewById(R.id.btn_start).performClick();
        Intent intent = next(index);
        assertEquals(ExamTestActivity.class.getName(), intent.getComponent().getClassName());
        // Starting a round takes tili from 5 to 4 on the server.
        assertEquals(4, u.tili);
        ExamTestActivity test = Robolectric.buildActivity(ExamTestActivity.class, intent).setup().get();
        ViewGroup box = test.findViewById(R.id.examItemBox);
        assertEquals("一年有几个季节？", text(test, R.id.examTimu));
        assertEquals(4, box.getChildCount());
        advance(3000);
        // After 3 s the countdown reads 6 or 7.
        assertTrue(text(test, R.id.txtTimer).matches("[67]"));
        box.findViewWithTag("四个").performClick();
        assertEquals(View.VISIBLE, box.findViewWithTag("四个").findViewById(R.id.iconSuc).getVisibility());
        // A right answer plays a2 on the second player.
        assertPlaying(R.raw.a2);

        // 4 s after an answer the next question is shown.
        advance(4000);
        assertEquals("水的沸点是多少摄氏度？", text(test, R.id.examTimu));
        box.findViewWithTag("50度").performClick();
        assertEquals(View.VISIBLE, box.findViewWithTag("50度").findViewById(R.id.iconErr).getVisibility());
        assertEquals(View.VISIBLE, box.findViewWithTag("100度").findViewById(R.id.iconSuc).getVisibility());
        assertPlaying(R.raw.a3);

        advance(4000);
        assertEquals("一周有几天？", text(test, R.id.examTimu));
        // 9100 ms without an answer runs the timer out, which marks the right option.
        advance(9100);
        assertEquals(View.VISIBLE, box.findViewWithTag("七天").findViewById(R.id.iconSuc).getVisibility());
        box.findViewWithTag("五天").performClick();
        // A pick after the timeout shows no iconErr, so it is ignored.
        assertEquals(View.GONE, box.findViewWithTag("五天").findViewById(R.id.iconErr).getVisibility());
        advance(1000);
        intent = next(test);
        assertEquals(ExamResultActivity.class.getName(), intent.getComponent().getClassName());
        // One right answer pays 20 coins.
        assertEquals(20, u.coin);
        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, intent).setup().get();
        // The timed-out question counts as neither right nor wrong: three questions give 1 right
        // and 1 wrong.
        assertEquals("答对1题", text(result, R.id.txt_ans1));
        assertEquals("答错1题", text(result, R.id.txt_ans2));
        assertEquals("+20金币", text(result, R.id.txtCoin));

        u.tili = 3;
        u.coin = 120;
        index = Robolectric.setupActivity(ExamIndexActivity.class);
        settle();
        index.findViewById(R.id.btn_tili).performClick();
        assertTrue(dialog() instanceof ExamTiliDialog);
        assertEquals("3/5", text(dialog(), R.id.txtTili));
        // The negative button buys one tili for coins: 3 → 4 tili and 120 → 20 coins, so it costs
        // 100.
        dialog().findViewById(R.id.negtiveBn).performClick();
        settle();
        assertEquals("恭喜获得1体力", text(dialog(), R.id.messageTv));
        assertEquals("4/5", text(index, R.id.txtTili));
        assertEquals("20", text(index, R.id.txtCoin));

        index.findViewById(R.id.btn_tili).performClick();
        dialog().findViewById(R.id.positiveBn).performClick();
        // The positive button plays a video; its reward raises tili to 5 and shows an InfoDialog.
        watchAd();
        assertTrue(dialog() instanceof InfoDialog);
        assertEquals("恭喜获得1体力", text(dialog(), R.id.messageTv));
        assertEquals("5/5", text(index, R.id.txtTili));
        assertEquals(5, u.tili);
    }

    @Test
    public void failedStaminaVideoClosesTheSpinnerAndSaysWhy() {
        User u = ready();
        u.tili = 3;
        ExamIndexActivity index = Robolectric.setupActivity(ExamIndexActivity.class);
        settle();
        index.findViewById(R.id.btn_tili).performClick();
        // Below 5 tili the positive button asks for an ad position, which is refused here.
        refusedAdPositionIsTold(index, "广告位已下线", () -> dialog().findViewById(R.id.positiveBn).performClick());
    }

    @Test
    public void aFailedResultSaysSoAndLeavingDropsTheReply() {
        ready();
        ExamIndexActivity index = Robolectric.setupActivity(ExamIndexActivity.class);
        settle();
        index.findViewById(R.id.btn_start).performClick();
        Intent intent = next(index);
        // With the ad position's reply 300 ms late, the screen is destroyed before it arrives.
        Server.slow.put("abill/getpos", 300L);
        Robolectric.buildActivity(ExamTestActivity.class, intent).setup().pause().stop().destroy();
        // settle lets the late reply arrive on the destroyed screen; the test goes on only if that
        // raises no error.
        settle();

        // 30 s with no answers ends the round, and the result request fails with 503.
        Server.refuse.put("exam/getcoin", "");
        Robolectric.buildActivity(ExamTestActivity.class, intent).setup();
        advance(30000);
        settle();
        assertEquals("服务器错误：503", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The same raw resource URI is used to register a sound and to compare the playing one.
     */
    private static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://com.branolin.wtzj/" + raw);
    }

    private static void assertPlaying(int raw) {
        // Index 1 of SoundUtils.players is the player the answer sounds play on.
        MediaPlayer p = ReflectionHelpers.<MediaPlayer[]>getStaticField(SoundUtils.class, "players")[1];
        assertEquals(sound(raw), shadowOf(p).getDataSource());
        assertTrue(p.isPlaying());
    }
}
