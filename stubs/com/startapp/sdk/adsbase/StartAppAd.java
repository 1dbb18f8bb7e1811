// Stand-in for the StartApp ad SDK's interstitial, with no network: a load makes one ad ready and
// a show uses it.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        ready = true;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        return true;
    }
}
