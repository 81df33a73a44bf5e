/*
 * Wraps the keys of one keyboard, plus a flag, as a JCE struct. positionList goes at tag 0 only
 * when non-null, and the boolean always goes at tag 1. readFrom rebuilds the list from tag 0,
 * using a one-element prototype to learn the element type.
 */
package Protocol.Keyboard;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The keys of one keyboard in layout order; a full list already holds the function keys.
 */
public final class KeyPositionList extends JceStruct {
    public ArrayList<KeyPositionContent> positionList = null;
    public boolean isFullKeyboardPosition = false;

    static ArrayList<KeyPositionContent> cache_positionList = new ArrayList<KeyPositionContent>();

    static {
        // A fresh KeyPositionContent is the sample element from which the reader creates each
        // decoded key. The static list itself is never filled from the stream.
        cache_positionList.add(new KeyPositionContent());
    }

    @Override
    public JceStruct newInit() {
        return new KeyPositionList();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (positionList != null) {
            _os.write(positionList, 0);
        }
        // Written even when false, so the peer always sees tag 1.
        _os.write(isFullKeyboardPosition, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        positionList = (ArrayList<KeyPositionContent>) _is.read(cache_positionList, 0, false);
        isFullKeyboardPosition = _is.read(isFullKeyboardPosition, 1, false);
    }
}
