/*
 * Encodes a report of push-message phases as a PhaseResult list at tag 0. The list is written only
 * when non-null and read back through a one-element prototype.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Request of cmd 23: phases of push messages.
 */
public final class CSReportPushResult extends JceStruct {
    public ArrayList<PhaseResult> resultList = null;
    private static final ArrayList<PhaseResult> cache_resultList = new ArrayList<PhaseResult>();
    static {
        // The sample PhaseResult tells the reader which struct to create for each reported phase.
        cache_resultList.add(new PhaseResult());
    }

    @Override
    public JceStruct newInit() {
        return new CSReportPushResult();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (resultList != null) {
            _os.write(resultList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The unchecked cast relies on every element of tag 0 being a PhaseResult.
        resultList = (ArrayList<PhaseResult>) _is.read(cache_resultList, 0, false);
    }
}
