package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to cmd 5011: code and the vid as content.
 * An absent optional field reads as null.
 */
public final class CodeText extends JceStruct {
    public int code = 0;
    public String content = "";


    @Override
    public JceStruct newInit() {
        return new CodeText();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        if (content != null) {
            _os.write(content, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        content = _is.readString(1, false);
    }
}
