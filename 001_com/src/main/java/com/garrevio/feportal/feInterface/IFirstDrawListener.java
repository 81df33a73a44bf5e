package com.garrevio.feportal.feInterface;

/** 用于判断是否第一次绘制完毕的监听器 */
public interface IFirstDrawListener {

  /**
   * 首次measure完毕时回调
   */
  void onFirstMeasureFinish();

  /**
   * 首次layout完毕时回调
   */
  void onFirstLayoutFinish();

  /**
   * 首次draw完毕时回调
   */
  void onFirstDrawFinish();
}
