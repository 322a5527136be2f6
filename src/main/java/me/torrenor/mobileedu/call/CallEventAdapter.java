/*
 * Empty implementation of every CallEvent method, so a listener can extend it and override only
 * the callbacks it needs. Any callback that is not overridden is silently ignored.
 */
package me.torrenor.mobileedu.call;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public class CallEventAdapter implements CallEvent {
    @Override
    public void onGroupVideoEnd() {

    }

    @Override
    public void startGroupVideoSuccess() {

    }

    @Override
    public void startGroupVideoError() {

    }

    @Override
    public void joinGroupVideoSuccess() {

    }

    @Override
    public void joinGroupVideoError() {

    }

    @Override
    public void watchGroupVideoSuccess() {

    }

    @Override
    public void watchGroupVideoError() {

    }

    @Override
    public void exitGroupVideoSuccess() {

    }

    @Override
    public void onNewMessage(DuduMessage message) {

    }
}
