/*
 * Encodes the secure-keyboard key-position request as a JCE struct. writeTo always puts inputType
 * at tag 0 and adds the encryption list at tag 1 only when it is set. readFrom reads the same two
 * tags back, so a tag number changed on one side must change on the other.
 */
package Protocol.Keyboard;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Request for secure-keyboard key positions: input type (0 any, 1 numeric, 2 ID card) and the encryptions the
 * client can read (1 SM4-CBC, 2 SM4-ECB).
 */
public final class CSGetKeyPosition extends JceStruct {
    public int inputType = 0;
    public ArrayList<Integer> supportEncryptType = null;

    static ArrayList<Integer> cache_supportEncryptType = new ArrayList<Integer>();

    static {
        // The single element only tells the reader that the list holds Integers. The static list
        // is a template and is never sent.
        cache_supportEncryptType.add(0);
    }

    @Override
    public JceStruct newInit() {
        return new CSGetKeyPosition();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(inputType, 0);
        if (supportEncryptType != null) {
            _os.write(supportEncryptType, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The current value is passed as the default, so inputType keeps 0 when tag 0 is absent.
        inputType = _is.read(inputType, 0, false);
        supportEncryptType = (ArrayList<Integer>) _is.read(cache_supportEncryptType, 1, false);
    }
}
