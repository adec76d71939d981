/*
 * Wraps a horizontal ProgressDialog that callers open once, then update with a message and a
 * percentage until they dismiss it.
 */
package com.telnevex.conversationdelete;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that list loading keeps showing, with the current step and percentage.
 */
public class Loader {
    ProgressDialog progressDialog;

    public Loader(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancellable, so Back cannot hide it; dismiss is the only way to close it.
        progressDialog.setCancelable(false);
        // A maximum of 100 lets setProgress take a percentage directly.
        progressDialog.setMax(100);
    }

    public void showLoader() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void setProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    public void dismiss() {
        progressDialog.dismiss();
    }
}
