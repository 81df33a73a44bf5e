package com.evlabex.tencent.mtt.base.net.frame;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.mtt.base.task.Task;

import java.util.concurrent.Executor;

/**
 * Delivers each response through the given executor, or inline on the caller's thread when the
 * executor is null.
 */
public class ExecutorDelivery implements ResponseDelivery {

  Executor mResponsePoster;

  public ExecutorDelivery(Executor executor) {
    mResponsePoster = executor;
  }

  @Override
  public void postResponse(Task request, MttResponse response) {
    // A null runnable means nothing runs after delivery.
    postResponse(request, response, null);
  }

  @Override
  public void postResponse(Task request, MttResponse response, Runnable runnable) {
    request.addMarker("post-response");
    ResponseDeliveryRunnable responseDeliveryRunnable = new ResponseDeliveryRunnable(request, response, runnable);
    // Without an executor the response is delivered on the calling thread.
    if (mResponsePoster != null) {
      mResponsePoster.execute(responseDeliveryRunnable);
    } else {
      responseDeliveryRunnable.run();
    }
  }

  @Override
  public void postError(Task request) {
  }

  private class ResponseDeliveryRunnable implements Runnable {

    private final Task mRequest;
    private final MttResponse mResponse;
    private final Runnable mRunnable;
    
    public ResponseDeliveryRunnable(Task request, MttResponse response, Runnable runnable) {
       mRequest = request;
       mResponse = response;
       mRunnable = runnable;
    }
    
    @Override
    public void run() {
      // If this request has canceled, finish it and don't deliver.
            if (mRequest.isCanceled()) {
                mRequest.finish("canceled-at-delivery");
                return;
            }

      // Deliver the response and finish the request.
                mRequest.deliverResponse(mResponse);
                // finish runs only after deliverResponse returns, and the post-delivery runnable
                // runs after both.
                mRequest.finish("done");

            // If we have been provided a post-delivery runnable, run it.
            if (mRunnable != null) {
                mRunnable.run();
            }
    }
  }
}
