package stubserver.gateway;

import Protocol.MShark.CSRegist;
import Protocol.MShark.SCRegist;
import Protocol.MVendorIDBase.CSVIDBase;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;
import Protocol.MVendorIDBase.CodeText;
import Protocol.MVendorIDBase.DataBlock;
import Protocol.MVendorIDBase.ReturnInfo;
import Protocol.MVendorIDBase.TextContent;

import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.cipher.api.RSACipher;
import com.tencent.tmf.cipher.api.XxTeaCipher;
import com.tencent.tmf.profile.cache.DeflateCodec;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SharkHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import shark.CSSashimi;
import shark.CSSecret;
import shark.CSShark;
import shark.CSSharkSkin;
import shark.SCSashimi;
import shark.SCSecret;
import shark.SCShark;
import shark.SCSharkHead;
import shark.SCSharkSkin;

/**
 * Stand-in for the app's mobile gateway and the business back end behind it, on loopback.
 *
 * <p>API: {@code GatewayServer server = GatewayServer.start(port)} (0 picks a free port) starts it
 * on 127.0.0.1; {@link #url()} is the address to give the app (system property
 * {@code feportal.gateway.url}, read by SharkService); {@link #stop()} ends it.
 * {@link #backend()} is the business back end (users, tokens, captchas; see BusinessBackend);
 * {@link #queuePush(int, JceStruct)} adds a server push to the next reply, {@link #pushAnswers()}
 * lists what clients answered to pushes.
 * Run it alone: {@code java -cp <test classpath> stubserver.gateway.GatewayServer [port]}.
 *
 * <p>Wire format (HTTP POST, body = JCE CSSharkSkin): a request without a session carries the
 * client's random 16-byte key sealed with the gateway's RSA public key (secret = JCE CSSecret);
 * the private half in resources/gateway/private_key.b64 opens it, and the reply's secret
 * (JCE SCSecret) names the new session. Bodies are deflated then XXTEA-encrypted with the session
 * key and signed with HMAC-SHA256 (hex). A request naming an unknown session gets skinCode 2 (key
 * expired). The same packets also travel over TCP ({@link #tcpPort()}), where 997 (first packet) is
 * acknowledged and a one-byte hello is echoed. Commands: 1/2 register/update the guid (CSRegist -> SCRegist); 5010 gives the device a
 * vid ticket (CSVIDBase -> DataBlock holding TextContent), 5011 the vid of a ticket (ReturnInfo ->
 * CodeText; dataRetCode {@link #DATA_UNKNOWN_TICKET} for a ticket it never gave); any command with data
 * type 1 (SharkHttpEntity, apiName in params) goes to the business back end and is answered with
 * an HttpResponse; other commands are answered with retCode {@link #RET_UNKNOWN_CMD}.
 *
 * <p>Plain GETs of the home page, on the same port: /Service/news/ImgUrl (news titles) and
 * /wxapi/login.ashx?action=ydpadlogin&token=... (college sign-in; see BusinessBackend.plainGet).
 */
public final class GatewayServer {
    /** Gateway code of a command it does not serve. */
    public static final int RET_UNKNOWN_CMD = 404;
    /** skinCode: the session key is unknown or expired; the client drops it and resends once. */
    public static final int SKIN_KEY_EXPIRED = 2;
    /** skinCode: the packet cannot be opened (bad sign, cipher or format). */
    public static final int SKIN_BAD_PACKET = 3;
    /** Pushes are numbered above this; a request sashimi with such a seqNo answers that push. */
    public static final int PUSH_SEQ_BASE = 100000;
    /** dataRetCode of cmd 5011 for a ticket this gateway did not give out. */
    public static final int DATA_UNKNOWN_TICKET = 1;

    private final HttpServer http;
    private final BusinessBackend backend;
    private final ServiceCommands services;
    private final byte[] privateKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, CSRegist> guids = new ConcurrentHashMap<String, CSRegist>();
    /** vid ticket -> vid; device (android id + model) -> vid: a device keeps its vid across tickets. */
    private final Map<String, String> vids = new ConcurrentHashMap<String, String>();
    private final Map<String, String> deviceVids = new ConcurrentHashMap<String, String>();
    private final List<SCSashimi> pendingPushes = new ArrayList<SCSashimi>();
    private final List<CSSashimi> pushAnswers = new ArrayList<CSSashimi>();
    private int seqNo = 0;

    private final java.net.ServerSocket tcp;

    private GatewayServer(HttpServer http) throws IOException {
        this.http = http;
        this.tcp = new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        this.backend = new BusinessBackend();
        this.services = new ServiceCommands(this);
        this.privateKey = java.util.Base64.getMimeDecoder().decode(readResource("private_key.b64").trim());
    }

    /** Starts the gateway on 127.0.0.1:port (0: any free port). */
    public static GatewayServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final GatewayServer server = new GatewayServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        Thread accept = new Thread("gateway-tcp-accept") {
            @Override
            public void run() {
                server.acceptTcp();
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        services.stop();
        try {
            tcp.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Port of the TCP channel (frames: 4-byte big-endian length, then the packet; a 1-byte packet is echoed). */
    public int tcpPort() {
        return tcp.getLocalPort();
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                final java.net.Socket socket = tcp.accept();
                Thread link = new Thread("gateway-tcp-link") {
                    @Override
                    public void run() {
                        serveTcp(socket);
                    }
                };
                link.setDaemon(true);
                link.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTcp(java.net.Socket socket) {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
            while (true) {
                int size = in.readInt();
                byte[] packet = new byte[size];
                in.readFully(packet);
                byte[] reply = size == 1 ? packet : handlePacket(packet);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing a broken link
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Cloud commands, push reports, tags and profile (see ServiceCommands). */
    public ServiceCommands services() {
        return services;
    }

    public BusinessBackend backend() {
        return backend;
    }

    /** Forgets every session, so the next request with an old session id gets "key expired". */
    public void dropSessions() {
        sessions.clear();
    }

    public int sessionCount() {
        return sessions.size();
    }

    /** Whether guid was given out by this gateway. */
    public boolean isRegistered(String guid) {
        return guid != null && guids.containsKey(guid);
    }

    /** The vid behind a ticket this gateway gave out (null for others). */
    public String vidOf(String ticket) {
        return ticket == null ? null : vids.get(ticket);
    }

    /** The answers clients sent to pushes (cmd and JCE body of each), oldest first. */
    public List<CSSashimi> pushAnswers() {
        synchronized (pushAnswers) {
            return new ArrayList<CSSashimi>(pushAnswers);
        }
    }

    /** A push (cmd, JCE body) carried by the next reply. */
    public void queuePush(int cmd, JceStruct body) {
        SCSashimi push = new SCSashimi();
        push.cmd = cmd;
        push.refSeqNo = 0;
        push.data = JceStructUtil.jceStructToUTF8ByteArray(body);
        synchronized (pendingPushes) {
            push.seqNo = PUSH_SEQ_BASE + nextSeq();
            pendingPushes.add(push);
        }
    }

    private synchronized int nextSeq() {
        return ++seqNo;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String json = backend.plainGet(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
                status = json == null ? 404 : 200;
                reply = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply = new byte[0];
            } else {
                reply = handlePacket(readAll(exchange.getRequestBody()));
            }
        } catch (Throwable t) {
            status = 500;
            reply = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
        }
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** One request packet in, one reply packet out. */
    byte[] handlePacket(byte[] packet) throws Exception {
        CSSharkSkin skin = JceStructUtil.getJceStruct(packet, new CSSharkSkin(), true);
        if (skin == null || skin.head == null || skin.body == null) {
            return skinReply(0, SKIN_BAD_PACKET);
        }
        int refSeqNo = skin.head.seqNo;
        byte[] key;
        String newSessionId = null;
        if (skin.secret != null && skin.secret.length > 0) {
            CSSecret secret = JceStructUtil.getJceStruct(skin.secret, new CSSecret(), true);
            key = secret == null || secret.enc == null ? null : RSACipher.decryptByPrivateKey(privateKey, secret.enc);
            if (key == null || key.length != 16) {
                return skinReply(refSeqNo, SKIN_BAD_PACKET);
            }
            newSessionId = "S" + UUID.randomUUID().toString().replace("-", "");
            sessions.put(newSessionId, key);
        } else {
            key = skin.head.sessionId == null ? null : sessions.get(skin.head.sessionId);
            if (key == null) {
                return skinReply(refSeqNo, SKIN_KEY_EXPIRED);
            }
        }
        if (skin.head.sign == null || !skin.head.sign.equalsIgnoreCase(hmacHex(key, skin.body))) {
            return skinReply(refSeqNo, SKIN_BAD_PACKET);
        }
        byte[] plain = XxTeaCipher.decryptV2(skin.body, key);
        byte[] jce = plain == null ? null : DeflateCodec.decompress(plain);
        CSShark cs = jce == null ? null : JceStructUtil.getJceStruct(jce, new CSShark(), true);
        if (cs == null) {
            return skinReply(refSeqNo, SKIN_BAD_PACKET);
        }
        String guid = skin.head.guid;
        SCShark sc = new SCShark();
        sc.seqNo = nextSeq();
        sc.refSeqNo = cs.seqNo;
        sc.token = Long.toHexString(random.nextLong());
        sc.sashimis = new ArrayList<SCSashimi>();
        if (cs.sashimis != null) {
            for (CSSashimi req : cs.sashimis) {
                SCSashimi resp = serve(guid, req);
                if (resp != null) {
                    sc.sashimis.add(resp);
                }
            }
        }
        synchronized (pendingPushes) {
            sc.sashimis.addAll(pendingPushes);
            pendingPushes.clear();
        }
        SCSharkSkin out = new SCSharkSkin();
        out.head = new SCSharkHead();
        out.head.seqNo = sc.seqNo;
        out.head.refSeqNo = refSeqNo;
        out.head.skinCode = 0;
        out.head.flag = 0;
        if (newSessionId != null) {
            SCSecret scSecret = new SCSecret();
            scSecret.sessionId = newSessionId;
            scSecret.expireTime = System.currentTimeMillis() / 1000 + 24 * 3600;
            out.secret = JceStructUtil.jceStructToUTF8ByteArray(scSecret);
        }
        out.body = XxTeaCipher.encryptV2(DeflateCodec.compress(JceStructUtil.jceStructToUTF8ByteArray(sc)), key);
        return JceStructUtil.jceStructToUTF8ByteArray(out);
    }

    /** The answer sashimi to one request sashimi (null for a push answer, which gets none). */
    private SCSashimi serve(String guid, CSSashimi req) {
        SCSashimi resp = new SCSashimi();
        resp.cmd = req.cmd;
        resp.seqNo = nextSeq();
        resp.refSeqNo = req.seqNo;
        if (services.serve(guid, req, resp)) {
            return req.seqNo > PUSH_SEQ_BASE ? null : resp;
        }
        if (req.seqNo > PUSH_SEQ_BASE) {
            synchronized (pushAnswers) {
                pushAnswers.add(req);
            }
            return null;
        }
        if (req.cmd == 997) {
            return resp;
        }
        if (req.cmd == 1 || req.cmd == 2) {
            CSRegist regist = req.data == null ? null : JceStructUtil.getJceStruct(req.data, new CSRegist(), true);
            if (regist == null) {
                resp.retCode = -1;
                return resp;
            }
            SCRegist answer = new SCRegist();
            answer.guid = req.cmd == 2 && isRegistered(guid) ? guid : "G" + UUID.randomUUID().toString().replace("-", "");
            guids.put(answer.guid, regist);
            resp.data = JceStructUtil.jceStructToUTF8ByteArray(answer);
            return resp;
        }
        if (req.cmd == 5010) {
            CSVIDBase base = req.data == null ? null : JceStructUtil.getJceStruct(req.data, new CSVIDBase(), true);
            CSVIDBaseAndroidStruct device = base == null || base.buffer == null ? null
                : JceStructUtil.getJceStruct(base.buffer, new CSVIDBaseAndroidStruct(), true);
            if (device == null) {
                resp.retCode = -1;
                return resp;
            }
            String ticket = device.myTicket;
            if (ticket == null || !vids.containsKey(ticket)) {
                String deviceKey = device.csRegist == null ? guid
                    : device.csRegist.androidId + "/" + device.csRegist.model + "/" + device.csRegist.brand;
                String vid = deviceVids.get(deviceKey);
                if (vid == null) {
                    vid = "V" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    deviceVids.put(deviceKey, vid);
                }
                ticket = "T" + UUID.randomUUID().toString().replace("-", "");
                vids.put(ticket, vid);
            }
            TextContent content = new TextContent();
            content.content = ticket;
            DataBlock block = new DataBlock();
            block.buffer = JceStructUtil.jceStructToUTF8ByteArray(content);
            resp.data = JceStructUtil.jceStructToUTF8ByteArray(block);
            return resp;
        }
        if (req.cmd == 5011) {
            ReturnInfo info = req.data == null ? null : JceStructUtil.getJceStruct(req.data, new ReturnInfo(), true);
            String vid = info == null ? null : vidOf(info.message);
            if (vid == null) {
                resp.dataRetCode = DATA_UNKNOWN_TICKET;
                return resp;
            }
            CodeText text = new CodeText();
            text.content = vid;
            resp.data = JceStructUtil.jceStructToUTF8ByteArray(text);
            return resp;
        }
        if (req.dataType == 1) {
            SharkHttpEntity entity = req.data == null ? null : JceStructUtil.getJceStruct(req.data, new SharkHttpEntity(), true);
            if (entity == null || entity.params == null || entity.params.apiName == null) {
                resp.retCode = -1;
                return resp;
            }
            resp.data = JceStructUtil.jceStructToUTF8ByteArray(backend.call(entity.params.apiName,
                entity.params.header, entity.params.query, entity.data));
            return resp;
        }
        resp.retCode = RET_UNKNOWN_CMD;
        return resp;
    }

    private byte[] skinReply(int refSeqNo, int skinCode) {
        SCSharkSkin out = new SCSharkSkin();
        out.head = new SCSharkHead();
        out.head.seqNo = nextSeq();
        out.head.refSeqNo = refSeqNo;
        out.head.skinCode = skinCode;
        return JceStructUtil.jceStructToUTF8ByteArray(out);
    }

    static String hmacHex(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String readResource(String name) throws IOException {
        InputStream in = GatewayServer.class.getResourceAsStream("/gateway/" + name);
        if (in == null) {
            throw new IOException("missing resource gateway/" + name);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws Exception {
        GatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18680);
        System.out.println("gateway stand-in on " + server.url());
    }
}
