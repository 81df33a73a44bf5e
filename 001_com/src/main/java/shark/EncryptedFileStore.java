package shark;

import com.qq.jce.wup.UniAttribute;
import com.tencent.tmf.cipher.api.TMFCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores one value per file under a key, encoded with UniAttribute as UTF-8 and encrypted with
 * TMFCipher.
 */
public final class EncryptedFileStore {
  /**
   * Returns false if the path is not a regular file or any error is thrown.
   */
  public static boolean deleteFile(String paramString) {
    try {
      File localFile = new File(paramString);
      if (!localFile.isFile()) return false;
      return localFile.delete();
    } catch (Throwable localThrowable) {
    }
    return false;
  }

  /**
   * Recursive. It stops at the first child that fails to delete and returns false, leaving the
   * directory in place.
   */
  public static boolean deleteDirectory(String paramString) {
    if (!paramString.endsWith(File.separator))
      paramString = paramString + File.separator;
    File localFile1 = new File(paramString);
    if ((!localFile1.exists()) || (!localFile1.isDirectory())) return false;
    File[] arrayOfFile = localFile1.listFiles();
    boolean flag = true;
    if ((arrayOfFile != null) && (arrayOfFile.length > 0)) {
      for (int i = 0; ; i++) {
        if (i >= arrayOfFile.length) break;
        if (arrayOfFile[i].isFile()) {
          flag = deleteFile(arrayOfFile[i].getAbsolutePath());
          if (!flag) break;
          continue;
        }
        flag = deleteDirectory(arrayOfFile[i].getAbsolutePath());
        if (!flag) {
          break;
        }
      }
    }
    if (!flag) return false;
    if (localFile1.delete()) return true;
    return false;
  }

  /**
   * The mkdirs result is ignored, so a failed mkdirs shows up as a createNewFile failure. A path
   * with no parent throws here, which writeEncrypted turns into -2.
   */
  private static boolean ensureFile(File paramFile) {
    if (paramFile.exists()) return true;
    File localFile = paramFile.getParentFile();
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    try {
      paramFile.createNewFile();
    } catch (Exception localException) {
      return false;
    }
    return true;
  }

  /**
   * Return codes: 0 written, -57 null argument, -2 when the file can't be created, encryption
   * returns null, or another error occurs, -1 file not found, -7000 I/O error.
   */
  public static int writeEncrypted(Object paramObject, String paramString, File paramFile) {
    int i = -2;
    if ((paramObject == null) || (paramString == null) || (paramFile == null))
      return -57;

    FileOutputStream localFileOutputStream = null;
    try {
      if (!ensureFile(paramFile))
        return -2;
      // Opening without append truncates any existing content before encryption runs. A null
      // ciphertext therefore leaves the file empty.
      localFileOutputStream = new FileOutputStream(paramFile, false);
      UniAttribute localUniAttribute = new UniAttribute();
      localUniAttribute.setEncodeName("UTF-8");
      localUniAttribute.put(paramString, paramObject);
      byte[] arrayOfByte = TMFCipher.encrypt(localUniAttribute.encode());
      if (arrayOfByte != null) {
        localFileOutputStream.write(arrayOfByte);
        i = 0;
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      i = -1;
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException) {
      i = -7000;
      localIOException.printStackTrace();
    }
    catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
    } finally {
      if (localFileOutputStream != null)
      try {
        localFileOutputStream.close();
      } catch (IOException localIOException2) {
        localIOException2.printStackTrace();
      }
    }
     return i;
  }

  /**
   * Returns the value stored under the key, or null on any read, decrypt or decode failure. A
   * non-null prototype decodes through getByClass.
   */
  public static Object readEncrypted(String paramString, File paramFile, Object paramObject)
  {
    if ((paramString == null) || (paramFile == null)) return null;
    Object localObject1 = null;
    ByteArrayOutputStream localByteArrayOutputStream = null;
    FileInputStream localFileInputStream = null;
    try {
      localFileInputStream = new FileInputStream(paramFile);
      localByteArrayOutputStream = new ByteArrayOutputStream();
      // Reads the whole file into memory in 1 KB chunks before decrypting.
      byte[] arrayOfByte1 = new byte[1024];
      while (true)
      {
        int i = localFileInputStream.read(arrayOfByte1);
        if (i == -1) break;
        localByteArrayOutputStream.write(arrayOfByte1, 0, i);
      }
      byte[] arrayOfByte2 = localByteArrayOutputStream.toByteArray();
      UniAttribute localUniAttribute = new UniAttribute();
      localUniAttribute.setEncodeName("UTF-8");
      localUniAttribute.decode(TMFCipher.decrypt(arrayOfByte2));
      if (paramObject != null)
        localObject1 = localUniAttribute.getByClass(paramString, paramObject);
      else
        localObject1 = localUniAttribute.get(paramString);
    }
    // 读取或解密失败时返回 null
    catch (FileNotFoundException localFileNotFoundException)
    {
    }
    catch (IOException localIOException) {
    }
    catch (Throwable localThrowable) {
    }
     finally
    {
      if (localFileInputStream != null)
        try {
          localFileInputStream.close();
        } catch (IOException localIOException1) {
          localIOException1.printStackTrace();
        }
      if (localByteArrayOutputStream != null)
        try {
          localByteArrayOutputStream.close();
        } catch (IOException localIOException3) {
          localIOException3.printStackTrace(); }   }
    return localObject1;
  }
}
