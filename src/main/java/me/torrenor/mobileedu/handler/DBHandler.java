package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.palmwin.proxy.JsonProxy;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.constant.GameStatus;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.DatabaseHelper;
import me.torrenor.mobileedu.database.entity.CGAlarm;
import me.torrenor.mobileedu.database.entity.CGEvent;
import me.torrenor.mobileedu.database.entity.CGUser;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.CostumeTable;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.GameInfoResult;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.database.entity.NoSqlData;
import me.torrenor.mobileedu.database.entity.TableInfo;
import me.torrenor.mobileedu.handler.interfaces.IBadgeHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.model.GameInfoExtra;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.IUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

import static me.torrenor.mobileedu.util.Utils.debug;
import static me.torrenor.mobileedu.util.Utils.debugFormat;
import static me.torrenor.mobileedu.util.Utils.getUUID;
import static me.torrenor.mobileedu.util.Utils.isNotNull;

/**
 * 处理数据库相关
 *
 *说明:ORMLite使用说明，更新时一定要注意更新pid
 *
 */
@EBean(scope = EBean.Scope.Singleton)
public class DBHandler implements IDBHandler {

    @AfterInject
    void afterInject(){
        missCallSum = new MissCallSum();
        chatMessageSum = new ChatMessageSum();
        gameInviteSum = new GameInviteSum();
        atMeSum = new AtMeSum();
    }

    @Pref
    public UserInfoSP_ userInfoSp;

    @OrmLiteDao(helper = DatabaseHelper.class, model = DuduMessage.class)
    public RuntimeExceptionDao<DuduMessage, Integer> messageDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = DuduContact.class)
    RuntimeExceptionDao<DuduContact, Integer> contactDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = DuduGroup.class)
    RuntimeExceptionDao<DuduGroup, Integer> groupDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = DuduGroupContact.class)
    RuntimeExceptionDao<DuduGroupContact, Integer> groupContactDao;

    @OrmLiteDao(helper = DatabaseHelper.class, model = GroupContactRecord.class)
    RuntimeExceptionDao<GroupContactRecord, Integer> groupContactRecordDao;

    @OrmLiteDao(helper = DatabaseHelper.class, model = DuduConversation.class)
    RuntimeExceptionDao<DuduConversation, Integer> conversationDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = CGUser.class)
    RuntimeExceptionDao<CGUser, Integer> userDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = TableInfo.class)
    RuntimeExceptionDao<TableInfo, Integer> tableDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = LocalContact.class)
    RuntimeExceptionDao<LocalContact, Integer> localDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = NoSqlData.class)
    RuntimeExceptionDao<NoSqlData, String> nosqlDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = CGAlarm.class)
    RuntimeExceptionDao<CGAlarm, Integer> alarmDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = CGEvent.class)
    RuntimeExceptionDao<CGEvent, Integer> eventDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = CostumeTable.class)
    RuntimeExceptionDao<CostumeTable, Integer> costumeDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = GameInfoResult.class)
    RuntimeExceptionDao<GameInfoResult, Integer> gameDao;

    @Bean(BadgeHandler.class)
    IBadgeHandler badgeHandler;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(HostAction.class)
    IHost hostAction;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(JsonUtils.class)
    IJsonUtils jsonUtils;
    @Bean(UtilsImpl.class)
    IUtils utils;
    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;
    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageAction;
    @Bean(ConfigHandler.class)
    IConfig configHandler;

    private Object mLock = new Object();

    protected DBHandler(Context context) {
        debug("DBHandler init. " + context.getClass().getName());
    }

    @Override
    public int addCGUser(CGUser user) {
        if (user == null) return -1;

        int result;
        CGUser cgUser = getCGUser(user.getUid());
        if (cgUser == null) {
            result = userDao.create(user);
        } else {
            user.setPid(cgUser.getPid());
            result = updateCGUser(user);
        }

        return result;
    }

    // Add DuduContact To Dudu Database
    @Override
    public int addDuduContact(DuduContact duduContact) {
        if (duduContact == null) return -1;

        int result;
        duduContact.setUser(userInfoSp.uid().get());
        markLoalAsDuduContact(duduContact, true);

        duduContact.setModifyTime(System.currentTimeMillis());

        synchronized (contactDao) {
            DuduContact data = getDuduContact(duduContact.getDuduUid());
            if (data != null) {
                result = updateDuduContact(duduContact);
            } else {
                duduContact.setAddTime(System.currentTimeMillis());
                contactCacheManager.put(duduContact.getDuduUid(),duduContact);
                result = contactDao.create(duduContact);
            }
        }

        return result;
    }

    private int addGroupDuduContact(DuduContact duduContact) {
        if (duduContact == null) return -1;

        int result = 0;
        DuduContact data = getDuduContact(duduContact.getDuduUid());
        if (data == null) {
            duduContact.setUser(userInfoSp.uid().get());
            duduContact.setModifyTime(System.currentTimeMillis());
            duduContact.setAddTime(System.currentTimeMillis());
            duduContact.setPersonType(ContactType.GROUP);
            result = contactDao.create(duduContact);
        }
        return result;
    }

    private void saveLocalParams(DuduContact destContact, DuduContact srcContent) {
        if (srcContent == null)
            return;
        destContact.setPid(srcContent.getPid());
        //save extra data
        if (TextUtils.isEmpty(destContact.getExtra()) && !TextUtils.isEmpty(srcContent.getExtra())) {
            destContact.setExtra(srcContent.getExtra());
        }
        if (destContact.getPersonType() == ContactType.NORMAL) {
            if (srcContent.getPersonType() == ContactType.REQUEST_APPROVE){
                destContact.setPersonType(ContactType.REQUEST_APPROVE);
                destContact.setExtra(srcContent.getExtra());
            }
        } else {
            if (srcContent.isValidDuduFriend()) {
                if (destContact.getPersonType() == ContactType.REQUEST_SENT)
                    destContact.setPersonType(ContactType.REQUEST_APPROVE);
            }
        }

        destContact.setAddTime(srcContent.getAddTime());
    }

    private void markLoalAsDuduContact(DuduContact duduContact, boolean isDuduContact) {
        if (duduContact.isLocal() == false) {
            try {
                UpdateBuilder<LocalContact, Integer> ub = localDao.updateBuilder();
                ub.updateColumnValue("dudu_user", isDuduContact);
                ub.where().eq("number_encoded", duduContact.getMobile());
                int ret = ub.update();
                debugFormat("markLoalAsDuduContact contact %d", ret);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int batchAddDuduContacts(final List<DuduContact> datas) {
        if (datas != null) {

            try {
                TransactionManager.callInTransaction(contactDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (DuduContact data : datas) {
                                    addDuduContact(data);
                                }
                                return null;
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int addDuduGroup(final DuduGroup duduGroup, final DuduContact[] contacts) {
        if (duduGroup == null) return -1;
        int result = 0;
        try {
            TransactionManager.callInTransaction(messageDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            DuduGroup data = getDuduGroup(duduGroup.getGroupId());
                            duduGroup.setVisible(1);
                            duduGroup.setUser(userInfoSp.uid().get());
                            if (data != null) {
                                duduGroup.setPid(data.getPid());
                                updateDuduGroup(duduGroup);
                            } else {
                                groupDao.create(duduGroup);
                            }
                            updateGroupRecordVisible(duduGroup.getGroupId());
                            groupCacheManager.put(duduGroup.getGroupId(),duduGroup);
                            if (null != contacts) {
                                for (DuduContact contact : contacts) {
                                    addGroupContact(duduGroup, contact, false, "");
                                }
                            }
                            return null;
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private void updateGroupRecordVisible(String groupId) {
        UpdateBuilder<GroupContactRecord, Integer> db = groupContactRecordDao.updateBuilder();
        Where<GroupContactRecord, Integer> where = db.where();
        try {
            where.eq("group_id",groupId);
            where.eq("user",configHandler.getUid());
            where.eq("visible",1);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 添加群联系人
     *
     * @param duduGroup
     * @param contact
     * @param isApply
     * @return
     */
    private int addGroupContact(DuduGroup duduGroup, DuduContact contact, boolean isApply, String applyMessage) {

        int result = 0;

        //更新本地point 记录
        addGroupDuduContact(contact);
        if (userInfoSp.uid().get().equals(duduGroup.getGroupCreator())) {
            approvedOtherRequest(duduGroup, contact, userInfoSp.uid().get());
        }

        if (contact != null) {
            DuduContact data = getDuduContact(contact.getDuduUid());
            if (data != null) {
                contact.setPid(data.getPid());
            }
        }
        DuduGroupContact groupContact = new DuduGroupContact(duduGroup,contact);
        groupContact.setUser(userInfoSp.uid().get());
        groupContact.setInnerId(contact.getSeq());
        groupContact.setInviter(contact.getInviter());
        groupContact.setApplyMessage(applyMessage);

        synchronized (groupContactDao) {
            DuduGroupContact localGroupContact = getGroupContact(duduGroup.getGroupId(), contact);
            if (localGroupContact != null) {
                localGroupContact.setContact(contact);
                localGroupContact.setModifyTime(System.currentTimeMillis());
                if (!TextUtils.isEmpty(contact.getInviter()))
                    localGroupContact.setInviter(contact.getInviter());
                localGroupContact.setInnerId(contact.getSeq());
                if (localGroupContact.getPersonType() == GroupContactType.DELETE) {
                    if (isApply) {
                        localGroupContact.setPersonType(GroupContactType.NEW_REQUEST);
                    } else
                        localGroupContact.setPersonType(GroupContactType.NORMAL);
                }
                result = groupContactDao.update(localGroupContact);
            } else {

                if (isApply)
                    groupContact.setPersonType(GroupContactType.NEW_REQUEST);
                else
                    groupContact.setPersonType(GroupContactType.NORMAL);
                groupContact.setContactId(contact.getDuduUid());
                if (contact.getDuduUid().equals(duduGroup.getGroupCreator()))
                    groupContact.setAddTime(0L);
                else
                    groupContact.setAddTime(System.currentTimeMillis());
                groupContact.setModifyTime(System.currentTimeMillis());
                try {
                    result = groupContactDao.create(groupContact);
                } catch (Exception e) {
                    debug("e : " + e.getMessage());
                }

            }
        }
        return result;
    }

    /**
     * 群成员 申请记录，审批，邀请
     *
     * @param groupId
     * @param duduContact
     * @param inviter
     * @return
     */
    private GroupContactRecord getGroupRecord(String groupId, DuduContact duduContact, String inviter) {
        if (inviter == null) inviter = "";
        Where<GroupContactRecord, Integer> where = groupContactRecordDao.queryBuilder().where();
        GroupContactRecord record = null;
        try {
            where.eq("user", userInfoSp.uid().get());
            where.eq("group_id", groupId);
            where.eq("contact_id", duduContact.getDuduUid());
            where.eq("inviter", inviter);
            where.and(4);
            record = where.queryForFirst();
        } catch (Exception e) {
            debugFormat("getGroupRecord e: %s", e.getMessage());
        }
        return record;
    }

    private DuduGroupContact getGroupContact(String groupId, DuduContact duduContact) {
        Where<DuduGroupContact, Integer> where = groupContactDao.queryBuilder().where();
        DuduGroupContact contact = null;
        try {
            where.eq("user", userInfoSp.uid().get());
            where.eq("group_id", groupId);
            where.eq("contact_id", duduContact.getDuduUid());
            where.and(3);
            contact = where.queryForFirst();
        } catch (Exception ex) {
        }
        return contact;
    }

    @Override
    public synchronized int addDuduMessage(final DuduMessage duduMessage, final int setting) {
        if (duduMessage == null)
            return -1;
        duduMessage.setUser(userInfoSp.uid().get());

        int result = -1;

        DuduMessage oldData = getDuduMessageByMsgidOrUUid(duduMessage.getMsgId(), duduMessage.getMsgUUID());
        if (oldData == null) {
            if (TextUtils.isEmpty(duduMessage.getMsgUUID()))
                duduMessage.setMsgUUID(getUUID());

            boolean isMine = userInfoSp.uid().get().equals(duduMessage.getSender());

            if (isMine) {
                resetMessageUUIDSeq(duduMessage);
                if (duduMessage.getMsgType().equals("game_start")) {
                    GameInfoExtra extra = JsonProxy.fromJson(duduMessage.getMsgRaw(), GameInfoExtra.class);
                    if (extra != null) {
                        extra.setSession_uuid(duduMessage.getMsgUUID());
                        duduMessage.setMsgRaw(extra.toJsonString());
                    }
                }
            }

            duduMessage.setOrderSeq(getTableSequence(DuduMessage.class) + 1);
            debug("saveMessageSeq dbhandler:" + duduMessage.getOrderSeq());
            this.messageDao.createOrUpdate(duduMessage);

            if (!duduMessage.getConversationId().equals(userInfoSp.uid().get()))
                checkConversation(duduMessage.getConversationId(), duduMessage, setting);

            result = updateMessageConversation(duduMessage);
        }

        return result;
    }

    public int updateMessageConversation(DuduMessage duduMessage) {
        boolean isMine = userInfoSp.uid().get().equals(duduMessage.getSender());

        int update;
        UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
        Where<DuduConversation, Integer> where = ub.where();
        try {
            ub.updateColumnValue("new_msg", duduMessage.getPid());
            ub.updateColumnValue("send_time", duduMessage.getSendTime());
            if (!isMine){
                ub.updateColumnValue("conversation_name",duduMessage.getNickname());
                ub.updateColumnValue("conversation_avatar",duduMessage.getAvatarUrl());
            }
            where.eq("conversation_id", duduMessage.getConversationId());
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            update = ub.update();

        } catch (Exception e) {
            debug("Add DuduMessage :" + e.toString());
            e.printStackTrace();
            update = -1;
        }
        return update;
    }

    public void resetMessageUUIDSeq(DuduMessage duduMessage) {
        if (duduMessage.isNeedUpdateSeq()) {
            int seq = (int) (getNextMessageSeq(duduMessage.getConversationId()) % 9999);
            String uuid = duduMessage.getMsgUUID().replace("-", "");
            NumberFormat format = new DecimalFormat("0000", new DecimalFormatSymbols(Locale.US));
            uuid += format.format(seq);
            duduMessage.setMsgUUID(uuid);
        }
    }

    @Override
    public synchronized int batchAddDuduMessages(final List<DuduMessage> datas, final List<Integer> settings, final boolean needPlusOne) {
        if (datas != null && settings != null) {
            try {
                TransactionManager.callInTransaction(messageDao.getConnectionSource(),
                        () -> {
                            for (int i = 0; i < datas.size() && settings.size() > i; i++) {
                                DuduMessage data = datas.get(i);
                                int ret = addDuduMessage(data, settings.get(i));
                                if (ret != -1) {
                                    if (needPlusOne)
                                        unReadSumPlus(data.getConversationId(), 1, data.getMsgType());
                                    if (data.isAtMyself())
                                        unReadSumPlus(data.getConversationId(), 1, "group_msg_text_at");
                                }
                            }
                            return null;
                        });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    private int updateConversation(DuduContact contact) {
        String uid = contact.getDuduUid();

        DuduConversation data = getDuduConversation(uid);
        int result = -1;
        if (data != null) {
            try {
                String nickname = contact.getShowName();
                String avatar = contact.getAvatarUrl();
                boolean isTop =  SettingType.isTop(contact.getSetting());
                UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
                Where<DuduConversation, Integer> where = ub.where();
                ub.updateColumnValue("conversation_name", nickname);
                ub.updateColumnValue("conversation_avatar", avatar);
                ub.updateColumnValue("set_top",isTop);
                where.eq("conversation_id", uid);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);
                result = ub.update();
            } catch (Exception e) {
                debug("Update Conversation :" + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public CGUser getCGUser(String uid) {
        if (TextUtils.isEmpty(uid)) return null;

        CGUser user = null;
        try {
            QueryBuilder<CGUser, Integer> qb = this.userDao.queryBuilder();
            qb.where().eq("uid", uid);
            user = qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    @Override
    public DuduContact getDuduContact(String uid) {
        if (TextUtils.isEmpty(uid)) return null;

        DuduContact contact = null;

        Where<DuduContact, Integer> where = contactDao.queryBuilder().where();

        try {
            where.eq("dudu_user_id", uid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            contact = where.queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contact;
    }

    @Override
    public DuduGroupContact getGroupContact(String groupId, String uid) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(uid)) return null;

        DuduGroupContact contact = null;
        Where<DuduGroupContact, Integer> where = groupContactDao.queryBuilder().where();
        try {
            where.eq("group_id", groupId);
            where.eq("contact_id", uid);
            where.eq("user", userInfoSp.uid().get());
            where.and(3);
            contact = where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    @Override
    public GroupContactRecord getGroupContactRecord(String groupId, String uid, String inviter) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(uid)) return null;

        GroupContactRecord contact = null;
        Where<GroupContactRecord, Integer> where = groupContactRecordDao.queryBuilder().where();
        try {
            where.eq("group_id", groupId);
            where.eq("contact_id", uid);
            where.eq("inviter", TextUtils.isEmpty(inviter) ? "" : inviter);
            where.eq("user", userInfoSp.uid().get());
            where.and(4);
            contact = where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    @Override
    public GroupContactRecord getLatestGroupContactRecord() {
        QueryBuilder<GroupContactRecord, Integer> queryBuilder = groupContactRecordDao.queryBuilder();
        GroupContactRecord duduGroupContact = null;
        try {
            Where<GroupContactRecord, Integer> where = queryBuilder.where();
            where.eq("user",configHandler.getUid());
            queryBuilder.orderBy("modify_time",false);
            queryBuilder.limit(1);

            duduGroupContact = queryBuilder.queryForFirst();
        }catch (Exception e){
            e.printStackTrace();
        }
        return duduGroupContact;
    }

    @Override
    public int getUnreadGroupRecordCount() {
        QueryBuilder<GroupContactRecord, Integer> queryBuilder = groupContactRecordDao.queryBuilder();
        Where<GroupContactRecord, Integer> where = queryBuilder.where();
        int count = 0;
        try {
            where.eq("user",configHandler.getUid());
            where.eq("person_type",GroupContactType.NEW_REQUEST);
            where.and(2);

            count = (int) where.countOf();
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public DuduContact getDuduContactByAccount(String account) {
        if (TextUtils.isEmpty(account)) return null;

        DuduContact contact = null;

        Where<DuduContact, Integer> where = contactDao.queryBuilder().where();

        try {
            where.eq("account", account);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            contact = where.queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contact;
    }

    @Override
    public int addDuduConversation(DuduConversation duduConversation) {
        if (duduConversation == null) return -1;

        return conversationDao.create(duduConversation);
    }

    @Override
    public DuduGroup getDuduGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) return null;

        DuduGroup group = null;

        Where<DuduGroup, Integer> where = groupDao.queryBuilder().where();
        try {
            where.eq("group_id", groupId);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            group = where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public boolean isInGroup(DuduGroup group, String uid) {
        boolean result = false;
        if (!TextUtils.isEmpty(uid)) {
            Where<DuduGroupContact, Integer> where = groupContactDao.queryBuilder().where();
            try {
                where.eq("contact_id", uid);
                where.eq("group_id", group.getGroupId());
                where.eq("user", userInfoSp.uid().get());
                where.and(3);
                List<DuduGroupContact> contactList = where.query();
                if (contactList != null && contactList.size() > 0) result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public List<DuduGroup> getDuduGroups() {
        List<DuduGroup> list = null;
        Where<DuduGroup, Integer> where = groupDao.queryBuilder().where();
        try {
            where.eq("user", userInfoSp.uid().get());
            where.eq("VISIBLE", 1);
            where.and(2);
            list = where.query();
        } catch (Exception e) {
            e.getMessage();
        }

        return list;
    }

    @Override
    public List<String> getContactDuduGroupIds(String contactId) {
        List<String> groupIds = new ArrayList<>();
        try {
            QueryBuilder<DuduGroupContact, Integer> qb = this.groupContactDao.queryBuilder();
            Where<DuduGroupContact, Integer> where = qb.where();
            where.eq("user", userInfoSp.uid().get());
            where.eq("contact_id", contactId);
            where.and(2);
            List<DuduGroupContact> contacts = qb.query();
            if (contacts != null) {
                for (DuduGroupContact groupContact : contacts) {
                    groupIds.add(groupContact.getGroupId());
                }
            }
        } catch (Exception e) {
            debugFormat("getDuduGroupsId e: %s", e.getMessage());
        }
        return groupIds;
    }

    @Override
    public List<DuduGroupContact> getContactByGroupId(String groupId, int size) {
        QueryBuilder<DuduGroupContact, Integer> qb = this.groupContactDao.queryBuilder();
        Where<DuduGroupContact, Integer> where = qb.where();
        List<DuduGroupContact> list = null;
        try {
            GroupContactType[] types = new GroupContactType[]{GroupContactType.NORMAL, GroupContactType.REQUEST_APPROVE};

            where.in("person_type", types);
            where.eq("user", userInfoSp.uid().get());
            where.eq("group_id", groupId);
            where.and(3);
            if (size > 0)
                qb.limit(size);
            qb.orderBy("role", false);
            qb.orderBy("add_time", true);
            list = where.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public int getContactsCountByGroupId(String groupId) {
        int result = 0;
        QueryBuilder<DuduGroupContact, Integer> qb = this.groupContactDao.queryBuilder();
        Where<DuduGroupContact, Integer> where = qb.where();

        try {
            GroupContactType[] types = new GroupContactType[]{GroupContactType.NORMAL, GroupContactType.REQUEST_APPROVE};
            where.in("person_type", types);
            where.eq("user", userInfoSp.uid().get());
            where.eq("group_id", groupId);
            where.and(3);
            qb.setCountOf(true);
            result = (int) this.groupContactDao.countOf(qb.prepare());
        } catch (Exception e) {
            debug("e: " + e.getMessage());
        }
        return result;
    }


    @Override
    public int addApplyContactIntoGroup(final DuduGroup duduGroup, final DuduContact[] contacts) {
        int result = 0;

        try {
            TransactionManager.callInTransaction(groupContactDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                addGroupContactRecord(duduGroup, contact, "");
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int addApplyContactRecord(DuduGroup duduGroup, DuduContact contact, String applyMessage) {
        int result = addGroupContactRecord(duduGroup, contact, applyMessage);
        return result;
    }

    private int addGroupContactRecord(DuduGroup duduGroup, DuduContact contact, String applyMessage) {
        int result = 0;

        //更新本地point 记录
        addGroupDuduContact(contact);

        if (contact != null) {
            DuduContact data = getDuduContact(contact.getDuduUid());
            if (data != null) {
                contact.setPid(data.getPid());
            }
        }
        GroupContactRecord groupContactRecord = new GroupContactRecord(duduGroup, contact, contact.getInviter(), applyMessage);
        groupContactRecord.setUser(userInfoSp.uid().get());
        groupContactRecord.setInviter(TextUtils.isEmpty(contact.getInviter())? "":contact.getInviter());
        groupContactRecord.setGroupId(duduGroup.getGroupId());
        groupContactRecord.setApplyMessage(applyMessage);
        groupContactRecord.setVisible(1);

        synchronized (groupContactDao) {
            GroupContactRecord localGroupRecord = getGroupRecord(duduGroup.getGroupId(), contact, contact.getInviter());
            if (localGroupRecord != null) {
                localGroupRecord.setContact(contact);
                localGroupRecord.setModifyTime(System.currentTimeMillis());
                localGroupRecord.setApplyMessage(applyMessage);
                localGroupRecord.setVisible(1);
                if (!TextUtils.isEmpty(contact.getInviter())){
                    localGroupRecord.setInviter(contact.getInviter());
                }else {
                    localGroupRecord.setInviter("");
                }
                if (localGroupRecord.getContactType() == GroupContactType.DELETE) {
                    localGroupRecord.setContactType(GroupContactType.NEW_REQUEST);
                }

                result = groupContactRecordDao.update(localGroupRecord);

            } else {

                groupContactRecord.setContactType(GroupContactType.NEW_REQUEST);

                groupContactRecord.setContactId(contact.getDuduUid());
                if (contact.getDuduUid().equals(duduGroup.getGroupCreator()))
                    groupContactRecord.setAddTime(0L);
                else
                    groupContactRecord.setAddTime(System.currentTimeMillis());
                groupContactRecord.setModifyTime(System.currentTimeMillis());
                try {
                    result = groupContactRecordDao.create(groupContactRecord);
                } catch (Exception e) {
                    debug("e : " + e.getMessage());
                }

            }
        }
        return result;
    }


    @Override
    public int approvedApplyRecord(final DuduGroup duduGroup, final DuduContact[] contacts, final String admin, final String inviter) {
        int result = 0;

        try {
            TransactionManager.callInTransaction(groupContactRecordDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                approvedApplyRecord(duduGroup, contact, admin, inviter);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int approvedApplyRecord(DuduGroup duduGroup, DuduContact contact, String admin, String inviter) {
        int result = 0;

        approvedOtherRequest(duduGroup, contact, admin);
        UpdateBuilder<GroupContactRecord, Integer> db = groupContactRecordDao.updateBuilder();
        Where<GroupContactRecord, Integer> where = db.where();
        try {
            db.updateColumnValue("approved", admin);
            db.updateColumnValue("person_type", GroupContactType.REQUEST_APPROVE);
            where.eq("group_id", duduGroup.getGroupId());
            where.eq("contact_id", contact.getDuduUid());
            where.eq("inviter", TextUtils.isEmpty(inviter) ? "" : inviter);
            where.eq("user", userInfoSp.uid().get());
            where.and(4);

            result = db.update();

        } catch (Exception e) {
            debug("e : " + e.getMessage());
        }
        return result;
    }

    @Override
    public int approvedApplyRecord(GroupContactRecord groupContactRecord) {
        int result = 0;
        try {
            groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
            result = groupContactRecordDao.update(groupContactRecord);
        } catch (Exception e) {
            debug("e : " + e.getMessage());
        }
        return result;
    }

    private int approvedOtherRequest(DuduGroup duduGroup, DuduContact contact, String admin) {
        int result = 0;
        UpdateBuilder<GroupContactRecord, Integer> db = groupContactRecordDao.updateBuilder();
        Where<GroupContactRecord, Integer> where = db.where();
        try {
            db.updateColumnValue("approved", admin);
            db.updateColumnValue("person_type", GroupContactType.REQUEST_APPROVE_BY_OTHER);
            where.eq("group_id", duduGroup.getGroupId());
            where.eq("contact_id", contact.getDuduUid());
            where.eq("user", userInfoSp.uid().get());
            where.ne("person_type", GroupContactType.REQUEST_APPROVE);
            where.and(4);

            result = db.update();

        } catch (Exception e) {
            debug("e : " + e.getMessage());
        }
        return result;
    }

    /**
     * 批量添加群联系人
     *
     * @param duduGroup
     * @param contacts
     * @return
     */
    @Override
    public int addContactIntoGroup(final DuduGroup duduGroup, final DuduContact[] contacts) {
        int result = 0;

        try {
            TransactionManager.callInTransaction(groupContactDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                addGroupContact(duduGroup, contact, false, "");
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public int updateGroupContactInfo(String groupId, DuduGroupContact groupContact, GroupContactType groupContactType) {
        int rlt = 0;
        if (groupContact != null) {
            DuduGroupContact oldGroupContact = getGroupContact(groupId, groupContact.getContact());
            if (oldGroupContact != null) {
                oldGroupContact.setPersonType(groupContactType);
                oldGroupContact.setInnerId(groupContact.getInnerId());
                try {
                    rlt = groupContactDao.update(oldGroupContact);
                } catch (Exception e) {
                    debug("updateDuduContact exception : " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                DuduGroup duduGroup = getDuduGroup(groupId);
                addGroupContact(duduGroup, groupContact.getContact(), false, "");
            }
        }
        return rlt;
    }


    @Override
    public int removeContactFromGroup(final String groupId, final DuduContact contacts[]) {
        int ret = 0;
        try {
            TransactionManager.callInTransaction(groupContactDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                deleteOneContactFromGroup(groupId, contact.getDuduUid());
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int removeContactFromGroup(final String groupId, final String contactUid) {
        return deleteOneContactFromGroup(groupId, contactUid);
    }


    private int deleteOneContactFromGroup(String groupId, String contactUid) {
        int ret = 0;
        if (!TextUtils.isEmpty(groupId)) {
            deleteGroupContactRecord(groupId, contactUid);
            DeleteBuilder<DuduGroupContact, Integer> db = groupContactDao.deleteBuilder();
            Where<DuduGroupContact, Integer> where = db.where();
            try {
                where.eq("group_id", groupId);
                where.eq("contact_id", contactUid);
                where.eq("user", userInfoSp.uid().get());
                where.and(3);

                ret = db.delete();

            } catch (Exception ex) {
                debug("deleteOneContact : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return ret;
    }

    private int deleteGroupContactRecord(String groupId, String contactUid) {
        int ret = 0;

        DeleteBuilder<GroupContactRecord, Integer> db = groupContactRecordDao.deleteBuilder();
        Where<GroupContactRecord, Integer> where = db.where();
        try {
            where.eq("group_id", groupId);
            where.eq("contact_id", contactUid);
            where.eq("user", userInfoSp.uid().get());
            where.and(3);

            ret = db.delete();

        } catch (Exception ex) {
            debug("deleteGroupContactRecord : " + ex.toString());
            ex.printStackTrace();
        }
        return ret;
    }


    @Override
    public DuduMessage getDuduMessageByMsgUUID(String msg_uuid) {
        Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();

        DuduMessage message = null;
        try {
            where.eq("msg_uuid", msg_uuid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            message = where.queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return message;
    }

    @Override
    public DuduMessage getDuduMessageByMsgId(long msg_id) {
        Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();

        DuduMessage message = null;
        try {
            where.eq("msg_id", msg_id);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            message = where.queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return message;
    }

    @Override
    public DuduMessage getDuduMessageByMsgidOrUUid(long msg_id, String msgUUid) {
        Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();

        DuduMessage message = null;
        try {
            where.and(where.eq("user", userInfoSp.uid().get()),
                    where.or(where.eq("msg_id", msg_id), where.eq("msg_uuid", msgUUid)));
            message = where.queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return message;
    }

    @Override
    public List<DuduMessage> getUnsendDuduMessages() {
        List<DuduMessage> list = null;
        try {
            Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();
            where.eq("msg_status", -1);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            list = where.query();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    @Override
    public DuduMessage getDuduMessageLatest(String uid) {
        if (TextUtils.isEmpty(uid)) return null;

        DuduMessage message = null;
        QueryBuilder<DuduMessage, Integer> qb = this.messageDao.queryBuilder();
        try {
            Where<DuduMessage, Integer> where = qb.where();
            where.eq("conversation_id", uid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            qb.orderBy("send_time", false);

            message = qb.queryForFirst();
        } catch (Exception e) {
            debug("getDuduMessageLatest : " + e.toString());
            e.printStackTrace();
        }

        return message;
    }

    @Override
    public DuduConversation getDuduConversation(String cid) {
        if (TextUtils.isEmpty(cid)) return null;

        DuduConversation conversation = null;

        Where<DuduConversation, Integer> where = conversationDao.queryBuilder().where();
        try {
            where.eq("conversation_id", cid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            conversation = where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return conversation;
    }

    // Search For DuduContacts With keyword
    @Override
    public List<DuduContact> getDuduContacts(String keyword) {
        List<DuduContact> list = null;
        if (TextUtils.isEmpty(keyword)) {
            QueryBuilder<DuduContact, Integer> qb = this.contactDao.queryBuilder();
            Where<DuduContact, Integer> where = qb.where();
            try {
                where.ne("person_type", ContactType.STRANGER);
                where.ne("person_type", ContactType.DELETE);
                where.eq("user", userInfoSp.uid().get());
                where.and(3);
                qb.orderBy("pinyin", true);

                return where.query();
            } catch (Exception e) {
                debug("getDuduContacts 1 : " + e.toString());
            }

        }

        QueryBuilder<DuduContact, Integer> qb = this.contactDao.queryBuilder();
        Where<DuduContact, Integer> where = qb.where();
        try {
            where.like("number", "%" + keyword + "%");
            where.like("dudu_nickname", "%" + keyword.toLowerCase(Locale.ENGLISH) + "%");
            where.like("dudu_nickname", "%" + keyword.toUpperCase(Locale.ENGLISH) + "%");
            where.like("pinyin", "%" + keyword.toLowerCase(Locale.ENGLISH) + "%");
            where.like("pinyin", "%" + keyword.toUpperCase(Locale.ENGLISH) + "%");
            where.like("remark", "%" + keyword.toLowerCase(Locale.ENGLISH) + "%");
            where.like("remark", "%" + keyword.toUpperCase(Locale.ENGLISH) + "%");
            where.like("remark_nickname", "%" + keyword.toLowerCase(Locale.ENGLISH) + "%");
            where.like("remark_nickname", "%" + keyword.toUpperCase(Locale.ENGLISH) + "%");
            where.or(9);

            where.eq("person_type", ContactType.NORMAL);
            where.eq("person_type", ContactType.REQUEST_APPROVE);
            where.eq("person_type", ContactType.SYSTEM);
            where.eq("user", userInfoSp.uid().get());
            where.and(4);
            qb.orderBy("pinyin", true);

            list = where.query();

        } catch (Exception e) {
            e.printStackTrace();
            debug("getDuduContacts 2 : " + e.toString());

        }
        return list;
    }

    @Override
    public List<DuduContact> getLocalDuduContacts(boolean isLocal) {
        List<DuduContact> list = null;
        try {
            QueryBuilder<DuduContact, Integer> qb = this.contactDao.queryBuilder();
            Where<DuduContact, Integer> where = qb.where();
            where.eq("user", userInfoSp.uid().get());
            where.ne("person_type", ContactType.DELETE);
            where.eq("is_local", isLocal);
            where.and(3);
            list = where.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // Get DuduMessages Of A DuduContact
    @Override
    public List<DuduMessage> getDuduMessages(String conversationId, long messageId, long size) {
        List<DuduMessage> list = null;

        QueryBuilder<DuduMessage, Integer> qb = this.messageDao.queryBuilder();
        Where<DuduMessage, Integer> where = qb.where();
        try {
            where.eq("conversation_id", conversationId);
            where.eq("user", userInfoSp.uid().get());
            where.lt("pid", messageId);
            where.and(3);
            qb.limit(size);
            qb.orderBy("order_seq", false);

            list = qb.query();

        } catch (Exception e) {
            debug("getDuduMessages : " + e.toString());
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<DuduMessage> getDuduMessagesOnlyImage(String uid) {
        List<DuduMessage> list = null;
        if (!TextUtils.isEmpty(uid)) {
            QueryBuilder<DuduMessage, Integer> qb = this.messageDao.queryBuilder();
            Where<DuduMessage, Integer> where = qb.where();
            try {
                where.eq("conversation_id", uid);
                where.eq("msg_type", "picurl");
                where.eq("user", userInfoSp.uid().get());
                where.and(3);

                qb.orderBy("send_time", true);

                list = where.query();
            } catch (Exception e) {
                debug("getDududMessagesOnlyImage : " + e.toString());
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    public List<DuduConversation> getDuduConversations() {
        List<DuduConversation> list = null;
        try {
            QueryBuilder<DuduConversation, Integer> qb = this.conversationDao.queryBuilder();
            Where<DuduConversation, Integer> where = qb.where();
            where.eq("user", userInfoSp.uid().get());
            where.and();
            where.ne("setting", 1);

            qb.orderBy("send_time", false);

            list = qb.query();

        } catch (Exception e) {
            debug("getDuduConversations : " + e.toString());
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int deleteConversation(String cid) {
        int result = 0;
        if (!TextUtils.isEmpty(cid)) {
            DeleteBuilder<DuduConversation, Integer> db = conversationDao.deleteBuilder();
            Where<DuduConversation, Integer> where = db.where();

            try {
                where.eq("conversation_id", cid);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                result = db.delete();

            } catch (Exception ex) {
                debug("deleteConversation : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int deleteOneContact(String uid) {
        int ret = 0;
        if (!TextUtils.isEmpty(uid)) {
            DuduContact contact = userHandler.getUserInfo(uid);
            if (contact != null) {
                markLoalAsDuduContact(contact, false);
            }
            UpdateBuilder<DuduContact, Integer> db = contactDao.updateBuilder();

            Where<DuduContact, Integer> where = db.where();
            try {
                db.updateColumnValue("person_type", ContactType.DELETE);
                db.updateColumnValue("remark_nickname","");
                where.eq("dudu_user_id", uid);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                ret = db.update();
                if (ret > 0) {
                    clearConversationById(uid, true);
                    contactCacheManager.remove(uid);
                }

            } catch (Exception ex) {
                debug("deleteOneContact : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int removeOneContact(DuduContact contact) {
        int ret = 0;
        if (contact != null) {
            markLoalAsDuduContact(contact, false);

            DeleteBuilder<DuduContact, Integer> db = contactDao.deleteBuilder();

            Where<DuduContact, Integer> where = db.where();
            try {
                where.eq("dudu_user_id", contact.getDuduUid());
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                ret = db.delete();
                if (ret > 0) {
                    clearConversationById(contact.getDuduUid(), true);
                    contactCacheManager.remove(contact.getDuduUid());
                }

            } catch (Exception ex) {
                debug("deleteOneContact : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int deleteOneGroup(final String groupId) {
        int result = 0;
        if (TextUtils.isEmpty(groupId)) {
            result = -1;
        } else {
            debugFormat("DBHandler deleteOneGroup groupId %s", groupId);
            try {
                TransactionManager.callInTransaction(messageDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                clearConversationById(groupId, true);
                                removeGroupContacts(groupId);
                                removeGroupContactRecords(groupId);
                                deleteGroupById(groupId);
                                return null;
                            }
                        });

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private int removeGroupContacts(String groupId) {
        DeleteBuilder<DuduGroupContact, Integer> db = groupContactDao.deleteBuilder();
        Where<DuduGroupContact, Integer> where = db.where();
        int result = 0;
        try {
            where.eq("group_id", groupId);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            result = db.delete();

        } catch (Exception ex) {
            debug("deleteOneGroup : " + ex.toString());
            ex.printStackTrace();
        }
        return result;
    }

    private int removeGroupContactRecords(String groupId) {
        int result = 0;

        DeleteBuilder<GroupContactRecord, Integer> db = groupContactRecordDao.deleteBuilder();
        Where<GroupContactRecord, Integer> where = db.where();
        try {
            where.eq("group_id", groupId);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            result = db.delete();
        } catch (Exception e) {
            debugFormat("removeGroupContactRecord  : %s", e.getMessage());
        }

        return result;
    }


    private int deleteGroupById(String groupId) {
        groupCacheManager.remove(groupId);
        DeleteBuilder<DuduGroup, Integer> db = groupDao.deleteBuilder();
        Where<DuduGroup, Integer> where = db.where();
        int result = 0;
        try {
            where.eq("group_id", groupId);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            result = db.delete();

        } catch (Exception ex) {
            debug("deleteOneGroup : " + ex.toString());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public int deleteConversationMessages(String uid) {
        if (TextUtils.isEmpty(uid)) return -1;

        return clearConversationById(uid, false);
    }

    /**
     * @param uid
     * @param clearConversation 如果为true,则同时删除Conversation,否则为false
     * @return
     */
    private int clearConversationById(String uid, boolean clearConversation) {

        DeleteBuilder<DuduMessage, Integer> db1 = messageDao.deleteBuilder();
        Where<DuduMessage, Integer> where1 = db1.where();

        int rst = -1;

        try {
            where1.eq("conversation_id", uid);
            where1.eq("user", userInfoSp.uid().get());
            where1.and(2);

            rst = db1.delete();

        } catch (Exception ex) {
            debug("deleteConversationMessages : " + ex.toString());
            ex.printStackTrace();
            rst = -1;
        }

        if (clearConversation) {
            DeleteBuilder<DuduConversation, Integer> db2 = conversationDao.deleteBuilder();
            Where<DuduConversation, Integer> where2 = db2.where();
            try {
                where2.eq("conversation_id", uid);
                where2.eq("user", userInfoSp.uid().get());
                where2.and(2);

                rst = db2.delete();

            } catch (Exception ex) {
                debug("deleteConversationMessages : " + ex.toString());
                ex.printStackTrace();
                rst = -1;
            }
        } else {
            UpdateBuilder<DuduConversation, Integer> db2 = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> where2 = db2.where();
            try {
                db2.updateColumnValue("new_msg", 0);
                db2.updateColumnValue("at_me_count", 0);
                db2.updateColumnValue("miss_call_count", 0);
                where2.eq("conversation_id", uid);
                where2.eq("user", userInfoSp.uid().get());
                where2.and(2);

                rst = db2.update();
            } catch (Exception ex) {
                debug("deleteConversationMessages : " + ex.toString());
                ex.printStackTrace();
                rst = -1;
            }
        }

        return rst;
    }


    @Override
    public int addLocalContact(LocalContact localContact) {
        int result;
        if (localContact == null) {
            result = -1;
        } else {
            LocalContact oldData = queryLocalContact(localContact);
            boolean isNew = false;
            if (oldData == null) {
                isNew = true;
            } else {
                int pid = oldData.getPid();
                localContact.setPid(pid);
            }
            if (isNew) {
                result = localDao.create(localContact);
            } else {
                result = updateLocalContact(localContact);
            }
        }

        return result;
    }

    private void notifyRefreshContact(DuduContact contact) {
        Intent intent = new Intent("me.torrenor.mobilecg_contact_refresh_one");
        intent.putExtra("from", contact.getDuduUid());
        LocalBroadcastManager.getInstance(MainApp_.getInstance()).sendBroadcast(intent);
    }


    @Override
    public int batchAddLocalContacts(final List<LocalContact> datas) {
        if (datas != null) {

            try {
                TransactionManager.callInTransaction(localDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (LocalContact data : datas) {
                                    addLocalContact(data);
                                }
                                return null;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public LocalContact getLocalContactByEncodedNumber(String countryCode, String encodedNumber) {
        LocalContact contact = null;
        if (TextUtils.isEmpty(countryCode)) {
            return contact;
        }

        if (TextUtils.isEmpty(encodedNumber)) {
            return contact;
        }
        QueryBuilder<LocalContact, Integer> qb = this.localDao.queryBuilder();
        Where<LocalContact, Integer> where = qb.where();
        try {
            where.eq("number_encoded", encodedNumber);
            where.eq("number", encodedNumber);
            where.or(2);
            contact = where.queryForFirst();
        } catch (Exception e) {
            debug("getLocalContactByEncodedNumber error : " + e.getMessage());
            e.printStackTrace();
        }

        return contact;
    }

    @Override
    public LocalContact getLocalContactByNumber(String countryCode, String number) {
        LocalContact contact = null;

        if (TextUtils.isEmpty(countryCode)) {
            return contact;
        }

        if (TextUtils.isEmpty(number)) {
            return contact;
        }
        QueryBuilder<LocalContact, Integer> qb = this.localDao.queryBuilder();
        Where<LocalContact, Integer> where = qb.where();
        try {
            where.eq("number", number);
            contact = where.queryForFirst();
        } catch (Exception e) {
            debug("getLocalContactByNumber error : " + e.getMessage());
            e.printStackTrace();
        }

        return contact;
    }

    private LocalContact queryLocalContact(LocalContact localContact) {
        if (localContact == null)
            return null;

        LocalContact oldContact = queryLocalContactById(localContact.getLocalId());
        if (oldContact != null) {
            if (isLocalContactWithSameNumber(localContact, oldContact)) {

            }
        } else {
            oldContact = getLocalContactByEncodedNumber(localContact.getCountryCode(),
                    localContact.getNumberEncoded());
        }
        return oldContact;
    }

    private boolean isLocalContactWithSameNumber(LocalContact srcLocalContact, LocalContact destLocalContact) {
        boolean result = false;
        if (srcLocalContact == null || destLocalContact == null)
            return result;
        try {
            if (srcLocalContact.getCountryCode().equals(destLocalContact.getCountryCode()))
                if (srcLocalContact.getNumber().equals(destLocalContact.getNumber()))
                    result = true;
        } catch (Exception e) {

        }
        return result;
    }


    private LocalContact queryLocalContactById(int localId) {
        LocalContact contact = null;
        Where<LocalContact, Integer> where = this.localDao.queryBuilder().where();
        try {
            where.eq("local_id", localId);
            contact = where.queryForFirst();
        } catch (SQLException e) {
            debug("isLocalContactExist error : " + e.getMessage());
            e.printStackTrace();
        }

        return contact;
    }

    @Override
    public List<LocalContact> getLocalContacts(boolean isAll) {
        List<LocalContact> list = null;
        if (isAll) {
            list = localDao.queryForAll();
        } else {
            QueryBuilder<LocalContact, Integer> qb = this.localDao.queryBuilder();
            try {
                Where<LocalContact, Integer> where = qb.where();
                where.eq("dudu_user", false);
                qb.orderBy("pinyin", true);
                list = qb.query();
            } catch (Exception e) {
                debug("getLocalContacts error : " + e.getMessage());
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    public int getNewRequestNumber() {
        int result = getContactNewRequestNumber() + getGroupNewRequestNumber();

        return result;
    }

    private int getContactNewRequestNumber() {
        int result = 0;
        QueryBuilder<DuduContact, Integer> qb = this.contactDao.queryBuilder();
        try {
            Where<DuduContact, Integer> where = qb.where();
            where.eq("person_type", ContactType.NEW_REQUEST);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            List<DuduContact> contacts = qb.query();
            if (contacts != null) {
                result = contacts.size();
            }
        } catch (Exception e) {
            debug("getNewRequestNumber error : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private int getGroupNewRequestNumber() {
        int result = 0;
        QueryBuilder<GroupContactRecord, Integer> qb = this.groupContactRecordDao.queryBuilder();
        try {
            Where<GroupContactRecord, Integer> where = qb.where();
            where.eq("person_type", GroupContactType.NEW_REQUEST);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            List<GroupContactRecord> groupContacts = qb.query();
            if (groupContacts != null) {
                result = groupContacts.size();
            }
        } catch (Exception e) {
            debug("getNewRequestNumber error : " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<GroupContactRecord> getGroupRequestContact() {
        List<GroupContactRecord> list = null;
        QueryBuilder<GroupContactRecord, Integer> qb = this.groupContactRecordDao.queryBuilder();
        try {
            Where<GroupContactRecord, Integer> where = qb.where();
            where.eq("user", userInfoSp.uid().get());
            where.eq("visible",1);
            where.and(2);

            qb.orderBy("modify_time", false);
            list = qb.query();
        } catch (Exception e) {
            debug("getRequestContact error : " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DuduContact> getRequestContact() {
        List<DuduContact> list = null;
        QueryBuilder<DuduContact, Integer> qb = this.contactDao.queryBuilder();
        try {
            Where<DuduContact, Integer> where = qb.where();
            ContactType[] types = new ContactType[3];
            types[0] = ContactType.NEW_REQUEST;
            types[1] = ContactType.REQUEST_APPROVE;
            types[2] = ContactType.REQUEST_READ;
            where.in("person_type", types);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            qb.orderBy("modify_time", false);
            list = qb.query();
        } catch (Exception e) {
            debug("getRequestContact error : " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<Integer> getLocalContactIds() {
        List<LocalContact> contacts = this.localDao.queryForAll();
        List<Integer> contactIds = new ArrayList<>();
        for (LocalContact data : contacts) {
            contactIds.add(data.getLocalId());
        }
        contacts.clear();
        return contactIds;
    }

    @Override
    public int updateDuduMessage(DuduMessage message) {
        int result = message == null ? -1 : this.messageDao.update(message);
        return result;
    }

    @Override
    public int updateDuduConversation(String uid, DuduMessage message) {
        int pid = message == null ? -1 : message.getPid();
        long sendtime = message == null ? System.currentTimeMillis() : message.getSendTime();
        int result = -1;

        UpdateBuilder<DuduConversation, Integer> ub = this.conversationDao.updateBuilder();
        Where<DuduConversation, Integer> where = ub.where();
        try {
            ub.updateColumnValue("new_msg", pid);
            ub.updateColumnValue("send_time", sendtime);
            where.eq("conversation_id", uid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            result = ub.update();
        } catch (Exception ex) {
            debug("updateDuduConversation error : " + ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public int updateMessageIdAndStatus(String msg_uuid, long uuid, long timestamp, int status) {
        int update = -1;

        UpdateBuilder<DuduMessage, Integer> ub = this.messageDao.updateBuilder();
        Where<DuduMessage, Integer> where = ub.where();
        try {
            ub.updateColumnValue("msg_id", uuid);
            ub.updateColumnValue("msg_status", status);
            where.eq("msg_uuid", msg_uuid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            update = ub.update();

        } catch (Exception ex) {
            debug("updateMessageId : " + ex.toString());
            ex.printStackTrace();
        }
        return update;
    }

    // Update Status With Msgid
    @Override
    public int updateMessageStatus(long uuid, int status, long timestamp) {
        int update = -1;
        UpdateBuilder<DuduMessage, Integer> ub = this.messageDao.updateBuilder();
        Where<DuduMessage, Integer> where = ub.where();
        try {
            ub.updateColumnValue("msg_status", status);
            where.eq("msg_id", uuid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            update = ub.update();

        } catch (Exception ex) {
            debug("updateMessageStatus : " + ex.toString());
            ex.printStackTrace();
        }
        return update;
    }

    @Override
    public synchronized int unReadSumPlus(String conversationId, int count,String messageType) {
        if (TextUtils.isEmpty(conversationId))
            return -1;
        MessageSumUpdater updater = getMessageSumUpdater(messageType);
        int newCount = updater.getUnread(conversationId) + 1;
        int result = unReadSumChange(conversationId, newCount,messageType);
        return result;
    }

    public interface MessageSumUpdater {
        int updateUnread(String conversationId,int newCount);

        int getUnread(String conversationId);

    }

    private MessageSumUpdater getMessageSumUpdater(String messageType) {
        return messageType.equals("video_call") ? missCallSum : (messageType.equals("group_msg_text_at") ? atMeSum : chatMessageSum);
    }

    private MessageSumUpdater chatMessageSum;
    private MessageSumUpdater missCallSum;
    private MessageSumUpdater atMeSum;
    private MessageSumUpdater gameInviteSum;

    public class ChatMessageSum implements MessageSumUpdater {
        @Override
        public int updateUnread(String conversationId,int newCount) {
            int result;
            UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> where = ub.where();
            try {
                ub.updateColumnValue("unread_count", newCount);
                where.eq("conversation_id", conversationId);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                result = ub.update();

            } catch (Exception ex) {
                debug("updateUnread ChatMessageSum : " + ex.toString());
                ex.printStackTrace();
                result = -1;
            }
            return result;
        }

        @Override
        public int getUnread(String conversationId) {
            DuduConversation conv = getDuduConversation(conversationId);
            return conv != null ? conv.getUnreadCount() : 0;
        }
    }

    public class MissCallSum implements MessageSumUpdater {
        @Override
        public int updateUnread(String conversationId,int newCount) {
            int result;
            UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> where = ub.where();
            try {
                ub.updateColumnValue("miss_call_count", newCount);

                where.eq("conversation_id", conversationId);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                result = ub.update();

            } catch (Exception ex) {
                debug("updateUnread MissCallSum : " + ex.toString());
                ex.printStackTrace();
                result = -1;
            }
            return result;
        }

        @Override
        public int getUnread(String conversationId) {
            int result;
            if(isNotNull(conversationId)){
                DuduConversation conv = getDuduConversation(conversationId);
                result = conv != null ? conv.getMissCallCount() : 0;
            }else {
                QueryBuilder<DuduConversation, Integer> builder = conversationDao.queryBuilder();
                try {
                    QueryBuilder<DuduConversation, Integer> qb = builder;
                    Where<DuduConversation, Integer> where = qb.where();
                    where.eq("user",userInfoSp.uid().get());
                    List<DuduConversation> datas = qb.query();
                    result = 0;
                    for (DuduConversation data : datas) {
                        result = result + data.getMissCallCount();
                    }
                }catch (Exception e){
                    result = 0;
                }
            }
            return result;
        }
    }

    public class GameInviteSum implements MessageSumUpdater{
        @Override
        public int updateUnread(String conversationId,int newCount) {
            int result;
            UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> where = ub.where();
            try {
                ub.updateColumnValue("game_invite_count", newCount);

                where.eq("conversation_id", conversationId);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                result = ub.update();

            } catch (Exception ex) {
                debug("updateUnread GameInviteSum : " + ex.toString());
                ex.printStackTrace();
                result = -1;
            }
            return result;
        }

        @Override
        public int getUnread(String conversationId) {
            DuduConversation conv = getDuduConversation(conversationId);
            return conv != null ? conv.getGameInviteCount() : 0;
        }
    }

    public class AtMeSum implements MessageSumUpdater {
        @Override
        public int updateUnread(String conversationId,int newCount) {
            int result;
            UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> where = ub.where();
            try {
                ub.updateColumnValue("at_me_count", newCount);

                where.eq("conversation_id", conversationId);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                result = ub.update();

            } catch (Exception ex) {
                debug("updateUnread AtMeSum : " + ex.toString());
                ex.printStackTrace();
                result = -1;
            }
            return result;
        }

        @Override
        public int getUnread(String conversationId) {
            DuduConversation conv = getDuduConversation(conversationId);
            return conv != null ? conv.getAtMeCount() : 0;
        }
    }

    private int unReadSumChange(String conversationId, int sum,String messageType) {
        int result;
        if (TextUtils.isEmpty(conversationId))
            return -1;
        MessageSumUpdater updater = getMessageSumUpdater(messageType);
        result = updater.updateUnread(conversationId,sum);
        badgeHandler.updateBadge(getUnReadSumAll());
        return result;
    }

    @Override
    public int getUnReadSum(String conversationId, String messageType) {
        MessageSumUpdater updater = getMessageSumUpdater(messageType);
        int result = updater.getUnread(conversationId);
        return result;
    }

    @Override
    public int cleanUnread(String uid) {
        int ret = 0;
        if (Utils.isNull(uid)) return ret;

        UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
        Where<DuduConversation, Integer> where = ub.where();
        try {
            ub.updateColumnValue("unread_count", 0);
            ub.updateColumnValue("miss_call_count",0);
            ub.updateColumnValue("at_me_count",0);
            if(needClearGameInviteCount(uid)){
                ub.updateColumnValue("game_invite_count",0);
            }
            where.eq("conversation_id", uid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            ret = ub.update();
        } catch (Exception ex) {
            debugFormat("cleanUnread : %s", ex.getMessage());
            ex.printStackTrace();
        }

        if (ret > 0)
            badgeHandler.updateBadge(getUnReadSumAll());

        return ret;
    }


    @Override
    public int cleanDestroyedMsg(){
        int ret = -1;
        DeleteBuilder<DuduMessage, Integer> db = messageDao.deleteBuilder();
        Where<DuduMessage, Integer> where = db.where();
        try {
            where.eq("msg_status",-2);
            ret = db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean needClearGameInviteCount(String uid){
        DuduMessage data = getInviteGame(uid);
        return data == null ;
    }

    @Override
    public int getUnReadSumAll(String conversationId) {
        int result = 0;
        QueryBuilder<DuduConversation, Integer> qb = this.conversationDao.queryBuilder();
        Where<DuduConversation, Integer> where = qb.where();
        try {
            where.eq("user", userInfoSp.uid().get());

            where.eq("conversation_id",conversationId);
            where.and(2);

            List<DuduConversation> datas = qb.query();
            result = 0;
            for (DuduConversation data : datas) {
                result = result + data.getUnreadCount() ;
                result = result + data.getMissCallCount();
                result = result + data.getGameInviteCount();
            }

        } catch (Exception e) {
            debug("getUnReadSumAll error : " + e.getMessage());
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    @Override
    public int getUnReadSumAll() {
        int result = 0;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select sum(");
            sql.append("unread_count");
            sql.append(")+sum(");
            sql.append("miss_call_count");
            sql.append(")+sum(");
            sql.append("game_invite_count");
            sql.append(") from DuduConversation where ");
            sql.append("no_disturb");
            sql.append("=0 and user=?");
            GenericRawResults<Object[]> qb = this.conversationDao.queryRaw(sql.toString(),
                    new DataType[]{DataType.INTEGER}, userInfoSp.uid().get());
            result = (Integer)qb.getFirstResult()[0];
        } catch (Exception e) {
            debug("getUnReadSumAll error : " + e.getMessage());
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    // Get UnseaveMessage Of A DuduContact
    @Override
    public String getUnSavedMessage(String cid) {
        if (TextUtils.isEmpty(cid)) return "";

        String text = "";
        Where<DuduConversation, Integer> where = conversationDao.queryBuilder().where();
        try {
            where.eq("conversation_id", cid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            DuduConversation data = where.queryForFirst();
            text = data == null ? "" : data.getUnsendMessage();

        } catch (Exception e) {
            debug("getUnSavedMessage error : " + e.getMessage());
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    @Override
    public int addUnSavedMessage(String cid, String msg) {
        int result = -1;
        if (!TextUtils.isEmpty(cid)) {
            UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> where = ub.where();
            try {
                ub.updateColumnValue("unsend_msg", msg);
                where.eq("conversation_id", cid);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);

                result = ub.update();

            } catch (Exception ex) {
                debug("addUnSavedMessage : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int deleteOneMessage(long msg_id, long timestamp) {
        int delete = -1;

        DeleteBuilder<DuduMessage, Integer> db = messageDao.deleteBuilder();
        Where<DuduMessage, Integer> where = db.where();
        try {
            where.eq("msg_id", msg_id);
            where.eq("send_time", timestamp);
            where.eq("user", userInfoSp.uid().get());
            where.and(3);

            delete = db.delete();
        } catch (Exception ex) {
            debug("deleteOneMessage : " + ex.toString());
            ex.printStackTrace();
        }
        return delete;
    }

    /**
     * DuduGame 会话处理
     *
     * @param contact
     * @return
     */
    @Override
    public int addEmpty2Conversation(DuduContact contact) {
        int result = 0;
        DuduConversation conversation = getDuduConversation(contact.getDuduUid());
        if (conversation == null) {
            DuduMessage message = new DuduMessage();
            message.setSendTime(System.currentTimeMillis()).setConversationType(ConversationType.USER);
            result = checkConversation(contact.getDuduUid(), message, contact.getSetting());
        }
        return result;
    }

    private int checkConversation(String cid, DuduMessage message, int setting) {
        int result = -1;
        if (!TextUtils.isEmpty(cid) && message != null) {
            synchronized (mLock) {
                DuduConversation data = getDuduConversation(cid);
                if (data == null) {
                    DuduConversation temp = new DuduConversation()
                            .setConversationId(cid)
                            .setUser(userInfoSp.uid().get())
                            .setConversationName(isGroup(cid) ? getNicknameInGroup(cid) : getNicknameInContact(cid))
                            .setConversationAvatar(isGroup(cid) ? getAvatarInGroup(cid) : getAvatarInContact(cid))
                            .setUnreadCount(0).setNewMessage(message).setUnsendMessage("")
                            .setTop(SettingType.isTop(setting))
                            .setNoDisturb(isGroup(cid) ? GroupSettingType.isNotDisturb(setting) : false)
                            .setConversationType(message.getConversationType())
                            .setSendTime(message.getSendTime())
                            .setExtra(getAddExtraString(message)).setSetting(0);

                    result = addDuduConversation(temp);
                }
            }
        }
        return result;
    }

    private String getAddExtraString(DuduMessage message) {
        try {
            JSONObject msgObject = new JSONObject(message.getMsgRaw());
            int bubbleCount = jsonUtils.getInt(msgObject, "bubble_count");
            JSONObject jsonObject = new JSONObject();
            if (message.getSender().equals(userInfoSp.uid().get())) {
                jsonObject.put("bubble_my", bubbleCount);
                jsonObject.put("temp_bubble_my", bubbleCount);
                jsonObject.put("bubble_other", 0);
            } else {
                jsonObject.put("bubble_my", 0);
                jsonObject.put("temp_bubble_my", 0);
                jsonObject.put("bubble_other", bubbleCount);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            debug("getAddExtraString error : " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int updateCGUser(CGUser user) {
        int result = -1;
        if (user != null) {
            try {
                result = userDao.update(user);
            } catch (Exception ex) {
                debug("updateCGUser exception : " + ex.getMessage());
                ex.printStackTrace();
            }

        }
        return result;
    }

    @Override
    public int updateDuduContact(DuduContact duduContact) {
        if (duduContact == null) return -1;

        int result = -1;
        duduContact.setUser(userInfoSp.uid().get());
        DuduContact localContact = getDuduContact(duduContact.getDuduUid());
        if (localContact != null) {
            saveLocalParams(duduContact, localContact);
            if (TextUtils.isEmpty(duduContact.getRemark())) {
                duduContact.setRemark(localContact.getRemark());
            }
        }

        updateConversation(duduContact);

        duduContact.setModifyTime(System.currentTimeMillis());

        contactCacheManager.put(duduContact.getDuduUid(),duduContact);

        try {
            result = contactDao.update(duduContact);
        } catch (Exception ex) {
            debug("updateDuduContact exception : " + ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public int updateDuduContactLastSeq(String uuid, long lastSeq) {
        int update = 0;
        UpdateBuilder<DuduContact, Integer> ub = this.contactDao.updateBuilder();
        Where<DuduContact, Integer> where = ub.where();
        try {
            ub.updateColumnValue("message_seq_rec", lastSeq);
            where.eq("dudu_user_id", uuid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            update = ub.update();
        } catch (Exception e) {
            debug("updateDuduContactLastSeq error : " + e.getMessage());
            e.printStackTrace();
        }
        return update;
    }


    @Override
    public int updateRequestAsRead() {
        int result = updateContactRequestAsRead() + updateGroupRequestAsRead();
        return result;

    }

    private int updateContactRequestAsRead() {
        int update = 0;
        UpdateBuilder<DuduContact, Integer> ub = this.contactDao.updateBuilder();
        Where<DuduContact, Integer> where = ub.where();
        try {
            ub.updateColumnValue("person_type", ContactType.REQUEST_READ);
            where.eq("person_type", ContactType.NEW_REQUEST);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            update = ub.update();
        } catch (Exception e) {
            debug("updateRequestAsRead error : " + e.getMessage());
            e.printStackTrace();
        }
        return update;
    }

    private int updateGroupRequestAsRead() {
        int update = 0;
        UpdateBuilder<GroupContactRecord, Integer> ub = this.groupContactRecordDao.updateBuilder();
        Where<GroupContactRecord, Integer> where = ub.where();
        try {
            ub.updateColumnValue("person_type", GroupContactType.REQUEST_READ);
            where.eq("person_type", GroupContactType.NEW_REQUEST);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            update = ub.update();
        } catch (Exception e) {
            debug("updateRequestAsRead error : " + e.getMessage());
            e.printStackTrace();
        }
        return update;
    }

    @Override
    public int batchUpdateDuduContacts(final List<DuduContact> datas) {
        if (datas != null) {

            try {
                TransactionManager.callInTransaction(contactDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (DuduContact data : datas) {
                                    updateDuduContact(data);
                                }
                                return null;
                            }
                        });

            } catch (Exception ex) {
                debug("batchUpdateDuduContacts error : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int updateDuduGroup(DuduGroup duduGroup) {
        int result;

        if (duduGroup == null) {
            result = -1;
        } else {
            groupCacheManager.put(duduGroup.getGroupId(),duduGroup);
            debugFormat("updateDuduGroup visible %d", duduGroup.getVisible());
            result = groupDao.update(duduGroup);
        }

        return result;
    }

    @Override
    public int updateDuduGroupContactStatus(String groupId,boolean needSyncWithServer) {
        int result = 0;

        if (!TextUtils.isEmpty(groupId)) {
            UpdateBuilder<DuduGroup, Integer> updateBuilder = groupDao.updateBuilder();
            Where<DuduGroup, Integer> where = updateBuilder.where();
            try {
                where.eq("user", configHandler.getUid());
                where.eq("group_id", groupId);
                where.and(2);
                updateBuilder.updateColumnValue("is_loadcontacts", needSyncWithServer);
                result = updateBuilder.update();
            } catch (Exception e) {
                debug("updateDuduGroupContactStatus error : " + e.getMessage());
                e.printStackTrace();

            }
        }
        return result;
    }

    @Override
    public int updateLocalContactIsDudu(String number) {
        int update = -1;
        UpdateBuilder<LocalContact, Integer> ub = this.localDao.updateBuilder();

        try {
            ub.updateColumnValue("dudu_user", true);
            ub.where().eq("number", number);

            update = ub.update();

        } catch (Exception ex) {
            debug("updateLocalContactIsDudu error : " + ex.toString());
            ex.printStackTrace();
        }
        return update;
    }

    @Override
    public int updateLocalContact(LocalContact contact){
        int result = contact == null? 0: localDao.update(contact);
        return result;
    }

    @Override
    public int batcahUpdateLocalContactIsDudu(final List<String> numbers) {

        if (numbers != null) {

            try {
                TransactionManager.callInTransaction(localDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (String number : numbers) {
                                    updateLocalContactIsDudu(number);
                                }
                                return null;
                            }
                        });

            } catch (Exception ex) {
                debug("batcahUpdateLocalContactIsDudu error : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return 0;

    }


    @Override
    public boolean isGroup(String cid) {
        return TextUtils.isEmpty(cid) ? false : getDuduGroup(cid) != null;
    }

    @Override
    public boolean isMyFriend(String uid) {
        DuduContact data = getDuduContact(uid);
        return data == null || SettingType.isBlack(data.getSetting()) ? false : data.getPersonType() == ContactType.NORMAL
                || data.getPersonType() == ContactType.REQUEST_APPROVE
                || data.getPersonType() == ContactType.SYSTEM;
    }

    @Override
    public String getNicknameInContact(String uid) {
        String text = "";
        if (!TextUtils.isEmpty(uid)) {
            DuduContact data = userHandler.getUserInfo(uid);
            text = data == null ? "" : data.getShowName();
        }
        return text;
    }

    @Override
    public String getNicknameInGroup(String groupId) {
        String text = "";
        if (!TextUtils.isEmpty(groupId)) {
            DuduGroup data = getDuduGroup(groupId);
            text = data == null ? "" : data.getGroupName();
        }
        return text;
    }

    @Override
    public String getAvatarInContact(String uid) {
        String defaultAvatar = hostAction.getHostUrl() + "/api/avatar/default";
        String text = defaultAvatar;
        if (!TextUtils.isEmpty(uid)) {
            DuduContact data = userHandler.getUserInfo(uid);
            text = data == null ? defaultAvatar : data.getAvatarUrl();
        }
        return text;
    }

    @Override
    public String getAvatarInGroup(String groupId) {
        String defaultAvatar = hostAction.getHostUrl() + "/api/avatar/default";
        String text = defaultAvatar;
        if (!TextUtils.isEmpty(groupId)) {
            DuduGroup data = getDuduGroup(groupId);
            text = data == null ? defaultAvatar : data.getAvatarUrl();
        }
        return text;
    }


    @Override
    public int setContactSetting(String uid, int setting) {
        int result = -1;
        if (!TextUtils.isEmpty(uid)) {
            UpdateBuilder<DuduConversation, Integer> ubC = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> whereC = ubC.where();
            try {
                ubC.updateColumnValue("set_top", SettingType.isTop(setting));
                whereC.eq("conversation_id", uid);
                whereC.eq("user", userInfoSp.uid().get());
                whereC.and(2);
                ubC.update();
            } catch (Exception ex) {
                debug("setConversationSetting error : " + ex.toString());
                ex.printStackTrace();
            }

            UpdateBuilder<DuduContact, Integer> ub = contactDao.updateBuilder();
            Where<DuduContact, Integer> where = ub.where();
            try {
                ub.updateColumnValue("setting", setting);
                ub.updateColumnValue("set_top", SettingType.isTop(setting));
                where.eq("dudu_user_id", uid);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);
                result = ub.update();
            } catch (Exception ex) {
                debug("setContactSetting error : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int setGroupTopSetting(String groupId, int setting) {
        int result = -1;
        if (!TextUtils.isEmpty(groupId)) {
            UpdateBuilder<DuduConversation, Integer> ubG = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> WhereG = ubG.where();
            try {
                ubG.updateColumnValue("set_top", SettingType.isTop(setting));
                WhereG.eq("conversation_id", groupId);
                WhereG.eq("user", userInfoSp.uid().get());
                WhereG.and(2);
                ubG.update();
            } catch (Exception ex) {
                debug("setConversationSetting error : " + ex.toString());
                ex.printStackTrace();

            }

            UpdateBuilder<DuduGroup, Integer> ub = groupDao.updateBuilder();
            Where<DuduGroup, Integer> where = ub.where();
            try {
                ub.updateColumnValue("setting", setting);
                ub.updateColumnValue("set_top", SettingType.isTop(setting));
                where.eq("group_id", groupId);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);
                result = ub.update();
            } catch (Exception ex) {
                debug("setGroupSetting : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return result;

    }

    @Override
    public int setGroupSetting(String groupId, int setting) {
        int result = -1;
        if (!TextUtils.isEmpty(groupId)) {
            UpdateBuilder<DuduConversation, Integer> ubC = conversationDao.updateBuilder();
            Where<DuduConversation, Integer> whereC = ubC.where();
            try {
                ubC.updateColumnValue("set_top", SettingType.isTop(setting));
                ubC.updateColumnValue("no_disturb", GroupSettingType.isNotDisturb(setting));
                whereC.eq("conversation_id", groupId);
                whereC.eq("user", userInfoSp.uid().get());
                whereC.and(2);
                ubC.update();
            } catch (Exception ex) {
                debug("setConversationSetting : " + ex.toString());
                ex.printStackTrace();
            }

            UpdateBuilder<DuduGroup, Integer> ub = groupDao.updateBuilder();
            Where<DuduGroup, Integer> where = ub.where();
            try {
                ub.updateColumnValue("setting", setting);
                ub.updateColumnValue("set_top", SettingType.isTop(setting));
                where.eq("group_id", groupId);
                where.eq("user", userInfoSp.uid().get());
                where.and(2);
                result = ub.update();
            } catch (Exception ex) {
                debug("setGroupSetting : " + ex.toString());
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int markDuduGroupsAsDelete() {
        int result = 0;
        UpdateBuilder<DuduGroup, Integer> updateBuilder = groupDao.updateBuilder();
        Where<DuduGroup, Integer> where = updateBuilder.where();

        try {
            updateBuilder.updateColumnValue("VISIBLE", 0);
            where.eq("user", configHandler.getUid());
            result = updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            markDuduGroupRecordAsDelete();
        }
        return result;
    }

    private void markDuduGroupRecordAsDelete() {

        UpdateBuilder<GroupContactRecord, Integer> updateBuilder = groupContactRecordDao.updateBuilder();
        Where<GroupContactRecord, Integer> where = updateBuilder.where();

        try {
            updateBuilder.updateColumnValue("VISIBLE", 0);
            where.eq("user", configHandler.getUid());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int markDuduContactsAsDelete() {
        int update = -1;
        UpdateBuilder<DuduContact, Integer> ub = this.contactDao.updateBuilder();
        Where<DuduContact, Integer> where = ub.where();
        try {
            ub.updateColumnValue("person_type", ContactType.DELETE);
            where.eq("user", userInfoSp.uid().get());
            where.eq("is_local", false);
            where.and(2);

            update = ub.update();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return update;
    }

    @Override
    public int markGroupMembersAsDelete(String groupId) {
        int result = -1;
        if (!TextUtils.isEmpty(groupId)) {
            UpdateBuilder<DuduGroupContact, Integer> ub = groupContactDao.updateBuilder();
            Where<DuduGroupContact, Integer> where = ub.where();
            try {
                ub.updateColumnValue("person_type", GroupContactType.DELETE);
                where.eq("user", userInfoSp.uid().get());
                where.eq("group_id", groupId);
                where.and(2);

                result = ub.update();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int clearDuduContacts() {
        int count;
        try {
            count = this.contactDao.executeRawNoArgs("delete from DuduContact");
        } catch (Exception e) {
            debug("clearDuduContacts exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    @Override
    public int clearDuduGroups() {
        try {
            this.groupDao.executeRawNoArgs("delete from DuduGroup");
            this.groupContactDao.executeRawNoArgs("delete from DuduGroupContact");
        } catch (Exception e) {
            debug("clearDuduGroups exception : " + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int clearDuduConversations() {
        int count;
        try {
            count = this.conversationDao.executeRawNoArgs("delete from DuduConversation");
        } catch (Exception e) {
            debug("clearDuduConversations exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    @Override
    public int clearDuduMessages() {
        int count;
        try {
            count = this.messageDao.executeRawNoArgs("delete from DuduMessage");
        } catch (Exception e) {
            debug("clearDuduMessages exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    @Override
    public int clearLocalContacts() {
        int count;
        try {
            count = this.localDao.executeRawNoArgs("delete from LocalContact");
        } catch (Exception e) {
            debug("clearLocalContacts exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    @Override
    public int clearCGUser() {
        int count;
        try {
            count = this.userDao.executeRawNoArgs("delete from CGUser");
        } catch (Exception e) {
            debug("clearCGUser exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    @Override
    public int clearAllData() {
        clearDuduContacts();
        clearDuduGroups();
        clearDuduConversations();
        clearDuduMessages();
        clearLocalContacts();
        clearCGUser();
        return 0;
    }

    @Override
    public int getTableSequence(Class<?> clazz) {
        int result = 0;
        List<TableInfo> info = this.tableDao.queryForEq("name", clazz.getSimpleName());
        if (info != null && info.size() > 0) {
            result = info.get(0).getSequence();
        }
        return result;
    }

    /**
     * DuduConversation 中 extra为json字符串
     * {"bubble_my":0,"temp_bubble_my":0,"bubble_other":0}
     */
    @Override
    public String getConversationExtra(String cid) {
        DuduConversation data = getDuduConversation(cid);
        String result = null;
        if (data == null) {
            debug("debug:getConversationExtra null == DuduConversation cid = " + cid);
        } else {
            result = data.getExtra();
        }
        return result;
    }


    @Override
    public int updateConversationExtra(String cid, String extra) {
        UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
        Where<DuduConversation, Integer> where = ub.where();
        int update;
        try {
            ub.updateColumnValue("extra", extra);
            where.eq("conversation_id", cid);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);

            update = ub.update();

        } catch (Exception ex) {
            debug("updateConverationExtra : " + ex.toString());
            ex.printStackTrace();
            update = -1;
        }
        return update;
    }


    @Override
    public int updateOtherBubbleSum(String cid, int count) {
        int result = -1;
        String extra = getConversationExtra(cid);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject(extra);
                obj.put("bubble_other", count);
                result = updateConversationExtra(cid, obj.toString());
            } catch (Exception e) {
                debug("debug:updateOtherBubbleSum: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int updateMyBubbleSum(String cid, int count) {
        int result = -1;
        String extra = getConversationExtra(cid);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject(extra);
                int bubbleSum = obj.getInt("bubble_my");
                int newSum = bubbleSum + count;
                obj.put("bubble_my", newSum);
                result = updateConversationExtra(cid, obj.toString());
            } catch (Exception e) {
                debug("BubblePlus 2 exception : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int clearBubbleCount(String cid) {
        updateMyBubbleSum(cid, 0);
        int result = updateOtherBubbleSum(cid, 0);
        return result;
    }

    @Override
    public int updateMyTempBubbleCount(String cid, int count) {
        int result = -1;
        String extra = getConversationExtra(cid);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject(extra);
                int bubbleMy = jsonUtils.getInt(obj, "temp_bubble_my");

                int countNew = bubbleMy + count;
                if (count == -1) {
                    countNew = 0;
                }

                obj.put("temp_bubble_my", countNew);
                result = updateConversationExtra(cid, obj.toString());
            } catch (Exception e) {
                debug("BubblePlus 2 exception : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int clearMyTempBubbleCount(String cid) {
        return updateMyTempBubbleCount(cid, -1);
    }

    @Override
    public int getMySumBubbleCount(String from) {
        String extra = getConversationExtra(from);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject(extra);
                int myCount = obj.getInt("bubble_my");
                return myCount;
            } catch (Exception e) {
                debug("BubblePlus 2 exception : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int getOtherSumBubbleCount(String from) {
        String extra = getConversationExtra(from);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject(extra);
                int otherCount = obj.getInt("bubble_other");
                return otherCount;
            } catch (Exception e) {
                debug("BubblePlus 2 exception : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return 0;
    }


    @Override
    public DuduMessage getDuduMessageByRoomId(String roomId) {
        if (TextUtils.isEmpty(roomId)) return null;
        DuduMessage message = null;

        Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();
        try {
            where.eq("room_id", roomId);
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            message = where.queryForFirst();
        } catch (Exception e) {
            debug("getDuduMessageByRoomId error : " + e.getMessage());
            e.printStackTrace();
        }
        return message;
    }


    @Override
    public List<DuduContact> getContactsBlackList() {
        List<DuduContact> list = null;
        try {
            QueryBuilder<DuduContact, Integer> qb = this.contactDao.queryBuilder();
            Where<DuduContact, Integer> where = qb.where();
            where.eq("user", userInfoSp.uid().get());
            List<DuduContact> allList = qb.query();
            list = new ArrayList<>();
            debug("debug:getContactsBlackList allSize=" + allList.size());
            for (DuduContact contact : allList) {
                if (SettingType.isBlack(contact.getSetting())) {
                    list.add(contact);
                    debug("debug:getContactsBlackList addOne...");
                }
            }
        } catch (Exception e) {
            debug("getContactsBlackList error : " + e.getMessage());
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    @Override
    public boolean isGameValid(String session_uuid) {
        boolean result = false;

        DuduMessage data = getDuduMessageByMsgUUID(session_uuid);
        if (data != null) {
            GameInfoExtra info = data.getGameInfoExtra();
            if (info != null && info.getStatus() != GameStatus.TIMEOUT && info.getTime_expire() > System.currentTimeMillis()) {
                return true;
            }
        }
        return result;
    }

    @Override
    public DuduMessage getInviteGameByMyself() {
        return getInviteGame(userInfoSp.uid().get());
    }

    @Override
    public DuduMessage getInviteGame(String uid) {
        return null;
    }

    @Override
    public List<DuduMessage> getAllInviteGames() {

        List<DuduMessage> datas = null;
        List<DuduMessage> temps = null;

        Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();
        try {
            where.eq("user", userInfoSp.uid().get());
            where.eq("msg_type", "game_start");
            where.ne("sender", userInfoSp.uid().get());
            where.and(3);
            datas = where.query();
        } catch (Exception ex) {
            debug("getInviteGameAll exception : " + ex.getMessage());
            ex.printStackTrace();
        }

        if (datas == null) return null;

        temps = new ArrayList<>();

        for (DuduMessage data : datas) {
            GameInfoExtra extra = JsonProxy.fromJson(data.getMsgRaw(), GameInfoExtra.class);
            if (extra != null && extra.getTime_expire() > System.currentTimeMillis() && extra.getStatus() == GameStatus.WAITING)
                temps.add(data);
        }
        if (temps.size() == 0)
            temps = null;

        return temps;
    }

    @Override
    public int updateRemarkNickname(String uid, String nickname) {
        DuduContact duduContact = getDuduContact(uid);
        int result;
        if (duduContact == null) {
            result = -1;
        } else {
            duduContact.setRemarkNickName(nickname);
            duduContact.setModifyTime(System.currentTimeMillis());
            updateConversation(duduContact);

            contactCacheManager.put(duduContact.getDuduUid(),duduContact);

            result = contactDao.update(duduContact);
        }
        return result;

    }

    @Override
    public void setConversationSetting(boolean isBlack, String duduUid) {
        DuduConversation conversation = getDuduConversation(duduUid);
        if (conversation != null) {
            conversation.setSetting(isBlack ? 1 : 0);
            updateConversationSetting(conversation);
        }
    }

    private int updateConversationSetting(DuduConversation conversation) {
        UpdateBuilder<DuduConversation, Integer> ub = conversationDao.updateBuilder();
        Where<DuduConversation, Integer> where = ub.where();
        int update;
        try {
            ub.updateColumnValue("setting", conversation.getSetting());
            where.eq("conversation_id", conversation.getConversationId());
            where.eq("user", userInfoSp.uid().get());
            where.and(2);
            update = ub.update();
        } catch (Exception e) {
            debug("updateConversationSetting error : " + e.getMessage());
            e.printStackTrace();
            update = -1;
        }

        return update;
    }


    @Override
    public long getNextMessageSeq(String contactId) {

        long ret = 0;

        DuduContact contact = getDuduContact(contactId);

        if (null != contact) {

            ret = contact.getMessageSeq();

            contact.setMessageSeq(contact.getMessageSeq() + 1);

            contactDao.update(contact);
        }

        return ret;

    }

    @Override
    public List<DuduMessage> getAllUnReadGameCommandMessage() {

        List<DuduMessage> list = null;

        try {

            QueryBuilder<DuduMessage, Integer> qb = this.messageDao.queryBuilder();

            Where<DuduMessage, Integer> where = qb.where();

            where.eq("user", userInfoSp.uid().get());
            where.eq("msg_type", "game_command");
            where.eq("msg_status", 4);
            where.and(3);

            qb.orderBy("send_time", false);


            list = qb.query();

        } catch (Exception e) {

            debug("getAllUnReadGameCommandMessage error : " + e.getMessage());
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public int batchSetGameCommandRead(final List<DuduMessage> datas) {
        if (datas != null) {

            try {
                TransactionManager.callInTransaction(messageDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (DuduMessage data : datas) {
                                    setGameCommandRead(data.getMsgUUID());
                                }
                                return null;
                            }
                        });

            } catch (Exception ex) {
                debug("batchSetGameCommandRead error : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return 0;
    }


    @Override
    public int setGameCommandRead(String uuid) {
        int update = 0;
        try {
            UpdateBuilder<DuduMessage, Integer> ub = messageDao.updateBuilder();
            ub.updateColumnValue("msg_status", 3);
            Where<DuduMessage, Integer> where = ub.where();
            where.eq("user", userInfoSp.uid().get());
            where.eq("msg_uuid", uuid);
            where.and(2);
            update = ub.update();
        } catch (Exception e) {
            debug("setGameCommandRead error : " + e.getMessage());
            e.printStackTrace();
        }

        return update;
    }

    @Override
    public List<DuduMessage> getLastMessage(String from, long orderSeq) {
        List<DuduMessage> list = null;
        try {
            Where<DuduMessage, Integer> where = messageDao.queryBuilder().where();
            where.eq("user", userInfoSp.uid().get());
            where.eq("sender", from);
            where.gt("order_seq", orderSeq);
            where.and(3);
            list = where.query();
        } catch (Exception e) {
            debug("getLastMessage error : " + e.getMessage());
            e.printStackTrace();
        }

        return list;
    }


    @Override
    public int addCGEvent(CGEvent event) {
        int result = -1;
        try {
            if (event != null)
                result = eventDao.create(event);
        } catch (Exception ex) {
            debug("addCGEvent error : " + ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }


    @Override
    public List<CGEvent> getAllCGEvents() {
        List<CGEvent> list = null;
        try {
            list = eventDao.queryForAll();
        } catch (Exception e) {
            debug("getAllCGEvents error : " + e.getMessage());
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<CostumeTable> getAllCostumes() {
        List<CostumeTable> list = null;
        try {
            QueryBuilder<CostumeTable, Integer> qb = this.costumeDao.queryBuilder();
            qb.orderBy("col_order", true);
            list = qb.query();
        } catch (Exception e) {
            debug("getAllCostumes error : " + e.getMessage());
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public synchronized void addCostume(CostumeTable ct) {
        costumeDao.createOrUpdate(ct);
    }

    @Override
    public void updateCostume(CostumeTable ct) {
        costumeDao.update(ct);
    }

    @Override
    public CostumeTable getCostume(String costumeName) {
        CostumeTable table = null;
        try {
            Where<CostumeTable, Integer> where = this.costumeDao.queryBuilder().where();
            where.eq("id", costumeName);
            table = where.queryForFirst();
        } catch (Exception e) {
            debug("getCostume error : " + e.getMessage());
            e.printStackTrace();
        }

        return table;
    }


    @Override
    public int clearCGEvents() {
        int count;
        try {
            count = this.contactDao.executeRawNoArgs("delete from CGEvent");
        } catch (Exception e) {
            debug("clearCGEvents exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }


    @Override
    public int addOneAlarm(CGAlarm alarm) {
        int result = -1;
        try {
            if (alarm != null)
                result = alarmDao.create(alarm);
        } catch (Exception ex) {
            debug("addOneAlarm error : " + ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }


    @Override
    public List<CGAlarm> getAllAlarms() {
        List<CGAlarm> list = null;
        try {
            list = alarmDao.queryForAll();
        } catch (Exception e) {
            debug("getAllAlarms error : " + e.getMessage());
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public int clearAlarms() {
        int count;
        try {
            count = this.contactDao.executeRawNoArgs("delete from CGAlarm");
        } catch (Exception e) {
            debug("clearAlarms exception : " + e.getMessage());
            e.printStackTrace();
            count = -1;
        }
        return count;
    }


    @Override
    public List<DuduConversation> getRecentlyConversations(ConversationType conversationType, int size) {
        List<DuduConversation> list = null;
        QueryBuilder<DuduConversation, Integer> queryBuilder = conversationDao.queryBuilder();
        Where<DuduConversation, Integer> where = queryBuilder.where();
        try {
            where.eq("person_type",conversationType);
            where.eq("user",userInfoSp.uid().get());
            where.ne("setting",1);
            where.ne("conversation_id","88888888888888888888888888888888");

            where.and(4);

            if(size>0){
                queryBuilder.limit(size);
            }

            queryBuilder.orderBy("send_time",false);

            list = queryBuilder.query();
        } catch (Exception e) {
            debug("getRecentlyConversations error : " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String getNosqlValue(String key) {
        String value = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                NoSqlData data = nosqlDao.queryForId(key);
                if (data != null) {
                    long now = utils.getCurrentTime();
                    if (now < data.getExpire()) {
                        value = data.getValue();
                    } else {
                        nosqlDao.delete(data);
                    }
                }
            } catch (Exception e) {
                debug("getNosqlValue error : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public void writeNosqlValue(String key, String value, long expire) {
        if (!TextUtils.isEmpty(key)) {
            try {
                NoSqlData data = new NoSqlData(key, value, utils.getCurrentTime() + expire);
                nosqlDao.createOrUpdate(data);
            } catch (Exception e) {
                debug("writeNosqlValue error : " + e.getMessage());
                e.printStackTrace();

            }
        }
    }
}
