package me.torrenor.mobileedu.net.protocol;

/**
 * A user who could not be added to a group, and the result code saying why.
 */
public class ContactAddFailResult extends BaseResult {
    private String id;

    public String getId() {
        return id;
    }
}
