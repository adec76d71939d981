// Stand-in for the Facebook audience-network helper that Menu calls on resume (not served here): logs the call.
package com.android.facebook;

import android.content.Context;
import android.util.Log;

public class ads {
    public static void get(Context context) {
        Log.i("ads", "get " + context.getClass().getSimpleName());
    }
}
