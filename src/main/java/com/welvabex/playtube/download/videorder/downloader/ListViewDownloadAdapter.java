/*
 * Shows downloaded video files in DownloadActivity, one row each with a Glide thumbnail, name,
 * date and duration. A tap on the thumbnail or the info area plays the file through a FileProvider
 * content URI, and the share button sends it with ACTION_SEND. The settings button opens a
 * two-entry menu whose rename and delete change both the file on disk and listItems. After a
 * change the media store is rescanned and the list is redrawn. listItems is the caller's list held
 * by reference, so these edits are visible to the caller too.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.welvabex.playtube.download.videoder.videodownloader.R;

import java.io.File;
import java.util.ArrayList;

public class ListViewDownloadAdapter extends BaseAdapter {

    /**
     * The activity used to inflate rows, build dialogs and start intents.
     */
    public DownloadActivity context;
    private ArrayList<VideoFile> listItems;
    /**
     * The most recent settings menu dialog, kept so a menu choice can dismiss it; each call to
     * dialogSetting replaces it.
     */
    public Dialog dialog;

    public ListViewDownloadAdapter(DownloadActivity context, ArrayList<VideoFile> listItems) {
        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_downloaded_layout, parent, false);
            holder = new ViewHolder();
            holder.iv_studio_thumb = convertView.findViewById(R.id.iv_studio_thumb);
            holder.ll_studio_info = convertView.findViewById(R.id.ll_studio_info);
            holder.tv_studio_name = convertView.findViewById(R.id.tv_studio_name);
            holder.tv_studio_date = convertView.findViewById(R.id.tv_studio_date);
            holder.tv_studio_duration = convertView.findViewById(R.id.tv_studio_duration);
            holder.iv_studio_share = convertView.findViewById(R.id.iv_studio_share);
            holder.iv_studio_settings = convertView.findViewById(R.id.iv_studio_settings);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoFile video = listItems.get(position);
        Glide.with(context).load(video.getPath()).into(holder.iv_studio_thumb);
        holder.tv_studio_name.setText(video.getNameByLength(30));
        holder.tv_studio_date.setText(video.getLastModifiedString());
        holder.tv_studio_duration.setText(VideoControl.getDurationInSecond(video.getDuration()));
        // The thumbnail and the info area both start playback of the same file.
        holder.iv_studio_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video);
            }
        });
        holder.ll_studio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video);
            }
        });
        holder.iv_studio_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(video.getPath());
            }
        });

        // The menu gets the row position, and rename or delete reads listItems at that index when
        // a choice is made.
        holder.iv_studio_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSetting(position);
            }
        });

        return convertView;
    }

    /**
     * Menu index 0 is rename and 1 is delete, matching the order of the string array below.
     */
    public void dialogSetting(final int position) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{context.getResources().getString(R.string.rename), context.getResources().getString(R.string.delete)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                switch (index) {
                    case 0:
                        // The rename prompt opens as its own dialog before the menu closes.
                        dialogNewName(position);
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        break;
                    case 1:
                        delete(position);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(listView);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the new path from the old directory, the new name and the stored type, e.g.
     * "/sdcard/V/a.mp4" with name "b" and type "mp4" gives "/sdcard/V/b.mp4".
     */
    public void rename(final int position, final String newName) {
        String oldName = listItems.get(position).getName();
        String oldPath = listItems.get(position).getPath();
        String type = listItems.get(position).getType();
        File fileOld = new File(oldPath);
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);
        newPath = newPath + newName + "." + type;
        Log.i("myLog", newPath);
        File fileNew = new File(newPath);
        // The model is updated only when the file system rename succeeds. Another file of that
        // name is kept, so the rename is refused; a change of case alone names the same file on
        // shared storage.
        if ((newPath.equalsIgnoreCase(oldPath) || !fileNew.exists()) && fileOld.renameTo(fileNew)) {
            listItems.get(position).setName(newName);
            listItems.get(position).setPath(newPath);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
            // Both paths are scanned so the media store drops the old entry and adds the new one.
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prompts for a name; the text is trimmed, and an empty result shows a warning instead of
     * renaming.
     */
    public void dialogNewName(final int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(10, 15, 10, 15);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edt = new EditText(context);
        edt.setHint("New name...");
        edt.setBackgroundResource(R.drawable.bg_edittext);
        edt.setTextColor(context.getResources().getColor(R.color.black));
        edt.setPadding(5, 10, 5, 10);
        layout.addView(edt);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = edt.getText().toString().trim();
                if (!newName.equals("")) {
                    rename(position, newName);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.war_new_name), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This local dialog shadows the field, so the field still refers to the settings menu.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The list entry is removed only if FileUtils.deleteFile reports success; notifyDataSetChanged
     * rebinds rows so later rows' listeners get their shifted positions.
     */
    public void delete(int position) {
        String videoName = listItems.get(position).getName();
        String path = listItems.get(position).getPath();
        if (FileUtils.deleteFile(path)) {
            // Scanning the removed path lets the media store drop its entry.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            listItems.remove(position);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.delete) + " " + videoName, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete) + videoName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The authority is the package name plus ".provider"; getUriForFile throws for files outside
     * the provider's configured paths, and that case ends in the cannot_open toast.
     */
    public void play(VideoFile video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // A content uri from the same FileProvider as share, readable by the viewer.
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", new File(video.getPath())), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same provider authority as play, but exceptions from getUriForFile are not caught
     * here.
     */
    public void share(String path) {
        Uri uri = null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        File file  = new File(path);
        Context applicationContext = context.getApplicationContext();
        uri = FileProvider.getUriForFile(context,
                applicationContext.getPackageName() + ".provider", file);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Share using..."));
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift after a delete.
        return position;
    }

    /**
     * Holder for one row's views, stored as the row's tag.
     */
    private static class ViewHolder {
        ImageView iv_studio_thumb;
        LinearLayout ll_studio_info;
        TextView tv_studio_name, tv_studio_date, tv_studio_duration;
        String urlString;
        ImageView iv_studio_share, iv_studio_settings;
    }

}
