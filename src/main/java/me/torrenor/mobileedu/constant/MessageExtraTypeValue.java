/*
 * Int values for a message's extra type: 0 for normal, 1 for an at message.
 */
package me.torrenor.mobileedu.constant;

public interface MessageExtraTypeValue {

    /**
     * 普通消息
     */
    int NORMAL = 0;


    /**
     * at消息
     */
    int AT_MSG = 1;

}
