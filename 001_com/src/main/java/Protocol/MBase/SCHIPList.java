/*
 * Encodes the server address list as a JCE struct with seven tags, 0 to 6. writeTo always writes
 * the four scalar fields, but it writes the two lists and extra only when they are non-null.
 * readFrom reads each tag in the same ascending order. After each list read it compares the result
 * with the static template and turns a returned template into null, so the shared prototypes never
 * escape into a message.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * Server address list (pushed or pulled): hash, host:port entries, validity in seconds, whether to close the link, carrier, extra text, IPv6 entries.
 * An absent optional field reads as null.
 */
public final class SCHIPList extends JceStruct {
    public int hash = 0;
    public ArrayList<String> ipPorts = null;
    public int validPeriod = 0;
    public boolean doClose = false;
    public int apn = 0;
    public String extra = "";
    public ArrayList<String> ipv6Ports = null;

    static ArrayList<String> cache_ipPorts = new ArrayList<String>();
    static ArrayList<String> cache_ipv6Ports = new ArrayList<String>();

    static {
        // The empty-string element only tells the reader that the list holds Strings. The same
        // goes for the IPv6 list below.
        cache_ipPorts.add("");
        cache_ipv6Ports.add("");
    }

    @Override
    public JceStruct newInit() {
        return new SCHIPList();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tags stay ascending from 0 to 6 in both writeTo and readFrom, and they must match the
        // peer's numbering exactly.
        _os.write(hash, 0);
        if (ipPorts != null) {
            _os.write(ipPorts, 1);
        }
        _os.write(validPeriod, 2);
        _os.write(doClose, 3);
        _os.write(apn, 4);
        if (extra != null) {
            _os.write(extra, 5);
        }
        if (ipv6Ports != null) {
            _os.write(ipv6Ports, 6);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        hash = _is.read(hash, 0, false);
        ipPorts = (ArrayList<String>) _is.read(cache_ipPorts, 1, false);
        // The identity check, not an equality check, catches only the very template object; a
        // decoded list with the same contents is kept.
        if (ipPorts == cache_ipPorts) {
            ipPorts = null;
        }
        validPeriod = _is.read(validPeriod, 2, false);
        doClose = _is.read(doClose, 3, false);
        apn = _is.read(apn, 4, false);
        // Read without a default, so extra may come back null even though the field starts out as
        // "".
        extra = _is.readString(5, false);
        ipv6Ports = (ArrayList<String>) _is.read(cache_ipv6Ports, 6, false);
        if (ipv6Ports == cache_ipv6Ports) {
            ipv6Ports = null;
        }
    }
}
