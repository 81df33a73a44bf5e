/*
 * Encodes the arguments of a cloud command as a list of strings at tag 0. The list is written when
 * non-null and read back through a one-element prototype.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Arguments of a cloud command, positional strings.
 */
public final class NewCommonConchArgs extends JceStruct {
    public ArrayList<String> newParam = null;
    private static final ArrayList<String> cache_newParam = new ArrayList<String>();
    static {
        // The empty string only marks the element type; it is never sent.
        cache_newParam.add("");
    }

    @Override
    public JceStruct newInit() {
        return new NewCommonConchArgs();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (newParam != null) {
            _os.write(newParam, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Read as an ArrayList of String. Argument positions keep the order they have on the wire.
        newParam = (ArrayList<String>) _is.read(cache_newParam, 0, false);
    }
}
