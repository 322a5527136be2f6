/*
 * Runs each group video or scene request as one header-only POST through a RestTemplate prepared
 * in the constructor. Every argument is expanded into the query string. All eight request methods
 * follow the same steps: build Accept and the required headers from the setHeader map, bind the
 * arguments to URL variables, exchange, and return the parsed body. The header map, template and
 * error handler are shared by all methods of an instance, so a region code stored once serves
 * every later call that requires it.
 */
package me.torrenor.mobileedu.net.client;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneResult;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * What AndroidAnnotations makes of CGGroupClient: each call copies the headers it requires from the
 * values set with setHeader, runs one exchange and returns the body (null after a handled error).
 */
public class CGGroupClient_
    implements CGGroupClient
{

    /**
     * All eight request methods share this template, and setRestTemplate swaps it for every later
     * call.
     */
    private RestTemplate restTemplate;
    private HttpAuthentication authentication;
    private HashMap<String, String> availableCookies;
    /**
     * Only setHeader fills this map. Each request method reads from it the names it requires, at
     * the time of the call.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Never reassigned after the initializer, so every address begins with the url argument.
     */
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called. While it is null, request methods rethrow template
     * errors instead of returning null.
     */
    private RestErrorHandler restErrorHandler;

    {
        // Instance initializers run before the constructor body, so the template exists by the
        // time converters are appended to it.
        restTemplate = new RestTemplate();
        availableCookies = new HashMap<String, String>();
        availableHeaders = new HashMap<String, String>();
        rootUrl = "";
    }

    public CGGroupClient_(Context context) {
        // The converters are appended after any the template already holds, and RestTemplate picks
        // the first one in the list that can handle a given body type and media type.
        restTemplate.getMessageConverters().add(new CGByteArrayMessageConverter());
        restTemplate.getMessageConverters().add(new CGFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new CGHttpMessageConverter());
        restTemplate.getMessageConverters().add(new CGHttpTextMessageConverter());
        // Every exchange through this template opens its connection through the factory that
        // AppRequestFactory_ returns for the given context.
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * A replacement template is used as it is, without the converters or request factory set in
     * the constructor unless it already carries them.
     */
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void setHttpBasicAuth(String username, String password) {
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    public void setBearerAuth(final String token) {
        this.authentication = new HttpAuthentication() {


            @Override
            public String getHeaderValue() {
                return "Bearer "+token;
            }

        };
    }

    public void setAuthentication(HttpAuthentication authentication) {
        this.authentication = authentication;
    }

    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    public String getHeader(String headerName) {
        return availableHeaders.get(headerName);
    }

    public void setCookie(String cookieName, String cookieValue) {
        availableCookies.put(cookieName, cookieValue);
    }

    /**
     * Region codes must be stored here before the matching calls: x-group-region-code for the call
     * methods and x-room-region-code for the scene methods. A name never stored reads as null.
     */
    public void setHeader(String headerName, String headerValue) {
        availableHeaders.put(headerName, headerValue);
    }

    /**
     * Once a handler is set, no request method throws a NestedRuntimeException; each returns null
     * after passing the exception on.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public CreateGroupVideoResult applyGroupVideoCall(String url, String groupId, String roomId, String attr) {
        CreateGroupVideoResult result_ = null;
        try {
            // A fresh HttpHeaders for each call keeps one request's headers out of the next.
            HttpHeaders httpHeaders = new HttpHeaders();
            // Accept asks for JSON, matching the @Accept annotation on the interface method.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // The group region header is the only addition to the common set. Unlike the
            // country-code client, no Host header is copied.
            httpHeaders.set("x-group-region-code", availableHeaders.get("x-group-region-code"));
            // The entity carries headers only, so the POST has no body and all data travels in the
            // query string.
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // Each key matches a placeholder name in the address template passed to exchange
            // below.
            urlVariables_.put("url", url);
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("roomId", roomId);
            urlVariables_.put("attr", attr);
            // With url X, groupId g, roomId r and attr a, the address expands to
            // X/api/mcu/call/apply?groupId=g&roomId=r&attr=a.
            ResponseEntity<CreateGroupVideoResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/apply?groupId={groupId}&roomId={roomId}&attr={attr}"), HttpMethod.POST, httpEntity, CreateGroupVideoResult.class, urlVariables_);
            // getBody gives null for a response without a body, so a null result does not always
            // mean a handled error.
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            // RestClientException and its HTTP status subclasses are NestedRuntimeExceptions. They
            // go to the handler when one is set and are rethrown otherwise.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result_;
    }

    public CreateGroupVideoResult getGroupVideoCallInfo(String url, String groupId) {
        CreateGroupVideoResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            httpHeaders.set("x-group-region-code", availableHeaders.get("x-group-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("groupId", groupId);
            // Uses the same path as the three-argument overload, with only groupId in the query.
            // For group g the address is X/api/mcu/call/info?groupId=g.
            ResponseEntity<CreateGroupVideoResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/info?groupId={groupId}"), HttpMethod.POST, httpEntity, CreateGroupVideoResult.class, urlVariables_);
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
     * Identical to the two-argument overload except that roomId is bound as well.
     */
    public CreateGroupVideoResult getGroupVideoCallInfo(String url, String groupId, String roomId) {
        CreateGroupVideoResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            httpHeaders.set("x-group-region-code", availableHeaders.get("x-group-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("roomId", roomId);
            // With groupId g and roomId r, the address expands to
            // X/api/mcu/call/info?groupId=g&roomId=r.
            ResponseEntity<CreateGroupVideoResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/info?groupId={groupId}&roomId={roomId}"), HttpMethod.POST, httpEntity, CreateGroupVideoResult.class, urlVariables_);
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

    public CreateGroupVideoResult changeContactRoleInGroupVideo(String url, String groupId, int role, String attr) {
        CreateGroupVideoResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            httpHeaders.set("x-group-region-code", availableHeaders.get("x-group-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("groupId", groupId);
            // role is boxed to Integer and expanded through its string form, so role 2 yields
            // role=2 in the query.
            urlVariables_.put("role", role);
            urlVariables_.put("attr", attr);
            // With groupId g, role 2 and attr a, the address expands to
            // X/api/mcu/call/role/change?groupId=g&role=2&attr=a.
            ResponseEntity<CreateGroupVideoResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/role/change?groupId={groupId}&role={role}&attr={attr}"), HttpMethod.POST, httpEntity, CreateGroupVideoResult.class, urlVariables_);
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

    public VideoSceneResult createVideoScene(String url, String roomId, int scene) {
        VideoSceneResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            // Scene requests send the room region header instead of the group one, so a caller
            // that only stored x-group-region-code sends null here.
            httpHeaders.set("x-room-region-code", availableHeaders.get("x-room-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("roomId", roomId);
            urlVariables_.put("scene", scene);
            // The query names room_id and scene are fixed text in the template, while the map keys
            // stay camelCase: the key picks the value and the query name stays as written. With
            // roomId r and scene 3, the address is X/api/mcu/call/scene/apply?room_id=r&scene=3.
            ResponseEntity<VideoSceneResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/scene/apply?room_id={roomId}&scene={scene}"), HttpMethod.POST, httpEntity, VideoSceneResult.class, urlVariables_);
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

    public VideoSceneResult createVideoScene(String url, String roomId, String groupId, int scene) {
        VideoSceneResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            httpHeaders.set("x-room-region-code", availableHeaders.get("x-room-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("roomId", roomId);
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("scene", scene);
            // group_id is appended after scene. With roomId r, scene 3 and groupId g, the address
            // is X/api/mcu/call/scene/apply?room_id=r&scene=3&group_id=g.
            ResponseEntity<VideoSceneResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/scene/apply?room_id={roomId}&scene={scene}&group_id={groupId}"), HttpMethod.POST, httpEntity, VideoSceneResult.class, urlVariables_);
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

    public VideoSceneResult stopVideoScene(String url, String roomId, String sceneId) {
        VideoSceneResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            httpHeaders.set("x-room-region-code", availableHeaders.get("x-room-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("roomId", roomId);
            urlVariables_.put("sceneId", sceneId);
            // With roomId r and sceneId s, the address expands to
            // X/api/mcu/call/scene/finish?room_id=r&scene_id=s.
            ResponseEntity<VideoSceneResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/scene/finish?room_id={roomId}&scene_id={sceneId}"), HttpMethod.POST, httpEntity, VideoSceneResult.class, urlVariables_);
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

    public VideoSceneResult stopVideoScene(String url, String roomId, String groupId, String sceneId) {
        VideoSceneResult result_ = null;
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpHeaders.set("client-session", availableHeaders.get("client-session"));
            httpHeaders.set("client-version", availableHeaders.get("client-version"));
            httpHeaders.set("api-version", availableHeaders.get("api-version"));
            httpHeaders.set("Connection", availableHeaders.get("Connection"));
            httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            httpHeaders.set("app-id", availableHeaders.get("app-id"));
            httpHeaders.set("x-room-region-code", availableHeaders.get("x-room-region-code"));
            HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("url", url);
            urlVariables_.put("roomId", roomId);
            urlVariables_.put("groupId", groupId);
            urlVariables_.put("sceneId", sceneId);
            // As in the room-only finish call, plus a trailing group_id. With groupId g, the
            // address ends in scene_id=s&group_id=g.
            ResponseEntity<VideoSceneResult> response = restTemplate.exchange(rootUrl.concat("{url}/api/mcu/call/scene/finish?room_id={roomId}&scene_id={sceneId}&group_id={groupId}"), HttpMethod.POST, httpEntity, VideoSceneResult.class, urlVariables_);
            result_ = response.getBody();
        } catch (final NestedRuntimeException e) {
            // The same handling as every other request method: pass the exception to the handler
            // and fall through to return null, or rethrow when no handler is set.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        // null here means either a handled error or a response without a body.
        return result_;
    }

}
