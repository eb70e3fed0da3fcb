/*
 * Drives the main screen under Robolectric. It covers the four bottom items and the fragment and
 * colours each one selects, then the home category tabs with their paged lists and
 * pull-to-refresh. It also covers the keyword search screen, empty and exactly-full last pages,
 * recreation of the screen, and leaving the screen before late replies and events arrive. The
 * static helpers shown, tabList, row, text and scrollToEnd are also used by RedeemTest. tabList
 * finds a tab's list through the home fragment's child fragment manager, and row binds any adapter
 * position into a fresh holder, so rows off screen can be read without scrolling.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ui.Chuang.ChuangFragment;
import com.branolin.wtzj.ui.Fuli.FuliFragment;
import com.branolin.wtzj.ui.Home.HomeFragment;
import com.branolin.wtzj.ui.User.UserFragment;
import com.branolin.wtzj.util.EventBusUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Server;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends AppTestBase {

    @Test
    public void bottomItemsShowTheirFragmentAndColour() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // items, icons, texts, off, on and frags are parallel arrays indexed by bottom item: 0
        // home, 1 news, 2 fuli, 3 user.
        int[] items = {R.id.home_layout, R.id.news_layout, R.id.fuli_layout, R.id.user_layout};
        int[] icons = {R.id.ficon_home, R.id.ficon_news, R.id.ficon_fuli, R.id.ficon_user};
        int[] texts = {R.id.ftxt_home, R.id.ftxt_news, R.id.ftxt_fuli, R.id.ftxt_user};
        int[] off = {R.drawable.ficon1, R.drawable.ficon2, R.drawable.ficon3, R.drawable.ficon4};
        int[] on = {R.drawable.ficon1c, R.drawable.ficon2c, R.drawable.ficon3c, R.drawable.ficon4c};
        Class<?>[] frags = {HomeFragment.class, ChuangFragment.class, FuliFragment.class, UserFragment.class};
        // The items are clicked in the order 2, 3, 1, 0, so each check follows a different
        // previous selection and the test ends back on the home item.
        for (int i : new int[]{2, 3, 1, 0}) {
            main.findViewById(items[i]).performClick();
            // Idling the main looper runs the fragment transaction posted by the click, so shown()
            // sees the new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frags[i].isInstance(shown(main)));
            for (int j = 0; j < 4; j++) {
                // Only the selected item (j == i) has colorPrimary text and its on icon. The other
                // three must be back to colorBottom and their off icon, which catches an item left
                // highlighted.
                int colour = main.getColor(j == i ? R.color.colorPrimary : R.color.colorBottom);
                assertEquals(colour, ((TextView) main.findViewById(texts[j])).getCurrentTextColor());
                ImageView icon = main.findViewById(icons[j]);
                assertEquals(j == i ? on[j] : off[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void categoryTabsPageTheirItemsAndRefresh() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = tabList(this, main, 0);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("话费流量", tabs.getTabAt(0).getText().toString());
        assertEquals("生活福利", tabs.getTabAt(2).getText().toString());
        // The nine rows are the first page's eight items plus the footer row at position 8.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("电信流量1G", text(list, 7, R.id.fuli_title));
        assertEquals("正在加载更多...", text(list, 8, R.id.footer_text));
        assertEquals("视频会员月卡", text(tabList(this, main, 1), 0, R.id.fuli_title));

        scrollToEnd(this, list);
        // The second page adds two items, so 8 + 2 + footer = 11, and the footer changes to its
        // final text.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("200元话费", text(list, 9, R.id.fuli_title));
        assertEquals("没有更多数据了...", text(list, 10, R.id.footer_text));

        // The list returns to the top so the refresh layout takes the downward drag; the 500 ms
        // let that scroll finish.
        list.scrollToPosition(0);
        advance(500);
        // The touch events go to the list's parent rather than the list, so the parent can
        // intercept the drag.
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves to 60 and 700, and an up at 700, 50 ms apart, make a 690 px drag
        // downward.
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 60, 700, 700};
        for (int i = 0; i < 4; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, acts[i], 100, ys[i], 0));
        }
        advance(1000);
        // Robolectric runs the spinner's animation but never calls View.onAnimationEnd: play that frame.
        ViewGroup g = (ViewGroup) refresh;
        ReflectionHelpers.callInstanceMethod(View.class, g.getChildAt(g.getChildAt(0) == list ? 1 : 0), "onAnimationEnd");
        // Refreshing drops the second page: the list is back to 8 items plus a footer that again
        // offers more.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("正在加载更多...", text(list, 8, R.id.footer_text));
    }

    @Test
    public void searchByKeywordTypingAndButton() {
        ready();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The search bar starts SearchActivity; the test takes that intent from the shadow and
        // builds the screen from it.
        main.findViewById(R.id.linetosearch).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ViewGroup words = s.findViewById(R.id.search_list);
        // The keywords are shown as four child views of search_list.
        assertEquals(4, words.getChildCount());
        assertEquals("流量", ((TextView) words.getChildAt(3)).getText().toString());

        // With an empty key, the button only shows a toast.
        s.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        RecyclerView list = s.findViewById(R.id.recycleview);
        // Tapping a keyword searches at once: 7 matches plus the footer, and the keyword panel is
        // hidden.
        words.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(View.GONE, s.findViewById(R.id.search_layout).getVisibility());
        for (int i = 0; i < 7; i++) {
            assertTrue(text(list, i, R.id.fuli_title).contains("话费"));
        }
        assertEquals("没有更多数据了...", text(list, 7, R.id.footer_text));

        ((EditText) s.findViewById(R.id.search_key)).setText("会员");
        // Typing alone starts a search, without the button: 3 matches plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("音乐会员月卡", text(list, 1, R.id.fuli_title));
        // Pressing the button for the same key must not append a second copy of the results.
        s.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals(4, list.getAdapter().getItemCount());
        ((EditText) s.findViewById(R.id.search_key)).setText("会员");
        ((EditText) s.findViewById(R.id.search_key)).setText("音乐会员");
        settle();
        // Of the three texts set, only the last one's result stands: 1 match plus the footer.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void pagingStatusZeroAndFullLastPage() {
        User u = ready();
        SearchActivity s = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) s.findViewById(R.id.search_key)).setText("无此商品");
        // A search with no match shows only the footer row, holding the no-data text.
        settle();
        RecyclerView found = s.findViewById(R.id.recycleview);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("暂无数据", text(found, 0, R.id.footer_text));

        RecyclerView mine = Robolectric.setupActivity(UserFuliActivity.class).findViewById(R.id.recycleview);
        settle();
        assertEquals("暂无数据", text(mine, 0, R.id.footer_text));
        // Exactly eight redeemed items make one full page, and the footer must already say there
        // is no more.
        RedeemTest.addRedeemed(u, 8);
        RecyclerView full = Robolectric.setupActivity(UserFuliActivity.class).findViewById(R.id.recycleview);
        waitFor(() -> full.getAdapter().getItemCount() == 9);
        assertEquals("没有更多数据了...", text(full, 8, R.id.footer_text));
    }

    // The screen is recreated (e.g. turned): every tab and page is built anew on the new activity.
    @Test
    public void recreatedScreenRebuildsItsTabsOnTheNewActivity() {
        ready();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Visiting every bottom item creates all four tab fragments before the recreation.
        for (int id : new int[]{R.id.news_layout, R.id.fuli_layout, R.id.user_layout, R.id.home_layout}) {
            c.get().findViewById(id).performClick();
            settle();
        }
        // recreate() destroys the activity and builds a new one that restores the fragments.
        c.recreate();
        settle();
        MainActivity m = c.get();
        int tabs = 0;
        // Each restored fragment, and each of its child fragments such as the home pager's pages,
        // must have either no view or a view whose context is the new activity; a view still tied
        // to the destroyed activity fails this check.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            tabs += f.getId() == R.id.content ? 1 : 0;
            assertTrue(f.getView() == null || f.getView().getContext() == m);
            for (Fragment g : f.getChildFragmentManager().getFragments()) {
                assertTrue(g.getView() == null || g.getView().getContext() == m);
            }
        }
        // Four fragments sit in R.id.content, so restoration added none twice.
        assertEquals(4, tabs);
        // Home was clicked last, so it must still be the fragment shown.
        assertTrue(shown(m) instanceof HomeFragment);
    }

    // The user leaves the main screen before its replies, or after: no tab builds, prompts or hears events.
    @Test
    public void leftScreenDropsLateRepliesAndEvents() {
        ready();
        // The category reply is held 1000 ms so it arrives after this first activity is destroyed.
        Server.slow.put("fuli/catelist", 1000L);
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        settle();
        advance(1000);
        // A second activity opens the news and user tabs and is destroyed before the two share
        // events are posted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.news_layout).performClick();
        c.get().findViewById(R.id.user_layout).performClick();
        settle();
        c.pause().stop().destroy();
        EventBusUtils.post(new EventBusResult("ShareWeixinFragmentChuang", "100"));
        EventBusUtils.post(new EventBusResult("ShareWeixinFragmentUser", "100"));
        advance(1000);
        // No dialog may open, whether from the late reply or from either event.
        assertNull(dialog());
    }

    /**
     * Returns the first visible fragment in the activity's top-level manager, or null when none is
     * visible; child fragments are not searched.
     */
    static Fragment shown(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The list of home tab i, once its first page is in. */
    static RecyclerView tabList(AppTestBase t, MainActivity main, int i) {
        // The one-element array lets the lambda hand out the list it found.
        RecyclerView[] rv = new RecyclerView[1];
        t.waitFor(() -> {
            // Each check of the condition moves the clock 50 ms, so pending replies and layout can
            // run.
            t.advance(50);
            Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
            // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>. The page
            // may not exist yet, or may have no view yet, and either case leaves rv[0] null.
            Fragment tab = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            rv[0] = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.recycleview);
            // More than one row means more than the footer alone, so the first page is in.
            return rv[0] != null && rv[0].getAdapter().getItemCount() > 1;
        });
        return rv[0];
    }

    /** Binds row pos of the list into a fresh holder, as the list would, and returns that row's view. */
    static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter a = rv.getAdapter();
        // The holder is created for the view type the adapter reports at pos, so a footer row and
        // an item row each get the holder they bind into.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    static String text(RecyclerView rv, int pos, int id) {
        return text(row(rv, pos), id);
    }

    /** The user's fling to the list end: a smooth scroll that comes to rest. */
    static void scrollToEnd(AppTestBase t, RecyclerView rv) {
        // Targets the last adapter position; the 3000 ms let the smooth scroll come to rest.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        t.advance(3000);
    }
}
