/*
 * Callbacks about sending messages. The batch callback also hands the view a Runnable, sendAll,
 * besides the message, its type and a user name.
 */
package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * Answers of DuduMessageActions.
 */
public interface IMessageView {
    void batchSendMessageResponse(DuduMessage message, String msgType, String userName, Runnable sendAll);

    void sendMessageResponse(DuduMessage message);

    void setMessageExtraResp(DuduMessage message);

    void compressImagesResp(boolean isChatting);

    void getVideoShareUrlResp(String shareUrl, DuduMessage message, boolean isInteractive);
}
