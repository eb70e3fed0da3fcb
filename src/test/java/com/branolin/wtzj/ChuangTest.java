package com.branolin.wtzj;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.components.SigninDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChuangTest extends AppTestBase {
    private MainActivity m;

    // The ladder 0..6, each step's action, the server's step after it.
    @Test
    public void taskLadderWalksAllSteps() {
        User u = server.user(token());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        m = c.get();
        m.findViewById(R.id.news_layout).performClick();
        waitFor(() -> m.findViewById(R.id.chuangItem1) != null && m.findViewById(R.id.chuangItem1).hasOnClickListeners());

        // 0: sign-in
        signIn(R.id.chuangItem1, () -> u.chuangStep == 1);
        shown(R.id.itemBtn12);

        // 1: share to WeChat; back from WeChat the tab shows the coins
        click(R.id.chuangItem2);
        ShareDialog share = (ShareDialog) dialog();
        waitFor(() -> ReflectionHelpers.getField(share, "dataShare") != null);
        share.findViewById(R.id.share_weixin).performClick();
        c.pause().resume();
        waitFor(() -> dialog() != share);
        settle();
        assertEquals("100", text(dialog(), R.id.messageTv));
        assertEquals(2, u.chuangStep);
        shown(R.id.itemBtn22);

        // 2: a video counts one of ten; the other nine are set on the server
        refusedAdPositionIsTold(m, "广告位已关闭", () -> click(R.id.chuangItem3));
        Server.slow.put("user/addcoin", 1500L); // the video closes before the reward's reply
        click(R.id.chuangItem3);
        settle();
        advance(4000);
        advance(1000);
        settle();
        advance(1000);
        Server.slow.clear();
        assertEquals(1, u.chuangCount);
        waitFor(() -> text(m, R.id.itemTxt3).equals("看10个创意视频(1/10)"));
        assertEquals("50", text(dialog(), R.id.messageTv));
        u.chuangCount = 10;
        reshow();
        shown(R.id.itemBtn32);
        assertEquals(3, u.chuangStep);

        // 3: the H5 task page reports through the android bridge
        assertEquals("(未领取)", text(m, R.id.itemTxtAddon4));
        click(R.id.chuangItem4);
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("uinfo=demo" + u.id));
        WebActivity w = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) w.findViewById(R.id.webLayout)).getChildAt(0);
        Server.slow.put("user/setchuang", 500L); // the update must still land before the tab's reload
        ((KefuActivity.AndroidInterface) shadowOf(view).getJavascriptInterface("android")).finishTask("7");
        shown(R.id.itemBtn42);
        assertEquals(4, u.chuangStep);

        // 4: activity 100, from the share screen's tasks; the 100 are set on the server
        assertEquals("活跃度任务(0/100)", text(m, R.id.itemTxt5));
        click(R.id.chuangItem5);
        assertEquals(ShareActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        u.activeAll = 100;
        reshow();
        shown(R.id.itemBtn52);
        assertEquals(5, u.chuangStep);

        // 5: the last sign-in, next day; 6: the done dialog
        Server.clockOffset = 86400000L;
        try {
            signIn(R.id.chuangItem6, () -> u.chuangStep == 6);
            waitFor(() -> "完成提示".equals(text(dialog(), R.id.titleTv)));
            shown(R.id.itemBtn62);
        } finally {
            Server.clockOffset = 0;
        }
    }

    private void signIn(int item, BooleanSupplier done) {
        click(item);
        Dialog d = dialog();
        assertTrue(d instanceof SigninDialog);
        waitFor(() -> d.findViewById(R.id.positiveBn).hasOnClickListeners());
        d.findViewById(R.id.positiveBn).performClick();
        watchAd();
        assertTrue(done.getAsBoolean());
        List<Dialog> l = ShadowDialog.getShownDialogs();
        assertTrue(l.subList(l.indexOf(d), l.size()).stream().anyMatch(x -> x instanceof InfoDialog
                && text(x, R.id.titleTv).equals("签到成功")));
    }

    // The user leaves the tab and comes back: the fragment reloads its step.
    private void reshow() {
        click(R.id.home_layout);
        click(R.id.news_layout);
    }

    private void click(int id) {
        m.findViewById(id).performClick();
    }

    // The item shown and the tab's requests done.
    private void shown(int id) {
        waitFor(() -> m.findViewById(id).getVisibility() == View.VISIBLE);
        settle();
    }
}
