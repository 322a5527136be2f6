/*
 * Alarm row mapped by ORMLite, holding an owner user, a time and a description, with setters that
 * can be chained. The constructors set only the time and the description, so the user must be set
 * afterward.
 */
package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CGAlarm")
public class CGAlarm {

    public static final String PID = "pid";
    public static final String USER = "user";
    public static final String TIME = "time";
    public static final String DESCRIPTION = "description";

    /**
     * The database generates this on insert, and transient keeps it out of Java serialization.
     */
    @DatabaseField(columnName = PID,generatedId = true)
    private transient int pid;// 唯一键

    @DatabaseField(columnName = USER)
    private String user;

    @DatabaseField(columnName = TIME)
    private long time;

    @DatabaseField(columnName = DESCRIPTION)
    private String description;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public CGAlarm() {
    }

    /**
     * 创建闹钟
     * @param time 时间
     */
    public CGAlarm(long time) {
        // Delegates with an empty description, so an alarm built from a time alone never has a
        // null description.
        this(time, "");
    }

    /**
     * 创建闹钟
     * @param time 时间
     * @param description 描述
     */
    public CGAlarm(long time, String description) {
        this.time = time;
        this.description = description;
    }

    public int getPid() {
        return pid;
    }

    /**
     * Each setter returns this so calls can chain, for example new CGAlarm(t).setUser(u).
     */
    public CGAlarm setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public CGAlarm setUser(String user) {
        this.user = user;
        return this;
    }

    public String getUser() {
        return user;
    }

    public long getTime() {
        return time;
    }

    public CGAlarm setTime(long time) {
        this.time = time;
        return this;
    }

    public CGAlarm setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "CGAlarm{" +
                "pid=" + pid +
                ", user='" + user + '\'' +
                ", time=" + time +
                ", description='" + description + '\'' +
                '}';
    }
}
