/*
 * Stores one keyed value per file and reads it back: the value is put in a UTF-8 UniAttribute
 * under a key, encoded, passed through TMFCipher and written, and reading reverses those steps. A
 * value is only found again by reading with the same key it was written under. writeEncrypted
 * first calls ensureFile to create missing parent folders and the file, then overwrites it. The
 * two delete helpers stand apart from this, with deleteDirectory recursing through deleteFile and
 * itself.
 */
package shark;

import com.qq.jce.wup.UniAttribute;
import com.tencent.tmf.cipher.api.TMFCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class EncryptedFileStore {
  /**
   * Returns false for a missing path, a directory or any exception, so it never removes a folder.
   */
  public static boolean deleteFile(String path) {
    try {
      File file = new File(path);
      if (!file.isFile()) return false;
      return file.delete();
    } catch (Throwable t) {
    }
    return false;
  }

  public static boolean deleteDirectory(String path) {
    if (!path.endsWith(File.separator))
      path = path + File.separator;
    File dir = new File(path);
    if ((!dir.exists()) || (!dir.isDirectory())) return false;
    File[] files = dir.listFiles();
    boolean flag = true;
    // A null listing is handled like an empty one, so the directory itself is still attempted.
    // Children go depth first, and the loop stops at the first failure, leaving the remaining
    // entries and the directory in place.
    if ((files != null) && (files.length > 0)) {
      for (int i = 0; ; i++) {
        if (i >= files.length) break;
        if (files[i].isFile()) {
          flag = deleteFile(files[i].getAbsolutePath());
          if (!flag) break;
          continue;
        }
        flag = deleteDirectory(files[i].getAbsolutePath());
        if (!flag) {
          break;
        }
      }
    }
    if (!flag) return false;
    if (dir.delete()) return true;
    return false;
  }

  private static boolean ensureFile(File file) {
    if (file.exists()) return true;
    File parent = file.getParentFile();
    if (!parent.exists()) {
      parent.mkdirs();
    }
    try {
      file.createNewFile();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Returns 0 on success and -57 for any null argument. It returns -2 when the file can't be
   * created, when encryption returns null or on an unexpected error. It returns -1 if the file
   * can't be opened and -7000 on another I/O error.
   */
  public static int writeEncrypted(Object value, String key, File file) {
    int result = -2;
    if ((value == null) || (key == null) || (file == null))
      return -57;

    FileOutputStream out = null;
    try {
      if (!ensureFile(file))
        return -2;
      // Opening without append truncates the file, so any failure after this point leaves it
      // empty.
      out = new FileOutputStream(file, false);
      UniAttribute attribute = new UniAttribute();
      attribute.setEncodeName("UTF-8");
      attribute.put(key, value);
      byte[] encrypted = TMFCipher.encrypt(attribute.encode());
      if (encrypted != null) {
        out.write(encrypted);
        result = 0;
      }
    }
    catch (FileNotFoundException e)
    {
      result = -1;
      e.printStackTrace();
    }
    catch (IOException e) {
      result = -7000;
      e.printStackTrace();
    }
    catch (Throwable t) {
      t.printStackTrace();
    } finally {
      if (out != null)
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
     return result;
  }

  /**
   * With a prototype the value comes back through getByClass, shaped like the prototype; without
   * one, attribute.get is used. Every failure, including a missing file or a failed decryption,
   * yields null.
   */
  public static Object readEncrypted(String key, File file, Object prototype)
  {
    if ((key == null) || (file == null)) return null;
    Object value = null;
    ByteArrayOutputStream buffer = null;
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      buffer = new ByteArrayOutputStream();
      // Reads 1 KB at a time until read returns -1, so the whole file is in memory before
      // decryption.
      byte[] chunk = new byte[1024];
      while (true)
      {
        int count = in.read(chunk);
        if (count == -1) break;
        buffer.write(chunk, 0, count);
      }
      byte[] data = buffer.toByteArray();
      UniAttribute attribute = new UniAttribute();
      attribute.setEncodeName("UTF-8");
      attribute.decode(TMFCipher.decrypt(data));
      if (prototype != null)
        value = attribute.getByClass(key, prototype);
      else
        value = attribute.get(key);
    }
    // 读取或解密失败时返回 null
    catch (FileNotFoundException e)
    {
    }
    catch (IOException e) {
    }
    catch (Throwable t) {
    }
     finally
    {
      if (in != null)
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      if (buffer != null)
        try {
          buffer.close();
        } catch (IOException e) {
          e.printStackTrace(); }   }
    return value;
  }
}
