/*
 * Gson fills this from the API's format list: format_id maps to formatId through the annotation,
 * and url maps by field name; url has no setter.
 */
package com.welvabex.playtube.download.videorder.downloader.model.HLS;

import com.google.gson.annotations.SerializedName;

/**
 * One HLS format of the video-info API: its id (such as hls-480-0) and its playlist URL.
 */
public class Format {
    @SerializedName("format_id")
    private String formatId;
    private String url;

    public String getFormatId() {
        return formatId;
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }

    public String getUrl() {
        return url;
    }
}
