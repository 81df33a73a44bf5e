package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Push 15020/15021: update the vid ticket (updateMode 0 always, 1 only if the device info changed).
 * An absent optional field reads as null.
 */
public final class SCPushUpdateTicket extends JceStruct {
    public int updateMode = 0;


    @Override
    public JceStruct newInit() {
        return new SCPushUpdateTicket();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(updateMode, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        updateMode = _is.read(updateMode, 0, false);
    }
}
