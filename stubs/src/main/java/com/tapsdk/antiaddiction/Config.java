// Stand-in for the TapTap anti-addiction SDK's configuration (part of a sign-in service); the
// stand-in window reads none of it.
package com.tapsdk.antiaddiction;

public class Config {
    public static class Builder {
        public Builder withClientId(String id) {
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
