/*
 * Declares eight POST calls. Four apply for a group video call, query it or change a role in it;
 * four start or finish a scene in a room. Every call returns a JSON result object, and all
 * arguments travel in path and query placeholders. The call methods require the
 * x-group-region-code header and the scene methods require x-room-region-code, so the caller must
 * store the matching value with setHeader first.
 */
package me.torrenor.mobileedu.net.client;

import me.torrenor.mobileedu.constant.HttpUrls;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.MediaType;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientSupport;

/**
 * Group video calls and the scenes (slides) shown in a call, on the media (MCU) server. The group
 * and room region headers tell the server which region hosts the room.
 */
@Rest(converters = {CGByteArrayMessageConverter.class, CGFormHttpMessageConverter.class,
        CGHttpMessageConverter.class, CGHttpTextMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface CGGroupClient extends RestClientSupport, RestClientHeaders, RestClientErrorHandling {

    // AndroidAnnotations binds url, groupId, roomId and attr by name to placeholders of the path
    // constant.
    @Post(HttpUrls.URL_APPLY_VIDEO_GROUP_CALL)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-group-region-code"})
    CreateGroupVideoResult applyGroupVideoCall(String url, String groupId, String roomId, String attr);

    // Two overloads share this name: this one identifies the call by group alone, and the next one
    // adds roomId.
    @Post(HttpUrls.URL_GET_CURRENT_GROUP_VIDEO_INFO)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-group-region-code"})
    CreateGroupVideoResult getGroupVideoCallInfo(String url, String groupId);

    @Post(HttpUrls.URL_GET_GROUP_VIDEO_INFO)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-group-region-code"})
    CreateGroupVideoResult getGroupVideoCallInfo(String url, String groupId, String roomId);

    // role is an int and reaches the query in its decimal form.
    @Post(HttpUrls.URL_CHANGE_CONTACT_ROLE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-group-region-code"})
    CreateGroupVideoResult changeContactRoleInGroupVideo(String url, String groupId, int role, String attr);

    // Scene calls require the room region header, not the group one, so a stored group region
    // value is not sent by them.
    @Post(HttpUrls.URL_APPLY_VIDEO_SCENE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-room-region-code"})
    VideoSceneResult createVideoScene(String url, String roomId, int scene);

    // This overload adds groupId to the scene request; the room-only overload leaves it out.
    @Post(HttpUrls.URL_APPLY_GROUP_VIDEO_SCENE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-room-region-code"})
    VideoSceneResult createVideoScene(String url, String roomId, String groupId, int scene);

    // sceneId is a String here, while createVideoScene takes the scene as an int.
    @Post(HttpUrls.URL_STOP_VIDEO_SCENE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-room-region-code"})
    VideoSceneResult stopVideoScene(String url, String roomId, String sceneId);

    @Post(HttpUrls.URL_STOP_GROUP_VIDEO_SCENE)
    @Accept(MediaType.APPLICATION_JSON)
    @RequiresHeader({"client-session", "client-version", "api-version", "Connection", "Accept-Encoding", "app-id",
            "x-room-region-code"})
    VideoSceneResult stopVideoScene(String url, String roomId, String groupId, String sceneId);
}
