/*
 * Encodes the validity window of a command as two ints at tags 0 and 1. Both are always written
 * and read with their current values as defaults.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Validity of a cloud command; validEndTime in seconds, 0 for none.
 */
public final class TimeCtrl extends JceStruct {
    public int validStartTime = 0;
    public int validEndTime = 0;


    @Override
    public JceStruct newInit() {
        return new TimeCtrl();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Zero is written like any other value, so a window with no end still sends tag 1 with 0.
        _os.write(validStartTime, 0);
        _os.write(validEndTime, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        validStartTime = _is.read(validStartTime, 0, false);
        validEndTime = _is.read(validEndTime, 1, false);
    }
}
