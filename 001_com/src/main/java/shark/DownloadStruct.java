/*
 * Holds a result code, an offset, a length, a state and a list of offline package items,
 * serialized as tagged Jce fields 0 to 4, where only the code is required when reading.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DownloadStruct extends JceStruct {

    public int code = 0;

    public int offset = 0;

    public int length = 0;

    public int state = 0;

    public ArrayList<OfflinePackageItem> items = null;

    public DownloadStruct() {
    }

    @Override
    public JceStruct newInit() {
        return new DownloadStruct();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tag 0 is always written. The other tags are written only when they differ from their
        // defaults, so a reader falls back to those defaults for the missing tags.
        _os.write(code, 0);
        if (offset != 0) {
            _os.write(offset, 1);
        }
        if (length != 0) {
            _os.write(length, 2);
        }
        if (state != 0) {
            _os.write(state, 3);
        }
        if (items != null) {
            _os.write(items, 4);
        }
    }

    /**
     * Holds one element so the Jce reader knows the element type when it decodes the list at tag
     * 4.
     */
    static ArrayList<OfflinePackageItem> itemTemplate = new ArrayList<OfflinePackageItem>();
    static {
        itemTemplate.add(new OfflinePackageItem());
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, true);
        offset = _is.read(offset, 1, false);
        length = _is.read(length, 2, false);
        state = _is.read(state, 3, false);
        items = (ArrayList<OfflinePackageItem>) _is.read(itemTemplate, 4, false);
    }
}
