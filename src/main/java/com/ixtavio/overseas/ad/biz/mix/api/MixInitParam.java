/*
 * Initialization parameters for the mixed ad manager, built from a context plus an optional
 * download configuration on top of the shared base parameters. Construction keeps the application
 * context of the builder's context, along with the builder itself as baseParams. The builder's
 * context must be non-null, or build throws a NullPointerException when getApplicationContext is
 * called.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.OapsDownloadConfig;
import com.ixtavio.overseas.ad.cmn.base.InitBaseParams;

public class MixInitParam extends InitBaseParams {
    public final Context context;
    public final OapsDownloadConfig oapsDownloadConfig;
    public InitBaseParams.BaseBuilder baseParams;

    public MixInitParam(Builder builder) {
        super(builder);
        // getApplicationContext keeps the application context here instead of whatever context was
        // passed, such as an Activity.
        this.context = Builder.getContext2(builder).getApplicationContext();
        this.oapsDownloadConfig = Builder.getDownloadConfig(builder);
        // Only a reference to the builder is kept, so later changes made through it also show up
        // through baseParams.
        baseParams = builder;
    }

    public static class Builder extends InitBaseParams.BaseBuilder {
        public final Context context2;
        public OapsDownloadConfig oapsDownloadConfig;

        public Builder(Context context) {
            super(context);
            context2 = context;
        }


        /**
         * This setter is optional: if it is not called, oapsDownloadConfig stays null.
         */
        public Builder setDownloadConfig(OapsDownloadConfig config) {
            oapsDownloadConfig = config;
            return this;
        }

        public static Context getContext2(Builder builder) {
            return builder.context2;
        }

        public static OapsDownloadConfig getDownloadConfig(Builder builder) {
            return builder.oapsDownloadConfig;
        }

        public MixInitParam build() {
            return new MixInitParam(this);
        }
    }

}
