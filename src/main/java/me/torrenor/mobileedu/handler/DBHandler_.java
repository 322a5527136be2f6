/*
 * Single shared DBHandler built on the application context. Both factory methods are synchronized
 * on the class and create the instance once. init_ loads user preferences and gets the ORMLite
 * DatabaseHelper through OpenHelperManager. It then creates one RuntimeExceptionDao per entity
 * table and fetches the helper beans, passing itself as their root. afterInject runs only after
 * all of these fields are assigned.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.database.DatabaseHelper;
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
import me.torrenor.mobileedu.database.entity.TableInfo;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactCacheManager_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.UtilsImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class DBHandler_
    extends DBHandler
{

    /**
     * Shared instance; set once by newInstance_ and returned by every later call.
     */
    private static DBHandler_ instance_;

    private Context context_;

    private Object rootFragment_;

    private DatabaseHelper databaseHelper_;

    /**
     * The rootFragment argument is ignored, so rootFragment_ stays null.
     */
    private DBHandler_(Context context, Object rootFragment) {
        super(context);
        context_ = context.getApplicationContext();
        rootFragment_ = null;
    }

    public static synchronized DBHandler_ getInstance_(Context context, Object rootFragment) {
        // The null check holds the same class lock as newInstance_, so only one instance is ever
        // built and other threads wait until it is initialised.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            DBHandler_.newInstance_(context);
            DBHandler_.newInstance_(context);
        }
        return instance_;
    }

    /**
     * Uses the application context, so the long-lived singleton never holds an Activity and cannot
     * keep it from being collected.
     */
    public static synchronized DBHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new DBHandler_(context.getApplicationContext(), null);
            // instance_ is assigned before init_ runs. A helper that calls back into getInstance_
            // during init_ on this thread re-enters the class lock and gets this same object
            // instead of building a second one.
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        // The helper's connection source is shared by every DAO created below.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // createDao can throw SQLException, so each DAO has its own try. One failed table is
            // logged and leaves that field as it was, and the remaining DAOs are still created.
            groupContactRecordDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), GroupContactRecord.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO groupContactRecordDao", e);
        }
        try {
            groupDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduGroup.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO groupDao", e);
        }
        try {
            eventDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), CGEvent.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO eventDao", e);
        }
        try {
            conversationDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduConversation.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO conversationDao", e);
        }
        try {
            contactDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduContact.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO contactDao", e);
        }
        try {
            messageDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduMessage.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO messageDao", e);
        }
        try {
            localDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), LocalContact.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO localDao", e);
        }
        try {
            tableDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), TableInfo.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO tableDao", e);
        }
        try {
            groupContactDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduGroupContact.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO groupContactDao", e);
        }
        try {
            gameDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), GameInfoResult.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO gameDao", e);
        }
        try {
            userDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), CGUser.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO userDao", e);
        }
        try {
            costumeDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), CostumeTable.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO costumeDao", e);
        }
        try {
            alarmDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), CGAlarm.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO alarmDao", e);
        }
        try {
            nosqlDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), NoSqlData.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO nosqlDao", e);
        }
        // Helper beans are looked up only after all DAOs are in place.
        utils = UtilsImpl_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        duduMessageAction = DuduMessageActions_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        hostAction = HostAction_.getInstance_(context_, this);
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        contactCacheManager = ContactCacheManager_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        badgeHandler = BadgeHandler_.getInstance_(context_, this);
        // Runs last, so afterInject can rely on the preferences, the DAOs and all the helpers
        // being set.
        afterInject();
    }

    public static DBHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
