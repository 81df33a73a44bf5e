/*
 * Keeps the server address list that the connection layer dials. Lists arrive by push or HTTP pull
 * and are saved through ISharkOutlet under a key built from sharkPkg, serverType and the carrier
 * code or Wi-Fi SSID. fillAddresses later reads them back and fills a first and a second
 * AddressList. The constructor registers one listener for two push commands: the IP-list command
 * from iplistConfig and 10171. getIPStackRule decides which address family goes first and caches
 * its answer for getCachedIPStackRule. IPv4 report checks are posted to a Handler on the config
 * looper and rate-limited by lastIPv4ReportTime and ipv4ReportFrequency.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.HIPListInfo;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.Triple;

import java.util.ArrayList;
import java.util.List;

import Protocol.MBase.CSHIPListAck;
import Protocol.MBase.SCHIPList;

public final class IpListManager implements SharkAddressProvider {
    // Shark账户信息
    SharkNetwork sharkSession;
    /**
     * Outlet used to save and load IP lists and to read and store the IPv4 report frequency.
     */
    ISharkOutlet sharkOutlet;
    /**
     * Used to read the carrier code and to send the IP-list broadcast.
     */
    private Context mContext;
    // 上次IPV4上报时间
    long lastIPv4ReportTime = 0;
    // IPV4上报频率
    int ipv4ReportFrequency = 0;
    long lastPullTime = 0L;
    /**
     * Built on the config looper, so posted report checks run one at a time on that thread rather
     * than on the caller's.
     */
    private Handler handler;

    /**
     * sharkSession.config must already be set, because the looper and both push command ids are
     * read from it here.
     */
    public IpListManager(Context context, int sharkPkg, ISharkOutlet sharkOutlet, SharkNetwork sharkSession) {
        mContext = context;
        this.sharkOutlet = sharkOutlet;
        this.sharkSession = sharkSession;
        this.handler = new Handler(this.sharkSession.config.getLooper());
        // 监听IP列表的下发
        SharkImpl sharkConfig = this.sharkSession.config;
        // Captured once, so every later push is compared against the id configured when this
        // manager was built.
        final int cmdIdIPListPush = sharkConfig.builder.iplistConfig.scPushIPListCmdId();
        ISharkPushListener ipPushHandler = new ISharkPushListener() {
            @Override
            public Triple<Long, Integer, JceStruct> onRecvPush(int scShasimiSeqNo, long pushId, int cmdIdInRequest,
                                                               JceStruct jceStruct) {
                if (null == jceStruct) {
                    // 推送数据为空，直接返回
                    Logger3.w("HIPListManager", "[shark_w]onRecvPush(), null == push, cmdId: " + cmdIdInRequest + " pushId: " + pushId + " SCShasimi.seqNo: " + scShasimiSeqNo);
                    return null;
                }
                // Only the IP-list branch returns a reply Triple; the 10171 branch and any other
                // command fall through to return null.
                if (cmdIdInRequest == cmdIdIPListPush) {
                    // cmdId为SCHIPListx时，是IP列表下发 // tip : cmdId要取决于shark的builder中EIPListConfig自定义的cmdId
                    SCHIPList scIpList = (SCHIPList) jceStruct;
                    Logger3.i("HIPListManager", "[shark_push_handle][ip_list_push]onIPListPush(), |pushId=" + pushId + "|scShasimiSeqNo=" + scShasimiSeqNo + " instanceName: " + IpListManager.this.sharkSession.config.builder.instanceName);
                    IpListManager.this.onIPListGot2(true, scIpList);
                    // 回包确认
                    CSHIPListAck csHIPListAck = new CSHIPListAck();
                    // The ack echoes the hash of the list just stored and is returned with the
                    // incoming pushId and the configured result cmd id.
                    csHIPListAck.hash = scIpList.hash;
                    SharkImpl sharkConfig = IpListManager.this.sharkSession.config;
                    int rspCmdId = sharkConfig.builder.iplistConfig.csIPListPushResultCmdId();
                    return new Triple<Long, Integer, JceStruct>(pushId, rspCmdId, csHIPListAck);
                } else if (cmdIdInRequest == 10171) {
                    // IPV4上报频率下发
                    IPv4ReportPush push = (IPv4ReportPush) jceStruct;
                    Logger3.i("HIPListManager", "[shark_push_handle][shark_ipv6_report]onIPv4ReportPush(), |pushId=" + pushId + "|scShasimiSeqNo=" + scShasimiSeqNo + "|frequencyLimitSeconds=" + push.frequencyLimitSeconds);
                    // Zero or negative values keep the previous frequency, but a report check is
                    // still requested below.
                    if (0 < push.frequencyLimitSeconds) {
                        IpListManager.this.ipv4ReportFrequency = push.frequencyLimitSeconds;
                        IpListManager.this.sharkOutlet.setIPv4ReportFrequency(push.frequencyLimitSeconds);
                    }
                    // Only posts to the handler, so the check runs after this push handler has
                    // returned.
                    IpListManager.this.checkIPv4Report("push_instr");
                }

                return null;
            }
        };
        // 注册
        Logger3.i("HIPListManager", "[ip_list_push]registerPush, Cmd_SCHIPListX=" + cmdIdIPListPush + "|" + "Cmd_SCIPReportPush=" + 10171);
        // Both commands share one listener, which is why onRecvPush branches on cmdIdInRequest;
        // each registration passes an empty struct of the type the listener later casts that
        // command's payload to.
        sharkConfig.registerSharkPush2(0L, cmdIdIPListPush, new SCHIPList(), 0, ipPushHandler, false);
        sharkConfig.registerSharkPush2(0L, 10171, new IPv4ReportPush(), 0, ipPushHandler, false);
    }

    /**
     * Fills firstHostList with the preferred family and secondHostList with the fallback. It
     * returns true when the caches were usable and false when only configured defaults were used.
     * Example: with rule 2 and valid caches, cached IPv4 plus default IPv4 domains go into the
     * first list and cached IPv6 plus IPv6 domains into the second. For rules 3 and 4 the second
     * list is left untouched.
     */
    @Override
    public boolean fillAddresses(AddressList firstHostList, AddressList secondHostList) {
        if ((null == firstHostList) || (null == secondHostList)) {
            throw new IllegalArgumentException("getSocketAddressList: firstList and secondList must not be null!");
        }
        // Recomputed on every fill instead of read from getCachedIPStackRule, which also refreshes
        // the cached rule.
        int ipStackRule = getIPStackRule();
        // 尝试获取缓存
        String hipListCacheKey = this.getHIPListCacheKey();
        // True makes an expired entry be blanked in storage while it is read, and an invalid entry
        // comes back as null.
        HIPListInfo ipv4CacheInfo = this.loadSavedIPListInfo(hipListCacheKey, true);
        // The IPv6 list lives under the same key plus the _ipv6 suffix, matching the keys
        // onIPListGot2 writes.
        String ipv6CacheKey = hipListCacheKey + "_ipv6";
        HIPListInfo ipv6CacheInfo = this.loadSavedIPListInfo(ipv6CacheKey, true);
        // For dual-stack rules both caches must be valid; if either is missing, neither is used
        // and only defaults are filled.
        boolean isAddedCacheIp = isListUsable(ipv4CacheInfo, ipv6CacheInfo, ipStackRule);
        if (isAddedCacheIp) {
            // 缓存IP与兜底IP混合使用
            switch (ipStackRule) {
                case 1: {
                    // 优先使用V6
                    List<String> ipv6HostPortList = mergeWithDefaultHosts(ipv6CacheInfo.mHostPortList, true);
                    firstHostList.parseAddresses(ipv6HostPortList, true);
                    List<String> ipv4HostPortList = mergeWithDefaultHosts(ipv4CacheInfo.mHostPortList, false);
                    secondHostList.parseAddresses(ipv4HostPortList, false);
                    break;
                }
                case 2: {
                    // 优先使用V4
                    List<String> ipv4HostPortList = mergeWithDefaultHosts(ipv4CacheInfo.mHostPortList, false);
                    firstHostList.parseAddresses(ipv4HostPortList, false);
                    List<String> ipv6HostPortList = mergeWithDefaultHosts(ipv6CacheInfo.mHostPortList, true);
                    secondHostList.parseAddresses(ipv6HostPortList, true);
                    break;
                }
                case 3: {
                    // IPv6 only
                    List<String> ipv6HostPortList = mergeWithDefaultHosts(ipv6CacheInfo.mHostPortList, true);
                    firstHostList.parseAddresses(ipv6HostPortList, true);
                    break;
                }
                case 4:
                // Any rule other than 1, 2 or 3 is handled as IPv4 only, in both the cached and
                // the default paths.
                default: {
                    // IPv4 only
                    List<String> ipv4HostPortList = mergeWithDefaultHosts(ipv4CacheInfo.mHostPortList, false);
                    firstHostList.parseAddresses(ipv4HostPortList, false);
                    break;
                }
            }
            return true;
        } else {
            // 否则只使用兜底IP
            switch (ipStackRule) {
                // Without a usable cache, domain entries are handed to parseAddresses before the
                // raw IP:port entries of the same family.
                case 1: {
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpDomainPortsIPv6List(), true);
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpIpPortsIPv6List(), true);
                    secondHostList.parseAddresses(this.sharkSession.config.getTcpDomainPortList(), false);
                    secondHostList.parseAddresses(this.sharkSession.config.getTcpIpPortList(), false);
                    break;
                }
                case 2: {
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpDomainPortList(), false);
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpIpPortList(), false);
                    secondHostList.parseAddresses(this.sharkSession.config.getTcpDomainPortsIPv6List(), true);
                    secondHostList.parseAddresses(this.sharkSession.config.getTcpIpPortsIPv6List(), true);
                    break;
                }
                case 3: {
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpDomainPortsIPv6List(), true);
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpIpPortsIPv6List(), true);
                    break;
                }
                case 4:
                default: {
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpDomainPortList(), false);
                    firstHostList.parseAddresses(this.sharkSession.config.getTcpIpPortList(), false);
                    break;
                }
            }
            return false;
        }
    }

    // tip IP栈规则缓存
    private int ipStackRule = 0x00;

    /**
     * 返回：
     * 1 - IPv6 and IPv4, IPv6 preferred.
     * 2 - IPv6 and IPv4, IPv4 preferred.
     * 3 - IPv6 only.
     * 4 - IPv4 only.
     */
    public int getIPStackRule() {
        int ret;
        // A config without IPv6 support forces rule 4 and skips local stack detection entirely.
        if (!this.sharkSession.config.builder.sharkOutlet.onGetSharkConfig().isSupportIPv6()) {
            ret = 4;
            ipStackRule = ret;
            Logger3.i("HIPListManager", "[shark_ipv6] getIPStackRule(), IPv4 only for config: not support IPv6!");
            return ret;
        }
        int serverIPStackPreference = this.sharkSession.config.builder.sharkOutlet.onGetSharkConfig().getIPStackPreference();
        // From the branches below and the report log, detectIpStack gives 1 for IPv4 only, 2 for
        // IPv6 only and 3 for dual stack; anything but 2 or 3 leads to rule 4.
        int localIPStack = IpStackUtil.detectIpStack();
        // 1) 如果当前手机只支持IPv6，就返回IPv6 Only
        // 2) 如果当前手机IPv4和IPv6都支持，就返回serverIPStackPreference
        // 3) 其余情况返回IPv4 Only
        if (2 == localIPStack) {
            ret = 3;
        } else if (3 == localIPStack) {
            if (4 == serverIPStackPreference) {
                ret = 4;
            } else if (3 == serverIPStackPreference) {
                ret = 3;
            } else {
                // On dual stack the server preference passes through unchanged, so a value outside
                // 1 to 4 reaches fillAddresses and lands in its IPv4-only default case. Example:
                // preference 2 with localIPStack 3 gives rule 2.
                ret = serverIPStackPreference;
            }
        } else {
            ret = 4;
        }
        Logger3.i("HIPListManager", "[shark_ipv6] getIPStackRule(), ret: " + ret
                + ", localIPStack: " + localIPStack
                + ", ipStackPreference: " + serverIPStackPreference);
        // Each call overwrites the value that getCachedIPStackRule returns.
        ipStackRule = ret;
        return ret;
    }

    /**
     * A value of 0 means not yet computed, so the first call runs getIPStackRule. Later calls
     * return whatever the last getIPStackRule call stored, from fillAddresses, a report or this
     * method.
     */
    @Override
    public int getCachedIPStackRule(){

        if(0x00 != this.ipStackRule){
            return this.ipStackRule;
        }

        // 首次获取，即调用getIPStackRule并返回
        return this.getIPStackRule();
    }

    /**
     * 检查并上报本地IP栈信息
     */
    public void checkIPv4Report(final String caller) {
        Logger3.i("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), src: " + caller);
        // The caller returns at once; the config, URL, interval and stack checks all happen later
        // on the handler thread.
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, not when it is posted.
                    if (!IpListManager.this.sharkSession.config.builder.sharkOutlet.onGetSharkConfig().isSupportIPv6()) {
                        Logger3.i("HIPListManager", "[shark_ipv6_report] checkIPv4Report(), ignore for config: not support IPv6!");
                        return;
                    }
                    List<String> httpUrls = IpListManager.this.sharkSession.config.getIPv4ReportUrls();
                    if ((httpUrls == null) || (httpUrls.size() == 0)) {
                        Logger3.i("HIPListManager", "[shark_ipv6_report] checkIPv4Report(), ignore for config: empty httpUrlsForIPv4Report: " + httpUrls);
                        return;
                    }
                    // 未设置上报频率时，从sharkOutlet读取，默认300秒
                    if (0 == IpListManager.this.ipv4ReportFrequency) {
                        ISharkOutlet outlet = IpListManager.this.sharkOutlet;
                        // Stored, so the outlet is consulted again only while the stored frequency
                        // is still 0.
                        IpListManager.this.ipv4ReportFrequency = outlet.getIPv4ReportFrequency(300);
                    }
                    int intervalSeconds = IpListManager.this.ipv4ReportFrequency;
                    long currentTime = System.currentTimeMillis();
                    // A zero timestamp means no report has been sent yet, so the first check
                    // passes. Example: with 300 seconds, a check 200 s after the last report is
                    // skipped and one 301 s after goes ahead.
                    if ((0 == IpListManager.this.lastIPv4ReportTime) || ((currentTime - IpListManager.this.lastIPv4ReportTime) > (intervalSeconds * 1000))) {
                        // 超过上报间隔
                        // 检查以下情况，这些情况不用上报，直接返回
                        int localIPStack = IpStackUtil.detectIpStack();
                        if (3 != localIPStack) {
                            Logger3.i("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), ignore for locaclIPStack: " + (1 == localIPStack ? "IPv4 only" : (2 == localIPStack ? "IPv6 only" : String.valueOf(localIPStack))));
                            return;
                        }
                        // Stamped before sending, so a failed send still holds off the next report
                        // for a full interval; the non-dual-stack return above leaves the stamp
                        // unchanged.
                        IpListManager.this.lastIPv4ReportTime = currentTime;
                        ResultStruct result = new ResultStruct();
                        // retCode carries the freshly recomputed stack rule, and message carries
                        // the raw detected stack value.
                        result.retCode = IpListManager.this.getIPStackRule();
                        result.message = "localIPStack=" + localIPStack;
                        IpListManager.this.sharkSession.config.sendShark(993, result, new TaskInfo(), 0x0a00, new ISharkCallBack() {

                            @Override
                            public void onFinish(int cmdId, int sharkSeq, int dataRetCode, int originRetCode, final JceStruct jceRsp) {
                                // The reply is only logged; both codes must be zero and a response
                                // present before it is cast to TaskInfo.
                                if ((0 == dataRetCode) && (0 == originRetCode) && (null != jceRsp)) {
                                    TaskInfo taskInfo = (TaskInfo) jceRsp;
                                    Logger3.i("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), succ, code: " + taskInfo.errorCode + ", clientIpv4: " + taskInfo.errorMessage);
                                } else {
                                    Logger3.w("HIPListManager", "[shark_w][shark_ipv6_report]checkIPv4Report(), failed, retCode: " + dataRetCode + " dataRetCode: " + originRetCode);
                                }
                            }
                        }, 60 * 1000 * 1);
                        Logger3.i("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), report:  connRule: " + result.retCode + ", ext: " + result.message);
                    } else {
                        Logger3.d("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), less than " + (intervalSeconds) + "s since last time: " + IpListManager.this.lastIPv4ReportTime);
                    }
                }
            });
    }

    /**
     * 获取运营商类型：<br>
     * 0 -- 中国移动<br>
     * 1 -- 中国联通<br>
     * 2 -- 中国电信<br>
     * 获取失败默认为"中国电信"<br>
     *
     * @return 0 移动 ，1联通 ，2 电信
     */
    public static int getOperator2() {
        int operatorType = 0;
        // Network type 4 yields 2 without querying the operator at all.
        if (4 == DeviceInfo.networkType) {
            // WIFI网络
            Logger3.i("HIPListManager", "[ip_list]getOperator(), wifi as china telecom");
            operatorType = 2; // 如果是wifi,当作电信处理
        } else {
            // 获取运营商，如果是中国移动、中国联通、中国电信做为默认运营商
            int op = OperatorUtil.getOperatorType(Shark.getAppContext());
            // Only -1 is remapped to 2; any other value from OperatorUtil is returned as is, so
            // the result is not limited to 0 to 2.
            if (-1 == op) {
                // 未知或错误时使用电信
                Logger3.i("HIPListManager", "[ip_list]getOperator(), unknow as china telecom");
                operatorType = 2;
            } else {
                operatorType = op;
            }
        }

        Logger3.i("HIPListManager", "[ip_list]getOperator(), 0-mobile, 1-unicom, 2-telecom: " + operatorType);

        return operatorType;
    }

    /**
     * 校验缓存是否可用
     */
    boolean isListUsable(HIPListInfo ipv4CacheInfo, HIPListInfo ipv6CacheInfo, int ipStackRule) {
        // Only the caches the rule will use are checked. Rule 4 needs IPv4 and rule 3 needs IPv6.
        // Every other rule, including unexpected values that fillAddresses treats as IPv4 only,
        // needs both.
        boolean isListValid = false;
        // 根据IP栈能力，进行校验
        if (4 == ipStackRule) {
            if ((null == ipv4CacheInfo) || (!ipv4CacheInfo.isValid())) {
                return isListValid;
            }
        } else if (3 == ipStackRule) {
            if ((null == ipv6CacheInfo) || (!ipv6CacheInfo.isValid())) {
                return isListValid;
            }
        } else {
            if ((null == ipv4CacheInfo) || (!ipv4CacheInfo.isValid())) {
                return isListValid;
            }
            if ((null == ipv6CacheInfo) || (!ipv6CacheInfo.isValid())) {
                return isListValid;
            }
        }
        isListValid = true;
        return isListValid;
    }

    /**
     * 缓存IP列表
     */
    void onIPListGot2(boolean isSendBroadcast, JceStruct jceStruct) {
        if (null == jceStruct) {
            Logger3.w("HIPListManager", "[shark_w][ip_list_push]onIPListGot(), bad arg: jceStruct == null");
            return;
        }

        // Both callers cast to SCHIPList before calling, yet the parameter type still allows other
        // structs, which are rejected here.
        if (!(jceStruct instanceof SCHIPList)) {
            Logger3.w("HIPListManager", "[shark_w][ip_list_push]onIPListGot(), bad type, should be SCHIPList: " + String.valueOf(jceStruct.getClass()));
            return;
        }
        SCHIPList scIpList = (SCHIPList) jceStruct;

        int hash = scIpList.hash;
        String ipPorts = String.valueOf(scIpList.ipPorts);
        int validPeriod = scIpList.validPeriod; // 单位：秒
        boolean doClose = scIpList.doClose;
        int apn = scIpList.apn;
        String extra = String.valueOf(scIpList.extra);
        String ipv6Ports = String.valueOf(scIpList.ipv6Ports);
        String ipListPush = new StringBuilder().append("[ip_list_push]onIPListGot(), ").append("SCHIPList: \n" + "hash=" + hash + "\n" + "ipports=" + ipPorts + "\n" + "validperiod=" + validPeriod + "\n" + "doclose=" + doClose + "\n" + "apn=" + apn + "\n" + "extra=" + extra + "\n" + "ipv6ports=" + ipv6Ports).toString();
        Logger3.i("HIPListManager", ipListPush);
        // 1）请求拿到的IPList不能为空：hash、validperiod以及ipports、ipv6ports不能同时为空
        if ((0x00 == scIpList.hash) && (0x00 == scIpList.validPeriod) && (((null == scIpList.ipPorts) || (0x00 == scIpList.ipPorts.size())) && ((null == scIpList.ipv6Ports) || (0x00 == scIpList.ipv6Ports.size())))) {
            // Reached only when hash and validPeriod are both 0 and both lists are null or empty.
            // A nonzero hash or period alone is enough to store a list with no addresses.
            Logger3.w("HIPListManager", "[ip_list_push]onIPListGot(), invalid data, drop it!");
            return;
        }

        // 1）存储IP地址：key的格式为sharkPkg_st服务器类型_apn;
        // 2）同时存储IPv4 IP列表 和 IPv6 IP列表
        long validTimeMills = System.currentTimeMillis() + (1000L * (scIpList.validPeriod));
        // Received lists are filtered with false, while the default domains in
        // mergeWithDefaultHosts use true.
        List<String> ipportV4 = HIPListInfo.filterValidHostPort(scIpList.ipPorts, false);
        List<String> ipportV6 = HIPListInfo.filterValidHostPort(scIpList.ipv6Ports, false);
        HIPListInfo validIPInfoV4 = new HIPListInfo(validTimeMills, ipportV4, false);
        HIPListInfo validIPInfoV6 = new HIPListInfo(validTimeMills, ipportV6, false);

        int curApn = NetworkUtil3.getCarrierCode(this.mContext);
        // apn不同的IP列表下发缓存但也不使用
        int pushedApn = scIpList.apn;
        // A match saves under the same key fillAddresses reads now, which for apn 1 includes the
        // current Wi-Fi SSID.
        if (pushedApn == curApn) {
            String newHIPListCacheKey = this.getHIPListCacheKey();
            this.sharkOutlet.onSaveHIPListInfo(newHIPListCacheKey, validIPInfoV4.mValidTimeMills, validIPInfoV4.mHostPortList);
            // IPv6
            this.sharkOutlet.onSaveHIPListInfo(newHIPListCacheKey + "_ipv6", validIPInfoV6.mValidTimeMills, validIPInfoV6.mHostPortList);
            Logger3.i("HIPListManager", "[ip_list_push]onIPListGot(), saved, key: " + newHIPListCacheKey);
        } else {
            Logger3.w("HIPListManager", "[shark_w][ip_list_push]onIPListGot(), apn not match， just save, curApn: " + curApn + " pushedApn: " + pushedApn);
            // 以下发的apn为key缓存
            String oldHIPListCacheKey = this.buildCacheKey(pushedApn);
            this.sharkOutlet.onSaveHIPListInfo(oldHIPListCacheKey, validIPInfoV4.mValidTimeMills, validIPInfoV4.mHostPortList);
            // IPv6
            oldHIPListCacheKey += "_ipv6";
            this.sharkOutlet.onSaveHIPListInfo(oldHIPListCacheKey, validIPInfoV6.mValidTimeMills, validIPInfoV6.mHostPortList);
        }
        // 发送IPListPush广播
        if (isSendBroadcast) {
            // Only the push path broadcasts, since the HTTP pull passes false. The intent is
            // limited to this app's package and Shark's permission string, and a failure is logged
            // without undoing the saved lists.
            Context context = this.mContext;
            try {
                Logger3.i("HIPListManager", "[ip_list]broadcastIPListPush()");
                Intent intent = new Intent("a.ip.l.p");
                intent.setPackage(context.getPackageName());
                intent.putExtra("sharkPkg", this.sharkSession.config.builder.sharkPkg);
                intent.putExtra("instanceName", this.sharkSession.config.builder.instanceName);
                context.sendBroadcast(intent, Shark.getPermissionString());
            } catch (Throwable e) {
                Logger3.f("HIPListManager", "[ip_list]broadcastIPListPush(), exception: " + e, e);
            }
        }
    }

    /**
     * 将列表与默认兜底域名列表合并：
     * 列表不足2个时，兜底列表追加到末尾；
     * 否则兜底列表插入到位置1；
     * 兜底列表中无效的host:port会被过滤掉。
     */
    private List<String> mergeWithDefaultHosts(List<String> hostPortList, boolean isIPv6) {
        // A new list is built, so the list passed in is never modified.
        List<String> loacalList = new ArrayList<>();
        if (null != hostPortList && hostPortList.size() > 0) {
            loacalList.addAll(hostPortList);
        }

        // 默认兜底domain
        List<String> defaultDomainPortList = null;
        if (isIPv6) {
            defaultDomainPortList = this.sharkSession.config.getTcpDomainPortsIPv6List();
        } else {
            defaultDomainPortList = this.sharkSession.config.getTcpDomainPortList();
        }

        // Example: cached [A, B, C] with defaults [D] becomes [A, D, B, C]; cached [A] becomes [A,
        // D]; a null or empty cache gives [D].
        if (loacalList.size() < 2) {
            // 如果外部传过来的都小于2，那么兜底列表追加到末尾；
            loacalList.addAll(HIPListInfo.filterValidHostPort(defaultDomainPortList, true));
        } else {
            // 否则在位置1插入兜底列表
            loacalList.addAll(1, HIPListInfo.filterValidHostPort(defaultDomainPortList, true));
        }

        return loacalList;
    }

    /**
     * 加载缓存的IP-Port列表信息
     *
     * @param cacheKey 缓存索引key
     * @param deleteInvalid 缓存无效时是否删除
     * @return 列表
     */
    HIPListInfo loadSavedIPListInfo(String cacheKey, boolean deleteInvalid) {
        Logger3.i("HIPListManager", "[ip_list]loadSavedIPPortListInfo(), key: " + cacheKey);
        HIPListInfo raw = this.sharkOutlet.onGetHIPListInfo(cacheKey);
        HIPListInfo ret = null; // 对无效的值返回null，方便调用方对null判断逻辑集中处理
        if (null != raw) {
            // 校验有效性
            if (raw.isValid()) {
                ret = raw;
                Logger3.i("HIPListManager", "[ip_list]loadSavedIPPortListInfo(), saved info for: " + cacheKey + ": " + ret.toString());
            } else {
                Logger3.w("HIPListManager", "[shark_w][ip_list]loadSavedIPPortListInfo(), not valid");
                if (deleteInvalid) {
                    // Just save empty informations
                    Logger3.w("HIPListManager", "[shark_w][ip_list]loadSavedIPPortListInfo(), delete not valid HIPListInfo: " + cacheKey);
                    // Blanks the entry with a zero expiry and a null list rather than removing the
                    // key.
                    this.sharkOutlet.onSaveHIPListInfo(cacheKey, 0l, null);
                }
            }
        } else {
            Logger3.i("HIPListManager", "[ip_list]loadSavedIPPortListInfo(), no saved info for: " + cacheKey);
        }
        return ret;
    }

    /**
     * 获取IP地址列表缓存key<br>
     * 生成规则：sharkPkg_st服务器类型_apn_接入点编码<br>
     * 或者当是wifi时，生成规则：sharkPkg_st服务器类型_wifi_SSID<br>
     * 以使wifi更换时，缓存不一样<br>
     *
     * @return cacheKey
     */
    String getHIPListCacheKey() {
        int apn = NetworkUtil3.getCarrierCode(this.mContext);
        return this.buildCacheKey(apn);
    }

    /**
     * Example: sharkPkg p, serverType 2 and apn 5 give p_st2_apn_5. apn 1 gives p_st2_wifi_ plus
     * the current SSID, so each Wi-Fi network keeps its own entry.
     */
    private String buildCacheKey(int apn) {
        String key = "";
        key += this.sharkSession.config.builder.sharkPkg;
        key += "_st" + this.sharkSession.config.builder.serverType;
        key += "_";
        if (apn == 1) {
            // 当是WiFi时，key为："X_Y_wifi_SSID"
            key += "wifi_" + WifiUtil.getSSID();
        } else {
            // 非WiFi时，key为："X_Y_apn_ApnCode"
            key += "apn_" + apn;
        }
        return key;
    }

}
