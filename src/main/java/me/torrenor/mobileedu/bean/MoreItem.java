package me.torrenor.mobileedu.bean;

import android.content.Intent;

import me.torrenor.mobileedu.activity.ShareAllActivity_;
import me.torrenor.mobileedu.util.Utils;

/**
 * The last invite channel: the share screen, which fetches the share text and hands it to the
 * system share sheet, for any app that takes text.
 */
public class MoreItem extends ThirdPartyItem {

    /**
     * Opens the share screen. A failure is only logged.
     */
    @Override
    public void action() {
        Intent intent = new Intent(context, ShareAllActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Utils.debug("MoreItem action error : " + ex.getMessage());
        }
    }
}
