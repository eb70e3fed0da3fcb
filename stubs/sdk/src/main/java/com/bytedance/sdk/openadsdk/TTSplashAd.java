// Stand-in for the ad SDK's splash ad: once its view is in a parent it shows, then times out after 3 s.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final View mView;
    private TTAppDownloadListener mDownloadListener;

    TTSplashAd(View view) {
        this.mView = view;
    }

    public View getSplashView() {
        return mView;
    }

    /**
     * onAdClicked and onAdSkip are never called, as the placeholder has neither a click handler
     * nor the SDK's skip button.
     */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mView.getParent() == null) return;
                listener.onAdShow(mView, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdTimeOver();
                    }
                }, 3000);
            }
        });
    }

    public int getInteractionType() {
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.mDownloadListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }
}
