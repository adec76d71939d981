package com.telnevex.conversationdelete;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

/**
 * Shows an interstitial through Appodeal, the ad type Menu initialises it with.
 */
public class AdHelper {
    /**
     * It checks no premium state itself; callers decide whether to show.
     */
    public static void showAd(Activity activity) {
        Appodeal.show(activity, 3);
    }
}
