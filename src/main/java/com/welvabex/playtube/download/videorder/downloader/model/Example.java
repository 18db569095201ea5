/*
 * Holds a video either as page qualities, set through setTitle and setUrls, or as an API answer
 * whose info Gson fills. urls starts empty, so it is never null unless set to null.
 */
package com.welvabex.playtube.download.videorder.downloader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A video: the qualities read from its page (title, urls) or the video-info API's answer (info).
 */
public class Example {
    private String title;
    private List<Url> urls = new ArrayList<>();
    private Info info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Url> getUrls() {
        return urls;
    }

    public void setUrls(List<Url> urls) {
        this.urls = urls;
    }

    public Info getInfo() {
        return info;
    }
}
