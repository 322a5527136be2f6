/*
 * Declares sending a DuduMessage, reporting its end by user id and serial id or its failure by
 * user id alone, and sending an unsupported-message notice.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IMessageSendActions {

    void sendMessage(DuduMessage msg);

    void messageSendEnd(String userId, long serialId);

    void messageSendFail(String userId);

    void sendUnsupportMessage(String eventAction, String messageIdentifier);

}
