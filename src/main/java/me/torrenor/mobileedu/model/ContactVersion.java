package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An address-book contact id with the version of its raw contact, as {"id":…,"v":…}. Two entries
 * are equal when both id and version are, so a changed contact no longer matches its old entry.
 */
public class ContactVersion {

    @JSONField(name = "id")
    private String id;

    @JSONField(name = "v")
    private String version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactVersion that = (ContactVersion) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (version != null ? version.equals(that.version) : that.version == null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (version != null ? version.hashCode() : 0);
    }
}
