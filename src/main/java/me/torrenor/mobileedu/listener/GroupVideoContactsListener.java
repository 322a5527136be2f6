package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.model.MemberInfo;

/**
 * Changes of the speakers (actors) and watchers of a group video.
 */
public interface GroupVideoContactsListener {
    void addOneActor(MemberInfo memberInfo);

    void removeOneActor(MemberInfo memberInfo);

    void addOneWatcher(DuduGroupContact contact);

    void removeOneWatcher(DuduGroupContact contact);
}
