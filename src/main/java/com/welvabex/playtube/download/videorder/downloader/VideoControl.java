/*
 * Reads a video's length with MediaMetadataRetriever and formats lengths in milliseconds for
 * display.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.Locale;

public class VideoControl {

    /** The video's length in ms, or 0 when it can't be read. */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A missing duration makes extractMetadata give null, which Long.parseLong rejects, so
            // that case also ends in the 0 below.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            // release runs on every path, and its own failure is swallowed so it can't replace the
            // value already returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** ms as mm:ss, or h:mm:ss from an hour on. */
    public static String getDurationInSecond(long duration) {
        // Milliseconds are truncated: 65000 gives 65 s, shown as 01:05, and 3725000 gives 3725 s,
        // shown as 1:02:05; anything under a second is 00:00.
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
