/*
 * Covers stand-alone screens: the update prompt and the install of its download, the web page with
 * and without a title, the static info and task pages, and the wheel's spin. The update test
 * rewrites the cached Config before MainActivity starts and restores it afterwards, so the prompt
 * turns on that one value. The wheel test wraps the listener the screen set on PieView, so the
 * screen's own handling still runs while each result is recorded.
 */
package com.branolin.wtzj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branolin.wtzj.components.PieView;
import com.branolin.wtzj.util.ACache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    @Test
    public void updatePromptOnlyForANewerVersionAndItInstallsTheDownload() throws Exception {
        ready();
        ACache cache = ACache.get(app());
        String config = cache.getAsString("Config");
        // Setting app_version to 2 in the cached Config makes the new MainActivity offer an
        // update.
        cache.put("Config", new JSONObject(config).put("app_version", 2).toString());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
        assertEquals("发现新版本，请更新后使用", shadowOf(prompt).getMessage().toString());
        // Accepting downloads the file and starts an install intent on the app context.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The content URI must resolve to the downloaded file, named update.apk, whose size is the
        // byte length of that fixed text.
        try (Cursor file = app().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("update.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals("wtzj apk placeholder".length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The prompt stays open after the install starts.
        assertTrue(prompt.isShowing());

        // With the old Config back, a new MainActivity must not prompt, so the latest dialog is
        // still the first one.
        main.pause();
        cache.put("Config", config);
        Robolectric.setupActivity(MainActivity.class);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webPageLoadsWithItsTitle() {
        String url = server.base + "static/fuli.html";
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", url).putExtra("title", "福利");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("福利", text(web, R.id.header_title));
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webLayout)).getChildAt(0));
        assertEquals(url, page.getLastLoadedUrl());
        // The page gets a JavaScript bridge registered under the name android.
        assertNotNull(page.getJavascriptInterface("android"));

        // Without a title extra, the header is empty.
        intent = new Intent(app(), WebActivity.class).putExtra("url", url);
        web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("", text(web, R.id.header_title));
    }

    @Test
    public void staticPageAndTaskDetailShowTitleAndHtmlText() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(app(), InfoActivity.class).putExtra("id", "1")).setup().get();
        settle();
        assertEquals("关于我们", text(info, R.id.header_title));
        assertEquals("本应用提供金币任务与福利兑换服务。", text(info, R.id.txt_content).trim());

        TaskDetailActivity task = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app(), TaskDetailActivity.class).putExtra("id", "2")).setup().get();
        settle();
        assertEquals("集卡活动玩法说明", text(task, R.id.header_title));
        assertEquals("选择奖品，完成任务收集碎片，集满两套即可合成。", text(task, R.id.txt_content).trim());
    }

    @Test
    public void wheelSpinsToAResultAndIgnoresTapsMeanwhile() {
        ZhuanpanActivity wheel = Robolectric.setupActivity(ZhuanpanActivity.class);
        PieView pie = wheel.findViewById(R.id.zpan);
        // The listener the screen registered is read from the private field so the wrapper can
        // forward each result to it.
        PieView.RotateListener app = ReflectionHelpers.getField(pie, "listener");
        List<String> results = new ArrayList<>();
        pie.setListener(new PieView.RotateListener() {
            @Override
            public void value(String result) {
                results.add(result);
                app.value(result);
            }
        });
        View tap = wheel.findViewById(R.id.image);
        // The second tap comes while the wheel is turning and must be ignored: after 3100 ms there
        // is exactly one result.
        tap.performClick();
        tap.performClick();
        advance(3100);
        assertEquals(Arrays.asList("谢谢参与"), results);
        // The resting angle is checked to within 0.01.
        assertEquals(2092.5f, (Float) ReflectionHelpers.getField(pie, "angle"), 0.01f);
        // Once the wheel is at rest, a tap spins it again and adds a second result.
        tap.performClick();
        advance(3100);
        assertEquals(2, results.size());
    }
}
