/*
 * Computes a TC3-HMAC-SHA256 Authorization header value for a POST to path "/". buildAuthorization
 * forms a canonical request from the sorted, lowercased headers and the SHA-256 hex of the JSON
 * payload. It hashes that into a string to sign, scoped by UTC date and service. It then derives
 * the signing key by chaining HMAC-SHA256 from the secret key, and ApiRequest supplies the
 * credentials, timestamp and payload.
 */
package shark;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Tc3Signer {
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Returns raw HMAC-SHA256 of msg's UTF-8 bytes. The key bytes are used as-is, so the signing
     * chain can feed each digest in as the next key.
     */
    private static byte[] hmacSha256(byte[] key, String msg) {
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secretKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return mac.doFinal(msg.getBytes(UTF8));
    }

    /**
     * Gives 64 hex characters for the SHA-256 digest of s's UTF-8 bytes.
     */
    private static String sha256Hex(String s) {
        byte[] d = null;
        try {
            d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toHex(d).toLowerCase();
    }


    // body 转 json
    public static String toJson2(Map body) {
        return new Gson().toJson(body);
    }

    // TC3-HMAC-SHA256 Authorization 头
    public static String buildAuthorization(Map<String, String> headers, ApiRequest request) {
        String algorithm = "TC3-HMAC-SHA256";
        String service = request.service;
        String host = request.host;
        String region = request.region;
        String action = request.action;
        String version = request.version;
        String requestTimestamp = "" + request.timestamp;
        // Turns seconds into milliseconds by appending three zeros, so a timestamp of 5 becomes
        // 5000.
        long timestamp = Long.valueOf(requestTimestamp + "000");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Forces UTC so the scope date matches the timestamp whatever the device's zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = sdf.format(new Date(timestamp));
        String httpRequestMethod = "POST";
        String canonicalUri = "/";
        String canonicalQueryString = "";

        // TreeMap orders by the keys as given, with case-sensitive String order. Lowercasing of
        // keys and values happens later, in the loop.
        Map<String, String> finalHeaders = new TreeMap<>(headers);  // header 排序
        StringBuilder canonicalHeadersBuilder = new StringBuilder();
        StringBuilder signedHeadersBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : finalHeaders.entrySet()) { // header 拼接
            // Each entry becomes a line such as "content-type:application/json\n". The value is
            // lowercased too.
            canonicalHeadersBuilder.append(entry.getKey().toLowerCase()).append(":").append(entry.getValue().toLowerCase()).append("\n");
            signedHeadersBuilder.append(entry.getKey().toLowerCase()).append(";");
        }
        signedHeadersBuilder.deleteCharAt(signedHeadersBuilder.length() - 1);  // header 结尾去';'

        String canonicalHeaders = canonicalHeadersBuilder.toString();
        String signedHeaders = signedHeadersBuilder.toString().toLowerCase();
        String hashedRequestPayload = toJson2(request.getPayload());
        // canonicalHeaders already ends in "\n", so the extra "\n" leaves a blank line before
        // signedHeaders, e.g. "POST\n/\n\nhost:h\n\nhost\n<hash>".
        String canonicalRequest = httpRequestMethod + "\n" + canonicalUri + "\n"
                + canonicalQueryString + "\n"
                + canonicalHeaders + "\n" + signedHeaders + "\n" + sha256Hex(hashedRequestPayload);
        System.out.println(canonicalRequest);

        // Produces "<yyyy-MM-dd>/<service>/tc3_request", which is shared by the string to sign and
        // the Credential field.
        String credentialScope = date + "/" + service + "/tc3_request";
        String stringToSign = algorithm + "\n" + requestTimestamp + "\n" + credentialScope + "\n" + sha256Hex(canonicalRequest);
        System.out.println(stringToSign);


        // step 3 sign
        byte[] secretDate = hmacSha256(("TC3" + request.secretKey).getBytes(UTF8), date);
        // Each HMAC output keys the next one: "TC3"+secretKey signs date, then service, then
        // "tc3_request", then stringToSign.
        byte[] secretService = hmacSha256(secretDate, service);
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        byte[] signatureBA = hmacSha256(secretSigning, stringToSign);
        String signature = toHex(signatureBA);

        // Produces "TC3-HMAC-SHA256 Credential=<id>/<scope>, SignedHeaders=a;b, Signature=<64
        // hex>".
        String authorization = algorithm + " " + "Credential=" + request.secretId + "/" + credentialScope + ", "
                + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signature;  // 签名最终结果

        return authorization;
    }

    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(byteToHex(data[i]));
        }
        return (sb.toString());
    }

    private static String byteToHex(byte b) {
        // The & 0xF drops sign extension, so byte -1 gives "ff" and 0x0A gives "0a". Each byte
        // always becomes exactly two lowercase digits.
        char[] Digit = {Character.forDigit((b >> 4) & 0xF, 16), Character.forDigit(b & 0xF, 16)};
        return new String(Digit);
    }
}
