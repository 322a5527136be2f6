/*
 * Takes its GroupVideoResult payload in the constructor and stores it through setData.
 */
package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.net.protocol.GroupVideoResult;

/**
 * 创建群视频返回结果
 */
public class GroupVideoResultEvent extends BaseEvent<GroupVideoResult> {

    public GroupVideoResultEvent(GroupVideoResult data) {
        setData(data);
    }
}
