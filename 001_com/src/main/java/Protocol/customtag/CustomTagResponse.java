/*
 * Decodes a custom-tag reply: an int result at tag 0 and, at tag 1, a list of TagError entries
 * that name refused tags. readFrom decodes the list with a one-element static sample that gives
 * the element type. writeTo omits a null list.
 */
package Protocol.customtag;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Answer of cmd 1200: 0 ok, -1001/-1002 failed, -1003 some tags refused (errors).
 */
public final class CustomTagResponse extends JceStruct {
    public int result = 0;
    public ArrayList<TagError> errors = null;
    /**
     * Type sample holding one default TagError, shared by all instances.
     */
    private static final ArrayList<TagError> cache_errors = new ArrayList<TagError>();
    static {
        cache_errors.add(new TagError());
    }

    @Override
    public JceStruct newInit() {
        return new CustomTagResponse();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (errors != null) {
            _os.write(errors, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        errors = (ArrayList<TagError>) _is.read(cache_errors, 1, false);
    }
}
