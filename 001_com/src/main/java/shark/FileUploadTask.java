/*
 * Runs one file's fragmented upload from network check to final result. run() sends an init
 * request (command 1104), and its response supplies the chunk list and upload id. One
 * FragmentUploadTask per non-null chunk is then posted to the dispatcher handler as message 7.
 * Each fragment's callback posts message 8 with this task on success. onFragmentFinished counts
 * completions and sends the finish request (command 1106) once the count equals the chunk count.
 * Both callbacks write uploadId and chunkCount, which later steps read. Every failure sets a
 * negative errorCode on the job and calls dispatchFailure.
 */
package shark;

import Protocol.TMF.CSFragmentFinishReq;
import Protocol.TMF.CSFragmentInitReq;
import Protocol.TMF.PackInfo;
import Protocol.TMF.SCFragmentFinishResp;
import Protocol.TMF.SCFragmentInitResp;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.android.upload.api.UploadState;
import com.tencent.tmf.shark.api.ISharkCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 分片上传任务，包括文件的初始化，分片上传，结束
 */
public final class FileUploadTask implements Runnable {

    /**
     * 上传id
     */
    protected String uploadId = null;
    /**
     * 当前上传分片个数
     */
    protected volatile int completedChunks = 0;
    /**
     * 总分片个数
     */
    protected int chunkCount = -1;

    protected UploadRequest job;

    /**
     * Created lazily by addRequest for jobs added while job is already set; release clears it.
     */
    protected List<UploadRequest> pendingJobs;

    protected Future<?> future;

    private FileUploadTask(UploadRequest job) {
        this.job = job;
    }

    /**
     * 无网络时直接失败，否则发送文件初始化请求，并按返回的分片信息逐片上传
     */
    @Override
    public final void run() {
        try {
            // A network type of 0 means no active network was found, and the job fails with -3
            // before any request is sent.
            if (NetworkUtils3.getNetworkType(job.mDispatcher.context) == 0) {
                job.errorCode = -3;
                job.mDispatcher.dispatchFailure(job);
                return;
            }

            // A job already marked UPLOADING returns here without sending anything, so running it
            // a second time does not start a second init request.
            if (job.state == UploadState.UPLOADING) {
                return;
            }

            // The state is set before message 3 is posted, so the handler sees the job already
            // marked uploading.
            job.state = UploadState.UPLOADING;
            job.mDispatcher.handler.obtainMessage(3, job).sendToTarget();

            // 文件进行初始化
            CSFragmentInitReq req = new CSFragmentInitReq();
            req.name = job.mTargetFile.getName();
            req.length = (int) job.mTargetFile.length();
            // The finish request reads md5 from the same job.fileName field, so both requests
            // carry the same value.
            req.md5 = job.fileName;
            req.businessId = job.mTargetFile.getAbsolutePath();

            SCFragmentInitResp resp = new SCFragmentInitResp();
            ISharkCallBack mCallback = new ISharkCallBack() {
                @Override
                public final void onFinish(int cmd, int ssoSeq, int retCode,
                                           int serverCode, JceStruct response) {
                    // A reply counts as success only when retCode and serverCode are both 0 and a
                    // response object exists; any other combination fails the job with -4.
                    if (retCode == 0 && serverCode == 0 && response != null) {
                        SCFragmentInitResp resp = (SCFragmentInitResp) response;
                        // A reply without a chunk list fails with -5.
                        if (resp == null || resp.chunkInfo == null) {
                            job.errorCode = -5;
                            job.mDispatcher.dispatchFailure(job);
                        } else {
                            // Both values are stored before any fragment is dispatched, so the
                            // finish request can carry uploadId and onFragmentFinished compares
                            // against the real count.
                            chunkCount = resp.chunkInfo.size();
                            uploadId = resp.uploadId;

                            // 上传之前创建消息发送到文件处理线程
                            if (chunkCount == 0) {
                                // 上传文件分片完成，发送完成信息
                                sendFinishRequest();
                            } else {
                                // For example, with three chunks, three FragmentUploadTasks are
                                // posted. The finish request follows only after onFragmentFinished
                                // has run three times. Null entries are skipped without posting a
                                // task.
                                for (int index = 0; index < chunkCount; ++index) {
                                    PackInfo chunk = resp.chunkInfo.get(index);
                                    if (chunk != null) {
                                        FragmentUploadTask.FragmentParams params = new FragmentUploadTask.FragmentParams(job);
                                        params.chunk = chunk;
                                        params.uploadId = resp.uploadId;
                                        params.callback = new FragmentUploadTask.FragmentCallback() {
                                            @Override
                                            public final void onResult(int errorCode) {
                                                // Success posts this FileUploadTask rather than the
                                                // job, so the handler gets the task that owns the
                                                // counters. Any nonzero code is copied into
                                                // job.errorCode.
                                                if (errorCode == 0) {
                                                    job.mDispatcher.handler.obtainMessage(8, FileUploadTask.this).sendToTarget();
                                                } else {
                                                    job.errorCode = errorCode;
                                                    job.mDispatcher.dispatchFailure(job);
                                                }
                                            }
                                        };
                                        if (params.chunk == null) {
                                            throw new RuntimeException("UploadFragment can not be null");
                                        }
                                        FragmentUploadTask fragmentUploadTask = new FragmentUploadTask(params);
                                        // 开始发送数据
                                        job.mDispatcher.handler.obtainMessage(7, fragmentUploadTask).sendToTarget();
                                    }
                                }
                            }
                        }
                    } else {
                        job.errorCode = -4;
                        job.mDispatcher.dispatchFailure(job);
                    }
                }
            };

            // The request is handed to shark together with an empty response object of the
            // expected type. The result arrives later in mCallback's onFinish, not on return from
            // this call.
            job.shark.sendShark(1104, req, resp, 512, mCallback);
        } catch (Throwable t) {
            // Any exception thrown while building or sending the init request is reported like a
            // failed init reply, with -4.
            job.errorCode = -4;
            job.mDispatcher.dispatchFailure(job);
        }
    }

    /**
     * 分片上传成功调用，全部分片完成后发送结束请求
     */
    final void onFragmentFinished() {
        ++completedChunks;
        // With chunkCount 3, the third call makes completedChunks 3 and triggers the finish
        // request exactly once.
        if (completedChunks == chunkCount) {
            sendFinishRequest();
        }
    }

    /**
     * Sends the finish request with the uploadId stored from the init reply. When this happens
     * after an empty chunk list, no fragment was uploaded.
     */
    private void sendFinishRequest() {
        CSFragmentFinishReq req = new CSFragmentFinishReq();
        req.businessId = job.filePath;
        req.name = job.mTargetFile.getName();
        req.length = job.mTargetFile.length();
        req.md5 = job.fileName;
        req.uploadId = uploadId;
        req.params = job.params;
        SCFragmentFinishResp resp = new SCFragmentFinishResp();
        ISharkCallBack finishCallback = new ISharkCallBack() {
            @Override
            public final void onFinish(int cmd, int ssoSeq, int retCode,
                                       int serverCode, JceStruct response) {
                if (retCode == 0 && serverCode == 0 && response != null) {
                    SCFragmentFinishResp resp = (SCFragmentFinishResp) response;
                    // On success errorCode is reset to 0, and the server's url and result are
                    // stored on the job before message 6 carries it to the handler.
                    job.errorCode = 0;
                    job.fileKey = resp.url;
                    job.result = resp.result;
                    job.mDispatcher.handler.obtainMessage(6, job).sendToTarget();
                } else {
                    // A failed finish reply fails the job with -6.
                    job.errorCode = -6;
                    job.mDispatcher.dispatchFailure(job);
                }
            }
        };

        job.shark.sendShark(1106, req, resp,
                512, finishCallback);
    }

    /**
     * The first job fills the empty slot and each later one is appended to pendingJobs.
     */
    final void addRequest(UploadRequest job) {
        if (this.job == null) {
            this.job = job;
        } else {
            if (pendingJobs == null) {
                pendingJobs = new ArrayList<UploadRequest>();
            }
            pendingJobs.add(job);
        }
    }

    /**
     * Drops the job and empties pendingJobs, so no reference to a request remains in this task.
     */
    final void release() {
        if (job != null) {
            job = null;
        }
        if (pendingJobs != null) {
            pendingJobs.clear();
            pendingJobs = null;
        }
    }

    /**
     * 根据传入的任务创建任务
     *
     * @param job 任务
     * @return 返回上传任务，任务为空时返回null
     */
    public static FileUploadTask create(UploadRequest job) {
        // A null request yields null instead of a task.
        if (job == null) {
            return null;
        }

        return new FileUploadTask(job);
    }

}
