package me.torrenor.mobileedu.net.protocol;

/**
 * Users the server suggests as friends, how many there are in all, and the time of the list
 * (asked for again from then on).
 */
public class RecommendContactsResult extends ContactsRetrieveResult {
    private long timestamp;
    private int total;

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotal() {
        return total;
    }
}
