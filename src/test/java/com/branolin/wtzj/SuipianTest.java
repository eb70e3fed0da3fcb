/*
 * Tests the card-collecting feature: choosing a prize, the collection screen's tiles, power meter
 * and countdown, and the tasks that grant fragments. It also covers digging a chest, charging,
 * merging, ending a collection, and replies that arrive after a screen is gone. Each test prepares
 * the fake server's User directly. collecting sets the gift, a collection id, an end one day ahead
 * and the fragment counts for slots 1 to 9. Task progress is read from the user's slog map. until
 * polls like waitFor but also moves the clock 100 ms per poll so screen timers can fire.
 */
package com.branolin.wtzj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolin.wtzj.components.CommonDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.components.SuipianBaoxiangDialog;
import com.branolin.wtzj.components.SuipianDialog;
import com.branolin.wtzj.components.SuipianEndDialog;
import com.branolin.wtzj.components.VerticalScrollTextView;
import com.branolin.wtzj.components.WannengDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuipianTest extends AppTestBase {

    @Test
    public void statusOpensTheRightScreenAndTheScreenShowsTheCollection() {
        User u = ready();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.user_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_item_jika).performClick();
        // With no gift chosen the user item leads to the prize screen; once collecting sets gift 3
        // it leads to the collection screen.
        assertEquals(SuipianGiftActivity.class.getName(), next(main).getComponent().getClassName());

        collecting(u, 3, 0, 1, 2, 3, 0, 1, 0, 2, 1);
        u.wanneng = 37.5f;
        // The end is 2 days, 3 h, 4 min and 5.5 s ahead, so by the time of the check the countdown
        // reads 2天3:4: with seconds between 0 and 4.
        u.suipianEnd = Server.now() + ((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L + 500;
        main.findViewById(R.id.user_item_jika).performClick();
        Intent intent = next(main);
        assertEquals(SuipianActivity.class.getName(), intent.getComponent().getClassName());

        SuipianActivity a = Robolectric.buildActivity(SuipianActivity.class, intent).setup().get();
        ViewGroup[] rows = {a.findViewById(R.id.itemLine1), a.findViewById(R.id.itemLine2), a.findViewById(R.id.itemLine3)};
        // The third row holding three tiles means all nine tiles are built.
        waitFor(() -> rows[2].getChildCount() == 3);
        assertEquals("合成充电宝", text(a, R.id.btnHecheng));
        assertEquals("集满2套卡可合成《充电宝》", text(a, R.id.txtHecheng));
        for (int i = 1; i <= 9; i++) {
            // Tile i sits in row (i - 1) / 3 at position (i - 1) % 3; tile 5, for example, is the
            // middle of the second row.
            View tile = rows[(i - 1) / 3].getChildAt((i - 1) % 3);
            // The image is capped at stage 2: slot 3 with 3 fragments uses suipian3_2, while its
            // text still shows 3/2.
            int drawable = a.getResources().getIdentifier("suipian" + i + "_" + Math.min(2, u.frags[i]), "drawable", a.getPackageName());
            assertEquals(drawable, shadowOf(((ImageView) tile.findViewById(R.id.itemImg)).getDrawable()).getCreatedFromResId());
            assertEquals(u.frags[i] + "/2", text(tile, R.id.itemTxt));
        }
        // The five digit views spell the 37.5 power as 037.50 without the point.
        assertEquals("03750", text(a, R.id.txtD1) + text(a, R.id.txtD2) + text(a, R.id.txtD3) + text(a, R.id.txtD4) + text(a, R.id.txtD5));
        waitFor(() -> text(a, R.id.timeDown).matches("2天3:4:[0-4]后结束活动"));
    }

    @Test
    public void tasksGrantFragments() {
        User u = ready();
        collecting(u, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        u.slog.put("share", 2);
        u.slog.put("video", 1);
        u.slog.put("signin", 1);
        for (int i = 0; i < 20; i++) {
            u.friends.add(new HashMap<>());
        }
        ActivityController<SuipianActivity> c = Robolectric.buildActivity(SuipianActivity.class).setup();
        SuipianActivity a = c.get();
        // Progress comes from slog and friends: share 2 of 3, video 1 of 2, and 20 of 20 invited.
        until(() -> text(a, R.id.txtVideoTitle).equals("看视频(1/2)"));
        assertEquals("分享应用(2/3)", text(a, R.id.txtShareTitle));
        assertEquals("邀请好友(20/20)", text(a, R.id.txtYaoTitle));

        // a share to WeChat: its progress update lands before the reload that its event starts
        Server.slow.put("suipian/setlog", 500L);
        a.findViewById(R.id.btnShare1).performClick();
        ShareDialog share = (ShareDialog) dialog();
        waitFor(() -> ReflectionHelpers.getField(share, "dataShare") != null);
        share.findViewById(R.id.share_weixin).performClick();
        c.pause().resume();
        until(() -> text(a, R.id.txtShareTitle).equals("分享应用(3/3)"));
        assertEquals(3, (int) u.slog.get("share"));
        // The share pays 100 coins, and the video that follows pays 50 more, for 150.
        assertEquals(100, u.coin);

        a.findViewById(R.id.btnVideo1).performClick();
        watchAd();
        assertEquals(150, u.coin);
        until(() -> text(a, R.id.txtVideoTitle).equals("看视频(2/2)"));

        // Each second-stage button claims one fragment: button i grants slot i + 1 of the gift 1
        // prize. Afterwards slog's sign-in count reads 2.
        int[] tasks = {R.id.btnShare2, R.id.btnVideo2, R.id.btnSignin2};
        for (int i = 0; i < tasks.length; i++) {
            a.findViewById(tasks[i]).performClick();
            settle();
            Dialog d = dialog();
            assertTrue(d instanceof SuipianDialog);
            assertEquals("送您蓝牙耳机1个" + (i + 1) + "号碎片", text(d, R.id.txtMessage));
            assertEquals(1, u.frags[i + 1]);
        }
        assertEquals(2, (int) u.slog.get("signin"));

        // With all 20 friends invited, the invite claim offers the universal fragment.
        a.findViewById(R.id.btnYao2).performClick();
        assertUniversalFragment(u);
    }

    @Test
    public void digChargeMergeAndEnd() {
        User u = ready();
        collecting(u, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        u.wanneng = 75;
        SuipianActivity a = Robolectric.setupActivity(SuipianActivity.class);
        settle();

        a.findViewById(R.id.imgWa).performClick();
        // 1900 ms lets the dig finish before the chest dialog is read.
        advance(1900);
        Dialog chest = dialog();
        assertTrue(chest instanceof SuipianBaoxiangDialog);
        chest.findViewById(R.id.positiveBn).performClick();
        watchAd();
        // Slot 1 goes from 1 to 2 fragments.
        assertEquals(2, u.frags[1]);
        Dialog got = dialog();
        assertTrue(got instanceof SuipianDialog);
        assertEquals("送您保温杯1个1号碎片", text(got, R.id.txtMessage));

        a.findViewById(R.id.imgChongdian).performClick();
        // Each charge adds 12.5: 75 becomes 87.5, shown as 08750.
        watchAd();
        assertTrue(dialog() instanceof CommonDialog);
        assertEquals("恭喜您充电成功，已累计87.5电量", text(dialog(), R.id.messageTv));
        assertEquals("08750", text(a, R.id.txtD1) + text(a, R.id.txtD2) + text(a, R.id.txtD3) + text(a, R.id.txtD4) + text(a, R.id.txtD5));
        a.findViewById(R.id.imgChongdian).performClick();
        // The second charge reaches 87.5 + 12.5 = 100, which opens the universal-fragment dialog
        // and empties the meter to 0.
        watchAd();
        assertUniversalFragment(u);
        assertEquals(0, u.wanneng, 0);

        // All nine slots at 2 let the merge button complete the prize, after which the user has no
        // gift.
        for (int i = 1; i <= 9; i++) {
            u.frags[i] = 2;
        }
        SuipianActivity b = Robolectric.setupActivity(SuipianActivity.class);
        settle();
        b.findViewById(R.id.btnHecheng).performClick();
        Dialog merge = dialog();
        assertTrue(merge instanceof InfoDialog);
        merge.findViewById(R.id.positiveBn).performClick();
        settle();
        assertEquals(0, u.giftId);

        collecting(u, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        SuipianActivity c = Robolectric.setupActivity(SuipianActivity.class);
        settle();
        VerticalScrollTextView ticker = c.findViewById(R.id.verticalScrollTxt);
        // The ticker names this user as having merged 保温杯, the gift 2 prize.
        assertEquals("用户" + u.username + "合成了《保温杯》", ((TextView) ticker.getCurrentView()).getText().toString());
        // Ending the collection clears the gift and sends the user back to the prize screen.
        c.findViewById(R.id.timeOver).performClick();
        Dialog end = dialog();
        assertTrue(end instanceof SuipianEndDialog);
        end.findViewById(R.id.positiveBn).performClick();
        settle();
        assertEquals(0, u.giftId);
        assertEquals(SuipianGiftActivity.class.getName(), next(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void chestSaysWhyItFailedAndALateGrantStillShowsTheFragment() {
        User u = ready();
        collecting(u, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        SuipianActivity a = Robolectric.setupActivity(SuipianActivity.class);
        settle();
        a.findViewById(R.id.imgWa).performClick();
        advance(1900);
        Dialog chest = dialog();
        refusedAdPositionIsTold(a, "", () -> chest.findViewById(R.id.positiveBn).performClick());
        // The grant reply is held 1500 ms. The two clock advances get past the video and the
        // delay, and the late grant must still raise slot 1 and show its dialog.
        Server.slow.put("suipian/addsuipian", 1500L);
        chest.findViewById(R.id.positiveBn).performClick();
        settle();
        advance(4000);
        advance(1000);
        settle();
        assertEquals(2, u.frags[1]);
        assertEquals("送您保温杯1个1号碎片", text(dialog(), R.id.txtMessage));
    }

    @Test
    public void choosingAPrizeStartsTheCollection() {
        User u = ready();
        SuipianGiftActivity g = Robolectric.setupActivity(SuipianGiftActivity.class);
        ViewGroup line1 = g.findViewById(R.id.giftLine1), line2 = g.findViewById(R.id.giftLine2);
        waitFor(() -> line2.getChildCount() == 2);
        assertEquals("蓝牙耳机", text(line1.getChildAt(0), R.id.giftTxt));
        assertEquals("雨伞", text(line2.getChildAt(1), R.id.giftTxt));
        g.findViewById(R.id.header_right).performClick();
        // The header's right button shows the rules text.
        assertTrue(text(dialog(), R.id.messageTv).startsWith("1. 选择奖品后开始集卡"));

        // Submitting with nothing chosen only shows a toast and opens no screen.
        g.findViewById(R.id.submitBtn).performClick();
        assertEquals("请选择您想要的奖品", ShadowToast.getTextOfLatestToast());
        assertNull(next(g));
        // The second prize in the first row is gift 2. Submitting records it and opens the
        // collection screen, which first shows the fragment dialog for slot 1.
        line1.getChildAt(1).performClick();
        g.findViewById(R.id.submitBtn).performClick();
        settle();
        assertEquals(2, u.giftId);
        Intent intent = next(g);
        assertEquals(SuipianActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(g.isFinishing());

        SuipianActivity a = Robolectric.buildActivity(SuipianActivity.class, intent).setup().get();
        Dialog d = dialog();
        assertTrue(d instanceof SuipianDialog);
        assertEquals("送您保温杯1个1号碎片", text(d, R.id.txtMessage));
        settle();
        assertEquals("合成保温杯", text(a, R.id.btnHecheng));
    }

    @Test
    public void aClaimStaysSingleAndTheCountdownKeepsTimeAfterAReload() {
        User u = ready();
        collecting(u, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        u.slog.put("signin", 1);
        SuipianActivity a = Robolectric.setupActivity(SuipianActivity.class);
        until(() -> a.findViewById(R.id.btnSignin2).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnSignin2).performClick();
        settle();
        Dialog first = dialog();
        assertTrue(first instanceof SuipianDialog);
        // A second tap on the same claim must not grant again: the same dialog stays, and slots 1
        // and 2 hold one fragment between them.
        a.findViewById(R.id.btnSignin2).performClick();
        settle();
        assertSame(first, dialog());
        assertEquals(1, u.frags[1] + u.frags[2]);

        TextView time = a.findViewById(R.id.timeDown);
        waitFor(() -> !time.getText().toString().isEmpty());
        String start = time.getText().toString();
        long t0 = System.currentTimeMillis();
        // A four-second drop in the countdown must take at least 2.8 s by
        // System.currentTimeMillis, so the countdown does not run faster after the claim's reload.
        waitFor(() -> seconds(time.getText()) <= seconds(start) - 4);
        assertTrue(System.currentTimeMillis() - t0 >= 2800);
    }

    @Test
    public void withoutADetailTheTasksShowAndAFailedAdSaysSo() {
        User u = ready();
        for (int i = 0; i < 20; i++) {
            u.friends.add(new HashMap<>());
        }
        SuipianActivity a = Robolectric.setupActivity(SuipianActivity.class);
        until(() -> text(a, R.id.txtYaoTitle).equals("邀请好友(20/20)"));
        for (int id : new int[]{R.id.btnVideo1, R.id.imgChongdian}) {
            // The video task and the charge button each report a refused ad position, the charge
            // with the message 暂无广告 and the video with an empty one.
            refusedAdPositionIsTold(a, id == R.id.btnVideo1 ? "" : "暂无广告", () -> a.findViewById(id).performClick());
        }
    }

    @Test
    public void repliesAfterLeavingAreDropped() {
        User u = ready();
        ActivityController<SuipianGiftActivity> g = Robolectric.buildActivity(SuipianGiftActivity.class).setup();
        ViewGroup line1 = g.get().findViewById(R.id.giftLine1);
        waitFor(() -> line1.getChildCount() == 2);
        // The prize choice is held 500 ms and the screen is destroyed before it returns. The
        // server still records gift 1, but no next screen is started.
        Server.slow.put("suipian/setsuipian", 500L);
        line1.getChildAt(0).performClick();
        g.get().findViewById(R.id.submitBtn).performClick();
        g.pause().stop().destroy();
        assertNull(next(g.get()));
        assertEquals(1, u.giftId);

        // The same holds for the collection screen's detail request: advancing past the delay
        // after destroy must not fail.
        Server.slow.put("suipian/detail", 500L);
        Robolectric.buildActivity(SuipianActivity.class).setup().pause().stop().destroy();
        settle();
        advance(1000);
    }

    // The universal-fragment dialog's button grants one more fragment.
    private void assertUniversalFragment(User u) {
        Dialog d = dialog();
        assertTrue(d instanceof WannengDialog);
        // Sums every slot, index 0 included, so one more fragment in any slot counts.
        int before = Arrays.stream(u.frags).sum();
        d.findViewById(R.id.positiveBn).performClick();
        settle();
        assertTrue(dialog() instanceof SuipianDialog);
        assertEquals(before + 1, Arrays.stream(u.frags).sum());
    }

        private void until(BooleanSupplier c) {
        // Moves the clock 100 ms before each check so screen timers and delayed replies can run.
        waitFor(() -> {
            advance(100);
            return c.getAsBoolean();
        });
    }

    private static int seconds(Object time) {
        // Keeps digits, ':' and '天', then splits into days, hours, minutes and seconds:
        // 2天3:4:5后结束活动 gives ((2 × 24 + 3) × 60 + 4) × 60 + 5 = 183845.
        String[] p = time.toString().replaceAll("[^0-9:天]", "").split("[天:]");
        return ((Integer.parseInt(p[0]) * 24 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 60 + Integer.parseInt(p[3]);
    }

    /**
     * frags must hold at least nine values, one per slot 1 to 9; fewer throw. Slot 0 is left
     * untouched, and the end is one day ahead of the server's clock.
     */
    private static void collecting(User u, int gift, int... frags) {
        u.giftId = gift;
        u.suipianId = 1;
        u.suipianEnd = Server.now() + 86400000L;
        for (int i = 0; i < 9; i++) {
            u.frags[i + 1] = frags[i];
        }
    }
}

