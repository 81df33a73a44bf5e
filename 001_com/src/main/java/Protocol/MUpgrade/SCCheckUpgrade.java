/*
 * Decodes the server's upgrade-check reply as a JCE struct. The tag 0 flag says whether a newer
 * build exists, and tags 1 to 6 describe it: download url, title, text, version name, build number
 * and type. writeTo mirrors readFrom, so the struct can also be encoded, and it skips null
 * strings.
 */
package Protocol.MUpgrade;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of the upgrade check: hasNew 1 when a newer version exists, and that version.
 */
public final class SCCheckUpgrade extends JceStruct {
    public int hasNew = 0;
    public String apkUrl = "";
    public String title = "";
    public String content = "";
    public String versionName = "";
    public int buildNo = 0;
    public int type = 0;

    @Override
    public JceStruct newInit() {
        return new SCCheckUpgrade();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(hasNew, 0);
        if (apkUrl != null) {
            _os.write(apkUrl, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        if (content != null) {
            _os.write(content, 3);
        }
        if (versionName != null) {
            _os.write(versionName, 4);
        }
        _os.write(buildNo, 5);
        _os.write(type, 6);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        hasNew = _is.read(hasNew, 0, false);
        // Any absent string tag reads as null. A reply that carries only hasNew therefore leaves
        // apkUrl through versionName null.
        apkUrl = _is.readString(1, false);
        title = _is.readString(2, false);
        content = _is.readString(3, false);
        versionName = _is.readString(4, false);
        buildNo = _is.read(buildNo, 5, false);
        type = _is.read(type, 6, false);
    }
}
