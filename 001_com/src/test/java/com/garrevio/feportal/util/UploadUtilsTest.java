/*
 * Uploads files through UploadUtils to the gateway of GatewayTestBase and checks what the callback
 * receives. Result records each callback in volatile fields, because the callbacks may run on a
 * thread other than the polling one. done is set on both success and failure so await can stop
 * either way. One test sends random content and reads it back from the returned URL, and the other
 * names a file that does not exist.
 */
package com.garrevio.feportal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tmf.GatewayTestBase;
import com.tencent.tmf.android.upload.api.UploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

/** feUpload's upload (UploadUtils -> the framework's fragment upload) against the stand-in gateway. */
public class UploadUtilsTest extends GatewayTestBase {

    /**
     * code stays 0 unless onFailure runs, which the success test relies on when it asserts 0.
     */
    static final class Result implements UploadCallback {
        volatile boolean started;
        volatile boolean done;
        volatile String url;
        volatile byte[] body;
        volatile int code;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onSuccess(String requestUrl, byte[] bytes) {
            url = requestUrl;
            body = bytes;
            // done is written last, so a poller that sees it as true also sees url and body
            // through the volatile ordering.
            done = true;
        }

        @Override
        public void onFailure(int retCode) {
            code = retCode;
            done = true;
        }
    }

    @Test
    public void uploadsFileInChunksAndGatewayStoresIt() throws Exception {
        // 153,607 bytes is an odd count, so the content cannot split into equal chunks of any even
        // size.
        byte[] content = new byte[150 * 1024 + 7];
        // Seed 7 makes the content the same on every run.
        new Random(7).nextBytes(content);
        File file = new File(app.getCacheDir(), "report.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final Result result = new Result();
        new UploadUtils(app).uploadFile(file.getAbsolutePath(), "t1", "jpg", result);
        await("upload", () -> result.done);

        assertTrue(result.started);
        assertEquals(0, result.code);
        // The success body is the gateway's JSON reply, whose path must equal the reported URL and
        // whose size must equal the bytes sent.
        JsonObject reply = JsonParser.parseString(new String(result.body, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(result.url, reply.get("path").getAsString());
        assertEquals(content.length, reply.get("size").getAsInt());
        // Reading the stored file back through its URL checks that every byte arrived in order.
        try (InputStream in = new URL(result.url).openStream()) {
            assertArrayEquals(content, readAll(in));
        }
    }

    @Test
    public void missingFileFailsAtInit() throws Exception {
        final Result result = new Result();
        new UploadUtils(app).uploadFile(new File(app.getCacheDir(), "none.jpg").getAbsolutePath(), "t1", "jpg", result);
        await("failure", () -> result.done);
        // -4 is the failure code delivered for a path with no file behind it.
        assertEquals(-4, result.code);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in reads of up to 8 KiB and stops at the first read that returns no bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
