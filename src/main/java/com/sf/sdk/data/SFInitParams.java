/*
 * Builder gathers the app id, key and orientation through chained setters, and build copies them
 * into a new SFInitParams that is read only through getters.
 */
package com.sf.sdk.data;

/**
 * The game's app id, app key and screen orientation for init. Built only through Builder.
 */
public class SFInitParams {

    private String appID;
    private String appKey;
    private int orientation;

    /**
     * Takes the Builder's current values, so each build call yields a separate snapshot and later
     * Builder changes do not reach it.
     */
    private SFInitParams(Builder builder) {
        this.appID = builder.appID;
        this.appKey = builder.appKey;
        this.orientation = builder.orientation;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private String appID;
        private String appKey;
        /**
         * Stays 0 when setOrientation is never called, and appID and appKey stay null.
         */
        private int orientation;

        public Builder() {
        }

        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public SFInitParams build() {
            return new SFInitParams(this);
        }
    }
}
