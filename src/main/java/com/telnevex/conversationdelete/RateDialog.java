/*
 * Keeps a deletion count and a "rated" flag in the shared preferences through Functions, and shows
 * a rating prompt whose buttons update them. Callers raise the count with increaseCount and check
 * canShow before calling showDialog.
 */
package com.telnevex.conversationdelete;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a store rating once enough deletions have completed. "Rate now" ends the asking;
 * "Not now" starts the count again.
 */
public class RateDialog {
    static final int DELETIONS_BEFORE_ASKING = 3;
    Context context;
    Functions functions;

    public RateDialog(Context context) {
        this.context = context;
        functions = new Functions(context);
    }

    int getCount() {
        String count = functions.read("rate_count");
        // Functions.read answers "null" for a missing key, which counts as zero here.
        return count.equals("null") ? 0 : Integer.parseInt(count);
    }

    public void increaseCount() {
        functions.write("rate_count", String.valueOf(getCount() + 1));
    }

    public boolean canShow() {
        // After three increaseCount calls the count is 3, which reaches DELETIONS_BEFORE_ASKING,
        // so canShow turns true unless "rated" is "true".
        return !functions.read("rated").equals("true") && getCount() >= DELETIONS_BEFORE_ASKING;
    }

    public void showDialog() {
        final String packageName = context.getPackageName();
        new AlertDialog.Builder(context)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it on the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Written before the store is opened, so the prompt stays off even if
                        // starting the store page fails.
                        functions.write("rated", "true");
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            // Falls back to the web listing when no app handles the market scheme.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resetting to zero means three more increaseCount calls are needed before
                        // canShow is true again.
                        functions.write("rate_count", "0");
                    }
                })
                .show();
    }
}
