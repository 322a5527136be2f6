/*
 * getInstance builds an event and sets the loading flag; the implicit public constructor leaves
 * the payload null.
 */
package me.torrenor.mobileedu.events;

public class LoadingStatusEvent extends BaseEvent<Boolean> {

    public static LoadingStatusEvent getInstance(boolean loading) {
        LoadingStatusEvent event = new LoadingStatusEvent();
        event.setData(loading);
        return event;
    }


}
