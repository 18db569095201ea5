/*
 * Gson fills both fields from the API's info object; a field absent from the JSON stays null, so
 * formats can be null.
 */
package com.welvabex.playtube.download.videorder.downloader.model;

import com.welvabex.playtube.download.videorder.downloader.model.HLS.Format;

import java.util.List;

/**
 * The video-info API's description of a video and the formats it can be downloaded in.
 */
public class Info {
    private String description;
    private List<Format> formats;

    public String getDescription() {
        return description;
    }

    public List<Format> getFormats() {
        return formats;
    }
}
