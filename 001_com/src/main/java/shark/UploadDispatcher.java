/*
 * Coordinates file uploads through one dispatcher HandlerThread. Requests arrive as messages and
 * are merged by key into FileUploadTask instances that run on a thread pool. Start, success and
 * failure are then fanned out to the triggering request and to every pending request with the same
 * key. taskMap keeps one task per key and is touched by handleMessage, which runs on the single
 * dispatcher thread. A main-looper handler is kept so that UploadRequest can post callbacks to it.
 */
package shark;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.tmf.android.upload.api.TMFUploadConfig;
import com.tencent.tmf.android.upload.api.UploadState;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UploadDispatcher {

  final Context context;

  final Handler mainHandler;
  public final Handler handler;

  private static final int cpuCount = Runtime.getRuntime().availableProcessors();
  /**
   * Clamped to between 3 and 5: 8 CPUs give min(7, 5) = 5, while 2 CPUs give min(1, 5) = 1, which
   * is raised to 3.
   */
  private static final int corePoolSize = Math.max(3, Math.min(cpuCount - 1, 5));
  private static final int maxThreads = corePoolSize;

  /**
   * 任务线程池
   */
  final ExecutorService executor;

  /**
   * 上传任务图，保存 任务唯一ID->FileUploadTask 的映射关系
   */
  final Map<String, FileUploadTask> taskMap;

  public UploadDispatcher(Context context) {
    this.context = context;
    this.taskMap = new LinkedHashMap<String, FileUploadTask>();

    /**
     * 初始化消息分发队列
     */
    HandlerThread thread = new HandlerThread("TmfUpload-Dispatcher", 0);
    thread.start();
    this.handler = new UploadHandler(thread.getLooper(), this);

    /**
     * 初始化主线程post队列
     */
    this.mainHandler = new Handler(Looper.getMainLooper());

    // With a SynchronousQueue nothing waits in a queue: each submission goes to an idle thread or
    // starts a new one, with no practical limit. Up to the core count of threads stay alive, and
    // extra threads end after 60 seconds idle.
    this.executor = new ThreadPoolExecutor(maxThreads, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(), new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        // Non-daemon threads do not let the JVM exit while an upload runs.
        thread.setDaemon(false);
        return thread;
      }
    });
  }

  /**
   * Failure is reported through the dispatcher thread, so its callbacks and the taskMap cleanup
   * run there, not on the caller's thread.
   */
  final void dispatchFailure(UploadRequest task) {
    handler.obtainMessage(UploadHandler.HASH_FAILURE, task).sendToTarget();
  }

  /**
   * 多线程消息响应器、分发器
   */
  final static class UploadHandler extends Handler {

    static final int HASH_SUBMIT = 1;
    static final int HASH_START = 3;
    static final int HASH_FAILURE = 5;
    static final int HASH_SUCCESS = 6;
    static final int HASH_RUNNABLE = 7;
    static final int HASH_FRAGMENT_FINISHED = 8;

    private final UploadDispatcher dispatcher;

    public UploadHandler(Looper looper, UploadDispatcher dispatcher) {
      super(looper);
      this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case HASH_SUBMIT:

          UploadRequest uploadRequest = (UploadRequest) msg.obj;
          try {
            // A request whose key is already mapped joins the existing task instead of starting a
            // second upload.
            FileUploadTask hasTask = dispatcher.taskMap.get(uploadRequest.key);
            if (hasTask != null) {
              // A request joining a task that is already uploading would miss the start message,
              // so it gets onStart at once.
              if (hasTask.job.state == UploadState.UPLOADING) { //Job已经在运行了，则回调方法。
                uploadRequest.onStart();
              }
              hasTask.addRequest(uploadRequest);
            } else if (dispatcher.executor.isShutdown()) { // 线程池不可用，回调失败
              uploadRequest.callback.onFailure(-1);
            } else {
              // If create returns null, nothing is stored and the request gets no callback.
              FileUploadTask task = FileUploadTask.create(uploadRequest);
              if (task != null) {
                // The future is stored and the key mapped on this thread, so a later message for
                // the same key finds the task.
                task.future = dispatcher.executor.submit(task);
                dispatcher.taskMap.put(uploadRequest.key, task);
              }
            }
          } catch (Throwable e) {
            if (TMFUploadConfig.DEBUG) {
              Log.e(TMFUploadConfig.TAG, e.getMessage());
            }
          }
          break;
        case HASH_START:
          UploadRequest submit = (UploadRequest) msg.obj;
          try {
            String key = submit.key;
            // The message's own request is notified first, then each non-null pending request with
            // the same key.
            submit.onStart();
            FileUploadTask fileUploadTask2 = dispatcher.taskMap.get(key);
            if (fileUploadTask2 != null && fileUploadTask2.pendingJobs != null) {
              for (UploadRequest sub : fileUploadTask2.pendingJobs) {
                if (sub == null) {
                  continue;
                }
                sub.onStart();
              }
            }
          } catch (Throwable e) {
            if (TMFUploadConfig.DEBUG) {
              Log.e(TMFUploadConfig.TAG, e.getMessage());
            }
          }
          break;
        case HASH_SUCCESS:
          UploadRequest runnable3 = (UploadRequest) msg.obj;
          try {
            String key = runnable3.key;
            runnable3.onSuccess(runnable3.fileKey, runnable3.result);
            FileUploadTask fileUploadTask2 = dispatcher.taskMap.get(key);
            if (fileUploadTask2 != null && fileUploadTask2.pendingJobs != null) {
              for (UploadRequest sub : fileUploadTask2.pendingJobs) {
                if (sub == null) {
                  continue;
                }
                sub.onSuccess(runnable3.fileKey, runnable3.result);
              }
              dispatcher.taskMap.remove(runnable3.key);
            }
          } catch (Throwable e) {
            if (TMFUploadConfig.DEBUG) {
              Log.e(TMFUploadConfig.TAG, e.getMessage());
            }
          }
          break;
        case HASH_FAILURE:
          UploadRequest runnable4 = (UploadRequest) msg.obj;
          try {
            // Every waiting request gets the failing request's errorCode; the task is then
            // released and its key removed.
            runnable4.onFailure(runnable4.errorCode);
            FileUploadTask fileUploadTask3 = dispatcher.taskMap.get(runnable4.key);
            if (fileUploadTask3 != null && fileUploadTask3.pendingJobs != null) {
              for (UploadRequest sub : fileUploadTask3.pendingJobs) {
                if (sub == null) {
                  continue;
                }
                sub.onFailure(runnable4.errorCode);
              }
              fileUploadTask3.release();
              dispatcher.taskMap.remove(runnable4.key);
            }
          } catch (Throwable e) {
            if (TMFUploadConfig.DEBUG) {
              Log.e(TMFUploadConfig.TAG, e.getMessage());
            }
          }
          break;
        case HASH_RUNNABLE:
          Runnable runnable2 = (Runnable) msg.obj;
          // Runnables arriving after the executor is shut down are dropped without notice.
          if (!dispatcher.executor.isShutdown()) {
            dispatcher.executor.submit(runnable2);
          }
          break;
        case HASH_FRAGMENT_FINISHED:
          FileUploadTask fileUploadTask = (FileUploadTask) msg.obj;
          // Fragment completion runs on the dispatcher thread, in order with the other messages.
          if (fileUploadTask != null) {
            fileUploadTask.onFragmentFinished();
          }
          break;
      }
    }
  }
}
