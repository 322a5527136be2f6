/*
 * Holds address templates for backend requests. Most start with a {url} placeholder for the server
 * base and name further values as {name} placeholders in the query or, in a few cases, the path.
 * The strings do no substitution or encoding themselves, so callers must replace every placeholder
 * and encode values that hold spaces, '&' or '='; a placeholder left unreplaced goes out as
 * literal braces. A few addresses are absolute and ignore {url}, and the costume download uses a
 * %s slot for String.format instead.
 */
package me.torrenor.mobileedu.constant;

public class HttpUrls {

    /**
     * Absolute address not built on {url}, so changing the backend base leaves it untouched.
     */
    public static final String CRASH_UPLOAD_NATIVE              = "http://crash.vendor.example/upload_t";

	/**
	 * Needs only {url} replaced; it has no query placeholders.
	 */
	public static final String URL_UPLOAD_STATISTIC 			= "{url}/api/statistic";

    public static final String URL_UPLOOD_LOG = "http://crash.vendor.example/upload_bug";

    /**
     * Base folder on a fixed file host with no trailing slash, so appending a file name needs a
     * '/' separator.
     */
    public static final String URL_FILE_EMOJI = "http://cdn.vendor.example/img/4/emoji";

    public static final String URL_FILE_GIF = "http://cdn.vendor.example/img/1/face_gif";

	public static final String URL_FILE_COUNTRIES = "http://cdn.vendor.example/json/countries.json";

	/**
	 * Filled with String.format, not {name} replacement; for id abc the path ends in
	 * costume/abc.zip.
	 */
	public static final String URL_COSTUME_DOWNLOAD = "http://static.vendor.example/costume/%s.zip";

	/**
	 * Two literals joined into one string; besides {url} it needs seven values, and the query key
	 * localnumber takes the placeholder spelled {localNumber}, so callers must use the
	 * placeholder's casing.
	 */
	public static final String URL_AUTH_CODE                    = "{url}/api/phone/authcode?countrycode={countrycode}" +
			"&mobile={mobile}&currentTime={currentTime}&authkey={authkey}&language={language}&type={type}&localnumber={localNumber}";

	public static final String URL_SEARCH_EDU_CONTACT           = "{url}/api/user/account?account={account}";


	public static final String URL_UPDATE_NICKNAME_ACCOUNT			= "{url}/api/user/update";

	public static final String URL_USER_MODIFY                  = "{url}/api/user/upload";

	public static final String URL_IS_ACCOUNT_EXIST             = "{url}/api/user/account_exist?account={account}";

	/**
	 * Enter, keepalive and logout share the neighbour path; the first two take the same {lat} and
	 * {lon} pair, logout takes none.
	 */
	public static final String URL_RADAR_LOCATION_ENTER			= "{url}/api/user/neighbour?lat={lat}&lon={lon}";


	public static final String URL_RADAR_LOCATION_ALIVE			= "{url}/api/user/neighbour/keepalive?lat={lat}&lon={lon}";


	public static final String URL_RADAR_LOCATION_EXIT			= "{url}/api/user/neighbour/logout";

	public static final String URL_LOCATION_BY_IP				= "{url}/api/user/location";

	public static final String URL_COUNTRY_CODE					= "{url}/api/user/country_code";

	public static final String URL_REGISTER						= "{url}/api/user/register";

	public static final String URL_LOGIN                         = "{url}/api/user/bind/device";

	public static final String URL_OAUTH2_LOGIN 				= "{url}/api/user/oauth2_login?which={loginType}&code={authCode}";

	/**
	 * Same path and placeholders as URL_OAUTH2_LOGIN with a fixed useToken=1 appended.
	 */
	public static final String URL_FACEBOOK_LOGIN				= "{url}/api/user/oauth2_login?which={loginType}&code={authCode}&useToken=1";


	public static final String URL_LOGOUT                       = "{url}/api/user/logout";

	public static final String URL_TOKEN_UPDATE					= "{url}/api/device/token";

	public static final String URL_CONTACTS_UPLOAD				= "{url}/api/contacts/upload";

	public static final String URL_CONTACTS_UPLOAD_WITH_NAME    = "{url}/api/contacts/upload_with_name";

	public static final String URL_CONTACTS                     = "{url}/api/contacts";

	public static final String URL_FRIEND_ACCEPT				= "{url}/api/friend/accept?user={user}";

	public static final String URL_FRIEND_RECOMMEND				= "{url}/api/friend/recommend?timestamp={timestamp}&source={source}";

	public static final String URL_REQUEST_CLEAR				= "{url}/api/friend/request/clear";

	public static final String URL_CONTACT_ADD_BY_ID            = "{url}/api/contact/addFriend";

	public static final String URL_CONTACT_ADD                  = "{url}/api/contact/add";

	public static final String URL_CONTACT_DEL                  = "{url}/api/contact/del";

	public static final String URL_GROUP_CREATE          		= "{url}/api/group/create";

	public static final String URL_GROUP_INVITE          		= "{url}/api/group/invite";

	public static final String URL_GROUP_UPDATE          		= "{url}/api/group/update";

	/**
	 * Both {groupId} and {exclude} must be filled.
	 */
	public static final String URL_GROUP_QUERY          		= "{url}/api/group/get?groupId={groupId}&exclude={exclude}";

	public static final String URL_GROUP_EXIT          		    = "{url}/api/group/exit";

	public static final String URL_GROUP_REMOVE          		= "{url}/api/group/remove";

	public static final String URL_SYSTEM_CMD				    = "{url}/api/system/cmd";

	/**
	 * key=exclusiveList is fixed text; only {model} and {cgVersion} vary.
	 */
	public static final String URL_EXCLUSIVE_FUNCTION			= "{url}/api/system/settings?key=exclusiveList&device_model={model}&cg_version={cgVersion}";

	public static final String URL_CONTACT_CHARM         		= "{url}/api/user/board?app_id={appId}";

	public static final String URL_CONTACT_NAME          		= "{url}/api/contact/name";

	/**
	 * Same path as URL_CONTACT_NAME but with its values in the query; {remark} needs encoding if
	 * it holds spaces or '&'.
	 */
	public static final String URL_UPDATE_REMARK				= "{url}/api/contact/name?friend_id={uid}&contact_name={remark}&app_id={appId}";

	public static final String URL_CONVERSATION_ADD				= "{url}/api/user/conversation/add";

	public static final String URL_MESSAGE_RETRIVE				= "{url}/api/user/message";

	public static final String URL_MESSAGE_OFFLINE				= "{url}/api/user/message/msg_snap?last_message_id={lastMessageId}&length={length}";

    public static final String URL_MESSAGE_DETAIL				= "{url}/api/user/message/detail?sender={senderUid}&type={type}";

	public static final String URL_CONVERSATION_FIND			= "{url}/api/user/conversation/find";

	public static final String URL_CONVERSATION_REMOVE			= "{url}/api/user/conversation/remove";

	public static final String URL_CONTACT_FIND          		= "{url}/api/user?id={uid}";

	/**
	 * range=all is fixed in the template; only {mobile} varies.
	 */
	public static final String URL_CONTACT_INFO					= "{url}/api/user/mobile?mobile={mobile}&range=all";

	public static final String URL_MOBILE_IS_EXIST              = "{url}/api/user/exist?mobile={mobile}&countrycode={countrycode}";

	/**
	 * The query key source takes the {type} placeholder, so callers fill type, not source.
	 */
	public static final String URL_CONTACT_FROM_OTHER_APP		= "{url}/api/friend/recommend/otherApp?page={page}&source={type}&access_token={token}&other_app_user_id={userId}";

	public static final String URL_AVAILABLE_SERVER				= "{url}/api/server/addr";

	public static final String URL_EXPRESSION_LIST          	= "{url}/api/user/expression_list";

	public static final String URL_UPTATE_SCORE          		= "{url}/api/user/update_score";

	public static final String URL_POST_UPDATE_LOCALE          	= "{url}/api/user/updatelocale?language={language}&country={country}";

	/**
	 * The query key upload_id takes the camel-case placeholder {uploadId}.
	 */
	public static final String URL_CANCEL_UPLOAD_BLOCK			= "{url}/api/file/multipart/abortUpload?upload_id={uploadId}";

	public static final String URL_UPLOAD_BLOCK					= "{url}/api/file/multipart/upload";

	public static final String URL_UPLOAD_FILE					= "{url}/api/file/upload?uploadType={uploadType}";

	public static final String URL_GET_IMAGE_UPLOADED			= "{url}/api/file/exist?md5={md5}";

	/**
	 * The largest template: twelve query placeholders plus {url}, split across two literals;
	 * URL-valued fields such as {audioUrl} hold ':' and '/' and are placed into the query exactly
	 * as the caller supplies them.
	 */
	public static final String URL_GET_VIDEO_SHARE_URL			= "{url}/api/share/video?front={front}&audio_url={audioUrl}&cover_url={coverUrl}&video_url={videoUrl}&desc={desc}&jump_id={jumpId}" +
			                                                      "&duration={duration}&format={format}&owner={owner}&msg_id={msgId}&type={type}&to_user_name={toUserName}";

    public static final String URL_MOBILE_MODIFY                = "{url}/api/user/modify_mobile";

	public static final String URL_SEND_SMS 					= "{url}/api/sms/send";

	public static final String URL_GET_SHARE_CONTENT 			= "{url}/api/user/invitation?type={type}&receiver={receiver}&source={source}&lang={lang}";

    /**
     * 第三方登录接口
     */
    public static final String URL_THIRD_PARTY_LOGIN            = "{url}/api/user/oauth/login";

	/**
	 * Absolute address for an OAuth 2 authorization-code exchange on an external host, not on
	 * {url}; the filled string carries {secret}, an app credential.
	 */
	public static final String URL_WECHAT_GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid={appid}" +
			"&secret={secret}&code={code}&grant_type=authorization_code";

	/**
	 * Takes the access token and open id, the two values returned by the exchange above, so it can
	 * only follow that call.
	 */
	public static final String URL_WECHAT_GET_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token={accessToken}&openid={openId}";

	/**
	 * Five device values; {cpuCount} fills key num and {cpuFreq} fills key hz.
	 */
	public static final String URL_PHONE_INFO                    = "{url}/api/cpu?num={cpuCount}&hz={cpuFreq}&manu={manufacture}&model={model}&brand={brand}";

	public static final String URL_EMOJI_HASHCODE				= "{url}/jump/emoji/md5sum";

	public static final String URL_MY_COSTUMES					= "{url}/jump/costume";

	/**
	 * Uses /jump rather than /api, and puts {id} in the path instead of the query.
	 */
	public static final String URL_GET_COSTUME_INFO			= "{url}/jump/costume/{id}";

	/**
	 * 美颜相机配置接口
	 */
	public static final String URL_GET_BEAUTY_SETUP                 = "{url}/api/beauty/region/{country}";

	public static final String URL_GET_FACE_TEMPLATES               = "{url}/api/attach/emotion?gender={gender}";

	public static final String URL_GET_MEDIA_CONFIG                 = "{url}/api/attach/model/setting?device={device}&model={model}&vendor={vendor}";
	

	public static final String URL_GET_SETTING_CONFIG                 = "{url}/api/attach/client/setting?brand={brand}&model={model}&subVersion={subVersion}";

	/**
	 * 获取音视频群聊信息
	 */
	public static final String URL_GET_GROUP_VIDEO_INFO 			= "{url}/api/mcu/call/info?groupId={groupId}&roomId={roomId}";

	/**
	 * Same path as URL_GET_GROUP_VIDEO_INFO without {roomId}, so the request names only the group.
	 */
	public static final String URL_GET_CURRENT_GROUP_VIDEO_INFO	= "{url}/api/mcu/call/info?groupId={groupId}";

	/**
	 * Lists roomId before groupId, the reverse of the info calls; order in the query does not
	 * affect placeholder filling.
	 */
	public static final String URL_GROUP_VIDEO_KEEP_ALIVE		= "{url}/api/mcu/call/heartbeat?roomId={roomId}&groupId={groupId}";

	/**
	 * 申请发起群视频通话
	 */
	public static final String URL_APPLY_VIDEO_GROUP_CALL		=  "{url}/api/mcu/call/apply?groupId={groupId}&roomId={roomId}&attr={attr}";

	/**
	 * 更改用户角色
	 */
	public static final String URL_CHANGE_CONTACT_ROLE			= "{url}/api/mcu/call/role/change?groupId={groupId}&role={role}&attr={attr}";

	/**
	 * 入会申请
	 */
	public static final String URL_APPLY_JOIN_GROUP             = "{url}/api/group/apply";

	/**
	 * 群加入申请审批
	 */
	public static final String URL_GROUP_APPROVE				= "{url}/api/group/audit?groupId={groupId}&approve={approve}&inviter={inviter}";

	/**
	 * 入会申请审批
	 */
	public static final String URL_GROUP_APPLY_APPROVE			= "{url}/api/group/audit/apply?groupId={groupId}&applicantId={applicantId}";


    public static final String URL_GET_DEVICE_TRAVERSING = "{url}/api/traversing/device?id={id}&locale={locale}";

	/**
	 * 申请场景接口
	 */
	public static final String URL_APPLY_VIDEO_SCENE            = "{url}/api/mcu/call/scene/apply?room_id={roomId}&scene={scene}";

    /**
     * URL_APPLY_VIDEO_SCENE plus group_id; query keys use snake case while placeholders use camel
     * case, e.g. room_id={roomId}.
     */
    public static final String URL_APPLY_GROUP_VIDEO_SCENE      = "{url}/api/mcu/call/scene/apply?room_id={roomId}&scene={scene}&group_id={groupId}";

	public static final String URL_STOP_VIDEO_SCENE             = "{url}/api/mcu/call/scene/finish?room_id={roomId}&scene_id={sceneId}";

	/**
	 * Group counterpart of URL_STOP_VIDEO_SCENE, differing only by the added group_id.
	 */
	public static final String URL_STOP_GROUP_VIDEO_SCENE       = "{url}/api/mcu/call/scene/finish?room_id={roomId}&scene_id={sceneId}&group_id={groupId}";
}
