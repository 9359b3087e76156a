// Stand-in for the TapTap anti-addiction SDK's configuration (part of a sign-in service).
package com.tapsdk.antiaddiction;

public class Config {
    public final String clientId;

    private Config(String clientId) {
        this.clientId = clientId;
    }

    public static class Builder {
        private String clientId;

        public Builder withClientId(String id) {
            clientId = id;
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public Config build() {
            return new Config(clientId);
        }
    }
}
