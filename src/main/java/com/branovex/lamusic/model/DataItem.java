package com.branovex.lamusic.model;

/**
 * One search result: the title shown in the list, the artwork URL ("default" or "" when there is
 * none), the stream URL and, from the server, the duration.
 */
public class DataItem {

    public String title;
    public String image;
    public String url;
    public String duration;

    public DataItem(String title, String image, String url) {
        this(title, image, url, "");
    }

    public DataItem(String title, String image, String url, String duration) {
        this.title = title;
        this.image = image;
        this.url = url;
        this.duration = duration;
    }
}
