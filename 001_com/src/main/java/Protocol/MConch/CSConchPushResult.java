/*
 * Encodes the list of push outcomes sent back to the server. The list goes at tag 0 only when it
 * is non-null, and readFrom reads it back using a one-element prototype.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Request of cmd 13: how pushed commands were taken.
 */
public final class CSConchPushResult extends JceStruct {
    public ArrayList<ConchPushResult> conchResultList = null;
    /**
     * Private and final, because it is only a template and no caller needs it.
     */
    private static final ArrayList<ConchPushResult> cache_conchResultList = new ArrayList<ConchPushResult>();
    static {
        // The sample element lets the reader create ConchPushResult objects for every entry in the
        // list.
        cache_conchResultList.add(new ConchPushResult());
    }

    @Override
    public JceStruct newInit() {
        return new CSConchPushResult();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // With a null list nothing is written, so the message body is empty.
        if (conchResultList != null) {
            _os.write(conchResultList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        conchResultList = (ArrayList<ConchPushResult>) _is.read(cache_conchResultList, 0, false);
    }
}
