/*
 * Describes a proxied HTTP call as a JCE struct: tag 0 is the api name and tags 1 to 3 are
 * string-to-string maps. writeTo omits null fields. readFrom decodes each map using a static
 * one-entry sample for its key and value types, then folds an empty result into null, so a map
 * field is either null or holds entries.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP-proxy parameters: the back-end api name and the header, cookie and query maps of the request (in a reply: the back end's response headers).
 * An absent optional field reads as null.
 */
public final class SashimiHeader extends JceStruct {
    public String apiName = "";
    public Map<String, String> header = null;
    public Map<String, String> cookies = null;
    public Map<String, String> query = null;

    /**
     * Shared type samples for the reader. Each holds one "" to "" entry so the reader can tell the
     * map is String to String, and readFrom never leaves a sample in a field.
     */
    static Map<String, String> cache_header = new HashMap<String, String>();
    static Map<String, String> cache_cookies = new HashMap<String, String>();
    static Map<String, String> cache_query = new HashMap<String, String>();

    static {
        cache_header.put("", "");
        cache_cookies.put("", "");
        cache_query.put("", "");
    }

    @Override
    public JceStruct newInit() {
        return new SashimiHeader();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (apiName != null) {
            _os.write(apiName, 0);
        }
        if (header != null) {
            _os.write(header, 1);
        }
        if (cookies != null) {
            _os.write(cookies, 2);
        }
        if (query != null) {
            _os.write(query, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        apiName = _is.readString(0, false);
        header = (Map<String, String>) _is.read(cache_header, 1, false);
        // A decoded map that equals the sample is also nulled. Such a map holds exactly one "" to
        // "" entry, so a header sent that way reads back as null.
        if (header != null && (header.isEmpty() || header.equals(cache_header))) {
            header = null;
        }
        cookies = (Map<String, String>) _is.read(cache_cookies, 2, false);
        if (cookies != null && (cookies.isEmpty() || cookies.equals(cache_cookies))) {
            cookies = null;
        }
        query = (Map<String, String>) _is.read(cache_query, 3, false);
        if (query != null && (query.isEmpty() || query.equals(cache_query))) {
            query = null;
        }
    }
}
