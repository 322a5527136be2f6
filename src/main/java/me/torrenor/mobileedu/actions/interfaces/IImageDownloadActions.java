/*
 * Declares one download call taking the DuduMessage involved, a URL and a name.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IImageDownloadActions {
    void download(final DuduMessage message, String url, String name);
}
