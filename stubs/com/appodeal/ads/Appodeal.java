// Stand-in for the Appodeal ad SDK (not served here): records what the app asks of it in the log and shows nothing.
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {
    static int initializedTypes = 0;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initializedTypes |= adTypes;
        Log.i("Appodeal", "initialize " + adTypes);
    }

    /**
     * Answers whether an ad of that type could show: only after initialize asked for it.
     */
    public static boolean show(Activity activity, int adType) {
        Log.i("Appodeal", "show " + adType);
        return (initializedTypes & adType) == adType;
    }
}
