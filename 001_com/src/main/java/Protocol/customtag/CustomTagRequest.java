/*
 * Encodes a custom-tag request as a JCE struct: an int action at tag 0 and a string-to-string tag
 * map at tag 1. writeTo omits a null map. readFrom decodes the map with a one-entry static sample
 * that gives the key and value types.
 */
package Protocol.customtag;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Request of cmd 1200: set (actionId 1) or clear (2) the user's custom tags.
 */
public final class CustomTagRequest extends JceStruct {
    public int actionId = 0;
    public Map<String, String> tags = null;
    private static final Map<String, String> cache_tags = new HashMap<String, String>();
    static {
        cache_tags.put("", "");
    }

    @Override
    public JceStruct newInit() {
        return new CustomTagRequest();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(actionId, 0);
        if (tags != null) {
            _os.write(tags, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        actionId = _is.read(actionId, 0, false);
        // The decoded map is stored as returned, with no check for an empty map.
        tags = (Map<String, String>) _is.read(cache_tags, 1, false);
    }
}
