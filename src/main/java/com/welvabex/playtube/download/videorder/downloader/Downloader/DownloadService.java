/*
 * onStartCommand reads the URL, TITLE and PATH extras, posts a low-importance notification and
 * moves the work to a new thread, since network I/O on the main thread is refused. That thread
 * creates the folder and calls save, which peeks at the body's first bytes: a playlist header
 * sends it down the segment loop, anything else goes straight to copy, and both write into one
 * output stream that try-with-resources closes.
 */
package com.welvabex.playtube.download.videorder.downloader.Downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the video at extra URL into PATH/TITLE.mp4 in the foreground, then stops itself.
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "downloads";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("URL");
        final String title = intent.getStringExtra("TITLE");
        final String path = intent.getStringExtra("PATH");
        // Notification channels exist only from Android O on; creating one whose id is already
        // registered leaves it as it is, so repeating this on every start changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText("Downloading")
                .build();
        startForeground(1, notification);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File folder = new File(path);
                    folder.mkdirs();
                    save(url, new File(folder, title + ".mp4"));
                } catch (IOException e) {
                    Log.e("DownloadService", "Cannot download " + url, e);
                }
                stopForeground(true);
                // stopSelf with this start's id stops the service only when no later start request
                // has arrived, and it also runs after a failure, since the catch doesn't rethrow.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** An HLS media playlist is saved as its segments in order; anything else as it is. */
    private static void save(String url, File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new URL(url).openStream());
             OutputStream out = new FileOutputStream(file)) {
            byte[] head = new byte[7];
            int length = 0, read;
            // The mark lets up to seven bytes be read and then rewound, so the header is checked
            // without being lost: the plain copy keeps the whole body, and the playlist reader
            // still sees the #EXTM3U line, which it then skips as a tag.
            in.mark(head.length);
            // A read may return fewer bytes than asked for, so this loops; a body shorter than
            // seven bytes stops early, can't match the header and is copied as is.
            while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
                length += read;
            }
            in.reset();
            if (!"#EXTM3U".equals(new String(head, 0, length, "UTF-8"))) {
                copy(in, out);
                return;
            }
            BufferedReader playlist = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = playlist.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    // Each segment line is resolved against the playlist's URL: for a playlist at
                    // /hls/480.m3u8, seg0.ts becomes /hls/seg0.ts and /hls/seg1.ts stays as
                    // written. Segments are appended in playlist order.
                    try (InputStream segment = new URL(new URL(url), line).openStream()) {
                        copy(segment, out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
