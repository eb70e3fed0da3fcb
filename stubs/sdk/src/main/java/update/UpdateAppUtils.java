// Stand-in for the update library: a dialog on the resumed Activity, then an HttpURLConnection download
// that is handed to the system installer. Its FileProvider is declared in the app's manifest.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static Context sContext;
    private static Activity sResumed;
    private static UpdateAppUtils sPending; // update() called while no Activity was resumed

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mApkUrl;
    private String mTitle;
    private String mContent;
    private UiConfig mUiConfig;
    private UpdateConfig mUpdateConfig = new UpdateConfig();
    private Md5CheckResultListener mMd5Listener;
    private UpdateDownloadListener mDownloadListener;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                sResumed = activity;
                if (sPending != null) {
                    UpdateAppUtils pending = sPending;
                    sPending = null;
                    pending.showDialog(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (sResumed == activity) sResumed = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static UpdateAppUtils getInstance() {
        // A new object on each call, while the library returns one shared instance, so settings
        // made for one update() never reach the next.
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) { mApkUrl = apkUrl; return this; }
    public UpdateAppUtils updateTitle(String title) { mTitle = title; return this; }
    public UpdateAppUtils updateContent(String content) { mContent = content; return this; }
    /**
     * Kept only: the dialog here ignores it, while the library takes its dialog style from it.
     */
    public UpdateAppUtils uiConfig(UiConfig uiConfig) { mUiConfig = uiConfig; return this; }
    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) { mUpdateConfig = updateConfig; return this; }
    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) { mMd5Listener = listener; return this; }
    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) { mDownloadListener = listener; return this; }

    public void update() {
        if (sResumed != null) {
            showDialog(sResumed);
        } else {
            sPending = this;
        }
    }

    private void showDialog(Activity activity) {
        final boolean force = mUpdateConfig.isForce();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(mTitle)
                .setMessage(mContent)
                .setCancelable(!force)
                .setPositiveButton("更新", null);
        if (!force) builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.show();
        // A forced prompt stays up: the old version is not to be used, only updated.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
                if (!force) dialog.dismiss();
            }
        });
    }

    private void download() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(-1);
                File dir = sContext.getExternalFilesDir(null);
                if (dir == null) dir = sContext.getFilesDir();
                File file = new File(dir, "update.apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
                    if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
                    long total = conn.getContentLength();
                    long done = 0;
                    int last = -1;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != last) {
                            last = percent;
                            post(percent);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    if (last != 100) post(100);
                    post(101);
                    final boolean ok = !mUpdateConfig.isNeedCheckMd5() || file.length() > 0 && md5(file) != null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUpdateConfig.isNeedCheckMd5()) mMd5Listener.onResult(ok);
                            if (ok) install(file);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    // From Android 7 a file reaches another app only through a content URI.
    private static void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(sContext, sContext.getPackageName() + ".updatefileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sContext.startActivity(intent);
    }

    // -1 start, 0..100 progress, 101 finish; reported on the main looper.
    private void post(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state < 0) mDownloadListener.onStart();
                else if (state > 100) mDownloadListener.onFinish();
                else mDownloadListener.onDownload(state);
            }
        });
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) digest.update(buf, 0, n);
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
