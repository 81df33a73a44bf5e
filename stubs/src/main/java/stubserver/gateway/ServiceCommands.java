package stubserver.gateway;

import Protocol.MConch.CSConchPushResult;
import Protocol.MConch.CSConchResults;
import Protocol.MConch.CSPullConchs;
import Protocol.MConch.Conch;
import Protocol.MConch.ConchPushResult;
import Protocol.MConch.ConchResult;
import Protocol.MConch.ConchTask;
import Protocol.MConch.NewCommonConchArgs;
import Protocol.MConch.SCConchPushResult;
import Protocol.MConch.SCConchResults;
import Protocol.MConch.SCPullConchs;
import Protocol.MConch.SCPushConchs;
import Protocol.MConch.TimeCtrl;
import Protocol.MMGR.CSReportPushResult;
import Protocol.MMGR.PhaseResult;
import Protocol.MMGR.SCReportPushResult;
import Protocol.MUpgrade.CSCheckUpgrade;
import Protocol.MUpgrade.CSUpgradeReport;
import Protocol.MUpgrade.SCCheckUpgrade;
import Protocol.customtag.CustomTagRequest;
import Protocol.customtag.CustomTagResponse;
import Protocol.customtag.TagError;
import Protocol.profile.ProfileRequest;
import Protocol.profile.ProfileResponse;

import com.tencent.tmf.statistics.protocol.StatisticsItem;
import com.tencent.tmf.statistics.protocol.StatisticsPayload;

import shark.DownloadStruct;
import shark.OfflinePackageInfo;
import shark.OfflinePackageItem;
import shark.OfflinePackageResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import shark.CSSashimi;
import shark.SCSashimi;

/**
 * The stand-in gateway's framework-service commands (its other half is GatewayServer), on the
 * data file resources/gateway/conchs.json (cloud-command tasks waiting to be pulled):
 * <ul>
 * <li>cloud commands: 11 pull (CSPullConchs: the waiting tasks with a command of that id, 0 all;
 * each task once per device), 13 how pushed/pulled commands were taken (CSConchPushResult, also
 * as the answer to push 10010), 21 command results (CSConchResults); {@link #pushConchs} sends
 * tasks as push 10010 on the next reply;</li>
 * <li>push messages: {@link #pushNotice} (command 6238: title, content, jump JSON, extra),
 * 23 phases of push messages (CSReportPushResult), 160 an ignored vendor push (no body);</li>
 * <li>profile: 1200 custom tags (CustomTagRequest; keys are 1-32 letters, digits or '_', else
 * refused with -1003 and the key in errors), 30 profile entries (ProfileRequest);</li>
 * <li>web offline packages: 5002 update check (DownloadStruct with the device's package
 * versions; OfflinePackageResponse names each newer package of offline.json, built as the app
 * reads them: an outer zip holding &lt;bid&gt;.zip with config.json, the files, verify.json (md5 of
 * each file) and signature (SHA1withRSA of verify.json with offline_private_key.b64));
 * {@link #putOfflinePackage} adds one, optionally with a broken signature, or as a patch
 * (updateType 2: a BSDIFF40 patch, all of it new data, inside the outer zip);</li>
 * <li>statistics: 4060 events (StatisticsPayload of result code 2007: one StatisticsItem of
 * numbered values per event), kept per device in arrival order, {@link #statistics};</li>
 * <li>upgrade: 2300 check (CSCheckUpgrade: check bit and the app's build number; the answer names
 * the newest version of versions.json for that check bit when it is newer), 2301 stage reports
 * (CSUpgradeReport).</li>
 * </ul>
 * Files (APKs, packages, patches) are served by GET on a second loopback port, {@link #fileUrl}:
 * resources/gateway/files/ and the ones {@link #putFile} adds.
 * Replies carry cmd 10000 + the request's cmd.
 */
public final class ServiceCommands {
    private static final Pattern TAG_KEY = Pattern.compile("[A-Za-z0-9_]{1,32}");

    private final GatewayServer server;
    private final List<ConchTask> waiting = new ArrayList<ConchTask>();
    private final Map<String, List<Long>> pulledBy = new ConcurrentHashMap<String, List<Long>>();
    private final List<ConchPushResult> pushResults = Collections.synchronizedList(new ArrayList<ConchPushResult>());
    private final List<ConchResult> conchResults = Collections.synchronizedList(new ArrayList<ConchResult>());
    private final List<PhaseResult> phases = Collections.synchronizedList(new ArrayList<PhaseResult>());
    private final Map<String, Map<String, String>> tags = new ConcurrentHashMap<String, Map<String, String>>();
    private final List<ProfileRequest> profiles = Collections.synchronizedList(new ArrayList<ProfileRequest>());
    private final Map<String, List<Map<Integer, String>>> statistics = new ConcurrentHashMap<String, List<Map<Integer, String>>>();
    private int ignoredVendorPushes;
    private final JsonObject versions;
    private final List<CSUpgradeReport> upgradeReports = Collections.synchronizedList(new ArrayList<CSUpgradeReport>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer fileServer;
    private final JsonObject offline;
    private final UploadCommands uploads = new UploadCommands(this);
    private final List<String> uploaded = Collections.synchronizedList(new ArrayList<String>());
    private long nextTaskId = 1000;

    ServiceCommands(GatewayServer server) throws IOException {
        this.server = server;
        for (JsonElement t : JsonParser.parseString(GatewayServer.readResource("conchs.json")).getAsJsonArray()) {
            waiting.add(task(t.getAsJsonObject()));
        }
        versions = JsonParser.parseString(GatewayServer.readResource("versions.json")).getAsJsonObject();
        offline = JsonParser.parseString(GatewayServer.readResource("offline.json")).getAsJsonObject();
        fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fileServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = file(exchange.getRequestURI().getPath().substring("/files/".length()));
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
        fileServer.start();
    }

    void stop() {
        fileServer.stop(0);
    }

    /** The URL the file name is downloaded from. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/files/" + name;
    }

    /** The names (for {@link #fileUrl}) of the files stored by uploads (1106), in order. */
    public List<String> uploads() {
        return new ArrayList<String>(uploaded);
    }

    void addUpload(String name, byte[] body) {
        putFile(name, body);
        uploaded.add(name);
    }

    /** Serves bytes under name (replacing a shipped file of that name). */
    public void putFile(String name, byte[] body) {
        files.put(name, body);
    }

    private byte[] file(String name) throws IOException {
        byte[] body = files.get(name);
        if (body != null || name.contains("..")) {
            return body;
        }
        InputStream in = GatewayServer.class.getResourceAsStream("/gateway/files/" + name);
        if (in == null) {
            return null;
        }
        try {
            return GatewayServer.readAll(in);
        } finally {
            in.close();
        }
    }

    /** Sets the newest version for a check bit: {buildNo, versionName, title, content, type, apk}. */
    public synchronized void setVersion(int checkBit, JsonObject version) {
        versions.add(String.valueOf(checkBit), version);
    }

    public List<CSUpgradeReport> upgradeReports() {
        return upgradeReports;
    }

    /** A task from JSON: {taskId, taskSeqno, conchs: [{cmdId, conchSeqno, params: [..], validEndTime}]}. */
    public static ConchTask task(JsonObject t) {
        ConchTask task = new ConchTask();
        task.taskId = t.get("taskId").getAsLong();
        task.taskSeqno = t.has("taskSeqno") ? t.get("taskSeqno").getAsLong() : 1;
        task.conchList = new ArrayList<Conch>();
        for (JsonElement c : t.getAsJsonArray("conchs")) {
            JsonObject o = c.getAsJsonObject();
            List<String> params = new ArrayList<String>();
            for (JsonElement p : o.getAsJsonArray("params")) {
                params.add(p.getAsString());
            }
            task.conchList.add(conch(o.get("cmdId").getAsInt(), o.get("conchSeqno").getAsInt(), params,
                o.has("validEndTime") ? o.get("validEndTime").getAsInt() : 0));
        }
        return task;
    }

    public static Conch conch(int cmdId, int conchSeqno, List<String> params, int validEndTime) {
        Conch conch = new Conch();
        conch.cmdId = cmdId;
        conch.conchSeqno = conchSeqno;
        NewCommonConchArgs args = new NewCommonConchArgs();
        args.newParam = new ArrayList<String>(params);
        conch.params = JceStructUtil.jceStructToUTF8ByteArray(args);
        conch.time = new TimeCtrl();
        conch.time.validEndTime = validEndTime;
        return conch;
    }

    /** Adds a task that devices get when they pull. */
    public synchronized void addWaiting(ConchTask task) {
        waiting.add(task);
    }

    /** Sends tasks as push 10010 on the next reply. */
    public void pushConchs(ConchTask... tasks) {
        SCPushConchs push = new SCPushConchs();
        push.conchTaskList = new ArrayList<ConchTask>();
        Collections.addAll(push.conchTaskList, tasks);
        server.queuePush(10010, push);
    }

    /** Pushes a notice (command 6238) opening jumpUrl in the app's web page when tapped; its task id. */
    public long pushNotice(String title, String content, String jumpUrl) {
        return pushNotice(title, content, jumpUrl, "");
    }

    /** As above, with extra as the notice's JSON extra, which the app's receiver gets on a tap. */
    public synchronized long pushNotice(String title, String content, String jumpUrl, String extra) {
        ConchTask task = new ConchTask();
        task.taskId = ++nextTaskId;
        task.taskSeqno = 1;
        task.conchList = new ArrayList<Conch>();
        String jump = "{\"type\":2,\"url\":\"" + jumpUrl.replace("\"", "\\\"") + "\"}";
        task.conchList.add(conch(6238, (int) task.taskId, java.util.Arrays.asList(title, content, jump, extra), 0));
        pushConchs(task);
        return task.taskId;
    }

    public List<ConchPushResult> pushResults() {
        return pushResults;
    }

    public List<ConchResult> conchResults() {
        return conchResults;
    }

    public List<PhaseResult> pushPhases() {
        return phases;
    }

    /** The custom tags a device has set. */
    public Map<String, String> tags(String guid) {
        Map<String, String> t = tags.get(guid == null ? "" : guid);
        return t == null ? new HashMap<String, String>() : t;
    }

    public List<ProfileRequest> profiles() {
        return profiles;
    }

    /** The statistics events a device has sent (each its numbered values), in arrival order. */
    public List<Map<Integer, String>> statistics(String guid) {
        List<Map<Integer, String>> events = statistics.get(guid == null ? "" : guid);
        return events == null ? new ArrayList<Map<Integer, String>>() : new ArrayList<Map<Integer, String>>(events);
    }

    public synchronized int ignoredVendorPushes() {
        return ignoredVendorPushes;
    }

    /** Serves one request sashimi into resp; false when the command is not one of these. */
    boolean serve(String guid, CSSashimi req, SCSashimi resp) {
        JceStruct answer;
        switch (req.cmd) {
            case 10010: {
                CSConchPushResult r = decode(req, new CSConchPushResult());
                if (r != null && r.conchResultList != null) {
                    pushResults.addAll(r.conchResultList);
                }
                return true;
            }
            case 11:
                answer = pull(guid, decode(req, new CSPullConchs()));
                break;
            case 13: {
                CSConchPushResult r = decode(req, new CSConchPushResult());
                if (r != null && r.conchResultList != null) {
                    pushResults.addAll(r.conchResultList);
                }
                answer = new SCConchPushResult();
                break;
            }
            case 21: {
                CSConchResults r = decode(req, new CSConchResults());
                if (r != null && r.conchResultList != null) {
                    conchResults.addAll(r.conchResultList);
                }
                answer = new SCConchResults();
                break;
            }
            case 23: {
                CSReportPushResult r = decode(req, new CSReportPushResult());
                if (r != null && r.resultList != null) {
                    phases.addAll(r.resultList);
                }
                answer = new SCReportPushResult();
                break;
            }
            case 160:
                synchronized (this) {
                    ignoredVendorPushes++;
                }
                answer = null;
                break;
            case 1200:
                answer = setTags(guid, decode(req, new CustomTagRequest()));
                break;
            case 30: {
                ProfileRequest r = decode(req, new ProfileRequest());
                ProfileResponse p = new ProfileResponse();
                if (r == null) {
                    p.retCode = -1;
                } else {
                    profiles.add(r);
                }
                answer = p;
                break;
            }
            case 4060: {
                StatisticsPayload p = decode(req, new StatisticsPayload());
                if (p == null || p.resultCode != 2007 || p.items == null) {
                    resp.dataRetCode = -1;
                } else {
                    List<Map<Integer, String>> events = statistics.get(guid == null ? "" : guid);
                    if (events == null) {
                        statistics.putIfAbsent(guid == null ? "" : guid, Collections.synchronizedList(new ArrayList<Map<Integer, String>>()));
                        events = statistics.get(guid == null ? "" : guid);
                    }
                    for (StatisticsItem item : p.items) {
                        events.add(item.values);
                    }
                }
                answer = null;
                break;
            }
            case 1104:
            case 1105:
            case 1106:
                answer = uploads.serve(req.cmd, req.data, resp);
                break;
            case 5002:
                answer = checkOffline(decode(req, new DownloadStruct()));
                break;
            case 2300:
                answer = checkUpgrade(decode(req, new CSCheckUpgrade()));
                break;
            case 2301: {
                CSUpgradeReport r = decode(req, new CSUpgradeReport());
                if (r != null) {
                    upgradeReports.add(r);
                }
                answer = null;
                break;
            }
            default:
                return false;
        }
        resp.cmd = 10000 + req.cmd;
        resp.data = answer == null ? null : JceStructUtil.jceStructToUTF8ByteArray(answer);
        return true;
    }

    private synchronized SCPullConchs pull(String guid, CSPullConchs req) {
        SCPullConchs answer = new SCPullConchs();
        answer.conchTaskList = new ArrayList<ConchTask>();
        List<Long> pulled = pulledBy.get(guid == null ? "" : guid);
        if (pulled == null) {
            pulled = new ArrayList<Long>();
            pulledBy.put(guid == null ? "" : guid, pulled);
        }
        for (ConchTask task : waiting) {
            if (pulled.contains(task.taskId)) {
                continue;
            }
            boolean match = req == null || req.cmdId == 0;
            for (Conch c : task.conchList) {
                match |= req != null && c.cmdId == req.cmdId;
            }
            if (match) {
                answer.conchTaskList.add(task);
                pulled.add(task.taskId);
            }
        }
        return answer;
    }

    /**
     * Offers a package: {version, fbBaseUrl, files: {path: text}}; signed false breaks its
     * signature (the app must refuse it).
     */
    public synchronized void putOfflinePackage(String bid, JsonObject pkg, boolean signed) {
        pkg.addProperty("signed", signed);
        offline.add(bid, pkg);
    }

    private synchronized OfflinePackageResponse checkOffline(DownloadStruct req) {
        OfflinePackageResponse answer = new OfflinePackageResponse();
        answer.offlinePackageList = new ArrayList<OfflinePackageInfo>();
        if (req == null) {
            answer.retCode = -1;
            return answer;
        }
        Map<String, Integer> have = new HashMap<String, Integer>();
        if (req.items != null) {
            for (OfflinePackageItem item : req.items) {
                have.put(item.bid, item.version);
            }
        }
        for (Map.Entry<String, JsonElement> e : offline.entrySet()) {
            String bid = e.getKey();
            JsonObject pkg = e.getValue().getAsJsonObject();
            int version = pkg.get("version").getAsInt();
            if (req.code != 1 && !have.containsKey(bid) || have.containsKey(bid) && have.get(bid) >= version) {
                continue;
            }
            byte[] zip;
            try {
                zip = buildPackage(bid, pkg);
            } catch (Exception ex) {
                answer.retCode = -2;
                return answer;
            }
            String name = bid + "-" + version + ".zip";
            putFile(name, zip);
            OfflinePackageInfo info = new OfflinePackageInfo();
            info.strBid = bid;
            info.version = version;
            info.updateType = pkg.has("patch") && pkg.get("patch").getAsBoolean() ? 2 : 1;
            info.bundleUrl = fileUrl(name);
            // the tiny-app client reads the url from bundleTag and "compressed twice" from bundleId/bundleStatus 1
            info.bundleTag = info.bundleUrl;
            info.bundleId = 1;
            info.bundleStatus = 1;
            info.bundleSize = zip.length;
            info.bundleHash = md5Hex(zip);
            info.fbBaseUrl = pkg.has("fbBaseUrl") ? pkg.get("fbBaseUrl").getAsString() : "";
            answer.offlinePackageList.add(info);
        }
        return answer;
    }

    private static byte[] buildPackage(String bid, JsonObject pkg) throws Exception {
        Map<String, byte[]> files = new java.util.TreeMap<String, byte[]>();
        files.put("config.json", ("{\"version\": " + pkg.get("version").getAsInt() + "}").getBytes("UTF-8"));
        for (Map.Entry<String, JsonElement> f : pkg.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), f.getValue().getAsString().getBytes("UTF-8"));
        }
        JsonObject verify = new JsonObject();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            verify.addProperty(f.getKey(), md5Hex(f.getValue()));
        }
        byte[] verifyJson = verify.toString().getBytes("UTF-8");
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
            java.util.Base64.getMimeDecoder().decode(GatewayServer.readResource("offline_private_key.b64").trim()))));
        signer.update(verifyJson);
        byte[] signature = signer.sign();
        if (pkg.has("signed") && !pkg.get("signed").getAsBoolean()) {
            signature[0] ^= 0x55;
        }
        files.put("verify.json", verifyJson);
        files.put("signature", signature);
        Map<String, byte[]> outer = new HashMap<String, byte[]>();
        byte[] inner = zip(files);
        outer.put(bid + ".zip", pkg.has("patch") && pkg.get("patch").getAsBoolean() ? bsdiffNewData(inner) : inner);
        return zip(outer);
    }

    /** A BSDIFF40 patch that makes target from any old file: one control triple, all extra data. */
    private static byte[] bsdiffNewData(byte[] target) throws IOException {
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream();
        ctrl.write(offtout(0));
        ctrl.write(offtout(target.length));
        ctrl.write(offtout(0));
        byte[] ctrlBz = bzip2(ctrl.toByteArray());
        byte[] diffBz = bzip2(new byte[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes("US-ASCII"));
        out.write(offtout(ctrlBz.length));
        out.write(offtout(diffBz.length));
        out.write(offtout(target.length));
        out.write(ctrlBz);
        out.write(diffBz);
        out.write(bzip2(target));
        return out.toByteArray();
    }

    private static byte[] offtout(long x) {
        byte[] b = new byte[8];
        long y = Math.abs(x);
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (y >>> (8 * i));
        }
        if (x < 0) {
            b[7] |= 0x80;
        }
        return b;
    }

    private static byte[] bzip2(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream out =
            new org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            out.putNextEntry(new ZipEntry(e.getKey()));
            out.write(e.getValue());
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized SCCheckUpgrade checkUpgrade(CSCheckUpgrade req) {
        SCCheckUpgrade answer = new SCCheckUpgrade();
        JsonObject v = req == null || !versions.has(String.valueOf(req.checkBit)) ? null
            : versions.getAsJsonObject(String.valueOf(req.checkBit));
        if (v == null || v.get("buildNo").getAsInt() <= req.buildNo) {
            return answer;
        }
        answer.hasNew = 1;
        answer.buildNo = v.get("buildNo").getAsInt();
        answer.versionName = v.get("versionName").getAsString();
        answer.title = v.get("title").getAsString();
        answer.content = v.get("content").getAsString();
        answer.type = v.get("type").getAsInt();
        answer.apkUrl = fileUrl(v.get("apk").getAsString());
        return answer;
    }

    private CustomTagResponse setTags(String guid, CustomTagRequest req) {
        CustomTagResponse answer = new CustomTagResponse();
        if (req == null || req.tags == null || (req.actionId != 1 && req.actionId != 2)) {
            answer.result = -1002;
            return answer;
        }
        String key = guid == null ? "" : guid;
        Map<String, String> mine = tags.get(key);
        if (mine == null) {
            mine = new ConcurrentHashMap<String, String>();
            tags.put(key, mine);
        }
        answer.errors = new ArrayList<TagError>();
        for (Map.Entry<String, String> e : req.tags.entrySet()) {
            if (e.getKey() == null || !TAG_KEY.matcher(e.getKey()).matches()) {
                TagError err = new TagError();
                err.tag = e.getKey();
                err.errorCode = -1;
                answer.errors.add(err);
            } else if (req.actionId == 1) {
                mine.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            } else {
                mine.remove(e.getKey());
            }
        }
        answer.result = answer.errors.isEmpty() ? 0 : -1003;
        return answer;
    }

    private static <T extends JceStruct> T decode(CSSashimi req, T template) {
        return req.data == null || req.data.length == 0 ? null : JceStructUtil.getJceStruct(req.data, template, true);
    }
}
