/*
 * Resolves users and groups for the app by looking first in in-memory caches or the local database
 * and falling back to the network, then stores what it fetched through the database handler. Group
 * creation turns a server group result and its member list into local records. It keeps them only
 * when the signed-in user, read from the user preferences, is among the members, and it can post
 * reminder and member-added messages. A separate set of methods reads the phone's address book
 * through the contacts provider: it counts contacts with numbers, lists their raw contact versions
 * as JSON, and turns selected contacts into one local record per phone number. Several group paths
 * hand member loading to a background method, so callers may get a group whose member flag is not
 * yet set.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.GroupResult;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NotifyMessageUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.PinYinUtil;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobileedu.util.interfaces.IPinYinUtil;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance for the application; the fields below are injected before use, and the
 * network handler is reached through the retry invocation handler.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserHandler implements IUserHandler {

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler mNetHandler;

    @Bean(LocalMessageUtils.class)
    ILocalMesssageUtils localMesssageUtils;

    @Bean(PinYinUtil.class)
    IPinYinUtil pinyinUtils;

    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;

    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;

    @Bean(NotifyMessageUtils.class)
    INotifyMessageUtils notifyMessageUtils;

    @Pref
    UserInfoSP_ userInfoSp;

    @App
    MainApp app;

    /**
     * Looks in the cache first and goes to the network only when needReadRemote is set and the
     * caller is off the main thread, so on the main thread a cache miss returns null rather than
     * blocking. A remote hit is first saved by readUserFromNet as a stranger and then written
     * again with newType. A uid that Utils.isNull rejects returns null without any lookup.
     */
    @Override
    public DuduContact getUserInfo(String uid, boolean needReadRemote, ContactType newType) {
        DuduContact data = null;

        if (!Utils.isNull(uid)) {
            data = contactCacheManager.getDuduContact(uid);

            if (data == null && needReadRemote) {

                // not on main thread
                if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    data = readUserFromNet(uid);

                    if (data != null) {
                        data.setPersonType(newType);
                        dbHandler.addDuduContact(data);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Cache-only lookup: with needReadRemote false the network is never reached, so the STRANGER
     * type is never applied here.
     */
    @Override
    public DuduContact getUserInfo(String uid) {
        return getUserInfo(uid, false, ContactType.STRANGER);
    }

    /**
     * Fetches one user, builds its pinyin fields and stores it as a stranger. Returns null when
     * the server gives no result or the result converts to no contact; a failed insert (id -1) is
     * only logged and the contact is still returned.
     */
    @Override
    public DuduContact readUserFromNet(String uid) {
        ContactResult result = mNetHandler.getForUserQueryResult(uid);

        if (result == null) {
            Utils.debug("debug:getUserInfo null == result");
        } else {
            Utils.debug("debug:contact:" + result);
            DuduContact data = result.toDuduContact();

            if (data == null) {
                Utils.debug("debug:getUserInfo null == contact");
            } else {
                data.buildPinYinInfo();
                data.setPersonType(ContactType.STRANGER);

                long rtnId = dbHandler.addDuduContact(data);

                if (rtnId == -1) {
                    Utils.debug("debug:getUserInfo insert fail...");
                }

                return data;
            }
        }
        return null;
    }

    /**
     * On a cache miss the group is fetched and created on the calling thread. A cached group
     * without loaded members has them fetched by the background addContactsIntoGroup, so the
     * returned object may still report isLoadContacts false.
     */
    @Override
    public DuduGroup getGroupInfo(String groupId) {
        DuduGroup data = groupCacheManager.getDuduGroup(groupId);

        if (data == null) {
            data = createNewGroup(groupId, false);
        } else if (!data.isLoadContacts()) {
            // load contacts
            addContactsIntoGroup(data, groupId, false);
        }

        return data;
    }

    /**
     * Same as getGroupInfo except that missing members are loaded synchronously before returning,
     * so it blocks on the network in both miss cases.
     */
    @Override
    public DuduGroup getGroupFullInfo(String groupId) {
        DuduGroup data = groupCacheManager.getDuduGroup(groupId);

        if (data == null) {
            data = createNewGroup(groupId, false);
        } else if (!data.isLoadContacts()) {
            // load contacts
            processAddContactsIntoGroup(data, groupId, false);
        }

        return data;
    }

    /**
     * Reads the database rather than the cache. On a miss it returns null at once, cancels pending
     * creation tasks and queues a new one, whose callback gets the group only if creation
     * succeeds; a failed creation never calls back.
     */
    @Override
    public DuduGroup getGroupInfoWithAsyncCreation(String groupId, ObjectGetter<DuduGroup> callback) {
        DuduGroup data = dbHandler.getDuduGroup(groupId);
        if (data == null) {
            BackgroundExecutor.cancelAll("asyncCreateNewGroup", true);
            asyncCreateNewGroup(groupId, false, callback);
        } else if (!data.isLoadContacts()) {
            // load contacts
            addContactsIntoGroup(data, groupId, false);
        }

        return data;
    }

    /**
     * Runs under the serial key and id that getGroupInfoWithAsyncCreation cancels, so a new
     * request drops creation tasks still queued.
     */
    @Background(id = "asyncCreateNewGroup", serial = "asyncCreateNewGroup")
    void asyncCreateNewGroup(String groupId, boolean needShowCreateMessage, ObjectGetter<DuduGroup> callback) {
        DuduGroup group = createNewGroup(groupId, needShowCreateMessage);
        if (group != null && callback != null) {
            callback.getter(group);
        }
    }

    /**
     * Like getGroupInfoWithAsyncCreation but creates synchronously, and passes
     * needShowCreateMessage on so either the new group or the member reload can post the reminder
     * and member-added messages.
     */
    @Override
    public DuduGroup createGroup(String groupId, boolean needShowCreateMessage) {
        DuduGroup data = dbHandler.getDuduGroup(groupId);
        if (data == null) {
            data = createNewGroup(groupId, needShowCreateMessage);
        } else if (!data.isLoadContacts()) {
            // load contacts
            addContactsIntoGroup(data, groupId, needShowCreateMessage);
        }

        return data;
    }

    /**
     * Copies only avatar, name, description and validation flag onto the stored row, so other
     * stored fields such as the member flag are kept; does nothing when the group is not stored
     * yet.
     */
    @Override
    public void updateGroup(DuduGroup group) {

        DuduGroup oldData = dbHandler.getDuduGroup(group.getGroupId());

        if (oldData != null) {
            oldData.setAvatarUrl(group.getAvatarUrl());
            oldData.setGroupName(group.getGroupName());
            oldData.setGroupDesp(group.getGroupDesp());
            oldData.setNeedValidation(group.isNeedValidation());
            dbHandler.updateDuduGroup(oldData);
        }
    }

    /**
     * Queries the server with an empty second argument; null from the query or from the conversion
     * means no group was stored.
     */
    private DuduGroup createNewGroup(String groupId, boolean needShowCreateMessage) {
        GroupResult result = mNetHandler.getForGroupQueryResult(groupId, "");
        return createGroupFromGroupResult(result, needShowCreateMessage);
    }

    /**
     * Returns null and stores nothing for a missing result, result code 4019, a result that
     * converts to no group, or a member list that lacks the signed-in user.
     */
    @Override
    public DuduGroup createGroupFromGroupResult(GroupResult groupResult, boolean needShowCreateMessage) {
        if (groupResult == null || groupResult.getResultCode() == 4019) {
            return null;
        }

        DuduGroup group = groupResult.toDuduGroup();

        if (group == null) {
            return null;
        }

        // Stays null when the server sent no member list; the group is then stored with no members
        // and isLoadContacts false.
        DuduContact[] groupContactsArray = null;

        ContactResult[] contacts = groupResult.getMembers();

        if (contacts != null) {
            List<DuduContact> datas = new ArrayList<>();

            groupContactsArray = new DuduContact[contacts.length];

            int i = 0;
            boolean existMyself = false;

            for (ContactResult contactResult : contacts) {
                DuduContact contact = contactResult.toDuduContact();

                // Every member is stored with the GROUP type, in server order, in the array passed
                // to the database.
                contact.setPersonType(ContactType.GROUP);

                groupContactsArray[i++] = contact;

                datas.add(contact);

                // Compared with the uid saved in user preferences; an empty member array also ends
                // in null below, since no member can match.
                if (contact.getDuduUid().equals(userInfoSp.uid().get())) {
                    existMyself = true;
                }
            }

            // 没有自己，则该群组本地数据不存在
            if (!existMyself) {
                return null;
            }

            if (contacts.length > 0) {
                group.setIsLoadContacts(true);
            } else {
                group.setIsLoadContacts(false);
            }

        } else {
            group.setIsLoadContacts(false);
        }

        group.buildPinYinInfo();

        dbHandler.addDuduGroup(group, groupContactsArray);

        // Messages are posted only after the group and its members are stored.
        if (needShowCreateMessage) {
            localMesssageUtils.sendGroupReminderMessage(group);
            sendAddContactSuccessMessage(group, groupContactsArray);
        }

        return group;
    }

    /**
     * Calls from outside run on a background executor; the work itself is done by
     * processAddContactsIntoGroup.
     */
    @Background
    @Override
    public void addContactsIntoGroup(DuduGroup oriGroup, String groupId, boolean needShowCreateMessage) {
        processAddContactsIntoGroup(oriGroup, groupId, needShowCreateMessage);
    }

    /**
     * Refreshes membership from the server: existing members are marked deleted and the new list
     * added, but only when the list is non-empty, so an empty reply keeps the old members. Only
     * the load flag of oriGroup changes; its other fields are not refreshed from the result. A
     * null result, no group, or a null member list leaves everything unchanged.
     */
    private void processAddContactsIntoGroup(DuduGroup oriGroup, String groupId, boolean needShowCreateMessage) {
        GroupResult result = mNetHandler.getForGroupQueryResult(groupId, "");

        if (result == null) {
            return;
        }

        DuduGroup group = result.toDuduGroup();

        if (group != null) {
            ContactResult[] contacts = result.getMembers();

            if (contacts != null) {
                int i = 0;
                // 重新填充group的所有信息
                DuduContact[] groupContactsArray = new DuduContact[contacts.length];

                for (ContactResult contactResult : contacts) {
                    DuduContact contact = contactResult.toDuduContact();

                    contact.setPersonType(ContactType.GROUP);

                    groupContactsArray[i++] = contact;
                }

                if (groupContactsArray.length > 0) {
                    dbHandler.markGroupMembersAsDelete(groupId);
                    dbHandler.addContactIntoGroup(group, groupContactsArray);
                }

                if (contacts.length > 0) {
                    oriGroup.setIsLoadContacts(true);
                } else {
                    oriGroup.setIsLoadContacts(false);
                }

                dbHandler.updateDuduGroup(oriGroup);

                if (needShowCreateMessage) {
                    localMesssageUtils.sendGroupReminderMessage(oriGroup);
                    sendAddContactSuccessMessage(oriGroup, groupContactsArray);
                }
            }
        }
    }

    /**
     * Posts nothing when there are no members.
     */
    private void sendAddContactSuccessMessage(DuduGroup group, DuduContact[] groupContactsArray) {
        if (groupContactsArray == null || groupContactsArray.length == 0) {
            return;
        }

        // Filled with every member except the creator, then trimmed to the members copied. For
        // example, 5 members including the creator give 4 entries.
        DuduContact[] groupContactsArrayNoOwner = new DuduContact[groupContactsArray.length];

        int m = 0;

        for (int i = 0; i < groupContactsArray.length; i++) {
            if (!group.getGroupCreator().equals(groupContactsArray[i].getDuduUid())) {
                groupContactsArrayNoOwner[m] = groupContactsArray[i];
                m++;
            }
        }
        groupContactsArrayNoOwner = Arrays.copyOf(groupContactsArrayNoOwner, m);

        // Names come from Utils.getContactsName relative to the signed-in uid, using only the
        // members other than the creator.
        localMesssageUtils.sendAddContactIntoGroupSuccessMessage(group,
                Utils.getContactsName(app, userInfoSp.uid().get(), groupContactsArrayNoOwner));
    }

    /**
     * Counts address-book contacts with at least one phone number; returns 0 when the provider
     * gives no cursor.
     */
    @Override
    public int getLocalContactsCount(Context context) {
        String[] projection = {ContactsContract.Contacts._ID};
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0";
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);
        int size = 0;
        if (cursor != null) {
            size = cursor.getCount();
            cursor.close();
        }
        return size;
    }

    /**
     * Builds a JSON array with one {"id","v"} object per contact that has a phone number, in
     * ascending id order, using the version of the first raw contact found. For example, contacts
     * 3 and 7 with first raw versions 2 and 5 give [{"id":"3","v":"2"},{"id":"7","v":"5"}]. A null
     * cursor gives an empty string; an exception midway is logged and the entries gathered so far
     * are returned.
     */
    @Override
    public String getLocalContactsVersions(Context context) {
        JSONArray jsArray = new JSONArray();
        Cursor cursor = null;
        String version = "";
        try {
            String[] projection = {ContactsContract.Contacts._ID};
            String order =  ContactsContract.Contacts._ID + " asc";
            String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0";
            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projection, selection, null, order);
            if (cursor == null) {
                return "";
            }
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String[] versionProjection = {ContactsContract.RawContacts.VERSION};
                Cursor versionCursor = context.getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI, versionProjection,
                        ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null, null);
                if (versionCursor != null) {
                    if (versionCursor.moveToFirst()) {
                        version = versionCursor.getString(versionCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                        JSONObject obj = new JSONObject();
                        obj.put("id", contactId);
                        obj.put("v", version);
                        jsArray.put(obj);
                    }
                    versionCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("GetLocalContactVersionsError : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsArray.toString();
    }

    /**
     * Returns one LocalContact per distinct phone number of the requested contacts and also stores
     * that list through batchAddLocalContacts. Contacts with no usable number add nothing.
     */
    @Override
    public List<LocalContact> getLocalContacts(Context context, List<String> contactIds) {
        Cursor cursor = null;
        List<LocalContact> datas = null;

        try {
            String sortOrder = ContactsContract.Contacts._ID  + " asc";
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            StringBuffer sb = new StringBuffer();

            // one placeholder per id, the ids are passed as selection arguments
            for (String id : contactIds) {
                sb.append("?");
                sb.append(",");
            }

            String args = sb.toString();
            // Drops the trailing comma, so three ids give "?,?,?".
            args = args.length() > 0 ? args.substring(0, args.length() - 1) : args;
            String selection = ContactsContract.Contacts._ID + " in (" + args + ")";
            String[] selectionArgs = contactIds.toArray(new String[contactIds.size()]);

            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            datas = new ArrayList<>();
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String photoThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                // sb is reused to collect the numbers of the current contact.
                sb.setLength(0);
                String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                Cursor phoneCursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // With several numbers, empty ones are skipped and each kept one ends with a
                    // comma; a single number is appended as is. For example, "123" and "456" give
                    // "123,456,", which is trimmed and split below.
                    if (phoneCursor.getCount() > 1) {
                        if (!Utils.isNull(phoneNumber)) {
                            sb.append(phoneNumber);
                            sb.append(",");
                        }
                    } else {
                        sb.append(phoneNumber);
                    }
                }
                String phones = sb.toString();
                phoneCursor.close();
                if (!Utils.isNull(phones)) {
                    if (phones.contains(",")) {
                        phones = phones.endsWith(",") ? phones.substring(0, phones.length() - 1) : phones;
                        String[] strs = phones.split(",");
                        LocalContact data;
                        for (String phone : strs) {
                            data = saveOneLocalContact("", displayName, phone, contactId, photoThumbnailUri);
                            // Duplicates, as judged by LocalContact equality, are kept out, so a
                            // number listed twice yields one entry.
                            if (!datas.contains(data)) {
                                datas.add(data);
                            }
                        }
                    } else {
                        LocalContact data = saveOneLocalContact("", displayName, phones, contactId, photoThumbnailUri);
                        if (!datas.contains(data)) {
                            datas.add(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and whatever was gathered is still stored and returned
            // below.
            e.printStackTrace();
            Utils.debug("GetLocalContactsError : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHandler.batchAddLocalContacts(datas);
        return datas;
    }

    /**
     * Splits an international number into country code and local digits; the display name goes
     * into lastName and firstName stays empty.
     */
    private LocalContact saveOneLocalContact(String firstName, String lastName, String phone, String contactId,
                                             String photoThumbnailUri) {
        LocalContact data;
        String phoneNumber = phone;
        String countryCode = userInfoSp.phoneCode().get();
        PhoneNumberUtil phoneUtils = PhoneNumberUtil.getInstance();
        // Only numbers starting with "+" are parsed; others keep the code saved in user
        // preferences. For example, "+44 1234 5678" gives code "44" and, after the first "44", the
        // plus and the spaces are removed, "12345678". If parsing fails, the preference code and
        // the raw number are kept.
        if (phone.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber numbProto = phoneUtils.parse(phone, "");
                countryCode = numbProto.getCountryCode() + "";
                phoneNumber = phone.replaceFirst(countryCode, "").replace("+", "").replace(" ", "");
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        // The number is reduced to digits only and the code to its four-digit form before the
        // record is built.
        phoneNumber = PhoneFormatterFactory.formatNumberOnlyDigits(phoneNumber);
        countryCode = PhoneFormatterFactory.getCountryCodeFourDigits(countryCode);
        String firstSpellInPinyin = pinyinUtils.converterToFirstSpell(lastName);
        // The index letter is the uppercased first pinyin initial; names with no initials are
        // grouped under "*". Both branches need a numeric contact id for the integer conversion.
        if (!Utils.isNull(firstSpellInPinyin)) {
            data = new LocalContact(firstName, lastName, phoneNumber, countryCode, false,
                    Integer.parseInt(contactId), pinyinUtils.getPingYin(firstName + lastName),
                    firstSpellInPinyin.substring(0, 1).toUpperCase(Locale.ENGLISH), photoThumbnailUri);
        } else {
            data = new LocalContact(firstName, lastName, phoneNumber, countryCode, false,
                    Integer.valueOf(contactId), pinyinUtils.getPingYin(firstName + lastName),
                    "*", photoThumbnailUri);
        }
        return data;
    }
}
