package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.model.ShareMoreData;

public interface IShareMoreUtils {

    /**
     * Shares the link to the app that the data's type names.
     */
    void share(ShareMoreData data);
}
