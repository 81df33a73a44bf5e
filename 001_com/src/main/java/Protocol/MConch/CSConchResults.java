/*
 * Encodes the list of per-phase command results sent to the server. The list is written at tag 0
 * when non-null and read back through a one-element prototype.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Request of cmd 21: results of executed commands.
 */
public final class CSConchResults extends JceStruct {
    public ArrayList<ConchResult> conchResultList = null;
    private static final ArrayList<ConchResult> cache_conchResultList = new ArrayList<ConchResult>();
    static {
        // The sample ConchResult tells the reader which struct to create for each element.
        cache_conchResultList.add(new ConchResult());
    }

    @Override
    public JceStruct newInit() {
        return new CSConchResults();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (conchResultList != null) {
            _os.write(conchResultList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The cast is unchecked, which is why the method suppresses that warning.
        conchResultList = (ArrayList<ConchResult>) _is.read(cache_conchResultList, 0, false);
    }
}
