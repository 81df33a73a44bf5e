/*
 * Holds one refused tag as a JCE struct: the tag string at tag 0, skipped when null, and its int
 * error code at tag 1, always written. CustomTagResponse decodes it as an element of its list.
 */
package Protocol.customtag;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A refused tag and its error code.
 */
public final class TagError extends JceStruct {
    public String tag = "";
    public int errorCode = 0;

    @Override
    public JceStruct newInit() {
        return new TagError();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tag != null) {
            _os.write(tag, 0);
        }
        _os.write(errorCode, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        tag = _is.readString(0, false);
        errorCode = _is.read(errorCode, 1, false);
    }
}
