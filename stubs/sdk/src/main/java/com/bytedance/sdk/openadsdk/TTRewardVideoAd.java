// Stand-in for the ad SDK's reward video: no video, it shows, completes and rewards after 3 s, closes 1 s later.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;

    TTRewardVideoAd(AdSlot slot) {
        this.mSlot = slot;
    }

    public int getRewardVideoAdType() {
        return 0;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.mDownloadListener = listener;
    }

    /**
     * activity, scenes and scenesName are unused: nothing is drawn, and no skip, bar click or
     * video error is ever reported, as the SDK's player can.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        final RewardAdInteractionListener listener = mListener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onRewardVerify(true, mSlot.rewardAmount, mSlot.rewardName);
            }
        }, 3000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose();
            }
        }, 4000);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }
}
