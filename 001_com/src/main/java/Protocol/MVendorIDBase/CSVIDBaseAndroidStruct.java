/*
 * Encodes a vid-ticket request body as a JCE struct. Tag 0 nests a CSRegist device description,
 * tags 1 to 3 carry three ticket strings, and tag 4 is an int reason. writeTo skips null fields,
 * and readFrom decodes the nested struct through a static sample instance.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Device description and tickets for a vid ticket request.
 * An absent optional field reads as null.
 */
public final class CSVIDBaseAndroidStruct extends JceStruct {
    public Protocol.MShark.CSRegist csRegist = null;
    public String myTicket = "";
    public String commonTicket = "";
    public String tdid_ticket = "";
    public int updatereason = 0;

    /**
     * Type sample handed to the reader for tag 0. It is shared by all instances.
     */
    static Protocol.MShark.CSRegist cache_csRegist = new Protocol.MShark.CSRegist();

    @Override
    public JceStruct newInit() {
        return new CSVIDBaseAndroidStruct();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (csRegist != null) {
            _os.write(csRegist, 0);
        }
        if (myTicket != null) {
            _os.write(myTicket, 1);
        }
        if (commonTicket != null) {
            _os.write(commonTicket, 2);
        }
        if (tdid_ticket != null) {
            _os.write(tdid_ticket, 3);
        }
        _os.write(updatereason, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        csRegist = (Protocol.MShark.CSRegist) _is.read(cache_csRegist, 0, false);
        // Identity check: if the reader hands back the sample itself, csRegist becomes null, so
        // the shared instance never ends up in a field.
        if (csRegist == cache_csRegist) {
            csRegist = null;
        }
        myTicket = _is.readString(1, false);
        commonTicket = _is.readString(2, false);
        tdid_ticket = _is.readString(3, false);
        updatereason = _is.read(updatereason, 4, false);
    }
}
