/*
 * Declares handlers that turn JSON notify payloads into DuduMessage objects, plus a mock invite
 * result for a DuduGroup and a system-notify check.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.json.JSONObject;

public interface INotifyMessageUtils {

    /**
     * accountKey is a long here, while mockInviteResultMessage takes the account as a String.
     */
    public DuduMessage handlePraiseVideo(JSONObject from, long accountKey, boolean isGroup);

    public void mockInviteResultMessage(String account, DuduGroup group, boolean approve);

    public DuduMessage processBubbleCountNotify(JSONObject json, long accountKey);

    /**
     * Returns a boxed Boolean, so callers that unbox it must handle a possible null.
     */
    public Boolean handleSystemNotifyMessage(long accountKey, String from, long fromType, String createdAt);

}
