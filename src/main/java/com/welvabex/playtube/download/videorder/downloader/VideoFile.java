/*
 * Mutable record of one downloaded video; name and path can change after a rename, while type,
 * duration and date stay as constructed.
 */
package com.welvabex.playtube.download.videorder.downloader;

import java.text.DateFormat;
import java.util.Date;

/**
 * A downloaded video file: its name without extension, its extension, path, length in ms and date.
 */
public class VideoFile {
    private String name;
    private String type;
    private String path;
    private long duration;
    private Date date;

    public VideoFile(String name, String type, String path, long duration, Date date) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.duration = duration;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    /** The name, cut to length characters and an ellipsis when it is longer. */
    public String getNameByLength(int length) {
        // For abcdef, length 3 gives abc... and length 6 gives abcdef unchanged; the cut counts
        // characters.
        return name.length() > length ? name.substring(0, length) + "..." : name;
    }

    public String getLastModifiedString() {
        // Uses the default locale's medium date style and short time style.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
