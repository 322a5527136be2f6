package me.torrenor.mobileedu.bean;

import android.content.Intent;

import me.torrenor.mobileedu.util.Utils;

/**
 * The last invite channel: the system share chooser, for any app that takes text.
 */
public class MoreItem extends ThirdPartyItem {

    /**
     * Sends resultContent as plain text through the chooser. A failure is only logged.
     */
    @Override
    public void action() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, resultContent);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception ex) {
            Utils.debug("MoreItem action error : " + ex.getMessage());
        }
    }
}
