/*
 * Carries the title, text, link URL and image URL of a share to WechatHelper, which reads the four
 * string fields when it builds the message. Each field is null until it is set.
 */
package com.branolin.wtzj.wechat;

public class ShareParams {

    private String title, text, linkUrl, networkImage;
    private int shareType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getNetworkImage() {
        return networkImage;
    }

    public void setNetworkImage(String networkImage) {
        this.networkImage = networkImage;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
