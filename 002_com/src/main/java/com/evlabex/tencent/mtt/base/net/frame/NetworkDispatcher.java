package com.evlabex.tencent.mtt.base.net.frame;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.mtt.base.task.Task;

/**
 * Provides a thread for performing network dispatch from a queue of requests.
 *
 * <p>Requests added to the specified queue are performed by the request itself.
 * Responses are posted back to the caller via a {@link ResponseDelivery}.
 */
public class NetworkDispatcher extends Thread {
    public static final String TAG = "NetworkDispatcher";

    
    /** The queue of requests to service. */
    private final RequestQueue mRequestQueue;
    /** For posting responses and errors. */
    private final ResponseDelivery mDelivery;
    /** Used for telling us to die. */
    private volatile boolean mQuit = false;

    /**
     * Read and written only inside run, so it needs no locking. Each dispatcher counts on its own,
     * so ids can repeat across dispatchers.
     */
    private long mCurrentRequestId = 0;
    
    /**
     * Creates a new network dispatcher thread.  You must call {@link #start()}
     * in order to begin processing.
     *
     * @param queue Queue of incoming requests for triage
     * @param network Network interface (unused)
     * @param delivery Delivery interface to use for posting responses
     * @param name Suffix of the thread name
     */
    public NetworkDispatcher(RequestQueue queue, Network network, ResponseDelivery delivery,
        String name) {
        super("network_dispatcher_" + name);
        mRequestQueue = queue;
        mDelivery = delivery;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        mQuit = true;
        // mQuit is checked only when take() is interrupted, so this interrupt is what ends the
        // loop.
        interrupt();
    }

    @Override
    public void run() {
        // Background priority keeps network work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Task request;
            try {
                // Get a request from the queue.
                request = mRequestQueue.getNetworkQueue().take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                // An interrupt without quit goes back to waiting for the next request.
                continue;
            }
            
            // Uses addToQueueTime from the old TaskInfo, which is replaced below, so this must
            // come first.
            long waitTime = System.currentTimeMillis()-request.taskInfo.addToQueueTime;
            LogUtils.d(TAG, "request wait time: " + waitTime);
                        
                request.addMarker("network-queue-take");

                // If the request was cancelled already, do not perform the
                // network request.
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    continue;
                }
                mCurrentRequestId ++;
                // A fresh TaskInfo on every pass discards earlier stats. The wait time computed
                // above is copied in so it is kept.
                request.taskInfo = new Task.TaskInfo();
                request.taskInfo.id = mCurrentRequestId;
                request.taskInfo.waitTime = waitTime;
                request.taskInfo.requestCount = mRequestQueue.getRequestCount();
                // Perform the network request.
                long time = System.currentTimeMillis();
                MttResponse networkResponse = request.perform();
                request.taskInfo.performTime = System.currentTimeMillis() - time;
                
                // A retrying task is neither delivered nor finished. It is queued again after 2000
                // ms, passes through this loop again and gets a new id.
                if (!request.isRetring()) {
                  if (mDelivery != null) {
                    request.taskInfo.addToDeliverQueueTime = System.currentTimeMillis();
                    mDelivery.postResponse(request, networkResponse);
                  } else {
                    // With no delivery the response is handled on this dispatcher thread, which
                    // takes no new request until finish returns.
                    time = System.currentTimeMillis();
                    request.deliverResponse(networkResponse);
                    request.taskInfo.deliverTime = System.currentTimeMillis() - time;
                    request.finish("done");
                  }
                } else {
                  LogUtils.d(TAG, "retry delayed...");
                  mRequestQueue.postTaskDelayed(request, 2000);
                }
        }
    }
}
