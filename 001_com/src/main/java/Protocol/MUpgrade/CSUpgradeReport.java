/*
 * Encodes one upgrade-stage report as five always-present JCE numbers at tags 0 to 4. No field can
 * be null, so writeTo emits every tag and readFrom reads them back in the same order.
 */
package Protocol.MUpgrade;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request of the upgrade report: one stage of the upgrade (result, level) of a version.
 */
public final class CSUpgradeReport extends JceStruct {
    public int checkBit = 0;
    public int buildNo = 0;
    public int result = 0;
    public int level = 0;
    public long time = 0L;

    @Override
    public JceStruct newInit() {
        return new CSUpgradeReport();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(checkBit, 0);
        _os.write(buildNo, 1);
        _os.write(result, 2);
        _os.write(level, 3);
        // time is the one long field. It has to stay a long on both sides so that values beyond
        // the int range survive.
        _os.write(time, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        checkBit = _is.read(checkBit, 0, false);
        buildNo = _is.read(buildNo, 1, false);
        result = _is.read(result, 2, false);
        level = _is.read(level, 3, false);
        time = _is.read(time, 4, false);
    }
}
