/*
 * Chat entry and exit contract, with every method marked EViewInterfaceMethod. Entry takes a name
 * and an id, optionally with an extra object. Exit takes the chat view plus finish and smooth
 * flags.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import me.torrenor.mobileedu.activity.view.BaseChatView;

import org.androidannotations.annotations.EViewInterfaceMethod;

public interface IChatEvent {

    @EViewInterfaceMethod
    void enterChat(String name, String id);

    @EViewInterfaceMethod
    void enterChat(String name, String id, Object object);

    @EViewInterfaceMethod
    void exitChat(BaseChatView view, boolean isFinish, boolean smooth);

    @EViewInterfaceMethod
    void refreshConversation();

}
