/*
 * Lists downloaded MP4 videos, newest first, in a ListView and shows a banner ad beneath them. The
 * file scan runs on an AsyncTask that starts again on every resume, so files added while the
 * activity was hidden appear on return. The task hands its result back through the shared
 * listItems field plus a String result: "OK" means no files were found, and null means the list
 * was built.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.welvabex.playtube.download.videoder.videodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class DownloadActivity extends AppCompatActivity implements AdListener {

  public ListView lvDownloaded;
  public ListViewDownloadAdapter adapter;
  public ArrayList<VideoFile> listItems;

  @Nullable private AdView bannerAdView;
  private LinearLayout bannerAdContainer;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // setTheme must run before super.onCreate and setContentView, or the inflated views keep the
    // default theme.
    new Methods().setColorTheme();
    setTheme(Constant.theme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download);
    lvDownloaded = findViewById(R.id.lv_downloaded);
    Toolbar toolbar = findViewById(R.id.toolbar1);
    toolbar.setTitle("Downloader Videos");
    setSupportActionBar(toolbar);
    initActionBar();

    AudienceNetworkAds.initialize(this);

    bannerAdContainer = findViewById(R.id.banner_container);
    loadAdView();
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    initView();
  }

  private void initView() {
    new LoadAsync().execute();
  }

  /**
   * Non-static inner class, so it writes straight into the activity's listItems and lvDownloaded
   * fields.
   */
  private class LoadAsync extends AsyncTask<Void, Void, String> {
    private ProgressDialog dialog;

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      dialog = new ProgressDialog(DownloadActivity.this);
      dialog.show();
    }

    @Override
    public String doInBackground(Void... voids) {

      File[] listVideo = FileUtils.getInstance(DownloadActivity.this).getListVideo();
      // Newest files first
      Arrays.sort(
          listVideo,
          new Comparator<File>() {
            // Sorts in descending order: a file modified at 200 ms returns -1 against one at 100
            // ms and so comes first. Comparing directly avoids narrowing a long difference to int.
            public int compare(File o1, File o2) {
              return o1.lastModified() > o2.lastModified()
                  ? -1
                  : o1.lastModified() < o2.lastModified() ? 1 : 0;
            }
          });

      // Returns before listItems is reassigned, so onPostExecute shows the toast and leaves the
      // adapter unchanged.
      if (listVideo.length <= 0) {
        return "OK";
      }
      listItems = new ArrayList<>();

      for (File videoFile : listVideo) {
        // Directories and non-MP4 files are only logged. The type check is case-insensitive, so
        // "MP4" passes. If every file is skipped, the result is null with an empty list, which
        // shows an empty view instead of the toast.
        if (!videoFile.isDirectory()) {
          String name = videoFile.getName();
          String type = FileUtils.getFileType(name);
          if (type.toLowerCase().equals("mp4")) {
            String fileName = FileUtils.getFileName(name);
            String path = videoFile.getPath();
            // Reading the duration opens each file, which is one reason the scan stays off the UI
            // thread.
            long duration =
                VideoControl.getDuration(DownloadActivity.this, Uri.fromFile(new File(path)));
            Date date = FileUtils.getFileLastModified(path);
            VideoFile video = new VideoFile(fileName, type, path, duration, date);
            listItems.add(video);
          } else {
            Log.d("myLog", "Do not add");
          }
        } else {
          Log.d("myLog", "Is directory");
        }
      }
      return null;
    }

    @Override
    public void onPostExecute(String result) {
      super.onPostExecute(result);
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
      if (result != null) {

        Toast.makeText(DownloadActivity.this, "You do not have any video!", Toast.LENGTH_SHORT)
            .show();
      } else {
        adapter = new ListViewDownloadAdapter(DownloadActivity.this, listItems);
        lvDownloaded.setAdapter(adapter);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Releases the ad before super.onDestroy so it does not outlive the activity.
    if (bannerAdView != null) {
      bannerAdView.destroy();
      bannerAdView = null;
    }
    super.onDestroy();
  }

  private void loadAdView() {
    // Destroys any earlier banner so repeated calls leave one live AdView.
    if (bannerAdView != null) {
      bannerAdView.destroy();
      bannerAdView = null;
    }
    bannerAdView =
        new AdView(
            DownloadActivity.this,
            getResources().getString(R.string.Download_activity_banner),
            AdSize.BANNER_HEIGHT_50);

    bannerAdContainer.addView(bannerAdView);
    // Set an ad listener on the AdView
    bannerAdView.setAdListener(this);
    // Initiate a request to load an ad.
    bannerAdView.loadAd();
  }

  @Override
  public void onError(Ad ad, AdError adError) {
    // Identity check limits logging to callbacks from this activity's banner.
    if (ad == bannerAdView) {
      System.out.println("Morgan_Ad failed to load: " + adError.getErrorMessage());
    }
  }

  @Override
  public void onAdLoaded(Ad ad) {
    if (ad == bannerAdView) {
      System.out.println("Morgan_Ad banner onAdLoaded");
    }
  }

  @Override
  public void onAdClicked(Ad ad) {}

  @Override
  public void onLoggingImpression(Ad ad) {}
}
