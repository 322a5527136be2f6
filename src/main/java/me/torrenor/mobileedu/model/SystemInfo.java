package me.torrenor.mobileedu.model;

/**
 * A name and value row of the system information list.
 */
public class SystemInfo {

    private String name;
    private String value;

    public SystemInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
