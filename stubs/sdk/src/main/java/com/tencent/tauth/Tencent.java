// Stand-in for the QQ SDK's entry point: shares through the QQ app's share intent and reads its result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /**
     * appId and context are unused here, while the QQ SDK binds its requests to that app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.action.SHARE");
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtras(params);
        try {
            activity.startActivityForResult(intent, 10103);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "未安装QQ"));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 10103 && requestCode != 10104 && requestCode != 11103) return false;
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
