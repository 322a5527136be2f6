/*
 * Receives newly arrived messages as an array of DuduMessage in a single call.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 *
 * 新消息回执，页面从堆栈底层到顶部，均能收到消息回执，由View自己决定是否进行处理。
 */

public interface INewMessageView {

    void receiveNewMessage(DuduMessage[] duduMessage);

}
