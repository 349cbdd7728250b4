// Stand-in for the ad service's request and its builder (the ad SDK cannot be had here).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
