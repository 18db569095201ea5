/*
 * Shows a list dialog of HLS formats, labelled by format id, and reports the user's choice and the
 * dialog's closing through a BSCallBack given for each call. The label at position which and
 * formats.get(which) must line up, so the list must not change while the dialog is open; an empty
 * list gives a dialog with only its title.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvabex.playtube.download.videorder.downloader.model.HLS.Format;

import java.util.List;

/**
 * A list of formats to pick one to download from.
 */
public class DownloadList {
    private final Context context;

    public interface BSCallBack {
        void onDownloadClicked(Format format);

        void onBsHidden();
    }

    public DownloadList(Context context) {
        this.context = context;
    }

    /** Shows one item per format id under title; subtitle and tag name the sheet and are not shown. */
    public void showListSheet(String title, String subtitle, final List<Format> formats, String tag, final BSCallBack callBack) {
        String[] items = new String[formats.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = formats.get(i).getFormatId();
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick calls onDownloadClicked first, and the dismiss that follows fires
                        // the dismiss listener, so onBsHidden comes after every pick; back or an
                        // outside touch calls onBsHidden alone.
                        callBack.onDownloadClicked(formats.get(which));
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callBack.onBsHidden();
                    }
                })
                .show();
    }
}
