/*
 * Immutable-by-builder settings for the statistics module, merged with values saved in
 * ReportingStorage. Builder collects the app key, channel, reporting strategy and limits. build()
 * runs the private constructor, where a stored smart-reporting flag, strategy, period, batch or
 * session duration each take precedence over the builder's value. Building also replaces the
 * class-wide static context read by getContext(). After construction the public setters change
 * only this object's fields.
 */
package com.tencent.tmf.statistics.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.statistics.impl.storage.prefs.ReportingStorage;

public class TMFStatConfig
{
  public static final int DEFAULT_BATCH = 30;
  public static final int DEFAULT_SEND_PERIOD_MINUTES = 5;
  public static final int DEFAULT_SESSION_DURATION = 1;
  /**
   * Static and shared by every instance; each build overwrites it, and it stays null until the
   * first build.
   */
  private static Context context;
  public static class Builder
  {
    private Context context;
    private String appKey;
    private String channel;
    private boolean autoActivityLifecycleStat = false;
    /**
     * Builder defaults this to true, while the config field itself defaults to false. Only the
     * builder's value reaches a built config.
     */
    private boolean debugEnable = true;
    /**
     * Stays ONLY_WIFI unless set. It is copied into the config whenever no strategy is stored.
     */
    private int sendStrategy = TMFStatReportStrategy.ONLY_WIFI;
    private boolean smartReporting = true;
    private int sessionDuration = DEFAULT_SESSION_DURATION;
    private int sendPeriodMinutes = DEFAULT_SEND_PERIOD_MINUTES;
    private int batch = DEFAULT_BATCH;
    private IShark shark;
    private boolean errorTrackEnable = true;
    private String mainProcessName;
    private boolean enableVid = true;

    /**
     * getApplicationContext is called at once, so a null context throws here.
     */
    public Builder(Context context, IShark shark)
    {
      this.context = context.getApplicationContext();
      this.shark = shark;
    }

    public Builder setAppKey(String appKey)
    {
      this.appKey = appKey;
      return this;
    }

    public Builder setChannel(String channel)
    {
      this.channel = channel;
      return this;
    }

    public Builder setAutoActivityLifecycleStat(boolean autoActivityLifecycleStat)
    {
      this.autoActivityLifecycleStat = autoActivityLifecycleStat;
      return this;
    }

    public Builder setDebugEnable(boolean debugEnable)
    {
      this.debugEnable = debugEnable;
      return this;
    }

    public Builder setSendStrategy(int sendStrategy)
    {
      this.sendStrategy = sendStrategy;
      return this;
    }

    public Builder setSmartReporting(boolean smartReporting)
    {
      this.smartReporting = smartReporting;
      return this;
    }

    /**
     * Zero or negative durations are ignored, which keeps the default of 1.
     */
    public Builder setSessionDuration(int sessionDuration)
    {
      if (sessionDuration > 0)
      {
        this.sessionDuration = sessionDuration;
      }
      return this;
    }

    public Builder setSendPeriodMinutes(int sendPeriodMinutes)
    {
      // Values above 10080 are dropped. Zero and negative values are accepted.
      if (sendPeriodMinutes <= 10080)
      {
        this.sendPeriodMinutes = sendPeriodMinutes;
      }
      return this;
    }

    /**
     * No range check: any int, including zero or negative, is kept.
     */
    public Builder setBatch(int batch)
    {
      this.batch = batch;
      return this;
    }

    public Builder setErrorTrackEnable(boolean errorTrackEnable)
    {
      this.errorTrackEnable = errorTrackEnable;
      return this;
    }

    public Builder setMainProcessName(String mainProcessName)
    {
      this.mainProcessName = mainProcessName;
      return this;
    }

    public Builder enableVid(boolean enableVid)
    {
      this.enableVid = enableVid;
      return this;
    }

    public TMFStatConfig build()
    {
      return new TMFStatConfig(this);
    }
  }

  private IShark shark;
  private String appKey;
  private String channel;
  private boolean autoActivityLifecycleStat = false;
  private boolean debugEnable = false;
  private int sendStrategy = TMFStatReportStrategy.ONLY_WIFI;
  private boolean smartReporting = true;
  private int sessionDuration = DEFAULT_SESSION_DURATION;
  private int sendPeriodMinutes = DEFAULT_SEND_PERIOD_MINUTES;
  private int batch = DEFAULT_BATCH;
  private boolean errorTrackEnable;
  private String mainProcessName;
  private boolean enableVid = true;

  private TMFStatConfig(){}

  private TMFStatConfig(Builder builder)
  {
    // Assigns the static field through this, so it changes the context for all configs.
    this.context = builder.context;
    this.shark = builder.shark;
    this.appKey = builder.appKey;
    this.channel = builder.channel;
    this.autoActivityLifecycleStat = builder.autoActivityLifecycleStat;
    this.debugEnable = builder.debugEnable;

    if (ReportingStorage.getInstance().hasSmartReporting())
    {
      this.smartReporting = ReportingStorage.getInstance().isSmartReporting();
    }
    else
    {
      this.smartReporting = builder.smartReporting;
    }

    // A stored strategy loads only the limit that strategy uses. For example, if INSTANT is stored
    // and the builder set a period of 60, sendPeriodMinutes stays 5 and batch stays 30, because
    // neither branch runs.
    if (ReportingStorage.getInstance().hasSendStrategy())
    {
      this.sendStrategy = ReportingStorage.getInstance().getSendStrategy();
      if (sendStrategy == TMFStatReportStrategy.PERIOD)
      {
        if (ReportingStorage.getInstance().hasSendPeriodMinutes())
        {
          this.sendPeriodMinutes = ReportingStorage.getInstance().getSendPeriodMinutes();
        }
        else
        {
          this.sendPeriodMinutes = builder.sendPeriodMinutes;
        }
      }
      else if (sendStrategy == TMFStatReportStrategy.BATCH)
      {
        if (ReportingStorage.getInstance().hasBatch())
        {
          this.batch = ReportingStorage.getInstance().getBatch();
        }
        else
        {
          this.batch = builder.batch;
        }
      }

    }
    else
    {
      // With no stored strategy, all three values come from the builder together.
      this.sendStrategy = builder.sendStrategy;
      this.sendPeriodMinutes = builder.sendPeriodMinutes;
      this.batch = builder.batch;
    }

    if (ReportingStorage.getInstance().hasSessionDuration())
    {
      this.sessionDuration = ReportingStorage.getInstance().getSessionDuration();
    }
    else
    {
      this.sessionDuration = builder.sessionDuration;
    }
    this.errorTrackEnable = builder.errorTrackEnable;

    // The fallback uses the static context set above. If mainProcessName is null or empty, it
    // becomes the application package name.
    if(TextUtils.isEmpty(builder.mainProcessName)){
      this.mainProcessName = context.getPackageName();
    } else{
      this.mainProcessName = builder.mainProcessName;
    }

    this.enableVid = builder.enableVid;
  }

  /**
   * Returns the application context of the most recently built config, not one tied to this
   * instance.
   */
  public static Context getContext()
  {
    return context;
  }

  public IShark getShark()
  {
    return shark;
  }

  public String getAppKey()
  {
    return appKey;
  }

  public String getChannel()
  {
    return channel;
  }

  public boolean isAutoActivityLifecycleStat()
  {
    return autoActivityLifecycleStat;
  }

  public boolean isDebugEnable()
  {
    return debugEnable;
  }

  public int getSendStrategy()
  {
    return sendStrategy;
  }

  public boolean isSmartReporting()
  {
    return smartReporting;
  }

  public int getSessionDuration()
  {
    return sessionDuration;
  }

  /**
   * 会话挂断时间
   *
   * @param sessionDuration 会话时长
   */
  public void setSessionDuration(int sessionDuration)
  {
    // Unlike Builder.setSessionDuration, no positivity check is made here. It writes only this
    // field.
    this.sessionDuration = sessionDuration;
  }

  public int getSendPeriodMinutes()
  {
    return sendPeriodMinutes;
  }

  public int getBatch()
  {
    return batch;
  }

  /**
   * 发送策略 TMFStatReportStrategy
   */
  public void setSendStrategy(int sendStrategy)
  {
    this.sendStrategy = sendStrategy;
  }

  /**
   * 是否由云端智能调整上报策略
   */
  public void setSmartReporting(boolean smartReporting)
  {
    this.smartReporting = smartReporting;
  }

  /**
   * 若发送策略为按周期发送，此字段决定了上报周期，单位分钟
   */
  public void setSendPeriodMinutes(int sendPeriodMinutes)
  {
    this.sendPeriodMinutes = sendPeriodMinutes;
  }

  /**
   * 若发送策略为按条发送,此字段决定了上报的阀值
   */
  public void setBatch(int batch)
  {
    this.batch = batch;
  }

  /**
   * 设置是否捕获应用一些消息异常
   */
  public void setErrorTrackenable(boolean errorTrackenable) {
    this.errorTrackEnable = errorTrackenable;
  }


  /**
   * 是否捕获应用一些消息异常
   */
  public boolean isErrorTrackenable() {
    return errorTrackEnable;
  }

  public String getMainProcessName(){
    return mainProcessName;
  }

  public boolean isEnableVid()
  {
    return enableVid;
  }
}
