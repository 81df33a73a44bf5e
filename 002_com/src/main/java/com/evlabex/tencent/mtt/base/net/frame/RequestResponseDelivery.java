/*
 * Buffers responses posted from many dispatcher threads in one priority queue and hands them to
 * delivery threads started on the first post, so waiting responses leave by task priority and then
 * by sequence. If no thread could be started, postResponse delivers on the calling thread instead.
 * Each delivery records timings in the task's taskInfo, delivers the response, then finishes the
 * task.
 */
package com.evlabex.tencent.mtt.base.net.frame;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.mtt.base.task.Task;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 任务response投递，因为Request的Response是在NetworkDispatcher中处理，并投递到ResponseDelivery中，
 * 会有很多任务在不同线程中投递，为了保证任务按优先级（与优先级相反）执行，加一级缓冲
 */
public class RequestResponseDelivery implements ResponseDelivery 
{

  static final int DELIVERY_THREAD_COUNT =  4;
  static final String TAG = "RequestResponseDelivery";
  
  /**
   * Shared by every delivery thread; take() returns the element that Response.compareTo orders
   * first.
   */
  final PriorityBlockingQueue<Response> mResponseQueue = new PriorityBlockingQueue<Response>();
  /**
   * Null until the first post, and reset to null only when no thread could be started.
   */
  DeliveryThread[] mDeliveryThreads =  null;
  Object mDeliveryThreadsLock = new Object();
  
  public RequestResponseDelivery() {
  }
  
  @Override
  public void postResponse(Task request, MttResponse response) {
    postResponse(request, response, null);
  }
  
  @Override
  public void postResponse(Task request, MttResponse response, Runnable runnable) {
    boolean handleThreadCreateSuccess = createThreadsIfNeed();
    Response rsp = new Response();
    rsp.request = request;
    rsp.response = response;
    // Without delivery threads the response is handled on this thread, with a null queue so
    // responseCount is not set.
    if (handleThreadCreateSuccess) {
      mResponseQueue.add(rsp);
      LogUtils.d(TAG, "postResponse..., current size: " + mResponseQueue.size());
    }
    else {
      handleRespone(rsp, null);
    }
  }
  
  boolean createThreadsIfNeed() {
    if (mDeliveryThreads == null) {
      synchronized (mDeliveryThreadsLock) {
        // Checked again under the lock so concurrent first posts create only one set of threads.
        if (mDeliveryThreads == null) {
          int createThreadNumber = 0;
          try {
            mDeliveryThreads = new DeliveryThread[DELIVERY_THREAD_COUNT];
            for (int i = 0 ; i < DELIVERY_THREAD_COUNT; i ++) {
              mDeliveryThreads[i] = (new DeliveryThread(mResponseQueue, "response_delivery_" + i));
              mDeliveryThreads[i].start();
              createThreadNumber ++;
            }
          } catch (Throwable t) {
            t.printStackTrace();
          }
  
          // If a start throws partway, threads already started are kept with empty slots after
          // them; only when none started is the field cleared, so a later post tries again.
          if (createThreadNumber < 1) {
            mDeliveryThreads = null;
          }
        }
      }
    }

    try {
      // Any non-null array counts as success.
      if (mDeliveryThreads == null || mDeliveryThreads.length < 1) {
        return false;
      }
    } catch(Throwable t) {
      t.printStackTrace();
    }
    return true;
  }
  
  @Override
  public void postError(Task request) {

  }
  
  static class DeliveryThread extends Thread {

    PriorityBlockingQueue<Response> mQueue = null;
    private volatile boolean mQuit = false;
    
    public DeliveryThread(PriorityBlockingQueue<Response> queue, String name) {
      super(name);
      mQueue = queue;
    }
    
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Response response;

        // quit() sets the flag and interrupts, which wakes a blocked take(); an interrupt without
        // quit just resumes waiting.
        while (!mQuit) {
            try {
              // Get a request from the queue.
              response = mQueue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                continue;
            }
            LogUtils.d(TAG, "[" + Thread.currentThread().getName() + "] handle response...");
            handleRespone(response, mQueue);
        }
    }

    public void quit() {
      mQuit = true;
      interrupt();
    }
  }
  
  static void handleRespone(Response rsp, PriorityBlockingQueue<Response> queue) {
    Task request = rsp.request;  
    long time;
    time = System.currentTimeMillis();
    // A zero enqueue time means none was recorded, so the wait is not computed; enqueued at 1000
    // ms and handled at 1030 ms gives 30.
    if (request.taskInfo.addToDeliverQueueTime > 0) {
       request.taskInfo.deliverWaitTime = time - request.taskInfo.addToDeliverQueueTime;
    }
    if (queue != null) {
      request.taskInfo.responseCount = queue.size();
    }
    request.deliverResponse(rsp.response);
    request.taskInfo.deliverTime = System.currentTimeMillis() - time;
    request.finish("done");
  }
  
  // request + response
  // combine together and arrage priority as the request task;
  static class Response implements Comparable<Response> {
    Task request = null;
    MttResponse response = null;
    
    @Override
    public int compareTo(Response object) {
      Task.Priority priority1 = request.getTaskPriority();
      Task.Priority priority2 = object.request.getTaskPriority();
      
      // The queue takes the smallest first. Different priorities compare by reversed ordinal:
      // ordinals 2 and 1 give 1 - 2 = -1, so the higher ordinal goes first; equal priorities put
      // the lower sequence first.
      return priority1 == priority2 ?
                request.getSequence() - object.request.getSequence() :
                priority2.ordinal() - priority1.ordinal();
    }
  }

}
