/*
 * Reads an Android asset fully into a byte array and returns an empty array instead of throwing on
 * any failure. readAsset opens the asset through the context's AssetManager and passes the stream
 * to readStream, which copies it in 1024-byte chunks into an in-memory buffer. readAsset owns the
 * stream and closes it in its finally block.
 */
package shark;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Assets读取工具类
 */
public final class AssetUtil {
  /**
   * 将inputstream转化成byte
   *
   * @param inputStream inputStream
   * @return byte
   */
  private static byte[] readStream(InputStream inputStream) {
    // A null stream gives an empty array, the same result as a read error, so callers cannot tell
    // the two apart.
    if (inputStream == null) {
      return new byte[0];
    }

    ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
    try {
      byte[] buffer = new byte[1024];
      int len = -1;
      while ((len = inputStream.read(buffer)) != -1) {
        outSteam.write(buffer, 0, len);
      }

      return outSteam.toByteArray();

    } catch (IOException e) {
      e.printStackTrace();

      return new byte[0];

    } finally {
      try {
        outSteam.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 读取assets文件
   *
   * @param assetName assetName
   */
  public static synchronized byte[] readAsset(Context context, String assetName) {
    InputStream inputStream = null;

    try {
      inputStream = context.getAssets().open(assetName);
      return readStream(inputStream);

    } catch (Throwable throwable) {
      // Any failure returns an empty array rather than propagating, including a missing asset or a
      // null context.
      return new byte[0];

    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
  }
}
