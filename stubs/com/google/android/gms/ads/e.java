// Stand-in for the ad service's request builder (the ad SDK cannot be had here); a() finishes
// the request.
package com.google.android.gms.ads;

public final class e {
    public e a() {
        return this;
    }
}
