/*
 * Checks the news tab and its article screen. It covers the categories and their article list,
 * opening an article, and the coin reward paid after reading. It also checks what is paid when the
 * user leaves before the reading time ends or before the reward's reply arrives, and that a
 * category reply arriving after the fragment is removed throws nothing.
 */
package com.branolin.wtzj;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.ui.News.NewsFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NewsTest extends AppTestBase {

    // The screen is closed before the category reply: the late reply breaks nothing.
    @Test
    public void lateCategoryReplyAfterCloseIsDropped() {
        ready();
        // An exception from the late reply may be thrown outside the test's own call stack, so the
        // default handler records it instead. The finally block restores the previous handler for
        // the tests that follow.
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            // The category reply is held 300 ms, so it comes after the fragment has been removed.
            Server.slow.put("news/catelist", 300L);
            NewsFragment f = NewsFragment.newInstance();
            host(f).getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            settle();
            assertNull(thrown[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void articlesListedReadAndPaid() {
        User u = ready();
        AppCompatActivity host = host(NewsFragment.newInstance());
        settle();
        TabLayout tabs = host.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("热点", tabs.getTabAt(0).getText().toString());
        assertEquals("生活", tabs.getTabAt(1).getText().toString());

        ViewPager pager = host.findViewById(R.id.viewpager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recycleview);
        settle();
        // Three rows: two articles and the footer.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("如何快速赚金币", text(list.getChildAt(0), R.id.news_title));
        assertEquals("没有更多数据了...", text(list.getChildAt(2), R.id.footer_text));

        list.getChildAt(0).findViewById(R.id.news_item).performClick();
        Intent intent = next(host);
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        settle();
        assertEquals("如何快速赚金币", text(detail, R.id.txt_title));
        assertEquals("每天签到、看视频、分享好友都能获得金币。", text(detail, R.id.txt_content).trim());
        assertEquals(0, u.coin);
        // After 15000 ms of reading, the reward is paid: the coins go from 0 to 20 and a
        // CoinDialog reports it.
        advance(15000);
        settle();
        assertTrue(dialog() instanceof CoinDialog);
        assertEquals("获得20金币", text(dialog(), R.id.messageTv));
        assertEquals(20, u.coin);
    }

    @Test
    public void leavingBeforeTheTimeOrTheReplyPaysNoMore() {
        User u = ready();
        Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("id", "1");
        ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        settle();
        // The screen is destroyed before the 15 s pass, so no coin is paid.
        c.pause().stop().destroy();
        advance(15000);
        settle();
        assertEquals(0, u.coin);

        // This time the 15 s do pass and the screen is destroyed while the 500 ms reply is held;
        // the server record still gains the 20 coins.
        Server.slow.put("news/addcoin", 500L);
        c = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        settle();
        advance(15000);
        c.pause().stop().destroy();
        settle();
        assertEquals(20, u.coin);
    }
}
