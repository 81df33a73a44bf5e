/*
 * Uploads one chunk of a file. It reads chunk.size bytes starting at chunk.offset, attaches their
 * MD5, and sends them as command 1105 with the shared uploadId. The outcome goes to the
 * FragmentCallback: the server's ret on a successful reply, or -1 on a failed reply or short read.
 * FileUploadTask builds each instance from a FragmentParams and posts it to the dispatcher
 * handler.
 */
package shark;

import Protocol.TMF.CSFragmentUploadReq;
import Protocol.TMF.PackInfo;
import Protocol.TMF.SCFragmentUploadResp;

import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.android.upload.api.TMFUploadConfig;
import com.tencent.tmf.shark.api.ISharkCallBack;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FragmentUploadTask implements Runnable {

    /**
     * 定义上传文件结果返回的接口
     */
    public interface FragmentCallback {

        /**
         * Receives 0 for success, the server's ret code otherwise, or -1 for a failed reply or
         * incomplete read.
         */
        void onResult(int errorCode);
    }

    /**
     * 上传分片的任务ID
     */
    private String uploadId;

    /**
     * 上传数据分片信息
     */
    protected PackInfo chunk;

    /**
     * 发送任务
     */
    protected UploadRequest job;

    /**
     * 上传分片回调
     */
    protected FragmentCallback callback;

    /**
     * Copies the four params fields, so later changes to the params object do not affect this
     * task.
     */
    FragmentUploadTask(FragmentParams params) {
        job = params.job;
        chunk = params.chunk;
        callback = params.callback;
        uploadId = params.uploadId;
    }

    @Override
    public final void run() {
        RandomAccessFile r = null;
        try {
            // 获取Packet.partIndex分片
            CSFragmentUploadReq req = new CSFragmentUploadReq();
            req.businessId = job.filePath;
            req.name = job.mTargetFile.getName();
            req.length = chunk.size;
            req.uploadId = uploadId;
            req.chunkIndex = chunk.partIndex;

            // The buffer is exactly one chunk long, so a complete read fills it and req.data
            // carries no extra bytes.
            byte[] buffer = new byte[(int) chunk.size];

            r = new RandomAccessFile(job.mTargetFile.getAbsoluteFile(), "r");
            r.seek(chunk.offset);

            // 读取数据，最多尝试5次
            int len = 0;
            int retry = 5;
            // Up to five reads are tried. The chunk is sent only if the reads together return
            // exactly chunk.size bytes.
            while (retry > 0) {
                // Each read continues at offset len into the unfilled tail of the buffer. For a
                // 1000-byte chunk, reads of 600 and then 400 fill it after two of the five tries.
                // A read returning -1 at end of file adds nothing but still uses up a try.
                int cnt = r.read(buffer, len, buffer.length - len);
                if (cnt > 0) {
                    len += cnt;
                }
                if (len == chunk.size) {
                    break;
                }
                --retry;
            }

            // 读取完整则发送，否则返回失败
            if (len == chunk.size) {
                // 发送请求
                req.data = buffer;
                // The checksum covers the whole chunk buffer.
                req.md5 = FileUtils4.md5Hex(buffer);
                SCFragmentUploadResp resp = new SCFragmentUploadResp();

                ISharkCallBack mCallback = new ISharkCallBack() {
                    @Override
                    public final void onFinish(int cmd, int ssoSeq, int retCode,
                                               int serverCode, JceStruct response) {
                        if (TMFUploadConfig.DEBUG) {
                            Log.i(TMFUploadConfig.TAG, "File:" + job.mTargetFile.getAbsolutePath() + "\n length:" + chunk.size);
                        }
                        // The server's ret is passed through unchanged, so the caller treats only
                        // 0 as success.
                        if (retCode == 0 && serverCode == 0 && response != null) {
                            SCFragmentUploadResp resp = (SCFragmentUploadResp) response;
                            callback.onResult(resp.ret);
                        } else {
                            callback.onResult(-1);
                        }
                    }
                };

                job.shark.sendShark(1105, req, resp,
                        512, mCallback);
            } else {
                // When fewer than chunk.size bytes arrive after five tries, no request is sent and
                // the fragment reports -1.
                callback.onResult(-1);
            }
        } catch (Throwable t) {
            // An exception here fails the job directly through the dispatcher, without calling the
            // fragment callback.
            job.mDispatcher.dispatchFailure(job);
        } finally {
            // The file is closed in finally. The request already holds the bytes in req.data, so
            // closing it does not affect the send.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 分片参数，任务、上传数据、回调等
     */
    public static final class FragmentParams {

        PackInfo chunk;
        FragmentCallback callback;
        String uploadId;
        UploadRequest job;

        public FragmentParams(UploadRequest job) {
            this.job = job;
        }
    }
}
