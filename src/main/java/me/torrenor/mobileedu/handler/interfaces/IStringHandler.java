/*
 * Declares string builders: HTML space, HTML colored text, an encoded user description and a
 * Context-based count summary.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.content.Context;

import me.torrenor.mobileedu.database.entity.DuduContact;

public interface IStringHandler {

    String getSpaceHtml();

    String getFontColorHtml(int color, String text);

    String encodeUserInfoForDesc(String name, DuduContact contact);

    String getBubbleStatisticsDesc(Context context, String action, int failCount, int successCount);

}
