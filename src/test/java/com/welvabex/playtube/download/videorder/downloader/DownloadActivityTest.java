/*
 * Robolectric tests of the downloads screen. Each test writes empty files with chosen modification
 * times into the two download folders, opens DownloadActivity, waits for its adapter or a toast,
 * and works the rows' icons and dialogs through shadows. The last tests call the theme, duration
 * and name helpers directly. FileProvider's root cache and Constant are static, so they are reset
 * around each use.
 */
package com.welvabex.playtube.download.videorder.downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.welvabex.playtube.download.videoder.videodownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots it read in a static cache, but each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened by reflection and read with a null
        // target; clearing it makes the next getUriForFile read the roots again for this test's
        // storage.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The folder that DownloadService saves into. */
    private static File saved() {
        return new File(Environment.getExternalStorageDirectory(), "WelvaBex Downloader");
    }

    private static File video(File folder, String name, long modified) throws IOException {
        // The folders may not exist yet in this test's storage, so they are made first; the file
        // stays empty and so has no duration unless a test registers one.
        folder.mkdirs();
        File file = new File(folder, name);
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    private static DownloadActivity open() throws InterruptedException {
        DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
        // The list may be filled after setup returns, so this polls until the adapter exists or,
        // when there are no videos, a toast appears.
        MainActivityTest.await(() -> activity.adapter != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static View row(DownloadActivity activity, int position) {
        // A null convertView makes each call inflate a fresh row from the adapter's current data,
        // so later calls see renames and deletions.
        return activity.adapter.getView(position, null, activity.lvDownloaded);
    }

    private static String name(DownloadActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_studio_name)).getText().toString();
    }

    /** Opens the settings of the first row and picks rename (0) or delete (1). */
    private static void setting(DownloadActivity activity, int index) {
        row(activity, 0).findViewById(R.id.iv_studio_settings).performClick();
        ((ListView) shadowOf((AlertDialog) activity.adapter.dialog).getView()).performItemClick(null, index, index);
    }

    private static void rename(DownloadActivity activity, String name) {
        setting(activity, 0);
        // The prompt's view is a LinearLayout whose first child is the name field; idling the main
        // looper after the positive click runs any queued main-thread work before the caller
        // checks.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsMp4NewestFirstFromBothFolders() throws Exception {
        // Three files: old.mp4 in the Downloads subfolder, new.MP4 in the other folder, and
        // notes.txt, the newest, which isn't a video.
        File old = video(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloader"), "old.mp4", 1_000_000L);
        video(saved(), "new.MP4", 2_000_000L);
        video(old.getParentFile(), "notes.txt", 3_000_000L);
        // Only old.mp4 gets a duration, 65000 ms, which its row shows as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(old)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        DownloadActivity activity = open();

        // Two rows show that both folders are read, the upper-case extension counts and the text
        // file is left out; new (2,000,000) comes before old (1,000,000).
        assertEquals(2, activity.adapter.getCount());
        assertEquals("new", name(activity, 0));
        assertEquals("old", name(activity, 1));
        assertEquals("01:05", ((TextView) row(activity, 1).findViewById(R.id.tv_studio_duration)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void withoutVideosSaysSo() throws Exception {
        open();
        assertEquals("You do not have any video!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upClosesTheScreen() throws Exception {
        DownloadActivity activity = open();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thumbPlaysTheVideo() throws Exception {
        File file = video(saved(), "clip.mp4", 1_000_000L);
        DownloadActivity activity = open();

        row(activity, 0).findViewById(R.id.iv_studio_thumb).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The file is opened through a content URI of the app's FileProvider authority, the
        // package name plus .provider, with read permission granted and a generic video type.
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("video/*", play.getType());
    }

    @Test
    public void shareSendsAContentUriInAChooser() throws Exception {
        video(saved(), "clip.mp4", 1_000_000L);
        DownloadActivity activity = open();

        row(activity, 0).findViewById(R.id.iv_studio_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the stream URI sits inside EXTRA_INTENT; it
        // must be a content URI of the same authority.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
    }

    @Test
    public void renameRenamesFileAndRowButNotToABlankOrTakenName() throws Exception {
        File file = video(saved(), "clip.mp4", 2_000_000L);
        File other = video(saved(), "other.mp4", 1_000_000L);
        DownloadActivity activity = open();

        // other is taken by other.mp4: the rename is refused, the target keeps its 1,000,000 time
        // so it wasn't overwritten, and the row still reads clip, the newest.
        rename(activity, "other");
        assertTrue(file.exists());
        assertEquals(1_000_000L, other.lastModified());
        assertEquals("clip", name(activity, 0));

        // A name of spaces only is rejected with the warning and leaves the file in place.
        rename(activity, "   ");
        assertEquals(activity.getString(R.string.war_new_name), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());

        // Surrounding spaces are trimmed and the extension kept, so clip.mp4 becomes holiday.mp4
        // and the row updates.
        rename(activity, " holiday ");
        assertFalse(file.exists());
        assertTrue(new File(file.getParentFile(), "holiday.mp4").exists());
        assertEquals("holiday", name(activity, 0));
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File file = video(saved(), "clip.mp4", 1_000_000L);
        DownloadActivity activity = open();

        setting(activity, 1);

        assertFalse(file.exists());
        assertEquals(0, activity.adapter.getCount());
    }

    @Test
    public void colorThemeMapsListedColorsOnlyExactly() {
        try {
            // Only an exact listed color selects its theme: 0xFF009688 gives the teal style, while
            // one more in the lowest byte falls back to AppTheme.
            Constant.color = 0xFF009688;
            new Methods().setColorTheme();
            assertEquals(R.style.AppTheme_teal, Constant.theme);
            Constant.color = 0xFF009689;
            new Methods().setColorTheme();
            assertEquals(R.style.AppTheme, Constant.theme);
        } finally {
            // Restored even when an assertion fails, as Constant is shared by all tests.
            Constant.color = 0xFF3B5998;
            Constant.theme = R.style.AppTheme;
        }
    }

    @Test
    public void durationAndNameAreShortened() {
        assertEquals("01:05", VideoControl.getDurationInSecond(65_000));
        assertEquals("1:02:05", VideoControl.getDurationInSecond(3_725_000));
        VideoFile video = new VideoFile("abcdef", "mp4", "/x/abcdef.mp4", 0, new java.util.Date());
        assertEquals("abc...", video.getNameByLength(3));
        assertEquals("abcdef", video.getNameByLength(6));
    }
}
