/*
 * Runs the first screen around one list, searches, shared with the adapter. Add has ReadPageTask
 * read the page off the main thread into a Search that is appended on the main thread, and a row
 * tap hands that row's title and link to the adapter's GetQualityTask behind the progress dialog.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvabex.playtube.download.videoder.videodownloader.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.ArrayList;

/**
 * The start: video page links become rows of Import_adpater_download; Downloads opens the
 * downloaded videos.
 */
public class MainActivity extends AppCompatActivity {
    private final ArrayList<Search> searches = new ArrayList<>();
    private Import_adpater_download adapter;
    private ProgressDialog progress;
    private EditText linkField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Constant.theme is derived from Constant.color first, and setTheme must come before
        // super.onCreate and setContentView for the layout to be inflated with that theme.
        new Methods().setColorTheme();
        setTheme(Constant.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linkField = findViewById(R.id.link);
        progress = new ProgressDialog(this);
        adapter = new Import_adpater_download(this, searches,
                new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog), progress);
        ListView list = findViewById(R.id.list_search);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is stored on the adapter before the task starts; the chosen quality is
                // then saved under this name, as My Video.mp4 for a row titled My Video.
                adapter.StaticfileName = searches.get(position).getTitle();
                progress.show();
                adapter.new GetQualityTask().execute(searches.get(position).getLink());
            }
        });
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming lets a link with spaces around it work, and makes a link of spaces only
                // count as empty.
                String link = linkField.getText().toString().trim();
                if (link.isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.empty_link, Toast.LENGTH_SHORT).show();
                } else {
                    new ReadPageTask().execute(link);
                }
            }
        });
        findViewById(R.id.downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DownloadActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops completion broadcasts from reaching this screen after it
        // closes; unregisterReceiver throws for a receiver that was never registered.
        unregisterReceiver(adapter.downloadCompleteReceiver);
        super.onDestroy();
    }

    /** Reads a page's title (og:title, else its title) and thumbnail (og:image); null when it can't. */
    private class ReadPageTask extends AsyncTask<String, Void, Search> {
        @Override
        protected Search doInBackground(String... links) {
            try {
                Document doc = Jsoup.connect(links[0]).get();
                // Elements.attr reads the first matching tag and gives an empty string when none
                // matches, which the fallbacks below test for; abs:content resolves a relative
                // og:image such as /thumb.png against the page's URL.
                String title = doc.select("meta[property=og:title]").attr("content");
                String image = doc.select("meta[property=og:image]").attr("abs:content");
                return new Search(title.isEmpty() ? doc.title() : title, image.isEmpty() ? null : image, links[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Search search) {
            if (search == null) {
                Toast.makeText(MainActivity.this, R.string.cannot_read_page, Toast.LENGTH_SHORT).show();
            } else {
                searches.add(search);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
