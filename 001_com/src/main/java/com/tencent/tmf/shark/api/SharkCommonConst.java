/*
 * Shared constants for the shark API: operator codes, send timeouts, server and process types, IPC
 * Bundle keys, broadcast action formats and algorithm ids. The flag constants are bit fields
 * packed into one int: callback mode in bits 3-4, priority in bits 5-6, channel bits 9-11,
 * DONT_IPC at bit 12, mobile network at bit 13 and PUSH_RESPONSE at bit 30. getPriority and
 * getCallbackRunType mask out their fields from such a flag.
 */
package com.tencent.tmf.shark.api;

public class SharkCommonConst {
  public static final int OPERATOR_CHINA_MOBILE = 0;
  public static final int OPERATOR_CHINA_UNICOM = 1;
  public static final int OPERATOR_CHINA_TELECOM = 2;
  public static final int OPERATOR_OTHERS = -1;
  /**
   * Equals 1 << 30, far above the other flag bits, so Shark ORs it into a caller's flag without
   * touching them.
   */
  public static final int PUSH_RESPONSE = 0x40000000;
  //超时时间
  public static final int SHARK_SEND_TIMEOUT = 10 * 60 * 1000; //ms
  /**
   * 600000 ms (ten minutes); the process-proxy value adds 5000 ms, giving 605000 ms.
   */
  public static final int SHARK_SEND_TIMEOUT_PROCESS_PROXY = SHARK_SEND_TIMEOUT + 5000; //ms

  public static final int SERVER_TYPE_RELEASE = 0;
  public static final int SERVER_TYPE_TEST = 1;

  public static final int PROCESS_TYPE_MAIN = 0;
  public static final int PROCESS_TYPE_OTHER = 1;

  public static int REQ_STATUS_NOT_REACH_SERVER = -1;
  public static int REQ_STATUS_MAYBE_REACH_SERVER = 0;
  public static int REQ_STATUS_REACH_SERVER = 1;
  public static final String KEY_GUID = "k.g";
  public static final String KEY_VID = "k.v";
  public static final String KEY_TICKET = "k.tk";
  public static final String KEY_RETCODE = "k.rc";
  public static final String KEY_SECRET_SESSIONID = "k.sc.s";
  public static final String KEY_SECRET_ALGO = "k.sc.a";
  public static final String KEY_SECRET_KEY = "k.sc.k";
  public static final String KEY_SHARK_IDENT = "k.s.i";
  public static final String KEY_SHARK_PKG = "k.s.p";
  /**
   * Format strings take one %s argument through String.format to build the action name.
   */
  public static final String ACTION_REQUEST_REG_TICKET_FORMAT = "action.reg.tk:%s";
  public static final String ACTION_REQUEST_GET_VID_FORMAT = "action.get.vid:%s";
  public static final String ACTION_REQUEST_REG_GUID_FORMAT = "action.reg.guid:%s";
  public static final String ACTION_VID_GOT_FORMAT = "action.vid.got:%s";
  public static final String ACTION_GUID_GOT_FORMAT = "action.guid.got:%s";
  public static final String ACTION_FP_EVENT_FORMAT = "action.fp.e:%s";
  public static final String ACTION_TICKET_GOT_FORMAT = "action.tk.got:%s";
  public static final String ACTION_SECRETKEY_GOT_FORMAT = "action.sk.got:%s";
  public static final String ACTION_IPLIST_PUSH = "a.ip.l.p";
  public static final String CUSTOM_IPC_ARG = "s.cia";
  public static final int SYMMETRIC_ALGORITHM_XXTEA = 1;
  public static final int SYMMETRIC_ALGORITHM_SM4 = 2;
  public static final int ASYMMETRIC_ALGORITHM_RSA = 0;
  public static final int ASYMMETRIC_ALGORITHM_SM2 = 1;
  /**
   * 请使用优先级
   */
  @Deprecated
  public static final int DEFAULT = 0; //default channel
  @Deprecated
  public static final int HTTP = 1; //http channel
  /**
   * Deprecated channel bits 0-2, a separate flag layout from the newer fields.
   */
  @Deprecated
  public static final int TCP = 1 << 1; //tcp channel
  @Deprecated
  public static final int KEEP_CONNECTION = 1 << 2;
  /**
   * 优先使用IPV6
   */
  public static final int IPSTACK_IPV6_FIRST = 1;
  /**
   * 优先使用IPV4
   */
  public static final int IPSTACK_IPV4_FIRST = 2;
  /**
   * 只使用IPV6
   */
  public static final int IPSTACK_IPV6_ONLY = 3;
  /**
   * 只使用IPV4
   */
  public static final int IPSTACK_IPV4_ONLY = 4;


  /**
   * 回调方式
   */
  public static final int CALLBACK_RUN_ON_THREAD = 0; //当前线程里面运行回调
  public static final int CALLBACK_RUN_ON_UI = 1 << 3; //切换到UI 回调
  public static final int CALLBACK_RUN_ON_NET_THREAD = 1 << 4;

  /**
   * 不同的优先级
   */
  public static final int TASK_PRIORITY_DEFAULT = 0x00 << 5;
  public static final int TASK_PRIORITY_HIGHER = 0x01 << 5;
  public static final int TASK_PRIORITY_UI = 0x02 << 5;
  public static final int TASK_PRIORITY_URGENT_UI = 0x03 << 5;

  /**
   * 通道
   */
  public static final int CHANNEL_DEFAULT = 0;
  public static final int CHANNEL_ONLY_HTTP = 0x01 << 9;
  public static final int CHANNEL_ONLY_TCP = 0x01 << 10;
  public static final int CHANNEL_LARGE_DATA = 0x01 << 11;
  /**
   * 0xA << 8 is 0xA00, which sets bits 9 and 11, the same bits as CHANNEL_ONLY_HTTP and
   * CHANNEL_LARGE_DATA.
   */
  public static final int CHANNEL_IPV4_REPORT = 0xA << 8;
  /**
   * 不需要IPC给主进程
   */
  public static final int DONT_IPC = 0x01 << 12;

  /**
   * 运行在移动网络下
   */
  public static final int FORCE_RUN_ON_MOBILE_NETWORK = 0x01 << 13;



  /**
   * Mask 0x60 keeps bits 5-6; for flag TASK_PRIORITY_UI | CALLBACK_RUN_ON_UI = 0x48 this returns
   * 0x40.
   */
  public static final int getPriority(int flag) {
    return flag & 0x60;
  }

  /**
   * Mask 0x18 keeps bits 3-4; the same flag 0x48 gives 0x08, CALLBACK_RUN_ON_UI.
   */
  public static final int getCallbackRunType(int flag) {
    return flag & 0x18;
  }
}
