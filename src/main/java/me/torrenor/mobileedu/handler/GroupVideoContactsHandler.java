/*
 * Keeps, for each group id, the ordered speakers and watchers of a group video call, and tells
 * every registered listener after each change. Each map is guarded by its own monitor, while the
 * listener list is copy-on-write, so callbacks run outside the locks and a listener may unregister
 * itself while being notified. getList creates a group's lists the first time the group is
 * touched, even by a getter, and clearAllMembers drops them again. The config bean is read only to
 * mark the entry that is this user.
 */
package me.torrenor.mobileedu.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobileedu.listener.GroupVideoContactsListener;
import me.torrenor.mobileedu.model.MemberInfo;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The speakers (actors, shown in the call as MemberInfo with their member number and costume) and
 * the watchers of each group's video call, kept by group id, and the listeners told of every
 * change. The String the getters and clearAllMembers take is the group id; the one addOneActor
 * takes is the actor's costume.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GroupVideoContactsHandler implements IGroupVideoContactsHandler {

    /**
     * Set by the generated subclass when the singleton is built; isSelf reads its uid for every
     * new speaker.
     */
    @Bean(ConfigHandler.class)
    IConfig configHandler;

    /**
     * Holds at most one MemberInfo per inner id in each group, because addOneActor looks the id up
     * before adding.
     */
    private final Map<String, List<MemberInfo>> actors = new HashMap<>();
    private final Map<String, List<DuduGroupContact>> watchers = new HashMap<>();
    /**
     * Copy-on-write, so iterating for callbacks never fails when a listener is added or removed
     * during notification.
     */
    private final List<GroupVideoContactsListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addOneActor(DuduGroupContact contact, String costume) {
        // -1 is never a valid position, so the actor is appended.
        addOneActor(-1, contact, costume);
    }

    /**
     * A member already speaking only takes the new costume; a new one goes at the position (the
     * end when it is out of range), shows its costume, and the listeners hear of it.
     */
    @Override
    public void addOneActor(int position, DuduGroupContact contact, String costume) {
        if (contact == null) {
            return;
        }
        MemberInfo added = null;
        synchronized (actors) {
            List<MemberInfo> list = getList(actors, contact.getGroupId());
            MemberInfo existing = findActor(list, contact.getInnerId());
            if (existing != null) {
                // A null or empty costume keeps the one already shown.
                if (costume != null && costume.length() > 0) {
                    existing.setCostumeName(costume);
                }
            } else {
                // The contact is found by inner id, but whether it is this user is decided by
                // comparing its contact id with the configured uid.
                added = new MemberInfo(contact.getInnerId(), isSelf(contact), costume, true);
                // Example: with 3 speakers, positions 0 to 3 insert there (3 appends at the end),
                // while 5 or -1 also append.
                if (position >= 0 && position <= list.size()) {
                    list.add(position, added);
                } else {
                    list.add(added);
                }
            }
        }
        // Only a newly added speaker is announced; a costume change alone fires no event, and the
        // callbacks run after the lock is released.
        if (added != null) {
            for (GroupVideoContactsListener listener : listeners) {
                listener.addOneActor(added);
            }
        }
    }

    private boolean isSelf(DuduGroupContact contact) {
        String uid = configHandler.getUid();
        return uid != null && uid.equals(contact.getContactId());
    }

    /**
     * Linear scan matching the int inner id; null when the member is not in the list.
     */
    private MemberInfo findActor(List<MemberInfo> list, int id) {
        for (MemberInfo memberInfo : list) {
            if (memberInfo.getId() == id) {
                return memberInfo;
            }
        }
        return null;
    }

    @Override
    public void removeOneActor(DuduGroupContact contact) {
        if (contact == null) {
            return;
        }
        MemberInfo removed;
        synchronized (actors) {
            List<MemberInfo> list = getList(actors, contact.getGroupId());
            removed = findActor(list, contact.getInnerId());
            if (removed != null) {
                list.remove(removed);
            }
        }
        // No event when the contact was not speaking.
        if (removed != null) {
            for (GroupVideoContactsListener listener : listeners) {
                listener.removeOneActor(removed);
            }
        }
    }

    /**
     * A copy, so the caller may change it.
     */
    @Override
    public List<MemberInfo> getAllActors(String groupId) {
        synchronized (actors) {
            return new ArrayList<>(getList(actors, groupId));
        }
    }

    /**
     * Drops the group's speakers and watchers; the listeners hear of each one.
     */
    @Override
    public void clearAllMembers(String groupId) {
        List<MemberInfo> removedActors;
        List<DuduGroupContact> removedWatchers;
        // The two removals take their locks one after the other, never both at once, so the lock
        // order cannot clash with the other methods.
        synchronized (actors) {
            removedActors = actors.remove(groupId);
        }
        synchronized (watchers) {
            removedWatchers = watchers.remove(groupId);
        }
        // For each listener, all removed speakers come first, then all removed watchers; a group
        // with no entries gives null lists and no events.
        for (GroupVideoContactsListener listener : listeners) {
            if (removedActors != null) {
                for (MemberInfo memberInfo : removedActors) {
                    listener.removeOneActor(memberInfo);
                }
            }
            if (removedWatchers != null) {
                for (DuduGroupContact contact : removedWatchers) {
                    listener.removeOneWatcher(contact);
                }
            }
        }
    }

    @Override
    public void addOneWatcher(DuduGroupContact contact) {
        addOneWatcher(-1, contact);
    }

    /**
     * A contact already watching is not added twice.
     */
    @Override
    public void addOneWatcher(int position, DuduGroupContact contact) {
        if (contact == null) {
            return;
        }
        synchronized (watchers) {
            List<DuduGroupContact> list = getList(watchers, contact.getGroupId());
            // Duplicates are matched on contact id, not inner id; an entry whose contact id is
            // null never matches, so such contacts are added again each time.
            if (findWatcher(list, contact) != null) {
                return;
            }
            // Same rule as for speakers: a position out of range appends the watcher.
            if (position >= 0 && position <= list.size()) {
                list.add(position, contact);
            } else {
                list.add(contact);
            }
        }
        // Listeners are told only when the watcher was really added, and outside the lock.
        for (GroupVideoContactsListener listener : listeners) {
            listener.addOneWatcher(contact);
        }
    }

    private DuduGroupContact findWatcher(List<DuduGroupContact> list, DuduGroupContact contact) {
        for (DuduGroupContact watcher : list) {
            if (watcher.getContactId() != null && watcher.getContactId().equals(contact.getContactId())) {
                return watcher;
            }
        }
        return null;
    }

    @Override
    public void removeOneWatcher(DuduGroupContact contact) {
        if (contact == null) {
            return;
        }
        DuduGroupContact removed = null;
        synchronized (watchers) {
            // Removes only the first entry whose contact id matches; the group's list stays in the
            // map even when it becomes empty.
            Iterator<DuduGroupContact> iterator = getList(watchers, contact.getGroupId()).iterator();
            while (iterator.hasNext()) {
                DuduGroupContact watcher = iterator.next();
                if (watcher.getContactId() != null && watcher.getContactId().equals(contact.getContactId())) {
                    iterator.remove();
                    removed = watcher;
                    break;
                }
            }
        }
        if (removed != null) {
            for (GroupVideoContactsListener listener : listeners) {
                listener.removeOneWatcher(removed);
            }
        }
    }

    @Override
    public List<DuduGroupContact> getAllWatchers(String groupId) {
        // The copy is taken under the lock, so callers can iterate it while other threads change
        // the group; an unknown group id gets an empty list created.
        synchronized (watchers) {
            return new ArrayList<>(getList(watchers, groupId));
        }
    }

    @Override
    public void addListener(GroupVideoContactsListener listener) {
        // The contains check keeps each listener registered once, so it is not called twice per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(GroupVideoContactsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Callers hold the map's lock, since this may insert; a null group id is an allowed HashMap
     * key and gets its own list.
     */
    private static <T> List<T> getList(Map<String, List<T>> map, String groupId) {
        List<T> list = map.get(groupId);
        if (list == null) {
            list = new ArrayList<>();
            map.put(groupId, list);
        }
        return list;
    }
}
