/*
 * Plain holder of one page quality; all three fields start null and are set one by one, with size
 * holding text such as 1.5 kB rather than a number.
 */
package com.welvabex.playtube.download.videorder.downloader.model;

/**
 * One quality of a video page: its label, its readable size, and in id the media URL to download.
 */
public class Url {
    private String id;
    private String label;
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
