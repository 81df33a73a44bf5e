/*
 * Reply to an offline package query in JCE form: a required return code at tag 0 and an optional
 * list of OfflinePackageInfo at tag 1.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OfflinePackageResponse extends JceStruct {

    public int retCode = 0;

        /**
         * A prototype list holding one element; the JCE reader takes the element type for tag 1
         * from it.
         */
        static ArrayList<OfflinePackageInfo> templateList = new ArrayList<>();

    public ArrayList<OfflinePackageInfo> offlinePackageList = null;

    @Override
    public final JceStruct newInit() {
        return new OfflinePackageResponse();
    }

    @Override
    public final void writeTo(JceOutputStream out) {
        out.write(retCode, 0);
        if (null != offlinePackageList) {
            out.write(offlinePackageList, 1);
        }
    }

    @Override
    public final void readFrom(JceInputStream in) {
        // Tag 0 is read as required, so decoding fails when it is absent.
        retCode = in.read(retCode, 0, true);
        // The result is cast to an ArrayList of OfflinePackageInfo, relying on the prototype list
        // for its element type.
        offlinePackageList = (ArrayList<OfflinePackageInfo>) in.read(templateList, 1, false);
    }

    static {

        OfflinePackageInfo template = new OfflinePackageInfo();
        templateList.add(template);
    }
}
