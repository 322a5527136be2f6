/*
 * Maps SQLite's built-in sqlite_sequence table as read-only: OrmLite fills name and seq by
 * reflection, and only getters are exposed.
 */
package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 特意针对sqlite建表后的自增长ID建立的(该sqlite_sequence 表保存了建表后autoincrement的最大值)
 */
@DatabaseTable(tableName = "sqlite_sequence")
public class TableInfo {

	/**
	 * Column names for queries that filter by table name.
	 */
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SEQUENCE = "seq";
	@DatabaseField(columnName=COLUMN_NAME)
	private String name;
	
	@DatabaseField(columnName=COLUMN_SEQUENCE)
	private int sequence;
		
	public String getName() {
		return name;
	}

	public int getSequence() {
		return sequence;
	}

}
