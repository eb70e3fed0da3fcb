// Stand-in for the ad SDK's configuration: keeps the app id.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String mAppId;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.mAppId = appId; return this; }
        public TTAdConfig build() { return config; }
    }
}
