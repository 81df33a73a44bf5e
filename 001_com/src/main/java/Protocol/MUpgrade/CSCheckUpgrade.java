/*
 * Encodes an upgrade-check request as a JCE struct with tags 0 to 4: check bit, package name,
 * build number, version name and guid. writeTo always writes the two ints and writes each string
 * only when it is non-null. readFrom reads the same tags back and leaves any absent string null.
 */
package Protocol.MUpgrade;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request of the upgrade check: the app (package, version) and its check bit.
 */
public final class CSCheckUpgrade extends JceStruct {
    public int checkBit = 0;
    public String pkgName = "";
    public int buildNo = 0;
    public String versionName = "";
    public String guid = "";

    @Override
    public JceStruct newInit() {
        return new CSCheckUpgrade();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(checkBit, 0);
        if (pkgName != null) {
            _os.write(pkgName, 1);
        }
        // buildNo sits at tag 2 between the two strings. The tag, not the field order, is what the
        // reader matches.
        _os.write(buildNo, 2);
        if (versionName != null) {
            _os.write(versionName, 3);
        }
        if (guid != null) {
            _os.write(guid, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        checkBit = _is.read(checkBit, 0, false);
        pkgName = _is.readString(1, false);
        buildNo = _is.read(buildNo, 2, false);
        versionName = _is.readString(3, false);
        guid = _is.readString(4, false);
    }
}
