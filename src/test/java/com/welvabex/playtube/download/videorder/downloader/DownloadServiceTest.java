/*
 * Robolectric tests of DownloadService against bodies registered in Served.BODIES by path and
 * fetched at Served.base() plus that path; each test downloads one URL and compares the saved
 * file's bytes.
 */
package com.welvabex.playtube.download.videorder.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.welvabex.playtube.download.videorder.downloader.Downloader.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static byte[] download(String url) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "WelvaBex Downloader");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("URL", url).putExtra("TITLE", "Video_1").putExtra("PATH", folder.getPath() + "/");
        // startCommand runs onStartCommand with start id 1; the foreground notification must exist
        // as soon as it returns, before the download thread finishes.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The service stops itself only after save returns, so once isStoppedBySelf is true the
        // file is complete.
        MainActivityTest.await(() -> shadowOf(service).isStoppedBySelf());
        return Files.readAllBytes(new File(folder, "Video_1.mp4").toPath());
    }

    @Test
    public void playlistIsSavedAsItsSegmentsJoined() throws Exception {
        // seg0.ts resolves next to the playlist and /hls/seg1.ts from the host root; the tag lines
        // are skipped, so the file holds 1, 2, 3 and then 4, 5.
        Served.BODIES.put("/hls/480.m3u8", "#EXTM3U\n#EXTINF:2,\nseg0.ts\n#EXTINF:2,\n/hls/seg1.ts\n#EXT-X-ENDLIST\n".getBytes());
        Served.BODIES.put("/hls/seg0.ts", new byte[]{1, 2, 3});
        Served.BODIES.put("/hls/seg1.ts", new byte[]{4, 5});
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, download(Served.base() + "/hls/480.m3u8"));
    }

    @Test
    public void plainFileIsSavedAsItself() throws Exception {
        Served.BODIES.put("/plain.mp4", new byte[]{9, 8, 7});
        assertArrayEquals(new byte[]{9, 8, 7}, download(Served.base() + "/plain.mp4"));
    }
}
