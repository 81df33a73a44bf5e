package stubserver.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shark.HttpInfo;
import shark.HttpResponse;

/**
 * Stand-in for the portal's business back end behind the gateway: the REST apis the app calls by
 * name (YDxxx), working on the data files in resources/gateway (users.json with password hashes,
 * profiles and counters; menus.json; contacts.json; news.json). Answers are JSON with a string "status"
 * ("200" ok; 401000 unknown token, 401004 expired token, 401010 bad refresh token, 401001 wrong
 * name or password, 400002 wrong captcha, 403000 not allowed), except YD009 ("Result"/"Data").
 *
 * <p>Tokens: YD002 gives an access token (valid {@link #setAccessTokenLifetimeMillis}) and a
 * refresh token; YD008 trades a refresh token for a new pair and kills the old refresh token.
 */
public final class BusinessBackend {
    private final JsonObject users;
    private final JsonArray menus;
    private final JsonArray contacts;
    private final JsonObject news;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<String, Token>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();
    private volatile long accessTokenLifetimeMillis = 2 * 3600 * 1000L;

    static final class Token {
        final String user;
        final long expiresAt;

        Token(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    BusinessBackend() throws IOException {
        users = JsonParser.parseString(GatewayServer.readResource("users.json")).getAsJsonObject();
        menus = JsonParser.parseString(GatewayServer.readResource("menus.json")).getAsJsonArray();
        contacts = JsonParser.parseString(GatewayServer.readResource("contacts.json")).getAsJsonArray();
        news = JsonParser.parseString(GatewayServer.readResource("news.json")).getAsJsonObject();
    }

    public void setAccessTokenLifetimeMillis(long millis) {
        accessTokenLifetimeMillis = millis;
    }

    /** The captcha code last shown to deviceId (what the user reads off the image). */
    public String captchaFor(String deviceId) {
        return captchas.get(deviceId);
    }

    /** Devices registered with YD003, by registrationId. */
    public Map<String, JsonObject> devices() {
        return devices;
    }

    /** One back-end call; the answer as the gateway carries it. */
    HttpResponse call(String apiName, Map<String, String> header, Map<String, String> query, byte[] body) {
        Map<String, String> h = lowerKeys(header);
        Map<String, String> q = urlDecoded(query);
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        JsonObject answer;
        int httpCode = 200;
        if ("YD001".equals(apiName)) {
            answer = captcha(q);
        } else if ("YD002".equals(apiName)) {
            answer = login(form(text));
        } else if ("YD008".equals(apiName)) {
            answer = refresh(form(text));
        } else if ("YD007".equals(apiName)) {
            answer = counter(q.get("ad"), "unreadMessages");
        } else if ("YD138".equals(apiName)) {
            answer = counter(q.get("account"), "unreadNews");
        } else if ("YD009".equals(apiName)) {
            answer = approvals(q.get("account"));
        } else if ("YD003".equals(apiName) || "YD004".equals(apiName) || "YD005".equals(apiName)
            || "YD006".equals(apiName) || "YD158".equals(apiName)) {
            Object auth = authorize(h.get("authorization"));
            if (auth instanceof JsonObject) {
                answer = (JsonObject) auth;
            } else if ("YD003".equals(apiName)) {
                answer = registerDevice((String) auth, text);
            } else if ("YD004".equals(apiName)) {
                answer = userInfo((String) auth);
            } else if ("YD005".equals(apiName)) {
                answer = ok(menus.deepCopy());
            } else if ("YD006".equals(apiName)) {
                answer = contacts(q);
            } else {
                answer = impersonate((String) auth, q.get("username"));
            }
        } else {
            httpCode = 404;
            answer = status("404", "unknown api: " + apiName);
        }
        HttpResponse response = new HttpResponse();
        response.httpInfo = new HttpInfo();
        response.httpInfo.httpCode = httpCode;
        response.httpInfo.header = new HashMap<String, String>();
        response.httpInfo.header.put("Content-Type", "application/json;charset=UTF-8");
        response.data = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        return response;
    }

    // ---------------- plain HTTP (not through the gateway) ----------------

    /** Key the app and the college site share for the sign-in token (AES/CBC, zero IV, hex text). */
    private static final byte[] COLLEGE_KEY = "PLACEHOLDER_KEY1".getBytes(StandardCharsets.US_ASCII);
    private final Map<String, String> collegeCookies = new ConcurrentHashMap<String, String>();

    /**
     * GET answers: news titles ({"data":[{"title"}]}) and the college sign-in, which opens the
     * token (the user name, AES-encrypted by the app) and gives a cookie token ({"code":1,"data"})
     * or {"code":0}. Null for other paths.
     */
    String plainGet(String path, String rawQuery) {
        if ("/Service/news/ImgUrl".equals(path)) {
            return news.toString();
        }
        if ("/wxapi/login.ashx".equals(path)) {
            Map<String, String> q = form(rawQuery == null ? "" : rawQuery);
            String user = null;
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(COLLEGE_KEY, "AES"),
                    new javax.crypto.spec.IvParameterSpec(new byte[16]));
                user = new String(cipher.doFinal(hex(q.get("token"))), StandardCharsets.UTF_8);
            } catch (Exception e) {
                user = null;
            }
            JsonObject answer = new JsonObject();
            if (!"ydpadlogin".equals(q.get("action")) || user == null || !users.has(user)) {
                answer.addProperty("code", 0);
                answer.addProperty("message", "sign-in refused");
            } else {
                String cookie = "C" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                collegeCookies.put(cookie, user);
                answer.addProperty("code", 1);
                answer.addProperty("data", cookie);
            }
            return answer.toString();
        }
        return null;
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    // ---------------- login and tokens ----------------

    private JsonObject captcha(Map<String, String> q) {
        String deviceId = q.get("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return status("400001", "deviceId is required");
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        captchas.put(deviceId, code);
        return ok(new com.google.gson.JsonPrimitive(CaptchaImage.pngBase64(code)));
    }

    private JsonObject login(Map<String, String> f) {
        if (!"app".equals(f.get("client_id")) || !"app".equals(f.get("client_secret"))
            || !"password".equals(f.get("grant_type"))) {
            return status("400003", "bad client");
        }
        String expected = captchas.remove(String.valueOf(f.get("deviceId")));
        if (expected == null || !expected.equals(f.get("verificationCode"))) {
            return status("400002", "验证码错误");
        }
        String name = f.get("username");
        JsonObject user = name == null ? null : (users.has(name) ? users.getAsJsonObject(name) : null);
        if (user == null || f.get("password") == null
            || !sha256(f.get("password")).equals(user.get("passwordSha256").getAsString())) {
            return status("401001", "用户名或密码错误");
        }
        return ok(issueTokens(name));
    }

    private JsonObject refresh(Map<String, String> f) {
        String token = f.get("refresh_token");
        String user = token == null ? null : refreshTokens.remove(token);
        if (!"refresh_token".equals(f.get("grant_type")) || user == null) {
            return status("401010", "refresh token invalid");
        }
        return ok(issueTokens(user));
    }

    private JsonObject issueTokens(String user) {
        String access = "A" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        String refresh = "R" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        accessTokens.put(access, new Token(user, System.currentTimeMillis() + accessTokenLifetimeMillis));
        refreshTokens.put(refresh, user);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", refresh);
        data.addProperty("token_type", "bearer");
        data.addProperty("expires_in", accessTokenLifetimeMillis / 1000);
        return data;
    }

    /** The user name of a valid "Bearer <token>", or the error answer. */
    private Object authorize(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ")
            ? authorization.substring(7).trim() : null;
        Token t = token == null ? null : accessTokens.get(token);
        if (t == null) {
            return status("401000", "not logged in");
        }
        if (System.currentTimeMillis() >= t.expiresAt) {
            return status("401004", "token expired");
        }
        return t.user;
    }

    private JsonObject impersonate(String admin, String target) {
        if (!users.getAsJsonObject(admin).getAsJsonObject("profile").get("admin").getAsBoolean()) {
            return status("403000", "not an administrator");
        }
        if (target == null || !users.has(target)) {
            return status("404001", "no such user");
        }
        return ok(issueTokens(target));
    }

    // ---------------- data ----------------

    private JsonObject registerDevice(String user, String body) {
        JsonObject device;
        try {
            device = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return status("400004", "device description is not JSON");
        }
        if (!device.has("registrationId") || !device.has("platform")) {
            return status("400004", "registrationId and platform are required");
        }
        device.addProperty("user", user);
        devices.put(device.get("registrationId").getAsString(), device);
        return status("200", "success");
    }

    private JsonObject userInfo(String user) {
        JsonObject profile = users.getAsJsonObject(user).getAsJsonObject("profile").deepCopy();
        profile.addProperty("username", user);
        return ok(profile);
    }

    private JsonObject counter(String user, String name) {
        if (user == null || !users.has(user)) {
            return status("404001", "no such user");
        }
        return ok(new com.google.gson.JsonPrimitive(users.getAsJsonObject(user).get(name).getAsString()));
    }

    private JsonObject approvals(String user) {
        JsonObject answer = new JsonObject();
        if (user == null || !users.has(user)) {
            answer.addProperty("Result", "1");
            answer.addProperty("Message", "no such user");
            return answer;
        }
        JsonObject counts = users.getAsJsonObject(user).getAsJsonObject("approvals");
        JsonArray data = new JsonArray();
        for (String type : new String[]{"1", "2"}) {
            JsonObject item = new JsonObject();
            item.addProperty("WorkItemType", type);
            item.addProperty("UnCompletedCount", counts.get(type).getAsString());
            data.add(item);
        }
        answer.addProperty("Result", "0");
        answer.add("Data", data);
        return answer;
    }

    /** Contacts whose name, pinyin, department, number or account contains the (URL-encoded) filter; 1-based pages. */
    private JsonObject contacts(Map<String, String> q) {
        String filter = q.get("filter") != null ? urlDecode(q.get("filter")).trim().toLowerCase(Locale.ROOT) : "";
        int pageIndex = parse(q.containsKey("pageindex") ? q.get("pageindex") : q.get("pageIndex"), 1);
        int pageSize = parse(q.get("pageSize"), 20);
        JsonArray matched = new JsonArray();
        for (JsonElement e : contacts) {
            JsonObject c = e.getAsJsonObject();
            if (filter.isEmpty() || contains(c, filter, "emp_name", "name_pinyin", "dept_name", "SAPID", "mobile", "ad_account")) {
                matched.add(c);
            }
        }
        JsonArray page = new JsonArray();
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = from; i < matched.size() && i < from + pageSize; i++) {
            page.add(matched.get(i));
        }
        JsonObject answer = status("200", "success");
        answer.addProperty("Total", matched.size());
        answer.add("Data", page);
        return answer;
    }

    /** The app URL-encodes the filter (it travels in the query string). */
    private static String urlDecode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static boolean contains(JsonObject c, String filter, String... keys) {
        for (String key : keys) {
            if (c.has(key) && c.get(key).getAsString().toLowerCase(Locale.ROOT).contains(filter)) {
                return true;
            }
        }
        return false;
    }

    // ---------------- helpers ----------------

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = status("200", "success");
        o.add("data", data);
        return o;
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> lowerKeys(Map<String, String> map) {
        Map<String, String> out = new HashMap<String, String>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null) {
                    out.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
                }
            }
        }
        return out;
    }

    /** The query as the back end reads it off its URL: the gateway puts the values in as given, so they are decoded once. */
    private static Map<String, String> urlDecoded(Map<String, String> query) {
        Map<String, String> out = new HashMap<String, String>();
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                try {
                    out.put(e.getKey(), e.getValue() == null ? null : URLDecoder.decode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }

    /** application/x-www-form-urlencoded body. */
    static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
