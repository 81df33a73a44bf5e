/*
 * Encodes the client description sent with each request as a JCE struct with eleven tags, 0 to 10.
 * writeTo always writes the numeric fields. It skips the strings and vidTicket when they are null,
 * and this struct alone in the document writes a long, accountId. readFrom reads the tags in the
 * same order and turns a returned vidTicket template into null.
 */
package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Client description carried by a request packet: session, build, carrier, network, root state, guid, account, boot type, guid of the web SDK, vid ticket and process tag (b/f + pid).
 * An absent optional field reads as null.
 */
public final class SharkFin extends JceStruct {
    public String sessionId = "";
    public int buildno = 0;
    public int apn = 0;
    public int netType = 0;
    public int authType = 0;
    public String guid = "";
    public long accountId = 0L;
    public int bootType = 0;
    public String wsGuid = "";
    public TicketRequest vidTicket = null;
    public String ext1 = "";

    /**
     * The template used only to read tag 9; the identity check in readFrom keeps it out of decoded
     * objects.
     */
    static TicketRequest cache_vidTicket = new TicketRequest();

    @Override
    public JceStruct newInit() {
        return new SharkFin();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The string fields start out as "" rather than null, so they are written unless a caller
        // sets them to null.
        if (sessionId != null) {
            _os.write(sessionId, 0);
        }
        _os.write(buildno, 1);
        _os.write(apn, 2);
        _os.write(netType, 3);
        _os.write(authType, 4);
        if (guid != null) {
            _os.write(guid, 5);
        }
        // accountId is a long, so the long write overload is used here, and the read below also
        // passes a long default to match.
        _os.write(accountId, 6);
        _os.write(bootType, 7);
        if (wsGuid != null) {
            _os.write(wsGuid, 8);
        }
        if (vidTicket != null) {
            _os.write(vidTicket, 9);
        }
        if (ext1 != null) {
            _os.write(ext1, 10);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Strings are read without defaults, so each of them may become null after decoding even
        // though they start out as "".
        sessionId = _is.readString(0, false);
        buildno = _is.read(buildno, 1, false);
        apn = _is.read(apn, 2, false);
        netType = _is.read(netType, 3, false);
        authType = _is.read(authType, 4, false);
        guid = _is.readString(5, false);
        accountId = _is.read(accountId, 6, false);
        bootType = _is.read(bootType, 7, false);
        wsGuid = _is.readString(8, false);
        vidTicket = (TicketRequest) _is.read(cache_vidTicket, 9, false);
        // Only the template object itself is cleared. A ticket that was actually present in the
        // stream is kept as decoded.
        if (vidTicket == cache_vidTicket) {
            vidTicket = null;
        }
        ext1 = _is.readString(10, false);
    }
}
