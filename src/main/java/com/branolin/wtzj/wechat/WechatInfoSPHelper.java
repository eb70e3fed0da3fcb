/*
 * Reads and writes the WeChat openid, nickname and avatar URL under fixed preference keys, through
 * WechatHelper's static context, so WechatHelper.init must run before any call.
 */
package com.branolin.wtzj.wechat;

import com.branolin.wtzj.util.SharedPreferencesUtils;

/**
 * The WeChat profile, kept in the app preferences through the context WechatHelper holds.
 */
public class WechatInfoSPHelper {

    public static String getWechatOpenid() {
        // A missing key gives "".
        return SharedPreferencesUtils.get(WechatHelper.context, "openid", "").toString();
    }

    public static String getWechatUserNickname() {
        return SharedPreferencesUtils.get(WechatHelper.context, "nickname", "").toString();
    }

    public static String getWechatUserHeadimgurl() {
        return SharedPreferencesUtils.get(WechatHelper.context, "headimgurl", "").toString();
    }

    /**
     * Package-private, and called by WechatHelper once both API calls have succeeded.
     */
    static void setWechatUserInfo(String openid, String nickname, String headimgurl) {
        SharedPreferencesUtils.set(WechatHelper.context, "openid", openid);
        SharedPreferencesUtils.set(WechatHelper.context, "nickname", nickname);
        SharedPreferencesUtils.set(WechatHelper.context, "headimgurl", headimgurl);
    }
}
