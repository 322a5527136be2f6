/*
 * Callbacks for group-video results (start, join, watch, exit, end) and for incoming messages;
 * ICallService accepts implementations through registerCallEvent.
 */
package me.torrenor.mobileedu.call;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface CallEvent {

    public void onGroupVideoEnd();

    public void startGroupVideoSuccess();

    public void startGroupVideoError();

    public void joinGroupVideoSuccess();

    public void joinGroupVideoError();

    public void watchGroupVideoSuccess();

    public void watchGroupVideoError();

    public void exitGroupVideoSuccess();

    public void onNewMessage(DuduMessage message);

}
