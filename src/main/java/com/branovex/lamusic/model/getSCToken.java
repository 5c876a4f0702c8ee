package com.branovex.lamusic.model;

import android.content.Context;

import com.branovex.lamusic.activity.AppSettings;

public class getSCToken {

    /**
     * The token sent in the "auth" header of a server search: the cloud id stored by the splash.
     */
    public static String getToken(Context context) {
        return new AppSettings().getCloudID(context);
    }
}
