/*
 * Stand-in for the IM SDK's (com.handwin.im) group record, listed by UserListener.contactsGetSuccess.
 */
package com.handwin.im;

import java.io.Serializable;

public class GroupInfo implements Serializable {

    private String groupId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
