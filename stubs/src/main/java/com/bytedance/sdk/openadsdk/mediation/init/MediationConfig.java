// Stand-in for the CSJ/GroMore SDK: mediation init settings built by a fluent builder.
package com.bytedance.sdk.openadsdk.mediation.init;

/**
 * Stored only; nothing here reads them, whereas the real SDK applies them.
 */
public class MediationConfig {
    private String publisherDid;
    private boolean https;
    private String wxAppId;

    public static class Builder {
        private final MediationConfig config = new MediationConfig();

        public Builder setPublisherDid(String publisherDid) {
            config.publisherDid = publisherDid;
            return this;
        }

        public Builder setHttps(boolean https) {
            config.https = https;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            config.wxAppId = wxAppId;
            return this;
        }

        public MediationConfig build() {
            return config;
        }
    }
}
