/*
 * Declares the REST calls the app makes to its server, one method per endpoint. Each method states
 * its verb and URL constant, the Accept type, and the headers to copy from the client's header
 * map. The implementing class fills each URL placeholder from the argument of the same name; for a
 * POST, a form map or raw bytes can instead be the request body. It runs the exchange through the
 * four CG converters over AppRequestFactory's pooled HttpClient and returns the parsed answer.
 * Callers set every required header with setHeader first; with a RestErrorHandler installed, a
 * failed call returns null instead of throwing.
 */
package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.constant.HttpUrls;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.model.BeautySetup;
import me.torrenor.mobileedu.model.CommonResult;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.model.DownloadEmojiHashCode;
import me.torrenor.mobileedu.net.protocol.AvailableServerResult;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.net.protocol.BlockListResult;
import me.torrenor.mobileedu.net.protocol.CGExclusiveFunctionResult;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.ContactsCharmResult;
import me.torrenor.mobileedu.net.protocol.ContactsRetrieveResult;
import me.torrenor.mobileedu.net.protocol.CostumeInfoResult;
import me.torrenor.mobileedu.net.protocol.CostumeResult;
import me.torrenor.mobileedu.net.protocol.CountryCodeResult;
import me.torrenor.mobileedu.net.protocol.DeviceTraversingResult;
import me.torrenor.mobileedu.net.protocol.ExpressionResult;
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
import me.torrenor.mobileedu.net.protocol.ServerContactResult;
import me.torrenor.mobileedu.net.protocol.ShareContentResult;
import me.torrenor.mobileedu.net.protocol.UserRegisterResult;
import me.torrenor.mobileedu.net.protocol.VideoShareResult;
import me.torrenor.mobileedu.net.protocol.WeChatAccessTokenResult;
import me.torrenor.mobileedu.net.protocol.WeChatUserInfo;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.MediaType;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.util.MultiValueMap;

/**
 * The app's main REST client; CGBaseClient_ is what AndroidAnnotations makes of it. Each call takes
 * the server base as {url} (HostAction.getHostUrl, or its upload host for files), sends the
 * headers named in RequiresHeader from the values set with setHeader, and reads a JSON answer.
 */
@Rest(converters = {CGByteArrayMessageConverter.class, CGFormHttpMessageConverter.class,
        CGHttpMessageConverter.class, CGHttpTextMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface CGBaseClient extends RestClientSupport, RestClientHeaders, RestClientErrorHandling {

    // Only url fills the template; the JSON answer is read into DownloadEmojiHashCode.
    @Get(HttpUrls.URL_EMOJI_HASHCODE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    DownloadEmojiHashCode getEmojiHashCode(String url);

    // page, type, token and userId each fill the placeholder of their own name; the answer reuses
    // RecommendContactsResult, the same type that getRecommendContacts returns.
    @Get(HttpUrls.URL_CONTACT_FROM_OTHER_APP)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    RecommendContactsResult getDuduContactsFromOtherApp(String url, int page, int type, String token, String userId);

    // account fills its placeholder, and the single contact found comes back as
    // ServerContactResult.
    @Get(HttpUrls.URL_SEARCH_EDU_CONTACT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ServerContactResult searchContactByAccount(String url, String account);

    // The answer is a bare JSON array read straight into DuduMessage database entities, so
    // changing that entity's fields changes what this call can parse.
    @Get(HttpUrls.URL_MESSAGE_DETAIL)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    DuduMessage[] getDetailMessage(String url, String senderUid, int type);

    // timestamp is a long written in decimal into its placeholder; source fills its own.
    @Get(HttpUrls.URL_FRIEND_RECOMMEND)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    RecommendContactsResult getRecommendContacts(String url, long timestamp, String source);

    // Takes no url argument, so the whole address comes from the constant; accessToken and openId
    // fill its placeholders.
    @Get(HttpUrls.URL_WECHAT_GET_USER_INFO)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    WeChatUserInfo retrieveWeChatUserInfo(String accessToken, String openId);

    // Only url fills the template; the answer is read into ExpressionResult.
    @Get(HttpUrls.URL_EXPRESSION_LIST)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ExpressionResult getExpressionList(String url);

    // The only call with a fixed absolute address and no arguments; it requires just the
    // Content-Encoding header and reads a JSON array of CountryData.
    @Get("http://cdn.example/json/countries.json")
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"Content-Encoding"})
    CountryData[] getCountryDatasUpdate();

    // Only url fills the template; the answer is read into CountryCodeResult.
    @Get(HttpUrls.URL_COUNTRY_CODE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    CountryCodeResult getCountryCode(String url);

    // id and locale fill their placeholders next to url.
    @Get(HttpUrls.URL_GET_DEVICE_TRAVERSING)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    DeviceTraversingResult getDeviceTraversing(String url, String id, String locale);

    // receiver, type, source and lang are all strings, each filling the placeholder of its name.
    @Get(HttpUrls.URL_GET_SHARE_CONTENT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ShareContentResult getShareContent(String url, String receiver, String type, String source, String lang);

    // uid fills its placeholder; ContactResult is also the answer type of the add, accept and
    // mobile-change calls.
    @Get(HttpUrls.URL_CONTACT_FIND)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactResult queryUserInfo(String url, String uid);

    // A GET with only url; the outcome is read into BaseResult.
    @Get(HttpUrls.URL_LOGOUT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult logout(String url);

    // device, model and vendor fill their placeholders; the answer is read into MediaLibConfig.
    @Get(HttpUrls.URL_GET_MEDIA_CONFIG)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    MediaLibConfig getMediaLibConfig(String url, String device, String model, String vendor);

    // lastMessageId and length fill their placeholders; length is an int written in decimal, so 20
    // appears as 20 in the address.
    @Get(HttpUrls.URL_MESSAGE_OFFLINE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    MessagesRetrieveResult retriveOfflineMessage(String url, String lastMessageId, int length);

    // groupId and exclude fill their placeholders; GroupResult is also returned by createGroup and
    // both forms of approveGroupContact.
    @Get(HttpUrls.URL_GROUP_QUERY)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    GroupResult queryGroup(String url, String groupId, String exclude);

    // Like retrieveWeChatUserInfo it has no url argument; appid, secret and code fill the
    // constant's placeholders.
    @Get(HttpUrls.URL_WECHAT_GET_ACCESS_TOKEN)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    WeChatAccessTokenResult retrieveWeChatAccessToken(String appid, String secret, String code);

    // model and cgVersion fill their placeholders beside url.
    @Get(HttpUrls.URL_EXCLUSIVE_FUNCTION)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    CGExclusiveFunctionResult getExclusiveFunctionList(String url, String model, String cgVersion);

    // md5 fills its placeholder; the answer is read into FileExist.
    @Get(HttpUrls.URL_GET_IMAGE_UPLOADED)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    FileExist getImageUploaded(String url, String md5);

    // lat and lon are doubles turned into text by Java's toString, so 31.5 becomes 31.5 but 0.0001
    // becomes 1.0E-4.
    @Get(HttpUrls.URL_RADAR_LOCATION_ENTER)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    RadarLocationResult enterRadarLocation(String url, double lat, double lon);

    // appId fills its placeholder next to url.
    @Get(HttpUrls.URL_CONTACT_CHARM)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactsCharmResult getContactsCharm(String url, String appId);

    // The answer is a bare JSON array read into DuduConversation entities.
    @Get(HttpUrls.URL_MESSAGE_RETRIVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    DuduConversation[] retriveMessage(String url);

    // Only url fills the template; the answer is read into LocationResult.
    @Get(HttpUrls.URL_LOCATION_BY_IP)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    LocationResult getLocationByIP(String url);

    // Only url fills the template; the answer is read into AvailableServerResult.
    @Get(HttpUrls.URL_AVAILABLE_SERVER)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    AvailableServerResult queryAvailableServer(String url);

    // Returns the body as a String rather than a parsed object, so the caller gets the JSON text
    // as it came; brand, model and subVersion fill their placeholders.
    @Get(HttpUrls.URL_GET_SETTING_CONFIG)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    String getSettingConfig(String url, String brand, String model, String subVersion);

    // id fills its placeholder; the answer is read into CostumeInfoResult.
    @Get(HttpUrls.URL_GET_COSTUME_INFO)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    CostumeInfoResult getCostumeDownloadUrl(String url, String id);

    // Only url fills the template; ContactsRetrieveResult is shared with the two contact upload
    // calls.
    @Get(HttpUrls.URL_CONTACTS)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactsRetrieveResult getAllContacts(String url);

    // Twelve string arguments follow url, each filling the placeholder of its name; duration and
    // front are strings here, so a caller turns a long 1500 into "1500" first.
    @Get(HttpUrls.URL_GET_VIDEO_SHARE_URL)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    VideoShareResult getVideoShareUrl(String url, String coverUrl, String audioUrl, String videoUrl, String desc, String jumpId, String duration, String format, String owner, String msgId, String type, String toUserName, String front);

    // gender is an int written in decimal into its placeholder.
    @Get(HttpUrls.URL_GET_FACE_TEMPLATES)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    FaceTemplateResult getFaceTemplates(String url, int gender);

    // mobile fills its placeholder; the answer is read into FindContactsResult.
    @Get(HttpUrls.URL_CONTACT_INFO)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    FindContactsResult getContactByMobile(String url, String mobile);

    // account fills its placeholder; the answer is read into IsExistAccountResult.
    @Get(HttpUrls.URL_IS_ACCOUNT_EXIST)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    IsExistAccountResult isExistAccountId(String url, String account);

    // Only url fills the template; the answer is read into CostumeResult.
    @Get(HttpUrls.URL_MY_COSTUMES)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    CostumeResult getMyCostumes(String url);

    // Returns a boxed Integer, so the answer body is read as a single number; cpuCount and cpuFreq
    // are ints, and the three device strings fill their own placeholders.
    @Get(HttpUrls.URL_PHONE_INFO)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    Integer getCpuCapacity(String url, int cpuCount, int cpuFreq, String manufacture, String model, String brand);

    // mobile and countrycode fill their placeholders; the answer is read into
    // IsMobileNumberExistsResult.
    @Get(HttpUrls.URL_MOBILE_IS_EXIST)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    IsMobileNumberExistsResult isMobileNumberExists(String url, String mobile, String countrycode);

    // A POST whose params map is the request body, while url still fills the template.
    @Post(HttpUrls.URL_UPDATE_NICKNAME_ACCOUNT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateAccountNickname(String url, MultiValueMap<String, String> params);

    // Same shape as updateAccountNickname: a params map as the body and a BaseResult back.
    @Post(HttpUrls.URL_CONTACT_NAME)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult postContactsNickname(String url, MultiValueMap<String, String> params);

    // A POST with a single string besides url; the answer is read into CommonResult with
    // BeautySetup as its type argument.
    @Post(HttpUrls.URL_GET_BEAUTY_SETUP)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    CommonResult<BeautySetup> getBeautySetup(String url, String country);

    // The params map is the body; the answer is read into InviteContactResult.
    @Post(HttpUrls.URL_GROUP_INVITE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    InviteContactResult invite2Group(String url, MultiValueMap<String, String> params);

    // The params map is the body; UserRegisterResult is shared with the register and login calls.
    @Post(HttpUrls.URL_LOGIN)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    UserRegisterResult bindDeviceInfo(String url, MultiValueMap<String, String> params);

    // The four-argument approveGroupContact, on URL_GROUP_APPROVE; the three-argument overload
    // below posts to a different constant, so the number of arguments picks the endpoint.
    @Post(HttpUrls.URL_GROUP_APPROVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    GroupResult approveGroupContact(String url, String groupId, String approve, String inviter);

    // The params map is the body; the answer type matches addContacts and getAllContacts.
    @Post(HttpUrls.URL_CONTACTS_UPLOAD_WITH_NAME)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactsRetrieveResult contactsUploadWithName(String url, MultiValueMap<String, String> params);

    // Pairs with addConversation: both post a params map and get a BaseResult back.
    @Post(HttpUrls.URL_CONVERSATION_REMOVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult removeConversation(String url, MultiValueMap<String, String> params);

    @Post(HttpUrls.URL_CONVERSATION_ADD)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult addConversation(String url, MultiValueMap<String, String> params);

    // Posts the params map to the plain upload constant; contactsUploadWithName uses its own
    // constant.
    @Post(HttpUrls.URL_CONTACTS_UPLOAD)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactsRetrieveResult addContacts(String url, MultiValueMap<String, String> params);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_GROUP_EXIT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult quitGroup(String url, MultiValueMap<String, String> params);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_USER_MODIFY)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateUserInfo(String url, MultiValueMap<String, String> params);

    // A byte array is the body instead of a form map; CGByteArrayMessageConverter comes first in
    // the converter list.
    @Post(HttpUrls.URL_SYSTEM_CMD)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult sendSystemCmd(String url, byte[] body);

    // loginType and authCode are plain strings beside url, the same signature as facebookLogin on
    // a different constant.
    @Post(HttpUrls.URL_OAUTH2_LOGIN)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    UserRegisterResult oauthLogin(String url, String loginType, String authCode);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_GROUP_UPDATE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateGroup(String url, MultiValueMap<String, String> params);

    // The only main-server call that requires Content-Encoding instead of Accept-Encoding, so that
    // header must be set before the byte body is sent.
    @Post(HttpUrls.URL_UPLOAD_STATISTIC)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Content-Encoding", "app-id"})
    BaseResult uploadStatistics(String url, byte[] body);

    // The params map is the body; the answer is read into ContactResult.
    @Post(HttpUrls.URL_CONTACT_ADD_BY_ID)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactResult addCotactByIdOrAccount(String url, MultiValueMap<String, String> params);

    // uid, remark and appId are strings beside url; the answer is read into BaseResult.
    @Post(HttpUrls.URL_UPDATE_REMARK)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateContactRemark(String url, String uid, String remark, String appId);

    // The three-argument approveGroupContact, on URL_GROUP_APPLY_APPROVE, with applicantId where
    // the other form has approve and inviter.
    @Post(HttpUrls.URL_GROUP_APPLY_APPROVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    GroupResult approveGroupContact(String url, String groupId, String applicantId);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_CONTACT_DEL)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult deleteContact(String url, MultiValueMap<String, String> params);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_UPTATE_SCORE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateUserScore(String url, MultiValueMap<String, String> params);

    // groupId and roomId are strings beside url; the answer is read into BaseResult.
    @Post(HttpUrls.URL_GROUP_VIDEO_KEEP_ALIVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult sendGroupVideoHeartBeat(String url, String groupId, String roomId);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_APPLY_JOIN_GROUP)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult applyJoinGroup(String url, MultiValueMap<String, String> params);

    // Returns void, so any body the server sends is not parsed; a failure still throws or goes to
    // the error handler.
    @Post(HttpUrls.URL_CANCEL_UPLOAD_BLOCK)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    void cancelBlockUpload(String url, String uploadId);

    // Only url; it pairs with enterRadarLocation and keepRadarLocationAlive.
    @Post(HttpUrls.URL_RADAR_LOCATION_EXIT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult exitRadarLocation(String url);

    // lat and lon are doubles written with Java's toString, as in enterRadarLocation.
    @Post(HttpUrls.URL_RADAR_LOCATION_ALIVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult keepRadarLocationAlive(String url, double lat, double lon);

    // A fixed absolute address with no url argument; its map holds Object values, so non-string
    // parts can travel alongside text.
    @Post("http://bugreport.example/upload_bug")
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult uploadLog(MultiValueMap<String, Object> params);

    // The params map is the body; the answer is read into ContactResult.
    @Post(HttpUrls.URL_CONTACT_ADD)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactResult addCotact(String url, MultiValueMap<String, String> params);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_TOKEN_UPDATE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateToken(String url, MultiValueMap<String, String> params);

    // The params map is the body; the answer is read into GroupResult.
    @Post(HttpUrls.URL_GROUP_CREATE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    GroupResult createGroup(String url, MultiValueMap<String, String> params);

    // Like uploadLog, its map holds Object values, so parts that are not strings can go with the
    // form.
    @Post(HttpUrls.URL_REGISTER)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    UserRegisterResult registerUserInfo(String url, MultiValueMap<String, Object> params);

    // The params map is the body; the answer is read into UserRegisterResult.
    @Post(HttpUrls.URL_THIRD_PARTY_LOGIN)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    UserRegisterResult thirdPartyLogin(String url, MultiValueMap<String, String> params);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_SEND_SMS)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult sendSms(String url, MultiValueMap<String, String> params);

    // The params map is the body; BaseResult comes back.
    @Post(HttpUrls.URL_GROUP_REMOVE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult removeGroupMember(String url, MultiValueMap<String, String> params);

    // The params map is the body; the answer is read into BlockListResult.
    @Post(HttpUrls.URL_CONVERSATION_FIND)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BlockListResult findConversation(String url, MultiValueMap<String, String> params);

    // The params map is the body; the answer is read into ContactResult.
    @Post(HttpUrls.URL_MOBILE_MODIFY)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactResult modifyMobile(String url, MultiValueMap<String, String> params);

    // language and country are strings beside url; BaseResult comes back.
    @Post(HttpUrls.URL_POST_UPDATE_LOCALE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult updateLocale(String url, String language, String country);

    // user is the only string beside url; the answer is read into ContactResult.
    @Post(HttpUrls.URL_FRIEND_ACCEPT)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    ContactResult acceptFriend(String url, String user);

    // Only url; BaseResult comes back.
    @Post(HttpUrls.URL_REQUEST_CLEAR)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    BaseResult clearFriendRequest(String url);

    // Same signature as oauthLogin, with loginType and authCode beside url, but it posts to its
    // own constant.
    @Post(HttpUrls.URL_FACEBOOK_LOGIN)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Region-Code", "Host",
            "Accept-Encoding", "app-id"})
    UserRegisterResult facebookLogin(String url, String loginType, String authCode);
}
