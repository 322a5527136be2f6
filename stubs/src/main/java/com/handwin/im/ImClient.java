/*
 * Stand-in for the IM SDK's (com.handwin.im) client. It talks to the stand-in server's message relay
 * (standin.server.ImRelay) over one TCP connection, a JSON object a line (the protocol is described there):
 * login with the user's session, chat, system and forward-data messages to users and groups (and what was
 * sent while the user was away, at login), call signalling between the two sides of a call, heartbeats.
 * It also uploads and downloads files over HTTP. Every listener callback comes on one callback thread, in
 * the order of the events.
 */
package com.handwin.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImClient {

    /** Status given with messageServerLoginSuccess. */
    public static final int LOGIN_OK = 200;
    /** The relay refused the session (the app kicks the user off). */
    public static final int LOGIN_BAD_SESSION = 1106;
    public static final int ERR_NOT_CONNECTED = -1;

    private static final AtomicInteger TRANSFER_IDS = new AtomicInteger();

    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ImClient-callbacks");
        t.setDaemon(true);
        return t;
    });

    private volatile UserListener userListener;
    private volatile ConnectListener connectListener;
    private volatile CallListener callListener;
    private volatile MediaListener mediaListener;
    private volatile MessageListener messageListener;

    private String uid;
    private String session;
    private String tcpServers;
    private String publicKey;
    private String privateKey;
    private String sdp = "";
    private String voipSdp = "";
    private NetworkType networkType = NetworkType.NETWORK_UNKNOWN;
    private String localIp;
    private int clientMode = 1;
    private boolean encrypt;

    private Socket socket;
    private Writer writer;
    private boolean logined;
    private boolean connecting;

    /** The call this side is in (or is ringing for); a second incoming call waits in pendingIncoming. */
    private Call current;
    private Call pendingIncoming;

    private static final class Call {
        final String peer;
        final String room;
        final boolean group;

        Call(String peer, String room, boolean group) {
            this.peer = peer;
            this.room = room;
            this.group = group;
        }
    }

    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public void setCallListener(CallListener listener) {
        callListener = listener;
    }

    /** The stand-in carries no media: the listener is kept but never called. */
    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    // ------------------------------------------------------------------ session

    /**
     * Connects to the first reachable relay of tcpServersJson (a JSON array of "host:port", as the server's
     * /api/server/addr gives) and logs in, in the background; the result comes to the ConnectListener.
     * False when the list holds no address. Already logged in (or logging in) with the same uid and
     * session: true, nothing more.
     */
    public synchronized boolean login(String uid, String session, String tcpServersJson) {
        if (parseServers(tcpServersJson).isEmpty() || uid == null || session == null) {
            return false;
        }
        boolean same = uid.equals(this.uid) && session.equals(this.session);
        this.uid = uid;
        this.session = session;
        this.tcpServers = tcpServersJson;
        if (same && (logined || connecting || socket != null)) {
            return true;
        }
        closeSocket();
        connect();
        return true;
    }

    public void logout() {
        Socket old;
        synchronized (this) {
            uid = null;
            session = null;
            old = socket;
            if (old != null) {
                send(json("op", "logout"));
            }
            logined = false;
            socket = null;
            writer = null;
            current = null;
            pendingIncoming = null;
        }
        if (old != null) {
            connect(c -> c.messageServerDisconnectStart(0, ""));
            close(old);
            connect(c -> c.messageServerDisconnectSuccess(0, ""));
        }
    }

    public synchronized boolean isLogined() {
        return logined;
    }

    public synchronized UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.setNameMd5(uid);
        info.setSessionId(session);
        info.setTcpServer(tcpServers);
        info.setPublicKey(publicKey);
        info.setPrivateKey(privateKey);
        return info;
    }

    /** Acknowledges a delivered message: the relay forgets it. */
    public synchronized void messageReceived(long id) {
        send(json("op", "ack", "seq", id));
    }

    /** A heartbeat when connected; else a new login with the last credentials. */
    public synchronized void heartbeat() {
        if (socket != null && logined) {
            connect(c -> c.tcpServerHeartbeating(0, ""));
            send(json("op", "hb"));
        } else if (socket == null && uid != null && !connecting) {
            connect();
        }
    }

    /** The network went down (the connection is dropped) or up (a dropped login is made again). */
    public synchronized void setNetwork(boolean up, NetworkType type, String ip) {
        networkType = type == null ? NetworkType.NETWORK_UNKNOWN : type;
        localIp = ip;
        if (!up) {
            if (socket != null) {
                closeSocket();
                connect(c -> c.messageServerDisconnectSuccess(0, "network down"));
            }
        } else if (socket == null && uid != null && !connecting) {
            connect();
        }
    }

    public synchronized void setLocalIp(String ip) {
        localIp = ip;
    }

    /** 1 in the foreground, 2 in the background. */
    public synchronized void setClientMode(int mode) {
        clientMode = mode;
    }

    /** The stand-in sends in clear whatever the flag. */
    public synchronized void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public synchronized void setUserKey(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /** Sends this side's session keys for user; that side hears them as updateSessionKey. */
    public synchronized void replyForSessionKey(String user, String sendKey, String receiveKey, String uuid) {
        send(json("op", "key", "to", user, "send", sendKey, "recv", receiveKey, "uuid", uuid));
    }

    // ------------------------------------------------------------------ messages

    /**
     * Sends a message to a user or a group (the relay knows which). kind: text, image, audio, video, system
     * or forward. The result comes as messageSendSuccess or messageSendError with uuid.
     */
    public synchronized void sendMessage(String to, String kind, String body, String uuid, int extraType) {
        if (socket == null || !logined) {
            final String u = uuid;
            message(l -> l.messageSendError(u, ERR_NOT_CONNECTED, "not connected"));
            return;
        }
        send(json("op", "msg", "to", to, "kind", kind, "body", body, "uuid", uuid, "extraType", extraType));
    }

    /** The body of a video message, as the relay keeps it. */
    public static String videoBody(String extraJson, String snapUrl, String videoUrl) {
        return json("extra", extraJson, "snap_url", snapUrl, "video_url", videoUrl).toJSONString();
    }

    /** Data for user's client; in a call it is not kept for a user who is away. */
    public synchronized void sendForwardData(String to, byte[] data, String uuid, boolean inCall) {
        if (socket == null || !logined) {
            return;
        }
        send(json("op", "msg", "to", to, "kind", "forward", "body", Base64.getEncoder().encodeToString(data),
                "uuid", uuid, "inCall", inCall));
    }

    // ------------------------------------------------------------------ calls

    public synchronized void setSdp(String sdp) {
        this.sdp = sdp == null ? "" : sdp;
    }

    public synchronized void setVoipSdp(String voipSdp) {
        this.voipSdp = voipSdp == null ? "" : voipSdp;
    }

    /** Rings peer; the call's room id is known at once (getRoomId). */
    public synchronized void videoCall(String peer, String callInfo) {
        current = new Call(peer, UUID.randomUUID().toString(), false);
        pendingIncoming = null;
        sendCall("invite", current, callInfo);
    }

    /** Answers the incoming call, with video or with voice only. */
    public synchronized void accept(boolean video, String callInfo) {
        if (current != null) {
            JSONObject msg = callMessage("accept", current, callInfo);
            msg.put("video", video);
            send(msg);
        }
    }

    /** Refuses the incoming call (the one shown, else the one waiting). */
    public synchronized void reject() {
        Call call = current != null ? current : pendingIncoming;
        if (call == current) {
            current = null;
        } else {
            pendingIncoming = null;
        }
        sendCall("reject", call, null);
    }

    /** Answers busy to the call waiting behind the current one (else to the current one). */
    public synchronized void busy() {
        Call call = pendingIncoming != null ? pendingIncoming : current;
        if (call == pendingIncoming) {
            pendingIncoming = null;
        } else {
            current = null;
        }
        sendCall("busy", call, null);
    }

    /** Ends the current call, ringing or talking, one-to-one or group. */
    public synchronized void hangup() {
        Call call = current;
        current = null;
        sendCall("hangup", call, null);
    }

    public synchronized void hangupGame(String to, int gameId, int mediaType) {
        send(json("op", "call", "type", "game_hangup", "to", to, "game", gameId, "media", mediaType));
    }

    public synchronized String getRoomId() {
        return current == null ? null : current.room;
    }

    /** Joins the group's video room; true when the request went out (the answer: media start or reject). */
    public synchronized boolean groupCall(String groupId, String roomId, long ssrc, int contactSeq,
                                          String udpServer, String callInfo) {
        if (socket == null || !logined || groupId == null) {
            return false;
        }
        current = new Call(groupId, roomId == null ? UUID.randomUUID().toString() : roomId, true);
        sendCall("group", current, callInfo);
        return true;
    }

    private void sendCall(String type, Call call, String callInfo) {
        if (call != null) {
            send(callMessage(type, call, callInfo));
        }
    }

    private JSONObject callMessage(String type, Call call, String callInfo) {
        return json("op", "call", "type", type, "to", call.peer, "room", call.room, "extra", callInfo,
                "sdp", sdp, "voip_sdp", voipSdp, "net", networkType.name());
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * Posts the file as multipart form data (field paramName) to url with the given headers (their
     * Content-Type is replaced by the multipart one); in the background when async. ids[0] gets the transfer
     * id that the listener's calls carry; success gives the answer's body.
     */
    public boolean httpUpload(final String url, final String filePath, final String paramName,
                              final Map<String, String> headers, boolean async, final HttpUploadListener listener,
                              int[] ids) {
        final File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        final int id = TRANSFER_IDS.incrementAndGet();
        if (ids != null && ids.length > 0) {
            ids[0] = id;
        }
        Runnable upload = () -> {
            try {
                String answer = upload(url, file, paramName, headers, id, listener);
                listener.success(id, answer, 0);
            } catch (HttpError e) {
                listener.error(id, e.code, e.getMessage(), 0);
            } catch (IOException e) {
                listener.error(id, ERR_NOT_CONNECTED, e.toString(), 0);
            }
        };
        if (async) {
            Thread thread = new Thread(upload, "ImClient-upload");
            thread.setDaemon(true);
            thread.start();
        } else {
            upload.run();
        }
        return true;
    }

    /** Fetches url into path (through "path.tmp"); the listener hears progress and the end. */
    public static boolean httpDownload(String url, String path, HttpDownloadListener listener) {
        int id = TRANSFER_IDS.incrementAndGet();
        File temp = new File(path + ".tmp");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.error(id, c.getResponseCode(), c.getResponseMessage(), 0);
                    return false;
                }
                long total = c.getContentLengthLong();
                long done = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        listener.downloadProgress(id, total, done, 0);
                    }
                }
            } finally {
                c.disconnect();
            }
            if (!temp.renameTo(new File(path))) {
                throw new IOException("cannot write " + path);
            }
            listener.success(id, path, 0);
            return true;
        } catch (IOException e) {
            temp.delete();
            listener.error(id, ERR_NOT_CONNECTED, e.toString(), 0);
            return false;
        }
    }

    private static final class HttpError extends IOException {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String upload(String url, File file, String paramName, Map<String, String> headers, int id,
                                 HttpUploadListener listener) throws IOException {
        String boundary = "----ImClient" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getValue() != null && !"Content-Type".equalsIgnoreCase(h.getKey())
                            && !"Content-Disposition".equalsIgnoreCase(h.getKey())) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            long total = file.length();
            try (DataOutputStream out = new DataOutputStream(c.getOutputStream());
                 InputStream in = new FileInputStream(file)) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + paramName
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    listener.uploadProgress(id, total, done, 0);
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpError(code, c.getResponseMessage());
            }
            try (InputStream in = c.getInputStream()) {
                return readAll(in);
            }
        } finally {
            c.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        char[] buf = new char[4096];
        int n;
        while ((n = r.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ connection

    /** "host:port" entries of a JSON array (a bare "host:port" string is taken as a list of one). */
    static List<InetSocketAddress> parseServers(String json) {
        List<InetSocketAddress> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        List<String> entries = new ArrayList<>();
        try {
            JSONArray array = JSON.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                entries.add(array.getString(i));
            }
        } catch (RuntimeException e) {
            entries.add(json.trim());
        }
        for (String entry : entries) {
            if (entry == null) {
                continue;
            }
            String hostPort = entry.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
            int colon = hostPort.lastIndexOf(':');
            try {
                list.add(InetSocketAddress.createUnresolved(hostPort.substring(0, colon),
                        Integer.parseInt(hostPort.substring(colon + 1))));
            } catch (RuntimeException e) {
                // not an address
            }
        }
        return list;
    }

    private void connect() {
        connecting = true;
        final String servers = tcpServers;
        final String loginUid = uid;
        final String loginSession = session;
        Thread thread = new Thread(() -> run(servers, loginUid, loginSession), "ImClient-reader");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(String servers, String loginUid, String loginSession) {
        Socket s = null;
        String error = "no server";
        for (InetSocketAddress address : parseServers(servers)) {
            connect(c -> c.messageServerConnectStart(0, ""));
            Socket attempt = new Socket();
            try {
                attempt.connect(new InetSocketAddress(address.getHostString(), address.getPort()), 5000);
                s = attempt;
                break;
            } catch (IOException e) {
                close(attempt);
                error = e.toString();
            }
        }
        BufferedReader reader;
        synchronized (this) {
            connecting = false;
            if (s == null || !loginUid.equals(uid)) {
                close(s);
                if (s == null) {
                    final String msg = error;
                    connect(c -> c.messageServerConnectError(ERR_NOT_CONNECTED, msg));
                }
                return;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                close(s);
                return;
            }
            socket = s;
            connect(c -> c.messageServerConnectSuccess(0, ""));
            connect(c -> c.messageServerLoginStart(0, ""));
            send(json("op", "login", "uid", loginUid, "session", loginSession, "mode", clientMode, "ip", localIp,
                    "encrypt", encrypt));
        }
        read(s, reader);
    }

    private void read(Socket s, BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !handle(s, JSON.parseObject(line))) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the connection ended
        }
        boolean wasOurs;
        synchronized (this) {
            wasOurs = socket == s;
            if (wasOurs) {
                socket = null;
                writer = null;
                logined = false;
                current = null;
                pendingIncoming = null;
            }
        }
        close(s);
        if (wasOurs) {
            connect(c -> c.messageServerDisconnectSuccess(0, ""));
        }
    }

    /** False when the connection is done with. */
    private boolean handle(Socket s, JSONObject msg) {
        String op = msg.getString("op");
        if ("login".equals(op)) {
            synchronized (this) {
                logined = msg.getBooleanValue("ok");
            }
            if (msg.getBooleanValue("ok")) {
                connect(c -> c.messageServerLoginSuccess(LOGIN_OK, ""));
                return true;
            }
            final int code = msg.getIntValue("code");
            synchronized (this) {
                if (socket == s) {
                    socket = null;
                    writer = null;
                }
            }
            close(s);
            connect(c -> c.messageServerLoginError(code, "login refused"));
            return false;
        } else if ("kickoff".equals(op)) {
            synchronized (this) {
                if (socket == s) {
                    socket = null;
                    writer = null;
                    logined = false;
                    uid = null;
                    session = null;
                }
            }
            close(s);
            connect(c -> c.messageServerKickoff(0, "logged in elsewhere"));
            return false;
        } else if ("hb".equals(op)) {
            connect(c -> c.tcpServerHeartbeatSuccess(0, ""));
        } else if ("sent".equals(op)) {
            final String uuid = msg.getString("uuid");
            final long seq = msg.getLongValue("seq");
            final long time = msg.getLongValue("time");
            message(l -> l.messageSendSuccess(uuid, seq, time));
        } else if ("unsent".equals(op)) {
            final String uuid = msg.getString("uuid");
            final int code = msg.getIntValue("code");
            message(l -> l.messageSendError(uuid, code, "refused"));
        } else if ("msg".equals(op)) {
            deliver(msg);
        } else if ("key".equals(op)) {
            final String from = msg.getString("from");
            final String send = msg.getString("send");
            final String recv = msg.getString("recv");
            // the sender's send key is this side's receive key
            user(l -> l.updateSessionKey(from, null, recv, send));
        } else if ("call".equals(op)) {
            call(msg);
        }
        return true;
    }

    private void deliver(JSONObject msg) {
        final long seq = msg.getLongValue("seq");
        final String from = msg.getString("from");
        final String group = msg.getString("group");
        final String body = msg.getString("body");
        final String uuid = msg.getString("id");
        final long time = msg.getLongValue("time");
        final int extraType = msg.getIntValue("extraType");
        switch (String.valueOf(msg.getString("kind"))) {
            case "text":
                message(l -> l.textMessageReceived(seq, from, group, body, uuid, time, extraType));
                break;
            case "image":
                message(l -> l.imageMessageReceived(seq, from, group, body, uuid, time, extraType));
                break;
            case "audio":
                message(l -> l.audioMessageReceived(seq, from, group, body, uuid, time, extraType));
                break;
            case "video":
                JSONObject parsed;
                try {
                    parsed = JSON.parseObject(body);
                } catch (RuntimeException e) {
                    parsed = null;
                }
                final JSONObject video = parsed == null ? new JSONObject() : parsed;
                message(l -> l.videoMessageReceived(seq, from, group, video.getString("extra"),
                        video.getString("snap_url"), video.getString("video_url"), uuid, time, extraType));
                break;
            case "system":
                user(l -> l.systemNotify(seq, body, time, uuid));
                break;
            case "forward":
                final byte[] data = Base64.getDecoder().decode(body);
                message(l -> l.forwardDataReceived(seq, from, data, uuid));
                messageReceived(seq);
                break;
            default:
                messageReceived(seq);
        }
    }

    private void call(JSONObject msg) {
        final String type = msg.getString("type");
        final String from = msg.getString("from");
        final String room = msg.getString("room");
        String info = msg.getString("extra");
        final byte[] extra = info == null ? null : info.getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            boolean isCurrent = current != null && current.room.equals(room);
            switch (type) {
                case "invite":
                    Call call = new Call(from, room, false);
                    if (current == null || current.peer.equals(from)) {
                        current = call;
                    } else {
                        pendingIncoming = call;
                    }
                    send(json("op", "call", "type", "ringing", "to", from, "room", room));
                    call(l -> l.videoIncoming(0, from, extra));
                    return;
                case "missed":
                    call(l -> l.missVideoCall(0, from, extra, room));
                    return;
                case "server_ack":
                    call(l -> l.serverAckCall(0, from));
                    return;
                case "ringing":
                    call(l -> l.peerAckCall(0, from));
                    return;
                case "offline":
                    call(l -> l.peerOffline(0, from));
                    return;
                case "game_hangup":
                    final int game = msg.getIntValue("game");
                    final int media = msg.getIntValue("media");
                    call(l -> l.gameHangup(0, from, game, media));
                    return;
                default:
                    break;
            }
            if (!isCurrent) {
                if (pendingIncoming != null && pendingIncoming.room.equals(room)) {
                    pendingIncoming = null;
                }
                return;
            }
            switch (type) {
                case "accept_video":
                    call(l -> l.videoAccept(0, from, extra));
                    break;
                case "accept_voice":
                    call(l -> l.audioAccept(0, from, extra));
                    break;
                case "media_start":
                    final CallType ct = current.group ? CallType.GROUP
                            : msg.getBooleanValue("video") ? CallType.VIDEO : CallType.AUDIO;
                    NetworkType nt;
                    try {
                        nt = NetworkType.valueOf(msg.getString("net"));
                    } catch (RuntimeException e) {
                        nt = NetworkType.NETWORK_UNKNOWN;
                    }
                    final NetworkType peerNet = nt;
                    final String peerSdp = msg.getString("sdp");
                    final String peerVoipSdp = msg.getString("voip_sdp");
                    // cpu level 2, aspect 768 (4:3), the peer's sdp, its OS, its video sdp, 256 kbit/s
                    call(l -> l.sendMediaDataStart(0, from, ct, peerNet, 2, 768, peerSdp, "android", peerVoipSdp,
                            256));
                    break;
                case "reject":
                    current = null;
                    call(l -> l.reject(0, from));
                    break;
                case "busy":
                    current = null;
                    call(l -> l.busy(0, from));
                    break;
                case "hangup":
                    current = null;
                    call(l -> l.hangup(0, from));
                    break;
                case "group_reject":
                    current = null;
                    call(l -> l.groupReject(0, from, extra));
                    break;
                case "group_hangup":
                    current = null;
                    call(l -> l.groupHangup(0, from, extra));
                    break;
                default:
                    break;
            }
        }
    }

    private interface Callback<L> {
        void on(L listener);
    }

    private <L> void post(final L listener, final Callback<L> callback) {
        if (listener != null) {
            callbacks.execute(() -> callback.on(listener));
        }
    }

    private void connect(Callback<ConnectListener> callback) {
        post(connectListener, callback);
    }

    private void user(Callback<UserListener> callback) {
        post(userListener, callback);
    }

    private void message(Callback<MessageListener> callback) {
        post(messageListener, callback);
    }

    private void call(Callback<CallListener> callback) {
        post(callListener, callback);
    }

    private synchronized void send(JSONObject msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(msg.toJSONString());
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            // the reader sees the broken connection and reports it
            close(socket);
        }
    }

    private void closeSocket() {
        close(socket);
        socket = null;
        writer = null;
        logined = false;
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}
