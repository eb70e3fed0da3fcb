/*
 * Exercises several components one by one inside the activity that host(tab) returns. It covers
 * TabFragment2's list, LazyLoadFragment's callback order, FragmentDialog with its express ad, and
 * a banner ad with what it logs to the server. It also covers FitBottomImageView's drawing offset,
 * SuipianEndDialog and the two user adapters. Each step checks only that component's own output.
 */
package com.branolin.wtzj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.adapter.UserFriendAdapter;
import com.branolin.wtzj.adapter.UserFuliAdapter;
import com.branolin.wtzj.components.FitBottomImageView;
import com.branolin.wtzj.components.FragmentDialog;
import com.branolin.wtzj.components.LazyLoadFragment;
import com.branolin.wtzj.components.SuipianEndDialog;
import com.branolin.wtzj.ttad.TTAdBannerExpress;
import com.branolin.wtzj.ui.Home.TabFragment2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Left out: BallModel (a constructor and getters, nothing of its own to run) and SigninDialogBak
// (view_dialog_signin's positiveBn is the ImageView the live SigninDialog needs; Bak casts it to TextView).
public class UnusedPartsTest extends AppTestBase {

    @Test
    public void eachPartDoesItsOwnWork() {
        ready();
        TabFragment2 tab = TabFragment2.newInstance(1, "2");
        // While hidden the list has one item; becoming visible loads four, the first titled
        // 视频会员月卡.
        tab.setUserVisibleHint(false);
        AppCompatActivity a = host(tab);
        settle();
        RecyclerView list = tab.getView().findViewById(R.id.recycleview);
        assertEquals(1, list.getAdapter().getItemCount());
        tab.setUserVisibleHint(true);
        settle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("视频会员月卡", text(list.getChildAt(0), R.id.fuli_title));

        Lazy lazy = new Lazy();
        // Adding the fragment calls view then load; hiding calls release and showing again calls
        // reload, in that order.
        a.getFragmentManager().beginTransaction().add(lazy, null).commitNow();
        lazy.setUserVisibleHint(false);
        lazy.setUserVisibleHint(true);
        assertEquals(Arrays.asList("view", "load", "release", "reload"), lazy.calls);

        FragmentDialog fragment = new FragmentDialog(a).setTitle("获得碎片").setMessage("3号碎片");
        fragment.show();
        assertEquals("获得碎片", text(fragment, R.id.titleTv));
        assertEquals("3号碎片", text(fragment, R.id.messageTv));
        // Without a setter call the button reads 知道了, and the express ad loads into
        // express_container once the app settles.
        assertEquals("知道了", text(fragment, R.id.positiveBn));
        settle();
        assertEquals(1, ((FrameLayout) fragment.findViewById(R.id.express_container)).getChildCount());
        fragment.findViewById(R.id.positiveBn).performClick();
        assertFalse(fragment.isShowing());

        FrameLayout box = new FrameLayout(a);
        a.addContentView(box, new FrameLayout.LayoutParams(300, 50));
        boolean[] shown = {false};
        Map<String, Object> pos = new HashMap<>();
        pos.put("pos_id", "code19");
        pos.put("id", "19");
        // Records the log size first so only this banner's load, show and click entries are
        // compared.
        int logged = server.adLog.size();
        new TTAdBannerExpress(a, pos).loadBannerAd(box, 300, 50).setOnBannerListener(new TTAdBannerExpress.OnBannerListener() {
            @Override
            public void onSuccess() {
                shown[0] = true;
            }
        });
        settle();
        assertTrue(shown[0]);
        assertEquals(1, box.getChildCount());
        box.getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("load:19", "show:19", "click:19"), server.adLog.subList(logged, server.adLog.size()));

        int[] drawn = {0};
        float[] at = {0};
        FitBottomImageView image = new FitBottomImageView(a);
        // A canvas that records the last horizontal translate.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            public void translate(float dx, float dy) { at[0] = dx; }
        };
        // Drawing with no drawable must not fail.
        image.draw(canvas);
        // A 10 × 10 drawable in a 100 × 100 view is drawn once, shifted by (100 - 10) / 2 = 45
        // horizontally.
        image.setImageDrawable(new ColorDrawable(0xFF3366CC) {
            public int getIntrinsicWidth() { return 10; }
            public int getIntrinsicHeight() { return 10; }
            public void draw(Canvas c) { drawn[0]++; }
        });
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        image.measure(spec, spec);
        image.layout(0, 0, 100, 100);
        image.draw(canvas);
        assertEquals(1, drawn[0]);
        assertEquals(45f, at[0], 0f);

        SuipianEndDialog end = new SuipianEndDialog(a, a).setMessage("集卡已结束");
        end.show();
        assertEquals("集卡已结束", text(end, R.id.txtMessage));

        // One row with 2 passed to updateList gives each adapter a count of 2.
        List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(new HashMap<>()));
        UserFriendAdapter friends = new UserFriendAdapter(null, a, a);
        friends.updateList(rows, 2);
        UserFuliAdapter fuli = new UserFuliAdapter(null, a, a);
        fuli.updateList(rows, 2);
        assertEquals(2, friends.getItemCount());
        assertEquals(2, fuli.getItemCount());
    }

    /**
     * Records each lifecycle callback by name, in the order they run.
     */
    public static class Lazy extends LazyLoadFragment {
        final List<String> calls = new ArrayList<>();

        protected int initLayout() { return R.layout.view_footer; }

        protected void initView() { calls.add("view"); }

        protected void lazyLoad() { calls.add("load"); }

        protected void visibleReLoad() { calls.add("reload"); }

        protected void inVisibleRelease() { calls.add("release"); }
    }
}
