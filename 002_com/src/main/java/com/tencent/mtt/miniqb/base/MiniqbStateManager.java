/*
 * Keeps, per state name, a list of weakly held observers and broadcasts value changes to them. One
 * monitor object guards both maps, and each state name also gets its own ReentrantLock that
 * serializes adding and notifying for that name. notifyStatChange copies the live observers while
 * holding the name lock and calls them after releasing it. Because observers are held weakly, an
 * observer that is collected is skipped and pruned on a later notify without any removal call. The
 * three string constants are state names for callers to pass.
 */
package com.tencent.mtt.miniqb.base;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MiniqbStateManager {

    private final static String TAG = "MiniqbStateManager";
    /**
     * Guards mObservers and mObserverLocks: every read or write of either map is inside a block
     * synchronized on this object; the contents of each list are guarded by that name's
     * ReentrantLock instead.
     */
    private Object mObserverMapLock = new Object();
    /**
     * Maps a state name to its weak observer list; a list is created on the first add for a name
     * and stays in the map, even when emptied, until clearAll.
     */
    private HashMap<String, ArrayList<WeakReference<MiniqbStateObserver>>> mObservers = new HashMap<>();
    /**
     * One lock per state name, created on first use; nothing here removes entries, and clearAll
     * leaves this map untouched.
     */
    private HashMap<String, ReentrantLock> mObserverLocks = new HashMap<>();

    public static final String MINIQB_STATE_SHOW_IMAGE = "MINIQB_STATE_SHOW_IMAGE";

    public static final String MINIQB_STATE_WEBVIEW_SCROLL_START = "MINIQB_STATE_WEBVIEW_SCROLL_START";

    public static final String MINIQB_STATE_WEBVIEW_SCROLL_STOP = "MINIQB_STATE_WEBVIEW_SCROLL_STOP";

    /**
     * Holder idiom: INSTANCE is built when the holder class is first initialized, on the first
     * call, and the JVM's class initialization makes that creation happen once.
     */
    public static MiniqbStateManager getInstance() {
        return MiniqbModeManagerHolder.INSTANCE;
    }

    private MiniqbStateManager() {
    }

    private static class MiniqbModeManagerHolder {
        private static final MiniqbStateManager INSTANCE = new MiniqbStateManager();
    }

    public interface MiniqbStateObserver {
        void onStateChanged(String stateName, Object currentValue);
    }



    public void addStateObserver(String stateName , MiniqbStateObserver observer ){
        // An empty or null name, or a null observer, is ignored silently.
        if ( TextUtils.isEmpty(stateName) || observer == null ) {
            return;
        }

        ReentrantLock lock = getObserverLock(stateName);

        try
        {
            lock.lock();

            // The existence check and the add run under the same name lock, so two threads adding
            // the same observer for one name cannot both pass the check.
            if ( !checkIfExist(stateName, observer) ) {
                ArrayList<WeakReference<MiniqbStateObserver>> observerList;
                // The map lookup and insert take the map monitor because threads working on other
                // state names use the same HashMap.
                synchronized (mObserverMapLock) {
                    observerList = mObservers.get( stateName );
                    if (observerList == null) {
                        observerList = new ArrayList<>();
                        mObservers.put(stateName, observerList);
                    }
                }

                WeakReference<MiniqbStateObserver> weakRefObserver = new WeakReference<>(observer);

                // Appended outside the map monitor but still under the name lock, which also
                // guards iteration of this list in checkIfExist and notifyStatChange.
                observerList.add( weakRefObserver );

                LogUtils.d(TAG, "addStateObserver: add observer " + observer + " success");

            } else {
                LogUtils.d(TAG, "addStateObserver: observer " + observer + ", already exits");
            }
        }
        catch (Throwable e)
        {
            LogUtils.d(TAG, "addStateObserver: error:  " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            lock.unlock();
        }



    }
    /**
     * Callers must hold the name lock, as this iterates and removes from the shared list. Matching
     * is by identity, not equals; e.g. adding observer A twice finds A on the second call and
     * leaves the list at size one. Null entries are removed here, while cleared references are
     * only skipped.
     */
    private boolean checkIfExist(String stateName , MiniqbStateObserver observer ) {
        boolean ret = false ;

        ArrayList<WeakReference<MiniqbStateObserver>> observerList = getObserverList( stateName );

        if ( observerList != null && !observerList.isEmpty() ) {
            MiniqbStateObserver currentObserver = null;
            WeakReference<MiniqbStateObserver> oneRef = null;
            for (Iterator<WeakReference<MiniqbStateObserver>> iter = observerList.iterator(); iter.hasNext();) {
                oneRef = iter.next();
                if (oneRef == null) {
                    iter.remove();
                    continue;
                }
                currentObserver = oneRef.get();
                if ( currentObserver != null ) {
                    if  ( currentObserver == observer ) {
                        ret = true;
                    }
                }
            }
        }
        LogUtils.d(TAG, "checkIfExist: " + stateName + ", observer=" + observer + "result = " + ret);
        return ret;
    }

    /**
     * Collects the live observers under the name lock, then calls each one outside it, so an
     * observer's callback can add observers or notify again without waiting on a lock this thread
     * holds.
     */
    public void notifyStatChange(String stateName , Object currentValue) {

        if (TextUtils.isEmpty(stateName)) {
            return ;
        }

        LogUtils.d(TAG, "notifyStatChange begins: stateName:  " + stateName + ", current=" + currentValue );
        ReentrantLock lock = getObserverLock(stateName);
        List<MiniqbStateObserver> tempObserverList = new ArrayList<>();
        try
        {
            lock.lock();
            ArrayList<WeakReference<MiniqbStateObserver>> observerList = getObserverList(stateName);
            if ((observerList != null) && !(observerList.isEmpty()))
            {
                WeakReference<MiniqbStateObserver> oneRef = null;
                MiniqbStateObserver realObserver = null;
                // Prunes null entries and collected observers while copying; e.g. a list [A,
                // cleared, B] becomes [A, B] and both are called in that order.
                for (Iterator<WeakReference<MiniqbStateObserver>> iter = observerList.iterator(); iter.hasNext();) {
                    oneRef = iter.next();
                    if (oneRef == null) {
                        iter.remove();
                        continue;
                    }
                    realObserver = oneRef.get();
                    if (realObserver == null) {
                        iter.remove();
                        continue;
                    }
                    tempObserverList.add(realObserver);
                }
            }
        }
        catch (Throwable e)
        {
            LogUtils.d(TAG, "notifyStatChange: error:  " + e.getMessage());
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        LogUtils.d(TAG, "notifyStatChange, size=" + tempObserverList.size());
        // Callbacks run on the calling thread in list order; an exception thrown by an observer is
        // not caught here, so it reaches the caller and later observers in the copy are not
        // called.
        if (!tempObserverList.isEmpty()) {
            for (MiniqbStateObserver one : tempObserverList) {
                LogUtils.d(TAG, "notifyStatChange one observer:  " + one + ", current=" + currentValue);
                one.onStateChanged(stateName, currentValue);
            }
        }

        LogUtils.d(TAG, "notifyStatChange ends: stateName:  " + stateName + ", current=" + currentValue );
    }

    /**
     * Drops every observer list, so all observers must register again; the per-name locks stay.
     */
    public void clearAll() {
        synchronized (mObserverMapLock) {
            if ( mObservers != null ) {
                mObservers.clear();
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers iterate or change it only while holding that
     * name's lock.
     */
    private ArrayList<WeakReference<MiniqbStateObserver>> getObserverList(String stateName) {
        synchronized (mObserverMapLock) {
            return mObservers.get(stateName);
        }
    }

    /**
     * The first request for a name creates its lock and keeps it, so even a notify for a name with
     * no observers adds a lock entry.
     */
    private ReentrantLock getObserverLock(String stateName) {
        ReentrantLock ret = null;
        synchronized (mObserverMapLock) {
            ret = mObserverLocks.get( stateName );
            if ( ret == null ) {
                ret = new ReentrantLock();
                mObserverLocks.put( stateName , ret );
            }
        }
        return ret;
    }
}
