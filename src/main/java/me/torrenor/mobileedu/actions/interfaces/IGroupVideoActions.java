/*
 * Declares group video room actions. These cover fetching room info for a DuduGroup with or
 * without a name, and creating a room, which returns a CreateGroupVideoResult. They also cover
 * changing a member's role and broadcasting costume, video and pause state to a group's
 * conference.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;

public interface IGroupVideoActions {
    void getGroupVideoRoomInfo(DuduGroup group, String name);

    void getGroupVideoRoomInfo(DuduGroup group);

    CreateGroupVideoResult createGroupVideoRoom(String callType, String oldPwd);

    /**
     * The two overloads differ only by the int contactId; the shorter one takes the group and role
     * alone.
     */
    void changeContactRole(DuduGroup group, int role, int contactId);

    void changeContactRole(DuduGroup group, int role);

    void broadcastCostumeEnableChange(final String groupId, final String conferenceId, boolean isEnable);

    void sendMyVideoInfoToVideoGroup(final String groupId, final String conferenceId, final boolean isShowVideo, final boolean isMuteAudio, final String audioState);

    void broadcastVideoPauseToVideoGroup(final String groupId, String replayCallUrl, boolean isMuteAudio);
}
