package me.torrenor.mobileedu.events;

import java.util.List;

import me.torrenor.mobileedu.model.MemberInfo;

/**
 * The members of a group video that was read; data is the member list passed in.
 */
public class OnCreateGroupVideoResult extends BaseEvent<List<MemberInfo>> {

    public OnCreateGroupVideoResult(List<MemberInfo> members) {
        setData(members);
    }
}
