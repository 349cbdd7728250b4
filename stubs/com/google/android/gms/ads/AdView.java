// Stand-in for the ad service's banner view (the ad SDK cannot be had here): a plain empty view.
// A load request reports back to the listener on the main thread as a loaded banner would;
// resume (a), pause (b) and destroy (d) change nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads a banner for the request. */
    public void a(e request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void a() {
    }

    public void b() {
    }

    public void d() {
    }
}
