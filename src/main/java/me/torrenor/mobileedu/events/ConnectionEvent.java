/*
 * Carries the constructor's bad flag as a Boolean payload through setData.
 */
package me.torrenor.mobileedu.events;

/**
 * 网络连接状况
 */
public class ConnectionEvent extends BaseEvent<Boolean> {

    public ConnectionEvent(boolean bad) {
        setData(bad);
    }
}
