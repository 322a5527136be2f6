/*
 * Stand-in for the maker's message server (the tcp server of /api/server/addr): the stand-in server's message
 * relay, a loopback TCP port. Clients (com.handwin.im.ImClient) speak line-delimited JSON, each object with an
 * "op":
 *   client -> relay
 *     login   {uid, session}                 answer {op:login, ok[, code]}; a bad session gets code 1106; a
 *                                           second login of the uid kicks the first ({op:kickoff}); then the
 *                                           messages kept for the uid follow, and the calls it missed
 *     hb      {}                             answer {op:hb}
 *     msg     {to, kind, body, uuid, extraType[, inCall]}
 *                                           answer {op:sent, uuid, seq, time} (none for forward); to is a user
 *                                           or a group (every member but the sender gets it; a non-member gets
 *                                           {op:unsent, uuid, code}); kind: text, image, audio
 *                                           (url?time_interval={s}), video ({extra, snap_url, video_url}),
 *                                           system (JSON notice), forward (base64; inCall ones are not kept)
 *     ack     {seq}                          the message is delivered: it is forgotten
 *     key     {to, send, recv}               the sender's session keys, passed on as {op:key, from, ...}
 *     call    {type, to, room, extra, sdp, voip_sdp, net}
 *                                           type invite, ringing, accept (with video), reject, busy, hangup,
 *                                           game_hangup, group; passed to the other side of the room with
 *                                           from; an accept also gives both sides {type:media_start} with the
 *                                           other side's sdp and network; an invite to a user who is away gets
 *                                           {type:offline} and is kept as a missed call
 *     logout  {}
 *   a hangup of a group's call room tells the server that the user left it (StandInServer.leaveGroupCall)
 *   relay -> client
 *     msg     {id, seq, from, to, group, kind, body, time, extraType}, kept until acknowledged; the REST
 *             server's notices (groups, group calls, scenes) come as kind system from no one (notice,
 *             noticeCallPeer)
 * Every message is kept until its user acknowledges it; takeOffline hands the kept ones of a user to the
 * REST server (its offline-message API).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class ImRelay {

    private final StandInServer server;
    private final ServerSocket listener;
    private final AtomicLong seq = new AtomicLong(System.currentTimeMillis());
    /** uid -> its logged-in connection. */
    private final Map<String, Conn> online = new HashMap<>();
    /** uid -> messages not yet acknowledged, oldest first. */
    private final Map<String, List<JSONObject>> kept = new HashMap<>();
    /** uid -> calls made to it while it was away. */
    private final Map<String, List<JSONObject>> missed = new HashMap<>();
    /** room id -> the two sides of a one-to-one call: [caller, callee], and what each side said. */
    private final Map<String, Room> rooms = new HashMap<>();
    /** The REST server's notices, passed on in order off its lock (the relay's own lock asks for the server's). */
    private final ExecutorService notices = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ImRelay-notices");
        t.setDaemon(true);
        return t;
    });

    private static final class Room {
        final String caller;
        final String callee;
        JSONObject callerInfo;

        Room(String caller, String callee) {
            this.caller = caller;
            this.callee = callee;
        }

        String other(String uid) {
            return uid.equals(caller) ? callee : caller;
        }
    }

    private final class Conn {
        final Socket socket;
        final Writer writer;
        String uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(JSONObject msg) {
            synchronized (writer) {
                try {
                    writer.write(msg.toJSONString());
                    writer.write('\n');
                    writer.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private ImRelay(StandInServer server, ServerSocket listener) {
        this.server = server;
        this.listener = listener;
    }

    /** Listens on a free loopback port. */
    public static ImRelay start(StandInServer server) {
        try {
            ImRelay relay = new ImRelay(server, new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
            Thread accept = new Thread(relay::accept, "ImRelay");
            accept.setDaemon(true);
            accept.start();
            return relay;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (this) {
            for (Conn c : online.values()) {
                c.close();
            }
            online.clear();
        }
    }

    /** A notice of the REST server to a user: a system message from no one, kept until acknowledged. */
    public void notice(String uid, String body) {
        notices.execute(() -> sendNotice(uid, body));
    }

    /** A notice of the REST server to the other side of a one-to-one call room (none when the call is over). */
    public void noticeCallPeer(String roomId, String from, String body) {
        notices.execute(() -> {
            synchronized (this) {
                Room room = rooms.get(roomId);
                if (room != null) {
                    sendNotice(room.other(from), body);
                }
            }
        });
    }

    private synchronized void sendNotice(String uid, String body) {
        JSONObject out = json("op", "msg", "id", UUID.randomUUID().toString(), "seq", seq.incrementAndGet(),
                "to", uid, "kind", "system", "body", body, "time", System.currentTimeMillis());
        list(kept, uid).add(out);
        Conn c = online.get(uid);
        if (c != null) {
            c.send(out);
        }
    }

    /** Removes and returns the messages kept for uid (not yet acknowledged), oldest first. */
    public synchronized List<JSONObject> takeOffline(String uid) {
        List<JSONObject> list = kept.remove(uid);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                Thread t = new Thread(() -> serve(socket), "ImRelay-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Conn conn;
        try {
            conn = new Conn(socket);
        } catch (IOException e) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && !handle(conn, JSON.parseObject(line))) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the connection ended
        }
        conn.close();
        gone(conn);
    }

    /**
     * The server is asked first, outside the relay's lock (the server holds its own lock when it calls the relay):
     * the session's user and, where "to" is a group, its members.
     */
    private boolean handle(Conn conn, JSONObject msg) {
        String session = msg.getString("session");
        String to = msg.getString("to");
        if ("call".equals(msg.getString("op")) && "hangup".equals(msg.getString("type")) && conn.uid != null) {
            server.leaveGroupCall(conn.uid, to, msg.getString("room"));
        }
        return handle(conn, msg, session == null ? null : server.userOfSession(session),
                to == null ? null : server.groupMembers(to));
    }

    /** False when the connection is done with. */
    private synchronized boolean handle(Conn conn, JSONObject msg, String owner, List<String> members) {
        String op = msg.getString("op");
        if ("login".equals(op)) {
            return login(conn, msg.getString("uid"), owner);
        }
        if (conn.uid == null) {
            return false;
        }
        switch (String.valueOf(op)) {
            case "hb":
                conn.send(json("op", "hb"));
                break;
            case "msg":
                message(conn, msg, members);
                break;
            case "ack":
                ack(conn.uid, msg.getLongValue("seq"));
                break;
            case "key":
                Conn to = online.get(msg.getString("to"));
                if (to != null) {
                    to.send(json("op", "key", "from", conn.uid, "send", msg.getString("send"),
                            "recv", msg.getString("recv")));
                }
                break;
            case "call":
                call(conn.uid, msg, members);
                break;
            case "logout":
                return false;
            default:
                break;
        }
        return true;
    }

    private boolean login(Conn conn, String uid, String owner) {
        if (uid == null || !uid.equals(owner)) {
            conn.send(json("op", "login", "ok", false, "code", 1106));
            return false;
        }
        Conn old = online.put(uid, conn);
        if (old != null && old != conn) {
            old.send(json("op", "kickoff"));
            old.close();
        }
        conn.uid = uid;
        conn.send(json("op", "login", "ok", true));
        for (JSONObject m : list(kept, uid)) {
            conn.send(m);
        }
        List<JSONObject> calls = missed.remove(uid);
        if (calls != null) {
            for (JSONObject c : calls) {
                conn.send(c);
            }
        }
        return true;
    }

    private synchronized void gone(Conn conn) {
        if (conn.uid == null || online.get(conn.uid) != conn) {
            return;
        }
        online.remove(conn.uid);
        // a side that drops out of a call hangs it up
        for (Iterator<Map.Entry<String, Room>> it = rooms.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Room> e = it.next();
            Room room = e.getValue();
            if (conn.uid.equals(room.caller) || conn.uid.equals(room.callee)) {
                it.remove();
                sendCall(room.other(conn.uid), "hangup", conn.uid, e.getKey(), null);
            }
        }
    }

    private void message(Conn conn, JSONObject msg, List<String> members) {
        String to = msg.getString("to");
        String kind = msg.getString("kind");
        long time = System.currentTimeMillis();
        long id = seq.incrementAndGet();
        String uuid = msg.getString("uuid") != null ? msg.getString("uuid") : UUID.randomUUID().toString();
        boolean group = members != null && !members.isEmpty();
        if (group && !members.contains(conn.uid)) {
            conn.send(json("op", "unsent", "uuid", uuid, "code", 4019));
            return;
        }
        if (!"forward".equals(kind)) {
            conn.send(json("op", "sent", "uuid", uuid, "seq", id, "time", time));
        }
        boolean keep = !("forward".equals(kind) && msg.getBooleanValue("inCall"));
        for (String uid : group ? members : Collections.singletonList(to)) {
            if (uid == null || uid.equals(conn.uid)) {
                continue;
            }
            JSONObject out = json("op", "msg", "id", uuid, "seq", id, "from", conn.uid, "to", uid,
                    "group", group ? to : null, "kind", kind, "body", msg.getString("body"), "time", time,
                    "extraType", msg.getIntValue("extraType"));
            if (keep) {
                list(kept, uid).add(out);
            }
            Conn c = online.get(uid);
            if (c != null) {
                c.send(out);
            }
        }
    }

    private void ack(String uid, long id) {
        List<JSONObject> list = kept.get(uid);
        if (list != null) {
            list.removeIf(m -> m.getLongValue("seq") == id);
        }
    }

    private void call(String uid, JSONObject msg, List<String> members) {
        String type = msg.getString("type");
        String to = msg.getString("to");
        String roomId = msg.getString("room");
        String extra = msg.getString("extra");
        Room room = roomId == null ? null : rooms.get(roomId);
        switch (String.valueOf(type)) {
            case "invite":
                if (online.containsKey(to)) {
                    room = new Room(uid, to);
                    room.callerInfo = msg;
                    rooms.put(roomId, room);
                    sendCall(to, "invite", uid, roomId, extra);
                    sendCall(uid, "server_ack", to, roomId, null);
                } else {
                    list(missed, to).add(json("op", "call", "type", "missed", "from", uid, "room", roomId,
                            "extra", extra));
                    sendCall(uid, "offline", to, roomId, null);
                }
                break;
            case "ringing":
                sendCall(to, "ringing", uid, roomId, null);
                break;
            case "accept":
                if (room != null && uid.equals(room.callee)) {
                    boolean video = msg.getBooleanValue("video");
                    sendCall(room.caller, video ? "accept_video" : "accept_voice", uid, roomId, extra);
                    mediaStart(room.caller, uid, roomId, video, msg);
                    mediaStart(uid, room.caller, roomId, video, room.callerInfo);
                }
                break;
            case "reject":
            case "busy":
            case "hangup":
                if (room != null) {
                    rooms.remove(roomId);
                    sendCall(room.other(uid), type, uid, roomId, null);
                }
                break;
            case "game_hangup":
                JSONObject out = json("op", "call", "type", "game_hangup", "from", uid, "game",
                        msg.getIntValue("game"), "media", msg.getIntValue("media"));
                Conn c = online.get(to);
                if (c != null) {
                    c.send(out);
                }
                break;
            case "group":
                if (members != null && members.contains(uid)) {
                    JSONObject start = json("op", "call", "type", "media_start", "from", to, "room", roomId,
                            "video", true, "sdp", "", "voip_sdp", "group", "net", "NETWORK_WIFI");
                    online.get(uid).send(start);
                } else {
                    sendCall(uid, "group_reject", to, roomId, null);
                }
                break;
            default:
                break;
        }
    }

    /** Tells uid that media flows with peer, giving what peer said of itself. */
    private void mediaStart(String uid, String peer, String roomId, boolean video, JSONObject peerInfo) {
        Conn c = online.get(uid);
        if (c != null) {
            c.send(json("op", "call", "type", "media_start", "from", peer, "room", roomId, "video", video,
                    "sdp", peerInfo.getString("sdp"), "voip_sdp", peerInfo.getString("voip_sdp"),
                    "net", peerInfo.getString("net")));
        }
    }

    private void sendCall(String uid, String type, String from, String roomId, String extra) {
        Conn c = uid == null ? null : online.get(uid);
        if (c != null) {
            c.send(json("op", "call", "type", type, "from", from, "room", roomId, "extra", extra));
        }
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> map, String uid) {
        List<JSONObject> list = map.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            map.put(uid, list);
        }
        return list;
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}
