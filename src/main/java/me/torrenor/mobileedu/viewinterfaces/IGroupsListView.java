/*
 * Callbacks delivering groups to a view: a group list, one group's info, and a server fetch result
 * with its code.
 */
package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduGroup;

/**
 * Answers of GroupActions with groups.
 */
public interface IGroupsListView {
    void getDuduGroupsResp(DuduGroup[] duduGroups);

    void getDuduGroupInfoResp(DuduGroup duduGroup);

    void getGroupInfoFromServerResult(int resultCode, DuduGroup duduGroup);
}
