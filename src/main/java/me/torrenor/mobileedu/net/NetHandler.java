/*
 * Sends the app's requests to its REST back end and file servers through one singleton that owns
 * several injected REST clients. Most methods pack form fields into a MultiValueMap and call the
 * shared base client with the host URL from hostAction. That client gets its session, version,
 * region and app-id headers and its HTTPS request factory only from init, which initParams calls
 * when no session header is set yet. The group, auth-code, upload, country-code and mobile-lookup
 * clients instead get their headers right before each call. Session and country code are cached in
 * fields and reloaded from shared preferences when empty, and an upload failure flips which of two
 * upload servers the next upload uses.
 */
package me.torrenor.mobileedu.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.handwin.im.HttpDownloadListener;
import com.handwin.im.HttpUploadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.model.BeautySetup;
import me.torrenor.mobileedu.model.CommonResult;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.model.DownloadEmojiHashCode;
import me.torrenor.mobileedu.net.client.CGAuthCodeClient;
import me.torrenor.mobileedu.net.client.CGBaseClient;
import me.torrenor.mobileedu.net.client.CGCountryCodeClient;
import me.torrenor.mobileedu.net.client.CGGroupClient;
import me.torrenor.mobileedu.net.client.CGIsMobileNumberExistsClient;
import me.torrenor.mobileedu.net.client.CGUploadFileClient;
import me.torrenor.mobileedu.net.client.MemoryFileBlockResource;
import me.torrenor.mobileedu.net.errorhandler.CGBaseErrorHandler;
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
import me.torrenor.mobileedu.net.protocol.ServerContactResult;
import me.torrenor.mobileedu.net.protocol.ShareContentResult;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;
import me.torrenor.mobileedu.net.protocol.UserRegisterResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneResult;
import me.torrenor.mobileedu.net.protocol.VideoShareResult;
import me.torrenor.mobileedu.net.protocol.WeChatAccessTokenResult;
import me.torrenor.mobileedu.net.protocol.WeChatUserInfo;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Singleton scope gives every injection point the same instance, so the header state stored on the
 * injected clients and the mSession, countryCode and userMainUploadServer fields are shared by all
 * callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetHandler implements INetHandler {
	/**
	 * Used only as a key in the header map of the listener-based upload; it holds the same text as
	 * HEADER_CONTENT_TYPE.
	 */
	public static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Paths appended to the upload server URL in the listener-based upload: the avatar path when
	 * upLoadToAvatarServer is true, otherwise the generic file path.
	 */
	private static final String UPLOAD_URL_AVATAR = "/api/user/avatar/upload";
	private static final String UPLOAD_URL_VIDEO = "/api/video/upload";
	private static final String UPLOAD_URL = "/api/file/upload";
	/**
	 * Prepended to the mobile number and timestamp before hashing, to form the auth key sent with
	 * verification-code requests.
	 */
	private static final String MD5_PREFIX = "MD5_PREFIX_PLACEHOLDER";

	@App
	MainApp mApp;
	
	@RootContext
	Context mContext;
	
	/**
	 * Main client for most API calls. setHeader stores the value on this one client instance, so a
	 * header written by one method stays in place for the next request until another method
	 * overwrites it.
	 */
	@RestService
	CGBaseClient mBaseRequestClient;

	/**
	 * Performs the listener-based file upload through httpUpload.
	 */
	@Bean
	IMService mIMService;

    /**
     * Gives the version name used in clientVersion and in the download headers.
     */
    @Bean(Device.class)
    IDevice mDevice;

	/**
	 * Serves the group video and video scene calls; setGroupClientHeader or setRoomClientHeader
	 * rewrites its headers before each of them.
	 */
	@RestService
	CGGroupClient mGroupClient;

	/**
	 * Fetches verification codes; initAuthCodeClientParams prepares its headers on every request,
	 * including the device-id header.
	 */
	@RestService
	CGAuthCodeClient mCGAuthCodeClient;

	@RestService
	CGCountryCodeClient mCGCountryCodeClient;

	/**
	 * Posts whole files and file blocks; both upload methods set all of its headers again before
	 * each request.
	 */
	@RestService
	CGUploadFileClient mUploadClient;

	@RestService
	CGIsMobileNumberExistsClient mIsMobileNumberExistsClient;

	/**
	 * Error handler attached to each client before it is used, so HTTP error responses go through
	 * one shared handling path.
	 */
	@Bean
	CGBaseErrorHandler mBaseErrorHandler;

	/**
	 * Read only by initParams, for the stored phone code.
	 */
	@Pref
	UserInfoSP_ userInfoSp;

	/**
	 * Read only by initParams, for the stored session.
	 */
	@Pref
	SessionSP_ sessionSp;

	/**
	 * Supplies the API host URL and the two upload server URLs that every request here is aimed
	 * at.
	 */
	@Bean(HostAction.class)
	IHost hostAction;

	@Bean(FileHandler.class)
	IFileHandler fileHandler;

	/**
	 * Used only for the IMEI sent as device-id on auth-code requests.
	 */
	@Bean(Device.class)
	IDevice device;

	@Bean(JsonUtils.class)
	IJsonUtils jsonUtils;

	@Bean(TimeUtils.class)
	ITimeUtils timeUtils;

	@Bean(LanguageUtils.class)
	ILanguageUtils languageUtils;

	/**
	 * Supplies the last session, which thirdPartyLogin sends in place of the current one.
	 */
	@Bean(ConfigHandler.class)
	IConfig configHandler;

	/**
	 * Session sent as client-session. init sets it, and getSessionId reloads it from the SessionSP
	 * preferences file when it is empty.
	 */
	private String mSession;
	/**
	 * Country code used to build the Region-Code header. init sets it, and getCountryCode reloads
	 * it from UserInfoSP when it is empty.
	 */
	private String countryCode;
	private String paramsNickname;
	/**
	 * Built once after injection; a version name of 2.1 gives "chatgameedu-2.1".
	 */
	private String clientVersion;

	public static final String HEADER_APP_ID = "app-id";
	public static final String HEADER_HOST = "Host";
	public static final String HEADER_CLIENT_SESSION = "client-session";
	public static final String HEADER_DEVICE_ID = "device-id";
	public static final String HEADER_CLIENT_VERSION = "client-version";
	public static final String HEADER_API_VERSION = "api-version";
	public static final String HEADER_CONNECTION = "Connection";
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String HEADER_REGION_CODE = "Region-Code";
	private static final String HEADER_TRANSACTION_ID = "x-transaction-id";
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_GROUP_REGION_CODE = "x-group-region-code";
	public static final String HEADER_ROOM_REGION_CODE = "x-room-region-code";

	/**
	 * Value sent in the Connection header by every header setup in this class.
	 */
	private static final String HEADER_VALUE_CLOSE = "Keep-Alive";
	/**
	 * Advertised in Accept-Encoding on the base, auth-code, group, country-code and mobile-lookup
	 * clients.
	 */
	private static final String HEADER_VALUE_ENCODING = "gzip, deflate";

	/**
	 * Form-field names. Several constants share one text ("id", "name", "desc", "user_id"), so the
	 * choice between them does not change the field the server receives.
	 */
	private static final String PARAMS_ID = "id";
	private static final String PARAMS_CONTACT_ID = "id";
	private static final String PARAMS_NAME = "name";
	private static final String PARAMS_PIC_URL = "pic_url";
	private static final String PARAMS_PROVIDER = "provider";
	private static final String PARAMS_COSTUME_NAME = "name";
	private static final String PARAMS_TYPE = "type";
	private static final String PARAMS_ENTITY_ID = "entity_id";
	private static final String PARAMS_PAGE = "page";
	private static final String PARAMS_PAGESIZE = "pageSize";
	private static final String PARAMS_TO_USERID = "toUserId";
	private static final String PARAMS_GROUP_ID = "groupId";
	private static final String PARAMS_FRIEND_ID = "friend_id";
	private static final String PARAMS_CONTENT = "content";
	private static final String PARAMS_CONTACT_NAME = "contact_name";
	private static final String PARAMS_GROUP_DESC = "desc";
	private static final String PARAMS_GROUP_NO_DISTURB = "no_disturb";
	private static final String PARAMS_GROUP_TOP = "top";
	private static final String PARAMS_DESP = "desc";
	private static final String PARAMS_USERID = "user_id";
	private static final String PARAMS_FILE = "file";
	private static final String PARAMS_OS_VERSION = "os_version";
	private static final String PARAMS_PHONE = "phone";
	// 验证码
	private static final String PARAMS_AUTHCODE = "authcode";
	// 手机号码
	private static final String PARAMS_MOBILE = "mobile";
	// 国家码
	private static final String PARAMS_COUNTRY_CODE = "countrycode";
	/**
	 * Differs from PARAMS_COUNTRY_CODE only by the underscore; every form request in this class
	 * sends the PARAMS_COUNTRY_CODE spelling.
	 */
	private static final String PARAMS_COUNTRY_CODE_ = "country_code";
	private static final String PARAMS_LANGUAGE = "language";
	private static final String PARAMS_SOURCE = "source";
	private static final String PARAMS_TIMEZONE = "timezone";
	private static final String PARAMS_PUBLIC_KEY = "public_key";
	private static final String PARAMS_DEVICE_TYPE = "device_type";
	private static final String PARAMS_DEVICE_TOKEN = "device_token";
	private static final String PARAMS_PUBLISH_TIME = "publish_time";
	private static final String PARAMS_USER_ID = "user_id";
	private static final String PARAMS_AVATAR_URL = "avatar_url";
	private static final String PARAMS_VERSION = "version";
	private static final String PARAMS_SEX = "sex";
	private static final String PARAMS_ENABLE_VALIDATE = "enable_validate";
	private static final String PARAMS_IS_PUBLIC = "is_public";
	private static final String PARAMS_CERT = "cert";
	private static final String PARAMS_SCORE = "score";

	private static final String PARAMS_ADD_MESSAGE = "msg";
	private static final String PARAMS_MEMBER = "member";
	private static final String PARAMS_ACCOUNT = "account";
	private static final String PARAMS_CONTACT = "contact";
	private static final String PARAMS_APP_ID_ = "app_id";
	private static final String PARAMS_USERID_ = "userId";
	private static final String PARAMS_NICKNAME = "nickname";
	private static final String PARAMS_NICKNAME_ = "nickName";
	private static final String PARAMS_HASHED = "hashed";
	
	/**
	 * Field under which postForContactAddResult sends the mobile number.
	 */
	private static final String PARAMS_KEY = "key";
	/**
	 * Picks one of the two URLs from hostAction.getUploadUrl. It starts true, and each upload
	 * failure flips it through switchUploadServer, so repeated failures alternate between the
	 * servers.
	 */
	private boolean userMainUploadServer = true;

	@AfterInject
	void afterInject() {
		// Runs once injection has finished, because mDevice is not available earlier.
		clientVersion = "chatgameedu-" + mDevice.getVersionName();
	}

	@Override
	public void init(String session, String countryCode) {
		// Both values are stored before the client setup below, which reads the country code back
		// through getCountryCode.
		mSession = session;
		this.countryCode = countryCode;

		// Calling init again with a new session rewrites the session header on the base client;
		// the other clients read the session again at each of their own calls.
		initBaseRequestClientParams(countryCode);
	}

	@Override
	public UserRegisterResult postForUserRegisterResult(String account, String mobile, String mcc,
														String nickname, String avatarPath, String gender,
														String authCode, String language) {
		// Stays null if anything below throws, including the request itself, because the catch
		// only prints the trace.
		UserRegisterResult userRegisterResult = null;
		try {
			MultiValueMap<String, Object> values = new LinkedMultiValueMap<String, Object>();
			values.add(PARAMS_MOBILE, mobile);
			// Every device_type field sent in this class carries "2".
			values.add(PARAMS_DEVICE_TYPE, "2");
			values.add(PARAMS_COUNTRY_CODE, mcc);
			values.add(PARAMS_AUTHCODE, authCode);
			values.add(PARAMS_NICKNAME, nickname);
			values.add(PARAMS_SEX, gender);
			values.add(PARAMS_LANGUAGE, language);
			// The avatar part is added only when the path is set and the file exists; otherwise
			// registration is posted without a file part.
			if(!Utils.isNull(avatarPath)&&
					new File(avatarPath).exists()){
				values.add(PARAMS_FILE, new FileSystemResource(avatarPath));
			}
			// These headers are written to the shared base client, so requests made after
			// registration keep the multipart Content-Type, the region from mcc and app-id "1"
			// until something rewrites them.
			mBaseRequestClient.setHeader(HEADER_CONTENT_TYPE,"multipart/form-data");
			// The region header comes from the mcc passed in, not from the stored country code.
			mBaseRequestClient.setHeader(HEADER_REGION_CODE,PhoneFormatterFactory.getCountryCodeFourDigits(mcc));
			mBaseRequestClient.setHeader(HEADER_APP_ID, "1");
			userRegisterResult = mBaseRequestClient.registerUserInfo(hostAction.getHostUrl(), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRegisterResult;
	}

	@Override
	public UserRegisterResult postForUserBindResult(String account, String mobile, String type, String osVersion,
													String language, String mcc, String appId, String authCode,
													String gender) {
		// This method has no try/catch, so any exception from the client reaches the caller,
		// unlike registration, which returns null.
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_MOBILE, mobile);
		values.add(PARAMS_DEVICE_TYPE, "2");
		values.add(PARAMS_AUTHCODE, authCode);
		values.add(PARAMS_COUNTRY_CODE, mcc);
		values.add(PARAMS_SEX,gender);
		values.add(PARAMS_LANGUAGE,language);
		// Like registration, this points the shared region header at the given mcc for later
		// base-client calls as well.
		mBaseRequestClient.setHeader(HEADER_REGION_CODE,PhoneFormatterFactory.getCountryCodeFourDigits(mcc));
		mBaseRequestClient.setHeader(HEADER_APP_ID, "1");
		return mBaseRequestClient.bindDeviceInfo(hostAction.getHostUrl(), values);
	}

	private String getSessionId() {
		// Falls back to the "session" key of the SessionSP preferences file, with an empty
		// default. The value read is cached in mSession, so preferences are read again only while
		// the field is still empty.
		if (Utils.isNull(mSession)) {
			Utils.debug("NetHandler getSessionId is null. Read SessionId From SP");
			mSession = mContext.getSharedPreferences("SessionSP", Context.MODE_PRIVATE).getString("session", "");
		}
		return mSession;
	}

	private String getCountryCode() {
		// Same lazy fallback as getSessionId, reading "phoneCode" from the UserInfoSP preferences
		// file and caching it in countryCode.
		if(Utils.isNull(countryCode)){
			Utils.debug("NetHandler getCountryCode is null. Read CountryCode From SP");
			countryCode = mContext.getSharedPreferences("UserInfoSP", Context.MODE_PRIVATE).getString("phoneCode", "");
		}
		return countryCode;
	}

	private void initAuthConnection(RestClientSupport restClient){
		// Swaps the RestTemplate request factory for one backed by HttpsClient.getNewHttpClient
		// and fixes the Host header. The cast requires the client to implement RestClientHeaders
		// as well; otherwise it throws ClassCastException. Every client prepared in this class
		// passes through here except the group client.
		restClient.getRestTemplate()
				.setRequestFactory(
						new HttpComponentsClientHttpRequestFactory(
								HttpsClient.getNewHttpClient()));
		((RestClientHeaders)restClient).setHeader(HEADER_HOST, "api.example");
	}

	@Override
	public BaseResult postForUserUploadResult(String nickname, String avatarUrl, String gender) {
		// Relies on the headers left on the base client by init, since none are set here.
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_NICKNAME, nickname);
		values.add(PARAMS_AVATAR_URL, avatarUrl);
		values.add(PARAMS_SEX,gender);
		return mBaseRequestClient.updateUserInfo(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForContactDeleteResult(String uid) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		// The uid goes under the "name" field.
		values.add(PARAMS_NAME, uid);
		return mBaseRequestClient.deleteContact(hostAction.getHostUrl(), values);
	}

	@Override
	public ContactResult getForUserQueryResult(String uid) {
		return mBaseRequestClient.queryUserInfo(hostAction.getHostUrl(), uid);
	}

	@Override
	public RecommendContactsResult getDuduContactsFromOtherApp(int page, int type, long timestamp, String token,
			String userId) {
		// The timestamp argument is not forwarded; page, type, token and userId go to the client
		// unchanged.
		return mBaseRequestClient.getDuduContactsFromOtherApp(hostAction.getHostUrl(), page, type, token, userId);
	}

	@Override
	public GroupResult postForGroupCreateResult(String uids, String name, String description, String avatarUrl,
			boolean validation) {
		// Avatar and description are left out when null, while the validation flag is always sent,
		// as "yes" or "no".
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_MEMBER, uids);
		values.add(PARAMS_NAME, name);
		if (Utils.isNotNull(avatarUrl))
			values.add(PARAMS_AVATAR_URL, avatarUrl);
		if (Utils.isNotNull(description)) {
			values.add(PARAMS_DESP, description);
		}
		if(validation){
			values.add(PARAMS_ENABLE_VALIDATE,"yes");
		}else{
			values.add(PARAMS_ENABLE_VALIDATE,"no");
		}
		return mBaseRequestClient.createGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public GroupResult getForGroupQueryResult(String groupId, String exclude) {
		return mBaseRequestClient.queryGroup(hostAction.getHostUrl(), groupId, exclude);
	}

	@Override
	public BaseResult postForGroupQuitResult(String groupId) {
		// Sends only the group id; the session header tells the server which user is quitting.
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		return mBaseRequestClient.quitGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public InviteContactResult postForGroupInviteResult(String groupId, String members) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_MEMBER, members);
		return mBaseRequestClient.invite2Group(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForGroupMemberDeleteResult(String groupId, String uids) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_MEMBER, uids);
		return mBaseRequestClient.removeGroupMember(hostAction.getHostUrl(), values);
	}

	@Override
	public GroupResult postForGroupContactsApproveResult(String groupId, String uids, String inviter) {
		// TextUtils.isEmpty treats null and "" alike, so either value selects the overload without
		// an inviter.
		return TextUtils.isEmpty(inviter)
				? mBaseRequestClient.approveGroupContact(hostAction.getHostUrl(), groupId, uids)
				: mBaseRequestClient.approveGroupContact(hostAction.getHostUrl(), groupId, uids, inviter);

	}

	@Override
	public BaseResult applyJoinGroup(String groupId, String msg) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_CONTENT, msg);
		values.add(PARAMS_GROUP_ID, groupId);
		// app-id is written to the base client again before the call, with the same "1" that init
		// sets.
		mBaseRequestClient.setHeader(HEADER_APP_ID, "1");
		return mBaseRequestClient.applyJoinGroup(hostAction.getHostUrl(), values);
	}

	private void setGroupClientHeader(String groupRegionCode) {
		// Sets the group region header, then the shared headers. getSessionId is read again here,
		// so a session loaded after init is still sent.
		mGroupClient.setHeader(HEADER_GROUP_REGION_CODE,groupRegionCode);
		setVideoClientHeader();
	}

	private void setRoomClientHeader(String roomRegionCode) {
		// app-id is written here and again in setVideoClientHeader with the same value, so calling
		// order has no effect on it.
		mGroupClient.setHeader(HEADER_ROOM_REGION_CODE,roomRegionCode);
		mGroupClient.setHeader(HEADER_APP_ID, "1");
		setVideoClientHeader();
	}

	private void setVideoClientHeader() {
		// The error handler is attached again on every call; the same handler instance is reused
		// each time.
		mGroupClient.setRestErrorHandler(mBaseErrorHandler);
		mGroupClient.setHeader(HEADER_CLIENT_SESSION, getSessionId());
		mGroupClient.setHeader(HEADER_CLIENT_VERSION, clientVersion);
		mGroupClient.setHeader(HEADER_API_VERSION, "1.0.0");
		mGroupClient.setHeader(HEADER_CONNECTION, HEADER_VALUE_CLOSE);
		mGroupClient.setHeader(HEADER_ACCEPT_ENCODING,
				HEADER_VALUE_ENCODING);
		mGroupClient.setHeader(HEADER_APP_ID, "1");
	}

	@Override
	public CreateGroupVideoResult postForCreateGroupVideoResult(String groupRegionCode, String groupId, String roomId,
			String attr) {
		// Headers must be in place before the call below, because the group client has no other
		// setup step.
		setGroupClientHeader(groupRegionCode);
		return mGroupClient.applyGroupVideoCall(hostAction.getHostUrl(), groupId, roomId, attr);
	}

	@Override
	public CreateGroupVideoResult postForGetGroupVideoInfoResult(String groupRegionCode, String groupId, String roomId) {
		setGroupClientHeader(groupRegionCode);
		// A null or empty roomId selects the overload that sends only the group id.
		return TextUtils.isEmpty(roomId)
				? mGroupClient.getGroupVideoCallInfo(hostAction.getHostUrl(), groupId)
				: mGroupClient.getGroupVideoCallInfo(hostAction.getHostUrl(), groupId, roomId);
	}

	@Override
	public CreateGroupVideoResult changeContactRoleInGroupVideo(String groupRegionCode, String groupId, int role,
			String attr) {
		setGroupClientHeader(groupRegionCode);

		return mGroupClient.changeContactRoleInGroupVideo(hostAction.getHostUrl(), groupId, role, attr);
	}

	@Override
	public VideoSceneResult createVideoScene(String roomRegionCode, String roomId, int videoType) {
		// Uses the room region header rather than the group one; both go through the same shared
		// header setup.
		setRoomClientHeader(roomRegionCode);
		return mGroupClient.createVideoScene(hostAction.getHostUrl(), roomId, videoType);
	}

	@Override
	public VideoSceneResult createVideoScene(@NonNull String roomRegionCode, @NonNull String roomId, @Nullable String groupId,
			int videoType) {
		setRoomClientHeader(roomRegionCode);
		// With no groupId this behaves like the three-argument createVideoScene above.
		return TextUtils.isEmpty(groupId)
				? mGroupClient.createVideoScene(hostAction.getHostUrl(), roomId, videoType)
				: mGroupClient.createVideoScene(hostAction.getHostUrl(), roomId, groupId, videoType);
	}

	@Override
	public VideoSceneResult stopVideoScene(String roomRegionCode, String roomId, String sceneId,
			String groupId) {
		setRoomClientHeader(roomRegionCode);
		// In the four-argument call groupId comes before sceneId, the reverse of this method's
		// parameter order.
		return TextUtils.isEmpty(groupId)
				? mGroupClient.stopVideoScene(hostAction.getHostUrl(), roomId, sceneId)
				: mGroupClient.stopVideoScene(hostAction.getHostUrl(), roomId, groupId, sceneId);
	}

	@Override
	public DuduConversation[] getForMessagesRetriveResult() {
		return mBaseRequestClient.retriveMessage(hostAction.getHostUrl());
	}

	@Override
	public DuduMessage[] getForMessageDetailRetriveResult(String contactId, int type) {
		return mBaseRequestClient.getDetailMessage(hostAction.getHostUrl(), contactId, type);
	}

	@Override
	public RequestVerifyCodeResult getForAuthCode(String countryCode, String mobile, String language, String sms, String msisdn) {
		// The auth-code client is prepared on every call, so a change of country code takes effect
		// on the next code request.
		initAuthCodeClientParams(countryCode);
		// This one timestamp string is both sent and hashed, so the two always agree.
		String timeStamp = Long.toString(System.currentTimeMillis());

		// For mobile 123 and timestamp 1000, the MD5 covers MD5_PREFIX followed by "1231000".
		String authKey = Utils.getMD5(MD5_PREFIX + mobile + timeStamp);
		
		return mCGAuthCodeClient.retriveAuthCode(hostAction.getHostUrl(), countryCode, mobile, timeStamp, authKey,
				language, sms, msisdn);
	}

	@Override
	public ContactsRetrieveResult getForContacts() {
		// Logs only whether a session header is set, not its value.
		Utils.debug("requestSession set:" + (mBaseRequestClient.getHeader(HEADER_CLIENT_SESSION) != null));
		return mBaseRequestClient.getAllContacts(hostAction.getHostUrl());
	}

	@Override
	public ContactResult postForContactAddResult(String mobile, String mcc, String message, int source) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_KEY, mobile);
		values.add(PARAMS_COUNTRY_CODE, mcc);
		values.add(PARAMS_ADD_MESSAGE, message);
		// Concatenating with "" turns the int into decimal text; a source of 3 is sent as "3".
		values.add(PARAMS_SOURCE, "" + source);
		return mBaseRequestClient.addCotact(hostAction.getHostUrl(), values);
	}

	@Override
	public ContactResult postForContactAddResult(String account, String message, int source) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_ID, account);
		values.add(PARAMS_ADD_MESSAGE, message);
		values.add(PARAMS_SOURCE, "" + source);
		return mBaseRequestClient.addCotactByIdOrAccount(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForGroupConversationTopResult(String groupId, boolean top) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_GROUP_TOP, top ? "yes" : "no");
		return mBaseRequestClient.updateGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForGroupNotDisturbResult(String groupId, boolean notDisturb) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_GROUP_NO_DISTURB, notDisturb ? "yes" : "no");
		return mBaseRequestClient.updateGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForGroupNeedValidationResult(String groupId, boolean enable) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_ENABLE_VALIDATE, enable ? "yes" : "no");
		return mBaseRequestClient.updateGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForGroupAvatarResult(String groupId, String avatar) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_AVATAR_URL, avatar);
		return mBaseRequestClient.updateGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForGroupNameAndDescriptionResult(String groupId, String name, String desc) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_GROUP_ID, groupId);
		values.add(PARAMS_NAME, name);
		values.add(PARAMS_DESP, desc);
		return mBaseRequestClient.updateGroup(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForConversationAddResult(String entityId, int type) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_ENTITY_ID, entityId);
		values.add(PARAMS_TYPE, Integer.toString(type));
		return mBaseRequestClient.addConversation(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForConversationRemoveResult(String entityId, int type) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_ENTITY_ID, entityId);
		values.add(PARAMS_TYPE, Integer.toString(type));
		return mBaseRequestClient.removeConversation(hostAction.getHostUrl(), values);
	}

	@Override
	public BlockListResult postForConversationQueryResult(String entityId) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_ENTITY_ID, entityId);
		return mBaseRequestClient.findConversation(hostAction.getHostUrl(), values);
	}

	@Override
	public MessagesRetrieveResult getForOfflineMessageRetriveResult(String lastMessageId, int length) {
		return mBaseRequestClient.retriveOfflineMessage(hostAction.getHostUrl(), lastMessageId, length);
	}

	@Override
	public ContactsRetrieveResult postForContactsUploadResult(String phones) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		// All phones travel as one string field; any joining is up to the caller.
		values.add(PARAMS_PHONE, phones);
		return mBaseRequestClient.addContacts(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postForTokenUpdateResult(String token, String provider) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_DEVICE_TYPE, "2");
		values.add(PARAMS_DEVICE_TOKEN, token);
		values.add(PARAMS_PROVIDER, provider);
		return mBaseRequestClient.updateToken(hostAction.getHostUrl(), values);
	}

    @Background
	@Override
	public void download(String url, String path,HttpDownloadListener callback) {
		try {
			boolean ret = downloadSync(url,path,callback);
			if(ret) {
				callback.success(0,null, 0);
			} else {
				callback.error(0,0, null, 0);
			}
		}catch(Throwable exp) {
			Utils.debug("download : " +exp.toString());

		}
	}

	/**
	 * Streams the body into "<path>.tmp" and renames it to path only after the byte count matches
	 * Content-Length. For "a.png" the data goes to "a.png.tmp" first, so a partial download never
	 * sits at the final path. If the server sends no length (-1), the counts never match, so the
	 * temp file is deleted and false is returned. The same happens for any status other than 200.
	 */
	public boolean downloadSync(String url, String path, HttpDownloadListener callback) {
		// Data is written next to the target path and renamed only on success, so the target never
		// holds a partial file.
		File temp =new File(path+".tmp");
		OutputStream os=null;
		try{
			// createNewFile does nothing if the temp file already exists; opening the
			// FileOutputStream then truncates it, so old bytes are not kept.
			temp.createNewFile();
			os =new FileOutputStream(temp);
			// A new client is created for each download, so no connection state is shared between
			// downloads.
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			// Headers are built here instead of taken from a REST client. The session and region
			// use the getters with preference fallback, and the version string is rebuilt in the
			// same form as clientVersion.
			httpGet.addHeader(HEADER_CLIENT_SESSION, getSessionId());
			httpGet.addHeader(HEADER_CLIENT_VERSION, "chatgameedu-" + mDevice.getVersionName());
			httpGet.addHeader(HEADER_API_VERSION, "1.0.0");
			httpGet.addHeader(HEADER_CONNECTION, HEADER_VALUE_CLOSE);
			httpGet.addHeader(HEADER_REGION_CODE,PhoneFormatterFactory.getCountryCodeFourDigits(getCountryCode()));
			httpGet.addHeader(HEADER_APP_ID, "1");
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode()==200){
				// getContentLength returns -1 when the server sends no length; that value reaches
				// the progress callback as the total and fails the size check below.
				long len = response.getEntity().getContentLength();
				InputStream is = response.getEntity().getContent();
				byte[] buff = new byte[8192];
				long writeLen = 0;
				int rc = 0;
				// read returns -1 at end of stream; the > 0 test also ends the loop on a
				// zero-length read.
				while( (rc = is.read(buff)) > 0 )
				{
					os.write(buff, 0, rc);
					writeLen+=rc;
					// Reports after every chunk. A 20000-byte body read in full buffers gives
					// 8192, 16384 and 20000 as the done size.
					callback.downloadProgress(0, len, writeLen, 0);
				}
				// The stream is closed before the size check, so the temp file is complete on disk
				// before it is deleted or renamed.
				os.close();
				Utils.debugFormat("Download over. expecte size:%d actual size:%d", len, writeLen);
                if(writeLen!=len){
                    temp.delete();
                    return false;
                }
				temp.renameTo(new File(path));
				return true;
			}
			// Any status other than 200 ends here: no body is read and the empty temp file is
			// removed.
			os.close();
			temp.delete();
			return false;
		}catch(Throwable exp){
			Utils.debug("download : " +exp.toString());
			// Closing again in the catch is guarded by the null check and swallows errors, so the
			// temp file is removed even if close fails.
			try {
				if(os!=null)os.close();
			} catch (Exception e) {
			}
			temp.delete();
			return false;
		}

	}

	@Override
	public int upload(String path, boolean upLoadToAvatarServer, final HttpUploadListener uploadLister) {
		try {
			boolean ret;
			// One-element array passed to httpUpload for the upload's id. It stays -1 unless
			// httpUpload writes it, and that value is returned only when httpUpload reports true.
			final int[] doIds = {-1};
			HashMap<String,String> head = new HashMap<String,String>();
			// Headers are collected in a map for IMService instead of set on a REST client; the
			// session and region come from the getters with preference fallback.
			head.put(HEADER_CLIENT_SESSION,getSessionId());
			head.put(HEADER_CLIENT_VERSION,clientVersion);
			head.put(HEADER_API_VERSION,"1.0.0");
			head.put(CONTENT_TYPE,"multipart/form-data");
			head.put(HEADER_CONTENT_DISPOSITION,"form-data; name=\"file\";");
			head.put(HEADER_CONNECTION,HEADER_VALUE_CLOSE);
			head.put(HEADER_REGION_CODE,PhoneFormatterFactory.getCountryCodeFourDigits(getCountryCode()));
			head.put(HEADER_APP_ID, "1");
			// The server is chosen by userMainUploadServer, then the path is added; an avatar
			// upload goes to that server followed by "/api/user/avatar/upload".
			ret = mIMService.httpUpload(hostAction.getUploadUrl(userMainUploadServer)
					+ (upLoadToAvatarServer?UPLOAD_URL_AVATAR:UPLOAD_URL), path, PARAMS_FILE, head, true, new HttpUploadListener() {
				@Override
				public void uploadProgress(int doId, long totalSize, long doneSize, int rfu) {
					uploadLister.uploadProgress(doId, totalSize, doneSize, rfu);
				}

				@Override
				public void success(int doId, Object result, int rfu) {
					uploadLister.success(doId,result,rfu);
				}

				@Override
				public void error(int doId, int errorCode, String errMsg, int rfu) {
					// The server is flipped before the caller's listener runs, so a retry started
					// from that listener already targets the other server.
					switchUploadServer();
					uploadLister.error(doId,errorCode,errMsg,rfu);
				}
			}, doIds);
			// -1 means the upload could not be started; success and failure after that arrive
			// through the listener.
			return ret?doIds[0]:-1;
		}catch(Throwable exp)
		{
			exp.printStackTrace();
			Utils.debug("upload : " + exp.toString());
			return -1;
		}
	}

	@Override
	public UploadFileResult upload(String path, boolean isAvatar) {
		UploadFileResult result = null;
		try {
			MultiValueMap<String, Object> values = new LinkedMultiValueMap<String, Object>();
			// set replaces any earlier value under "file", so exactly one file part is sent.
			values.set(PARAMS_FILE, new FileSystemResource(path));
			mUploadClient.setHeader(HEADER_CONTENT_TYPE,"multipart/form-data");
			mUploadClient.setHeader(HEADER_CLIENT_SESSION,getSessionId());
			mUploadClient.setHeader(HEADER_CLIENT_VERSION,clientVersion);
			mUploadClient.setHeader(HEADER_API_VERSION,"1.0.0");
			mUploadClient.setHeader(HEADER_CONNECTION,HEADER_VALUE_CLOSE);
			// Reads the countryCode field directly, so unlike getCountryCode there is no
			// preference fallback here.
			mUploadClient.setHeader(HEADER_REGION_CODE,PhoneFormatterFactory.getCountryCodeFourDigits(countryCode));
			mUploadClient.setHeader(HEADER_APP_ID, "1");
			// Rebuilds the request factory on every upload and fixes the Host header after the
			// other headers.
			initAuthConnection(mUploadClient);
			// Returns null after any exception; the catch also flips userMainUploadServer so the
			// next attempt uses the other URL.
			result = mUploadClient.uploadFile(hostAction.getUploadUrl(userMainUploadServer), isAvatar ? "avatar" : "default", values);
		} catch (Exception e) {
			switchUploadServer();
			Utils.debug("kUpload fail " + e.getMessage());
		}
		return result;
	}

	@Override
	public BlockUploadResult uploadFileBlock(String uploadId, byte[] data, int number, int chunks, String subfix,String missionId) {
		BlockUploadResult result = null;
		try {
			MultiValueMap<String, Object> values = new LinkedMultiValueMap<String, Object>();
			// upload_id is sent only when non-null; number and chunks are always sent as decimal
			// text.
			if (uploadId != null) {
				values.set("upload_id", uploadId);
			}

			values.set("number", String.valueOf(number));
			values.set("chunks", String.valueOf(chunks));
			// The in-memory part is named "1." plus the suffix, so suffix "mp4" gives "1.mp4".
			values.set(PARAMS_FILE, new MemoryFileBlockResource(data,"1."+subfix));
			mUploadClient.setHeader(HEADER_CONTENT_TYPE,"multipart/form-data");
			mUploadClient.setHeader(HEADER_CLIENT_SESSION,getSessionId());
			mUploadClient.setHeader(HEADER_CLIENT_VERSION,clientVersion);
			mUploadClient.setHeader(HEADER_API_VERSION,"1.0.0");
			mUploadClient.setHeader(HEADER_CONNECTION,HEADER_VALUE_CLOSE);
			mUploadClient.setHeader(HEADER_REGION_CODE,PhoneFormatterFactory.getCountryCodeFourDigits(countryCode));
			mUploadClient.setHeader(HEADER_APP_ID, "1");
			// missionId is sent as the transaction id for this block.
			mUploadClient.setHeader(HEADER_TRANSACTION_ID, missionId);
			initAuthConnection(mUploadClient);
			result = mUploadClient.uploadBlockFile(hostAction.getHostUrl(), values);
		} catch (Exception e) {
			Utils.debug("BlockUpload fail " + e.getMessage());
			// A failed block, like a failed whole-file upload, flips the upload server flag and
			// returns null.
			switchUploadServer();
		}
		return result;
	}

	@Override
	public FindContactsResult getForContactInfoRetrieveByMobileResult(String phone) {
		return mBaseRequestClient.getContactByMobile(hostAction.getHostUrl(), phone);
	}

	@Override
	public ContactResult postForModifyMobileResult(String phone, String authCode, String mcc) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		// The new number, its country code and the verification code are posted together.
		values.add(PARAMS_MOBILE, phone);
		values.add(PARAMS_AUTHCODE, authCode);
		values.add(PARAMS_COUNTRY_CODE, mcc);
		return mBaseRequestClient.modifyMobile(hostAction.getHostUrl(), values);
	}

	@Override
	public AvailableServerResult getForAvailableServersResult() {
		return mBaseRequestClient.queryAvailableServer(hostAction.getHostUrl());
	}

	@Override
	public ContactsRetrieveResult postForUploadWithNameResult(List<BasicNameValuePair> contactsList, boolean hashed) {
		JSONArray jsonArr = new JSONArray();
		if(contactsList!=null){
			// Each pair becomes a two-element JSON array of number then name. Pairs (123, Ann) and
			// (456, Bob) give [["123","Ann"],["456","Bob"]], and a null list sends [].
			for(int i=0;i<contactsList.size();i++){
				String contactNo = contactsList.get(i).getName();
				String name = contactsList.get(i).getValue();
				JSONArray arr = new JSONArray();
				arr.put(contactNo);arr.put(name);
				jsonArr.put(arr);
			}
		}
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_CONTACT, jsonArr.toString());
		// The hashed flag goes as "1" or "0".
		values.add(PARAMS_HASHED, hashed ? "1" : "0");
		return mBaseRequestClient.contactsUploadWithName(hostAction.getHostUrl(), values);
	}

	@Override
	public IsMobileNumberExistsResult getForIsMobileNumberExistsResult(String phone, String mcc) {
		// This client is fully prepared on every call, with the region taken from the mcc
		// argument.
		mIsMobileNumberExistsClient.setRestErrorHandler(mBaseErrorHandler);
		mIsMobileNumberExistsClient.setHeader(HEADER_CLIENT_SESSION,getSessionId());
		mIsMobileNumberExistsClient.setHeader(HEADER_CLIENT_VERSION,clientVersion);
		mIsMobileNumberExistsClient.setHeader(HEADER_API_VERSION,"1.0.0");
		mIsMobileNumberExistsClient.setHeader(HEADER_CONNECTION,HEADER_VALUE_CLOSE);
		mIsMobileNumberExistsClient.setHeader(HEADER_REGION_CODE, PhoneFormatterFactory.getCountryCodeFourDigits(mcc));
		mIsMobileNumberExistsClient.setHeader(HEADER_ACCEPT_ENCODING,HEADER_VALUE_ENCODING);
		mIsMobileNumberExistsClient.setHeader(HEADER_APP_ID, "1");
		// The request factory is installed after the headers; nothing in the header setup reads
		// it.
		initAuthConnection(mIsMobileNumberExistsClient);
		return mIsMobileNumberExistsClient.get(hostAction.getHostUrl(), phone, mcc);
	}

	@Override
	public CountryCodeResult getForCountryCodeResult() {
		// Unlike the mobile lookup, no region header is set on this client before fetching country
		// codes.
		mCGCountryCodeClient.setRestErrorHandler(mBaseErrorHandler);
		mCGCountryCodeClient.setHeader(HEADER_CLIENT_SESSION, getSessionId());
		mCGCountryCodeClient.setHeader(HEADER_CLIENT_VERSION, clientVersion);
		mCGCountryCodeClient.setHeader(HEADER_API_VERSION, "1.0.0");
		mCGCountryCodeClient.setHeader(HEADER_CONNECTION, HEADER_VALUE_CLOSE);
		mCGCountryCodeClient.setHeader(HEADER_ACCEPT_ENCODING, HEADER_VALUE_ENCODING);
		mCGCountryCodeClient.setHeader(HEADER_APP_ID, "1");
		initAuthConnection(mCGCountryCodeClient);
		return mCGCountryCodeClient.get(hostAction.getHostUrl());
	}

	@Override
	public CGExclusiveFunctionResult getExclusiveFunctionList(String model, String cgVersion) {
		return mBaseRequestClient.getExclusiveFunctionList(hostAction.getHostUrl(), model, cgVersion);
	}

	@Override
	public RadarLocationResult enterRadarLocation(double latitude, double longitude) {
		return mBaseRequestClient.enterRadarLocation(hostAction.getHostUrl(), latitude, longitude);
	}

	@Override
	public BaseResult exitRadarLocation() {
		return mBaseRequestClient.exitRadarLocation(hostAction.getHostUrl());
	}

	@Override
	public BaseResult keepRadarLocationAlive(double latitude, double longitude) {
		return mBaseRequestClient.keepRadarLocationAlive(hostAction.getHostUrl(), latitude, longitude);
	}

	@Override
	public BaseResult acceptFriend(String uid) {
		return mBaseRequestClient.acceptFriend(hostAction.getHostUrl(), uid);
	}

	@Override
	public RecommendContactsResult getRecommendContacts(long version, String search) {
		return mBaseRequestClient.getRecommendContacts(hostAction.getHostUrl(), version, search);
	}

	@Override
	public BaseResult clearFriendRequest() {
		return mBaseRequestClient.clearFriendRequest(hostAction.getHostUrl());
	}

	private void initBaseRequestClientParams(String countryCode) {
		Utils.debug("initBaseRequestClientParams");

		// Read first in every case, so an empty countryCode field is also filled from preferences.
		String tempCountryCode = getCountryCode();
		mBaseRequestClient.setRestErrorHandler(mBaseErrorHandler);
		// Uses mSession as passed to init, without the preference fallback of getSessionId.
		mBaseRequestClient.setHeader(HEADER_CLIENT_SESSION, mSession);
		mBaseRequestClient.setHeader(HEADER_CLIENT_VERSION, clientVersion);
		mBaseRequestClient.setHeader(HEADER_API_VERSION, "1.0.0");
		mBaseRequestClient.setHeader(HEADER_CONNECTION, HEADER_VALUE_CLOSE);
		// The argument wins when set; otherwise the stored or preference country code is used.
		mBaseRequestClient.setHeader(HEADER_REGION_CODE,
				PhoneFormatterFactory.getCountryCodeFourDigits(Utils.isNull(countryCode) ? tempCountryCode : countryCode));
		// Sets Content-Encoding to empty, replacing any gzip value left by uploadStatistics
		// whenever init runs again.
		mBaseRequestClient.setHeader(HEADER_CONTENT_ENCODING, "");
		mBaseRequestClient.setHeader(HEADER_ACCEPT_ENCODING, HEADER_VALUE_ENCODING);
		mBaseRequestClient.setHeader(HEADER_APP_ID, "1");
		// The base client gets the HTTPS request factory only here, so base-client calls made
		// before init use its default factory.
		initAuthConnection(mBaseRequestClient);

	}

	private void initAuthCodeClientParams(String countryCode) {
		Utils.debug("initAuthCodeClientParams");

		// Same region choice as the base client: the argument if set, else the stored or
		// preference value.
		String tempCountryCode = getCountryCode();
		mCGAuthCodeClient.setRestErrorHandler(mBaseErrorHandler);
		mCGAuthCodeClient.setHeader(HEADER_CLIENT_SESSION, mSession);
		mCGAuthCodeClient.setHeader(HEADER_CLIENT_VERSION, clientVersion);
		mCGAuthCodeClient.setHeader(HEADER_API_VERSION, "1.0.0");
		mCGAuthCodeClient.setHeader(HEADER_CONNECTION, HEADER_VALUE_CLOSE);
		mCGAuthCodeClient.setHeader(HEADER_REGION_CODE,
				PhoneFormatterFactory.getCountryCodeFourDigits(Utils.isNull(countryCode) ? tempCountryCode : countryCode));
		mCGAuthCodeClient.setHeader(HEADER_CONTENT_ENCODING, "");
		mCGAuthCodeClient.setHeader(HEADER_ACCEPT_ENCODING, HEADER_VALUE_ENCODING);
		mCGAuthCodeClient.setHeader(HEADER_APP_ID, "1");
		initAuthConnection(mCGAuthCodeClient);
		// device-id is sent only by the auth-code client.
		mCGAuthCodeClient.setHeader(HEADER_DEVICE_ID, device.getIMEI());

	}

	@Override
	public IsExistAccountResult postIsExistAccount(String account) {
		return mBaseRequestClient.isExistAccountId(hostAction.getHostUrl(), account);
	}

	@Override
	public BaseResult postUpdateAccountNickname(String account, String nickName) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		// The nickname goes under "nickName", with a capital N, not under "nickname".
		values.add(PARAMS_ACCOUNT, account);
		values.add(PARAMS_NICKNAME_, nickName);
		return mBaseRequestClient.updateAccountNickname(hostAction.getHostUrl(), values);
	}

	@Override
	public BaseResult postUpdateUserScore(String appId, String uid, String score) {
		// All three values go as given; the score is already text.
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add(PARAMS_APP_ID_, appId);
		values.add(PARAMS_ID, uid);
		values.add(PARAMS_SCORE, score);
		return mBaseRequestClient.updateUserScore(hostAction.getHostUrl(), values);
	}

	@Override
	public ContactsCharmResult getContactsCharm() {
		// The fixed "1" is passed as the request argument.
		return mBaseRequestClient.getContactsCharm(hostAction.getHostUrl(), "1");
	}

	@Override
	public BaseResult postModifyRemarkNickname(String toUserName, String remarkName,int appId) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		// The appId parameter is not sent; only the friend and the remark name are posted.
		values.add(PARAMS_FRIEND_ID, toUserName);
		values.add(PARAMS_CONTACT_NAME, remarkName);
		return mBaseRequestClient.postContactsNickname(hostAction.getHostUrl(), values);
	}

	@Override
	public void initParams() {
		// The session header on the base client serves as the "already set up" marker. Only when
		// it is missing does init run, with the stored session and phone code.
		if (mBaseRequestClient.getHeader(HEADER_CLIENT_SESSION) == null) {
			init(sessionSp.session().get(), userInfoSp.phoneCode().get());
		}

	}

	@Override
	public void sendGroupVideoHeartBeat(String groupId, String roomId) {
		// Fire and forget: the result is only logged, never returned.
		BaseResult result = mBaseRequestClient.sendGroupVideoHeartBeat(hostAction.getHostUrl(), groupId, roomId);
		if(result==null )
			Utils.debugFormat("sendGroupVideoHeartBeat fail %d", -1);
		else if(result.getResultCode() != 2000) {
			Utils.debugFormat("sendGroupVideoHeartBeat fail %d", result.getResultCode());
		}
	}

	@Override
	public BaseResult postUploadLog(String zipFilePath,String desc) {
		BaseResult baseResult = null;
		try{
			File file = new File(zipFilePath);
			// Nothing is sent when the file is missing, and null is returned; any exception also
			// ends in null.
			if( file!=null&&file.exists()){
				MultiValueMap<String, Object> values = new LinkedMultiValueMap<String, Object>();
				values.add("bugfile", new FileSystemResource(zipFilePath));
				// desc is URL-encoded as UTF-8 before it is added, so "a b" becomes "a+b".
				values.add("desc", URLEncoder.encode(desc,"UTF-8"));
				// Called without a host URL, unlike most requests here.
				baseResult = mBaseRequestClient.uploadLog(values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return baseResult;
	}

	@Override
	public LocationResult getLocationByIP() {
		return mBaseRequestClient.getLocationByIP(hostAction.getHostUrl());
	}

	@Override
	public ShareContentResult getShareContent(String scene, String toUserName,String source ) {
		// Joins language and country with an underscore, for example "en_US".
		String language = languageUtils.getCurrentLanguage() +"_" +languageUtils.getCurrentCountry();
		return mBaseRequestClient.getShareContent(hostAction.getHostUrl(), toUserName,scene,source, language);
	}

	@Override
	public DeviceTraversingResult getDeviceTraversing(String source) {
		String language = languageUtils.getCurrentLanguage() +"_" +languageUtils.getCurrentCountry() ;
		return mBaseRequestClient.getDeviceTraversing(hostAction.getHostUrl(), source, language);
	}

	@Override
	public BaseResult uploadStatistics(String eventsVersion,JSONArray eventsArr) {
		JSONObject sObj=new JSONObject();
		// If a put fails, the trace is printed and the object is sent with only the keys added
		// before the failure.
		try {
			sObj.put("type",eventsVersion);
			sObj.put("content",eventsArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is the JSON {type, content} as UTF-8 bytes.
		byte[] input = sObj.toString().getBytes(Charset.forName("UTF-8"));
		// This header stays on the shared base client for later calls until
		// initBaseRequestClientParams sets it back to empty.
		mBaseRequestClient.setHeader(HEADER_CONTENT_ENCODING, "gzip");
		return mBaseRequestClient.uploadStatistics(hostAction.getHostUrl(),input);
	}

	@Override
	public BaseResult logout() {
		return mBaseRequestClient.logout(hostAction.getHostUrl());
	}

	@Override
	public FileExist getImageUploaded(String md5) {
		Utils.debug("ImageMD5:"+md5);
		// The lookup goes to the upload server currently chosen by userMainUploadServer, so after
		// a failure it asks the other server.
		FileExist baseResult = mBaseRequestClient.getImageUploaded(hostAction.getUploadUrl(userMainUploadServer), md5);
		return baseResult;
	}
	
	private void switchUploadServer() {
		// Only upload failures call this; a success does not reset the flag, so the server last
		// switched to stays in use.
		userMainUploadServer = !userMainUploadServer;
	}

	@Override
	public String getSettingConfig(String brand, String model,
			String subVersion) {
		Utils.debugFormat("PermissionSetting brand:%s model:%s subVersion:%s ",brand,model,subVersion);
		// Brand, model and sub-version are logged, then passed through unchanged.
		return mBaseRequestClient.getSettingConfig(hostAction.getHostUrl(), brand, model, subVersion);
		
	}

	@Override
	public MediaLibConfig getMediaLibConfig(String device, String model, String vendor) {
		Utils.debugFormat("PermissionSetting device:%s model:%s vendor:%s ",device,model,vendor);
		return mBaseRequestClient.getMediaLibConfig(hostAction.getHostUrl(), device, model, vendor);
	}

	@Override
	public CostumeResult getMyCostumes() {
		return mBaseRequestClient.getMyCostumes(hostAction.getHostUrl());
	}

	@Override
	public CostumeInfoResult getCostumeInfo(String costumeName) {
		return mBaseRequestClient.getCostumeDownloadUrl(hostAction.getHostUrl(), costumeName);
	}

	@Override
	public BaseResult sendSystemCmd(String type, JSONObject jsonObject) {
		JSONObject sObj=new JSONObject();
		// Builds {type, info}; a failed put is printed and the partial object is still sent.
		try {
			sObj.put("type",type);
			sObj.put("info",jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent as UTF-8 bytes with no change to Content-Encoding, so whatever value the base
		// client last had is used.
		byte[] input = sObj.toString().getBytes(Charset.forName("UTF-8"));

		return mBaseRequestClient.sendSystemCmd(hostAction.getHostUrl(),input);
	}

	@Override
	public CountryData[] getCountryDatasUpdate() {
		// Called without a host URL, unlike most requests here.
		return mBaseRequestClient.getCountryDatasUpdate();
	}

	@Override
	public DownloadEmojiHashCode getEmojiHashCode() {
		return mBaseRequestClient.getEmojiHashCode(hostAction.getHostUrl());
	}

	@Override
	public CommonResult<BeautySetup> getBeautySetup(String regionCode) {
		return mBaseRequestClient.getBeautySetup(hostAction.getHostUrl(), regionCode);
	}

	@Override
	public BaseResult updateLocale(Locale locale) {
		// Sends the Locale's language and country codes; Locale("zh", "CN") sends "zh" and "CN".
		return mBaseRequestClient.updateLocale(hostAction.getHostUrl(), locale.getLanguage(), locale.getCountry());
	}

	@Override
	public VideoShareResult getVideoShareUrl(String coverUrl, String audioUrl, String videoUrl, String jumpId, long duration,
			String owner, long msgId, int type, String toUserName, boolean front) {
		// The format is always "ts", and the fourth argument is always null.
		String format = "ts";
		// The single-argument URLEncoder.encode uses the platform default charset. The duration is
		// multiplied by 1000, so 12 is sent as "12000".
		return mBaseRequestClient.getVideoShareUrl(hostAction.getHostUrl(), URLEncoder.encode(coverUrl),
				URLEncoder.encode(audioUrl), URLEncoder.encode(videoUrl), null,
				jumpId, String.valueOf(duration * 1000l), format, owner, String.valueOf(msgId),
				String.valueOf(type), toUserName, front ? "true" : "false");
	}

	@Override
	public void cancelBlockUpload(String uploadId) {
		mBaseRequestClient.cancelBlockUpload(hostAction.getHostUrl(), uploadId);
	}

	@Override
	public FaceTemplateResult getFaceTemplates(int sex) {
		return mBaseRequestClient.getFaceTemplates(hostAction.getHostUrl(), sex);
	}

	@Override
	public BaseResult postForContactNotDisturb(String accountId, boolean notDisturb) {
		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		// Reuses the conversation endpoints with type 1: turning not-disturb on adds the entry,
		// turning it off removes it.
		values.add(PARAMS_ENTITY_ID, accountId);
		values.add(PARAMS_TYPE, Integer.toString(1));
		return notDisturb ? mBaseRequestClient.addConversation(hostAction.getHostUrl(), values)
				: mBaseRequestClient.removeConversation(hostAction.getHostUrl(), values);
	}

	@Override
	public UserRegisterResult thirdPartyLogin(String id, String nickname, int source, int deviceType, String language,
			String phoneCode, String osVersion, String publicKey, String cert, int sex, String avatar) {
		UserRegisterResult userRegisterResult = null;
		try {
			MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
			values.add(PARAMS_ID, id);
			// The public key goes under "publickey", not the public_key constant.
			values.add("publickey", publicKey);
			values.add(PARAMS_CERT, cert);
			values.add(PARAMS_DEVICE_TYPE, "2");
			values.add(PARAMS_SOURCE, String.valueOf(source));
			values.add(PARAMS_COUNTRY_CODE, phoneCode);
			values.add(PARAMS_NICKNAME, nickname);
			values.add(PARAMS_SEX, String.valueOf(sex));
			values.add(PARAMS_LANGUAGE, language);
			values.add(PARAMS_AVATAR_URL, avatar);
			mBaseRequestClient.setHeader(HEADER_CONTENT_TYPE,"multipart/form-data");
			mBaseRequestClient.setHeader(HEADER_APP_ID, "1");
			// Replaces the shared session header with the last session from configHandler, and
			// later base-client calls keep it until init runs again.
			mBaseRequestClient.setHeader(HEADER_CLIENT_SESSION, configHandler.getLastSession());
			// Returns null if building the form or the request throws.
			userRegisterResult = mBaseRequestClient.thirdPartyLogin(hostAction.getHostUrl(), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRegisterResult;
	}

	@Override
	public UserRegisterResult oauthLogin(int accountType, String authCode) {
		// type 13 goes through the Facebook login endpoint
		return accountType == 13 ? mBaseRequestClient.facebookLogin(hostAction.getHostUrl(), String.valueOf(accountType), authCode)
				: mBaseRequestClient.oauthLogin(hostAction.getHostUrl(), String.valueOf(accountType), authCode);
	}

	@Override
	public WeChatAccessTokenResult retrieveWeChatAccessToken(String code) {
		return null;
	}

	@Override
	public WeChatUserInfo retrieveWeChatUserInfo(String accessToken, String openId) {
		// Called without a host URL; the token and open id go straight to the client.
		return mBaseRequestClient.retrieveWeChatUserInfo(accessToken, openId);
	}

	@Override
	public BaseContact searchContactByAccount(String account) {
		// A null result from the client gives a null contact.
		ServerContactResult result = mBaseRequestClient.searchContactByAccount(hostAction.getHostUrl(), account);
		BaseContact contact = null;
		if (result != null) {
			ContactResult contactResult = result.getContactResult();
			GroupResult groupResult = result.getGroupResult();
			// With neither part present, a bare BaseContact carries only the result code.
			if (contactResult == null && groupResult == null)
				contact = new BaseContact();
			if (contactResult != null)
				contact = contactResult.toDuduContact();
			// The group check comes last, so when both parts are present the group result wins.
			if (groupResult != null)
				contact = groupResult.toDuduGroup();
			contact.setResultCode(result.getResultCode());
		}
		return contact;
	}

}
