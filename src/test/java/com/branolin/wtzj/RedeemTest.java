/*
 * Covers redeeming welfare items from the home category lists. The cases are a code paid in coins,
 * too few coins, a rare item that needs activity, a coin video with its late grant, redeemed links
 * opened as a page or in a viewer, and the redeemed list paged in the user screen. Dialogs are
 * driven through press() and read through dialogText(). addRedeemed fills the server-side list and
 * is also used by HomeTabsTest.
 */
package com.branolin.wtzj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.ui.Fuli.FuliFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.Server;
import server.User;

import static com.branolin.wtzj.HomeTabsTest.row;
import static com.branolin.wtzj.HomeTabsTest.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedeemTest extends AppTestBase {

    @Test
    public void redeemCodeTooFewCoinsRareNoticeAndVideo() {
        User u = user();
        // 500 coins buy row 0 exactly, leaving 0.
        u.coin = 500;
        MainActivity main = home();
        RecyclerView list = tabList(this, main, 0);
        row(list, 0).performClick();
        assertEquals("是否使用500金币兑换《5元话费》", dialogText(R.id.messageTv));
        press();
        waitFor(() -> "领取成功".equals(dialogText(R.id.titleTv)));
        assertTrue(dialogText(R.id.messageTv).startsWith("兑换码：WT"));
        assertEquals(0, u.coin);

        // With 0 coins left, the shortfall in the toast is row 1's full price of 1000, and nothing
        // is added to the redeemed list.
        row(list, 1).performClick();
        press();
        waitFor(() -> "金币不足，还差1000金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, u.fuli.size());

        // Confirming the rare item's notice switches to the fuli tab instead of redeeming
        // anything.
        row(list, 3).performClick();
        assertEquals("稀有福利商品，兑换需达到50活跃度！", dialogText(R.id.messageTv));
        press();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeTabsTest.shown(main) instanceof FuliFragment);

        // Row 7 offers coins for watching a video: 0 + 30 = 30.
        row(list, 7).performClick();
        assertEquals("有金币福利待领取", dialogText(R.id.titleTv));
        press();
        watchAd();
        assertTrue(dialog() instanceof CoinDialog);
        assertEquals("30", dialogText(R.id.messageTv));
        assertEquals(30, u.coin);
    }

    @Test
    public void coinVideoSaysWhyItFailedAndWaitsForALateGrant() {
        User u = user();
        u.coin = 0;
        MainActivity main = home();
        RecyclerView list = tabList(this, main, 0);
        row(list, 7).performClick();
        // The row's dialog is kept so its button can be pressed again after the failed ad
        // position.
        Dialog fuli = dialog();
        refusedAdPositionIsTold(main, "", () -> press());
        // The grant is held 1500 ms and 5000 ms pass in two steps, yet the late grant must still
        // show its 30 coins.
        Server.slow.put("fuli/addcoin", 1500L);
        fuli.findViewById(R.id.positiveBn).performClick();
        settle();
        advance(4000);
        advance(1000);
        settle();
        assertTrue(dialog() instanceof CoinDialog);
        assertEquals("30", dialogText(R.id.messageTv));
    }

    @Test
    public void redeemedLinksOpenPageOrViewer() {
        User u = user();
        // The two redemptions spend all 1300 coins, ending at 0.
        u.coin = 1300;
        MainActivity main = home();
        // This item's link opens in WebActivity with the given title.
        row(tabList(this, main, 0), 5).performClick();
        press();
        Intent web = started(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("兑换成功", web.getStringExtra("title"));
        assertEquals(server.base + "static/fuli.html", web.getStringExtra("url"));

        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        row(tabList(this, main, 2), 0).performClick();
        press();
        Intent view = started(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.base + "static/fuli.html", view.getDataString());
        assertEquals(0, u.coin);
    }

    @Test
    public void redeemedItemsListedByPage() {
        // Nine redeemed items: page 1 holds 8 plus a footer that offers more, and page 2 brings
        // 福利8.
        addRedeemed(user(), 9);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.user_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_item_active).performClick();
        UserFuliActivity a = Robolectric.buildActivity(UserFuliActivity.class, started(main)).setup().get();
        RecyclerView list = a.findViewById(R.id.recycleview);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("福利0", text(row(list, 0), R.id.fuli_title));
        assertEquals("正在加载更多...", text(row(list, 8), R.id.footer_text));
        HomeTabsTest.scrollToEnd(this, list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("福利8", text(row(list, 8), R.id.fuli_title));
        assertEquals("没有更多数据了...", text(row(list, 9), R.id.footer_text));
    }

    static void addRedeemed(User u, int n) {
        // The titles run from 福利0 to 福利(n-1) in list order, and every entry shares one image and
        // one time.
        for (int i = 0; i < n; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("title", "福利" + i);
            m.put("picurl", server.base + "static/placeholder.png");
            m.put("addtime", "2024-01-01 10:00");
            u.fuli.add(m);
        }
    }

    /** MainActivity with its start-up replies in and the start popup shown. */
    private MainActivity home() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tabList(this, main, 0);
        settle();
        advance(1500);
        return main;
    }

    /**
     * Waits for the next started activity and consumes it from the shadow's queue.
     */
    private Intent started(MainActivity main) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String dialogText(int id) {
        Dialog d = dialog();
        // Returns null when there is no dialog.
        return d == null ? null : text(d, id);
    }

    private static void press() {
        // Clicks the positive button of the dialog that dialog() returns.
        dialog().findViewById(R.id.positiveBn).performClick();
    }
}
