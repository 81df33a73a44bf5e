/*
 * Groups three KeyPositionList values (number, letter and symbol keyboards) at tags 0, 1 and 2.
 * Each one is written only when non-null, so a message may carry any subset. readFrom reads all
 * three tags with one shared prototype.
 */
package Protocol.Keyboard;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Key positions of the three keyboards.
 */
public final class KeyboardPosition extends JceStruct {
    public KeyPositionList numberKeyPosition = null;
    public KeyPositionList letterKeyPosition = null;
    public KeyPositionList symbolKeyPosition = null;

    /**
     * All three tags hold the same type, so one prototype is enough for every read. It is only a
     * template and is not one of the decoded lists.
     */
    static KeyPositionList cache_list = new KeyPositionList();

    @Override
    public JceStruct newInit() {
        return new KeyboardPosition();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (numberKeyPosition != null) {
            _os.write(numberKeyPosition, 0);
        }
        if (letterKeyPosition != null) {
            _os.write(letterKeyPosition, 1);
        }
        if (symbolKeyPosition != null) {
            _os.write(symbolKeyPosition, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The reader returns a JceStruct, so each result is cast back to KeyPositionList.
        numberKeyPosition = (KeyPositionList) _is.read(cache_list, 0, false);
        letterKeyPosition = (KeyPositionList) _is.read(cache_list, 1, false);
        symbolKeyPosition = (KeyPositionList) _is.read(cache_list, 2, false);
    }
}
