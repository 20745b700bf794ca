// Stand-in for the TopOn SDK: settings for a custom adapter, built by a fluent builder.
package com.anythink.core.api;

public class ATCustomAdapterConfig {
    private boolean realTimeBidSwitch;

    public static class Builder {
        private final ATCustomAdapterConfig config = new ATCustomAdapterConfig();

        public Builder realTimeBidSwitch(boolean on) {
            config.realTimeBidSwitch = on;
            return this;
        }

        public ATCustomAdapterConfig build() {
            return config;
        }
    }
}
