package me.torrenor.mobileedu.handler;

import java.util.Iterator;
import java.util.LinkedHashSet;

import me.torrenor.mobileedu.handler.interfaces.IRecentMessageHandler;

import org.androidannotations.annotations.EBean;

/**
 * Remembers the ids of the last messages handled, so a message delivered twice (live and again
 * with the offline batch) is handled once.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RecentMessageHandler implements IRecentMessageHandler {

    private static final int MAX_IDS = 200;

    private final LinkedHashSet<Long> recentIds = new LinkedHashSet<>();

    @Override
    public synchronized void putNewMessage(long id) {
        recentIds.remove(id);
        recentIds.add(id);
        if (recentIds.size() > MAX_IDS) {
            Iterator<Long> oldest = recentIds.iterator();
            oldest.next();
            oldest.remove();
        }
    }

    /**
     * Only checks; the caller records the id with putNewMessage.
     */
    @Override
    public synchronized boolean isMessageDuplicate(long id) {
        return recentIds.contains(id);
    }
}
