package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobileedu.database.entity.DuduGroup;

/**
 * A group as the server describes it: name, description, avatar, owner, whether joining needs
 * the owner's approval, the asker's setting for it (top, quiet), its members (each with its seq
 * in the group) and member limit; after a create, the users who could not be added.
 */
public class GroupResult extends BaseResult {
    private String id;
    private String name;
    private String desc;
    @JSONField(name = "avatar_url")
    private String avatarUrl;
    private String owner;
    @JSONField(name = "enable_validate")
    private boolean needValidation;
    private int setting;
    private int count;
    private int limit;
    private ContactResult[] members;
    @JSONField(name = "fail")
    private ContactAddFailResult[] failResults;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isNeedValidation() {
        return needValidation;
    }

    public void setNeedValidation(boolean needValidation) {
        this.needValidation = needValidation;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ContactResult[] getMembers() {
        return members;
    }

    public void setMembers(ContactResult[] members) {
        this.members = members;
    }

    public ContactAddFailResult[] getFailResults() {
        return failResults;
    }

    public void setFailResults(ContactAddFailResult[] failResults) {
        this.failResults = failResults;
    }

    /**
     * The group row the app keeps; null when the answer names no group.
     */
    public DuduGroup toDuduGroup() {
        if (id == null) {
            return null;
        }
        DuduGroup group = new DuduGroup();
        group.setGroupId(id);
        group.setGroupName(name);
        group.setGroupDesp(desc);
        group.setAvatarUrl(avatarUrl);
        group.setGroupCreator(owner);
        group.setNeedValidation(needValidation);
        group.setSetting(setting);
        return group;
    }
}
