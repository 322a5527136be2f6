/*
 * Stand-in for the maker's server, which cannot be had here: a small working replacement that runs in
 * process on a free loopback port. Its REST API (JDK com.sun.net.httpserver) answers the paths and fields
 * the app's clients (net/client, constant/HttpUrls) send and read; the message relay (ImRelay, a loopback
 * TCP port) carries chat messages and call signals. It keeps users, sessions, verify codes, friends and
 * friend requests, conversation settings (blocked, top, star, quiet), groups and their members, uploaded
 * files (by MD5), shares, users' last positions and who is on the radar (people nearby), group video
 * call rooms and their scenes, and the notices and messages a user has not fetched yet, all in memory; every
 * answer is computed from these and the request.
 * The app is pointed at it through HostAction's setting: System property mobileedu.server = baseUrl().
 * A verify code is answered in the authcode response (the app fills it in) and by verifyCode(..).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** Result codes the app tells apart. */
    static final int OK = 2000;
    static final int DONE = 0;
    static final int SAME_USER = 110;
    static final int NOT_LOGGED_IN = 1106;
    static final int BAD_REQUEST = 4000;
    static final int NEED_CODE = 4002;
    static final int WRONG_CODE = 4003;
    static final int NO_SUCH_USER = 4006;
    static final int MOBILE_REGISTERED = 4009;
    static final int SEND_LIMIT = 4010;
    static final int NOT_FOUND = 4018;
    static final int NO_GROUP = 4019;
    static final int NOT_OWNER = 4020;
    static final int ID_CHANGED = 4033;
    static final int ID_TAKEN = 4034;
    static final int WAITING_APPROVAL = 4041;
    static final int GROUP_FULL = 4042;
    static final int WRONG_NUMBER = 4101;

    static final int GROUP_LIMIT = 500;
    static final int CODES_PER_HOUR = 5;
    /** Conversation setting bits (constant/SettingType, GroupSettingType); type 1 means quiet. */
    static final int QUIET = 0x10;
    static final int GROUP_TOP = 0x04;

    static final class User {
        String uid;
        String mobile;
        String countryCode;
        String nickname = "";
        String avatarUrl = "";
        String account;
        String language;
        String locale;
        String publicKey;
        String deviceToken;
        String tokenProvider;
        int sex = 2;
        boolean accountChanged;
    }

    static final class Group {
        String id;
        String name = "";
        String desc = "";
        String avatarUrl = "";
        String owner;
        boolean validate;
        long created = System.currentTimeMillis();
        int nextSeq = 1;
        /** member uid -> its seq in the group, in joining order. */
        final Map<String, Integer> members = new LinkedHashMap<>();
        /** uid waiting for the owner's approval -> who invited it ("" when it applied itself). */
        final Map<String, String> pending = new LinkedHashMap<>();
    }

    /** A group's video call on the media server: who is in it (uid -> role 1 speaker, 2 watcher), and their ssrc. */
    static final class CallRoom {
        String id;
        String groupId;
        String from;
        final Map<String, Integer> roles = new LinkedHashMap<>();
        final Map<String, Integer> ssrcs = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> byPhone = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Long>> codeTimes = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** uid -> (uid that asked to be its friend -> the request text). */
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    /** uid -> the uids whose requests it has seen (cleared from its new-request count). */
    private final Map<String, Set<String>> requestsSeen = new HashMap<>();
    private final Map<String, Map<String, String>> remarks = new HashMap<>();
    private final Map<String, Map<String, Integer>> settings = new HashMap<>();
    /** uid -> the users its uploaded address book matched. */
    private final Map<String, Set<String>> addressBooks = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    /** md5 -> [file name, bytes]. */
    private final Map<String, Object[]> files = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> blockUploads = new HashMap<>();
    private final Map<String, JSONObject> shares = new HashMap<>();
    /** uid -> its offline messages with their ids, kept until it fetches past them. */
    private final Map<String, List<JSONObject>> snaps = new HashMap<>();
    private final List<JSONObject> statistics = new ArrayList<>();
    private final List<JSONObject> commands = new ArrayList<>();
    /** group id -> its video call room. */
    private final Map<String, CallRoom> callRooms = new HashMap<>();
    /** call room id (a group's, or a one-to-one call's of the relay) -> the scene shown in it. */
    private final Map<String, JSONObject> scenes = new HashMap<>();
    private long lastMessageId;
    /** uid -> its last position: [lat, lon]; and uid -> when it last said it is on the radar. */
    private final Map<String, double[]> positions = new HashMap<>();
    private final Map<String, Long> radar = new HashMap<>();
    private long accountSeq = 100000;

    private HttpServer http;
    private ImRelay relay;

    public static StandInServer start() {
        StandInServer server = new StandInServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInServer");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        server.relay = ImRelay.start(server);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        relay.stop();
        http.stop(0);
    }

    public synchronized String userOfSession(String session) {
        return sessions.get(session);
    }

    /** The members of a group (null when there is no such group). */
    public synchronized List<String> groupMembers(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : new ArrayList<>(g.members.keySet());
    }

    /** The last verify code sent to a number (what the user would read in the SMS). */
    public synchronized String verifyCode(String countryCode, String mobile) {
        return codes.get(phone(countryCode, mobile));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            Object answer;
            synchronized (this) {
                answer = route(r);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONBytes(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(Request r) {
        String p = r.path;
        if (r.host != null) {
            return outside(r);
        }
        if (p.startsWith("/api/beauty/region/")) {
            return result(OK).fluentPut("data", beauty.getOrDefault(p.substring("/api/beauty/region/".length()), beauty.get("")));
        }
        if (p.startsWith("/file/")) {
            Object[] file = files.get(p.substring("/file/".length()).replaceFirst("\\..*$", ""));
            return file == null ? null : file[1];
        }
        if (p.startsWith("/share/")) {
            return shares.get(p.substring("/share/".length()));
        }
        switch (p) {
            case "/api/phone/authcode": return authCode(r);
            case "/api/user/exist": return exist(r);
            case "/api/user/country_code": return countryCode(r);
            case "/api/user/register": return register(r);
            case "/api/user/bind/device": return bind(r);
            case "/api/user/oauth2_login": return oauthLogin(r);
            case "/api/server/addr": return servers(result(OK));
            case "/api/file/exist": return fileExist(r);
            case "/api/statistic": return statistic(r);
            case "/api/attach/model/setting":
                return result(OK).fluentPut("setting", modelSettings.getOrDefault(r.param("model"), modelSettings.get("")));
            case "/api/attach/client/setting":
                JSONObject guide = clientSettings.get(r.param("brand") + "/" + r.param("model"));
                return guide == null ? result(NOT_FOUND) : guide;
            case "/api/system/settings":
                return result(OK).fluentPut(r.param("key"), systemSettings.getOrDefault(r.param("key"), new JSONArray()));
            default: break;
        }
        User me = users.get(sessions.get(r.header("client-session")));
        if (me == null) {
            return p.startsWith("/api/") || p.startsWith("/jump/") ? result(NOT_LOGGED_IN) : null;
        }
        if (p.startsWith("/jump/costume/")) {
            JSONObject costume = costumes.get(p.substring("/jump/costume/".length()));
            return costume == null ? result(NOT_FOUND) : result(OK).fluentPut("costume", costume);
        }
        switch (p) {
            case "/jump/costume": return result(OK).fluentPut("costumes", new ArrayList<>(costumes.values()));
            case "/api/traversing/device":
                String description = devices.get(r.param("id"));
                return description == null ? result(NOT_FOUND) : result(OK).fluentPut("description", description);
            case "/api/user/logout":
                sessions.remove(r.header("client-session"));
                return result(OK);
            case "/api/device/token": return token(me, r);
            case "/api/user/upload": return updateProfile(me, r);
            case "/api/user/update": return updateAccount(me, r);
            case "/api/user/account_exist":
                return result(OK).fluentPut("is_exist", idTaken(r.param("account")) ? 1 : 0);
            case "/api/user/updatelocale":
                me.locale = r.param("language") + "_" + r.param("country");
                return result(OK);
            case "/api/contacts": return contacts(me);
            case "/api/contacts/upload_with_name": return matchAddressBook(me, r);
            case "/api/user/mobile": return findByMobile(me, r);
            case "/api/user/account": return findByAccount(me, r);
            case "/api/user": return userQuery(me, r);
            case "/api/contact/addFriend": return addFriend(me, findUser(r.param("id")), r.param("msg"));
            case "/api/contact/add":
                return addFriend(me, users.get(byPhone.get(phone(r.param("countrycode"), r.param("key")))),
                        r.param("msg"));
            case "/api/friend/accept": return accept(me, r.param("user"));
            case "/api/friend/request/clear":
                set(requestsSeen, me.uid).addAll(map(requests, me.uid).keySet());
                return result(OK);
            case "/api/contact/del": return deleteFriend(me, r.param("name"));
            case "/api/contact/name":
                map(remarks, me.uid).put(r.param("friend_id"), r.param("contact_name"));
                return result(OK);
            case "/api/user/conversation/add": return setting(me, r, true);
            case "/api/user/conversation/remove": return setting(me, r, false);
            case "/api/group/create": return createGroup(me, r);
            case "/api/group/get": return getGroup(me, r);
            case "/api/group/invite": return invite(me, r);
            case "/api/group/update": return updateGroup(me, r);
            case "/api/group/exit": return exitGroup(me, r);
            case "/api/group/remove": return removeMembers(me, r);
            case "/api/group/apply": return applyGroup(me, r);
            case "/api/group/audit": return approve(me, r.param("groupId"), r.param("approve"));
            case "/api/group/audit/apply": return approve(me, r.param("groupId"), r.param("applicantId"));
            case "/api/user/message/msg_snap": return offlineMessages(me, r);
            case "/api/file/upload":
            case "/api/user/avatar/upload": return upload(r);
            case "/api/file/multipart/upload": return uploadBlock(r);
            case "/api/file/multipart/abortUpload":
                blockUploads.remove(r.param("upload_id"));
                return result(OK);
            case "/api/share/video": return shareVideo(me, r);
            case "/api/system/cmd": return command(me, r);
            case "/api/mcu/call/apply": return applyGroupCall(me, r);
            case "/api/mcu/call/info": return groupCallInfo(r);
            case "/api/mcu/call/role/change": return changeGroupCallRole(me, r);
            case "/api/mcu/call/heartbeat": return groupCallHeartbeat(me, r);
            case "/api/mcu/call/scene/apply": return applyScene(me, r);
            case "/api/mcu/call/scene/finish": return finishScene(me, r);
            case "/api/friend/recommend":
            case "/api/friend/recommend/otherApp": return recommend(me, r);
            case "/api/user/invitation": return invitation(me, r);
            case "/api/user/neighbour": return enterRadar(me, r);
            case "/api/user/neighbour/keepalive": return keepRadar(me, r);
            case "/api/user/neighbour/logout": return radar.remove(me.uid) == null ? result(NOT_FOUND) : result(OK);
            case "/api/user/location": return location(me);
            default: return null;
        }
    }

    // ---- device settings, costumes, and the outside hosts the app names (reached through the JVM's proxy) ----

    /** model -> the media engine's setting for it ("" for every other model). */
    private final Map<String, JSONObject> modelSettings = new HashMap<>(Collections.singletonMap("",
            new JSONObject().fluentPut("video_width", 640).fluentPut("video_height", 480).fluentPut("video_angle", 0)));
    /** "brand/model" -> the permission guidance for it: {"type", "extras"}. */
    private final Map<String, JSONObject> clientSettings = new HashMap<>();
    /** setting key (e.g. exclusiveList) -> its values. */
    private final Map<String, JSONArray> systemSettings = new HashMap<>();
    /** country -> beauty defaults ("" for every other country). */
    private final Map<String, JSONObject> beauty = new HashMap<>(Collections.singletonMap("", new JSONObject()
            .fluentPut("light", 50).fluentPut("color", 50).fluentPut("epo", 50).fluentPut("thin", 30).fluentPut("strength", 60)));
    /** device id -> how the server describes it. */
    private final Map<String, String> devices = new HashMap<>();
    /** costume id -> its entry (id, version, download_url, hashcode, thumbnail), in catalogue order. */
    private final Map<String, JSONObject> costumes = new LinkedHashMap<>();
    /** "host/path" -> what the outside host serves there. */
    private final Map<String, Object> hosted = new HashMap<>();
    private final List<JSONObject> bugReports = new ArrayList<>();

    {
        hosted.put("cdn.example/img/1/face_gif", zip("f100a.gif", GIF));
        hosted.put("cdn.example/img/4/emoji", zip("1.png", png(0xF5C542), "2.png", png(0xF5C542), "3.png", png(0xF5C542)));
        java.io.File list = new java.io.File("src/main/assets/countries.json");
        try {
            hosted.put("cdn.example/json/countries.json", list.isFile()
                    ? JSON.parseArray(new String(java.nio.file.Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8))
                    : new JSONArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        addCostume("zhi", 76);
    }

    /** Publishes a costume: its zip (skeleton, settings, thumbnail) on the costume host, and its entry. */
    public synchronized void addCostume(String id, int version) {
        String skeleton = "{\"name\":\"" + id + "\",\"armature\":[{\"name\":\"" + id + "\",\"bone\":[{\"name\":\"root\"}],"
                + "\"animation\":[{\"name\":\"breath\",\"duration\":24}]}]}";
        byte[] zip = zip("skeleton.json", skeleton.getBytes(StandardCharsets.UTF_8),
                "info.json", ("{\"version\":" + version + "}").getBytes(StandardCharsets.UTF_8), "thumbnail.png", png(0xF5A623));
        String url = "http://static.vendor.example/costume/" + id;
        hosted.put("static.vendor.example/costume/" + id + ".zip", zip);
        hosted.put("static.vendor.example/costume/" + id + ".png", png(0xF5A623));
        costumes.put(id, new JSONObject().fluentPut("id", id).fluentPut("version", version)
                .fluentPut("download_url", url + ".zip").fluentPut("hashcode", md5(zip)).fluentPut("thumbnail", url + ".png"));
    }

    public synchronized void modelSetting(String model, JSONObject setting) {
        modelSettings.put(model, setting);
    }

    public synchronized void clientSetting(String brand, String model, String type, JSONObject extras) {
        clientSettings.put(brand + "/" + model, new JSONObject().fluentPut("type", type).fluentPut("extras", extras));
    }

    public synchronized void device(String id, String description) {
        devices.put(id, description);
    }

    /** What the server keeps of a user's device: its locale ("language_country"), push token and token provider. */
    public synchronized String[] userDevice(String uid) {
        User u = users.get(uid);
        return new String[]{u.locale, u.deviceToken, u.tokenProvider};
    }

    /** The statistics uploads received, in order. */
    public synchronized List<JSONObject> statistics() {
        return new ArrayList<>(statistics);
    }

    /** The bug reports received: session, desc (as the user wrote it), file name and its bytes. */
    public synchronized List<JSONObject> bugReports() {
        return new ArrayList<>(bugReports);
    }

    /** A request for a host of the app's own (absolute URI, through the proxy): the CDN, flags, costumes, bug reports. */
    private Object outside(Request r) {
        String at = r.host + r.path;
        if (at.equals("bugreport.example/upload_bug")) {
            Request.Part zip = r.files.get("bugfile");
            if (zip == null || decode(r.param("desc")).trim().isEmpty()) {
                return result(BAD_REQUEST);
            }
            bugReports.add(new JSONObject().fluentPut("session", r.header("client-session"))
                    .fluentPut("desc", decode(r.param("desc"))).fluentPut("file", zip.fileName).fluentPut("data", zip.data));
            return result(OK);
        }
        // Any flag path ending in .png gets the same grey 16x16 picture, whatever country it
        // names.
        return at.startsWith("cdn.example/flag/") && at.endsWith(".png") ? png(0xC8C8C8) : hosted.get(at);
    }

    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=");

    /** A 16x16 PNG of one colour (0xRRGGBB). */
    private static byte[] png(int rgb) {
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(packed)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = java.nio.ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).array();
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(head, 4, 4);
        crc.update(data);
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** A zip of name, bytes, name, bytes ... */
    private static byte[] zip(Object... entries) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new java.util.zip.ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    // ---- account ----

    private Object authCode(Request r) {
        String phone = phone(r.param("countrycode"), r.param("mobile"));
        if (phone == null) {
            return result(WRONG_NUMBER);
        }
        List<Long> times = codeTimes.computeIfAbsent(phone, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        times.removeIf(t -> now - t > 3600_000L);
        if (times.size() >= CODES_PER_HOUR) {
            return result(SEND_LIMIT);
        }
        times.add(now);
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        return result(OK).fluentPut("verify_code", code);
    }

    /** A loopback caller has no place; a signed-in one gets the country of its number. */
    private Object countryCode(Request r) {
        User me = users.get(sessions.get(r.header("client-session")));
        return me == null ? result(NOT_FOUND) : result(OK).fluentPut("countrycode", me.countryCode);
    }

    private Object exist(Request r) {
        String phone = phone(r.param("countrycode"), r.param("mobile"));
        return result(OK).fluentPut("status", phone != null && byPhone.containsKey(phone) ? 1 : 0)
                .fluentPut("sm_type", "sms");
    }

    /** The verify-code check shared by register and bind: 0 when the code is right. */
    private int checkCode(String phone, String code) {
        if (phone == null) {
            return WRONG_NUMBER;
        }
        if (code.isEmpty()) {
            return NEED_CODE;
        }
        return code.equals(codes.get(phone)) ? 0 : WRONG_CODE;
    }

    private Object register(Request r) {
        String phone = phone(r.param("countrycode"), r.param("mobile"));
        int refused = checkCode(phone, r.param("authcode"));
        if (refused != 0) {
            return result(refused);
        }
        if (byPhone.containsKey(phone)) {
            return result(MOBILE_REGISTERED);
        }
        codes.remove(phone);
        User u = new User();
        u.uid = UUID.randomUUID().toString().replace("-", "");
        u.countryCode = phone.substring(0, phone.indexOf(':'));
        u.mobile = phone.substring(phone.indexOf(':') + 1);
        u.nickname = r.param("nickname");
        u.sex = parseInt(r.param("sex"), 2);
        u.language = r.param("language");
        u.account = "tn" + (++accountSeq);
        u.publicKey = UUID.randomUUID().toString().replace("-", "");
        Request.Part avatar = r.files.get("file");
        if (avatar != null) {
            u.avatarUrl = store(avatar);
        }
        users.put(u.uid, u);
        byPhone.put(phone, u.uid);
        return login(u);
    }

    /**
     * Third-party sign-in (which=10: a WeChat code, which=13 with useToken=1: a Facebook token). The
     * WeChat and Facebook sign-in services behind it are not here, so no code or token can be checked:
     * refused as a wrong code (a missing one as none given).
     */
    private Object oauthLogin(Request r) {
        return result(r.param("code").isEmpty() ? NEED_CODE : WRONG_CODE);
    }

    private Object bind(Request r) {
        String phone = phone(r.param("countrycode"), r.param("mobile"));
        int refused = checkCode(phone, r.param("authcode"));
        if (refused != 0) {
            return result(refused);
        }
        User u = users.get(byPhone.get(phone));
        if (u == null) {
            return result(NO_SUCH_USER);
        }
        codes.remove(phone);
        u.language = r.param("language");
        return login(u);
    }

    /** A new session for the user (its other sessions end) and what the app saves of it. */
    private JSONObject login(User u) {
        sessions.values().removeIf(u.uid::equals);
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.uid);
        return servers(userJson(u, u.uid).fluentPut("result", DONE).fluentPut("session", session)
                .fluentPut("public_key", u.publicKey).fluentPut("can_modify", u.accountChanged ? 0 : 1)
                .fluentPut("hide_time", 0));
    }

    private JSONObject servers(JSONObject answer) {
        return answer.fluentPut("tcp_servers", Collections.singletonList("127.0.0.1:" + relay.port()))
                .fluentPut("file_servers", Collections.singletonList(baseUrl()));
    }

    private Object token(User me, Request r) {
        me.deviceToken = r.param("device_token");
        me.tokenProvider = r.param("provider");
        return result(OK);
    }

    // ---- profile ----

    private Object updateProfile(User me, Request r) {
        if (!r.param("nickname").isEmpty()) {
            me.nickname = r.param("nickname");
        }
        if (!r.param("avatar_url").isEmpty()) {
            me.avatarUrl = r.param("avatar_url");
        }
        me.sex = parseInt(r.param("sex"), me.sex);
        return result(OK);
    }

    private Object updateAccount(User me, Request r) {
        String account = r.param("account");
        if (!account.isEmpty() && !account.equals(me.account)) {
            if (me.accountChanged) {
                return result(ID_CHANGED);
            }
            if (idTaken(account)) {
                return result(ID_TAKEN);
            }
            me.account = account;
            me.accountChanged = true;
        }
        if (!r.param("nickName").isEmpty()) {
            me.nickname = r.param("nickName");
        }
        return result(OK);
    }

    private boolean idTaken(String account) {
        return findUser(account) != null || groups.containsKey(account);
    }

    // ---- contacts ----

    private Object contacts(User me) {
        JSONArray list = new JSONArray();
        for (String uid : set(friends, me.uid)) {
            list.add(userJson(users.get(uid), me.uid));
        }
        JSONArray mine = new JSONArray();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me.uid)) {
                mine.add(groupJson(g, me.uid, true));
            }
        }
        return result(DONE).fluentPut("contacts", list).fluentPut("groups", mine);
    }

    /** Entries are [number, name]; a number is plain, or a country code and the MD5 of its digits. */
    private Object matchAddressBook(User me, Request r) {
        JSONArray found = new JSONArray();
        JSONArray entries = JSON.parseArray(r.param("contact").isEmpty() ? "[]" : r.param("contact"));
        for (User u : users.values()) {
            if (u == me) {
                continue;
            }
            String hash = md5(u.mobile);
            for (int i = 0; i < entries.size(); i++) {
                String number = entries.getJSONArray(i).getString(0).toLowerCase();
                if (number.endsWith(hash) || number.replaceAll("[^0-9]", "").endsWith(u.mobile)) {
                    found.add(userJson(u, me.uid));
                    set(addressBooks, me.uid).add(u.uid);
                    break;
                }
            }
        }
        return result(DONE).fluentPut("contacts", found);
    }

    private Object findByMobile(User me, Request r) {
        String query = r.param("mobile");
        if (query.contains("%")) {
            query = decode(query);
        }
        String digits = query.replaceAll("[^0-9]", "");
        JSONArray found = new JSONArray();
        for (User u : users.values()) {
            if (!digits.isEmpty() && (digits.equals(u.mobile) || digits.equals(u.countryCode + u.mobile))
                    || query.equalsIgnoreCase(u.account)) {
                found.add(userJson(u, me.uid));
            }
        }
        JSONArray groupsFound = new JSONArray();
        Group g = groups.get(query);
        if (g != null) {
            groupsFound.add(groupJson(g, me.uid, false));
        }
        return result(found.isEmpty() && groupsFound.isEmpty() ? NOT_FOUND : OK)
                .fluentPut("contacts", found).fluentPut("groups", groupsFound);
    }

    private Object findByAccount(User me, Request r) {
        User u = findUser(r.param("account"));
        if (u != null) {
            return result(OK).fluentPut("user", userJson(u, me.uid));
        }
        Group g = groups.get(r.param("account"));
        return g == null ? result(NOT_FOUND) : result(OK).fluentPut("group", groupJson(g, me.uid, false));
    }

    private Object userQuery(User me, Request r) {
        User u = users.get(r.param("id"));
        return u == null ? result(NOT_FOUND) : userJson(u, me.uid).fluentPut("result", OK);
    }

    private User findUser(String idOrAccount) {
        User u = users.get(idOrAccount);
        if (u != null) {
            return u;
        }
        for (User each : users.values()) {
            if (each.account.equalsIgnoreCase(idOrAccount)) {
                return each;
            }
        }
        return null;
    }

    /**
     * A request to be friends; when the other already asked, or they are friends, the answer names
     * the friend (the app then counts them friends), else it names no one.
     */
    private Object addFriend(User me, User target, String msg) {
        if (target == null) {
            return result(NOT_FOUND);
        }
        if (target == me) {
            return result(SAME_USER);
        }
        if (!set(friends, me.uid).contains(target.uid)) {
            if (map(requests, me.uid).remove(target.uid) == null) {
                map(requests, target.uid).put(me.uid, msg);
                set(requestsSeen, target.uid).remove(me.uid);
                notice(target.uid, "contact_request", new JSONObject().fluentPut("user", userJson(me, target.uid))
                        .fluentPut("msg", msg));
                return result(OK);
            }
            becomeFriends(me, target);
        }
        return userJson(target, me.uid).fluentPut("result", OK);
    }

    private Object accept(User me, String uid) {
        User from = users.get(uid);
        if (from == null || map(requests, me.uid).remove(uid) == null && !set(friends, me.uid).contains(uid)) {
            return result(NOT_FOUND);
        }
        becomeFriends(me, from);
        return userJson(from, me.uid).fluentPut("result", OK);
    }

    private void becomeFriends(User me, User other) {
        set(friends, me.uid).add(other.uid);
        set(friends, other.uid).add(me.uid);
        map(requests, other.uid).remove(me.uid);
        notice(other.uid, "contact_request_success", new JSONObject().fluentPut("user", userJson(me, other.uid)));
        notice(me.uid, "contact_request_success", new JSONObject().fluentPut("user", userJson(other, me.uid)));
    }

    private Object deleteFriend(User me, String uid) {
        if (!set(friends, me.uid).remove(uid)) {
            return result(NOT_FOUND);
        }
        set(friends, uid).remove(me.uid);
        return result(OK);
    }

    /** type 2 blocks, 4 puts on top, 8 stars, 1 keeps quiet; the bits come back as "conversation". */
    private Object setting(User me, Request r, boolean add) {
        int type = parseInt(r.param("type"), -1);
        if (type <= 0 || r.param("entity_id").isEmpty()) {
            return result(BAD_REQUEST);
        }
        int bit = type == 1 ? QUIET : type;
        Map<String, Integer> mine = map(settings, me.uid);
        int bits = mine.containsKey(r.param("entity_id")) ? mine.get(r.param("entity_id")) : 0;
        mine.put(r.param("entity_id"), add ? bits | bit : bits & ~bit);
        return result(OK);
    }

    // ---- groups ----

    private Object createGroup(User me, Request r) {
        Group g = new Group();
        g.id = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        g.name = r.param("name");
        g.desc = r.param("desc");
        g.avatarUrl = r.param("avatar_url");
        g.validate = "yes".equals(r.param("enable_validate"));
        g.owner = me.uid;
        join(g, me.uid);
        JSONArray fails = new JSONArray();
        for (String uid : r.param("member").split(",")) {
            if (uid.isEmpty() || uid.equals(me.uid)) {
                continue;
            }
            int refused = !users.containsKey(uid) ? NOT_FOUND : g.members.size() >= GROUP_LIMIT ? GROUP_FULL : 0;
            if (refused == 0) {
                join(g, uid);
            } else {
                fails.add(result(refused).fluentPut("id", uid));
            }
        }
        groups.put(g.id, g);
        for (String uid : g.members.keySet()) {
            if (!uid.equals(me.uid)) {
                notice(uid, "group_create", new JSONObject().fluentPut("group", groupJson(g, uid, true)));
            }
        }
        return groupJson(g, me.uid, true).fluentPut("result", DONE).fluentPut("fail", fails);
    }

    private Object getGroup(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        return g == null ? result(NO_GROUP)
                : groupJson(g, me.uid, !r.param("exclude").contains("members")).fluentPut("result", OK);
    }

    private Object invite(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        if (g == null || !g.members.containsKey(me.uid)) {
            return result(NO_GROUP);
        }
        JSONArray added = new JSONArray();
        JSONArray fails = new JSONArray();
        boolean approval = g.validate && !me.uid.equals(g.owner);
        JSONArray waiting = new JSONArray();
        JSONArray joined = new JSONArray();
        for (String uid : r.param("member").split(",")) {
            User u = users.get(uid);
            if (u == null) {
                fails.add(result(NOT_FOUND).fluentPut("id", uid));
            } else if (g.members.containsKey(uid)) {
                added.add(memberJson(g, u, me.uid));
            } else if (approval) {
                g.pending.put(uid, me.uid);
                waiting.add(userJson(u, me.uid));
            } else if (g.members.size() >= GROUP_LIMIT) {
                fails.add(result(GROUP_FULL).fluentPut("id", uid));
            } else {
                join(g, uid);
                joined.add(memberJson(g, u, me.uid));
                notice(uid, "group_create", new JSONObject().fluentPut("group", groupJson(g, uid, true)));
            }
        }
        added.addAll(joined);
        if (!waiting.isEmpty()) {
            notice(g.owner, "apply_join_group", new JSONObject().fluentPut("group_id", g.id)
                    .fluentPut("members", waiting).fluentPut("inviter", me.uid));
            return result(WAITING_APPROVAL).fluentPut("members", waiting).fluentPut("fail", fails)
                    .fluentPut("limit", GROUP_LIMIT);
        }
        for (String uid : g.members.keySet()) {
            if (!joined.isEmpty() && !uid.equals(me.uid) && !containsId(joined, uid)) {
                notice(uid, "group_adduser", new JSONObject().fluentPut("from", me.uid)
                        .fluentPut("group", groupJson(g, uid, false).fluentPut("members", joined)));
            }
        }
        return result(added.isEmpty() && containsCode(fails, GROUP_FULL) ? GROUP_FULL : OK)
                .fluentPut("members", added).fluentPut("fail", fails).fluentPut("limit", GROUP_LIMIT);
    }

    private Object updateGroup(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        if (g == null || !g.members.containsKey(me.uid)) {
            return result(NO_GROUP);
        }
        if (r.params.containsKey("top") || r.params.containsKey("no_disturb")) {
            Map<String, Integer> mine = map(settings, me.uid);
            int bits = mine.containsKey(g.id) ? mine.get(g.id) : 0;
            String key = r.params.containsKey("top") ? "top" : "no_disturb";
            int bit = "top".equals(key) ? GROUP_TOP : QUIET;
            mine.put(g.id, "yes".equals(r.param(key)) ? bits | bit : bits & ~bit);
            return result(OK);
        }
        if (r.params.containsKey("enable_validate")) {
            if (!me.uid.equals(g.owner)) {
                return result(NOT_OWNER);
            }
            g.validate = "yes".equals(r.param("enable_validate"));
        }
        if (r.params.containsKey("avatar_url")) {
            g.avatarUrl = r.param("avatar_url");
        }
        if (r.params.containsKey("name")) {
            g.name = r.param("name");
            g.desc = r.param("desc");
        }
        for (String uid : g.members.keySet()) {
            if (!uid.equals(me.uid)) {
                notice(uid, "group_update",
                        new JSONObject().fluentPut("group", groupJson(g, uid, false).toJSONString()));
            }
        }
        return result(OK);
    }

    /** The owner leaving ends the group. */
    private Object exitGroup(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        if (g == null || !g.members.containsKey(me.uid)) {
            return result(NO_GROUP);
        }
        if (me.uid.equals(g.owner)) {
            groups.remove(g.id);
            for (String uid : g.members.keySet()) {
                if (!uid.equals(me.uid)) {
                    notice(uid, "group_dismiss", new JSONObject().fluentPut("group_id", g.id));
                }
            }
        } else {
            g.members.remove(me.uid);
            for (String uid : g.members.keySet()) {
                notice(uid, "group_exit", new JSONObject().fluentPut("group_id", g.id).fluentPut("user_id", me.uid)
                        .fluentPut("number", g.members.size()));
            }
        }
        return result(OK);
    }

    private Object removeMembers(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        if (g == null) {
            return result(NO_GROUP);
        }
        if (!me.uid.equals(g.owner)) {
            return result(NOT_OWNER);
        }
        for (String uid : r.param("member").split(",")) {
            if (!uid.equals(g.owner) && g.members.containsKey(uid)) {
                List<String> told = new ArrayList<>(g.members.keySet());
                g.members.remove(uid);
                for (String each : told) {
                    notice(each, "group_removeuser", new JSONObject().fluentPut("group_id", g.id)
                            .fluentPut("user_id", uid).fluentPut("number", g.members.size()));
                }
            }
        }
        return result(OK);
    }

    private Object applyGroup(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        if (g == null) {
            return result(NO_GROUP);
        }
        if (g.members.containsKey(me.uid)) {
            return result(OK);
        }
        if (g.members.size() >= GROUP_LIMIT) {
            return result(GROUP_FULL);
        }
        if (g.validate) {
            g.pending.put(me.uid, "");
            notice(g.owner, "group_apply", new JSONObject().fluentPut("group_id", g.id)
                    .fluentPut("content", r.param("content")).fluentPut("applicant", userJson(me, g.owner)));
        } else {
            join(g, me.uid);
        }
        return result(OK);
    }

    /** The owner lets in a user who applied or was invited; the answer names that member. */
    private Object approve(User me, String groupId, String uid) {
        Group g = groups.get(groupId);
        if (g == null) {
            return result(NO_GROUP);
        }
        if (!me.uid.equals(g.owner)) {
            return result(NOT_OWNER);
        }
        if (!g.pending.containsKey(uid)) {
            return result(NOT_FOUND);
        }
        if (g.members.size() >= GROUP_LIMIT) {
            return result(GROUP_FULL).fluentPut("limit", GROUP_LIMIT);
        }
        g.pending.remove(uid);
        join(g, uid);
        notice(uid, "group_create", new JSONObject().fluentPut("group", groupJson(g, uid, true)));
        return groupJson(g, me.uid, false).fluentPut("result", OK)
                .fluentPut("members", Collections.singletonList(memberJson(g, users.get(uid), me.uid)));
    }

    private void join(Group g, String uid) {
        g.members.put(uid, g.nextSeq++);
    }

    // ---- messages and files ----

    /**
     * The messages and notices the relay kept for the user, numbered in arrival order;
     * a page starts after last_message_id, which also drops what the app already has.
     */
    private Object offlineMessages(User me, Request r) {
        List<JSONObject> snap = snaps.computeIfAbsent(me.uid, k -> new ArrayList<>());
        for (JSONObject m : relay.takeOffline(me.uid)) {
            if (!"forward".equals(m.getString("kind"))) {
                snap.add(message(m.getString("from"), m.getString("group"), m.getString("kind"), m.getString("body"),
                        m.getLongValue("time"), m.getString("id"), m.getIntValue("extraType")));
            }
        }
        long last = parseLong(r.param("last_message_id"));
        snap.removeIf(m -> m.getLongValue("msg_id") <= last);
        int length = Math.max(1, parseInt(r.param("length"), 100));
        return result(OK).fluentPut("messages", new ArrayList<>(snap.subList(0, Math.min(length, snap.size()))));
    }

    /** One offline message in the form the app reads (DuduMessage). */
    private JSONObject message(String from, String group, String kind, String body, long time, String uuid,
                               int extraType) {
        User sender = users.get(from);
        String type;
        switch (String.valueOf(kind)) {
            case "image": type = "picurl"; break;
            case "audio": type = "voice_type"; break;
            case "video": type = "video_type"; break;
            case "system": type = "system_notify"; break;
            default: type = "text"; break;
        }
        if ("system".equals(kind)) {
            body = Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject()
                .fluentPut("msg_id", ++lastMessageId)
                .fluentPut("msg_uuid", uuid == null ? UUID.randomUUID().toString() : uuid)
                .fluentPut("msg_type", type)
                .fluentPut("sender", from)
                .fluentPut("conversation_id", group != null ? group : from)
                .fluentPut("conversation_type", group != null ? "GROUP" : "USER")
                .fluentPut("content", body)
                .fluentPut("send_time", time)
                .fluentPut("extra_type", extraType)
                .fluentPut("nickname", sender == null ? "" : sender.nickname)
                .fluentPut("avatar_url", sender == null ? "" : sender.avatarUrl);
    }

    private Object fileExist(Request r) {
        Object[] file = files.get(r.param("md5").toLowerCase());
        JSONObject answer = result(OK).fluentPut("exist", file == null ? 0 : 1);
        return file == null ? answer
                : answer.fluentPut("file_url", fileUrl(r.param("md5").toLowerCase(), (String) file[0]));
    }

    private Object upload(Request r) {
        Request.Part part = r.files.get("file");
        if (part == null) {
            return result(BAD_REQUEST);
        }
        return result(OK).fluentPut("file_url", store(part));
    }

    /** Blocks come in order; the last one (chunks is not -1) joins them into the file. */
    private Object uploadBlock(Request r) {
        Request.Part part = r.files.get("file");
        if (part == null) {
            return result(BAD_REQUEST).fluentPut("msg", "no file part");
        }
        String uploadId = r.param("upload_id");
        if (uploadId.isEmpty()) {
            uploadId = UUID.randomUUID().toString().replace("-", "");
        }
        TreeMap<Integer, byte[]> blocks = blockUploads.computeIfAbsent(uploadId, k -> new TreeMap<>());
        blocks.put(parseInt(r.param("number"), blocks.size()), part.data);
        JSONObject answer = result(DONE).fluentPut("upload_id", uploadId);
        if (parseInt(r.param("chunks"), -1) != -1) {
            blockUploads.remove(uploadId);
            int size = 0;
            for (byte[] b : blocks.values()) {
                size += b.length;
            }
            byte[] whole = new byte[size];
            int at = 0;
            for (byte[] b : blocks.values()) {
                System.arraycopy(b, 0, whole, at, b.length);
                at += b.length;
            }
            answer.put("file_url", store(new Request.Part(part.fileName, whole)));
        }
        return answer;
    }

    private String store(Request.Part part) {
        String md5 = md5(part.data);
        files.put(md5, new Object[]{part.fileName, part.data});
        return fileUrl(md5, part.fileName);
    }

    private String fileUrl(String md5, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return baseUrl() + "/file/" + md5 + (dot < 0 ? "" : fileName.substring(dot));
    }

    private Object shareVideo(User me, Request r) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        JSONObject share = new JSONObject(new LinkedHashMap<String, Object>(r.params));
        share.put("sharer", me.uid);
        share.put("time", System.currentTimeMillis());
        shares.put(id, share);
        return result(DONE).fluentPut("share_url", baseUrl() + "/share/" + id);
    }

    private Object statistic(Request r) {
        JSONObject events = parseObject(r.body);
        if (events == null) {
            return result(BAD_REQUEST);
        }
        statistics.add(events);
        return result(OK);
    }

    private Object command(User me, Request r) {
        JSONObject cmd = parseObject(r.body);
        if (cmd == null || cmd.getString("type") == null) {
            return result(BAD_REQUEST);
        }
        commands.add(cmd.fluentPut("from", me.uid));
        return result(OK);
    }

    // ---- group video calls and scenes (the media server) ----

    /** Starts the group's call with this member speaking (or joins the one that runs); the others hear of it. */
    private Object applyGroupCall(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        if (g == null || !g.members.containsKey(me.uid)) {
            return result(NO_GROUP);
        }
        if (callRooms.containsKey(g.id)) {
            return changeGroupCallRole(me, r);
        }
        CallRoom room = new CallRoom();
        room.id = UUID.randomUUID().toString().replace("-", "");
        room.groupId = g.id;
        room.from = me.uid;
        callRooms.put(g.id, room);
        room.roles.put(me.uid, 1);
        room.ssrcs.put(me.uid, g.members.get(me.uid));
        push(g.members.keySet(), me.uid, "group_call_apply", callRoomJson(room, null));
        return result(OK).fluentPut("video", callRoomJson(room, me.uid));
    }

    private Object groupCallInfo(Request r) {
        CallRoom room = callRooms.get(r.param("groupId"));
        boolean other = room != null && !r.param("roomId").isEmpty() && !room.id.equals(r.param("roomId"));
        return room == null || other ? result(OK) : result(OK).fluentPut("video", callRoomJson(room, null));
    }

    /**
     * Role 1 speaks, 2 watches, 0 leaves; for this member, or for the member whose seq the attr's contact_id
     * names. The other members hear of it.
     */
    private Object changeGroupCallRole(User me, Request r) {
        Group g = groups.get(r.param("groupId"));
        CallRoom room = g == null ? null : callRooms.get(g.id);
        if (room == null || !g.members.containsKey(me.uid)) {
            return result(room == null ? NOT_FOUND : NO_GROUP);
        }
        JSONObject attr = parseObject(r.param("attr").getBytes(StandardCharsets.UTF_8));
        String uid = me.uid;
        if (attr != null && attr.containsKey("contact_id")) {
            uid = null;
            for (Map.Entry<String, Integer> m : g.members.entrySet()) {
                uid = m.getValue() == attr.getIntValue("contact_id") ? m.getKey() : uid;
            }
            if (uid == null) {
                return result(NOT_FOUND);
            }
        }
        int role = parseInt(r.param("role"), 0);
        if (role == 0) {
            leaveGroupCall(room, uid);
            return result(OK);
        }
        room.roles.put(uid, role);
        room.ssrcs.put(uid, g.members.get(uid));
        push(g.members.keySet(), uid, "group_call_role_change", new JSONObject().fluentPut("group_id", g.id)
                .fluentPut("user_id", uid).fluentPut("role", role).fluentPut("attr", r.param("attr")));
        return result(OK).fluentPut("video", callRoomJson(room, uid));
    }

    private Object groupCallHeartbeat(User me, Request r) {
        CallRoom room = callRooms.get(r.param("groupId"));
        boolean in = room != null && room.id.equals(r.param("roomId")) && room.roles.containsKey(me.uid);
        return result(in ? OK : NOT_FOUND);
    }

    /** The relay heard uid hang up the group's call room: it leaves it. */
    public synchronized void leaveGroupCall(String uid, String groupId, String roomId) {
        CallRoom room = groupId == null ? null : callRooms.get(groupId);
        if (room != null && room.id.equals(roomId) && room.roles.containsKey(uid)) {
            leaveGroupCall(room, uid);
        }
    }

    /** The call closes when no speaker is left in it; else the others hear that uid left. */
    private void leaveGroupCall(CallRoom room, String uid) {
        room.roles.remove(uid);
        room.ssrcs.remove(uid);
        Set<String> members = groups.get(room.groupId).members.keySet();
        if (room.roles.containsValue(1)) {
            push(members, uid, "group_call_exit", new JSONObject().fluentPut("group_id", room.groupId)
                    .fluentPut("user_id", uid).fluentPut("role", 0).fluentPut("attr", ""));
        } else {
            callRooms.remove(room.groupId);
            scenes.remove(room.id);
            push(members, null, "group_call_close", callRoomJson(room, null));
        }
    }

    /**
     * udp_server gives the relay's port on the loopback address, and ImRelay opens that port only
     * as a TCP ServerSocket.
     */
    private JSONObject callRoomJson(CallRoom room, String viewer) {
        return new JSONObject().fluentPut("group_id", room.groupId).fluentPut("room_id", room.id)
                .fluentPut("from", room.from).fluentPut("participant", new ArrayList<>(room.roles.keySet()))
                .fluentPut("ssrc", viewer == null ? 0 : room.ssrcs.get(viewer))
                .fluentPut("udp_server", "127.0.0.1:" + relay.port());
    }

    /** A scene (slides) in a call's room: a group's call (group_id given) or a one-to-one call of the relay. */
    private Object applyScene(User me, Request r) {
        String groupId = r.param("group_id");
        CallRoom room = callRooms.get(groupId);
        if (!groupId.isEmpty() && (room == null || !room.id.equals(r.param("room_id"))
                || !room.roles.containsKey(me.uid))) {
            return result(NOT_FOUND);
        }
        JSONObject scene = new JSONObject().fluentPut("scene_id", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("room_id", r.param("room_id")).fluentPut("group_id", groupId)
                .fluentPut("sponsor", me.uid).fluentPut("scene", parseInt(r.param("scene"), 1));
        scenes.put(r.param("room_id"), scene);
        pushScene(room, me, "call_scene_apply", scene);
        return result(OK).fluentPut("scene", scene);
    }

    private Object finishScene(User me, Request r) {
        JSONObject scene = scenes.get(r.param("room_id"));
        if (scene == null || !scene.getString("scene_id").equals(r.param("scene_id"))) {
            return result(NOT_FOUND);
        }
        scenes.remove(r.param("room_id"));
        pushScene(callRooms.get(r.param("group_id")), me, "call_scene_end", scene);
        return result(OK).fluentPut("scene", scene);
    }

    /** To the others in the group's call, or to the other side of the one-to-one call. */
    private void pushScene(CallRoom room, User me, String type, JSONObject scene) {
        if (room != null) {
            push(room.roles.keySet(), me.uid, type, scene);
        } else {
            relay.noticeCallPeer(scene.getString("room_id"), me.uid, noticeText(type, scene));
        }
    }

    private void push(Set<String> uids, String skip, String type, JSONObject info) {
        for (String uid : uids) {
            if (!uid.equals(skip)) {
                notice(uid, type, info);
            }
        }
    }

    // ---- people you may know, invitations ----

    /**
     * Users, not yet friends, who share a friend with me or whom one of our address books matched;
     * a third-party list (otherApp) has them all on its first page.
     */
    private Object recommend(User me, Request r) {
        Set<String> mine = set(friends, me.uid);
        JSONArray found = new JSONArray();
        for (User u : users.values()) {
            if (u != me && !mine.contains(u.uid) && parseInt(r.param("page"), 1) <= 1
                    && (!Collections.disjoint(mine, set(friends, u.uid)) || set(addressBooks, me.uid).contains(u.uid)
                    || set(addressBooks, u.uid).contains(me.uid))) {
                found.add(userJson(u, me.uid));
            }
        }
        return result(OK).fluentPut("contacts", found).fluentPut("total", found.size())
                .fluentPut("timestamp", System.currentTimeMillis());
    }

    /** The invite text in my name and the link to this server's invitation from me. */
    private Object invitation(User me, Request r) {
        // route has no case for an /invite/ path, so following the click_url given here gets the
        // 404 "no such path" answer.
        return result(OK).fluentPut("desc", me.nickname + " invites you to MobileEdu")
                .fluentPut("click_url", baseUrl() + "/invite/" + me.uid).fluentPut("image_url", me.avatarUrl);
    }

    // ---- people nearby (radar) ----

    static final double NEAR_METRES = 1000;
    static final long RADAR_ALIVE_MS = 10 * 60 * 1000;

    /** Keeps the position, puts the user on the radar, tells those already near it and lists them. */
    private Object enterRadar(User me, Request r) {
        double[] at = position(me, r);
        if (at == null) {
            return result(BAD_REQUEST);
        }
        JSONArray near = new JSONArray();
        for (Map.Entry<String, Long> e : radar.entrySet()) {
            double[] other = positions.get(e.getKey());
            if (!e.getKey().equals(me.uid) && System.currentTimeMillis() - e.getValue() < RADAR_ALIVE_MS
                    && metres(at, other) <= NEAR_METRES) {
                near.add(userJson(users.get(e.getKey()), me.uid));
                notice(e.getKey(), "notify_find_radar", new JSONObject().fluentPut("base_user_vo", userJson(me, e.getKey())));
            }
        }
        radar.put(me.uid, System.currentTimeMillis());
        return result(OK).fluentPut("users", near);
    }

    private Object keepRadar(User me, Request r) {
        if (!radar.containsKey(me.uid)) {
            return result(NOT_FOUND);
        }
        if (position(me, r) == null) {
            return result(BAD_REQUEST);
        }
        radar.put(me.uid, System.currentTimeMillis());
        return result(OK);
    }

    /** Where the user last was (the real server places the request's address; here its last position). */
    private Object location(User me) {
        double[] at = positions.get(me.uid);
        return at == null ? result(NOT_FOUND) : result(OK).fluentPut("lat", at[0]).fluentPut("lon", at[1]);
    }

    /** The request's lat and lon kept as the user's last position; null when they are not a place. */
    private double[] position(User me, Request r) {
        try {
            double[] at = {Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lon"))};
            if (Math.abs(at[0]) > 90 || Math.abs(at[1]) > 180) {
                return null;
            }
            positions.put(me.uid, at);
            return at;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- helpers ----

    /** A notice from the server to a user, through the relay: live when online, else with its offline messages. */
    private void notice(String uid, String type, JSONObject info) {
        relay.notice(uid, noticeText(type, info));
    }

    /** A notice as the relay carries it: {"type", "info", "time"}. */
    private static String noticeText(String type, JSONObject info) {
        return new JSONObject().fluentPut("type", type).fluentPut("info", info)
                .fluentPut("time", System.currentTimeMillis()).toJSONString();
    }

    /** A user as `viewer` sees it: with viewer's remark and conversation setting for it. */
    private JSONObject userJson(User u, String viewer) {
        Integer bits = map(settings, viewer).get(u.uid);
        return new JSONObject()
                .fluentPut("id", u.uid)
                .fluentPut("nickname", u.nickname)
                .fluentPut("avatar_url", u.avatarUrl)
                .fluentPut("sex", u.sex)
                .fluentPut("mobile", u.uid.equals(viewer) ? u.mobile : md5(u.mobile))
                .fluentPut("countrycode", u.countryCode)
                .fluentPut("account", u.account)
                .fluentPut("mobile_verify", 1)
                .fluentPut("person_type", relation(u, viewer))
                .fluentPut("conversation", bits == null ? 0 : bits)
                .fluentPut("contact_name", map(remarks, viewer).get(u.uid));
    }

    /** How u stands to viewer, as the app's ContactType names it. */
    private String relation(User u, String viewer) {
        if (u.uid.equals(viewer) || set(friends, viewer).contains(u.uid)) {
            return "NORMAL";
        }
        if (map(requests, viewer).containsKey(u.uid)) {
            return set(requestsSeen, viewer).contains(u.uid) ? "REQUEST_READ" : "NEW_REQUEST";
        }
        return map(requests, u.uid).containsKey(viewer) ? "REQUEST_SENT" : "STRANGER";
    }

    private JSONObject memberJson(Group g, User u, String viewer) {
        return userJson(u, viewer).fluentPut("seq", g.members.get(u.uid));
    }

    private JSONObject groupJson(Group g, String viewer, boolean withMembers) {
        Integer bits = map(settings, viewer).get(g.id);
        JSONObject o = new JSONObject()
                .fluentPut("id", g.id)
                .fluentPut("name", g.name)
                .fluentPut("desc", g.desc)
                .fluentPut("avatar_url", g.avatarUrl)
                .fluentPut("owner", g.owner)
                .fluentPut("count", g.members.size())
                .fluentPut("limit", GROUP_LIMIT)
                .fluentPut("enable_validate", g.validate)
                .fluentPut("setting", bits == null ? 0 : bits)
                .fluentPut("create_time", g.created);
        if (withMembers) {
            JSONArray members = new JSONArray();
            for (String uid : g.members.keySet()) {
                members.add(memberJson(g, users.get(uid), viewer));
            }
            o.put("members", members);
        }
        return o;
    }

    private static JSONObject result(int code) {
        return new JSONObject().fluentPut("result", code);
    }

    /** "countrycode:mobile" with the digits only and no leading zeros in the country code; null when no number. */
    private static String phone(String countryCode, String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        String cc = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        return digits.length() < 5 ? null : cc + ":" + digits;
    }

    private static boolean containsId(JSONArray list, String uid) {
        for (int i = 0; i < list.size(); i++) {
            if (uid.equals(list.getJSONObject(i).getString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsCode(JSONArray list, int code) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("result") == code) {
                return true;
            }
        }
        return false;
    }

    private static <V> Map<String, V> map(Map<String, Map<String, V>> maps, String key) {
        return maps.computeIfAbsent(key, k -> new HashMap<>());
    }

    private static Set<String> set(Map<String, Set<String>> sets, String key) {
        return sets.computeIfAbsent(key, k -> new HashSet<>());
    }

    private static JSONObject parseObject(byte[] body) {
        try {
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
