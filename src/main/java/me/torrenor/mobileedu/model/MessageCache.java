package me.torrenor.mobileedu.model;

/**
 * The last message sequence number received from one contact in this run.
 */
public class MessageCache {

    private String contactUid;
    private int lastSeq;

    public String getContactUid() {
        return contactUid;
    }

    public void setContactUid(String contactUid) {
        this.contactUid = contactUid;
    }

    public int getLastSeq() {
        return lastSeq;
    }

    public void setLastSeq(int lastSeq) {
        this.lastSeq = lastSeq;
    }
}
