package com.evlabex.tencent.mtt.base.net.frame;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.mtt.base.task.Task;

/**
 * An interface for performing requests.
 */
public interface Network {
  /**
   * Performs the specified request.
   * 
   * @param task Request to process
   * @return The {@link MttResponse} of the request
   */
  public MttResponse performRequest(Task task);
}
