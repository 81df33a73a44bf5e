package stubserver.gateway;

import Protocol.TMF.CSFragmentFinishReq;
import Protocol.TMF.CSFragmentInitReq;
import Protocol.TMF.CSFragmentUploadReq;
import Protocol.TMF.PackInfo;
import Protocol.TMF.SCFragmentFinishResp;
import Protocol.TMF.SCFragmentInitResp;
import Protocol.TMF.SCFragmentUploadResp;

import com.google.gson.JsonObject;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import shark.SCSashimi;

/**
 * The gateway's fragment upload (part of the stand-in gateway): 1104 opens an upload and hands out
 * the chunks to send, 1105 takes one chunk (checked against its size and MD5), 1106 joins the chunks
 * and stores the file on the gateway's file server; its reply is JSON {"path", "name", "size"}.
 */
final class UploadCommands {
    /** dataRetCode of a request the upload service refuses (empty file, unknown or unfinished upload). */
    static final int DATA_BAD_UPLOAD = 2;
    /** ret of 1105 for a chunk whose size, index or MD5 does not match. */
    static final int RET_BAD_CHUNK = 1;
    static final int CHUNK_SIZE = 64 * 1024;

    private final ServiceCommands services;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();

    private static final class Upload {
        final String name;
        final byte[] data;
        final boolean[] received;

        Upload(String name, int length) {
            this.name = name;
            this.data = new byte[length];
            this.received = new boolean[(length + CHUNK_SIZE - 1) / CHUNK_SIZE];
        }
    }

    UploadCommands(ServiceCommands services) {
        this.services = services;
    }

    /** Answers cmd 1104/1105/1106; a refusal sets resp.dataRetCode and answers null. */
    JceStruct serve(int cmd, byte[] data, SCSashimi resp) {
        switch (cmd) {
            case 1104: {
                CSFragmentInitReq req = decode(data, new CSFragmentInitReq());
                if (req == null || req.length <= 0) {
                    resp.dataRetCode = DATA_BAD_UPLOAD;
                    return null;
                }
                String uploadId = UUID.randomUUID().toString();
                Upload upload = new Upload(req.name, req.length);
                uploads.put(uploadId, upload);
                SCFragmentInitResp answer = new SCFragmentInitResp();
                answer.uploadId = uploadId;
                answer.chunkInfo = new ArrayList<PackInfo>();
                for (int i = 0; i < upload.received.length; i++) {
                    PackInfo chunk = new PackInfo();
                    chunk.partIndex = i;
                    chunk.offset = (long) i * CHUNK_SIZE;
                    chunk.size = Math.min(CHUNK_SIZE, req.length - chunk.offset);
                    answer.chunkInfo.add(chunk);
                }
                return answer;
            }
            case 1105: {
                CSFragmentUploadReq req = decode(data, new CSFragmentUploadReq());
                Upload upload = req == null ? null : uploads.get(req.uploadId);
                if (upload == null) {
                    resp.dataRetCode = DATA_BAD_UPLOAD;
                    return null;
                }
                SCFragmentUploadResp answer = new SCFragmentUploadResp();
                long offset = (long) req.chunkIndex * CHUNK_SIZE;
                int size = req.chunkIndex < 0 || req.chunkIndex >= upload.received.length ? -1
                        : (int) Math.min(CHUNK_SIZE, upload.data.length - offset);
                if (req.data == null || req.data.length != size || !md5Hex(req.data).equalsIgnoreCase(req.md5)) {
                    answer.ret = RET_BAD_CHUNK;
                    return answer;
                }
                synchronized (upload) {
                    System.arraycopy(req.data, 0, upload.data, (int) offset, size);
                    upload.received[req.chunkIndex] = true;
                }
                return answer;
            }
            default: {
                CSFragmentFinishReq req = decode(data, new CSFragmentFinishReq());
                Upload upload = req == null ? null : uploads.get(req.uploadId);
                if (upload == null || !complete(upload)) {
                    resp.dataRetCode = DATA_BAD_UPLOAD;
                    return null;
                }
                uploads.remove(req.uploadId);
                String stored = req.uploadId + "-" + upload.name;
                services.addUpload(stored, upload.data);
                JsonObject reply = new JsonObject();
                reply.addProperty("path", services.fileUrl(stored));
                reply.addProperty("name", upload.name);
                reply.addProperty("size", upload.data.length);
                SCFragmentFinishResp answer = new SCFragmentFinishResp();
                answer.url = services.fileUrl(stored);
                answer.result = reply.toString().getBytes(StandardCharsets.UTF_8);
                return answer;
            }
        }
    }

    private static boolean complete(Upload upload) {
        synchronized (upload) {
            for (boolean got : upload.received) {
                if (!got) {
                    return false;
                }
            }
            return true;
        }
    }

    private static <T extends JceStruct> T decode(byte[] data, T template) {
        return data == null || data.length == 0 ? null : JceStructUtil.getJceStruct(data, template, true);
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
}
