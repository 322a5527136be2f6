/*
 * Extends MessageListener and adds a setter that hands in an IMService instance.
 */
package me.torrenor.mobileedu.handler.interfaces;

import com.handwin.im.MessageListener;

import me.torrenor.mobileedu.IMService;

public interface IMessageManager extends MessageListener {

    void setIMService(IMService imService);

}
