/*
 * Carries a return code and a message as a JCE struct, serialised under tags 0 and 1.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ResultStruct extends JceStruct {
    public int retCode = 0;
    public String message = "";

    @Override
    public final JceStruct newInit() {
        return new ResultStruct();
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // A zero retCode is not written at all, and readFrom reads both tags as optional, passing
        // the current retCode as the default for tag 0.
        if (this.retCode != 0) {
            _os.write(this.retCode, 0);
        }
        if (this.message != null) {
            _os.write(this.message, 1);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        this.retCode = _is.read(this.retCode, 0, false);
        this.message = _is.readString(1, false);
    }
}
