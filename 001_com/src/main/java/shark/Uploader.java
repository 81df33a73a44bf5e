package shark;

import android.content.Context;

/**
 * Entry point for an upload. Results come back through UploadListener.
 */
public interface Uploader {

    /**
     * 定义上传的结果回调接口
     */
    public interface UploadListener {

        void onSuccess();

        void onFailure();

        void onCancel();
    }

    /**
     * 开始启动上传
     * @param context 上下文
     * @param listener 上传定义接口
     */
    void start(Context context, UploadListener listener);
}
