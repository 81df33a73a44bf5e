/*
 * JCE-serializable result holding an error code under tag 0 and an error message under tag 1,
 * where both fields are optional when read.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TaskInfo extends JceStruct {
    public int errorCode = 0;

    public String errorMessage = "";

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(errorCode, 0);
        // A null message is left out of the stream, so a reader gets no tag 1.
        if (null != errorMessage) {
            jceOutputStream.write(errorMessage, 1);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // The current errorCode is passed as the default, so a missing tag 0 keeps the value 0.
        errorCode = jceInputStream.read(errorCode, 0, false);
        errorMessage = jceInputStream.readString(1, false);
    }

    @Override
    public final JceStruct newInit() {
        return new TaskInfo();
    }
}
