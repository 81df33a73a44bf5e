/*
 * Reads and writes the SDK's persisted identifiers and settings. Values are encoded with
 * CryptorUtil and stored in SharedPrefsStore, in external-storage files or in SettingsStore. Every
 * storage name gets the suffix from getEnvSuffix, so each server environment uses separate names.
 * The constructor fixes the package key and server index that all paths depend on, and sets the
 * static external directories.
 */
package shark;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.HIPListInfo;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.Shark;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * DAO : Data access object
 */
public final class SharkDao {

	public Context mContext = Shark.getAppContext();
	
	private String packageKey;

	public KeyValueStore prefs;
	public CryptorUtil codec;
	private ISharkOutlet outlet;
	/**
	 * Static, so each new SharkDao overwrites the directories seen by every instance; they stay
	 * null if the external storage lookup threw.
	 */
	public static File sdRootDir;
	public static File sdFilesDir;

	private int serverIndex;
	
	public SharkDao(String packageKey, ISharkOutlet outlet, int serverIndex) {

		this.packageKey = packageKey==null ? mContext.getPackageName() : packageKey;
		this.outlet = outlet;
		this.serverIndex = serverIndex;

		// For example, packageKey "com.demo" with serverIndex 1 gives the preferences file
		// "sk_com.demo_test".
		prefs = new SharedPrefsStore(mContext, "sk_" + this.packageKey + getEnvSuffix());
		codec = new CryptorUtil();

		try {
			sdRootDir = new File(Environment.getExternalStorageDirectory(), this.packageKey + getEnvSuffix());
			sdFilesDir = new File(sdRootDir, "files");
		} catch (Throwable e) {
			Logger3.error("SharkDao", "[shark_w]init: " + e, e);
		}
	}

	// ----------------------------------------------------------
	//
	// 读或写本地唯一标识
	//

	/**
	 * 优先从外部存储设备文件中读取唯一标识，
	 * 失败的话，再从Settings中读取 
	 * 
	 * @return null if not found
	 */
	public String getGuidInSd2() {
		// 1.从文件读取
		File sdFilesDir = SharkDao.sdFilesDir;
		if (sdFilesDir != null) {
			File guidFile = new File(sdFilesDir, "sk_g" + getEnvSuffix() + ".dat");
			byte[] guidBytes = FileUtils4.readFile(guidFile);
			// A missing read result, an exception while decoding, or an empty decoded string all
			// fall through to the settings lookup.
			if (guidBytes != null) {
				try {
					String tmp = ByteUtil.bytesToString(guidBytes);
					tmp = codec.decodeStringCompat(mContext, tmp);
					if (TextUtils.isEmpty(tmp) == false) {
						Logger3.info("SharkDao", "[shark_guid] getGuidInSd(), from file: " + tmp);
						return tmp;
					}
				} catch (Throwable e) {
					Logger3.error("SharkDao", "[shark_guid] getGuidInSd(), 1 exception: " + e, e);
				}
			}
		}
		// 2.从settings读取
		try {
			Context ctx = mContext;
			
			// The settings entry is looked up under the encoded key from getGuidFromSettings, not
			// under the raw key.
			String guid = SettingsStore.load(ctx, getGuidFromSettings());
			if (guid != null) {
			
				String tmp2 = codec.decodeStringCompat(ctx, guid);
				Logger3.info("SharkDao", "[shark_guid] getGuidInSd(), from settings: " + tmp2);
				return tmp2;
			}
		} catch (Throwable e) {
			Logger3.error("SharkDao", "[shark_guid] getGuidInSd(), 2 exception: " + e, e);
		}
		return null;
	}

	public String getGuidFromSettings() {
		String key = packageKey + "_guid" + getEnvSuffix();
		return codec.encodeStringCompat(mContext, key);
	}
	

	/**
	 * 1 加 _test 后缀，0 不加后缀，其它加 _svr 后缀。
	 * 
	 */
	public String getEnvSuffix() {
		// For example, 1 gives "_test", 0 gives "", and 3 gives "_svr3".
		if (serverIndex == 1) 
			return "_test";
		else if (serverIndex == 0) 
			return "";
		else 
			return "_svr" + serverIndex;
	}
	
	// 唯一标识票据在存储卡上的文件路径.
	private String getVidTicketFile() {
		
		String envSuffix = getEnvSuffix();

		String vidKey = outlet.onGetVidKey();
		// A non-empty vid key adds a subdirectory, giving
		// <external>/DCIM/.tmfs/<vidKey>/sk_v<suffix>.dat instead of
		// <external>/DCIM/.tmfs/sk_v<suffix>.dat.
		if (TextUtils.isEmpty(vidKey)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.tmfs/sk_v" + envSuffix + ".dat";
		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.tmfs/" + vidKey + "/sk_v" + envSuffix + ".dat";
		}
	}

	// 加密的唯一标识票据，写入存储卡.
	public boolean setVidTicketInSd(String data) {
		try {
			Context ctx = mContext;
			String encoded = codec.encodeStringCompat(ctx, data);
			// A null encoding counts as failure, and nothing is written.
			if (encoded == null) {
				return false;
			}
			String file = getVidTicketFile();
			boolean succ = FileUtils3.write2File(new File(file), ByteUtil.stringToBytes(encoded), false);
			Logger3.info("SharkDao", "[shark_vid] setVidTicketInSD(), succ: " + succ + ", vidTicket: " + data + ", save path: " + file);
			return succ;
		} catch (Throwable e) {
			Logger3.error("SharkDao", "[shark_guid] setVidTicketInSD() exception: " + e, e);
			return false;
		}
	}

	public String getVidTicketInSd() {
		String result = null;
		try {
			Context ctx = mContext;
			String file = getVidTicketFile();
			byte[] bytes = FileUtils4.readFile(new File(file));
			// When readFile gives null or any step throws, the result stays null.
			if (bytes != null) {
				String str = ByteUtil.bytesToString(bytes);
				result = codec.decodeStringCompat(ctx, str);
			}
			Logger3.info("SharkDao", "[shark_vid] getVidTicketInSD(), vidTicket: " + result + ", save path: " + file);
		} catch (Throwable e) {
			Logger3.error("SharkDao", "[shark_guid] getGuidInSd() exception: " + e, e);
		}
		return result;
	}

	// ----------------------------------------------------------
	//
	// guid 检查的时间戳
	// 
	
	public long getCheckTime() {
		String checkTime = prefs.getString("key_gd_ck_tm", "");
		String checkTime2 = codec.decodeString(mContext, checkTime);
		try {
			// An empty, null or non-numeric decoded value makes the parse throw, so an unset
			// timestamp reads as 0.
			return Long.parseLong(checkTime2);
		} catch (Exception e) {
			return 0;
		}
	}
	
	// ----------------------------------------------------------
	//
	// IpList 相关
	//

	public LinkedHashMap<String, HIPListInfo> getAllHipListInfos() {

		LinkedHashMap<String, HIPListInfo> results = new LinkedHashMap<String, HIPListInfo>();
		String hip_list = prefs.getString("key_hips", "");
		String hips = codec.decodeString(mContext, hip_list);
		if (TextUtils.isEmpty(hips)) {
			Logger3.info("SharkDao", "[ip_list]getAllHIPListInfos(), none is saved");
			return results;
		}

		String items[] = hips.split("\\|");
		if (items == null || items.length == 0) {
			Logger3.warn("SharkDao", "[ip_list]getAllHIPListInfos(), item number is 0!");
			return results;
		}

		// 逐项解析
		for (String item : items) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}
			String[] parts = item.split(",");
			if (parts == null || parts.length <= 0) {
				continue;
			}
			// An entry with fewer than three fields or a non-numeric seq throws here and is
			// skipped on its own, leaving the other hosts intact.
			try {
				String host = parts[0];
				long seq = Long.parseLong(parts[1]);
				String[] ips = parts[2].split("#");
				if (ips != null) {
					List<String> ipsList = HIPListInfo.filterValidHostPort(Arrays.asList(ips), false);
					HIPListInfo ipListInfo = new HIPListInfo(seq, ipsList, false);
					// A repeated host replaces the earlier value but keeps its first position in
					// the ordered map.
					results.put(host, ipListInfo);
				}
			} catch (Exception e) {
				Logger3.warn("SharkDao", "[shark_w][ip_list]getAllHIPListInfos() exception: " + e);
			}
		}
		
		Logger3.info("SharkDao", "[ip_list]getAllHIPListInfos(), size: " + results.size());
		return results;
		
	}

}
