/*
 * Static public entry point for the statistics module. Nearly every call forwards unchanged to
 * StatisticsFacade; only clearSendStrategy goes straight to ReportingStorage. A caller builds a
 * TMFStatConfig and passes it to init. Page, custom-event, user-id, web-view and fragment or
 * activity lifecycle calls then feed the facade. The reporting setters adjust strategy, smart
 * reporting, session duration and error tracking after startup.
 */
package com.tencent.tmf.statistics.api;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.storage.prefs.ReportingStorage;

import java.util.HashMap;

public class TMFStatService
{

  /**
   * 初始化配置
   *
   * @param config 参数设置
   */
  public static void init(TMFStatConfig config)
  {
    StatisticsFacade.init(config);
  }

  /**
   * 获取预配置信息
   */
  public static TMFStatConfig getConfig()
  {
    // Returns the facade's config field itself, so a caller sees later changes made through the
    // setters on that object.
    return StatisticsFacade.config;
  }

  /**
   * 设置上报策略
   *
   * @param sendStrategy 上报策略 {@link TMFStatReportStrategy}
   * @param batch        sendStrategy=3的时候该值表示发送周期。单位:分钟
   *                     sendStrategy=4的时候该值表示发送阈值。
   */
  public static void setSendStrategy(int sendStrategy, int batch)
  {
    // The meaning of the second argument depends on sendStrategy. For example, (3, 10) asks for a
    // 10-minute period and (4, 10) for a threshold of 10 items.
    StatisticsFacade.setSendStrategy(sendStrategy, batch);
  }

  /**
   * 是否由云端智能调整上报策略
   */
  public static void setSmartReporting(boolean smartReporting)
  {
    StatisticsFacade.setSmartReporting(smartReporting);
  }

  /**
   * 会话挂断时间
   *
   * @param sessionDuration 会话时长
   */
  public static void setSessionDuration(int sessionDuration)
  {
    StatisticsFacade.setSessionDuration(sessionDuration);
  }

  /**
   * 设置是否捕获应用一些消息异常
   */
  public static void setErrorTrackEnable(boolean errorTrackenable)
  {
    StatisticsFacade.setErrorTrackEnable(errorTrackenable);
  }

  /**
   * 开始页面访问
   *
   * @param context 上下文
   * @param pageID  页面标识
   */
  public static void trackBeginPage(Context context, String pageID)
  {
    StatisticsFacade.trackBeginPage(context, pageID);
  }

  /**
   * 结束页面访问
   */
  public static void trackEndPage(Context context, String pageID, HashMap<String, String> extra)
  {
    // The page, event and user-id wrappers all pass a fixed 0 as the facade's last argument, so
    // callers of this class can't choose it.
    StatisticsFacade.trackEndPage(context, pageID, extra, 0);
  }

  /**
   * 上报自定义统计事件
   *
   * @param eventID 事件标识
   * @param params  key-value对
   * @param extra   附加动态数据
   */
  public static void trackCustomKVEvent(Context context, String eventID, HashMap<String, String> params, HashMap<String, String> extra)
  {
    StatisticsFacade.trackCustomKVEvent(context, eventID, params, extra, 0);
  }

  /**
   * 上报自定义统计事件,其中包含时长信息
   *
   * @param eventID  事件标识
   * @param duration 统计时长
   * @param params   key-value对
   * @param extra    附加动态数据
   */
  public static void trackCustomKVTimeIntervalEvent(Context context, String eventID, int duration, HashMap<String, String> params, HashMap<String, String> extra)
  {
    StatisticsFacade.trackCustomKVTimeIntervalEvent(context, eventID, duration, params, extra, 0);
  }

  /**
   * 设置用户ID
   *
   * @param userID 用户ID
   */
  public static void setCustomUserId(Context context, String userID, HashMap<String, String> extras)
  {
    StatisticsFacade.setCustomUserId(context, userID, extras, 0);
  }

  /**
   * 设置UA
   */
  public static void setUserAgent(String ua)
  {
    StatisticsFacade.setUserAgent(ua);
  }

  /**
   * 请求拦截
   */
  public static WebResourceResponse shouldInterceptRequest(Context context, String url)
  {
    return StatisticsFacade.shouldInterceptRequest(context, url);
  }

  /**
   * 请求拦截
   */
  public static com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url)
  {
    // The X5 response type is written out in full because the imported WebResourceResponse is the
    // android.webkit one used by shouldInterceptRequest.
    return StatisticsFacade.shouldInterceptX5Request(context, url);
  }

  /**
   * 地址处理
   */
  public static boolean handleWebViewUrl(Context context, String host, String url)
  {
    return StatisticsFacade.handleWebViewUrl(context, host, url);
  }

  /**
   * 新增统计，Fragment可见回调
   */
  public static void onPageSelected(String pid, String fid) {
    StatisticsFacade.onPageSelected(pid, fid);
  }

  /**
   * 新增统计，Fragment 销毁的回调
   */
  public static void onFragmentDestroy(String fid) {
    StatisticsFacade.onFragmentDestroy(fid);
  }

  /**
   * 新增统计，Activity Resume 生命周期回调
   */
  public static void onActivityResume(String pageName) {
    StatisticsFacade.onActivityResume(pageName);
  }

  /**
   * 新增统计，Activity Pause 生命周期回调
   */
  public static void onActivityPause(String pageName) {
    StatisticsFacade.onActivityPause(pageName);
  }

  /**
   * TMFStatConfig's constructor prefers a stored strategy over the builder. Clearing it lets the
   * next built config take the builder's strategy, period and batch.
   */
  public static void clearSendStrategy()
  {
    ReportingStorage.getInstance().clearSendStrategy();
  }
}
