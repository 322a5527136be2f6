/*
 * Declares the app's server calls. Most return a result object, three return entity arrays,
 * getSettingConfig returns a String, one upload overload returns an int, and five calls are void.
 * Through the proxy described below, a void method's reflective result is null, so a completed
 * void call takes the same path as a null result.
 */
package me.torrenor.mobileedu.net;

import com.handwin.im.HttpDownloadListener;
import com.handwin.im.HttpUploadListener;

import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.model.BeautySetup;
import me.torrenor.mobileedu.model.CommonResult;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.model.DownloadEmojiHashCode;
import me.torrenor.mobileedu.net.protocol.AvailableServerResult;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.net.protocol.BlockListResult;
import me.torrenor.mobileedu.net.protocol.BlockUploadResult;
import me.torrenor.mobileedu.net.protocol.CGExclusiveFunctionResult;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.ContactsCharmResult;
import me.torrenor.mobileedu.net.protocol.ContactsRetrieveResult;
import me.torrenor.mobileedu.net.protocol.CostumeInfoResult;
import me.torrenor.mobileedu.net.protocol.CostumeResult;
import me.torrenor.mobileedu.net.protocol.CountryCodeResult;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.DeviceTraversingResult;
import me.torrenor.mobileedu.net.protocol.FaceTemplateResult;
import me.torrenor.mobileedu.net.protocol.FileExist;
import me.torrenor.mobileedu.net.protocol.FindContactsResult;
import me.torrenor.mobileedu.net.protocol.GroupResult;
import me.torrenor.mobileedu.net.protocol.InviteContactResult;
import me.torrenor.mobileedu.net.protocol.IsExistAccountResult;
import me.torrenor.mobileedu.net.protocol.IsMobileNumberExistsResult;
import me.torrenor.mobileedu.net.protocol.LocationResult;
import me.torrenor.mobileedu.net.protocol.MediaLibConfig;
import me.torrenor.mobileedu.net.protocol.MessagesRetrieveResult;
import me.torrenor.mobileedu.net.protocol.RadarLocationResult;
import me.torrenor.mobileedu.net.protocol.RecommendContactsResult;
import me.torrenor.mobileedu.net.protocol.RequestVerifyCodeResult;
import me.torrenor.mobileedu.net.protocol.ShareContentResult;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;
import me.torrenor.mobileedu.net.protocol.UserRegisterResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneResult;
import me.torrenor.mobileedu.net.protocol.VideoShareResult;
import me.torrenor.mobileedu.net.protocol.WeChatAccessTokenResult;
import me.torrenor.mobileedu.net.protocol.WeChatUserInfo;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When wrapped by NetHandlerRetryInvocationHandler.newInstance, a call made while sixteen or more
 * are counted as running returns null (-1 for an int) without reaching the implementation. Any
 * exception or null result is followed by a host switch and exactly one more call, so a post or
 * create can reach the server twice.
 */
public interface INetHandler
{

    void init(String quNiuKey, String mediaLibVersion);

    void initParams();

    ContactsRetrieveResult getForContacts();

    CountryCodeResult getForCountryCodeResult();

    IsMobileNumberExistsResult getForIsMobileNumberExistsResult(String account, String contactId);

    /**
     * All five parameters are Strings, timeStamp included, so the caller formats the time itself,
     * and a swapped argument still compiles.
     */
    RequestVerifyCodeResult getForAuthCode(String uid, String mobile, String authType,
            String deviceNo, String timeStamp);

    /**
     * There are eight String parameters, among them both mobile and mobileNumber, so the compiler
     * cannot catch two of them passed in the wrong order.
     */
    UserRegisterResult postForUserRegisterResult(String account, String contactId, String mobile,
            String code, String mobileNumber, String password, String registerType, String status);

    FileExist getImageUploaded(String account);

    DownloadEmojiHashCode getEmojiHashCode();

    BaseResult applyJoinGroup(String account, String qid);

    /**
     * discussionValidate is the only non-String argument, and the member ids arrive as one String
     * rather than a list.
     */
    GroupResult postForGroupCreateResult(String account, String discussionAvatar,
            String discussionName, String discussionMemberIds, boolean discussionValidate);

    GroupResult postForGroupContactsApproveResult(String account, String discussionMemberId,
            String qid);

    BaseResult postForGroupQuitResult(String qid);

    GroupResult getForGroupQueryResult(String account, String discussionId);

    InviteContactResult postForGroupInviteResult(String discussionId, String ids);

    BaseResult postForTokenUpdateResult(String account, String contactToken);

    BaseResult postForGroupMemberDeleteResult(String discussionId, String discussionMemberId);

    BaseResult postForGroupAvatarResult(String discussionId, String discussionAvatar);

    BaseResult postForGroupNameAndDescriptionResult(String discussionId, String discussionName,
            String description);

    BaseResult postForGroupNeedValidationResult(String discussionId, boolean needValidation);

    /**
     * This is the only int-returning method, hence the -1 the proxy gives when the sixteen-call
     * limit is reached. A returned int is boxed and never null, so here only an exception leads to
     * the host switch and second call.
     */
    int upload(String path, boolean isImage, HttpUploadListener httpUploadListener);

    /**
     * This overload takes no listener, so when the proxy refuses it the caller gets null, not -1.
     */
    UploadFileResult upload(String path, boolean isImage);

    AvailableServerResult getForAvailableServersResult();

    /**
     * NetHandler_ runs this on a BackgroundExecutor task and returns at once. The proxy therefore
     * sees only the queuing, and failures inside the download go to the default uncaught-exception
     * handler, never to the proxy's retry.
     */
    void download(String url, String path, HttpDownloadListener httpDownloadListener);

    /**
     * On the proxy's second call the same args array is passed again, so the same fileByte,
     * recordTime and blockIndex are sent twice.
     */
    public BlockUploadResult uploadFileBlock(String account, byte[] fileByte, int recordTime,
            int blockIndex, String firstCharCompletion, String title);

    /**
     * params is passed by reference, so the retry sends whatever the list holds at that moment.
     */
    public ContactsRetrieveResult postForUploadWithNameResult(List<BasicNameValuePair> params, boolean isUserNeedToPush);

    ContactsRetrieveResult postForContactsUploadResult(String contacts);

    BaseResult postForUserUploadResult(String qid, String nid, String path);

    /**
     * A null String takes the proxy's retry path, but an empty String does not, since only null is
     * checked.
     */
    String getSettingConfig(String name, String key, String un);

    ShareContentResult getShareContent(String UID, String contactId, String type);

    /**
     * This returns the entity type directly rather than a wrapper result. A null here therefore
     * goes through the host switch and one more call before the caller sees it.
     */
    BaseContact searchContactByAccount(String account);

    BaseResult logout();

    BaseResult clearFriendRequest();

    ContactsCharmResult getContactsCharm();

    BaseResult postForContactDeleteResult(String account);

    BaseResult postModifyRemarkNickname(String account, String remark, int flag);

    BaseResult postForConversationRemoveResult(String account, int getThreadType);

    BaseResult postForConversationAddResult(String account, int getThreadType);

    BlockListResult postForConversationQueryResult(String account);

    /**
     * This is overloaded with the next method: the calls differ by an int in third place versus a
     * String phoneNumber, so the third argument's type decides which one runs.
     */
    ContactResult postForContactAddResult(String account, String contactId, int status);

    ContactResult postForContactAddResult(String account, String phoneNumber, String remark, int status);

    /**
     * Only a null array triggers the proxy's retry; an empty array is returned unchanged, and the
     * same holds for the other array-returning calls.
     */
    DuduConversation[] getForMessagesRetriveResult();

    DuduMessage[] getForMessageDetailRetriveResult(String threadId, int page);

    MediaLibConfig getMediaLibConfig(String type, String key, String sence);

    MessagesRetrieveResult getForOfflineMessageRetriveResult(String from, int size);

    ContactResult postForModifyMobileResult(String account, String newAccount, String password);

    FindContactsResult getForContactInfoRetrieveByMobileResult(String mobile);

    RecommendContactsResult getRecommendContacts(long ignoredCid, String deviceNo);


    /**
     * timestamp here is a long, unlike the String timeStamp of getForAuthCode, so the two cannot
     * be swapped without conversion.
     */
    RecommendContactsResult getDuduContactsFromOtherApp(int page, int maxCount, long timestamp, String type, String deviceNo);

    UserRegisterResult oauthLogin(int platformId, String openId);

    /**
     * Of the eleven parameters, eight are Strings and three are ints. Positional mix-ups among the
     * Strings, or among platformId, code and sex, compile silently.
     */
    UserRegisterResult thirdPartyLogin(String openId, String token, int platformId, int code, String nickname, String city, String headImgUrl, String type, String phoneNumber, int sex, String province);

    ContactResult getForUserQueryResult(String account);

    BaseResult postForContactNotDisturb(String signature, boolean not_disturb);

    BaseResult postForGroupNotDisturbResult(String groupId, boolean b);

    BaseResult postForGroupConversationTopResult(String groupId, boolean b);

    /**
     * Nothing in the types tells these nine String parameters apart, so keep the declared order at
     * every call site.
     */
    UserRegisterResult postForUserBindResult(String contactId, String mobile, String verifyCode, String password, String wxToken, String wxCode, String channel, String deviceNo, String notificationToken);

    BaseResult updateLocale(Locale locale);

    DeviceTraversingResult getDeviceTraversing(String account);

    /**
     * On the proxy's second call the same JSONArray object is passed, not a copy.
     */
    public BaseResult uploadStatistics(final String account,
                                       final JSONArray records);

    BaseResult acceptFriend(final String friendAccount);

    BaseResult sendSystemCmd(String friendAccount, JSONObject system_data);

    /***
     * 更新账号昵称
     *
     * @param account  用户账号
     * @param nickName 昵称
     */
    BaseResult postUpdateAccountNickname(String account, String nickName);

    /***
     * 更新用户得分
     *
     * @param account 用户账号
     * @param score 分数
     * @param source 得分来源
     */
    BaseResult postUpdateUserScore(String account,String score, String source);

    BaseResult postUploadLog(String userAccount, String logContent);

    /**
     * The proxy only checks the outer result for null, so a CommonResult with no BeautySetup
     * inside still counts as success.
     */
    CommonResult<BeautySetup> getBeautySetup(String account);

    LocationResult getLocationByIP();

    /**
     * createVideoScene is overloaded by arity: four arguments ending in an int role, or three
     * ending in an int sceneType.
     */
    VideoSceneResult createVideoScene(String roomId, String sceneName,
                                      String account, int role);

    VideoSceneResult createVideoScene(String account, String title, int sceneType);

    VideoSceneResult stopVideoScene(String roomId, String sceneId, String duration, String resolution);

    CGExclusiveFunctionResult getExclusiveFunctionList(String account, String langCode);

    CostumeInfoResult getCostumeInfo(String costumeId);

    CostumeResult getMyCostumes();

    CountryData[] getCountryDatasUpdate();

    //video 通话
    CreateGroupVideoResult postForCreateGroupVideoResult(String groupId, String qid, String videoId, String nsid);

    CreateGroupVideoResult postForGetGroupVideoInfoResult(String groupId, String qid, String videoId);

    CreateGroupVideoResult changeContactRoleInGroupVideo(String groupId, String qid, int role, String videoId);

    void sendGroupVideoHeartBeat(String groupId, String qid);

    /**
     * This takes ten parameters. duraction and time are both longs, so swapping them compiles.
     */
    VideoShareResult getVideoShareUrl(String account, String quNiuKey, String qid, String videoId, long duraction, String sessionName, long time, int pid,
                                      String cover, boolean params);

    WeChatAccessTokenResult retrieveWeChatAccessToken(String uniqueCodeExchange);

    WeChatUserInfo retrieveWeChatUserInfo(String accessToken, String openId);

    /**
     * Latitude comes before longitude here and in keepRadarLocationAlive, and both are doubles, so
     * reversing them compiles.
     */
    RadarLocationResult enterRadarLocation(double latitude, double longitude);

    BaseResult keepRadarLocationAlive(double latitude, double longitude);

    BaseResult exitRadarLocation();

    /**
     * recordTime is a String here, although uploadFileBlock takes it as an int, so callers convert
     * it before cancelling.
     */
    void cancelBlockUpload(String recordTime);

    FaceTemplateResult getFaceTemplates(int format);

    IsExistAccountResult postIsExistAccount(String account);

}
