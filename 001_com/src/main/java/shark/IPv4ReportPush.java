package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Push 10171: how often (seconds) the IPv4 address may be reported.
 * An absent optional field reads as null.
 */
public final class IPv4ReportPush extends JceStruct {
    public int frequencyLimitSeconds = 0;


    @Override
    public JceStruct newInit() {
        return new IPv4ReportPush();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(frequencyLimitSeconds, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        frequencyLimitSeconds = _is.read(frequencyLimitSeconds, 0, false);
    }
}
