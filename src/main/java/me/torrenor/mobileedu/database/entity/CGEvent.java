package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One analytics event kept until the events are uploaded: its name, an optional value, how long
 * it lasted (ms, 0 when it has no duration) and when it happened.
 */
@DatabaseTable(tableName = "CGEvent")
public class CGEvent {

    public static final String PID = "pid";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String DURATION = "duration";
    public static final String TIME = "time";

    /**
     * Generated on insert. It stays 0 until the row is saved.
     */
    @DatabaseField(columnName = PID, generatedId = true)
    private transient int pid;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = VALUE)
    private String value;

    @DatabaseField(columnName = DURATION)
    private long duration;

    @DatabaseField(columnName = TIME)
    private long time;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public CGEvent() {
    }

    public CGEvent(String name, String value, long duration, long time) {
        this.name = name;
        this.value = value;
        this.duration = duration;
        this.time = time;
    }

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public long getDuration() {
        return duration;
    }

    public long getTime() {
        return time;
    }
}
