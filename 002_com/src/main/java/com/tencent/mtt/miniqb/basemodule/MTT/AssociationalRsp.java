/*
 * Carries a suggestion response in the JCE tagged format: the keyword under tag 0 and two lists of
 * AssociationalWordInfo under tags 1 and 2. Each is written only when non-null and read back as
 * optional.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Suggestions to a word: the list under the address bar and the bottom list. Fields are tagged in the order listed. */
public final class AssociationalRsp extends JceStruct {
    public String sKeyWord = "";
    public ArrayList<AssociationalWordInfo> vAssociationalWordsList = null;
    public ArrayList<AssociationalWordInfo> vAssociationalBottomList = null;

    /**
     * One-element list whose single entry only shows readFrom what type to decode each list item
     * into; it is shared by every instance.
     */
    static ArrayList<AssociationalWordInfo> cache_vAssociationalWordsList = new ArrayList<AssociationalWordInfo>();
    static {
        cache_vAssociationalWordsList.add(new AssociationalWordInfo());
    }
    static ArrayList<AssociationalWordInfo> cache_vAssociationalBottomList = new ArrayList<AssociationalWordInfo>();
    static {
        cache_vAssociationalBottomList.add(new AssociationalWordInfo());
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sKeyWord != null) {
            _os.write(sKeyWord, 0);
        }
        if (vAssociationalWordsList != null) {
            _os.write(vAssociationalWordsList, 1);
        }
        if (vAssociationalBottomList != null) {
            _os.write(vAssociationalBottomList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sKeyWord = _is.readString(0, false);
        // A missing tag yields null here rather than an empty list, so callers must check both
        // lists for null.
        vAssociationalWordsList = (ArrayList<AssociationalWordInfo>) _is.read(cache_vAssociationalWordsList, 1, false);
        vAssociationalBottomList = (ArrayList<AssociationalWordInfo>) _is.read(cache_vAssociationalBottomList, 2, false);
    }
}
