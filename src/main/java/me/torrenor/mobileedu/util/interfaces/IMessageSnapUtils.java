/*
 * Declares a text description for a DuduMessage and a check on whether a file path is a single
 * dynamic image.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IMessageSnapUtils {
    String getSnapDescription(DuduMessage duduMessage);

    boolean isSingleDynamicImage(String filePath);
}
