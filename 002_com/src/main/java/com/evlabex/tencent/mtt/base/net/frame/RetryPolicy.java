package com.evlabex.tencent.mtt.base.net.frame;

/**
 * Exposes the current timeout and retry count. retry() moves to the next attempt.
 */
public interface RetryPolicy {

  /**
   * Returns the current timeout.
   */
  public int getCurrentTimeout();

  /**
   * Returns the current retry count.
   */
  public int getCurrentRetryCount();

  /**
   * Prepares for the next retry.
   */
  public void retry();
}
