/*
 * Sends one blocking HTTP request per method through a shared Spring RestTemplate and hands back
 * the decoded response body, mostly for the app's own server and a few fixed external addresses.
 * Each request method builds fresh HttpHeaders from the shared availableHeaders map. It wraps
 * them, plus an optional form map or byte array body, in an HttpEntity, puts its URI template
 * variables in a name-keyed map, then calls exchange and returns getBody(). Most templates start
 * with {url}, so the caller passes the server base on every call and rootUrl, which starts empty,
 * is glued in front of it. Headers must be stored with setHeader before a request is made, because
 * each request copies them at call time. A NestedRuntimeException from a request goes to
 * restErrorHandler when one is set, and the method then returns null; otherwise it is rethrown.
 */
package me.torrenor.mobileedu.net.client;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.model.BeautySetup;
import me.torrenor.mobileedu.model.CommonResult;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.model.DownloadEmojiHashCode;
import me.torrenor.mobileedu.net.client.me.torrenor.mobileedu.model.CommonResult_BeautySetup;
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

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Implements CGBaseClient by hand-rolling each endpoint as a near-identical method, so adding an
 * endpoint means copying one of these blocks and changing only the URL template, the HTTP method,
 * the variable map and the response class.
 */
public class CGBaseClient_
    implements CGBaseClient
{

    /**
     * Every request in this class goes through this one template, so the converters and request
     * factory installed by the constructor apply to all of them until setRestTemplate swaps it
     * out.
     */
    private RestTemplate restTemplate;
    /**
     * Holds whichever credential was set last by setHttpBasicAuth, setBearerAuth or
     * setAuthentication; each of those overwrites the previous value rather than adding to it.
     */
    private HttpAuthentication authentication;
    /**
     * Cookie values keyed by cookie name; getCookie and setCookie read and write it, and a name
     * holds a single value, so setting it again replaces the earlier one.
     */
    private HashMap<String, String> availableCookies;
    /**
     * Source of the per-request header values: request methods look up a fixed list of names here
     * on every call, so a value changed with setHeader affects the next request, and a name that
     * was never set comes back from the map as null.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Prepended with concat to every relative URL template; since it starts as the empty string,
     * the concatenation leaves the template unchanged and the {url} variable alone supplies the
     * base address.
     */
    private String rootUrl;
    /**
     * Optional sink for request failures; when it is non-null a caught NestedRuntimeException is
     * passed here instead of being rethrown, and the calling method returns its null default.
     */
    private RestErrorHandler restErrorHandler;

    {
        // This instance initializer runs before the constructor body, which is why restTemplate
        // already exists when the constructor starts appending converters to it.
        restTemplate = new RestTemplate();
        availableCookies = new HashMap<String, String>();
        availableHeaders = new HashMap<String, String>();
        // Starting from an empty string keeps rootUrl.concat(...) from ever failing on null and
        // makes the templates behave as if they began with {url} directly.
        rootUrl = "";
    }

    /**
     * Wires the template for this app: four custom converters are appended and the connection
     * factory is taken from AppRequestFactory_, the only use made of the Context.
     */
    public CGBaseClient_(Context context) {
        // RestTemplate's default constructor already registers its own converters, and conversion
        // tries the list in order, so these appended converters are consulted only for media and
        // Java types that the earlier defaults do not claim.
        restTemplate.getMessageConverters().add(new CGByteArrayMessageConverter());
        restTemplate.getMessageConverters().add(new CGFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new CGHttpMessageConverter());
        restTemplate.getMessageConverters().add(new CGHttpTextMessageConverter());
        // All connections are opened through this factory, so timeouts and transport behaviour
        // come from it rather than from RestTemplate defaults.
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    /**
     * Exposes the live template, so converters or interceptors added by a caller affect every
     * later request made by this client.
     */
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Replacing the template drops the converters and request factory that the constructor
     * installed unless the new template was set up the same way.
     */
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Builds a Basic credential from the pair and stores it in authentication, replacing any
     * bearer or custom credential set before.
     */
    public void setHttpBasicAuth(String username, String password) {
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    /**
     * The token parameter is final so the anonymous subclass below can capture it; later changes
     * to the caller's variable cannot reach the stored credential.
     */
    public void setBearerAuth(final String token) {
        this.authentication = new HttpAuthentication() {


            @Override
            public String getHeaderValue() {
                // Produces the Authorization value by plain concatenation, so a token of abc gives
                // "Bearer abc" and a null token gives "Bearer null".
                return "Bearer "+token;
            }

        };
    }

    /**
     * Accepts any HttpAuthentication, including null, and stores it as is, overwriting the
     * credential from either helper above.
     */
    public void setAuthentication(HttpAuthentication authentication) {
        this.authentication = authentication;
    }

    /**
     * Plain map lookup: returns null for a cookie name that was never set.
     */
    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    /**
     * Returns the value that the request methods will copy for this name, or null if setHeader was
     * never called with it.
     */
    public String getHeader(String headerName) {
        return availableHeaders.get(headerName);
    }

    /**
     * Stores or replaces one cookie value; HashMap also accepts a null name or value here.
     */
    public void setCookie(String cookieName, String cookieValue) {
        availableCookies.put(cookieName, cookieValue);
    }

    /**
     * Sets the value that the request methods copy on their next call; a header is only sent if a
     * request method looks up this exact name, because the names are fixed in each method.
     */
    public void setHeader(String headerName, String headerValue) {
        availableHeaders.put(headerName, headerValue);
    }

    /**
     * Passing null restores the default behaviour of rethrowing request failures to the caller.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * @param {url}
     * @return DownloadEmojiHashCode
     */
    public DownloadEmojiHashCode getEmojiHashCode(String url) {
        // Starts as null so that a failure consumed by restErrorHandler leaves the method
        // returning null instead of a partial result.
        DownloadEmojiHashCode result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Each call builds new HttpHeaders, so nothing from one request leaks into the next;
            // only the shared availableHeaders map carries state between calls.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // The eight lookups below copy the current values by name; a key missing from
            // availableHeaders gives null from the map and is passed to set as such.
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // A GET carries no body, so the entity wraps only the headers.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            // Template variables are matched by name, not position, so the order of the puts does
            // not matter, but every {name} in the template needs a key here.
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The url argument replaces {url} at the front of the template, so a base B is
            // requested as B/jump/emoji/md5sum; the response body is read into
            // DownloadEmojiHashCode by the first converter that can.
            ResponseEntity<DownloadEmojiHashCode> response = restTemplate.exchange(rootUrl.concat("{url}/jump/emoji/md5sum"), HttpMethod.GET, httpEntity, DownloadEmojiHashCode.class, urlVariables_);
            // getBody() may be null even on success if the server sent no body, so callers see
            // null for both an empty reply and a handled failure.
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                // With a handler set, the exception is reported and swallowed, execution falls
                // through and the method returns the null from its first line.
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                // Without a handler, the original exception propagates unchanged to the caller.
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {page}
     * @param {type}
     * @param {userId}
     * @param {token}
     * @param {url}
     * @return RecommendContactsResult
     */
    public RecommendContactsResult getDuduContactsFromOtherApp(String url, int page, int type, String token, String userId) {
        // Fetches a page of recommended contacts tied to an account in another app, using the same
        // header-copy and error pattern as every request method here.
        RecommendContactsResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // page and type are ints; the template expansion turns them into their decimal text,
            // so page 2 and type 1 appear as page=2 and source=1.
            urlVariables_.put("page", page);
            urlVariables_.put("type", type);
            urlVariables_.put("userId", userId);
            urlVariables_.put("url", url);
            urlVariables_.put("token", token);
            // Note the name mapping: the type argument fills the source query parameter, token
            // fills access_token and userId fills other_app_user_id.
            ResponseEntity<RecommendContactsResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/friend/recommend/otherApp?page={page}&source={type}&access_token={token}&other_app_user_id={userId}"), HttpMethod.GET, httpEntity, RecommendContactsResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {account}
     * @param {url}
     * @return ServerContactResult
     */
    public ServerContactResult searchContactByAccount(String url, String account) {
        // Looks up a single user by account string on the server and returns the decoded
        // ServerContactResult, or null when a handled failure occurred.
        ServerContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("account", account);
            // The account value is substituted into the account query parameter of the
            // user/account endpoint.
            ResponseEntity<ServerContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/account?account={account}"), HttpMethod.GET, httpEntity, ServerContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {senderUid}
     * @param {type}
     * @param {url}
     * @return DuduMessage[]
     */
    public DuduMessage[] getDetailMessage(String url, String senderUid, int type) {
        // Returns an array rather than a wrapper object because the body is decoded straight into
        // DuduMessage[].
        DuduMessage[] result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("senderUid", senderUid);
            urlVariables_.put("type", type);
            urlVariables_.put("url", url);
            // DuduMessage[].class tells the converter to decode a top-level array; the senderUid
            // argument fills the sender parameter and type its decimal text, e.g. type 3 gives
            // type=3.
            ResponseEntity<DuduMessage[]> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/message/detail?sender={senderUid}&type={type}"), HttpMethod.GET, httpEntity, DuduMessage[] .class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {timestamp}
     * @param {url}
     * @param {source}
     * @return RecommendContactsResult
     */
    public RecommendContactsResult getRecommendContacts(String url, long timestamp, String source) {
        // Requests contact recommendations filtered by a timestamp and a source string.
        RecommendContactsResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("source", source);
            urlVariables_.put("url", url);
            // timestamp is a long boxed into the map; expansion writes its decimal digits, so
            // 1500000000000 appears verbatim as the timestamp parameter.
            urlVariables_.put("timestamp", timestamp);
            // The server base again comes from url; the timestamp and source query parameters are
            // filled by name from the map above.
            ResponseEntity<RecommendContactsResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/friend/recommend?timestamp={timestamp}&source={source}"), HttpMethod.GET, httpEntity, RecommendContactsResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {accessToken}
     * @param {openId}
     * @return WeChatUserInfo
     */
    public WeChatUserInfo retrieveWeChatUserInfo(String accessToken, String openId) {
        // Unlike the server methods, this call goes to a fixed absolute address of an external
        // service, so rootUrl and any url argument play no part in it.
        WeChatUserInfo result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Asks for text/plain instead of JSON; the body must still be turned into a
            // WeChatUserInfo object by one of the registered converters.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            // The app's own headers are copied here as well, even though the target is the
            // external endpoint, so whatever is in availableHeaders is sent there too.
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("openId", openId);
            urlVariables_.put("accessToken", accessToken);
            // The absolute template takes only accessToken and openId; nothing is concatenated
            // onto it.
            ResponseEntity<WeChatUserInfo> response = restTemplate.exchange("https://api.weixin.qq.com/sns/userinfo?access_token={accessToken}&openid={openId}", HttpMethod.GET, httpEntity, WeChatUserInfo.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return ExpressionResult
     */
    public ExpressionResult getExpressionList(String url) {
        // Fetches the expression list from the server base passed as url.
        ExpressionResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // A single-variable template: only {url} is replaced, and the fixed path
            // user/expression_list is appended after it.
            ResponseEntity<ExpressionResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/expression_list"), HttpMethod.GET, httpEntity, ExpressionResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @return CountryData[]
     */
    public CountryData[] getCountryDatasUpdate() {
        // Differs from the other GETs: it sends only an Accept header and a Content-Encoding value
        // copied from availableHeaders, none of the session or version headers.
        CountryData[] result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // The Content-Encoding value is whatever the caller stored under that name, or null if
            // nothing was stored.
            httpHeaders.set("Content-Encoding", availableHeaders.get("Content-Encoding"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            // Uses the exchange overload without a variable map because the fixed address has no
            // template variables; the body is decoded as a top-level CountryData array.
            ResponseEntity<CountryData[]> response = restTemplate.exchange("http://cdn.example/json/countries.json", HttpMethod.GET, httpEntity, CountryData[] .class);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return CountryCodeResult
     */
    public CountryCodeResult getCountryCode(String url) {
        // Fetches the country code result from the server base passed as url.
        CountryCodeResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Only {url} is substituted; the path user/country_code is fixed.
            ResponseEntity<CountryCodeResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/country_code"), HttpMethod.GET, httpEntity, CountryCodeResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {locale}
     * @param {url}
     * @param {id}
     * @return DeviceTraversingResult
     */
    public DeviceTraversingResult getDeviceTraversing(String url, String id, String locale) {
        // Sends a device identifier and locale string and returns the decoded
        // DeviceTraversingResult.
        DeviceTraversingResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("id", id);
            urlVariables_.put("locale", locale);
            urlVariables_.put("url", url);
            // id and locale become query parameters of traversing/device, substituted by name from
            // the map.
            ResponseEntity<DeviceTraversingResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/traversing/device?id={id}&locale={locale}"), HttpMethod.GET, httpEntity, DeviceTraversingResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {lang}
     * @param {receiver}
     * @param {type}
     * @param {source}
     * @param {url}
     * @return ShareContentResult
     */
    public ShareContentResult getShareContent(String url, String receiver, String type, String source, String lang) {
        // Requests the content used to share an invitation, parameterised by receiver, type,
        // source and language.
        ShareContentResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("receiver", receiver);
            urlVariables_.put("source", source);
            urlVariables_.put("type", type);
            urlVariables_.put("lang", lang);
            urlVariables_.put("url", url);
            // All four strings go into the query of user/invitation, in the order type, receiver,
            // source, lang, regardless of the order of the puts above.
            ResponseEntity<ShareContentResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/invitation?type={type}&receiver={receiver}&source={source}&lang={lang}"), HttpMethod.GET, httpEntity, ShareContentResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {uid}
     * @param {url}
     * @return ContactResult
     */
    public ContactResult queryUserInfo(String url, String uid) {
        // Fetches one user's profile by identifier.
        ContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("uid", uid);
            urlVariables_.put("url", url);
            // The uid argument fills the id query parameter of the user endpoint.
            ResponseEntity<ContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user?id={uid}"), HttpMethod.GET, httpEntity, ContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return BaseResult
     */
    public BaseResult logout(String url) {
        // Logs out by issuing a GET with no parameters beyond the base; the server's answer is
        // decoded as a generic BaseResult.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The server identifies who to log out only from the copied headers, since the request
            // has no body or query.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/logout"), HttpMethod.GET, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {vendor}
     * @param {model}
     * @param {url}
     * @param {device}
     * @return MediaLibConfig
     */
    public MediaLibConfig getMediaLibConfig(String url, String device, String model, String vendor) {
        // Asks for media library settings for a given device, model and vendor.
        MediaLibConfig result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("vendor", vendor);
            urlVariables_.put("model", model);
            urlVariables_.put("device", device);
            urlVariables_.put("url", url);
            // device, model and vendor become query parameters of attach/model/setting.
            ResponseEntity<MediaLibConfig> response = restTemplate.exchange(rootUrl.concat("{url}/api/attach/model/setting?device={device}&model={model}&vendor={vendor}"), HttpMethod.GET, httpEntity, MediaLibConfig.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {lastMessageId}
     * @param {length}
     * @param {url}
     * @return MessagesRetrieveResult
     */
    public MessagesRetrieveResult retriveOfflineMessage(String url, String lastMessageId, int length) {
        // Pages through offline messages starting after a given message id.
        MessagesRetrieveResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // length is an int, so a length of 50 is written as length=50; lastMessageId is passed
            // through as a string.
            urlVariables_.put("length", length);
            urlVariables_.put("lastMessageId", lastMessageId);
            urlVariables_.put("url", url);
            // lastMessageId fills last_message_id, the cursor for the msg_snap endpoint, and
            // length caps the page size sent to the server.
            ResponseEntity<MessagesRetrieveResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/message/msg_snap?last_message_id={lastMessageId}&length={length}"), HttpMethod.GET, httpEntity, MessagesRetrieveResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {exclude}
     * @param {url}
     * @param {groupId}
     * @return GroupResult
     */
    public GroupResult queryGroup(String url, String groupId, String exclude) {
        // Fetches a group's details; exclude is passed through to the server untouched.
        GroupResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("exclude", exclude);
            urlVariables_.put("url", url);
            // groupId and exclude become the query of group/get.
            ResponseEntity<GroupResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/get?groupId={groupId}&exclude={exclude}"), HttpMethod.GET, httpEntity, GroupResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {code}
     * @param {appid}
     * @param {secret}
     * @return WeChatAccessTokenResult
     */
    public WeChatAccessTokenResult retrieveWeChatAccessToken(String appid, String secret, String code) {
        // Exchanges an authorization code for an access token at a fixed external OAuth endpoint,
        // outside rootUrl and the url argument.
        WeChatAccessTokenResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Requests text/plain, matching retrieveWeChatUserInfo, so decoding into
            // WeChatAccessTokenResult depends on a converter that reads that media type.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("code", code);
            urlVariables_.put("appid", appid);
            urlVariables_.put("secret", secret);
            // grant_type is fixed to authorization_code; only appid, secret and code are filled
            // from the map.
            ResponseEntity<WeChatAccessTokenResult> response = restTemplate.exchange("https://api.weixin.qq.com/sns/oauth2/access_token?appid={appid}&secret={secret}&code={code}&grant_type=authorization_code", HttpMethod.GET, httpEntity, WeChatAccessTokenResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {model}
     * @param {url}
     * @param {cgVersion}
     * @return CGExclusiveFunctionResult
     */
    public CGExclusiveFunctionResult getExclusiveFunctionList(String url, String model, String cgVersion) {
        // Retrieves the list of exclusive functions for a device model and version string.
        CGExclusiveFunctionResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("cgVersion", cgVersion);
            urlVariables_.put("model", model);
            urlVariables_.put("url", url);
            // The key parameter is fixed to exclusiveList; model fills device_model and cgVersion
            // fills cg_version.
            ResponseEntity<CGExclusiveFunctionResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/system/settings?key=exclusiveList&device_model={model}&cg_version={cgVersion}"), HttpMethod.GET, httpEntity, CGExclusiveFunctionResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {md5}
     * @param {url}
     * @return FileExist
     */
    public FileExist getImageUploaded(String url, String md5) {
        // Asks the server whether a file with the given md5 digest already exists, returning the
        // decoded FileExist.
        FileExist result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("md5", md5);
            // The caller supplies the digest as text; it is placed in the md5 query parameter
            // unchanged.
            ResponseEntity<FileExist> response = restTemplate.exchange(rootUrl.concat("{url}/api/file/exist?md5={md5}"), HttpMethod.GET, httpEntity, FileExist.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {lat}
     * @param {lon}
     * @return RadarLocationResult
     */
    public RadarLocationResult enterRadarLocation(String url, double lat, double lon) {
        // Registers the user at a position and returns nearby results decoded as
        // RadarLocationResult.
        RadarLocationResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // The coordinates are boxed doubles; their text form from Double.toString is what
            // appears in the query, e.g. lat 31.5 and lon 121.25 give lat=31.5&lon=121.25.
            urlVariables_.put("lon", lon);
            urlVariables_.put("url", url);
            urlVariables_.put("lat", lat);
            // The same neighbour path is used with keepalive and logout suffixes by
            // keepRadarLocationAlive and exitRadarLocation.
            ResponseEntity<RadarLocationResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/neighbour?lat={lat}&lon={lon}"), HttpMethod.GET, httpEntity, RadarLocationResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {appId}
     * @return ContactsCharmResult
     */
    public ContactsCharmResult getContactsCharm(String url, String appId) {
        // Fetches board data for contacts, scoped by an app id.
        ContactsCharmResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("appId", appId);
            urlVariables_.put("url", url);
            // appId fills the app_id query parameter of user/board.
            ResponseEntity<ContactsCharmResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/board?app_id={appId}"), HttpMethod.GET, httpEntity, ContactsCharmResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return DuduConversation[]
     */
    public DuduConversation[] retriveMessage(String url) {
        // Fetches the conversation list, decoded directly into a DuduConversation array.
        DuduConversation[] result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // No query parameters: the server selects the conversations from the copied headers
            // alone.
            ResponseEntity<DuduConversation[]> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/message"), HttpMethod.GET, httpEntity, DuduConversation[].class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return LocationResult
     */
    public LocationResult getLocationByIP(String url) {
        // Asks the server for a location derived from the request itself; no coordinates are sent.
        LocationResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Only the base is substituted; the user/location path is fixed.
            ResponseEntity<LocationResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/location"), HttpMethod.GET, httpEntity, LocationResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return AvailableServerResult
     */
    public AvailableServerResult queryAvailableServer(String url) {
        // Fetches the server address result from the given base.
        AvailableServerResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The base passed as url is the only input; server/addr is appended to it.
            ResponseEntity<AvailableServerResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/server/addr"), HttpMethod.GET, httpEntity, AvailableServerResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {model}
     * @param {brand}
     * @param {url}
     * @param {subVersion}
     * @return String
     */
    public String getSettingConfig(String url, String brand, String model, String subVersion) {
        // Returns the response as a raw String rather than a decoded object, leaving any parsing
        // to the caller.
        String result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("model", model);
            urlVariables_.put("brand", brand);
            urlVariables_.put("subVersion", subVersion);
            urlVariables_.put("url", url);
            // String.class means the body is read by a string-capable converter and returned as
            // text; brand, model and subVersion fill the attach/client/setting query.
            ResponseEntity<String> response = restTemplate.exchange(rootUrl.concat("{url}/api/attach/client/setting?brand={brand}&model={model}&subVersion={subVersion}"), HttpMethod.GET, httpEntity, String.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {id}
     * @return CostumeInfoResult
     */
    public CostumeInfoResult getCostumeDownloadUrl(String url, String id) {
        // Looks up one costume by id; the id is part of the path, not the query.
        CostumeInfoResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("id", id);
            urlVariables_.put("url", url);
            // Both {url} and {id} are path-level variables, so an id of 42 gives B/jump/costume/42
            // for a base B.
            ResponseEntity<CostumeInfoResult> response = restTemplate.exchange(rootUrl.concat("{url}/jump/costume/{id}"), HttpMethod.GET, httpEntity, CostumeInfoResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return ContactsRetrieveResult
     */
    public ContactsRetrieveResult getAllContacts(String url) {
        // Fetches all contacts from the base passed as url.
        ContactsRetrieveResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // No parameters besides the base; the contacts endpoint is fixed.
            ResponseEntity<ContactsRetrieveResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contacts"), HttpMethod.GET, httpEntity, ContactsRetrieveResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {toUserName}
     * @param {audioUrl}
     * @param {msgId}
     * @param {type}
     * @param {url}
     * @param {coverUrl}
     * @param {jumpId}
     * @param {duration}
     * @param {format}
     * @param {owner}
     * @param {front}
     * @param {desc}
     * @param {videoUrl}
     * @return VideoShareResult
     */
    public VideoShareResult getVideoShareUrl(String url, String coverUrl, String audioUrl, String videoUrl, String desc, String jumpId, String duration, String format, String owner, String msgId, String type, String toUserName, String front) {
        // Builds a share URL for a video from thirteen string arguments, all carried in the query
        // string of a GET.
        VideoShareResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // Thirteen names are put here and each must match a placeholder in the template below;
            // a misspelt key leaves its placeholder without a value.
            urlVariables_.put("owner", owner);
            urlVariables_.put("format", format);
            urlVariables_.put("msgId", msgId);
            urlVariables_.put("jumpId", jumpId);
            urlVariables_.put("type", type);
            urlVariables_.put("url", url);
            urlVariables_.put("coverUrl", coverUrl);
            urlVariables_.put("duration", duration);
            urlVariables_.put("audioUrl", audioUrl);
            urlVariables_.put("videoUrl", videoUrl);
            urlVariables_.put("toUserName", toUserName);
            urlVariables_.put("front", front);
            urlVariables_.put("desc", desc);
            // Argument and parameter names differ: audioUrl, coverUrl, videoUrl, jumpId, msgId and
            // toUserName fill audio_url, cover_url, video_url, jump_id, msg_id and to_user_name.
            ResponseEntity<VideoShareResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/share/video?front={front}&audio_url={audioUrl}&cover_url={coverUrl}&video_url={videoUrl}&desc={desc}&jump_id={jumpId}&duration={duration}&format={format}&owner={owner}&msg_id={msgId}&type={type}&to_user_name={toUserName}"), HttpMethod.GET, httpEntity, VideoShareResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {gender}
     * @return FaceTemplateResult
     */
    public FaceTemplateResult getFaceTemplates(String url, int gender) {
        // Fetches face templates for a gender given as an int.
        FaceTemplateResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("gender", gender);
            urlVariables_.put("url", url);
            // gender is written in decimal, e.g. 1 becomes gender=1, in the attach/emotion query.
            ResponseEntity<FaceTemplateResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/attach/emotion?gender={gender}"), HttpMethod.GET, httpEntity, FaceTemplateResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {mobile}
     * @param {url}
     * @return FindContactsResult
     */
    public FindContactsResult getContactByMobile(String url, String mobile) {
        // Finds contacts by mobile number.
        FindContactsResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("mobile", mobile);
            urlVariables_.put("url", url);
            // range is fixed to all; only mobile varies.
            ResponseEntity<FindContactsResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/mobile?mobile={mobile}&range=all"), HttpMethod.GET, httpEntity, FindContactsResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {account}
     * @param {url}
     * @return IsExistAccountResult
     */
    public IsExistAccountResult isExistAccountId(String url, String account) {
        // Checks whether an account string is already taken, returning IsExistAccountResult.
        IsExistAccountResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("account", account);
            // Uses user/account_exist, distinct from the user/account lookup in
            // searchContactByAccount.
            ResponseEntity<IsExistAccountResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/account_exist?account={account}"), HttpMethod.GET, httpEntity, IsExistAccountResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return CostumeResult
     */
    public CostumeResult getMyCostumes(String url) {
        // Fetches the current user's costumes; the user is implied by the copied headers since no
        // id is sent.
        CostumeResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The path jump/costume without an id; getCostumeDownloadUrl appends an id to the same
            // path.
            ResponseEntity<CostumeResult> response = restTemplate.exchange(rootUrl.concat("{url}/jump/costume"), HttpMethod.GET, httpEntity, CostumeResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {model}
     * @param {manufacture}
     * @param {cpuCount}
     * @param {cpuFreq}
     * @param {brand}
     * @return Integer
     */
    public Integer getCpuCapacity(String url, int cpuCount, int cpuFreq, String manufacture, String model, String brand) {
        // Returns a boxed Integer that is null when the error handler consumes a failure or the
        // body is empty; unboxing that result into an int would throw NullPointerException.
        Integer result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("manufacture", manufacture);
            // cpuCount and cpuFreq are ints written in decimal; e.g. 8 cores at 2000 give
            // num=8&hz=2000.
            urlVariables_.put("cpuFreq", cpuFreq);
            urlVariables_.put("model", model);
            urlVariables_.put("brand", brand);
            urlVariables_.put("url", url);
            urlVariables_.put("cpuCount", cpuCount);
            // The short parameter names map as num from cpuCount, hz from cpuFreq and manu from
            // manufacture; model and brand keep their names.
            ResponseEntity<Integer> response = restTemplate.exchange(rootUrl.concat("{url}/api/cpu?num={cpuCount}&hz={cpuFreq}&manu={manufacture}&model={model}&brand={brand}"), HttpMethod.GET, httpEntity, Integer.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {mobile}
     * @param {url}
     * @param {countrycode}
     * @return IsMobileNumberExistsResult
     */
    public IsMobileNumberExistsResult isMobileNumberExists(String url, String mobile, String countrycode) {
        // Checks whether a mobile number with a country code is registered.
        IsMobileNumberExistsResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("countrycode", countrycode);
            urlVariables_.put("mobile", mobile);
            urlVariables_.put("url", url);
            // mobile and countrycode are both passed as strings to user/exist.
            ResponseEntity<IsMobileNumberExistsResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/exist?mobile={mobile}&countrycode={countrycode}"), HttpMethod.GET, httpEntity, IsMobileNumberExistsResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult updateAccountNickname(String url, MultiValueMap<String, String> params) {
        // First of the form POSTs: the params map becomes the request body, and the converter list
        // decides how it is encoded.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // Passing params as the entity body is what distinguishes these POSTs from the GETs,
            // which wrap headers only.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to user/update; the outcome comes back as a generic BaseResult.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/update"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult postContactsNickname(String url, MultiValueMap<String, String> params) {
        // Posts a form to contact/name; updateContactRemark reaches the same path with query
        // parameters instead of a body.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The form content is whatever the caller put into params; this method adds nothing to
            // it.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contact/name"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {country}
     * @param {url}
     * @return CommonResult<BeautySetup>
     */
    public CommonResult<BeautySetup> getBeautySetup(String url, String country) {
        // Declared to return CommonResult<BeautySetup>, but it reads into
        // CommonResult_BeautySetup, since a Java class literal cannot carry a type argument and
        // the decoder needs a concrete class for the generic field.
        CommonResult<BeautySetup> result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // A POST with no body: only headers are wrapped, and the country is carried in the
            // path.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("country", country);
            urlVariables_.put("url", url);
            // The decoded CommonResult_BeautySetup is assignable to the declared
            // CommonResult<BeautySetup> result, so it can be returned without a cast.
            ResponseEntity<CommonResult_BeautySetup> response = restTemplate.exchange(rootUrl.concat("{url}/api/beauty/region/{country}"), HttpMethod.POST, httpEntity, CommonResult_BeautySetup.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return InviteContactResult
     */
    public InviteContactResult invite2Group(String url, MultiValueMap<String, String> params) {
        // Posts an invitation form for a group and decodes the reply as InviteContactResult.
        InviteContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Endpoint group/invite; the invitees are whatever the caller placed in params.
            ResponseEntity<InviteContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/invite"), HttpMethod.POST, httpEntity, InviteContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return UserRegisterResult
     */
    public UserRegisterResult bindDeviceInfo(String url, MultiValueMap<String, String> params) {
        // Posts device details as a form and receives the same result type as registration and
        // logins.
        UserRegisterResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to user/bind/device and returns UserRegisterResult.
            ResponseEntity<UserRegisterResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/bind/device"), HttpMethod.POST, httpEntity, UserRegisterResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {approve}
     * @param {inviter}
     * @param {url}
     * @param {groupId}
     * @return GroupResult
     */
    public GroupResult approveGroupContact(String url, String groupId, String approve, String inviter) {
        // The four-argument overload answers an invitation, sending approve and inviter; the
        // three-argument overload below handles an application instead.
        GroupResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // A POST with headers only; all inputs travel in the query string.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("approve", approve);
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("inviter", inviter);
            urlVariables_.put("url", url);
            // Targets group/audit, while the other overload targets group/audit/apply.
            ResponseEntity<GroupResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/audit?groupId={groupId}&approve={approve}&inviter={inviter}"), HttpMethod.POST, httpEntity, GroupResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return ContactsRetrieveResult
     */
    public ContactsRetrieveResult contactsUploadWithName(String url, MultiValueMap<String, String> params) {
        // Posts a contact list as a form and gets back the server's view of the contacts.
        ContactsRetrieveResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // upload_with_name is the named variant; addContacts posts to contacts/upload with the
            // same body type and result.
            ResponseEntity<ContactsRetrieveResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contacts/upload_with_name"), HttpMethod.POST, httpEntity, ContactsRetrieveResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult removeConversation(String url, MultiValueMap<String, String> params) {
        // Removes a conversation described by the form fields the caller supplies.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Counterpart to addConversation, which posts the same kind of form to
            // conversation/add.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/conversation/remove"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult addConversation(String url, MultiValueMap<String, String> params) {
        // Adds a conversation described by the form fields in params.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to user/conversation/add and reports the outcome as BaseResult.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/conversation/add"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return ContactsRetrieveResult
     */
    public ContactsRetrieveResult addContacts(String url, MultiValueMap<String, String> params) {
        // Posts a contact form to contacts/upload, returning ContactsRetrieveResult like
        // contactsUploadWithName.
        ContactsRetrieveResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Same request shape as contactsUploadWithName; only the path differs.
            ResponseEntity<ContactsRetrieveResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contacts/upload"), HttpMethod.POST, httpEntity, ContactsRetrieveResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult quitGroup(String url, MultiValueMap<String, String> params) {
        // Leaves a group; which group is identified by the caller's form fields.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to group/exit; removeGroupMember uses group/remove for removing someone else.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/exit"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult updateUserInfo(String url, MultiValueMap<String, String> params) {
        // Posts profile fields as a form to user/upload.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The path is user/upload, while updateAccountNickname uses user/update.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/upload"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {body}
     * @return BaseResult
     */
    public BaseResult sendSystemCmd(String url, byte[] body) {
        // Sends a raw byte array as the body; the byte-array converter writes it as is.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // The body is the caller's array itself, wrapped without copying, so changing it
            // before the call returns would change what is sent.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(body, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to system/cmd and decodes the reply as BaseResult.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/system/cmd"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {authCode}
     * @param {loginType}
     * @param {url}
     * @return UserRegisterResult
     */
    public UserRegisterResult oauthLogin(String url, String loginType, String authCode) {
        // Logs in with an external authorization code; the which parameter selects the provider
        // named by loginType.
        UserRegisterResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // Headers only: the code travels in the query string, not in a body.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("authCode", authCode);
            urlVariables_.put("loginType", loginType);
            urlVariables_.put("url", url);
            // Same endpoint as facebookLogin, which adds useToken=1; here that flag is absent.
            ResponseEntity<UserRegisterResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/oauth2_login?which={loginType}&code={authCode}"), HttpMethod.POST, httpEntity, UserRegisterResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult updateGroup(String url, MultiValueMap<String, String> params) {
        // Posts changed group settings as a form to group/update.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The reply carries only a BaseResult status, not the updated group.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/update"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {body}
     * @param {url}
     * @return BaseResult
     */
    public BaseResult uploadStatistics(String url, byte[] body) {
        // Posts a byte array of statistics; unlike the other methods it copies Content-Encoding
        // instead of Accept-Encoding, so the stored encoding value describes the body being sent.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            // If no Content-Encoding was stored, the map lookup gives null and no encoding is
            // taken from availableHeaders.
            httpHeaders.set("Content-Encoding", availableHeaders.get("Content-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(body, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to the statistic path and decodes a BaseResult.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/statistic"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return ContactResult
     */
    public ContactResult addCotactByIdOrAccount(String url, MultiValueMap<String, String> params) {
        // Adds a friend by id or account given in the form and returns the resulting contact.
        ContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Targets contact/addFriend; addCotact uses contact/add with the same body and result
            // types.
            ResponseEntity<ContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contact/addFriend"), HttpMethod.POST, httpEntity, ContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {uid}
     * @param {appId}
     * @param {remark}
     * @param {url}
     * @return BaseResult
     */
    public BaseResult updateContactRemark(String url, String uid, String remark, String appId) {
        // Sets a contact's remark through query parameters on a POST with no body.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("uid", uid);
            urlVariables_.put("appId", appId);
            urlVariables_.put("remark", remark);
            urlVariables_.put("url", url);
            // uid fills friend_id, remark fills contact_name and appId fills app_id.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contact/name?friend_id={uid}&contact_name={remark}&app_id={appId}"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {groupId}
     * @param {applicantId}
     * @return GroupResult
     */
    public GroupResult approveGroupContact(String url, String groupId, String applicantId) {
        // Overload for approving an application to join a group, identified by groupId and
        // applicantId.
        GroupResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("applicantId", applicantId);
            urlVariables_.put("url", url);
            // Uses group/audit/apply, distinct from the group/audit path of the four-argument
            // overload.
            ResponseEntity<GroupResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/audit/apply?groupId={groupId}&applicantId={applicantId}"), HttpMethod.POST, httpEntity, GroupResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult deleteContact(String url, MultiValueMap<String, String> params) {
        // Deletes a contact described by the form fields.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to contact/del and returns only a status.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contact/del"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return BaseResult
     */
    public BaseResult updateUserScore(String url, MultiValueMap<String, String> params) {
        // Posts a score update as a form to user/update_score.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The form fields are passed through unchanged as the body.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/update_score"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {groupId}
     * @param {url}
     * @param {roomId}
     * @return BaseResult
     */
    public BaseResult sendGroupVideoHeartBeat(String url, String groupId, String roomId) {
        // Signals that a group video call is still live; meant to be called repeatedly while the
        // call lasts.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("url", url);
            urlVariables_.put("roomId", roomId);
            // roomId and groupId go into the query of mcu/call/heartbeat; no body is sent.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/heartbeat?roomId={roomId}&groupId={groupId}"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult applyJoinGroup(String url, MultiValueMap<String, String> params) {
        // Applies to join a group using the caller's form fields.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The application request goes to group/apply; approval goes through
            // approveGroupContact.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/apply"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {uploadId}
     * @param {url}
     */
    public void cancelBlockUpload(String url, String uploadId) {
        // Returns nothing: a handled failure and a success look the same to the caller, while an
        // unhandled one still throws.
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("uploadId", uploadId);
            urlVariables_.put("url", url);
            // A null response type tells exchange not to decode any body, so only the status
            // matters and nothing is kept.
            restTemplate.exchange(rootUrl.concat("{url}/api/file/multipart/abortUpload?upload_id={uploadId}"), HttpMethod.POST, httpEntity, null, urlVariables_);
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    /**
     * @param {url}
     * @return BaseResult
     */
    public BaseResult exitRadarLocation(String url) {
        // Leaves the neighbour feature that enterRadarLocation joined.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Headers only, posted to neighbour/logout; no coordinates are sent.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/neighbour/logout"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {lat}
     * @param {lon}
     * @return BaseResult
     */
    public BaseResult keepRadarLocationAlive(String url, double lat, double lon) {
        // Refreshes the position registered by enterRadarLocation; the same double-to-text rule
        // gives e.g. lat=31.5&lon=121.25.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("lon", lon);
            urlVariables_.put("url", url);
            urlVariables_.put("lat", lat);
            // Posted to neighbour/keepalive with the coordinates in the query and no body.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/neighbour/keepalive?lat={lat}&lon={lon}"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @return BaseResult
     */
    public BaseResult uploadLog(MultiValueMap<String, Object> params) {
        // Takes a map with Object values, so entries need not be strings; how they are written
        // depends on the form converter that accepts the map.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // The params map is the whole body; no url argument exists because the address is
            // fixed.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            // A fixed absolute address with no template variables, so the overload without a
            // variable map is used and rootUrl is not applied.
            ResponseEntity<BaseResult> response = restTemplate.exchange("http://bugreport.example/upload_bug", HttpMethod.POST, httpEntity, BaseResult.class);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return ContactResult
     */
    public ContactResult addCotact(String url, MultiValueMap<String, String> params) {
        // Adds a contact using the form fields and returns the resulting ContactResult.
        ContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to contact/add; addCotactByIdOrAccount posts to contact/addFriend.
            ResponseEntity<ContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/contact/add"), HttpMethod.POST, httpEntity, ContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return BaseResult
     */
    public BaseResult updateToken(String url, MultiValueMap<String, String> params) {
        // Posts a device token form to device/token.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Only a status comes back; the server's view of the token is not returned.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/device/token"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return GroupResult
     */
    public GroupResult createGroup(String url, MultiValueMap<String, String> params) {
        // Creates a group from the form and returns its details as GroupResult.
        GroupResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The returned GroupResult is the only place the new group's server-side data appears,
            // since nothing here stores it.
            ResponseEntity<GroupResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/create"), HttpMethod.POST, httpEntity, GroupResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return UserRegisterResult
     */
    public UserRegisterResult registerUserInfo(String url, MultiValueMap<String, Object> params) {
        // Registration takes an Object-valued map like uploadLog, so it can carry non-string
        // entries.
        UserRegisterResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to user/register and returns UserRegisterResult, the same type used by the
            // login and bind methods.
            ResponseEntity<UserRegisterResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/register"), HttpMethod.POST, httpEntity, UserRegisterResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return UserRegisterResult
     */
    public UserRegisterResult thirdPartyLogin(String url, MultiValueMap<String, String> params) {
        // Logs in through a third party with a form body rather than query parameters as in
        // oauthLogin.
        UserRegisterResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Path user/oauth/login, distinct from the user/oauth2_login path used by oauthLogin
            // and facebookLogin.
            ResponseEntity<UserRegisterResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/oauth/login"), HttpMethod.POST, httpEntity, UserRegisterResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult sendSms(String url, MultiValueMap<String, String> params) {
        // Asks the server to send an SMS described by the form fields.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to sms/send; the result is only a status.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/sms/send"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return BaseResult
     */
    public BaseResult removeGroupMember(String url, MultiValueMap<String, String> params) {
        // Removes members from a group as given by the form.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to group/remove.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/group/remove"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {params}
     * @param {url}
     * @return BlockListResult
     */
    public BlockListResult findConversation(String url, MultiValueMap<String, String> params) {
        // Posts a form query to conversation/find and decodes the reply as BlockListResult.
        BlockListResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // The response type is BlockListResult even though the path concerns conversations, so
            // callers read the reply through that type.
            ResponseEntity<BlockListResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/conversation/find"), HttpMethod.POST, httpEntity, BlockListResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @param {params}
     * @return ContactResult
     */
    public ContactResult modifyMobile(String url, MultiValueMap<String, String> params) {
        // Changes the account's mobile number using the form fields and returns the updated
        // contact.
        ContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(params, httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to user/modify_mobile; the ContactResult reply reflects the server's record
            // after the change.
            ResponseEntity<ContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/modify_mobile"), HttpMethod.POST, httpEntity, ContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {country}
     * @param {language}
     * @param {url}
     * @return BaseResult
     */
    public BaseResult updateLocale(String url, String language, String country) {
        // Updates locale with language and country in the query of a body-less POST.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("country", country);
            urlVariables_.put("language", language);
            urlVariables_.put("url", url);
            // language and country are passed as given; no normalisation happens here.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/updatelocale?language={language}&country={country}"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {user}
     * @param {url}
     * @return ContactResult
     */
    public ContactResult acceptFriend(String url, String user) {
        // Accepts a pending friend request from the given user.
        ContactResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("user", user);
            urlVariables_.put("url", url);
            // The user argument fills the user query parameter of friend/accept.
            ResponseEntity<ContactResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/friend/accept?user={user}"), HttpMethod.POST, httpEntity, ContactResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {url}
     * @return BaseResult
     */
    public BaseResult clearFriendRequest(String url) {
        // Clears friend requests; no parameters beyond the base.
        BaseResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            // Posts to friend/request/clear with headers only.
            ResponseEntity<BaseResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/friend/request/clear"), HttpMethod.POST, httpEntity, BaseResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    /**
     * @param {authCode}
     * @param {loginType}
     * @param {url}
     * @return UserRegisterResult
     */
    public UserRegisterResult facebookLogin(String url, String loginType, String authCode) {
        // Same request as oauthLogin except for the extra useToken=1 query flag, so the two differ
        // only in what the server is told by that flag.
        UserRegisterResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Region-Code", availableHeaders.get("Region-Code"));
            httpHeaders.set("Host", availableHeaders.get("Host"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("authCode", authCode);
            urlVariables_.put("loginType", loginType);
            urlVariables_.put("url", url);
            // which and code are filled from loginType and authCode; useToken=1 is fixed text in
            // the template.
            ResponseEntity<UserRegisterResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/user/oauth2_login?which={loginType}&code={authCode}&useToken=1"), HttpMethod.POST, httpEntity, UserRegisterResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

}
