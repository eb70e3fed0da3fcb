// Stand-in for the ad SDK's dislike reason.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String mName;

    public FilterWord(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
