/*
 * Declares member bookkeeping for a group video. Actors are added, removed, listed and cleared per
 * role string. Watchers are added and removed without a role. Listeners can be added and removed.
 * Actors come back as MemberInfo, while watchers come back as DuduGroupContact.
 */
package me.torrenor.mobileedu.handler.interfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.listener.GroupVideoContactsListener;
import me.torrenor.mobileedu.model.MemberInfo;

/**
 * 管理群视频中的好友信息的接口类
 */
public interface IGroupVideoContactsHandler {

    //--------------演讲者团队的人员管理----------------

    void addOneActor(DuduGroupContact contact, String role);
    /**
     * Positional overload. removeOneActor takes no role, so removal goes by the contact alone.
     */
    void addOneActor(int position, DuduGroupContact contact, String role);
    void removeOneActor(DuduGroupContact contact);
    /**
     * getAllActors and clearAllMembers both take a role, so each role's list can be read or
     * cleared on its own.
     */
    List<MemberInfo> getAllActors(String role);
    void clearAllMembers(String role);


    //--------------观看者团队的人员管理----------------
    void addOneWatcher(DuduGroupContact contact);
    /**
     * The watcher add and remove overloads take no role, yet getAllWatchers still asks for one.
     */
    void addOneWatcher(int position, DuduGroupContact contact);
    void removeOneWatcher(DuduGroupContact contact);

    /**
     * 返回的群成员为DDGroupContact，与演讲者返回的不同，不便统一。
     * @return  观看者列表
     */
    List<DuduGroupContact> getAllWatchers(String role);

    //--------------监听器----------------

    /**
     * 添加监听器
     * @param listener  listener
     */
    void addListener(GroupVideoContactsListener listener);

    /**
     * 移除监听器
     * @param listener  listener
     */
    void removeListener(GroupVideoContactsListener listener);

}
