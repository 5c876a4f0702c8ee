/*
 * Holds fixed values shared across the app: a Flurry key, the download folder name and a flag for
 * a custom folder, two configuration JSON URLs, and the search and download paths.
 */
package com.branovex.lamusic.activity;

public class Constant {

    public static final String FLURRYID = "YOUR_FLURRY_API_KEY";

    public static final String DOWNLOAD_FOLDER = "Download";
    public static final Boolean CUSTOM_DOWNLOAD_FOLDER = false;

    public static final String SERVER_LIST_JSON = "https://config.example/servers2.json";
    public static final String SERVER_JSON = "https://config.example/blued2.json";

    /**
     * Both paths end in "?", so callers can append query parameters directly after them.
     */
    public static final String SEARCH_PATH = "/scapi/scsearch?";
    public static final String DOWNLOAD_PATH = "/scapi/download?";
}
