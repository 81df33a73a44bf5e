/*
 * Serialises a request packet as a JCE struct with fields at tags 0 to 6. writeTo leaves out null
 * object fields, and readFrom treats every tag as optional, keeping the current value for an
 * absent number.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * Request packet: its sequence number, the commands it carries, anti-replay nonce/token/timestamp and the client description (sent when it changed or the server asked for it).
 * An absent optional field reads as null.
 */
public final class CSShark extends JceStruct {
    public int seqNo = 0;
    public int refSequence = 0;
    public ArrayList<CSSashimi> sashimis = null;
    public String nonce = "";
    public String token = "";
    public long timestamp = 0L;
    public Protocol.MCommon.SharkFin shark_fin = null;

    /**
     * Shared prototypes that tell the JCE reader which element and struct types to decode; they
     * are never kept in a packet.
     */
    static ArrayList<CSSashimi> cache_sashimis = new ArrayList<CSSashimi>();
    static Protocol.MCommon.SharkFin cache_shark_fin = new Protocol.MCommon.SharkFin();

    static {
        // The list holds one CSSashimi so that the reader can learn the element type from it.
        cache_sashimis.add(new CSSashimi());
    }

    @Override
    public JceStruct newInit() {
        return new CSShark();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(seqNo, 0);
        _os.write(refSequence, 1);
        // A null list, string or fin is left out of the stream entirely, so a reader sees that tag
        // as absent.
        if (sashimis != null) {
            _os.write(sashimis, 2);
        }
        if (nonce != null) {
            _os.write(nonce, 3);
        }
        if (token != null) {
            _os.write(token, 4);
        }
        _os.write(timestamp, 5);
        if (shark_fin != null) {
            _os.write(shark_fin, 6);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        seqNo = _is.read(seqNo, 0, false);
        refSequence = _is.read(refSequence, 1, false);
        sashimis = (ArrayList<CSSashimi>) _is.read(cache_sashimis, 2, false);
        // The identity check keeps the shared prototype from being stored in this packet and
        // leaves the field null instead.
        if (sashimis == cache_sashimis) {
            sashimis = null;
        }
        nonce = _is.readString(3, false);
        token = _is.readString(4, false);
        timestamp = _is.read(timestamp, 5, false);
        shark_fin = (Protocol.MCommon.SharkFin) _is.read(cache_shark_fin, 6, false);
        // The same guard applies to the client description, so the shared cache_shark_fin is never
        // exposed through a read packet.
        if (shark_fin == cache_shark_fin) {
            shark_fin = null;
        }
    }
}
