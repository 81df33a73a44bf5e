package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One offline package a device holds in an update check: its business id and local version.
 */
public final class OfflinePackageItem extends JceStruct {
    public String bid = "";
    public int version = 0;

    @Override
    public JceStruct newInit() {
        return new OfflinePackageItem();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bid != null) {
            _os.write(bid, 0);
        }
        _os.write(version, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bid = _is.readString(0, false);
        version = _is.read(version, 1, false);
    }
}
