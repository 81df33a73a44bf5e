/*
 * Keeps integer-keyed and string-keyed profile values. Reads are answered from a small in-memory
 * cache backed by ProfileKvDatabase, and each write that changes a value becomes a queued report
 * that is uploaded in batches. A setter first compares against the current value and enqueues only
 * on a change. The enqueue path updates the cache at once, adds a ReportParams to pendingQueue and
 * posts a delayed main-looper message. The handler drains the queue and collapses repeated keys so
 * only the latest write per key survives, then hands the batch to upload, which splits it into
 * lists for ProfileUploadManager.
 */
package com.tencent.tmf.profile.kvdb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.tmf.profile.api.IKeyValueProfileService;
import com.tencent.tmf.profile.cache.FifoCache;

import Protocol.profile.KvItem;

import shark.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 获取sdk接口对外的类
 */
public class KvProfileService implements TagReportConfig, IKeyValueProfileService {
    /**
     * Shared between caller threads that enqueue and the main-looper handler that drains it; a
     * concurrent queue lets both sides touch it without an extra lock.
     */
    private ConcurrentLinkedQueue<ReportParams> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Holds one KvItem per integer key whatever its value type, so the int, long, bool and string
     * getters for one key read fields of the same cached item. Built with capacity 20; in this
     * class it is read and written only inside intCacheLock.
     */
    FifoCache<Integer, KvItem> intCache = new FifoCache<>(20);
    /**
     * Holds string-keyed entries keyed by tagKey; every access in this class holds strCacheLock.
     */
    private FifoCache<String, ProfileStringItem> strCache = new FifoCache<>(20);

    /**
     * Zero-length arrays used only as monitors, one per cache, so int-key and string-key traffic
     * never block each other.
     */
    private final byte[] intCacheLock = new byte[0];
    private final byte[] strCacheLock = new byte[0];

    private KvProfileService() {
        // Bound to the main looper, so draining and upload run on the main thread whichever thread
        // called the setter.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SET_KV) {
                    // Pending messages are cleared before draining. Any item added after this
                    // point has its own message posted after its add, so a later run picks it up
                    // and it is not lost. Several writes within the 10 ms delay thus share one
                    // drain.
                    handler.removeMessages(MSG_SET_KV);
                    Log.d(TAGS, "MSG_SET_KV|queue.size():" + pendingQueue.size());

                    if (pendingQueue.size() > 0) {
                        ArrayList arr = new ArrayList();
                        // Each element is removed as it is read, so an entry is handed to upload
                        // only once.
                        Iterator it = pendingQueue.iterator();
                        while (it.hasNext()) {
                            ReportParams i = (ReportParams) it.next();
                            it.remove();
                            if (i == null) {
                                continue;
                            }
                            arr.add(i);
                        }
                        // Collapses repeated keys: for example, three writes to key 7 in one batch
                        // upload only the last one.
                        arr = removeDuplicates(arr);
                        Log.d(TAGS, "MSG_SET_KV arr.size|" + arr.size());
                        upload(arr);
                    }
                }
            }
        };
    }

    /**
     * This initializer runs before the constructor body even though it is declared below it, so
     * the handler built in the constructor replaces this null.
     */
    private Handler handler = null;
    private static final int MSG_SET_KV = 0x01;

    private static final String TAGS = "TMF_ProfileKVService";

    public static KvProfileService getInstance() {
        return KvProfileServiceHolder.instance;
    }

    @Override
    public void setKVProfileInt(int key, int value) {
        // The default can never equal value; even Integer.MAX_VALUE wraps to MIN_VALUE. A key
        // missing from both cache and database therefore counts as changed: value 5 with no stored
        // entry reads back 6 and is enqueued.
        int tempVal = value + 1;
        // Both branches return, so the loop body runs exactly once.
        while (true) {
            int oldValue = this.getKVProfileInt(key, tempVal);
            if (oldValue == value) {
                return;
            } else {
                enqueueValue(1, key, false, value, 0L, null, null, (short) 0);
                return;
            }
        }
    }

    @Override
    public int getKVProfileInt(int key, int defaultValue) {
        // Tries the cache first, then the database row, which is cached on a hit; defaultValue is
        // returned only when neither has the key.
        KvItem item = this.getIntCache(key);
        if (item != null) {
            return item.intValue;
        } else {
            item = ProfileKvDatabase.getInstance().getById(key);
            if (item == null) {
                return defaultValue;
            } else {
                // If another thread cached this key between the miss and the database read, that
                // item wins, so a value a setter just wrote is not replaced by the older stored
                // row.
                item = putIntCacheIfAbsent(item);
                return item.intValue;
            }
        }
    }

    @Override
    public void setKVProfileString(int key, String value) {
        // Null values are ignored and never reach the queue.
        if (value == null) {
            return;
        }
        // Appending one character makes the default longer than value, so the two can never be
        // equal and an absent key counts as changed.
        String tempVal = value + "1";
        while (true) {
            String oldValue = this.getKVProfileString(key, tempVal);
            if (value.equals(oldValue)) {
                return;
            } else {
                enqueueValue(3, key, false, 0, 0L, value, null, (short) 0);
                return;
            }
        }
    }

    @Override
    public String getKVProfileString(int key, String defaultValue) {
        // Returns the stringValue field of whatever item is stored for this integer key, using the
        // same cache as the int, long and bool getters.
        KvItem item = this.getIntCache(key);
        if (item != null) {
            return item.stringValue;
        } else {
            item = ProfileKvDatabase.getInstance().getById(key);
            if (item == null) {
                return defaultValue;
            } else {
                item = putIntCacheIfAbsent(item);
                return item.stringValue;
            }
        }
    }

    @Override
    public void setKVProfileBool(int key, boolean value) {
        // Uses the opposite of value, so a key with no stored item always reads as different and
        // gets enqueued.
        boolean tmpVal = !value;
        while (true) {
            boolean oldValue = this.getKVProfileBool(key, tmpVal);
            if (oldValue == value) {
                return;
            } else {
                enqueueValue(5, key, value, 0, 0L, null, null, (short) 0);
                return;
            }
        }
    }

    @Override
    public boolean getKVProfileBool(int key, boolean defaultValue) {
        KvItem item = this.getIntCache(key);
        if (item != null) {
            return item.boolValue;
        } else {
            item = ProfileKvDatabase.getInstance().getById(key);
            if (item == null) {
                return defaultValue;
            } else {
                item = putIntCacheIfAbsent(item);
                return item.boolValue;
            }
        }
    }

    @Override
    public void setKVProfileLong(int key, long value) {
        // Uses the same sentinel rule as the int setter; Long.MAX_VALUE + 1 wraps, so the default
        // still differs from value.
        long tmpVal = 1 + value;
        while (true) {
            long oldValue = this.getKVProfileLong(key, tmpVal);
            if (oldValue == value) {
                return;
            } else {
                enqueueValue(2, key, false, 0, value, null, null, (short) 0);
                return;
            }
        }
    }

    @Override
    public long getKVProfileLong(int key, long defaultValue) {
        KvItem item = this.getIntCache(key);
        if (item != null) {
            return item.longValue;
        } else {
            item = ProfileKvDatabase.getInstance().getById(key);
            if (item == null) {
                return defaultValue;
            } else {
                item = putIntCacheIfAbsent(item);
                return item.longValue;
            }
        }

    }

    /**
     * Builds a KvItem that carries only the field matching valueType, caches it immediately and
     * queues it for the next batched upload. The setters in this class pass types 1, 2, 3 and 5.
     */
    private void enqueueValue(int valueType, int key, boolean boolValue, int intValue,
                              long longValue, String stringValue, byte[] bytesValue,
                              short shortValue) {

        KvItem item = new KvItem();

        // 1:int 2:long 3:string 4:bytes 5:bool 6:short
        switch (valueType) {
            case 1:
                item.key = key;
                item.valueType = valueType;
                item.intValue = intValue;
                break;

            case 2:
                item.key = key;
                item.valueType = valueType;
                item.longValue = longValue;
                break;

            case 3:
                item.key = key;
                item.valueType = valueType;
                item.stringValue = stringValue;
                break;

            case 4:
                item.key = key;
                item.valueType = valueType;
                item.bytesValue = bytesValue;
                break;

            case 5:
                item.key = key;
                item.valueType = valueType;
                item.boolValue = boolValue;
                break;

            case 6:
                item.key = key;
                item.valueType = valueType;
                item.shortValue = shortValue;
                break;

            // An unknown type returns before any caching or queueing, so nothing is recorded.
            default:
                return;
        }

        // Stored in seconds since the epoch, not milliseconds.
        item.timestamp = System.currentTimeMillis() / 1000;
        // Overwrites unconditionally, so a get right after a set sees the new value even before
        // the upload runs.
        putIntCache(item);

        ReportParams params = new ReportParams();
        params.data = item;
        params.type = 1;
        // The entry is added before the message is posted, so the drain that message triggers can
        // see it. Type 1 marks an integer-keyed KvItem for removeDuplicates.
        pendingQueue.add(params);
        // 封装成队列
        handler.sendEmptyMessageDelayed(MSG_SET_KV, 10);

        Logger2.logItem(TAGS, item, "|setAsync()|");
    }

    @Override
    public void setKVProfileString(String key, String value) {
        if (value == null) {
            return;
        }
        // As with the integer-keyed setter, the appended character makes a missing key read as
        // changed. An empty string is accepted here and is later uploaded in the delete list.
        String tempVal = value + "1";
        while (true) {
            String oldValue = this.getKVProfileString(key, tempVal);
            if (value.equals(oldValue)) {
                return;
            } else {
                enqueueString(key, value);
                return;
            }
        }

    }

    @Override
    public String getKVProfileString(String key, String defaultValue) {
        // Follows the same cache-then-database path as the integer getters, but uses strCache and
        // the database lookup by name.
        ProfileStringItem profileStringItem = this.getStrCache(key);
        if (profileStringItem != null) {
            return profileStringItem.stringValue;
        } else {
            profileStringItem = ProfileKvDatabase.getInstance().getByName(key);
            if (profileStringItem == null) {
                return defaultValue;
            } else {
                // Prefers an entry that another thread cached in the meantime over the database
                // row.
                profileStringItem = putStrCacheIfAbsent(profileStringItem);
                return profileStringItem.stringValue;
            }
        }
    }

    /**
     * Builds a string-keyed item whose opType and valueType are both 3 and whose sequence is -1, a
     * value ProfileStringItem.writeTo leaves out of the encoding.
     */
    private void enqueueString(String tagKey, String stringValue) {
        ProfileStringItem item = new ProfileStringItem();

        item.opType = 3;
        item.tagKey = tagKey;
        item.valueType = 3;
        item.stringValue = stringValue;
        item.timestamp = System.currentTimeMillis() / 1000;

        item.sequence = -1;
        putStrCache(item);

        ReportParams params = new ReportParams();
        params.data = item;
        // Type 3 lets removeDuplicates group this entry with the other string-keyed items.
        params.type = 3;
        pendingQueue.add(params);
        // 封装成队列
        handler.sendEmptyMessageDelayed(MSG_SET_KV, 10);

        Logger2.logItem(TAGS, item, "|setAsyncTag()|");
    }

    private void putIntCache(KvItem item) {
        synchronized (intCacheLock) {
            intCache.put(item.key, item);
        }
    }

    private KvItem getIntCache(int key) {
        synchronized (intCacheLock) {
            return intCache.get(key);
        }
    }

    /**
     * The check and the insert happen under one lock, so two readers that miss the same key end up
     * returning the same instance.
     */
    private KvItem putIntCacheIfAbsent(KvItem item) {
        synchronized (intCacheLock) {
            KvItem cached = intCache.get(item.key);
            if (cached != null) {
                return cached;
            }
            intCache.put(item.key, item);
            return item;
        }
    }

    private void putStrCache(ProfileStringItem item) {
        synchronized (strCacheLock) {
            strCache.put(item.tagKey, item);
        }
    }

    private ProfileStringItem getStrCache(String key) {
        synchronized (strCacheLock) {
            return strCache.get(key);
        }
    }

    private ProfileStringItem putStrCacheIfAbsent(ProfileStringItem item) {
        synchronized (strCacheLock) {
            ProfileStringItem cached = strCache.get(item.tagKey);
            if (cached != null) {
                return cached;
            }
            strCache.put(item.tagKey, item);
            return item;
        }
    }

    /**
     * 将key value变更持久化到数据库
     *
     * @param diff 变更列表
     * @return 数据库写入结果
     */
    public boolean updateImage2(ArrayList<ReportParams> diff) {
        // Writes the whole batch through saveEntries and returns its result; null or empty input
        // returns false without touching the database. Only KvItem entries are logged afterwards.
        boolean ret = false;

        if (diff != null && diff.size() > 0) {
            ret = ProfileKvDatabase.getInstance().saveEntries(diff);

            for (ReportParams item : diff) {
                if (item != null) {
                    if (item.data instanceof KvItem) {
                        KvItem kvIntItem = (KvItem) item.data;
                        Logger2.logItem(TAGS, kvIntItem, "|ret|" + ret + "|updateImage()|");
                    }
                }
            }

            Log.d(TAGS, "logAllInt after updateImage");
            Logger2.logAllInt();
            return ret;
        }
        return ret;
    }

    /**
     * 进行网络上传的方法
     *
     * @param diff 变更列表
     */
    public void upload(ArrayList<ReportParams> diff) {
        // The lists are created lazily, so a batch with no items of a kind sends no request for
        // that kind.
        ArrayList<KvItem> kvModifyList = null;
        ArrayList<ProfileStringItem> kvStrAddList = null;
        ArrayList<ProfileStringItem> kvStrDelList = null;

        Log.d(TAGS, "profileUpload");

        if (diff != null && diff.size() > 0) {
            Iterator it = diff.iterator();
            while (it.hasNext()) {
                ReportParams i = (ReportParams) it.next();

                if (i == null) {
                    continue;
                }

                // Items are routed by the runtime type of data, not by ReportParams.type.
                if (i.data instanceof KvItem) {
                    KvItem item = (KvItem) i.data;
                    if (kvModifyList == null) {
                        kvModifyList = new ArrayList<>();
                    }
                    kvModifyList.add(item);
                }

                if (i.data instanceof ProfileStringItem) {
                    ProfileStringItem stringItem = (ProfileStringItem) i.data;
                    // An empty string means delete. For example, setKVProfileString("tag", "")
                    // lands in the delete list, and any other value goes to the add list.
                    if (stringItem.stringValue.equals("")) {
                        if (kvStrDelList == null) {
                            kvStrDelList = new ArrayList<>();
                        }
                        kvStrDelList.add(stringItem);
                    } else {
                        if (kvStrAddList == null) {
                            kvStrAddList = new ArrayList<>();
                        }
                        kvStrAddList.add(stringItem);
                    }
                }
            }

            // set
            if (kvModifyList != null && kvModifyList.size() > 0) {
                Log.i(TAGS, "profileUpload|kvModifyList size:" + kvModifyList.size());

                ProfileUploadManager.getInstance().enqueueProfileUpload(3, 3, kvModifyList);
            }

            // add
            if (kvStrAddList != null && kvStrAddList.size() > 0) {
                Log.i(TAGS, "profileUpload|kvStrAddList size:" + kvStrAddList.size());

                ProfileUploadManager.getInstance().enqueueProfileUpload(10, 1, kvStrAddList);
            }

            // del
            if (kvStrDelList != null && kvStrDelList.size() > 0) {
                Log.i(TAGS, "profileUpload|kvStrDelList size:" + kvStrDelList.size());

                ProfileUploadManager.getInstance().enqueueProfileUpload(10, 2, kvStrDelList);
            }

        } else {
            Log.w(TAGS, "profileUpload|diff == null || diff.size() <= 0");
        }
    }

    /**
     * Returns a list in which each integer key and each tagKey appears once, keeping the entry
     * queued last for it; integer items come first, then string items. Input of size 0 or 1 comes
     * back unchanged. In larger input, entries whose type is neither 1 nor 3 are dropped. The
     * input list is cleared and reused as scratch space.
     */
    private ArrayList<ReportParams> removeDuplicates(
            ArrayList<ReportParams> arr) {
        Log.d(TAGS, "removeDuplicateReturnNewArr");

        if (arr == null || arr.size() <= 1) {
            return arr;
        }

        ArrayList<ReportParams> out = new ArrayList<>();

        ArrayList<ReportParams> kvArr = new ArrayList<>();
        ArrayList<ReportParams> kvStringArr = new ArrayList<>();

        for (ReportParams i : arr) {
            if (i != null) {
                if (i.type == 1) {
                    kvArr.add(i);
                } else if (i.type == 3) {
                    kvStringArr.add(i);
                }
            }
        }
        //int去重
        {
            Log.d(TAGS, "log report arr before remove duplicate");
            // This logging casts every entry's data to ProfileStringItem; the catch keeps a failed
            // cast from stopping deduplication.
            try {
                if (kvStringArr.size() > 0) {
                    for (ReportParams i : kvStringArr) {
                        Logger2.logItem(TAGS, (ProfileStringItem) i.data,
                                "before remove duplicate");
                    }
                }
            } catch (Throwable e) {
                // 仅用于日志，忽略异常
            }

            // The input list now serves as the output buffer for the integer pass.
            arr.clear();

            // Collections.sort is stable, so entries with the same key keep their queue order and
            // the last one in each run is the newest write.
            Collections.sort(kvArr, new Comparator() {
                // 用于参数的重复处理
                @Override
                public int compare(Object o1, Object o2) {
                    return compareKvEntries((ReportParams) o1, (ReportParams) o2);
                }

                public int compareKvEntries(ReportParams arg1, ReportParams arg2) {
                    boolean isArg1KvItem = arg1.data instanceof KvItem;
                    boolean isArg2KvItem = arg2.data instanceof KvItem;

                    // Entries without a KvItem sort before every KvItem entry.
                    if (!isArg1KvItem && !isArg2KvItem) {
                        return 0;
                    } else if (!isArg1KvItem && isArg2KvItem) {
                        return -1;
                    } else if (isArg1KvItem && !isArg2KvItem) {
                        return 1;
                    }

                    KvItem item1 = (KvItem) arg1.data;
                    KvItem item2 = (KvItem) arg2.data;

                    return item1.key - item2.key;
                }
            });

            int end = kvArr.size() - 1;
            // Item i is kept only when the next item has a different key. Example: queue order 7a,
            // 3, 7b sorts to 3, 7a, 7b. Here 3 is kept, 7a is skipped because 7b follows it, and
            // 7b is appended after the loop.
            for (int i = 0; i < end; i++) {
                ReportParams item1 = kvArr.get(i);
                ReportParams item2 = kvArr.get(i + 1);

                KvItem kvItem1 = null;
                KvItem kvItem2 = null;

                if (item1.data instanceof KvItem)
                    kvItem1 = (KvItem) item1.data;
                if (item2.data instanceof KvItem)
                    kvItem2 = (KvItem) item2.data;

                // A non-KvItem entry followed by another entry is dropped here.
                if (kvItem1 == null && kvItem2 != null) {
                    continue;
                } else if (kvItem1 != null && kvItem2 == null) {
                    arr.add(item1);
                    continue;
                } else if (kvItem1 == null && kvItem2 == null) {
                    continue;
                }
                //去重的核心
                if (kvItem1.key != kvItem2.key) {
                    arr.add(item1);
                }

            }

            // end is -1 for an empty list, so nothing is appended; otherwise the last element is
            // always kept, since no later duplicate can follow it.
            if (end >= 0) {
                arr.add(kvArr.get(end));
            }
            out.addAll(arr);
            // kvArr is emptied so the string pass can reuse it as its output buffer.
            kvArr.clear();
        }

        // String报告去重
        {
            // Applies the same stable sort and keep-the-last rule, ordering by tagKey with
            // String.compareTo.
            Collections.sort(kvStringArr, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareStrEntries((ReportParams) o1,
                            (ReportParams) o2);
                }

                public int compareStrEntries(ReportParams arg1,
                                             ReportParams arg2) {
                    boolean isArg1KvItem = arg1.data instanceof ProfileStringItem;
                    boolean isArg2KvItem = arg2.data instanceof ProfileStringItem;

                    if (!isArg1KvItem && !isArg2KvItem) {
                        return 0;
                    } else if (!isArg1KvItem && isArg2KvItem) {
                        return -1;
                    } else if (isArg1KvItem && !isArg2KvItem) {
                        return 1;
                    }

                    ProfileStringItem item1 = (ProfileStringItem) arg1.data;
                    ProfileStringItem item2 = (ProfileStringItem) arg2.data;

                    return item1.tagKey.compareTo(item2.tagKey);
                }

            });

            int end = kvStringArr.size() - 1;
            for (int i = 0; i < end; i++) {
                ReportParams item1 = kvStringArr.get(i);
                ReportParams item2 = kvStringArr.get(i + 1);

                ProfileStringItem kvItem1 = null;
                ProfileStringItem kvItem2 = null;

                if (item1.data instanceof ProfileStringItem)
                    kvItem1 = (ProfileStringItem) item1.data;

                if (item2.data instanceof ProfileStringItem)
                    kvItem2 = (ProfileStringItem) item2.data;

                if (kvItem1 == null && kvItem2 != null) {
                    continue;
                } else if (kvItem1 != null && kvItem2 == null) {
                    kvArr.add(item1);
                    continue;
                } else if (kvItem1 == null && kvItem2 == null) {
                    continue;
                }

                // When equal tagKeys sit next to each other, only the later one survives.
                if (!kvItem1.tagKey.equals(kvItem2.tagKey)) {
                    kvArr.add(item1);
                }
            }

            if (end >= 0) {
                kvArr.add(kvStringArr.get(end));
            }

            Log.d(TAGS, "log report arr after remove duplicate");
            try {
                if (kvArr.size() > 0) {
                    for (ReportParams i : kvArr) {
                        Logger2.logItem(TAGS, (ProfileStringItem) i.data,
                                "after remove duplicate");
                    }
                }
            } catch (Throwable e) {
                // 仅用于日志，忽略异常
            }

            out.addAll(kvArr);
        }

        return out;
    }

    /**
     * Holder idiom: the instance is built when this class is first initialized, on the first
     * getInstance call, and JVM class initialization makes that thread-safe.
     */
    static class KvProfileServiceHolder {
        private static KvProfileService instance = new KvProfileService();
    }

}
