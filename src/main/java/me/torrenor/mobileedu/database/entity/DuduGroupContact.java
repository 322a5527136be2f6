package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One member of one group, as seen by the current account: one row per (user, group_id,
 * contact_id). Members are listed by role (highest first), then by add time; the creator is added
 * with time 0 so it leads.
 */
@DatabaseTable(tableName = "DuduGroupContact")
public class DuduGroupContact implements Serializable {

    public static final String USER = "user";
    public static final String GROUP_ID = "group_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String PERSON_TYPE = "person_type";
    public static final String ROLE = "role";
    public static final String ADD_TIME = "add_time";
    public static final String MODIFY_TIME = "modify_time";
    public static final String INVITER = "inviter";
    public static final String APPLY_MESSAGE = "apply_message";
    public static final String INNER_ID = "inner_id";

    private static final long serialVersionUID = 6310449716937419532L;

    @DatabaseField(generatedId = true)
    private int pid;

    @DatabaseField(columnName = USER)
    private String user;

    @DatabaseField(columnName = GROUP_ID, index = true)
    private String groupId;

    @DatabaseField(columnName = CONTACT_ID)
    private String contactId;

    /**
     * The column stores the contact's pid; the full contact is loaded whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "pid")
    private DuduContact contact;

    @DatabaseField(columnName = PERSON_TYPE)
    private GroupContactType personType;

    @DatabaseField(columnName = ROLE)
    private int role;

    @DatabaseField(columnName = ADD_TIME)
    private long addTime;

    @DatabaseField(columnName = MODIFY_TIME)
    private long modifyTime;

    @DatabaseField(columnName = INVITER)
    private String inviter;

    @DatabaseField(columnName = APPLY_MESSAGE)
    private String applyMessage;

    /**
     * The member number in the group (its seq), the member's id in a group video call.
     */
    @DatabaseField(columnName = INNER_ID)
    private int innerId;

    /**
     * Marked in the group video watcher list only.
     */
    private boolean selectedAsWatcher;

    public DuduGroupContact() {
    }

    /**
     * A member row of the group for the contact. The group and the contact must be non-null.
     */
    public DuduGroupContact(DuduGroup group, DuduContact contact) {
        this.groupId = group.getGroupId();
        this.contact = contact;
        this.contactId = contact.getDuduUid();
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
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

    public DuduContact getContact() {
        return contact;
    }

    /**
     * Leaves contactId unchanged; call setContactId too so both name the same contact.
     */
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    public GroupContactType getPersonType() {
        return personType;
    }

    public void setPersonType(GroupContactType personType) {
        this.personType = personType;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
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

    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public int getInnerId() {
        return innerId;
    }

    public void setInnerId(int innerId) {
        this.innerId = innerId;
    }

    public boolean isSelectedAsWatcher() {
        return selectedAsWatcher;
    }

    public void setSelectedAsWatcher(boolean selectedAsWatcher) {
        this.selectedAsWatcher = selectedAsWatcher;
    }
}
