/*
 * Assembles the whole usage report as one JCE struct of eighteen fields under tags 0 to 17. These
 * cover nested user and time structs, lists of totals, page views, third-party entries,
 * performance records and business records, plus packet bookkeeping and the mini-browser mark.
 * writeTo writes them in ascending tag order, skipping null references but always writing the ints
 * and the boolean. readFrom reads each tag as optional and turns absent objects and lists into
 * null. setForSimpleQB sets only the last two fields, so it can be called at any point before
 * writeTo.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** The usage report (stat.stat): user, times, page views, performance and business records, packet number; marked when it comes from the mini browser. */
public final class STStat extends JceStruct {
    public UserBase stUB = null;
    public STTime stTime = null;
    public ArrayList<STTotal> stTotal = null;
    public ArrayList<STPV> stInnerPv = null;
    public ArrayList<STPV> stOuterPv = null;
    public ArrayList<STPV> vEntryPv = null;
    public String sProtocol = "";
    public ArrayList<String> vThirdUse = null;
    public ArrayList<PerformanceInfo> vPerformanceInfo = null;
    public ArrayList<PerformanceStat> vPerformanceStat = null;
    public int iPacketNum = 0;
    public String sPacketTime = "";
    public int iRetryCount = 0;
    public ArrayList<STCommonAppInfo> vSTCommonAppInfo = null;
    public String sAdrID = "";
    public String sQIMEI = "";
    public boolean bSimpleQB = false;
    public String sSimpleQBVersion = "";

    /**
     * Static prototypes shared by every instance; each one only tells readFrom which struct or
     * element type to decode its tag into.
     */
    static UserBase cache_stUB = new UserBase();
    static STTime cache_stTime = new STTime();
    /**
     * Each list prototype holds exactly one element because the list reader takes the element type
     * from its first entry.
     */
    static ArrayList<STTotal> cache_stTotal = new ArrayList<STTotal>();
    static {
        cache_stTotal.add(new STTotal());
    }
    static ArrayList<STPV> cache_stInnerPv = new ArrayList<STPV>();
    static {
        cache_stInnerPv.add(new STPV());
    }
    static ArrayList<STPV> cache_stOuterPv = new ArrayList<STPV>();
    static {
        cache_stOuterPv.add(new STPV());
    }
    static ArrayList<STPV> cache_vEntryPv = new ArrayList<STPV>();
    static {
        cache_vEntryPv.add(new STPV());
    }
    /**
     * An empty string as the sole element marks tag 7 as a list of strings.
     */
    static ArrayList<String> cache_vThirdUse = new ArrayList<String>();
    static {
        cache_vThirdUse.add("");
    }
    static ArrayList<PerformanceInfo> cache_vPerformanceInfo = new ArrayList<PerformanceInfo>();
    static {
        cache_vPerformanceInfo.add(new PerformanceInfo());
    }
    static ArrayList<PerformanceStat> cache_vPerformanceStat = new ArrayList<PerformanceStat>();
    static {
        cache_vPerformanceStat.add(new PerformanceStat());
    }
    static ArrayList<STCommonAppInfo> cache_vSTCommonAppInfo = new ArrayList<STCommonAppInfo>();
    static {
        cache_vSTCommonAppInfo.add(new STCommonAppInfo());
    }

    /** Marks the report as the mini browser's, with its version. */
    public void setForSimpleQB(boolean simpleQB, String version) {
        // Both values go out under tags 16 and 17; a null version is skipped on write.
        bSimpleQB = simpleQB;
        sSimpleQBVersion = version;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Lists are written only when non-null, so an empty list still sends its tag with zero
        // items, while a null list sends nothing.
        if (stUB != null) {
            _os.write(stUB, 0);
        }
        if (stTime != null) {
            _os.write(stTime, 1);
        }
        if (stTotal != null) {
            _os.write(stTotal, 2);
        }
        if (stInnerPv != null) {
            _os.write(stInnerPv, 3);
        }
        if (stOuterPv != null) {
            _os.write(stOuterPv, 4);
        }
        if (vEntryPv != null) {
            _os.write(vEntryPv, 5);
        }
        if (sProtocol != null) {
            _os.write(sProtocol, 6);
        }
        if (vThirdUse != null) {
            _os.write(vThirdUse, 7);
        }
        if (vPerformanceInfo != null) {
            _os.write(vPerformanceInfo, 8);
        }
        if (vPerformanceStat != null) {
            _os.write(vPerformanceStat, 9);
        }
        // The packet number and retry count are always written, so 0 reaches the reader as an
        // explicit value.
        _os.write(iPacketNum, 10);
        if (sPacketTime != null) {
            _os.write(sPacketTime, 11);
        }
        _os.write(iRetryCount, 12);
        if (vSTCommonAppInfo != null) {
            _os.write(vSTCommonAppInfo, 13);
        }
        if (sAdrID != null) {
            _os.write(sAdrID, 14);
        }
        if (sQIMEI != null) {
            _os.write(sQIMEI, 15);
        }
        // The boolean is always written; readFrom keeps the current value when tag 16 is absent.
        _os.write(bSimpleQB, 16);
        if (sSimpleQBVersion != null) {
            _os.write(sSimpleQBVersion, 17);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads must follow ascending tag order, as here, because the stream is scanned forward
        // for each tag in turn.
        stUB = (UserBase) _is.read(cache_stUB, 0, false);
        stTime = (STTime) _is.read(cache_stTime, 1, false);
        stTotal = (ArrayList<STTotal>) _is.read(cache_stTotal, 2, false);
        stInnerPv = (ArrayList<STPV>) _is.read(cache_stInnerPv, 3, false);
        stOuterPv = (ArrayList<STPV>) _is.read(cache_stOuterPv, 4, false);
        vEntryPv = (ArrayList<STPV>) _is.read(cache_vEntryPv, 5, false);
        sProtocol = _is.readString(6, false);
        vThirdUse = (ArrayList<String>) _is.read(cache_vThirdUse, 7, false);
        vPerformanceInfo = (ArrayList<PerformanceInfo>) _is.read(cache_vPerformanceInfo, 8, false);
        vPerformanceStat = (ArrayList<PerformanceStat>) _is.read(cache_vPerformanceStat, 9, false);
        iPacketNum = _is.read(iPacketNum, 10, false);
        sPacketTime = _is.readString(11, false);
        iRetryCount = _is.read(iRetryCount, 12, false);
        // Null when tag 13 is absent, like every list and struct field above.
        vSTCommonAppInfo = (ArrayList<STCommonAppInfo>) _is.read(cache_vSTCommonAppInfo, 13, false);
        sAdrID = _is.readString(14, false);
        sQIMEI = _is.readString(15, false);
        bSimpleQB = _is.read(bSimpleQB, 16, false);
        sSimpleQBVersion = _is.readString(17, false);
    }
}
