/*
 * Immutable set of start-up values, filled in field by field through the nested Builder and fixed
 * by build. Nothing is validated or defaulted, so unset strings stay null and unset times stay 0.
 * downloadDelegate has the type DownloadUtils.init takes, and passing null there selects the
 * built-in DownloadDelegate.
 */
package com.ixtavio.acs.base.ad.api.params;

import com.ixtavio.acs.base.ad.api.delegate.IDownloadDelegate;

public class InitParams {
    public final String appId;
    public final String category;
    public final String channel;
    public final String enterId;
    public final String ssoId;
    public final String systemId;
    public final long activeTime;
    public final long pullAdListDelayTime;

    /**
     * Held by reference; neither the builder nor the constructor checks it.
     */
    public final IDownloadDelegate downloadDelegate;

    /**
     * Mutable holder whose setters return this so that calls can be chained, for example new
     * Builder().setAppId(id).setActiveTime(t).build().
     */
    public static class Builder {
        private long activeTime;
        private String appId;
        private String category;
        private String channel;
        private IDownloadDelegate downloadDelegate;
        private String enterId;
        private long pullAdListDelayTime;
        private String ssoId;
        private String systemId;

        public Builder setActiveTime(long activeTime) {
            this.activeTime = activeTime;
            return this;
        }

        public Builder setAppId(String str) {
            this.appId = str;
            return this;
        }

        public Builder setCategory(String str) {
            this.category = str;
            return this;
        }

        public Builder setChannel(String str) {
            this.channel = str;
            return this;
        }

        public Builder setDownloadDelegate(IDownloadDelegate iDownloadDelegate) {
            this.downloadDelegate = iDownloadDelegate;
            return this;
        }

        public Builder setEnterId(String str) {
            this.enterId = str;
            return this;
        }

        public Builder setPullAdListDelayTime(long pullAdListDelayTime) {
            this.pullAdListDelayTime = pullAdListDelayTime;
            return this;
        }

        public Builder setSsoId(String str) {
            this.ssoId = str;
            return this;
        }

        public Builder setSystemId(String str) {
            this.systemId = str;
            return this;
        }

        /**
         * Each call copies the current values into a new InitParams, so setters called afterwards
         * do not change objects already built. One Builder can produce several snapshots.
         */
        public InitParams build() {
            return new InitParams(this);
        }
    }

    /**
     * Copies every field from builder; a null builder throws NullPointerException on the first
     * read.
     */
    public InitParams(Builder builder) {
        this.ssoId = builder.ssoId;
        this.systemId = builder.systemId;
        this.category = builder.category;
        this.channel = builder.channel;
        this.enterId = builder.enterId;
        this.appId = builder.appId;
        this.activeTime = builder.activeTime;
        this.pullAdListDelayTime = builder.pullAdListDelayTime;
        this.downloadDelegate = builder.downloadDelegate;
    }

    /**
     * Lists every field, with strings quoted and the delegate shown through its own toString, or
     * as null if unset.
     */
    @Override
    public String toString() {
        return "InitParams{ssoId='" + this.ssoId + "', systemId='" + this.systemId + "', category='" + this.category + "', channel='" + this.channel + "', enterId='" + this.enterId + "', appId='" + this.appId + "', activeTime=" +
                this.activeTime + ", pullAdListDelayTime=" + this.pullAdListDelayTime + ", downloadDelegate=" + this.downloadDelegate + '}';
    }
}
