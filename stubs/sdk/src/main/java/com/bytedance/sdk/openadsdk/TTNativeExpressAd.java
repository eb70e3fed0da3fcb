// Stand-in for the ad SDK's express (native/banner) ad: render() answers with a placeholder of the slot size,
// which reports its showing and its taps.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    private final Context mContext;
    private final AdSlot mSlot;
    private ExpressAdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private TTDislikeDialogAbstract mDislikeDialog;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.mContext = context;
        this.mSlot = slot;
    }

    // One ad only, so there is nothing to rotate.
    public void setSlideIntervalTime(int ms) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Fixed at 0, where the SDK's ad reports its own interaction type.
     */
    public int getInteractionType() {
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.mDownloadListener = listener;
    }

    /**
     * Always empty, where the SDK lists the served ad's dislike reasons.
     */
    public List<FilterWord> getFilterWords() {
        return new ArrayList<>();
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.mDislikeDialog = dialog;
    }

    /**
     * Kept but never called, where the SDK calls it once the user picks a dislike reason.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.mDislikeCallback = callback;
    }

    public void render() {
        final ExpressAdInteractionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final View view = TTAdNative.placeholder(mContext, mSlot.expressWidth, mSlot.expressHeight);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, getInteractionType());
                    }
                });
                // A view's posted task runs once the view is attached to a window, that is, shown.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(view, getInteractionType());
                    }
                });
                listener.onRenderSuccess(view, mSlot.expressWidth, mSlot.expressHeight);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
