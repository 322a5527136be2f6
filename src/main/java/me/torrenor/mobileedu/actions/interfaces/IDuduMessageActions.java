/*
 * Declares the message sending surface: plain, forwarded, audio, image, batch and jump-video
 * messages, image compression and upload, call status commands, and history and sequence
 * bookkeeping. There are three sendMessage overloads. The one taking a prepared DuduMessage
 * returns void, while the two taking an account and content return a DuduMessage. The image
 * helpers return Strings. The jump-video methods separate building a message, adding it to the DB,
 * sending its file and getting a share URL.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IDuduMessageActions {
    void sendMessage(final DuduMessage duduMessage);

    DuduMessage sendMessage(String account, String type, String content);

    DuduMessage sendMessage(String account, DuduContact duduContact, String content);

    void sendMessageToMyselfForward(final DuduMessage message);

    void sendAudioMessage(String path, String recipient, boolean isAudio, int length, int type);

    void batchSendMessage(final BaseContact[] users, final DuduMessage message, String filePath, String width);

    void sendImageMessage(String[] imagePath, String recipient, boolean isAudio, int type);

    /**
     * Overloaded by target: this form takes a DuduContact array plus an isFullImage flag, and the
     * next takes a DuduGroup array.
     */
    void compressImagesAndSend(final String[] localImagePath, final DuduContact[] duduContact, final boolean isFullImage);

    void compressImagesAndSend(final String[] localImagePath, final DuduGroup[] group);

    void batchSendImageMessage(String[] path, DuduContact[] users, boolean isAudio);

    void compressImageAndSendGroup(String[] path, final DuduGroup group);

    /**
     * This method and compressImage both take a file path and return a String.
     */
    String compressImageAndUpload(String path);

    String compressImage(String path);

    String uploadOriginImage(String account, boolean isAudio);

    /**
     * Its parameter types match buildJumpVideoMessage one for one (String, String, long, String,
     * boolean, int, boolean, int, boolean), but this method returns void where that one returns a
     * DuduMessage.
     */
    void sendJumpVideoMessage(final String path, final String fileName, final long length, final String width, final boolean bool1, final int int1, final boolean bool2, final int int2, final boolean bool3);

    DuduMessage buildJumpVideoMessage(String cover, String fileName, long title, String height, boolean downloadMethod, int downloadSuccess, boolean downloadFail, int succMsg, boolean callback);

    void addJumpVideoMessageToDB(DuduMessage duduMessage, int sign);

    void sendJumpVideoFile(DuduMessage duduMessage, int downloadMethod, boolean downloadSuccess);

    void getVideoShareUrl(final DuduMessage duduMessage, final boolean downloadFail);

    void processUnsendDuduMessages();

    void addOneHistory(DuduContact duduContact, String extra, boolean second, boolean result);

    void saveMissedCall(String account, boolean cost, int duration, String customCostume);

    /**
     * Records a long seq value against the given message.
     */
    void saveMessageSeq(DuduMessage message, long seq);

    /**
     * The status command family addresses an account, a conference or a group. Payloads are passed
     * as strings here and as a byte array in sendStatusCommandByteArray.
     */
    void sendStatusCommand(final String account, final int callType, final int duration, final String sdpStr);

    void sendStatusCommandInCall(final String conferenceId, final int now, final int endTime, final String sdpStr);

    void sendGroupStatusCommand(final String sdpStr, final int callType, final int duration, final String iceStr);

    void sendGroupStatusCommandStr(final String groupId, final String str);

    void sendStatusCommandStr(final String conferenceId, final String groupId);

    void setMessageExtra(DuduMessage duduMessage, int counter);

    void sendStatusCommandByteArray(final String conferenceId, final byte[] bytes);
}
