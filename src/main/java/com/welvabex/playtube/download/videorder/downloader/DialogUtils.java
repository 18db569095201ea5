/*
 * Keeps at most one blocking "Please wait..." dialog in a static field. showProgressDialog first
 * closes any dialog still open, then shows a new non-cancelable one that stays until
 * closeProgressDialog dismisses it and clears the field; calling close with nothing shown only
 * clears the field.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown while the app waits for the network.
 */
public class DialogUtils {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
