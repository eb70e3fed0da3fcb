package com.branolin.wtzj.wechat;

public abstract class WechatObserver {
    // 166 = auth success, 167 = auth failure; may be called on any thread.
    public abstract void handleStateChange(int msg);
}
