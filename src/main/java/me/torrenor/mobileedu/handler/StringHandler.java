package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.interfaces.IStringHandler;

import org.androidannotations.annotations.EBean;

/**
 * Builds the small HTML pieces and tagged texts that message views display.
 */
@EBean
public class StringHandler implements IStringHandler {

    @Override
    public String getSpaceHtml() {
        return "&nbsp;";
    }

    /**
     * The text in a font tag of the color's RGB, e.g. 0xFFFF0000 and "a" give
     * {@code <font color="#FF0000">a</font>}.
     */
    @Override
    public String getFontColorHtml(int color, String text) {
        return String.format("<font color=\"#%06X\">%s</font>", 0xFFFFFF & color, text);
    }

    /**
     * Marks the contact in the text with a tag {@code <uid=ID,name=NAME>} that the chat view turns
     * into a tappable name: the first occurrence of the contact's name is replaced, or the tag is
     * put in front when the text does not contain it. For "Bob joined" and Bob (uid 42) this gives
     * "&lt;uid=42,name=Bob&gt; joined".
     */
    @Override
    public String encodeUserInfoForDesc(String name, DuduContact contact) {
        String text = name == null ? "" : name;
        if (contact == null) {
            return text;
        }
        String showName = contact.getShowName();
        String tag = "<uid=" + contact.getDuduUid() + ",name=" + showName + ">";
        int index = showName == null || showName.isEmpty() ? -1 : text.indexOf(showName);
        if (index < 0) {
            return tag + text;
        }
        return text.substring(0, index) + tag + text.substring(index + showName.length());
    }

    /**
     * E.g. "send: 3/4" for 3 successes out of 4 tries.
     */
    @Override
    public String getBubbleStatisticsDesc(Context context, String action, int failCount, int successCount) {
        return String.format("%s: %d/%d", action, successCount, successCount + failCount);
    }
}
