package com.heytap.usercenter.accountsdk;

import android.content.Context;

/* Stand-in for the vendor account SDK's configuration (sign-in service, not rebuilt). */
public final class AccountSDKConfig {
    public enum ENV { ENV_RELEASE, ENV_TEST }

    public final Context context;
    public final ENV env;
    public final AcExtension extension;

    AccountSDKConfig(Builder builder) {
        context = builder.context;
        env = builder.env;
        extension = builder.extension;
    }

    public static final class Builder {
        private Context context;
        private ENV env = ENV.ENV_RELEASE;
        private AcExtension extension;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder env(ENV env) {
            this.env = env;
            return this;
        }

        public Builder extension(AcExtension extension) {
            this.extension = extension;
            return this;
        }

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
