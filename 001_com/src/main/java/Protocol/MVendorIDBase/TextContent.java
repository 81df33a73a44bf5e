/*
 * Wraps a single string at JCE tag 0. writeTo leaves the tag out when content is null and readFrom
 * then yields null, so null round-trips while "" is written as an empty string.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Vid ticket text.
 * An absent optional field reads as null.
 */
public final class TextContent extends JceStruct {
    public String content = "";


    @Override
    public JceStruct newInit() {
        return new TextContent();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (content != null) {
            _os.write(content, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        content = _is.readString(0, false);
    }
}
