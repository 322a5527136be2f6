package me.torrenor.mobileedu.util.interfaces;

/**
 * Drafts typed in a chat and not sent, keyed by the conversation id.
 */
public interface IUnsentMessageCacheManager {

    String getUnsentMessage(String jid);

    void saveUnsentMessage(String jid, String message);

    void clearCache();
}
