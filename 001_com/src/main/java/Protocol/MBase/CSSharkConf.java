/*
 * Encodes the reply to a keep-alive configuration push. It carries a hash at tag 0 and,
 * optionally, the ConfInfo of the pushing task at tag 1.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer 1101 to the keep-alive configuration push.
 * An absent optional field reads as null.
 */
public final class CSSharkConf extends JceStruct {
    public int hash = 0;
    public ConfInfo info = null;

    static ConfInfo cache_info = new ConfInfo();

    @Override
    public JceStruct newInit() {
        return new CSSharkConf();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(hash, 0);
        if (info != null) {
            _os.write(info, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        hash = _is.read(hash, 0, false);
        info = (ConfInfo) _is.read(cache_info, 1, false);
        // If the reader hands back the static template itself, info is cleared, so that shared
        // instance never ends up inside a decoded message.
        if (info == cache_info) {
            info = null;
        }
    }
}
