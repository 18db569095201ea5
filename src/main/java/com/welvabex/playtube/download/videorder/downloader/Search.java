/*
 * Immutable value built by ReadPageTask: the title falls back to the page's own title, and
 * thumbnailUrl is null when the page names no og:image.
 */
package com.welvabex.playtube.download.videorder.downloader;

/**
 * A video page that the user added: its title, its thumbnail's URL and the page's link.
 */
public class Search {
    private final String title;
    private final String thumbnailUrl;
    private final String link;

    public Search(String title, String thumbnailUrl, String link) {
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLink() {
        return link;
    }
}
