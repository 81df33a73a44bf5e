/*
 * Encodes one task of cloud commands. The two long ids are always written at tags 0 and 1, and the
 * Conch list is written at tag 2 when it is non-null. readFrom rebuilds that list from a
 * one-element prototype.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One task of cloud commands.
 */
public final class ConchTask extends JceStruct {
    public long taskId = 0L;
    public long taskSeqno = 0L;
    public ArrayList<Conch> conchList = null;
    private static final ArrayList<Conch> cache_conchList = new ArrayList<Conch>();
    static {
        // The blank Conch is only the sample from which the reader creates each command in the
        // list.
        cache_conchList.add(new Conch());
    }

    @Override
    public JceStruct newInit() {
        return new ConchTask();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(taskId, 0);
        _os.write(taskSeqno, 1);
        if (conchList != null) {
            _os.write(conchList, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        taskSeqno = _is.read(taskSeqno, 1, false);
        // Without an identity check, whatever the reader returns for tag 2 is stored directly.
        conchList = (ArrayList<Conch>) _is.read(cache_conchList, 2, false);
    }
}
