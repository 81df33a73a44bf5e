/*
 * Integer codes for when collected statistics are sent, stored and compared as plain ints.
 */
package com.tencent.tmf.statistics.api;

public interface TMFStatReportStrategy
{

  /**
   * 实时发送
   */
  int INSTANT = 1;
  /**
   * 只在WiFi下发送
   */
  int ONLY_WIFI = 2;
  /**
   * 按期定时发送
   */
  int PERIOD = 3;
  /**
   * 达到一定数量发送
   */
  int BATCH = 4;
  /**
   * 不上报
   */
  int NOT_SEND = 5;
}
