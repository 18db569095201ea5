/*
 * Gathers downloaded files and splits file names. getListVideo joins the listings of the Video
 * Downloader subfolder of Downloads and of a folder at the external storage root, and the static
 * helpers work on names and paths given by the caller.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The files of the folders that the app downloads into, and helpers on file names and paths.
 */
public class FileUtils {
    private static FileUtils instance;

    public static FileUtils getInstance(Context context) {
        // The first call creates the shared instance and every later call returns that same one.
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /** The files of both download folders; empty, never null, when there are none. */
    public File[] getListVideo() {
        File[] folders = {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloader"),
                new File(Environment.getExternalStorageDirectory(), "WelvaBex Downloader")};
        List<File> files = new ArrayList<>();
        for (File folder : folders) {
            File[] inFolder = folder.listFiles();
            // listFiles gives null for a folder that is missing or can't be listed, so such a
            // folder adds nothing instead of failing.
            if (inFolder != null) {
                files.addAll(Arrays.asList(inFolder));
            }
        }
        return files.toArray(new File[0]);
    }

    /** The extension after the last dot, or "" when there is none. */
    public static String getFileType(String name) {
        int dot = name.lastIndexOf('.');
        // For clip.tar.mp4 this gives mp4 and getFileName gives clip.tar; a name whose only dot
        // comes first, such as .mp4, has an empty name part.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The name before the last dot. */
    public static String getFileName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static Date getFileLastModified(String path) {
        // A missing file reports 0, so this gives the epoch rather than failing.
        return new Date(new File(path).lastModified());
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
