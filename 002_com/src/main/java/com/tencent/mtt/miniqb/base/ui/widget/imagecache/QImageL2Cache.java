/*
 * Stores image bytes in two tiers: an optional in-memory QRawDataCache keyed by the caller's key,
 * and one file per entry in l2Dir named by the MD5 of that key. put writes to both tiers, while
 * get and getRawData try memory first and fall back to disk. get also copies disk hits back into
 * memory before decoding them into a QImage. Entries that load as empty, or that decode to no
 * bitmap, are dropped from both tiers through remove. Every use of rawCache is guarded by
 * rawDataCacheEnable, since rawCache stays null when the memory tier is off.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class QImageL2Cache extends L2CacheBase {

  static final String TAG = "QImageL2Cache";

  boolean rawDataCacheEnable = false;
  QRawDataCache rawCache = null;

  public QImageL2Cache(Context ctx, String name, long l2RawDataSize,
      long maxsize, long maxlifetime) {
    // A memory size of zero or less turns the memory tier off, so only the files in l2Dir are
    // used.
    rawDataCacheEnable = l2RawDataSize > 0;
    if (rawDataCacheEnable) {
      rawCache = new QRawDataCache(name, l2RawDataSize);
    }

    this.name = name;
    this.maxSize = maxsize;
    maxLifetime = maxlifetime; //cache life

    // Entries live in a subfolder named after the cache, under the app cache directory.
    l2Dir = FileUtils.createDir(FileUtils.getAppCacheDir(ctx), this.name);
  }

  public void put(String key, byte[] value) {
    if (value != null) {
      LogUtils.d(TAG, "Put : " + key);
      if (rawDataCacheEnable) {
        rawCache.put(key, value);
      }
      // Memory keeps the plain key while disk uses its MD5, so every disk lookup must hash the key
      // the same way.
      key = Md5Utils.getMD5(key); //md5 hash
      saveIntoDisk(key, value);
    }
  }

  public QImage get(String key, int w, int h, boolean needCrop, int cropMode) {
    LogUtils.d(TAG, "Get : " + key);
    byte[] raw = null;

    if (rawDataCacheEnable) {
      raw = rawCache.get(key);
    }

    if (raw == null) {
      String md5key = Md5Utils.getMD5(key);
      raw = loadFromDisk(md5key);
    }
    QImage ret = null;
    // An empty entry yields null and is removed from both tiers, so containsKey stops reporting
    // it. A missing or unreadable entry yields null and is left in place.
    if (raw != null && raw.length != 0) {
      // Putting the bytes back moves them to the head of the memory tier's recency list, and loads
      // a disk hit into memory.
      if (rawDataCacheEnable) {
        rawCache.put(key, raw);
      }

      LogUtils.d(TAG, "Len(" + raw.length + ") : " + key);
      ret = new QImage(raw, w, h, needCrop, cropMode);
      // A null bitmap means the bytes could not be decoded; removing them stops the same data
      // being returned on later calls.
      if (ret.getBitmap() == null) {
        remove(key);
        ret = null;
      }
    } else if (raw != null) {
      remove(key);
    }

    return ret;
  }

  public byte[] getRawData(String key) {
    LogUtils.d(TAG, "getRawData : " + key);
    byte[] raw = null;
    if (rawDataCacheEnable) {
      raw = rawCache.get(key);
    }
    // Unlike get, a disk hit here is not copied into memory, and an empty array is returned as it
    // is.
    if (raw == null) {
      key = Md5Utils.getMD5(key);
      raw = loadFromDisk(key);
    }
    return raw;
  }


  public File getQImageFile(String key) {
    LogUtils.d(TAG, "getQImageFile : " + key);
    File file = null;
    // Only the disk tier is checked, so an entry held only in memory gives null.
    if (file == null) {
      key = Md5Utils.getMD5(key); //md5hash
      file = getFileFromDisk(key);
    }
    return file;
  }

  @Override
  public void remove(String key) {
    //remove from rawDataCache from memory
    if (rawDataCacheEnable) {
      rawCache.remove(key);
    }
    //remove from disk cache
    key = Md5Utils.getMD5(key); //md5hash
    // A missing disk entry is not an error; there is simply nothing to delete.
    File file = new File(l2Dir, key);
    if (file.exists()) {
      file.delete();
    }
  }

  public boolean containsKey(String key) {
    boolean b = false;
    if (rawDataCacheEnable) {
      b = rawCache.containsKey(key);
    }
    if (!b) {
      key = Md5Utils.getMD5(key); //md5hash
      File file = new File(l2Dir, key);
      b = file.exists();
    }

    return b;
  }

  void saveIntoDisk(String key, byte[] data) {
    LogUtils.d(TAG, "saveIntoDisk : " + key);
    FileOutputStream os = null;
    // An empty key names no file, so nothing is written.
    if (!TextUtils.isEmpty(key)) {
      File file = new File(l2Dir, key);
      try {
        os = FileUtils.createOuputStream(file, false);
        if (os != null) {
          os.write(data, 0, data.length);
          os.flush();
          os.close();
          os = null;
        }
      } catch (Exception e) {
        // Deleting the file after a failed write keeps a partly written entry from being loaded
        // later.
        file.delete();
        e.printStackTrace();
        LogUtils.e(TAG, e);
      } finally {
        // Reached only when the write threw before close, so the stream is still open.
        if (os != null) {
          try {
            os.close();
            os = null;
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Returns null both when the file is absent and when reading fails, including running out of
   * memory, so callers cannot tell a miss from a read error.
   */
  byte[] loadFromDisk(String key) {
    byte[] data = null;
    FileInputStream is = null;
    try {
      File file = new File(l2Dir, key);
      if (!file.exists()) {
        LogUtils.d(TAG, "Not Found : " + file.getName());
      } else {
        LogUtils.d(TAG, "Found : " + file.getName());
        is = new FileInputStream(file);
        data = FileUtils.toByteArray(is);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (Exception e) {
      LogUtils.d(TAG, e.getMessage());
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return data;
  }

  public void clear() {
    if (rawDataCacheEnable) {
      rawCache.clear();
    }
    // Memory is cleared first, then the disk folder through the base class.
    clearL2Dir();
  }

  /**
   * Returns null when no file exists for the already hashed key.
   */
  File getFileFromDisk(String key) {
    File file = new File(l2Dir, key);
    if (!file.exists()) {
      LogUtils.d(TAG, "Not Found : " + file.getName());
      file = null;
    }
    return file;
  }
}
