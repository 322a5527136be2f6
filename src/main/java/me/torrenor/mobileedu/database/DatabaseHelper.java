package me.torrenor.mobileedu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.torrenor.mobileedu.database.entity.CGAlarm;
import me.torrenor.mobileedu.database.entity.CGEvent;
import me.torrenor.mobileedu.database.entity.CGUser;
import me.torrenor.mobileedu.database.entity.CostumeTable;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.GameInfoResult;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.database.entity.NoSqlData;

/**
 * The app's one SQLite database, opened through OpenHelperManager. Every table gets an
 * AUTOINCREMENT pid where it has one, so sqlite_sequence (read through TableInfo) holds the last
 * pid of each. Rows of all accounts share the tables; each row names its account in "user".
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mobileedu.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The entities with a table, in the order they are created. A table added in a later version
     * is created by onUpgrade.
     */
    private static final Class<?>[] TABLES = {
            CGUser.class,
            DuduContact.class,
            DuduGroup.class,
            DuduGroupContact.class,
            GroupContactRecord.class,
            DuduMessage.class,
            DuduConversation.class,
            LocalContact.class,
            NoSqlData.class,
            CGAlarm.class,
            CGEvent.class,
            CostumeTable.class,
            GameInfoResult.class,
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * Keeps the rows: only the tables the old version lacked are created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        for (Class<?> table : TABLES) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (SQLException e) {
                Log.e("DatabaseHelper", "Could not create table " + table.getSimpleName(), e);
                throw new RuntimeException(e);
            }
        }
    }
}
