/*
 * Drives the share screen and WeChat binding against the in-process server and checks the coins
 * and counts it records. openShare opens ShareDialog and waits until its dataShare field is set,
 * because the targets act only once the share info has loaded. fromWechat plays WeChat's reply
 * through the SDK's own channel into WXEntryActivity. after then waits for the next dialog and for
 * pending requests before the message is read.
 */
package com.branolin.wtzj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    // WeChat friend (the screen paused and resumed), moments (WeChat answers WXEntryActivity), QQ.
    @Test
    public void shareScreenCreditsWechatAndQqShares() {
        token();
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity a = c.get();
        Dialog d = openShare(a, R.id.share_weixin);
        // Pausing and resuming stands for leaving to WeChat and coming back, and the resume alone
        // must credit the friend share.
        c.pause().resume();
        assertEquals("100", msg(after(d)));

        d = openShare(a, R.id.share_weixin2);
        // The screen is only paused here, so the credit must come from the WeChat response
        // delivered to WXEntryActivity; it resumes only after the check.
        c.pause();
        SendMessageToWX.Resp r = new SendMessageToWX.Resp();
        r.errCode = BaseResp.ErrCode.ERR_OK;
        fromWechat(r);
        assertEquals("100", msg(after(d)));
        c.resume();

        d = openShare(a, R.id.share_qq);
        // The QQ target starts an activity for result aimed at the QQ package, and answering it
        // with RESULT_OK is what credits the share.
        Intent qq = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        shadowOf(a).receiveResult(qq, Activity.RESULT_OK, new Intent());
        assertEquals("100", msg(after(d)));
        // Three credited shares at 100 coins each: 3 × 100 = 300.
        assertEquals(300, user().coin);
        assertEquals(3, user().shareCount);
    }

    // WeChat gives the code to WXEntryActivity, OAuth, bindweixin, 100 coins.
    @Test
    public void bindWechatFromProfile() {
        token();
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        m.findViewById(R.id.user_layout).performClick();
        waitFor(() -> m.findViewById(R.id.user_item_bindweixin) != null);
        View row = m.findViewById(R.id.user_item_bindweixin);
        row.performClick();
        // The auth response carries a code and state as WeChat's would; the bind row disappearing
        // shows the bind finished.
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = BaseResp.ErrCode.ERR_OK;
        r.code = "auth-code-1";
        r.state = "wtzj";
        fromWechat(r);
        waitFor(() -> row.getVisibility() == View.GONE);
        Dialog done = dialog();
        // The success dialog reports 100 coins, the user now holds 100, and an openid has been
        // stored.
        assertEquals("绑定成功", text(done, R.id.titleTv));
        assertEquals("100", msg(done));
        assertEquals(100, user().coin);
        assertFalse(user().openid.isEmpty());
    }

    // Shares pay up to the daily limit (3), then the limit notice and no coins.
    @Test
    public void sharesPayUpToTheDailyLimitThenShowTheNotice() {
        token();
        ShareActivity a = Robolectric.setupActivity(ShareActivity.class);
        // Four QQ shares: for i = 1 to 3 each pays "100", the fourth gets the daily-limit notice,
        // so the total stays 3 × 100 = 300.
        for (int i = 1; i <= 4; i++) {
            Dialog d = openShare(a, R.id.share_qq);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            assertEquals(i <= 3 ? "100" : "今日分享已达上限，明天再来分享吧！", msg(after(d)));
        }
        assertEquals(300, user().coin);
    }

    // Share info refused: the WeChat buttons share nothing and mark no share.
    @Test
    public void wechatButtonsNeedTheShareInfo() {
        token();
        // The fake server answers the share-info request with a refusal, so dataShare is never
        // filled.
        Server.refuse.put("index/shareinfo", "暂无分享");
        ShareActivity a = Robolectric.setupActivity(ShareActivity.class);
        a.findViewById(R.id.share_btn).performClick();
        Dialog d = dialog();
        // Lets the refused request finish before the targets are pressed.
        settle();
        d.findViewById(R.id.share_weixin).performClick();
        d.findViewById(R.id.share_weixin2).performClick();
        // The preference read falls back to false, so false means neither WeChat button marked a
        // share in progress.
        assertFalse((Boolean) SharedPreferencesUtils.get(a, "IsSharingWeixin", false));
    }

    // Opens the share dialog from the screen's button, waits for the share info, presses a target.
    private Dialog openShare(ShareActivity a, int target) {
        a.findViewById(R.id.share_btn).performClick();
        ShareDialog d = (ShareDialog) dialog();
        // Reads the dialog's private dataShare by reflection; pressing a target before it is set
        // does nothing, as wechatButtonsNeedTheShareInfo shows.
        waitFor(() -> ReflectionHelpers.getField(d, "dataShare") != null);
        d.findViewById(target).performClick();
        return d;
    }

    // Plays WeChat answering the app: the SDK's own channel builds the signed intent for WXEntryActivity.
    private void fromWechat(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        // The content names the app's WeChat id from resources, so the reply is addressed to this
        // app.
        args.content = "weixin://sendresp?appid=" + app().getString(R.string.wechat_app_id);
        args.bundle = b;
        // A context that reports WeChat's package name, so the intent is built as if WeChat sent
        // it.
        Context wechat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(wechat, args));
        // The SDK started the activity through the app context; its intent goes to
        // WXEntryActivity, which must finish itself after handling the response.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
    }

    // The newest dialog once one opens after prev and the app's requests are done.
    private Dialog after(Dialog prev) {
        // Compares by identity: waits until dialog() returns something other than prev, then
        // settles before returning the newest.
        waitFor(() -> dialog() != prev);
        settle();
        return dialog();
    }

    private static String msg(Dialog d) {
        return text(d, R.id.messageTv);
    }
}
