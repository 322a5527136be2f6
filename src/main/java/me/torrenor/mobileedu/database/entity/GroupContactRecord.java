/*
 * Maps one row of the GroupContactRecord table through OrmLite, linking a group id to a contact id
 * along with inviter, approval, visibility, apply message and timing data. The foreign contact
 * field is refreshed whenever a record is read, so loaded records arrive with a filled
 * DuduContact. Equality and hashing rest on user, groupId and contactId only, never on pid.
 */
package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "GroupContactRecord")
public class GroupContactRecord implements Serializable {

    /**
     * Each constant matches the columnName of one field annotation below, so queries can name
     * columns without repeating the literals.
     */
    public static final String USER = "user";
    public static final String GROUP_ID = "group_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String ADD_TIME = "add_time";
    public static final String MODIFY_TIME = "modify_time";
    public static final String INVITER = "inviter";
    public static final String APPROVED = "approved";
    public static final String APPLY_MESSAGE = "apply_message";
    public static final String PERSON_TYPE  = "person_type";
    public static final String VISIBLE = "visible";

    /**
     * Assigned by the database when OrmLite creates the row; it is zero on a new object before
     * that.
     */
    @DatabaseField(generatedId = true)
    private int pid;

    @DatabaseField(columnName = USER)
    private String user;
    @DatabaseField(columnName = GROUP_ID)
    private String groupId;
    @DatabaseField(columnName = CONTACT_ID)
    private String contactId;
    
    @DatabaseField(columnName = ADD_TIME)
    private long addTime;
    @DatabaseField(columnName = MODIFY_TIME)
    private long modifyTime;
    @DatabaseField(columnName = INVITER)
    private String inviter;
    @DatabaseField(columnName = APPROVED)
    private String approved;
    @DatabaseField(columnName = VISIBLE)
    private int visible;

    /**
     * Stores the contact's pid as the link; foreignAutoRefresh makes OrmLite query the whole
     * contact whenever this record is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "pid")
    private DuduContact contact;
    
    /**
     * Exposed as getContactType and setContactType, names that differ from this field and its
     * column.
     */
    @DatabaseField(columnName = PERSON_TYPE)
    private GroupContactType personType;

    @DatabaseField(columnName = APPLY_MESSAGE)
    protected String applyMessage;

    /**
     * OrmLite builds instances through this no-argument constructor when it reads rows.
     */
    public GroupContactRecord() {
    }

    /**
     * 构造一个联系人并指定所属群组
     *
     * @param group
     * @param contact
     * @param inviterId
     */
    public GroupContactRecord(DuduGroup group, DuduContact contact, String inviterId, String applyMessage) {
        // group and contact must not be null, since methods are called on both; user, times,
        // approval, visibility and type keep their defaults of null or 0.
        this.groupId = group.getGroupId();
        this.contact = contact;
        // contactId copies getDuduUid so it matches the foreign contact set above; later setters
        // can change either one alone.
        this.contactId = contact.getDuduUid();
        this.inviter = inviterId;
        this.applyMessage = applyMessage;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public DuduContact getContact() {
        return contact;
    }

    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public GroupContactType getContactType() {
        return personType;
    }

    public void setContactType(GroupContactType personType) {
        this.personType = personType;
    }
    
    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A class comparison rather than instanceof, so a subclass instance never equals a plain
        // record.
        if (o == null || getClass() != o.getClass()) return false;

        GroupContactRecord that = (GroupContactRecord) o;

        // Null-safe compare: two nulls match, and a null against a value does not.
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
        if (contactId != null ? !contactId.equals(that.contactId) : that.contactId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three keys as equals with the 31 multiplier, null counting as 0; all
        // three null gives 0.
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
        return result;
    }
}
