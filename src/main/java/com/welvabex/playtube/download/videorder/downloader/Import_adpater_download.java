/*
 * Lists search results as rows with a title, a Picasso thumbnail and a download button, and turns
 * a button tap into a file download. A tap shows a progress dialog and asks the Retrofit API for
 * the video's formats. The formats are filtered in manageResponse and offered in a DownloadList
 * sheet, and the chosen one is handed to DownloadService. GetQualityTask is a second path: it
 * scrapes a page's "qualities" JSON, probes each link's size, and lists the labels in the shared
 * dialog, where a choice is queued on the system DownloadManager. The constructor registers a
 * download-complete receiver, and getView must run before fetchVideoQualities because it sets
 * apiInterface.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.welvabex.playtube.download.videoder.videodownloader.R;
import com.welvabex.playtube.download.videorder.downloader.Downloader.DownloadService;
import com.welvabex.playtube.download.videorder.downloader.Interface.VideoApiInterface;
import com.welvabex.playtube.download.videorder.downloader.Network.RetrofitClientInstance;
import com.welvabex.playtube.download.videorder.downloader.model.Example;
import com.welvabex.playtube.download.videorder.downloader.model.HLS.Format;
import com.welvabex.playtube.download.videorder.downloader.model.Url;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * BaseAdapter over searchArrayList; row positions index that list directly.
 */
public class Import_adpater_download extends BaseAdapter {
    public Handler UIHandler;
    int lenghtOfFile;
    /**
     * Progress dialog given by the caller; GetQualityTask cancels it just before it shows the
     * quality dialog.
     */
    ProgressDialog progress;
    /**
     * Dialog shared with the caller; GetQualityTask replaces its content with dialog_list every
     * time it finishes.
     */
    Dialog dialog;
    /**
     * Rebuilt on each getView call; fetchVideoQualities reads whatever instance was created last.
     */
    VideoApiInterface apiInterface;
    /**
     * StaticfileName becomes the title of the scraped result and so the base of the saved file
     * name.
     */
    public String StaticProvider, StaticimageURL, StaticfileName;
    /**
     * Id returned by the last DownloadManager.enqueue call; each new quality choice overwrites it.
     */
    private long enqueue;
    private DownloadManager dm;
    /**
     * Kept in a field so the receiver registered in the constructor can be unregistered later.
     */
    BroadcastReceiver downloadCompleteReceiver;

    /**
     * Takes the page URL in params[0], builds the quality list off the UI thread into e, and shows
     * it from onPostExecute on the UI thread.
     */
    public class GetQualityTask extends AsyncTask<String, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; its url list is set only if the
         * quality loop finishes without an escaping exception.
         */
        Example e;

        public GetQualityTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String usefulhtml = "";
            try {

                String pageUrl = params[0];
                // without a match the page URL itself is used
                usefulhtml = pageUrl;

                e = new Example();
                e.setTitle(StaticfileName);
                List<Url> urls = new ArrayList<>();


                // Greedy and line-bound, so the group runs from just after "qualities" to the last
                // "}]}" on that line, e.g. "qualities":{"720":[{"t":1},{"url":"a"}]} captures
                // :{"720":[{"t":1},{"url":"a"}.
                String regex = "\"qualities\"(.*)\\}\\]\\}";
                Pattern pattern = Pattern.compile(regex);

                Document doc = Jsoup.connect(pageUrl).get();
                String html = doc.html();

                Matcher matcher = pattern.matcher(html);
                // Each later match overwrites the earlier one, so the last match wins; with no
                // match the page URL stays and the wrapped text fails to parse.
                while (matcher.find()) {
                    usefulhtml = matcher.group(1);
                }
                // Puts back the key and the stripped "}]}" plus an outer brace, turning the
                // example capture into {"qualities":{"720":[{"t":1},{"url":"a"}]}}.
                usefulhtml = "{" + "\"qualities\"" + usefulhtml + "}]}}";
                JSONObject qualitiesObject = null;

                try {
                    System.out.println("Robin_url1" + usefulhtml);
                    // On a parse error qualitiesObject stays null; the call below then throws a
                    // NullPointerException, which only the outermost catch handles, so no urls are
                    // stored.
                    qualitiesObject = new JSONObject(usefulhtml);
                    System.out.println("Robin_jsonObj" + qualitiesObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject child = null;

                try {
                    child = qualitiesObject.getJSONObject("qualities");
                    System.out.println("Robin_jsonObj1" + child);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Keys are copied into a list first so each quality can be fetched by index in
                    // the loop below.
                    ArrayList<String> qualityKeys = new ArrayList<>();
                    Iterator<String> keyIterator = child.keys();
                    while (keyIterator.hasNext()) {
                        System.out.println("Robin_keys" + keyIterator);
                        String key = keyIterator.next();
                        qualityKeys.add(key);
                    }
                    System.out.println("Robin_quality_song.size()" + qualityKeys.size());
                    System.out.println("Robin_quality_song.size1()" + qualityKeys.size());
                    for (int i = 0; i < qualityKeys.size(); i++) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = child.getJSONArray(qualityKeys.get(i));

                            // The entry at index 1 of each quality array is read for its "url"; an
                            // array with fewer than two entries throws JSONException and only that
                            // quality is skipped.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(1);
                            String link = jsonObject1.getString("url");
                            URL u = new URL(link);
                            // The connection is opened only to read the Content-Length header; an
                            // IO error here is not a JSONException, so it leaves the loop and
                            // skips setUrls for all qualities.
                            URLConnection ucon = u.openConnection();
                            ucon.connect();

                            Log.v("link", jsonArray.getJSONObject(1).getString("url"));
                            Log.v("SIZE1111", String.valueOf(ucon.getContentLength()));
                            Url item = new Url();

                            try {
                                // getContentLength returns -1 when the header is absent, which
                                // readableFileSize turns into "0".
                                item.setSize(readableFileSize(ucon.getContentLength()));
                                item.setLabel(qualityKeys.get(i));

                            } catch (Exception sizeError) {
                                item.setSize("-");

                                sizeError.printStackTrace();
                            }
                            // The id field holds the download URL; the click handler later passes
                            // it to DownloadManager.
                            item.setId(jsonArray.getJSONObject(1).getString("url"));
                            if (ucon instanceof HttpURLConnection) {
                                ((HttpURLConnection) ucon).disconnect();
                            }
                            urls.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Reached only when every quality was handled or skipped through its
                    // JSONException catch.
                    e.setUrls(urls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            dialog.setTitle("Select Quality");
            dialog.setContentView(R.layout.dialog_list);

            final ListView lv = dialog.findViewById(R.id.list);

            List<String> l = new ArrayList<>();
            for (int i = 0; i < e.getUrls().size(); i++) {

                l.add(e.getUrls().get(i).getLabel());
                Log.e("comming", e.getUrls().get(i).getLabel());
            }

            // Ids from StableArrayAdapter follow the labels; the click handler uses position, not
            // id.
            StableArrayAdapter adapter = new StableArrayAdapter(context, R.layout.quality_list, l);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Toast.makeText(context, "Downloading Video Please Look NotificationBar For Current Status", Toast.LENGTH_LONG).show();
                    DownloadManager.Request r = new DownloadManager.Request(Uri.parse(e.getUrls().get(position).getId()));

                    r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    r.setAllowedOverRoaming(false);
                    r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    r.setVisibleInDownloadsUi(true);
                    // Saves under the public Downloads folder, in a "Video Downloader" subfolder,
                    // as the title plus ".mp4".
                    r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            "/Video Downloader//" + e.getTitle() + ".mp4");
                    dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Each click queues a separate request; the receiver from the constructor
                    // reports completion.
                    enqueue = dm.enqueue(r);
                    dialog.cancel();

                }
            });
            // The progress dialog closes before the quality list appears.
            progress.cancel();
            dialog.show();
        }
    }

    /**
     * Gives each label the index it had at construction; with duplicate labels the later index
     * wins, e.g. ["720","480","720"] maps 720 to 2, so getItemId(0) returns 2.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // Unboxes the mapped index; the lookup is by label text, so it reflects the list
            // passed to the constructor.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Does nothing without a context, and any exception from the toast is logged.
     */
    private void showToast(String text) {
        try {
            if (context != null) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Caches the row's child views in the view tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView imageUrl, DownloadBtn;
        TextView txtTitle, downloding;
    }

    private ArrayList<Search> searchArrayList;
    public Boolean toAskIfOverride = false;

    /**
     * The receiver is registered on con and reacts to every download-complete broadcast from the
     * system.
     */
    public Import_adpater_download(Context con, ArrayList<Search> results, Dialog d, ProgressDialog progress) {
        searchArrayList = results;
        this.context = con;
        mInflater = LayoutInflater.from(con);
        this.dialog = d;
        this.progress = progress;
        UIHandler = new Handler(Looper.getMainLooper());


        // The receiver reacts to every ACTION_DOWNLOAD_COMPLETE broadcast, including downloads not
        // started by this adapter. The activity that made the adapter unregisters it at destroy.
        con.registerReceiver(downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The receiver's own context shows the toast, not the adapter's field.
                Toast.makeText(context, "Download Complete Please Click Download Tab", Toast.LENGTH_LONG).show();
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_download_view, null);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.title);
            holder.downloding = convertView.findViewById(R.id.downloding);
            holder.imageUrl = convertView.findViewById(R.id.img);
            holder.DownloadBtn = convertView.findViewById(R.id.DownloadBtn);

            convertView.setTag(holder);
        } else {
           holder = (ViewHolder) convertView.getTag();
        }
        // Must run before any button tap because fetchVideoQualities calls through this field.
        apiInterface = RetrofitClientInstance.getRetrofitInstance().create(VideoApiInterface.class);
        holder.txtTitle.setText(searchArrayList.get(position).getTitle());
        Picasso.get()
                .load(searchArrayList.get(position).getThumbnailUrl())
                .placeholder(R.drawable.ic_image_black_24dp)
                .error(R.drawable.ic_file_download_black_24dp)
                .into(holder.imageUrl);
        // The listener is set again on every bind so a recycled row's button uses the current
        // position.
        holder.DownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress shown here is closed in both Retrofit callbacks.
                DialogUtils.showProgressDialog(context);
                fetchVideoQualities(searchArrayList.get(position).getLink());
            }
        });

        return convertView;
    }


    /**
     * Sends the link to the API asynchronously; Retrofit on Android runs these callbacks on the
     * main thread, so they can show toasts directly.
     */
    private void fetchVideoQualities(String youtubeUrl) {
        Call<Example> call = apiInterface.getUrl(youtubeUrl);
        call.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                DialogUtils.closeProgressDialog();
                if (response != null) {
                    // Retrofit gives a null body for an unsuccessful HTTP status, which leads to
                    // the "Something went wrong" toast.
                    Example example = response.body();
                    if (example != null) {
                        manageResponse(example);

                    } else {
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    showToast("Check Internet Connection");
                }
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                DialogUtils.closeProgressDialog();
                Log.i("Video ", t.getMessage());
            }
        });
    }

    /**
     * Keeps only formats whose id contains one of five HLS labels and rewrites the id to the bare
     * number, e.g. "hls-720-0" becomes "720" while "hls-1080-0" is dropped; the Format objects are
     * changed in place and keep their order.
     */
    private void manageResponse(Example example) {
        if (example != null) {
            List<Format> data = example.getInfo().getFormats();
            ArrayList<Format> dataNew = new ArrayList<>();
            for (Format format : data) {
                String formatId = format.getFormatId();

                if (formatId.contains("hls-144-0")) {
                    format.setFormatId("144");
                    dataNew.add(format);
                } else if (formatId.contains("hls-240-0")) {
                    format.setFormatId("240");
                    dataNew.add(format);
                } else if (formatId.contains("hls-380-0")) {
                    format.setFormatId("380");
                    dataNew.add(format);
                } else if (formatId.contains("hls-480-0")) {
                    format.setFormatId("480");
                    dataNew.add(format);
                } else if (formatId.contains("hls-720-0")) {
                    format.setFormatId("720");
                    dataNew.add(format);
                }
            }
            // The filtered list is shown with the video's description.
            showDM_DownloadSheet(dataNew, example.getInfo().getDescription());
        } else {
            Toast.makeText(context, "SomeThing Wrong Try Again ", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDM_DownloadSheet(List<Format> model, String description) {
        // The name is fixed when the sheet opens, so every download chosen from one sheet gets the
        // same name; "hh" is a 12-hour field with no AM/PM.
        String videoName = "Video_" + new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new java.util.Date());
        DownloadList downloadListSheet = new DownloadList(context);
        downloadListSheet.showListSheet(description, "", model, "ContentValues", new DownloadList.BSCallBack() {
            @Override
            public void onDownloadClicked(Format format) {
                // The directory path ends with a separator, so the service can append the file
                // name.
                final String destPath = Environment.getExternalStorageDirectory() + File.separator + "WelvaBex Downloader" + File.separator;
                Intent intent = new Intent(context,
                        DownloadService.class);
                intent.putExtra("URL", format.getUrl());
                intent.putExtra("TITLE", videoName);
                intent.putExtra("PATH", destPath);
                // From API 26 a background start needs startForegroundService, after which the
                // service must soon call startForeground.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                    context.startForegroundService(intent);
                }else{
                    context.startService(intent);
                }

            }
            @Override
            public void onBsHidden() {

            }
        });
    }


    /**
     * Picks the unit from floor(log1024(size)), e.g. 1536 gives 1 and "1.5 kB", and 1,048,576,000
     * gives 2 and "1,000 MB"; zero or negative returns "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
