/*
 * Holds the process-wide identifiers attached to reported events: a vid and a guid fetched through
 * the configured Shark service, a session id taken from the clock, a per-session sequence counter
 * and a user agent string. The getters return whatever is cached at that moment. When nothing is
 * cached or stored, they start one asynchronous request and fill the field later from its
 * callback, so early callers may get an empty value. A single VidListener is told when a vid
 * arrives, which lets EventSendStrategy re-check sending.
 */
package com.tencent.tmf.statistics.impl.core;

import android.text.TextUtils;

import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.storage.prefs.ReportingStorage;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备唯一标识，包括guid、vid、sessionId
 */
public class DeviceIdentity {
    /**
     * Cached vid, filled from ReportingStorage or from the asynchronous callback in getVid.
     */
    private String vid;
    private String guid;
    private String sessionId;
    /**
     * True while a vid request is outstanding, so repeated getVid calls start only one request.
     * The callback clears it on both success and failure.
     */
    private boolean vidRequesting = false;
    private boolean guidRequesting = false;
    /**
     * Sequence numbers within the current session; starts at 1 and renewSessionId sets it back to
     * 1.
     */
    private AtomicInteger seqCounter = new AtomicInteger(1);
    private String userAgent = "";
    /**
     * Only one listener is kept; a later setVidListener replaces the earlier one.
     */
    private VidListener vidListener;

    public static DeviceIdentity getInstance() {
        return DeviceIdentity.InstanceHolder.instance;
    }

    public void setVidListener(VidListener vidListener) {
        this.vidListener = vidListener;
    }

    public String getVid() {
        // Fast path without locking: a cached vid or a request already in flight skips both the
        // storage read and the request.
        if (TextUtils.isEmpty(vid) && !vidRequesting) {
            vid = ReportingStorage.getInstance().getVid();
            if (TextUtils.isEmpty(vid)) {
                synchronized (DeviceIdentity.class) {
                    // Checked again under the class lock so two threads that both missed the cache
                    // do not both start a request. Without a configured Shark, no request is made
                    // and the empty value is returned.
                    if (TextUtils.isEmpty(vid) && !vidRequesting && StatisticsFacade.config != null && StatisticsFacade.config.getShark() != null) {
                        vidRequesting = true;
                        StatisticsFacade.config.getShark().getVidAsyn(new IVidCallback() {
                            @Override
                            public void onCallback(int retCode, String vid) {
                                // A non-zero return code leaves vid empty, so the next getVid
                                // after the flag is cleared tries again.
                                if (retCode == 0) {
                                    DeviceIdentity.this.vid = vid;
                                    ReportingStorage.getInstance().saveVid(vid);
                                    if (DeviceIdentity.this.vidListener != null) {
                                        DeviceIdentity.this.vidListener.onVid(vid);
                                    }
                                } else {
                                    TMFStatLog.printD("get vid fail retCode = " + retCode);
                                }
                                vidRequesting = false;
                            }
                        });
                    }
                }
            }
        }
        return vid;
    }

    /**
     * Same lookup order as getVid (memory, then storage, then one asynchronous request), but a
     * successful result is only kept in the field and no listener is notified.
     */
    public String getGuid() {
        if (TextUtils.isEmpty(guid) && !guidRequesting) {
            guid = ReportingStorage.getInstance().getGuid();
            if (TextUtils.isEmpty(guid)) {
                synchronized (DeviceIdentity.class) {
                    if (TextUtils.isEmpty(guid) && !guidRequesting && StatisticsFacade.config != null && StatisticsFacade.config.getShark() != null) {
                        guidRequesting = true;
                        StatisticsFacade.config.getShark().getGuidAsyn(new IGuidCallback() {
                            @Override
                            public void onCallback(int ret, String guid) {
                                if (ret == 0) {
                                    DeviceIdentity.this.guid = guid;
                                } else {
                                    TMFStatLog.printD("get guid fail errCode = " + ret);
                                }

                                guidRequesting = false;
                            }
                        });
                    }
                }
            }
        }
        return guid;
    }

    public String getSessionId() {
        // Created on first use from the current time in milliseconds. The double check under the
        // class lock makes concurrent first calls agree on one value.
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (DeviceIdentity.class) {
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = String.valueOf(System.currentTimeMillis());
                }
            }
        }
        return sessionId;
    }

    public String nextSeq() {
        // Returns the counter before incrementing: the first call after a renewal gives "1", the
        // next gives "2".
        return seqCounter.getAndIncrement() + "";
    }

    /**
     * Starts a new session; the counter reset makes its sequence numbers begin again at 1.
     */
    public synchronized String renewSessionId() {
        sessionId = String.valueOf(System.currentTimeMillis());
        seqCounter.set(1);
        return sessionId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public interface VidListener {
        void onVid(String vid);
    }

    /**
     * The instance is created when getInstance first touches this holder, and JVM class
     * initialization makes that creation happen once.
     */
    static class InstanceHolder {
        private static final DeviceIdentity instance = new DeviceIdentity();
    }
}
