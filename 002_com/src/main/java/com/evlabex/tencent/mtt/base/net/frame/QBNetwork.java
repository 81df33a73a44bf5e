package com.evlabex.tencent.mtt.base.net.frame;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.mtt.base.task.Task;

/**
 * A network performing a {@link Task}. It performs Task.perform() directly.
 */
public class QBNetwork implements Network {

  public QBNetwork() {
  }

  /**
   * Runs the task on the calling thread and returns whatever it produces.
   */
  @Override
  public MttResponse performRequest(Task request) {
    return request.perform();
  }


}
