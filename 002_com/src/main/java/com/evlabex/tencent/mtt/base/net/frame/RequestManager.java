/*
 * Builds a started RequestQueue from a QBNetwork, a RequestResponseDelivery and four dispatch
 * threads, and lazily shares one such queue through getRequestQueue.
 */
package com.evlabex.tencent.mtt.base.net.frame;

import android.content.Context;

public class RequestManager {

  public static final boolean USE_THREAD_DELIVERY = true;

  private static volatile RequestQueue sRequestQueue = null;
  private static Object sLock = new Object();

  public static RequestQueue newRequestQueue(Context context, RequestQueue.StatusReporter statusReporter) {
    ResponseDelivery delivery = new RequestResponseDelivery();

    // Set up the network to use
    Network network = new QBNetwork();

    // Instantiate the RequestQueue with the network. Specify the number of thread to use
    // for network dispatch, 4 here.
    RequestQueue queue = new RequestQueue(network, 4, delivery);
    queue.setStatusReporter(statusReporter);
    queue.start();
    return queue;
  }

  public static RequestQueue getRequestQueue(Context context) {
    return getRequestQueue(context, null);
  }
  
  /**
   * Only the call that creates the shared queue applies its reporter; once the queue exists, later
   * calls return it and ignore both arguments.
   */
  public static RequestQueue getRequestQueue(Context context, RequestQueue.StatusReporter statusReporter) {
    if (sRequestQueue != null) {
      return sRequestQueue;
    } else {
      // Checked again under the lock because two threads may both see null above; the volatile
      // field publishes the finished queue to the unlocked path.
      synchronized (sLock) {
        if (sRequestQueue == null) {
          sRequestQueue = newRequestQueue(context, statusReporter);
        }
      }
      return sRequestQueue;
    }
  }
}
