/*
 * Wraps the WhiteBox library's AES ECB routines in ByteCipher as a lazily created singleton, set
 * up with the application context. encrypt calls WhiteBoxAESECBDecrypt and decrypt calls
 * WhiteBoxAESECBEncrypt.
 */
package shark;

import android.content.Context;

import com.tencent.tmf.keymanager.api.WhiteBox;

public class WhiteBoxCipher implements ByteCipher {


    private Context mContext;

    @Override
    public final byte[] encrypt(byte[] data) {
        // Null or empty input is returned as is, without calling the library.
        if (null == data || data.length <= 0) {
            return data;
        }
        return WhiteBox.WhiteBoxAESECBDecrypt(data);
    }


    @Override
    public final byte[] decrypt(byte[] data) {
        if (null == data || data.length <= 0) {
            return data;
        }
        return WhiteBox.WhiteBoxAESECBEncrypt(data);
    }


    private static WhiteBoxCipher instance;


    /**
     * WhiteBox is initialised before any cipher call can happen, since the private constructor is
     * reached only through getInstance.
     */
    private WhiteBoxCipher(Context context) {
        WhiteBox.WhiteBoxInit(context.getApplicationContext());
        mContext = context.getApplicationContext();

    }


    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static WhiteBoxCipher getInstance(Context context) {
        if (null == instance) {
            synchronized (WhiteBoxCipher.class) {
                if (null == instance) {
                    instance = new WhiteBoxCipher(context);
                }
            }


        }
        return instance;
    }


}
