package me.torrenor.mobileedu.fragment.events;

/**
 * The new group's name and avatar are entered.
 */
public interface IGroupInfoReadyNext {
    void groupInfoReadyNext(String groupName, String avatarUrl, String picPath);
}
