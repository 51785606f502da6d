// A plain stand-in for the ads SDK, which no registry here serves: ad services are not rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores deviceId; the real builder registers it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
