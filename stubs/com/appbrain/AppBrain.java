// Stand-in for the AppBrain ad SDK, which can't be had here: init only, no network.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    public static void init(Context context) {
    }
}
