/*
 * Records long message ids and reports whether a given id was already recorded.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IRecentMessageHandler {

    void putNewMessage(long id);

    boolean isMessageDuplicate(long id);

}
