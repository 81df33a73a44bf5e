/*
 * Checks that a UgDataItem survives JCE encoding. A fully filled item, with nested picture list,
 * stat URL map, UI type, industry, extension map, private data and byte arrays, is written to a
 * JceOutputStream. It is then read back from those bytes into a new UgDataItem and each field is
 * compared with the input. Any field that writeTo and readFrom disagree on shows up as a failed
 * assertion.
 */
package com.tencent.tbs.ad.plugin.MTT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UgDataItemJceTest {

    /**
     * Writes item with writeTo, then reads the produced bytes into a fresh default-constructed
     * UgDataItem, so every value asserted afterwards must have come through the encoded bytes
     * rather than the input object.
     */
    private static UgDataItem roundTrip(UgDataItem item) {
        JceOutputStream os = new JceOutputStream();
        item.writeTo(os);
        UgDataItem back = new UgDataItem();
        back.readFrom(new JceInputStream(os.toByteArray()));
        return back;
    }

    @Test
    public void adItemWithEveryFieldRoundTrips() {
        ArrayList<UgPicInfo> pics = new ArrayList<UgPicInfo>();
        pics.add(new UgPicInfo("http://127.0.0.1/a.png", 640, 360));
        pics.add(new UgPicInfo("http://127.0.0.1/b.png", 100, 100));
        HashMap<Integer, ArrayList<String>> statUrls = new HashMap<Integer, ArrayList<String>>();
        statUrls.put(EUgActionType._EUGACTIONTYPE_SHOW,
                new ArrayList<String>(Arrays.asList("http://127.0.0.1/e1", "http://127.0.0.1/e2")));
        // A second key beside the named SHOW constant gives mStatUrl two lists of different
        // lengths (two URLs and one), so the map check covers more than a single entry.
        statUrls.put(70000, new ArrayList<String>(Collections.singletonList("http://127.0.0.1/c")));
        HashMap<String, String> ext = new HashMap<String, String>();
        // A non-ASCII value checks that map strings keep their characters through encoding and
        // decoding.
        ext.put("k", "值");
        HashMap<String, String> priv = new HashMap<String, String>();
        priv.put("trace", "t-1");
        // Arguments go to the constructor in order; the assertions below show where they are
        // expected to land, e.g. 3 and 7 as eUGDataSourceType and eBidType, and UITypeInfo(2, 5)
        // giving eEUiType 5.
        UgDataComm comm = new UgDataComm(1.5f, "http://127.0.0.1/land", "c9", pics, "title", "desc", 3,
                7, statUrls, new UITypeInfo(2, 5), new UgIndustry(12, "games"),
                "attach", "Install", "ader", ext, new byte[] {1, 2, 3}, "stat", "item-1");
        UgDataItem item = new UgDataItem(comm, new UgPrivateData(priv),
                EDataInfoExType._EDATAINFOEXTYPE_TBSREQINFO, new byte[] {9, 8});

        UgDataItem back = roundTrip(item);

        UgDataComm c = back.stUgDataComm;
        // A delta of 0 demands the exact float; 1.5 is exactly representable, so nothing short of
        // an exact round trip passes.
        assertEquals(1.5f, c.fPrice, 0);
        assertEquals("http://127.0.0.1/land", c.sLinkUrl);
        assertEquals("c9", c.sCreateId);
        assertEquals(2, c.vPicInfo.size());
        assertEquals("http://127.0.0.1/b.png", c.vPicInfo.get(1).sPicUrl);
        assertEquals(360, c.vPicInfo.get(0).iHeight);
        assertEquals("title", c.sTitle);
        assertEquals("desc", c.sDesc);
        assertEquals(3, c.eUGDataSourceType);
        assertEquals(7, c.eBidType);
        // Map equality compares keys and list contents, and ArrayList equality is order-sensitive,
        // so the URL order inside each list must survive too.
        assertEquals(statUrls, c.mStatUrl);
        assertEquals(5, c.stUgUITypeInfo.eEUiType);
        assertEquals("games", c.stUgIndustry.sIndustryName);
        assertEquals(12, c.stUgIndustry.iIndustryId);
        assertEquals("attach", c.sAttachDesc);
        assertEquals("Install", c.sButtonText);
        assertEquals("ader", c.sAderId);
        assertEquals(ext, c.mUgUgDataCommExt);
        // assertArrayEquals compares the bytes by content; assertEquals would only compare array
        // references.
        assertArrayEquals(new byte[] {1, 2, 3}, c.vbUIDataInfoEx);
        assertEquals("stat", c.sUgStatCommonInfo);
        assertEquals("item-1", c.sItemID);
        assertEquals(priv, back.stUgPrivateData.mPrivateData);
        assertEquals(EDataInfoExType._EDATAINFOEXTYPE_TBSREQINFO, back.eDataInfoExType);
        assertArrayEquals(new byte[] {9, 8}, back.vbDataInfoEx);
    }
}
