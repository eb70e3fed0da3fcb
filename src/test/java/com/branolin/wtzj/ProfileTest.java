/*
 * Covers the user tab and the screens it opens. It checks the profile values from the server, the
 * notification and video rewards, and the screen or dialog each row leads to. It also covers
 * editing the nickname, binding a phone, sending feedback, the customer-service web page with its
 * JavaScript bridge, and the paged list of invited friends. Tests change the server's User record,
 * reached through server.user(token()), before or between screens, and then read it back to see
 * what the app sent. swipeUp and footer serve the friend list: swipeUp makes a fling, and footer
 * reads the footer row without failing before that row exists.
 */
package com.branolin.wtzj;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.util.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    // Values from user/info, the push reward, the video reward, the rows.
    @Test
    public void profileTabShowsServerValuesPaysRewardsAndOpensRows() {
        // The coins and activity are set on the server before the tab loads, so the values shown
        // can only come from the server's reply.
        User u = server.user(token());
        u.coin = 1230;
        u.active = 7;
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // With notifications off, the push row is shown and leads to the settings screen.
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        m.findViewById(R.id.user_layout).performClick();
        // The user fragment's views exist only after the click is handled, so the null check must
        // come first.
        waitFor(() -> m.findViewById(R.id.txt_user_coin) != null && text(m, R.id.txt_user_coin).equals("1230"));
        assertEquals("7", text(m, R.id.txt_user_active));
        assertEquals("ID:" + u.username, text(m, R.id.txt_nick_name));
        ImageView avatar = m.findViewById(R.id.img_user_avatar);
        waitFor(() -> avatar.getDrawable() != null);

        // notifications turned on in the settings: the push reward once
        m.findViewById(R.id.user_item_push).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        // Turning notifications on and taking the activity back to resumed stands for the user's
        // return from settings.
        shadowOf(nm).setNotificationsEnabled(true);
        c.pause().stop().restart().start().resume();
        // The reward is paid once: 1230 + 200 = 1430, and the push row is hidden.
        waitFor(() -> m.findViewById(R.id.user_item_push).getVisibility() == View.GONE && u.coin == 1430);
        assertEquals("200", text(dialog(), R.id.messageTv));

        m.findViewById(R.id.user_item_video).performClick();
        // The video reward brings the coins to 1430 + 50 = 1480.
        watchAd();
        assertEquals(1480, u.coin);
        assertEquals("50", text(dialog(), R.id.messageTv));

        // rows and screens are parallel arrays: each row must start the screen at the same index.
        int[] rows = {R.id.img_user_set, R.id.img_user_avatar, R.id.user_item_share, R.id.user_item_active,
                R.id.user_item_feedback, R.id.user_item_bindtel, R.id.user_item_dati, R.id.user_item_jika};
        Class<?>[] screens = {UserSetActivity.class, UserInfoActivity.class, ShareActivity.class, UserFuliActivity.class,
                FeedbackActivity.class, BindTelActivity.class, ExamIndexActivity.class, SuipianGiftActivity.class};
        for (int i = 0; i < rows.length; i++) {
            m.findViewById(rows[i]).performClick();
            // peekNextStartedActivity waits without consuming the intent. getNextStartedActivity
            // then takes it, so the next row starts from an empty queue.
            waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
        m.findViewById(R.id.user_item_qiandao).performClick();
        assertTrue(dialog() instanceof SigninDialog);
        m.findViewById(R.id.user_item_share2).performClick();
        assertTrue(dialog() instanceof ShareDialog);
        m.findViewById(R.id.user_item_gonglve).performClick();
        // The gonglve row starts no screen; instead it brings chuangItem1 into view.
        waitFor(() -> m.findViewById(R.id.chuangItem1) != null && m.findViewById(R.id.chuangItem1).isShown());
    }

    // The video row: a failed ad position, a video closed before the reward's reply, a failed grant after it.
    @Test
    public void videoRowShowsFailuresAndLateRewards() {
        User u = server.user(token());
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        m.findViewById(R.id.user_layout).performClick();
        settle();
        // The helper is given the expected message and the click that should produce it.
        refusedAdPositionIsTold(m, "广告位已关闭", () -> m.findViewById(R.id.user_item_video).performClick());

        // The reward reply is held 1500 ms, and the clock then runs 5000 ms in two steps. This is
        // the case of a video closed before the reply, and the 50 coins and their dialog must
        // still come.
        Server.slow.put("user/addcoin", 1500L);
        m.findViewById(R.id.user_item_video).performClick();
        settle();
        advance(4000);
        advance(1000);
        settle();
        assertEquals(50, u.coin);
        assertEquals("50", text(dialog(), R.id.messageTv));

        // When the server refuses the grant with a message, no CoinDialog appears and the toast
        // shows that message unchanged.
        Server.refuse.put("user/addcoin", "今日奖励已领完");
        m.findViewById(R.id.user_item_video).performClick();
        watchAd();
        assertFalse(dialog() instanceof CoinDialog);
        assertEquals("今日奖励已领完", ShadowToast.getTextOfLatestToast());
    }

    // Nickname and username; about row; nickname edited and shown on return; phone bound.
    @Test
    public void profileDetailsEditNicknameAndBindPhone() {
        User u = server.user(token());
        // The controller c is kept so the info screen can later be taken through a return from the
        // edit screen.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity a = c.get();
        waitFor(() -> text(a, R.id.txt_user_name).equals(u.username));
        a.findViewById(R.id.nav_about).performClick();
        assertEquals(UserSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.line_nickname).performClick();
        UserInfoEditActivity e = Robolectric.buildActivity(UserInfoEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) e.findViewById(R.id.edit_nickname)).setText("小明");
        e.findViewById(R.id.btn_submit).performClick();
        // The edit screen finishes once the change succeeds.
        waitFor(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Back on the info screen, the new nickname must be shown.
        c.pause().stop().restart().start().resume();
        waitFor(() -> text(a, R.id.txt_nickname).equals("小明"));

        a.findViewById(R.id.line_tel).performClick();
        BindTelActivity b = Robolectric.buildActivity(BindTelActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) b.findViewById(R.id.edit_tel)).setText("13800000000");
        b.findViewById(R.id.btn_submit).performClick();
        waitFor(b::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The bound number must reach the server's record.
        assertEquals("13800000000", u.tel);
    }

    // Content and phone sent, the server's msg shown, the screen closed.
    @Test
    public void feedbackIsSentAndScreenCloses() {
        User u = server.user(token());
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) f.findViewById(R.id.txt_content)).setText("签到按钮太小");
        ((EditText) f.findViewById(R.id.txt_tel)).setText("13900000000");
        f.findViewById(R.id.btn_submit).performClick();
        waitFor(f::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> last = server.feedback.get(server.feedback.size() - 1);
        // The newest feedback entry must carry the user's name, the content and the phone number.
        assertEquals(u.username + "/签到按钮太小/13900000000", last.get("username") + "/" + last.get("content") + "/" + last.get("tel"));
    }

    // An empty phone number is refused on the screen (feedback and bind-tel), nothing sent.
    @Test
    public void emptyPhoneNumberIsRefused() {
        User u = server.user(token());
        // The feedback count is taken before the attempt, to prove that nothing is added.
        int sent = server.feedback.size();
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) f.findViewById(R.id.txt_content)).setText("内容");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        BindTelActivity b = Robolectric.setupActivity(BindTelActivity.class);
        b.findViewById(R.id.btn_submit).performClick();
        // Two toasts, one from each screen, both ask for a phone number.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither screen closes and the server is unchanged: no feedback entry is added and tel is
        // still empty.
        assertFalse(f.isFinishing() || b.isFinishing());
        assertEquals(sent, server.feedback.size());
        assertEquals("", u.tel);
    }

    // The kefu row opens Config.kefulink; the page's android.mtoast and android.finishTask reach the app.
    @Test
    public void customerServicePageLoadsAndBridgeReachesApp() {
        User u = server.user(token());
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        m.findViewById(R.id.user_layout).performClick();
        // The kefu link is read from the cached Config, so the row is tapped only after Config has
        // been stored.
        waitFor(() -> m.findViewById(R.id.user_item_kefu) != null && ACache.get(app()).getAsString("Config") != null);
        m.findViewById(R.id.user_item_kefu).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        KefuActivity k = Robolectric.buildActivity(KefuActivity.class, i).setup().get();
        assertEquals("平台客服", text(k, R.id.header_title));
        WebView w = (WebView) ((ViewGroup) k.findViewById(R.id.webLayout)).getChildAt(0);
        assertEquals(server.base + "static/kefu.html", shadowOf(w).getLastLoadedUrl());

        // The object registered under the name android is the page's bridge; calling it directly
        // stands for the page's own script.
        KefuActivity.AndroidInterface js = (KefuActivity.AndroidInterface) shadowOf(w).getJavascriptInterface("android");
        js.mtoast("已通知客服");
        waitFor(() -> "已通知客服".equals(ShadowToast.getTextOfLatestToast()));
        // The record is at step 3 before finishTask, and the call must move it to step 4.
        u.chuangStep = 3;
        js.finishTask("1001");
        waitFor(() -> u.chuangStep == 4);
    }

    // Invited friends, 8 a page, the next page on scrolling to the end; none → "暂无数据".
    @Test
    public void invitedFriendsArePagedOrNone() {
        User u = server.user(token());
        ShareActivity s = Robolectric.setupActivity(ShareActivity.class);
        s.findViewById(R.id.txtFriend).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        UserFriendActivity none = Robolectric.buildActivity(UserFriendActivity.class, i).setup().get();
        waitFor(() -> footer(none).equals("暂无数据"));

        // Friends are added from 友10 down to 友1, so 友1 is the tenth. The first page of eight plus
        // the footer makes 9 rows, and page 2 brings the last two.
        for (int n = 10; n >= 1; n--) {
            u.friends.add(Map.of("username", "友" + n, "headimgurl", server.base + "static/placeholder.png", "addtime", "2024-01-01 10:00"));
        }
        UserFriendActivity f = Robolectric.buildActivity(UserFriendActivity.class, i).setup().get();
        RecyclerView rv = f.findViewById(R.id.recycleview);
        waitFor(() -> rv.getAdapter().getItemCount() == 9);
        // The first swipe reaches the end of page 1, which loads page 2.
        swipeUp(rv);
        settle(); // page 2 is in before the next swipe goes to the new end
        swipeUp(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 11 && footer(f).equals("没有更多数据了..."));
        // Position 9 holds the tenth friend, the last one added.
        assertEquals("友1", text(rv.findViewHolderForAdapterPosition(9).itemView, R.id.itemName));
    }

    // A finger drags the list up and lets go; the fling settles.
    private void swipeUp(View v) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 40 px upward, 10 ms apart, then a release 200 px above the start at 60 ms
        // make the drag fast enough to fling.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
        // The 1000 ms let the fling come to rest.
        advance(1000);
    }

    private String footer(UserFriendActivity a) {
        // Each read moves the clock 20 ms so replies and layout can progress.
        advance(20);
        TextView t = a.findViewById(R.id.footer_text);
        // Returns empty while the footer is not yet laid out, so the waiting check keeps going
        // instead of throwing.
        return t == null ? "" : t.getText().toString();
    }
}
