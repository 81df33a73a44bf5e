/*
 * Encodes a versioned ticket. ver is always written at tag 0, and ticket is written at tag 1
 * unless it is null.
 */
package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Vid ticket carried in the client description.
 * An absent optional field reads as null.
 */
public final class TicketRequest extends JceStruct {
    public int ver = 0;
    public String ticket = "";


    @Override
    public JceStruct newInit() {
        return new TicketRequest();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The version goes out even when it is 0, so the peer always finds tag 0.
        _os.write(ver, 0);
        if (ticket != null) {
            _os.write(ticket, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ver = _is.read(ver, 0, false);
        // Read without a default, so the ticket may come back null.
        ticket = _is.readString(1, false);
    }
}
