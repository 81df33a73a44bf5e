/*
 * Encodes the command tasks pushed by the gateway as a ConchTask list at tag 0. The list is
 * written only when non-null and decoded through a one-element prototype, in the same way as the
 * pull answer.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Push 10010: command tasks sent by the gateway.
 */
public final class SCPushConchs extends JceStruct {
    public ArrayList<ConchTask> conchTaskList = null;
    private static final ArrayList<ConchTask> cache_conchTaskList = new ArrayList<ConchTask>();
    static {
        // The blank ConchTask is only a template for creating elements; it is never sent.
        cache_conchTaskList.add(new ConchTask());
    }

    @Override
    public JceStruct newInit() {
        return new SCPushConchs();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (conchTaskList != null) {
            _os.write(conchTaskList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        conchTaskList = (ArrayList<ConchTask>) _is.read(cache_conchTaskList, 0, false);
    }
}
