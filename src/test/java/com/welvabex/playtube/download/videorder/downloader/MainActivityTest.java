/*
 * Robolectric tests of the first screen, end to end, against pages and API answers served from
 * Served.BODIES. A link is added through the screen and its page read; a row click then leads to
 * the quality dialog and a DownloadManager request, while the Download button leads through the
 * info API to the format list and DownloadService. await is also used by the other test classes.
 * BODIES and RetrofitClientInstance.BASE_URL are static, so tests put or remove exactly what they
 * rely on.
 */
package com.welvabex.playtube.download.videorder.downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.welvabex.playtube.download.videoder.videodownloader.R;
import com.welvabex.playtube.download.videorder.downloader.Downloader.DownloadService;
import com.welvabex.playtube.download.videorder.downloader.Network.RetrofitClientInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static {
        // Retrofit answers on the main thread only where it sees Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void hostPicasso() {
        // The host installs the manifest's PicassoProvider; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until done, for at most five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms make the five seconds; each round idles the main looper so posted
        // results such as onPostExecute and Retrofit callbacks run. On timeout it returns quietly
        // and the caller's assertions report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** A page whose qualities name an HLS master, a single-entry quality and two two-entry ones. */
    private static String page() throws Exception {
        String base = Served.base();
        // The sizes are chosen for readableFileSize: 1536 bytes read as 1.5 kB and 3 MiB as 3 MB.
        Served.BODIES.put("/240.mp4", new byte[1536]);
        Served.BODIES.put("/480.mp4", new byte[3 * 1024 * 1024]);
        // The title tag says Page but og:title says My Video, so the row title shows that og:title
        // wins; og:image is relative.
        Served.BODIES.put("/video", ("<html><head><title>Page</title><meta property=\"og:title\" content=\"My Video\">"
                + "<meta property=\"og:image\" content=\"/thumb.png\"></head><body><script>var config = {\"qualities\":{"
                + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/master.m3u8\"}],"
                + "\"240\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/240.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"" + base + "/240.mp4\"}],"
                + "\"480\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/480.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"" + base + "/480.mp4\"}]}};"
                + "</script></body></html>").getBytes());
        return base + "/video";
    }

    private static ListAdapter rows(MainActivity main) {
        return ((ListView) main.findViewById(R.id.list_search)).getAdapter();
    }

    private static MainActivity add(String link) throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.link)).setText(link);
        main.findViewById(R.id.add).performClick();
        // Waits for either a row, when the page was read, or a toast, when the link was empty or
        // unreadable.
        await(() -> rows(main).getCount() > 0 || ShadowToast.getLatestToast() != null);
        return main;
    }

    @Test
    public void startsThemedAndOpensDownloads() {
        try {
            Constant.color = 0xFF009688;
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            TypedValue primary = new TypedValue();
            main.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
            // The teal style chosen from Constant.color shows up as the resolved colorPrimary, so
            // the theme took effect before the views were made.
            assertEquals(0xFF009688, primary.data);

            main.findViewById(R.id.downloads).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
            // Setting DownloadActivity up from that intent checks that the screen it opens can
            // start.
            Robolectric.buildActivity(DownloadActivity.class, next).setup();
        } finally {
            Constant.color = 0xFF3B5998;
        }
    }

    @Test
    public void linkAddsARowWithThePageTitle() throws Exception {
        // Spaces around the link are trimmed before the page is fetched.
        MainActivity main = add(" " + page() + " ");
        assertEquals(1, rows(main).getCount());
        TextView title = rows(main).getView(0, null, null).findViewById(R.id.title);
        assertEquals("My Video", title.getText().toString());
    }

    @Test
    public void emptyLinkIsWarnedAbout() throws Exception {
        MainActivity main = add("  ");
        assertEquals(main.getString(R.string.empty_link), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(main).getCount());
    }

    @Test
    public void rowClickListsQualitiesAndAPickIsEnqueued() throws Exception {
        String link = page();
        MainActivity main = add(link);
        Import_adpater_download adapter = (Import_adpater_download) rows(main);

        ((ListView) main.findViewById(R.id.list_search)).performItemClick(null, 0, 0);
        await(() -> adapter.dialog.isShowing());

        ListView qualities = adapter.dialog.findViewById(R.id.list);
        // Only 240 and 480 are listed; auto, whose only entry is the HLS master, is left out.
        assertEquals(2, qualities.getCount());
        assertEquals("240", qualities.getItemAtPosition(0));
        assertEquals("480", qualities.getItemAtPosition(1));
        qualities.performItemClick(null, 1, 1);

        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        // Picking 480 enqueues its mp4 entry rather than its HLS one, saved in the Downloads
        // subfolder under the row's title.
        assertEquals(Served.base() + "/480.mp4", shadowOf(request).getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloader/My Video.mp4"),
                new File(shadowOf(request).getDestination().getPath()));
    }

    @Test
    public void downloadCompleteIsHeardUntilTheScreenCloses() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The manifest's DownloadReceiver is the first receiver resolved for completion
        // broadcasts.
        assertEquals(DownloadReceiver.class.getName(),
                main.getPackageManager().queryBroadcastReceivers(complete, 0).get(0).activityInfo.name);
        main.sendBroadcast(complete);
        shadowOf(getMainLooper()).idle();
        assertEquals("Download Complete Please Click Download Tab", ShadowToast.getTextOfLatestToast());

        screen.destroy();
        int shown = ShadowToast.shownToastCount();
        RuntimeEnvironment.getApplication().sendBroadcast(complete);
        shadowOf(getMainLooper()).idle();
        // After destroy the toast count stays the same, so once the adapter's receiver is
        // unregistered no other receiver toasts for this broadcast.
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void qualitySizesComeFromContentLength() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Import_adpater_download.GetQualityTask task = ((Import_adpater_download) rows(main)).new GetQualityTask();
        // get blocks until the background work is done, and the assertions read e right after it
        // returns, without idling the looper.
        task.execute(page()).get();
        assertEquals("1.5 kB", task.e.getUrls().get(0).getSize());
        assertEquals("3 MB", task.e.getUrls().get(1).getSize());
    }

    @Test
    public void readableFileSizeRules() {
        // Zero is just 0; below 1024 the value stays in bytes with grouping, as 1,000 B; units
        // then step by 1024, so 1536 is 1.5 kB and 2 MiB is 2 MB.
        assertEquals("0", Import_adpater_download.readableFileSize(0));
        assertEquals("1,000 B", Import_adpater_download.readableFileSize(1000));
        assertEquals("1.5 kB", Import_adpater_download.readableFileSize(1536));
        assertEquals("2 MB", Import_adpater_download.readableFileSize(2 * 1024 * 1024));
    }

    @Test
    public void downloadButtonListsFiveHeightsAndAPickStartsTheService() throws Exception {
        String link = page();
        Served.BODIES.put("/info", ("{\"info\":{\"description\":\"My Video\",\"formats\":["
                + "{\"format_id\":\"hls-144-0\",\"url\":\"u144\"},{\"format_id\":\"hls-1080-0\",\"url\":\"u1080\"},"
                + "{\"format_id\":\"hls-240-0\",\"url\":\"u240\"},{\"format_id\":\"hls-240-1\",\"url\":\"u240b\"},"
                + "{\"format_id\":\"hls-380-0\",\"url\":\"u380\"},{\"format_id\":\"mp4\",\"url\":\"mp4\"},"
                + "{\"format_id\":\"hls-480-0\",\"url\":\"u480\"},{\"format_id\":\"hls-720-0\",\"url\":\"u720\"}]}}").getBytes());
        // Pointing BASE_URL at the test server makes the next getRetrofitInstance build a new
        // client for it.
        RetrofitClientInstance.BASE_URL = Served.base() + "/";
        MainActivity main = add(link);

        rows(main).getView(0, null, null).findViewById(R.id.DownloadBtn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);

        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] heights = new CharSequence[list.getListView().getCount()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = (CharSequence) list.getListView().getItemAtPosition(i);
        }
        // Of eight formats, hls-240-1, the plain mp4 and hls-1080-0 are left out, and the rest
        // appear as heights in ascending order, though the answer lists 1080 second.
        assertArrayEquals(new CharSequence[]{"144", "240", "380", "480", "720"}, heights);
        // Position 3 is 480, so the service starts with u480, a Video_ title and the folder at the
        // external storage root, with a trailing slash.
        shadowOf(list).clickOnItem(3);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("u480", service.getStringExtra("URL"));
        assertTrue(service.getStringExtra("TITLE").startsWith("Video_"));
        assertEquals(Environment.getExternalStorageDirectory() + "/WelvaBex Downloader/", service.getStringExtra("PATH"));
    }

    @Test
    public void apiErrorShowsSomethingWentWrong() throws Exception {
        String link = page();
        // BODIES is shared and another test puts /info there, so it is removed to make the API
        // call fail.
        Served.BODIES.remove("/info");
        RetrofitClientInstance.BASE_URL = Served.base() + "/";
        MainActivity main = add(link);
        // Clearing the toasts left from setup makes the await below wait for the error toast only.
        ShadowToast.reset();

        rows(main).getView(0, null, null).findViewById(R.id.DownloadBtn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
