/*
 * Holds the device and app description that a client sends for guid registration, and serializes
 * it as a JCE struct with tags 0 to 12. writeTo emits the fields in ascending tag order and skips
 * any null string, so that tag is absent on the wire. readFrom decodes the same tags in the same
 * order. The tag numbers, not the field names, are what the peer matches, so they must stay in
 * step between the two methods.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Device description sent to register a guid (cmd 1) or to update it (cmd 2).
 * An absent optional field reads as null.
 */
public final class CSRegist extends JceStruct {
    public String imei = "";
    public String imsi = "";
    public String mac = "";
    public String androidId = "";
    public String model = "";
    public String brand = "";
    public int sdkVersion = 0;
    public String version = "";
    public String channel = "";
    public int buildNo = 0;
    public int productId = 0;
    public String customId = "";
    public String lc = "";


    @Override
    public JceStruct newInit() {
        return new CSRegist();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null string is left out rather than written. The default "" is still written, so only
        // an explicit null makes the tag disappear.
        if (imei != null) {
            _os.write(imei, 0);
        }
        if (imsi != null) {
            _os.write(imsi, 1);
        }
        if (mac != null) {
            _os.write(mac, 2);
        }
        if (androidId != null) {
            _os.write(androidId, 3);
        }
        if (model != null) {
            _os.write(model, 4);
        }
        if (brand != null) {
            _os.write(brand, 5);
        }
        // Int fields have no null state and are always written, 0 included.
        _os.write(sdkVersion, 6);
        if (version != null) {
            _os.write(version, 7);
        }
        if (channel != null) {
            _os.write(channel, 8);
        }
        _os.write(buildNo, 9);
        _os.write(productId, 10);
        if (customId != null) {
            _os.write(customId, 11);
        }
        if (lc != null) {
            _os.write(lc, 12);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // A missing string tag decodes to null, not "", so after readFrom any string field may be
        // null.
        imei = _is.readString(0, false);
        imsi = _is.readString(1, false);
        mac = _is.readString(2, false);
        androidId = _is.readString(3, false);
        model = _is.readString(4, false);
        brand = _is.readString(5, false);
        sdkVersion = _is.read(sdkVersion, 6, false);
        version = _is.readString(7, false);
        channel = _is.readString(8, false);
        buildNo = _is.read(buildNo, 9, false);
        productId = _is.read(productId, 10, false);
        customId = _is.readString(11, false);
        lc = _is.readString(12, false);
    }
}
