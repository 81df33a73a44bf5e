package com.evlabex.tencent.mtt.base.net.frame;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.mtt.base.task.Task;

/**
 * Interface responsible for delivering responses of requests.
 */
public interface ResponseDelivery {
  /**
   * Delivers the response of the given request.
   */
  public void postResponse(Task request, MttResponse response);

  /**
   * Delivers the response of the given request, with an optional Runnable for after delivery.
   */
  public void postResponse(Task request, MttResponse response, Runnable runnable);

  /**
   * Posts an error for the given request.
   */
  public void postError(Task request);
}
