/*
 * Holds one process-wide instance that decides where on-screen keyboard key-position data and key
 * layouts come from, chosen per call by a mode: 1 uses the built-in default providers, 2 fetches
 * data online through a pluggable net helper, then decrypts it with SM4, parses it and wraps it in
 * a RemoteKeyPositionProvider, and 3 uses a caller-supplied provider, falling back to the default.
 * Results reach the caller only through callbacks, with a status code where 0 means success.
 * Per-mode session records with an expiry time decide whether cached data is cleared and the
 * keyboard is laid out again. mLock guards the providers and the net helper, while the session
 * table and the context cache each use their own monitor.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import Protocol.Keyboard.CSGetKeyPosition;
import Protocol.Keyboard.EncryptInfo;
import Protocol.Keyboard.KeyPositionContent;
import Protocol.Keyboard.KeyPositionList;
import Protocol.Keyboard.KeyboardPosition;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.tencent.tmf.gm.Sm4;
import com.tencent.tmf.gm.SmBase;
import com.tencent.tmf.keyboard.common.KeyPosition;
import com.tencent.tmf.keyboard.common.KeyboardInputType;
import com.tencent.tmf.keyboard.common.annotation.ResKeyboardConfigMode;
import com.tencent.tmf.keyboard.config.AbsKeyboardLayoutProvider;
import com.tencent.tmf.keyboard.config.AbstractKeyPositionProvider;
import com.tencent.tmf.keyboard.config.DefaultKeyPositionProvider;
import com.tencent.tmf.keyboard.config.DefaultKeyboardLayoutProvider;
import com.tencent.tmf.keyboard.config.ICustomHelper;
import com.tencent.tmf.keyboard.config.IKeyPositionDataChangeCallback;
import com.tencent.tmf.keyboard.config.IKeyboardLayoutChangeCallback;
import com.tencent.tmf.keyboard.config.IRemoteConfigDataHelper;
import com.tencent.tmf.keyboard.net.IGetKeyPositionDataNetHelper;
import com.tencent.tmf.keyboard.net.INetCallback;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * 负责管理所有和客户自定义相关的数据：
 * <li/>键盘按键数据配置方式管理；
 * <li/>键盘按键布局配置方式管理；
 * <li/>远端密钥下载助手；
 * <li/>密钥刷新频率配置管理；
 * <li/>自定义的密钥位置提供器；
 * <li/>自定义的密钥布局提供器；
 * </ul>
 */
class CustomConfigManager implements ICustomHelper, IRemoteConfigDataHelper {

    /**
     * Guards the provider soft references and mNetHelper; the two volatile mode fields are read
     * and written outside it.
     */
    private final Object mLock = new Object();

    /**
     * 核心键盘数据配置方式：默认本地-系统默认提供。
     */
    private volatile int mKeyboardDataConfigMode = 1;

    /**
     * 核心键盘数据布局配置方式：默认本地-系统默认提供。
     */
    private volatile int mKeyboardLayoutConfigMode = 1;

    /**
     * 用户自定义的键盘数据提供器。
     */
    private SoftReference<AbstractKeyPositionProvider> mCustomPositionProvider = null;

    /**
     * 用户自定义的键盘布局提供器。
     */
    private SoftReference<AbsKeyboardLayoutProvider> mCustomLayoutProvider = null;

    /**
     * Set only after a successful online fetch; if the collector clears it, mode 2 sees no
     * provider and fetches again.
     */
    private SoftReference<RemoteKeyPositionProvider> mRemoteKeyPositionProvider;

    /**
     * 在线拉取密钥位置信息的助手。
     */
    private IGetKeyPositionDataNetHelper mNetHelper = null;
    /**
     * 存储当前合法session数据，允许多个业务场景使用。
     */
    private final SparseArray<SessionRecord> mSessions = new SparseArray<>();

    /**
     * 线上数据更新频率。
     */
    private int mUpdateKeyPositionFrequency = 600000;

    /**
     * 缓存上下文。
     */
    private final ArrayList<String> mContextCaches = new ArrayList<>();

    /**
     * 默认密钥位置提供器。
     */
    private final AbstractKeyPositionProvider mDefaultPositionProvider = new DefaultKeyPositionProvider();

    /**
     * 默认键盘布局提供器。
     */
    private final AbsKeyboardLayoutProvider mDefaultLayoutProvider = new DefaultKeyboardLayoutProvider();

    /**
     * The only instance is the one built in Holder.
     */
    private CustomConfigManager() {
    }

    /**
     * The instance is created when Holder is first initialised, on the first call here; the JVM's
     * class initialisation makes that creation happen once even across threads.
     */
    static CustomConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    // 对外接口，设置自定义数据提供器
    @Override
    public void customKeyPositionProvider(@NonNull AbstractKeyPositionProvider provider) {
        synchronized (mLock) {
            // Only a soft reference is kept, so if the caller holds no strong reference the
            // provider can be collected, and mode 3 then falls back to mDefaultPositionProvider.
            mCustomPositionProvider = new SoftReference<>(provider);
        }
    }

    // 对外接口，设置当前密钥数据提供策略
    @Override
    public void setKeyboardDataConfigMode(@ResKeyboardConfigMode int mode) {
        // Not validated: a value other than 1, 2 or 3 makes getKeyPositionProvider return without
        // calling the callback.
        mKeyboardDataConfigMode = mode;
    }

    // 对外接口，设置自定义键盘布局提供器
    @Override
    public void customKeyboardLayoutProvider(@NonNull AbsKeyboardLayoutProvider provider) {
        synchronized (mLock) {
            mCustomLayoutProvider = new SoftReference<>(provider);
        }
    }

    // 对外接口，设置当前键盘布局提供策略
    @Override
    public void setKeyboardLayoutConfigMode(@ResKeyboardConfigMode int mode) {
        // Mode 2 has no remote layout and is served by the default layout, the same as mode 1.
        mKeyboardLayoutConfigMode = mode;
    }

    /**
     * 对外接口，设置线上密钥拉取频率
     *
     * @param frequency 频率单位，毫秒
     */
    @Override
    public void setUpdateKeyPositionFrequency(@IntRange(
            from = 300000L, to = Integer.MAX_VALUE) int frequency) {
        // Read only when a session record is saved, so records that already exist keep their old
        // expiry; the default 600000 ms is ten minutes.
        mUpdateKeyPositionFrequency = frequency;
    }

    /**
     * 对外接口，配置拉取远端密钥数据的助手
     *
     * @param helper 读取密钥文件方式提供助手
     */
    @Override
    public void setFetchRemoteConfigDataNetHelper(IGetKeyPositionDataNetHelper helper) {
        synchronized (mLock) {
            mNetHelper = helper;
        }
    }

    /**
     * 核心接口，数据提供，外部配置
     *
     * @param type         密钥场景
     * @param sessionId    自定义标记，一般为业务id，开发者可自由确定是否使用及使用值,
     *                     内部数据主要用于判断前后2次是否为同一种业务，相当于一个标记
     * @param mode         数据配置方式，-1 表示使用当前配置的方式
     * @param dataCallback 密钥提供完成通知
     */
    void getKeyPositionProvider(@ResKeyboardConfigMode int mode, int sessionId, KeyboardInputType type,
            @NonNull IKeyPositionDataChangeCallback dataCallback) {
        // 进行密钥数据获取
        int realMode = (mode == -1) ? mKeyboardDataConfigMode : mode;

        // 判断是否需要更新密钥数据
        boolean needRefreshData = checkUpdateKeyPosition(realMode, sessionId);
        Log.i("CustomKeyboard", "needRefreshData = " +  needRefreshData + ", sessionId = " + sessionId);

        AbstractKeyPositionProvider provider = null;
        // needRefreshData is used by modes 2 and 3, while mode 1 repeats the same check inside
        // provideDefaultKeyPositionData.
        switch (realMode) {
            case 1:
                // 默认密钥数据读取方式
                provideDefaultKeyPositionData(sessionId, type, dataCallback);
                break;

            case 2:
                // 线上密钥获取方式，优先读取之前由远端拉取的数据提供器
                synchronized (mLock) {
                    // The collector may clear the reference between the two get() calls; provider
                    // then stays null and the code falls through to an online fetch.
                    if (mRemoteKeyPositionProvider != null && mRemoteKeyPositionProvider.get() != null) {
                        provider = mRemoteKeyPositionProvider.get();
                    }
                }

                // 当前数据有效且无需更新
                if ((!needRefreshData) && (provider != null) && provider.checkKeyPositionData(type)) {
                    // Cached remote data is reused only if the session is fresh and the data was
                    // fetched for the same input type, e.g. data fetched for NUMERIC forces a new
                    // fetch when NONE is requested.
                    dataCallback.provideKeyPosition(0, provider);
                } else {
                    // 在线拉取密钥数据
                    fetchKeyPositionDataOnline(sessionId, type, dataCallback);
                }
                // Mode 2's session record is written only after a successful fetch, so each failed
                // fetch leaves the next call needing a refresh.
                break;

            case 3:
                // 自定义数据提供器读取方式
                synchronized (mLock) {
                    // 读取用户自定义的密钥提供器
                    if (mCustomPositionProvider != null && mCustomPositionProvider.get() != null) {
                        provider = mCustomPositionProvider.get();
                    }
                }
                if (provider == null) {
                    // 这里的目的是保证getKeyPositions接口正常不返回NULL。
                    provider = mDefaultPositionProvider;
                }

                // The record is stored under mode 3's key; a second call with the same sessionId
                // before expiry skips the cache clear and the relayout.
                if (needRefreshData) {
                    // 数据需要更新：清除缓存、记录session并通知重新布局
                    provider.clearCaches();
                    saveSessionExpireTime(realMode, sessionId);
                    // Relayout is requested before the provider is handed over, so the callback
                    // sees the cleared caches before the new data.
                    dataCallback.doRelayout();
                }

                // 设置当前场景
                provider.setInputType(type);
                // 提供密钥信息
                dataCallback.provideKeyPosition(0, provider);
                break;

            // Unknown modes end here without invoking the callback.
            default:
                break;
        }
    }

    /**
     * 核心接口，数据提供，外部配置
     *
     * @param dataCallback 键盘布局提供后的回调
     */
    void getKeyLayoutProvider(@ResKeyboardConfigMode int mode, KeyboardInputType type,
            @NonNull IKeyboardLayoutChangeCallback dataCallback) {

        // 进行密钥数据获取
        int realMode = (mode == -1) ? mKeyboardLayoutConfigMode : mode;

        switch (realMode) {
            // Falls through on purpose: mode 2 has no layout of its own and shares mode 1's
            // default layout.
            case 2:
                // 布局使用默认本地策略
            case 1:
                // 使用默认布局数据
                mDefaultLayoutProvider.setInputType(type);
                dataCallback.provideKeyLayout(mDefaultLayoutProvider);
                break;

            case 3:
                // 自定义布局提供器读取方式
                AbsKeyboardLayoutProvider provider = null;
                synchronized (mLock) {
                    // 读取用户自定义的布局提供器
                    if (mCustomLayoutProvider != null && mCustomLayoutProvider.get() != null) {
                        provider = mCustomLayoutProvider.get();
                    }
                }

                if (provider == null) {
                    // 这里的目的是保证布局提供器不为NULL。
                    provider = mDefaultLayoutProvider;
                }

                // 设置当前场景
                provider.setInputType(type);
                // 提供布局信息
                dataCallback.provideKeyLayout(provider);
                break;

            default:
                // Unknown layout modes invoke no callback.
                break;
        }
    }

    /**
     * 检查对应配置方式下记录的sessionId是否仍然有效。
     *
     * @return 找不到记录、ID不匹配或已过期时返回true，表示需要更新。
     */
    private boolean checkUpdateKeyPosition(int mode, int sessionId) {
        // Each mode has its own record, so a fresh mode-1 session does not make mode 2 or mode 3
        // fresh.
        SessionRecord record = getSessionRecord(mode);
        // 没有记录时需要更新
        if (record == null) {
            return true;
        }

        // check freshness.
        return !record.isFreshRecord(sessionId);
    }

    private SessionRecord getSessionRecord(int mode) {
        synchronized (mSessions) {
            return mSessions.get(mode, null);
        }
    }

    /**
     * 记录对应配置方式下的sessionId及其过期时间。
     */
    private void saveSessionExpireTime(int mode, int sessionId) {
        synchronized (mSessions) {
            // Expiry is measured on uptimeMillis, which does not advance during deep sleep; e.g.
            // uptime 1000000 with frequency 600000 expires at 1600000.
            mSessions.put(mode, new SessionRecord(sessionId, SystemClock.uptimeMillis() + mUpdateKeyPositionFrequency));
        }
    }

    /**
     * Detaches the callback so a response that arrives late does not reach the old callback;
     * providers, sessions and cached contexts are kept.
     */
    void release() {
        synchronized (mLock) {
            if (mNetHelper != null) {
                mNetHelper.setCallback(null);
            }
        }
    }

    /**
     * 密钥位置信息在线拉取
     *
     * @param sessionId id
     * @param inputType 类型
     * @param callback  回调
     */
    private void fetchKeyPositionDataOnline(int sessionId, KeyboardInputType inputType,
            IKeyPositionDataChangeCallback callback) {
        IGetKeyPositionDataNetHelper netHelper;
        synchronized (mLock) {
            netHelper = mNetHelper;
        }

        if (netHelper == null) {
            // Code 10 means no net helper is configured; no relayout is requested in this case.
            callback.provideKeyPosition(10, null);
            return;
        }

        // 重建布局
        callback.doRelayout();

        CSGetKeyPosition req = new CSGetKeyPosition();
        // Request codes: NUMERIC maps to 1, CN_ID_CARD to 2, and every other input type to 0.
        switch (inputType) {
            case NUMERIC:
                req.inputType = 1;
                break;
            case CN_ID_CARD:
                req.inputType = 2;
                break;
            default:
                req.inputType = 0;
                break;
        }
        // 支持的加密方式：1 为 SM4 CBC，2 为 SM4 ECB
        req.supportEncryptType = new ArrayList<>();
        // Advertises both decrypt branches handled below: 1 for CBC with key and IV, 2 for ECB
        // with key only.
        req.supportEncryptType.add(1);
        req.supportEncryptType.add(2);

        // The request and the callback must be set before execute() at the end, which starts the
        // exchange.
        netHelper.setRequest(new IGetKeyPositionDataNetHelper.GetKeyPositionRequest(req));

        netHelper.setCallback(new INetCallback<IGetKeyPositionDataNetHelper.GetKeyPositionResult>() {
            @Override
            public void onNetEnd(IGetKeyPositionDataNetHelper.GetKeyPositionResult result) {
                // Every exit from this callback reports a code and then clears the helper's
                // callback, so the helper never keeps calling this one-shot listener.
                if ((result == null) || (result.mResp == null)) {
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }

                // Nonzero server results map to status codes: 1 becomes 11, 2 becomes 12, any
                // other value becomes 6.
                int ret = result.mResp.ret;
                if (ret != 0) {
                    int code = 6;
                    switch (ret) {
                        case 1:
                            code = 11;
                            break;
                        case 2:
                            code = 12;
                            break;

                        default:
                            break;
                    }
                    callback.provideKeyPosition(code, null);
                    netHelper.setCallback(null);
                    return;
                }

                // start process parameters
                // 1. context。
                byte[] context = result.mResp.context;
                // The context is required because it later serves as the key for rejecting a
                // response that was already used.
                if ((context == null) || context.length <= 0) { // we need context;
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }

                byte[] data = result.mResp.encryptedBytes;
                if ((data == null) || (data.length <= 0)) {
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }

                // 2. 解析密钥信息。
                EncryptInfo info = result.mResp.encryptInfo;
                if (info == null) {  // 数据不合法
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }

                // 加密数据必须提供密钥，CBC模式还需要提供向量。
                if ((info.encryptType != 0)
                        && ((info.keys == null) || (info.keys.length <= 0))) {
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }
                // CBC (type 1) also needs an IV; ECB (type 2) does not.
                if ((info.encryptType == 1)
                        && ((info.ivs == null) || (info.ivs.length <= 0))) {
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }

                // 3. 进行解密
                byte[] dataResult = data;
                if (info.encryptType == 1) {
                    SmBase.SmResult db = Sm4.sm4DecryptCBC(info.keys, info.ivs, data);
                    if (db.ret != 0) {
                        // Code 17 reports a failed SM4 decryption; the same code is used for CBC
                        // and ECB.
                        callback.provideKeyPosition(17, null);
                        netHelper.setCallback(null);
                        return;
                    }
                    dataResult = db.data;
                } else {
                    if (info.encryptType == 2) {
                        SmBase.SmResult db = Sm4.sm4DecryptECB(info.keys, data);
                        if (db.ret != 0) {
                            callback.provideKeyPosition(17, null);
                            netHelper.setCallback(null);
                            return;
                        }
                        dataResult = db.data;
                    }
                }

                // 4. 转化为结构化数据。
                KeyboardPosition keyboardPosition = new KeyboardPosition();
                // Parses the decrypted bytes into keyboardPosition; the payload checks below rely
                // on the lists this fills in.
                JceStructUtil.getJceStruct(dataResult, keyboardPosition, false);

                // Numeric and ID-card input need only the number list; NONE needs all three lists
                // to be non-empty; any other input type fails with -1.
                if (KeyboardInputType.isNumericInputType(inputType) || (KeyboardInputType.isCnIDCardInputType(inputType))) {
                    if (!checkKeyPositionListJce(keyboardPosition.numberKeyPosition)) {
                        callback.provideKeyPosition(-1, null);
                        netHelper.setCallback(null);
                        return;
                    }
                } else if (inputType == KeyboardInputType.NONE) {
                    /*
                      核心密钥信息数据都不为空：数字键盘、字母键盘、符号键盘的数据必须都不为空
                     */
                    boolean isRemoteKeyPositionEmptyValid = checkKeyPositionListJce(keyboardPosition.numberKeyPosition)
                            && checkKeyPositionListJce(keyboardPosition.letterKeyPosition)
                            && checkKeyPositionListJce(keyboardPosition.symbolKeyPosition);
                    if (!isRemoteKeyPositionEmptyValid) {
                        callback.provideKeyPosition(-1, null);
                        netHelper.setCallback(null);
                        return;
                    }
                } else {
                    callback.provideKeyPosition(-1, null);
                    netHelper.setCallback(null);
                    return;
                }

                // 5. 进行上下文校验。
                String contextString = new String(context);

                // A context seen before, or one that decodes to empty, is rejected with code 5, so
                // the same response cannot be applied twice.
                if (!saveContext(contextString)) {
                    // 无法存储
                    callback.provideKeyPosition(5, null);
                    netHelper.setCallback(null);
                    return;
                }

                // 6. 开始从结构化数据中生成按键数据信息
                RemoteKeyPositionProvider remoteKeyPositionProvider = new RemoteKeyPositionProvider();
                remoteKeyPositionProvider.setInputType(inputType);
                remoteKeyPositionProvider.setContext(context);
                remoteKeyPositionProvider.setLetters(genKeyPositionFromJce(keyboardPosition.letterKeyPosition),
                        keyboardPosition.letterKeyPosition.isFullKeyboardPosition);
                remoteKeyPositionProvider.setDigits(genKeyPositionFromJce(keyboardPosition.numberKeyPosition),
                        keyboardPosition.numberKeyPosition.isFullKeyboardPosition);
                remoteKeyPositionProvider.setSymbols(genKeyPositionFromJce(keyboardPosition.symbolKeyPosition),
                        keyboardPosition.symbolKeyPosition.isFullKeyboardPosition);

                // 更新sessionId的有效期。
                saveSessionExpireTime(2, sessionId);
                synchronized (mLock) {
                    mRemoteKeyPositionProvider = new SoftReference<>(remoteKeyPositionProvider);
                }

                // 提供密钥数据
                callback.provideKeyPosition(0, mRemoteKeyPositionProvider.get());
                netHelper.setCallback(null);
            }
        });

        // start process
        netHelper.execute();
    }

    /**
     * 默认密钥数据提供方式。
     *
     * @param callback 数据提供通知回调
     */
    private void provideDefaultKeyPositionData(int sessionId, KeyboardInputType type,
            @NonNull IKeyPositionDataChangeCallback callback) {
        // 实现sessionId的时效有效性检测，过时需要强制更新。
        if (checkUpdateKeyPosition(1, sessionId)) {
            // Runs only when the mode-1 session is missing, expired or different, so repeat calls
            // within the window keep the caches and request no relayout.
            mDefaultPositionProvider.clearCaches();
            saveSessionExpireTime(1, sessionId);
            callback.doRelayout();
        }
        mDefaultPositionProvider.setInputType(type);
        callback.provideKeyPosition(0, mDefaultPositionProvider);
    }

    /**
     * 存储context文件。
     * <p>
     * 同一个context同一时间仅在本地缓存中存储一份。
     */
    private boolean saveContext(String result) {
        // Empty or null context strings count as unsavable.
        if (TextUtils.isEmpty(result)) {
            return false;
        }

        synchronized (mContextCaches) {
            if (mContextCaches.contains(result)) {
                return false;
            }
            mContextCaches.add(result);
        }
        return true;
    }

    /**
     * One per config mode: the sessionId it was saved for, its expiry and its creation time, all
     * in uptimeMillis.
     */
    static final class SessionRecord {

        SessionRecord(int sessionId, long expireTime) {
            this.mSessionId = sessionId;
            this.mExpireTime = expireTime;
            this.mAddTime = SystemClock.uptimeMillis();
        }

        /**
         * 有效记录：两个id都不为-1且一致，并且未过期。
         */
        final boolean isFreshRecord(int sessionId) {
            // A sessionId of -1 on either side is never fresh, so passing -1 forces a refresh on
            // every call.
            boolean validSession = (mSessionId != -1)
                    && (sessionId != -1) && (mSessionId == sessionId);
            long now = SystemClock.uptimeMillis();
            // Both bounds are strict; e.g. a record created at 5000 with expiry 605000 is stale
            // when checked at 5000 and fresh at 5001 if the ids match.
            return validSession && (now < mExpireTime) && (now > mAddTime);
        }

        int mSessionId;
        long mExpireTime;
        long mAddTime;
    }

    /**
     * 验证列表不为空。
     */
    private boolean checkKeyPositionListJce(KeyPositionList list) {
        return ((list != null) && (list.positionList != null) && (!list.positionList.isEmpty()));
    }

    /**
     * Returns null for a missing or empty list; otherwise builds one KeyPosition per entry in list
     * order.
     */
    private List<KeyPosition> genKeyPositionFromJce(KeyPositionList list) {
        if (!checkKeyPositionListJce(list)) {
            return null;
        }
        List<KeyPosition> result = new ArrayList<>();
        for (KeyPositionContent content : list.positionList) {
            KeyPosition.KeyPositionBuilder kb = new KeyPosition.KeyPositionBuilder(content.primaryKeyCode);
            // 处理字符串
            kb.setDisplayContent(content.display, -1, -1);

            // 转换成char
            char lowercase = (char) content.lowercaseChar;
            char uppercase = (char) content.uppercaseChar;
            // The lowercase and uppercase values are cast to char before they are stored as the
            // key's characters.
            kb.setMagicChar(lowercase, uppercase);
            result.add(kb.build());
        }
        return result;
    }

    /**
     * 远端密钥位置信息提供器
     */
    static class RemoteKeyPositionProvider extends AbstractKeyPositionProvider {
        /*
          是否是完整键盘。控制显示逻辑
         */
        boolean isFullLetterKeyboard = false;
        /**
         * Set by the setters from the server's full-keyboard flag; when false, function keys are
         * appended on each read.
         */
        boolean isFullNumberKeyboard = false;
        boolean isFullSymbolKeyboard = false;

        @Override
        public List<KeyPosition> provideLetterKeyBoardPositions(Context context) {
            // 对密钥位置信息做copy
            List<KeyPosition> result;
            synchronized (mLetters) {
                // Copies under the list's monitor so that adding function keys, or any change by
                // the caller, leaves the stored list untouched.
                result = mLetters.isEmpty() ? new ArrayList<KeyPosition>() : new ArrayList<>(mLetters);
            }
            // Function keys are added only to a non-empty list that the server did not mark as
            // full.
            if (!result.isEmpty() && !isFullLetterKeyboard) {
                appFnKeyItemForLetterKeyboard(result, context);
            }
            return result;
        }

        @Override
        public List<KeyPosition> provideNumberKeyBoardPositions(Context context) {
            List<KeyPosition> result;
            synchronized (mNumbers) {
                result = mNumbers.isEmpty() ? new ArrayList<KeyPosition>() : new ArrayList<>(mNumbers);
            }
            if (!result.isEmpty() && !isFullNumberKeyboard) {
                appFnKeyItemForNumberKeyboard(result, context);
            }
            return result;
        }

        @Override
        public List<KeyPosition> provideSymbolKeyBoardPositions(Context context) {
            List<KeyPosition> result;
            synchronized (mSymbols) {
                result = mSymbols.isEmpty() ? new ArrayList<KeyPosition>() : new ArrayList<>(mSymbols);
            }
            if (!result.isEmpty() && !isFullSymbolKeyboard) {
                appFnKeyItemForSymbolKeyboard(result, context);
            }
            return result;
        }

        /**
         * Null or empty input is ignored and leaves the earlier contents and flag in place.
         */
        void setLetters(List<KeyPosition> list, boolean isFullKeyboard) {
            // 数据不合法
            if ((list == null) || list.isEmpty()) {
                return;
            }
            this.isFullLetterKeyboard = isFullKeyboard;
            synchronized (mLetters) {
                mLetters.clear();
                mLetters.addAll(list);
            }
        }

        void setDigits(List<KeyPosition> list, boolean isFullKeyboard) {
            // 数据不合法
            if ((list == null) || list.isEmpty()) {
                return;
            }
            this.isFullNumberKeyboard = isFullKeyboard;
            synchronized (mNumbers) {
                mNumbers.clear();
                mNumbers.addAll(list);
            }
        }

        void setSymbols(List<KeyPosition> list, boolean isFullKeyboard) {
            // 数据不合法
            if ((list == null) || list.isEmpty()) {
                return;
            }
            this.isFullSymbolKeyboard = isFullKeyboard;
            synchronized (mSymbols) {
                mSymbols.clear();
                mSymbols.addAll(list);
            }
        }

        /**
         * Compares against the input type stored through setInputType, which the fetch sets to the
         * type it requested.
         */
        @Override
        public boolean checkKeyPositionData(KeyboardInputType type) {
            // 线上拉取时记录当前的type，最后判定是否使用该类型数据处理
            return (mCurrInputType == type);
        }

        /**
         * Only the enclosing manager creates instances, after a successful fetch.
         */
        private RemoteKeyPositionProvider() {
        }
    }

    /**
     * Interface fields are implicitly public static final, so INSTANCE is built once, when Holder
     * is first initialised.
     */
    interface Holder {

        CustomConfigManager INSTANCE = new CustomConfigManager();
    }
}
