/*
 * Encodes and decodes the report as a JCE struct. writeTo and readFrom must use the same tag for
 * each field, or a round trip would put values in the wrong fields.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Report of an installed APK: package, version and the MD5 of its last segment (appdistribution.reportApkInfo). Fields are tagged in the order listed. */
public final class ApkInfoReportReq extends JceStruct {
    public DistReqHeader header = null;
    public String packageName = "";
    public int versionCode = 0;
    public int segmentSize = 0;
    public String segmentMd5 = "";

    static DistReqHeader cache_header = new DistReqHeader();

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null object fields are left out of the stream, while both ints are always written, zero
        // included.
        if (header != null) {
            _os.write(header, 0);
        }
        if (packageName != null) {
            _os.write(packageName, 1);
        }
        _os.write(versionCode, 2);
        _os.write(segmentSize, 3);
        if (segmentMd5 != null) {
            _os.write(segmentMd5, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every field is read as not required (false), so a missing tag does not throw.
        // cache_header only gives the reader the type to build for tag 0.
        header = (DistReqHeader) _is.read(cache_header, 0, false);
        packageName = _is.readString(1, false);
        versionCode = _is.read(versionCode, 2, false);
        segmentSize = _is.read(segmentSize, 3, false);
        segmentMd5 = _is.readString(4, false);
    }
}
