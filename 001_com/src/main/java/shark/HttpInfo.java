/*
 * Carries an HTTP status code and an optional header map as a JCE struct. writeTo emits the code
 * at tag 0 and emits the map at tag 1 only when it is set. readFrom reads both tags back as
 * optional fields.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Status line and headers of a back-end answer carried by the gateway.
 * An absent optional field reads as null.
 */
public final class HttpInfo extends JceStruct {
    public int httpCode = 0;
    public Map<String, String> header = null;

    /**
     * Template map handed to the JCE reader so it knows the key and value types of tag 1; it is
     * static and shared by every instance.
     */
    static Map<String, String> cache_header = new HashMap<String, String>();

    static {
        cache_header.put("", "");
    }

    @Override
    public JceStruct newInit() {
        return new HttpInfo();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(httpCode, 0);
        if (header != null) {
            _os.write(header, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        httpCode = _is.read(httpCode, 0, false);
        header = (Map<String, String>) _is.read(cache_header, 1, false);
        // An empty map, or one equal to the template, is reset to null, so callers see such a
        // header the same way as an absent one.
        if (header != null && (header.isEmpty() || header.equals(cache_header))) {
            header = null;
        }
    }
}
