package com.welvabex.playtube.download.videorder.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welvabex.playtube.download.videoder.videodownloader.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndOpensDownloads() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.downloads).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DownloadActivity.class, next).setup();
    }
}
