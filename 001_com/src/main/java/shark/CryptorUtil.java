/*
 * Encrypts and decrypts strings and bytes for storage, and wraps the result as Base64 text.
 * Encoding turns a string into bytes, encrypts them with the pluggable cryptor field (or
 * StorageCrypto's built-in scheme when it is null), then Base64-encodes them. Decoding runs the
 * same steps in reverse. The Compat pair always uses StorageCrypto with GBK bytes and ignores
 * cryptor. Failures are logged and come back as null rather than thrown.
 */
package shark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tmf.shark.api.IStorageCryptor;

/**
 * Shark存储加解密方法的封装
 * 
 * 需要注意的是：IStorageCryptor是可能为null的，所以在内部处理的时候，需要处理null的情况；
 */
public final class CryptorUtil {
    
    /**
     * Read on every call, so text encoded while this is null only decodes while it is still null,
     * and the same holds for a custom cryptor.
     */
    public IStorageCryptor cryptor = null;
    
    
    //  保存时使用一次base64, 这里对应生成一次；
    public final String encodeString(Context ctx,String str){
        
        //  [b] 非空判断是必要的；
        if (TextUtils.isEmpty(str)) 
            return str;
        //
        String rs = null;
        // Any exception from the conversion or from encodeBytes is dropped without logging, and
        // the method returns null.
        try {
            byte[] array = ByteUtil.stringToBytes(str) ;
            rs = encodeBytes(ctx,array);
        } catch (Exception e) {
            //  空操作；
        }
        return rs;
    }
    
    /** 保存时使用一次base64, 这里对应生成一次； */
    public final String encodeBytes(Context ctx,byte[] array) {
        //
        if (array == null)
            return null;

        // [b] base64
        String rs = null;
        Exception exception = null;

        try {
            byte[] bArray = null;
            // A null cryptor selects StorageCrypto with a null second argument. decodeBytes makes
            // the same choice, so both ends must see the same field value.
            if (null == cryptor) {
                //使用固定的加密
                bArray = StorageCrypto.encrypt(array, null);
            } else {
                //使用自定义的加密策略
                bArray = cryptor.encrypt(array);
            }
            // A null cipher result gives null without logging, because no exception is raised.
            if (bArray != null)
                rs = Base64.encodeToString(bArray, Base64.DEFAULT);
        } catch (Exception e) {
            //
            exception = e;
        }
        if (null != exception) {
            Logger3.f("CryptorUtil", "[shark_w][storage_crypt]getEncodeString, Exception: ", exception);
        }
        //
        return rs;
        // [e] base64
    }
    
    
  //  读取时使用一次base64获取，这里对应解析为string；
    public final String decodeString(Context ctx,String str) {
        //  [b] base64
        String rs = null;
        
        
        Exception exception = null;
        // The do/while(false) only lets the break skip to the logging below.
        do {
            try {
                byte[] bArray = decodeBytes(ctx,str);
                // Null here covers empty input, bad Base64 and a null decrypt result. So
                // decodeString("") returns null, while encodeString("") returns "" unchanged.
                if (bArray == null)
                    break;

                rs = ByteUtil.bytesToString(bArray);

            } catch (Exception e) {
                //
                exception = e;
            }
        } while (false);
        if (null != exception) {
            Logger3.w("CryptorUtil", "[shark_w][storage_crypt]getDecodeString, Exception: " + exception);
        }
        //
        // 解密后的明文不写入日志，只记录长度；
        Logger3.i("CryptorUtil", "[storage_crypt]getDecodeString, ret: [" + (null == rs ? "null" : "<" + rs.length() + " chars>") + "]");
        //
        return rs;
        // [e] base64
    }
    
    //  读取时使用一次base64获取，这里对应解析为byteArray；
    public final byte[] decodeBytes(Context ctx,String str) {
        // [b] base64
        byte[] rs = null;
        //
        if (TextUtils.isEmpty(str))
            return rs;
        //
        Exception exception = null;
        do {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input. The catch
                // below turns that into a null result.
                byte[] bArray = Base64.decode(str, Base64.DEFAULT);

                //保存的时候，如果没有定义cryptor，这里则采用shark内部的加密策略；
                if (null == cryptor) {
                    // This mirrors encodeBytes: the default scheme is used only while cryptor is
                    // null.
                    rs = StorageCrypto.decrypt(bArray,null);
                    Logger3.i("CryptorUtil", "[storage_crypt]getDecodeBytes, use default impl");
                }else{
                    rs = cryptor.decrypt(bArray);
                    Logger3.i("CryptorUtil", "[storage_crypt]getDecodeBytes, use custom impl");
                }

            } catch (Exception e) {
                //
                exception = e;
            }
        } while (false);
        if (null != exception) {
            //
            Logger3.w("CryptorUtil", "[shark_w][storage_crypt]getDecodeBytes, Exception: " + exception);
        }
        //
        return rs;
        // [e] base64
    }

    /**
     * 
     * 把字符串按GBK编码、用shark内部的加密策略加密之后，再编码成为base64字符串；
     * 
     */
  public final String encodeStringCompat(Context ctx,String str){
      String rs = null;
      
      //  [b] 非空判断是必要的；
      if (TextUtils.isEmpty(str)) 
          return str;
      //
      Exception e = null;
      do {
          try {
              // Uses GBK bytes and always StorageCrypto, so its output should be read back with
              // decodeStringCompat, which reverses the same steps.
              byte[] array = str.getBytes("gbk");
              byte[] enArray = null;

              //始终采用shark内部的加密策略；
              enArray = StorageCrypto.encrypt(array, null);
              // A null cipher result breaks out with rs still null and nothing logged as an
              // exception.
              if (enArray == null)
                  break;

              rs = Base64.encodeToString(enArray, Base64.DEFAULT);

          } catch (Exception ee) {
              e = ee;
          }
      } while (false);

      if (null != e) {
          Logger3.f("CryptorUtil", "[shark_w]getEncodeStringCompat, Exception: ", e);
      }
      Logger3.i("CryptorUtil", "getEncodeStringCompat, ret: " + rs);
      return rs;
      
  }
  
    /**
     * 把输入的字符串先base64解码，再用shark内部的加密策略解密，再按GBK还原为字符串；
     * 
     */
    public final String decodeStringCompat(Context ctx,String str){
        String rs = null;
        
        //  [b] 非空判断是必要的；
        if (TextUtils.isEmpty(str)) 
            return str;
        //
        Exception e = null;
        do {
            try {
                byte[] array = Base64.decode(str, Base64.DEFAULT);

                byte[] deArray = null;
                //始终采用shark内部的加密策略；
                deArray = StorageCrypto.decrypt(array, null);
                if (deArray == null)
                    break;

                // The GBK charset name can raise UnsupportedEncodingException, which the catch
                // turns into a null result.
                rs = new String(deArray, "gbk");

            } catch (Exception ee) {
                e = ee;
            }

        } while (false);
        //
        if (null != e) {
            Logger3.w("CryptorUtil", "[shark_w]getDecodeStringCompat, Exception: " + e);
        }
        // 解密后的明文不写入日志，只记录长度；
        Logger3.i("CryptorUtil", "getDecodeStringCompat, ret: " + (null == rs ? "null" : "<" + rs.length() + " chars>"));

        return rs;

    }
}
