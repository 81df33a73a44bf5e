package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to an HTTP-proxy request (SharkHttpEntity): the back end's status and headers, and its body.
 * An absent optional field reads as null.
 */
public final class HttpResponse extends JceStruct {
    public HttpInfo httpInfo = null;
    public byte[] data = null;

    static HttpInfo cache_httpInfo = new HttpInfo();

    @Override
    public JceStruct newInit() {
        return new HttpResponse();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (httpInfo != null) {
            _os.write(httpInfo, 0);
        }
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        httpInfo = (HttpInfo) _is.read(cache_httpInfo, 0, false);
        if (httpInfo == cache_httpInfo) {
            httpInfo = null;
        }
        data = _is.read((byte[]) null, 1, false);
    }
}
