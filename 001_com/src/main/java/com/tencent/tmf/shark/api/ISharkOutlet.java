/*
 * Serves as the host-side adapter that a Shark client subclasses to supply app metadata and
 * receive connection callbacks, and it also persists Shark state on the client's behalf. Many
 * storage methods follow one path: serialize (JCE to UTF-8 bytes, or a plain string), encode
 * through sharkDao.codec, then write the result into sharkDao.prefs under a fixed key; the
 * matching getters read that key, decode, and parse back. The structured getters return null when
 * any of these stages yields nothing. GUID and VidTicket copies also go to external storage
 * through SharkDao helpers, and the SharkDao built in the constructor is the state that every
 * storage method shares.
 */
package com.tencent.tmf.shark.api;

import Protocol.MBase.SCSharkConf;
import Protocol.MShark.CSRegist;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shark.ByteUtil;
import shark.FileUtils3;
import shark.Logger3;
import shark.SettingsStore;
import shark.SharkDao;

/**
 * Subclasses must supply the version name, channel, build number and the registration info for the
 * GUID; the remaining callbacks default to no-ops or fixed values, while the storage methods
 * already work through SharkDao.
 */
abstract public class ISharkOutlet {

	/**
	 * Shark配置
	 */
	protected SharkConfig mSharkConfig = null;


	/**
	 * Rejects a null config before anything else, so later getters such as onGetVidKey can
	 * dereference mSharkConfig without checks.
	 */
	public ISharkOutlet(String permiasionName, SharkConfig sharkConfig, int pid) {
		if (sharkConfig == null) {
			throw new IllegalArgumentException("ISharkOutlet(): sharkConfig must not be null!");
		}
		this.mSharkConfig = sharkConfig;
		// SharkDao receives this outlet before any subclass constructor body has run, so subclass
		// fields still hold their defaults if SharkDao calls overridden methods during its own
		// construction.
		sharkDao = new SharkDao(permiasionName, this, pid);
	}
	
	/**
	 * Assigned once by the constructor; every storage method below reaches prefs, codec, context
	 * and external files through it.
	 */
	private SharkDao sharkDao = null;
	
	public SharkConfig onGetSharkConfig() {
		return mSharkConfig;
	}

	/**
	 * 获取获取vid的标识符；
	 * @return 标识符
	 */
	public String onGetVidKey() {
		// The constructor's null check guarantees mSharkConfig is set here unless a subclass
		// reassigns the protected field.
		return mSharkConfig.getCustomId();
	}

	/**
	 * 是否支持Vid
	 */
	public boolean isSupportVid() {
		return true;
	}


    public interface IVidTicketListener {
        public void onGetCommonTicket(String vidTicket);
    }
    /**
     * A single listener slot: registering again replaces the previous listener, and registering
     * null turns off the notification in onSaveVidTicketToSdCard.
     */
    private IVidTicketListener vidTicketListener;

    /**
     * VidTicket 通知
     * @param vidTicketListener 保存VidTicket到sdcard成功后被通知
     */
    public void regVidTicketListener(IVidTicketListener vidTicketListener) {
        this.vidTicketListener = vidTicketListener;
    }

	/**
	 * 获取本地版本号
	 * 
	 * @return 版本号
	 */
	abstract public String onGetVersionName();
    
    /**
     * 获取渠道号
     */
    abstract public String onGetChannel();
    
    /**
     * 获取构建号
     */
    abstract public int onGetBuildNo();
	
	/**
	 * 判断当前设备是否存在 "SIM"
	 *
	 * @param context
	 * @return true: 存在;  false: 不存在
	 */
	public boolean hasSIM(Context context) {
		 TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 // Only SIM_STATE_ABSENT counts as having no SIM, so every other state, including unknown
		 // or not ready, reports true.
		 return manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * 获取 OpenIdTicket
	 * 
	 * @return 默认为null
	 */
	public String onGetOpenidTicket() {
		return null;
	}

	/**
	 * 获取WSGuid
	 * 
	 * @return 默认为null
	 */
	public String onGetWSGuid() {
		return null;
	}
	
	/**
	 * 获取当前使用的账号身份标识
	 * 
	 * @return 默认为0
	 */
	public long onGetAccountId() {
		return 0;
	}
	
	
	/**
	 * 获取LC
	 * 
	 * @return 默认为null
	 */
	public String onGetLC() {
		return null;
	}
	
    /**
     * 获取自定义的root状态
     * 
     * @return 默认为-9999
     */
    public int onGetCustomRootStatus() {
        return -9999;
    }
    
    /**
     * 判断是否使用"自定义"root状态
     */
    public boolean useCustomRootStatus() {
        return false;
    }
    
    /**
     * 上报Tcp 信息
     */
    public void onTcpInfoUpload(HashMap<String, String> initInfos) {
        return;
    }

    /**
     * 获取引导方式
     * 
     * @return 0: 默认
     */
    public int onGetBootType() {
        return 0;
    }

    /**
     * 获取真正的guid信息
     * 
     * @return CSRegist 对象
     */
    public abstract CSRegist onGetRealInfoOfGuid();
    
    
    /**
     * 网络连接结果的回调
     * 
     * @param connResult 结果信息
     * @param connType   连接类型
     */
    public void onHttpResult(int connResult, int connType) {}

    public void onTcpResult(int connResult, int connType) {}
    
    public void onConnectResult(int connResult, int connType) {}
    public void onConnectResult(int connResult, String ip,int port) {}


    /**
     * 把tcp的socket对象暴露出来,可以进行参数的调整
     * @param socket
     */
    public void onSocketCreate(Socket socket) {}

    /**
     * Tcp信道已连接
     */
    public void onTcpChannelConnected() {}

    /**
     * Tcp信道已关闭
     */
    public void onTcpChannelClosed() {}

    /**
     * 异常捕获的回调
     */
    public void handleCatchException(Thread t, Throwable e, String message, byte[] attachInfo) {}

    /**
     * 保存VidTicket到sdcard
     * 
     * @param vidTicket
     * @return 是否保存成功
     */
    public boolean onSaveVidTicketToSdCard(String vidTicket, boolean isval) {
        // A null ticket returns false without touching storage or the listener.
        if (vidTicket == null) {
            return false;
        }
        boolean saved = sharkDao.setVidTicketInSd(vidTicket);
        if (saved) {
            // The field is read once into a local, so a concurrent re-registration cannot change
            // it to null between the check and the call; the listener fires only after the
            // external-storage write reports success.
            IVidTicketListener listener = this.vidTicketListener;
            if (listener != null) {
                listener.onGetCommonTicket(vidTicket);
            }
        }
        return saved;
    }

    public String onGetVidTicketFromPhone(){
        // Reads the encoded ticket stored under key_vd; when nothing is stored, the empty default
        // goes to the codec, so the result for a missing entry is whatever decodeStringCompat
        // returns for it.
        String stored = sharkDao.prefs.getString("key_vd", "");
        String vidTicket = sharkDao.codec.decodeStringCompat(sharkDao.mContext, stored);
        Logger3.d("SharkDao", "[shark_vid] getVidTicketInPhone() vidTicket: " + vidTicket);
        return vidTicket;
    }
    
    public  String onGetVidTicketFromSdCard(){
        return sharkDao.getVidTicketInSd();
    }
    
    public void onSaveVidTicketToPhone(String result, boolean isVidTicketVailed) {
        if (result == null) {
            return;
        }
        // Uses the compat encoder to match the decodeStringCompat read in onGetVidTicketFromPhone;
        // the two must stay paired or stored tickets will not decode. If encoding yields null, the
        // previous value is left as it was.
        String encoded = sharkDao.codec.encodeStringCompat(sharkDao.mContext, result);
        if (encoded != null) {
            sharkDao.prefs.setString("key_vd", encoded);
            Logger3.d("SharkDao", "[shark_vid] setVidTicketInPhone() vidTicket: " + result);
        }
    }
    
    /**
     * 设置保存guid到手机上
     * 
     * @param result
     */
    public void onSaveGuidToPhone(String result) {
        if (result == null) {
            return;
        }
        Logger3.i("Inner_ISharkOutlet", "onSaveGuidToPhone() guid: " + result);
        // Compat encoding here pairs with the compat decode in onGetGuidFromPhone under the same
        // key_gd key.
        String encoded = sharkDao.codec.encodeStringCompat(sharkDao.mContext, result);
        if (encoded != null) {
            sharkDao.prefs.setString("key_gd", encoded);
        }
    }

    /**
     * 设置保存guid到手机上
     *
     * @param result
     * @param isval
     */
    public void onSaveGuidToPhone(String result, boolean isval) {
        onSaveGuidToPhone(result);
    }
    
    /**
     *  取手机上保存的guid
     * @return String
     */
    public String onGetGuidFromPhone() {
        String stored = sharkDao.prefs.getString("key_gd", "");
        String guid = sharkDao.codec.decodeStringCompat(sharkDao.mContext, stored);
        Logger3.i("Inner_ISharkOutlet", "onGetGuidFromPhone() guid: " + guid);
        return guid;
    }
    
    /**
     * sdcard
     * @param result
     */
    public void onSaveGuidToSdCard(String result, boolean isval) {
        onSaveGuidToSdCard(result);
    }

    public void onSaveGuidToSdCard(String result) {
        if (result == null) {
            return;
        }
        Logger3.i("Inner_ISharkOutlet", "onSaveGuidToSdCard() guid: " + result);
        if (result != null) {
            Context context = sharkDao.mContext;
            String encoded = sharkDao.codec.encodeStringCompat(context, result);
            if (encoded != null) {
                try {
                    // Without an external files directory the file copy is skipped, but the
                    // SettingsStore copy below is still attempted.
                    if (SharkDao.sdFilesDir != null) {
                        FileUtils3.write2File(new File(SharkDao.sdFilesDir, "sk_g" + sharkDao.getEnvSuffix() + ".dat"),
                                ByteUtil.stringToBytes(encoded), false);
                    }
                    // SettingsStore.save runs inside the log message, so this line is a real
                    // second write of the encoded GUID and not only logging. If the file write
                    // above throws, this save is skipped and the exception is only logged.
                    Logger3.i("SharkDao", "[shark_guid] setGuidInSd(), guid: " + result + " isSaved: "
                            + SettingsStore.save(context, sharkDao.getGuidFromSettings(), encoded));
                } catch (Throwable e) {
                    Logger3.f("SharkDao", "[shark_guid] setGuidInSd() exception: " + e, e);
                }
            }
        }
    }
    
    public String onGetGuidFromSdCard() {
        String guid = sharkDao.getGuidInSd2();
        Logger3.i("Inner_ISharkOutlet", "onGetGuidFromSdCard() guid: " + guid);
        return guid;
    }
    
    public void onSaveLastServerType(int type) {
        // Stored as a plain int without encoding; onGetLastServerType returns 0 when nothing was
        // saved.
        sharkDao.prefs.setInt("key_lst", type);
    }

    public int onGetLastServerType() {
        return sharkDao.prefs.getInt("key_lst", 0);
    }

    public void onSaveGuidUpdateCheckTimeMillis(long tm1) {
        Logger3.i("Inner_ISharkOutlet", "onSaveGuidUpdateCheckTimeMillis() timeMillis: " + tm1);
        // The time is stored as decimal text (1234 becomes "1234") and encoded with the non-compat
        // encodeString; the read goes through sharkDao.getCheckTime, which has to decode with the
        // matching variant.
        String value = Long.toString(tm1);
        String encoded = sharkDao.codec.encodeString(sharkDao.mContext, value);
        if (encoded != null) {
            sharkDao.prefs.setString("key_gd_ck_tm", encoded);
        }
    }

    public long onGetGuidUpdateCheckTimeMillis() {
        long tm1 = sharkDao.getCheckTime();
        Logger3.i("Inner_ISharkOutlet", "onGetGuidUpdateCheckTimeMillis() tm: " + tm1);
        return tm1;
    }
    /**
     * 必须序列化SCSharkConf类型
     * @param sharkConf
     */
    public void onSaveSharkConf(SCSharkConf sharkConf) {
        if (sharkConf != null) {
            // Serialization and encoding can each yield null, and either one ends the save
            // silently, leaving whatever was stored under key_s_c before.
            byte[] data = JceStructUtil.jceStructToUTF8ByteArray(sharkConf);
            if (data != null) {
                String encoded = sharkDao.codec.encodeBytes(sharkDao.mContext, data);
                if (encoded != null) {
                    sharkDao.prefs.setString("key_s_c", encoded);
                    Logger3.i("SharkDao", "[shark_conf]setSharkConf() succ");
                }
            }
        }
    }

    public SCSharkConf onGetSharkConf() {
        String stored = sharkDao.prefs.getString("key_s_c", "");
        byte[] data = sharkDao.codec.decodeBytes(sharkDao.mContext, stored);
        // Missing, undecodable or zero-length data returns null. Otherwise the bytes are parsed
        // into a fresh SCSharkConf, so reusing the template (newJce false) shares no state between
        // calls, and a parse failure also yields null.
        return data != null && data.length > 0 ? JceStructUtil.getJceStruct(data, new SCSharkConf(), false) : null;
    }

    //this guid 为CSRegist的序列化
    public void onSaveInfoOfGuid(CSRegist guid) {
        Logger3.i("Inner_ISharkOutlet", "onSaveInfoOfGuid()");
        if (guid != null) {
            // Same serialize, encode and store chain as onSaveSharkConf, here under key_g_i.
            byte[] data = JceStructUtil.jceStructToUTF8ByteArray(guid);
            if (data != null) {
                String encoded = sharkDao.codec.encodeBytes(sharkDao.mContext, data);
                if (encoded != null) {
                    sharkDao.prefs.setString("key_g_i", encoded);
                    Logger3.i("SharkDao", "[_guid]setInfoOfGuid() succ");
                }
            }
        }
    }

    public CSRegist onGetInfoSavedOfGuid() {
        Logger3.i("Inner_ISharkOutlet", "onGetInfoSavedOfGuid()");
        String stored = sharkDao.prefs.getString("key_g_i", "");
        byte[] data = sharkDao.codec.decodeBytes(sharkDao.mContext, stored);
        return data != null && data.length > 0 ? JceStructUtil.getJceStruct(data, new CSRegist(), false) : null;
    }
    // vid 为CSVIDBaseAndroidStruct的序列化
    public void onSaveInfoOfVid(CSVIDBaseAndroidStruct vid) {
        Logger3.i("Inner_ISharkOutlet", "onSaveInfoOfVid()");
        if (vid != null) {
            // Same serialize, encode and store chain as onSaveSharkConf, here under key_v_i.
            byte[] data = JceStructUtil.jceStructToUTF8ByteArray(vid);
            if (data != null) {
                String encoded = sharkDao.codec.encodeBytes(sharkDao.mContext, data);
                if (encoded != null) {
                    sharkDao.prefs.setString("key_v_i", encoded);
                    Logger3.i("SharkDao", "[_guid]setInfoOfVid() succ");
                }
            }
        }
    }

    public CSVIDBaseAndroidStruct onGetInfoSavedOfVid() {
        Logger3.i("Inner_ISharkOutlet", "onGetInfoSavedOfVid()");
        String stored = sharkDao.prefs.getString("key_v_i", "");
        byte[] data = sharkDao.codec.decodeBytes(sharkDao.mContext, stored);
        return data != null && data.length > 0 ? JceStructUtil.getJceStruct(data, new CSVIDBaseAndroidStruct(), false) : null;
    }


    /**
     * 必须序列化SecretKey类型
     * @param secretKey
     */
    public void onSaveSecretKey(SecretKey secretKey) {
        if (secretKey == null) {
            return;
        }
        // saveSecretKey2File defaults to false, so saving, loading and clearing secret keys are
        // all no-ops unless a subclass overrides it; until then onGetSecretKey always returns
        // null.
        boolean toFile = saveSecretKey2File();
        if (toFile) {
            // One entry per symmetric algorithm: the algorithm number is appended to the key
            // prefix, so keys for different algorithms never overwrite each other.
            String key = "key_yekterces" + secretKey.symmetricAlgo;
            if (TextUtils.isEmpty(secretKey.randomKey)) {
                // An empty or null random key means clear; remove2 runs inside the log call, so
                // this log line is the removal itself.
                Logger3.d("SharkDao", "[secret_key]setSecretKey(), clear ret: " + sharkDao.prefs.remove2(key));
            } else {
                // 格式: randomKey|sessionId
                String value = secretKey.randomKey + "|" + secretKey.sessionId;
                Logger3.i("SharkDao", "[secret_key]setSecretKey()");
                // encodeString here pairs with decodeString in onGetSecretKey.
                String encodeStr = sharkDao.codec.encodeString(sharkDao.mContext, value);
                if (encodeStr == null) {
                    Logger3.w("SharkDao", "[secret_key]setSecretKey(), encodeStr is null");
                } else {
                    // setString runs inside the log expression, so this log line is the actual
                    // write.
                    Logger3.d("SharkDao", "[secret_key]setSecretKey(),  ret: " + sharkDao.prefs.setString(key, encodeStr));
                }
            }
        }
    }

    public SecretKey onGetSecretKey(int symmetricAlgo) {
        boolean fromFile = saveSecretKey2File();
        SecretKey secretKey = null;
        if (fromFile) {
            String stored = sharkDao.prefs.getString("key_yekterces" + symmetricAlgo, "");
            String decoded = sharkDao.codec.decodeString(sharkDao.mContext, stored);
            if (!TextUtils.isEmpty(decoded)) {
                // Splits at the first '|': "abc|s1" gives randomKey "abc" and sessionId "s1",
                // while "|s1" (separator at 0) or "abc|" (separator last) leaves secretKey null,
                // so both parts must be non-empty.
                int sepIndex = decoded.indexOf("|");
                if (sepIndex > 0 && sepIndex < decoded.length() - 1) {
                    secretKey = new SecretKey();
                    secretKey.symmetricAlgo = symmetricAlgo;
                    secretKey.randomKey = decoded.substring(0, sepIndex);
                    secretKey.sessionId = decoded.substring(sepIndex + 1);
                }
            }
        }
        return secretKey;
    }

    public void onClearSecretKey(int symmetricAlgo) {
        boolean inFile = saveSecretKey2File();
        if (inFile) {
            // The removal runs inside the log expression, so deleting this line would stop the
            // clear.
            Logger3.w("SharkDao", "[shark_w][secret_key]clearSecretKey(), ret: "
                    + sharkDao.prefs.remove2("key_yekterces" + symmetricAlgo));
        }
    }

    /**
     * 是否把秘钥保存到文件
     * @return 默认为false
     */
    public boolean saveSecretKey2File() {
        return false;
    }

    /**
     * 保存HIPListInfo，validTime <= 0 或 addrList 为 null 时删除
     * @param key
     * @param validTime
     * @param addrList
     */
    public void onSaveHIPListInfo(String key, long validTime, List<String> addrList) {
        // A null key is logged and rejected before any storage is read.
        if (key == null) {
            Logger3.e("SharkDao", "[shark_e][ip_list]setHIPListInfo(), illeagal argument, key == null");
            return;
        }
        // A non-positive validTime or a null list turns the call into a delete of key.
        boolean isDelete = validTime <= 0L || addrList == null;
        Logger3.i("SharkDao", "[ip_list]setHIPListInfo(), op: " + (isDelete ? "[delete] " : "[set] ") + ", key: " + key);
        // The whole map is rebuilt: stored entries are copied in order, skipping null keys, null
        // values and entries whose isValid() is false, so each save also prunes expired entries
        // for every key.
        LinkedHashMap<String, HIPListInfo> oldMap = sharkDao.getAllHipListInfos();
        LinkedHashMap<String, HIPListInfo> newMap = new LinkedHashMap<>();
        for (Map.Entry<String, HIPListInfo> entry : oldMap.entrySet()) {
            String entryKey = entry.getKey();
            HIPListInfo entryValue = entry.getValue();
            if (entryKey != null && entryValue != null) {
                if (!entryValue.isValid()) {
                    Logger3.w("SharkDao", "[shark_w][ip_list]setHIPListInfo(), remove expired:\u3000" + entryKey);
                    continue;
                }
                newMap.put(entryKey, entryValue);
            }
        }
        if (isDelete) {
            newMap.remove(key);
        } else {
            // A new entry that is already invalid is not stored, and any still-valid older entry
            // under the same key then stays in place.
            HIPListInfo info = new HIPListInfo(validTime, addrList, false);
            if (info.isValid()) {
                newMap.put(key, info);
            }
        }
        // Drops at most one key per call, the first in iteration order: 10 valid stored entries
        // plus a new key give 11, the first is removed and 10 remain. Updating an existing key
        // keeps its original position, because LinkedHashMap put does not reorder keys.
        if (newMap.size() > 10) {
            List<String> keyList = new ArrayList<>(newMap.keySet());
            Logger3.i("SharkDao", "[ip_list]setHIPListInfo(), too manay, keyList: " + keyList);
            String firstKey = keyList.get(0);
            newMap.remove(firstKey);
            Logger3.i("SharkDao", "[ip_list]setHIPListInfo(), too manay, remove firstKey: " + firstKey);
        }
        // 格式: key,validTime,host#host...|key,validTime,host#host...
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, HIPListInfo> entry : newMap.entrySet()) {
            String entryKey = entry.getKey();
            HIPListInfo entryValue = entry.getValue();
            if (entryKey != null && entryValue != null) {
                long validTimeMills = entryValue.mValidTimeMills;
                // Entries that expired after the isValid pass are skipped as well, by comparing
                // the stored time directly with the clock.
                if (validTimeMills <= System.currentTimeMillis()) {
                    continue;
                }
                StringBuilder hostPorts = new StringBuilder();
                int index = 0;
                // Hosts are joined with '#' and entries with '|', so key "a" with expiry time T
                // and hosts h1:80 and h2:80 becomes "a,T,h1:80#h2:80".
                for (String hostPort : entryValue.mHostPortList) {
                    if (index > 0) {
                        hostPorts.append("#");
                    }
                    hostPorts.append(hostPort);
                    index++;
                }
                if (count > 0) {
                    builder.append("|");
                }
                builder.append(entryKey).append(",").append(validTimeMills).append(",").append(hostPorts.toString());
                count++;
            }
        }
        Logger3.i("SharkDao", "[ip_list]setHIPListInfo(), new size: " + count + ", before encode: " + builder.toString());
        String encoded = sharkDao.codec.encodeString(sharkDao.mContext, builder.toString());
        // If encoding fails, the old stored list stays unchanged, and the pruning done above is
        // lost along with the new entry.
        if (encoded == null) {
            Logger3.w("SharkDao", "[shark_w][ip_list]getEncodeString for HIPLists failed");
        } else {
            sharkDao.prefs.setString("key_hips", encoded);
        }
    }

    public HIPListInfo onGetHIPListInfo(String key) {
        // Each call reads and rebuilds every stored entry and returns null when key is absent.
        return sharkDao.getAllHipListInfos().get(key);
    }
    /**
     * 设置存储加解密器
     */
    public void setStorageCryptor(IStorageCryptor storageCryptor) {
        // Every codec call in this class goes through sharkDao.codec, so from the next call on
        // this cryptor applies to all of them.
        sharkDao.codec.cryptor = storageCryptor;
    }
    /**
     * 判断数据迁移是否完成
     * @param cmd
     * @return true: 完成，  false: 未完成
     */
    public boolean isDataMigrationDone(String cmd) {
        // One flag per command string, and a command that was never set reports false.
        return sharkDao.prefs.getBoolean("key_d_m_d" + cmd, false);
    }

    /**
     * 设置数据迁移完成
     * @param cmd
     * @param status true: 完成，  false: 未完成
     */
    public void  setDataMigrationDone(String cmd, boolean status) {
        sharkDao.prefs.setBoolean("key_d_m_d" + cmd, status);
    }

    public void setIPv4ReportFrequency(int ipV4ReportFrequency) {
        sharkDao.prefs.setInt("key_i_r_f_l", ipV4ReportFrequency);
    }

    public int getIPv4ReportFrequency(int defaultIPv4ReportFrequency) {
        // Returns the caller's default until a value has been stored; the value is kept without
        // encoding.
        return sharkDao.prefs.getInt("key_i_r_f_l", defaultIPv4ReportFrequency);
    }
}
