// Stand-in for the AppBrain ad SDK's interstitial, with no network: a preload makes one ad ready,
// a show uses it and, as a closed interstitial would, runs the done callback.
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

    private boolean ready;
    private Runnable onDone;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public void preload(Context context) {
        ready = true;
    }

    public boolean show(Context context) {
        if (!ready) {
            return false;
        }
        ready = false;
        if (onDone != null) {
            onDone.run();
        }
        return true;
    }
}
