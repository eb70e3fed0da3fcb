/*
 * Builds a default-type QQ share from a map's title, desc, url and image entries. It sends the
 * share through a Tencent instance created from the qq_app_id resource, with the held Activity
 * hosting it. The context supplies the app id, and the Activity is the one the share is launched
 * from.
 */
package com.branolin.wtzj.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.branolin.wtzj.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

public class QQShareManager {
    private Context mContext;
    private Activity mActivity;

    public QQShareManager(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    // type 1: share to a QQ friend (the only type used). The result returns through the
    // Activity's onActivityResult, so the listener here does nothing.
    public void share(int type, Map<String, Object> data) {
        // A null map shares nothing.
        if (data == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        // A missing key becomes the text "null" through String.valueOf, so callers need to fill
        // all four entries.
        params.putString(QQShare.SHARE_TO_QQ_TITLE, String.valueOf(data.get("title")));
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, String.valueOf(data.get("desc")));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, String.valueOf(data.get("url")));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, String.valueOf(data.get("image")));
        // A new Tencent instance is created for every share.
        Tencent.createInstance(mContext.getString(R.string.qq_app_id), mContext)
                .shareToQQ(mActivity, params, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
