/*
 * Declares a call request that takes a Context, a contact id, a video flag and a String source
 * tag, returning a boolean.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.content.Context;

public interface ICallUtils {

    /**
     * Interface fields are implicitly public, static and final, so these tags are compile-time
     * constants shared by every implementer.
     */
    public static final String FROM_CHAT = "chat";
    public static final String FROM_SHORTCUT = "shortcut";
    public static final String FROM_INSTANCE = "instance";
    public static final String FROM_MAIN = "main";
    public static final String FROM_FIND = "find";

    public boolean requestCall(final Context context, final String contactDuduId, boolean isVideo, String from);

}
