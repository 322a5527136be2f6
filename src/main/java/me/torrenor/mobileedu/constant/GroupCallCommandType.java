/*
 * Int codes for group video call events; 1 and 2 are not defined here, so the numbers are not
 * contiguous.
 */
package me.torrenor.mobileedu.constant;

public interface GroupCallCommandType {

    // 群视频通话：通话创建
    int GROUP_CALL_CREATE = 0;

    // 群视频通话：成员信息变化
    int GROUP_CALL_INFO_CHANGED = 3;

    // 群视频通话：结束
    int GROUP_CALL_FINISH = 4;

}
