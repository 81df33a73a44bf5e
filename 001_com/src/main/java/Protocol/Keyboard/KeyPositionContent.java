/*
 * Encodes one key as a JCE struct with tags 0 to 3 in field order. readFrom takes the same tags
 * back, with display read as a string and the three ints read with their current values as
 * defaults.
 */
package Protocol.Keyboard;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One key: its primary code, the text shown, and the magic chars it sends in lower and upper case.
 */
public final class KeyPositionContent extends JceStruct {
    public int primaryKeyCode = 0;
    public String display = "";
    public int lowercaseChar = 0;
    public int uppercaseChar = 0;

    @Override
    public JceStruct newInit() {
        return new KeyPositionContent();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(primaryKeyCode, 0);
        // Only display can be skipped. The three int tags are written on every call, so a key with
        // a null display still carries its codes.
        if (display != null) {
            _os.write(display, 1);
        }
        _os.write(lowercaseChar, 2);
        _os.write(uppercaseChar, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        primaryKeyCode = _is.read(primaryKeyCode, 0, false);
        // Unlike the int reads, this call passes no default, so display takes whatever the reader
        // returns for tag 1.
        display = _is.readString(1, false);
        lowercaseChar = _is.read(lowercaseChar, 2, false);
        uppercaseChar = _is.read(uppercaseChar, 3, false);
    }
}
