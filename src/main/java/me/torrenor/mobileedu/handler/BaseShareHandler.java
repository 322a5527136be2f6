package me.torrenor.mobileedu.handler;

import android.os.Bundle;

/**
 * Shares a link card (title, description, url, local thumbnail path) to another app. The share
 * data comes in a Bundle under the keys below; each handler may read its own extra flags from the
 * same Bundle.
 */
public abstract class BaseShareHandler {

    public static final String KEY_TITLE = "title";
    public static final String KEY_DESC = "desc";
    public static final String KEY_URL = "url";
    public static final String KEY_THUMB = "thumb";

    Bundle bundle;

    public void share(Bundle bundle) {
        this.bundle = bundle;
        shareImpl();
    }

    abstract void shareImpl();

    String getTitle() {
        return bundle.getString(KEY_TITLE);
    }

    String getDesc() {
        return bundle.getString(KEY_DESC);
    }

    String getUrl() {
        return bundle.getString(KEY_URL);
    }

    String getThumb() {
        return bundle.getString(KEY_THUMB);
    }
}
