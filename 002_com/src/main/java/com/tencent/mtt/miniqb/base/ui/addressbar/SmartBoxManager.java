/*
 * Fetches keyword suggestions from a remote service, caches each reply by keyword, and reports
 * results through a SmartBoxListener. reset must run first: it creates and connects either a
 * stream or a keep-alive connection, chosen from a mode stored in PublicSettingManager. request
 * then answers from the cache or sends a packet, and onReceiveData decodes the reply, caches it
 * and notifies the listener. Failure callbacks from the connection flag the failed server kind and
 * switch to the other connection mode. recyle saves the switch state as "switched&mode&error", and
 * the constructor reads it back once.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.text.TextUtils;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.ByteUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.ui.network.IWUPConnection;
import com.tencent.mtt.miniqb.base.ui.network.WUPConnectionListener;
import com.tencent.mtt.miniqb.base.ui.network.WUPKeepAliveConnection;
import com.tencent.mtt.miniqb.base.ui.network.WUPStreamConnection;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SmartBoxManager implements WUPConnectionListener {
    public final static int MSG_SWICH_MODE = 100001;
    public final static int REQ_FROM_INPUTWINDOW = 1;
    public final static int REQ_FROM_STARTSEARCH = 0;
    public final static String TAG = "SmartBoxManager";
    /**
     * Static, so it is shared by every instance and used by the static setConnectMode;
     * releaseMemory sets it to null.
     */
    private static Context mContext = null;
    /**
     * Static: holds the count from the last request that went to the server. decodeData passes it
     * to the listener for every server reply, so overlapping requests with different counts all
     * report the latest one.
     */
    private static int mMaxNum = 10;
    private SmartBoxListener mSmartBoxListener;
    private Object mConnectionLock = new Object();
    private IWUPConnection mConnection = null;
    // 0: WUPStreamConnection, 1: WUPKeepAliveConnection
    private byte mConnectionMode = 0;
    /**
     * Failure count taken from the stream connection before a mode switch and handed to the next
     * connection's reset.
     */
    private int mTotalFailTime = 0;
    private String mPendingKeyWord = null;
    private int mPendingLocalNum = 1;
    private int mPendingFrom = 0;
    private int mPendingSeqNo = (int) System.currentTimeMillis();
    /**
     * Replies keyed by the keyword the server sends back. Entries are never removed one by one;
     * recyle sets the map to null, after which lookups return null and additions are dropped.
     */
    HashMap<String, AssociationalRsp> mSmartBoxCache = null;
    /**
     * Set by onAllServerFail. When mIsWupLbServerFail is also set, request refuses every keyword
     * until disConnect clears both flags.
     */
    private boolean mIsSocketServerFail = false;
    private boolean mIsWupLbServerFail = false;
    private boolean mIsSwichServer = false;
    private String mSwichBeforeException = null;
    /**
     * Mode in use before the last switch, or -1 when no switch is pending.
     */
    private int mLastConnectType = -1;
    private Vector<SmartKeyWordStatic> mStaticKeyWordList = new Vector<>();

    /**
     * Restores the switch state saved by recyle: "true&1&timeout" gives switched true, previous
     * mode 1 and the error "timeout". The stored value is then cleared so it is applied only once.
     * A malformed number ends parsing in the catch before the stored value is cleared, keeping any
     * field already parsed.
     */
    public SmartBoxManager(Context context) {
        mSmartBoxCache = new HashMap<String, AssociationalRsp>();
        mContext = context;

        try {
            String lastFailInfo = PublicSettingManager.getInstance(context)
                    .getSmartBoxLastSwichInfo();

            if (!TextUtils.isEmpty(lastFailInfo)) {
                String arrayInfo[] = lastFailInfo.split("&");
                if (arrayInfo.length >= 2) {
                    mIsSwichServer = Boolean.parseBoolean(arrayInfo[0]);
                    mLastConnectType = Integer.parseInt(arrayInfo[1]);
                }

                if (arrayInfo.length >= 3) {
                    mSwichBeforeException = arrayInfo[2];
                }

                PublicSettingManager.getInstance(context).setSmartBoxLastSwichInfo("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a connection when there is none, using the mode from getConnectMode, and connects it
     * when it is not yet connected. An OutOfMemoryError while connecting drops the connection, so
     * the next reset builds a new one. Otherwise a non-empty pending keyword is sent again with a
     * count of 5.
     */
    public void reset() {
        LogUtils.d(TAG, "reset...");

        synchronized (mConnectionLock) {
            if (mConnection == null) {
                byte iMode = getConnectMode();
                if (iMode == 0) {
                    mConnection = new WUPStreamConnection();
                    mConnectionMode = 0;
                } else {
                    mConnection = new WUPKeepAliveConnection();
                    mConnectionMode = 1;
                }

                mConnection.setFromWhere((byte) 1);
                mConnection.setWupConnectionListener(this);
                mConnection.setIsNeedPenddingAll(false);
            }

            if (!mConnection.isConnected()) {
                mConnection.reset(mTotalFailTime);

                try {
                    mConnection.connectServer(0L);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    LogUtils.d(TAG,
                            "catch到OOM，可能由pthread_create返回非零导致，详细分析参考单号49564482，原OOM如下：\n"
                                    + e);
                    mConnection = null;
                    return;
                }

                if (!TextUtils.isEmpty(mPendingKeyWord)) {
                    request(mPendingKeyWord, mPendingLocalNum, 5,
                            mPendingFrom, mPendingSeqNo);
                }
            }
        }
    }

    public void setListener(SmartBoxListener l) {
        mSmartBoxListener = l;
    }

    public SmartBoxListener getListener() {
        return mSmartBoxListener;
    }

    /**
     * Ends a session. It disconnects, logs the request statistics and drops the cache and the
     * listener. The switch state is saved only while a switch is still pending, that is, when
     * onReceiveData has not cleared it yet.
     */
    public void recyle() {
        LogUtils.d(TAG, "recyle...");

        disConnect();
        // Must run before the cache is dropped below. With no cache, getKeyWordContent returns
        // null and every entry older than 300 ms would count as failed.
        searchWordSendFailStatic();

        if (mSmartBoxCache != null) {
            mSmartBoxCache.clear();
            mSmartBoxCache = null;
        }

        mSmartBoxListener = null;

        if (mIsSwichServer && mLastConnectType != -1) {
            mSwichBeforeException = TextUtils.isEmpty(mSwichBeforeException) ? ""
                    : mSwichBeforeException;

            PublicSettingManager.getInstance(mContext)
                    .setSmartBoxLastSwichInfo(mIsSwichServer + "&" + mLastConnectType
                            + "&" + mSwichBeforeException);
        }
    }

    public void releaseMemory() {
        mContext = null;
    }

    /**
     * Clearing both failure flags lets request work again after servers were marked failed.
     * swichMode goes through this method, so every switch that proceeds also clears them.
     */
    public void disConnect() {
        synchronized (mConnectionLock) {
            if (mConnection != null) {
                mConnection.disConnectServer();
                mConnection = null;
            }
            mIsSocketServerFail = false;
            mIsWupLbServerFail = false;
        }
    }

    /**
     * An empty keyword, or both server kinds marked failed, reports failure at once. A cached
     * reply with a non-empty word list is delivered synchronously with the caller's count;
     * otherwise a request packet is built and sent. With no connection nothing is sent and no
     * reply comes, but the keyword is still recorded for statistics.
     */
    public void request(String keyword, int iItemRoom, int iLocalRequestNum, int iFrom, int iSeqNo) {
        LogUtils.d(TAG,
                "request: " + keyword + " iItemRoom: " + iItemRoom + ", requestNum: " + iLocalRequestNum);

        if (TextUtils.isEmpty(keyword) || (mIsSocketServerFail && mIsWupLbServerFail)) {
            onGetKeyWordListFail();
            return;
        }

        AssociationalRsp info = getKeyWordContent(keyword);

        if (info != null) {
            if (info.vAssociationalWordsList != null && info.vAssociationalWordsList.size() > 0) {
                LogUtils.d(TAG, "onGetKeyWordListSuccess form cache");
                onGetKeyWordListSuccess(keyword, info, iLocalRequestNum);
                return;
            }
        }

        mMaxNum = iLocalRequestNum;

        String qua = TbsInfoUtils.getQUA();
        AssociationalReq req = new AssociationalReq();
        req.sKeyWord = keyword;
        req.sQua = qua;
        req.iNum = iLocalRequestNum;
        String sGUID = GUIDFactory.getInstance().getStrGuid();
        byte[] GUID = ByteUtils.hexStringToByte(sGUID);
        req.sGUID = GUID;
        req.iItemRoom = iItemRoom;
        req.iFrom = iFrom;
        req.sQua2 = TbsInfoUtils.getQUA2();
        req.iSeqNo = iSeqNo;

        LogUtils.d(TAG, "qua:" + qua + ",  sGUID:" + sGUID);

        UniPacket pkt = new UniPacket();
        pkt.setEncodeName("UTF-8");
        pkt.setServantName("hotword");
        pkt.setFuncName("getAssociationalWords");
        pkt.setProtocolClassNamePrefs("com.tencent.mtt.miniqb.basemodule.MTT");
        pkt.put("req", req);

        synchronized (mConnectionLock) {
            if (mConnection != null) {
                try {
                    mConnection.sendData(pkt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Returning here skips recording the keyword in mStaticKeyWordList.
                    return;
                }
            }
        }

        synchronized (mStaticKeyWordList) {
            SmartKeyWordStatic st = new SmartKeyWordStatic();
            st.keyWord = keyword;
            mStaticKeyWordList.add(st);
        }
    }

    /**
     * A null reply reports failure instead. Otherwise the listener, if set, receives the main word
     * list, the bottom list and the count.
     */
    private void onGetKeyWordListSuccess(String keyword, AssociationalRsp rsp, int iMsgNum) {
        LogUtils.d(TAG, "onGetKeyWordListSuccess: " + keyword);
        if (rsp == null) {
            onGetKeyWordListFail();
        }

        if (mSmartBoxListener != null && rsp != null) {
            mSmartBoxListener.onGetSmartBoxListSuccess(keyword, rsp.vAssociationalWordsList,
                    rsp.vAssociationalBottomList, iMsgNum);
        }
    }

    private void onGetKeyWordListFail() {
        LogUtils.d(TAG, "onGetKeyWordListFail: ");
        if (mSmartBoxListener != null) {
            mSmartBoxListener.onGetSmartBoxListFailed();
        }
    }

    private void addCache(String keyWord, AssociationalRsp content) {
        LogUtils.d(TAG, "addCache...");

        if (mSmartBoxCache != null) {
            mSmartBoxCache.put(keyWord, content);
        }
    }

    /**
     * Needs a non-null packet whose integer result is present and equal to 0. The reply is cached
     * under its own sKeyWord rather than the sent keyword, and that same text is what a later
     * request looks up. If decoding the reply throws ObjectCreateException, rsp stays null and
     * failure is reported.
     */
    private void decodeData(UniPacket pkt) {
        LogUtils.d(TAG, "decodeData: ");

        if (pkt == null) {
            onGetKeyWordListFail();
            return;
        }

        Integer ret = (Integer) pkt.get("");
        if (ret == null || ret.intValue() != 0) {
            onGetKeyWordListFail();
            return;
        }

        AssociationalRsp rsp = null;
        try {
            rsp = (AssociationalRsp) pkt.get("rsp");
        } catch (ObjectCreateException e) {
            e.printStackTrace();
        }

        if (rsp != null) {
            String keyWord = rsp.sKeyWord;

            long current = System.currentTimeMillis();
            addCache(keyWord, rsp);
            LogUtils.d("SmartBoxTimeTest", "AddCacheTime" + (System.currentTimeMillis() - current));

            onGetKeyWordListSuccess(keyWord, rsp, mMaxNum);
        } else {
            onGetKeyWordListFail();
        }
    }

    public AssociationalRsp getKeyWordContent(String keyword) {
        if (!StringUtils.isEmpty(keyword) && mSmartBoxCache != null) {
            return mSmartBoxCache.get(keyword);
        }

        return null;
    }

    private void searchWordFailStatic() {
    }

    // 统计已发送但超过300毫秒仍无缓存结果的搜索词数量
    private void searchWordSendFailStatic() {
        try {
            if (Apn.isNetworkConnected()) {
                int requestNum = 0;
                int failNum = 0;
                synchronized (mStaticKeyWordList) {
                    long current = System.currentTimeMillis();
                    requestNum = mStaticKeyWordList.size();
                    for (SmartKeyWordStatic skt : mStaticKeyWordList) {
                        // A keyword counts as failed when no reply is cached for it and it was
                        // sent more than 300 ms before this check. The count is only logged, and
                        // only while the network is connected.
                        if (getKeyWordContent(skt.keyWord) == null && current - skt.mRequestTime > 300) {
                            failNum += 1;
                        }
                    }
                }

                LogUtils.d(TAG, "OnSearchWordRequest FailNum:" + failNum + "requestNum:" + requestNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveData(UniPacket packet) {
        decodeData(packet);

        // A reply that arrives after a switch completes it: the switch state is cleared, so recyle
        // no longer saves it.
        if (mIsSwichServer && mLastConnectType != -1) {
            try {
                if (mLastConnectType == 0 &&
                        !TextUtils.isEmpty(mSwichBeforeException)) {
                    HashMap<String, String> mParams = new HashMap<String, String>();
                    mParams.put("SmartBoxSwich",
                            mLastConnectType + "_" + mSwichBeforeException);
                }
            } catch (Exception e) {
            }

            mLastConnectType = -1;
            mSwichBeforeException = null;
            mIsSwichServer = false;
        }
    }

    @Override
    public void onReceiveDataError() {
        // In keep-alive mode a data error marks that server kind failed and falls back to stream
        // mode. If the switch goes ahead, disConnect clears that flag again.
        if (getConnectMode() == 1) {
            mIsWupLbServerFail = true;
            swichMode((byte) 0);
        }

        onGetKeyWordListFail();
    }

    @Override
    public void onAllServerFail() {
        // Marks the stream server kind failed. swichMode will no longer move to mode 0, and
        // request refuses everything once the keep-alive kind is also marked.
        mIsSocketServerFail = true;
        searchWordFailStatic();
        onGetKeyWordListFail();
    }

    /**
     * Network codes: 2G=2, 3G=1, 4G=3, anything else=4. When the code differs from the stored one,
     * the mode is forced to 0, the stream server index is rewound, all switch state is cleared
     * and persisted, and the new code is stored.
     */
    private byte getConnectMode() {
        // Called from reset, swichMode and two of the failure callbacks, so a network change seen
        // by any of them also drops a pending switch.
        PublicSettingManager psm = PublicSettingManager.getInstance(mContext);
        byte mode = psm.getSmartBoxConnectMode();
        byte netLastType = psm.getSmartBoxConnectApnType();

        byte nowType = 4;
        if (Apn.is2GMode()) {
            nowType = 2;
        } else if (Apn.is3GMode()) {
            nowType = 1;
        } else if (Apn.is4GMode()) {
            nowType = 3;
        }

        // For example, a stored code of 2 with the device now on 4G gives 3, so a stored mode of 1
        // is returned as 0.
        if (netLastType != nowType) {
            mode = 0;

            WUPStreamConnection.serverIndex = 0;
            psm.setSmartBoxLastSwichInfo("");
            mLastConnectType = -1;
            mSwichBeforeException = null;
            mIsSwichServer = false;

            setConnectMode((byte) 0);
            psm.setSmartBoxConnectApnType(nowType);
        }

        return mode;
    }

    /**
     * Only stores the mode; it takes effect when reset next builds a connection.
     */
    public static void setConnectMode(byte mode) {
        PublicSettingManager.getInstance(mContext).setSmartBoxConnectMode(mode);
    }

    /**
     * Does nothing when already in the requested mode. Otherwise it records the current mode and
     * marks a switch, even when the target server kind is already marked failed and no
     * reconnection follows. The stream connection's failure count is carried over to the new
     * connection. Then the old connection is closed, the new mode is stored, and reset builds the
     * replacement.
     */
    public void swichMode(byte nNewMode) {
        synchronized (mConnectionLock) {
            if (mConnectionMode == nNewMode) {
                return;
            }
        }

        mLastConnectType = getConnectMode();
        mIsSwichServer = true;

        if ((nNewMode == 0 && mIsSocketServerFail) ||
                (nNewMode == 1 && mIsWupLbServerFail)) {
            return;
        }

        synchronized (mConnectionLock) {
            if (mConnection instanceof WUPStreamConnection) {
                mTotalFailTime = ((WUPStreamConnection) mConnection).mFailedCount;
            }
        }

        disConnect();
        setConnectMode(nNewMode);
        reset();
    }

    @Override
    public void onConnectionFail(Throwable e, int serverIndex) {
        // Acts only on failures that carry a cause, and keeps the error text for the saved switch
        // state. On the first server (index 0) the mode is toggled: a stored mode of 1 goes to 0,
        // and any other value goes to 1.
        if (e != null) {
            mSwichBeforeException = WUPStreamConnection.getStaticNetworkException(e);

            if (serverIndex == 0) {
                if (getConnectMode() == 1) {
                    swichMode((byte) 0);
                } else {
                    swichMode((byte) 1);
                }
            }

            onGetKeyWordListFail();
        }
    }

    public static class SmartBoxList {
        public String keyWord;
        public ArrayList<AssociationalWordInfo> list;

        public SmartBoxList() {
            list = null;
        }
    }

    /**
     * Inner class holding a sent keyword and the time it was created; searchWordSendFailStatic
     * compares that time against 300 ms.
     */
    public class SmartKeyWordStatic {
        public String keyWord;
        public long mRequestTime;

        public SmartKeyWordStatic() {
            mRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * onGetSmartBoxListSuccess may run synchronously inside request for a cache hit, or from
     * onReceiveData for a server reply. onGetSmartBoxListFailed is called from request, decodeData
     * and the failure callbacks.
     */
    public interface SmartBoxListener {
        void onGetSmartBoxListFailed();

        void onGetSmartBoxListSuccess(String keyword,
                                      ArrayList<AssociationalWordInfo> list,
                                      ArrayList<AssociationalWordInfo> bottomList,
                                      int requestNum);
    }

}
