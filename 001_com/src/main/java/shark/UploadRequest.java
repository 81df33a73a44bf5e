/*
 * Holds one upload's parameters, state and result, and forwards start, success and failure to its
 * UploadCallback. Each forward is skipped when no callback is set. On the main thread the callback
 * is posted to the dispatcher's main handler and runs on a later pass of the main loop; on any
 * other thread it runs at once on that thread.
 */
package shark;

import android.os.Looper;

import com.tencent.tmf.android.upload.api.UploadCallback;
import com.tencent.tmf.android.upload.api.UploadState;
import com.tencent.tmf.shark.api.IShark;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class UploadRequest {

  /**
   * UploadDispatcher uses this key to merge requests into one upload task.
   */
  public final String key;

  public IShark shark;
  public UploadCallback callback;
  public final UploadDispatcher mDispatcher;

  public Map<String, String> params = new HashMap<String, String>();
  public String filePath;
  public String fileName;
  public String fileKey;
  /**
   * 要上传文件
   */
  public File mTargetFile;
  public UploadState state = UploadState.PAUSE;
  public byte[] result;
  /**
   * Failure code passed to callbacks; it stays 0 until set.
   */
  public int errorCode = 0;

  public UploadRequest(UploadDispatcher dispatcher, String key) {
    this.mDispatcher = dispatcher;
    this.key = key;
  }

  public final void onStart() {
    if (callback == null) {
      return;
    }
    if (isMainThread()) {
      mDispatcher.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onStart();
        }
      });
    } else {
      callback.onStart();
    }
  }

  public final void onSuccess(final String fileId, final byte[] result) {
    if (callback == null) {
      return;
    }
    if (isMainThread()) {
      mDispatcher.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(fileId, result);
        }
      });
    } else {
      callback.onSuccess(fileId, result);
    }
  }

  public final void onFailure(final int code) {
    if (callback == null) {
      return;
    }
    if (isMainThread()) {
      mDispatcher.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onFailure(code);
        }
      });
    } else {
      callback.onFailure(code);
    }
  }

  private static boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }
}
