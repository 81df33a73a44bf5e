/*
 * Checks the tagged binary encoding of the feeds-video structures by writing objects with a
 * JceOutputStream and reading them back with a JceInputStream built over the written bytes. The
 * first test round-trips a full response holding nested lists, a map, a struct list and a long
 * string, then compares the results field by field. The second test checks two reader rules: a
 * list element carrying fields the reader does not declare still decodes, with the stream left in
 * place for the next tag, and a response without its required tag 0 fails to decode.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsVideosJceTest {

    @Test
    public void feedsResponseRoundTripsNestedListsMapsAndHighTags() {
        // The video's values cover several kinds of field: a long id beyond int range, a negative
        // int, a double, non-ASCII text, a 300-character string, a boolean, a map and a list of
        // nested structs.
        RecommendedVideo video = new RecommendedVideo();
        video.vid = 1234567890123L;
        video.iSrc = -7;
        video.weight = 0.75;
        video.sTitle = "标题 title";
        video.sPlayUrl = "http://127.0.0.1/v.mp4";
        // A new char array is all '\0', so replacing each one with 'x' gives 300 'x' characters.
        video.sImgUrl = new String(new char[300]).replace('\0', 'x');
        video.isBigPic = true;
        video.abTestPra = new HashMap<String, String>();
        video.abTestPra.put("bucket", "b");
        video.abTestPra.put("exp", "42");
        video.vOpLongVideo = new ArrayList<OpLongVideo>();
        video.vOpLongVideo.add(new OpLongVideo("p.png", "long", "http://127.0.0.1/long"));
        // 70000 is above a short's maximum of 32767, so the decoded int must keep its full value.
        video.iSniffTimeOut = 70000;
        video.sMediaId = "media-33";
        ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
        comments.add(new CommentInfo("u1", "nick", "f.png", "nice", "c", 99L, 3, "ref", "ru"));
        ArrayList<FeedsRecommendedVideo> feeds = new ArrayList<FeedsRecommendedVideo>();
        feeds.add(new FeedsRecommendedVideo(video, comments, "http://127.0.0.1/c"));
        GetFeedsVideosRsp rsp = new GetFeedsVideosRsp(5, feeds);

        JceOutputStream os = new JceOutputStream();
        // Writer and reader both use UTF-8, and the title's non-ASCII characters are compared
        // after the round trip.
        os.setServerEncoding("UTF-8");
        rsp.writeTo(os);
        JceInputStream is = new JceInputStream(os.toByteArray());
        is.setServerEncoding("UTF-8");
        GetFeedsVideosRsp back = new GetFeedsVideosRsp();
        // readFrom fills the empty response from the bytes; the assertions below compare it with
        // the values set above.
        back.readFrom(is);

        assertEquals(5, back.ret);
        FeedsRecommendedVideo f = back.vFeedsRecommendedVideo.get(0);
        assertEquals("http://127.0.0.1/c", f.sCommentUrl);
        assertEquals(99L, f.vComment.get(0).lPublishTime);
        assertEquals("ru", f.vComment.get(0).sReferUser);
        RecommendedVideo v = f.video;
        assertEquals(video.vid, v.vid);
        assertEquals(-7, v.iSrc);
        // A delta of 0 requires the double to come back exactly.
        assertEquals(0.75, v.weight, 0);
        assertEquals(video.sTitle, v.sTitle);
        assertEquals(video.sImgUrl, v.sImgUrl);
        assertTrue(v.isBigPic);
        // Map equality compares entries, so the order in which the two keys were written does not
        // matter.
        assertEquals(video.abTestPra, v.abTestPra);
        assertEquals("http://127.0.0.1/long", v.vOpLongVideo.get(0).sUrl);
        assertEquals(70000, v.iSniffTimeOut);
        assertEquals("media-33", v.sMediaId);
        // isQBGuid is never set above, so it must read back as false.
        assertFalse(v.isQBGuid);
    }

    @Test
    public void unknownTagsAreSkippedAndMissingRequiredTagFails() {
        // A newer peer's OpLongVideo carries a nested struct and a list under tags this one does not know.
        final OpLongVideo op = new OpLongVideo("p", "t", "u");
        // The anonymous struct is only written: its writeTo emits OpLongVideo's fields and then
        // two extra fields, and its empty readFrom is never used.
        ArrayList<com.qq.taf.jce.JceStruct> newer = new ArrayList<com.qq.taf.jce.JceStruct>();
        newer.add(new com.qq.taf.jce.JceStruct() {
            public void writeTo(JceOutputStream out) {
                op.writeTo(out);
                out.write(new CommentInfo(), 7);
                out.write(java.util.Collections.singletonList("x"), 20);
            }
            public void readFrom(JceInputStream in) {
            }
        });
        JceOutputStream os = new JceOutputStream();
        // The list goes under tag 25 and an int 9 under tag 26; reading tag 26 afterwards works
        // only if decoding the list consumed the unknown fields up to the struct's end.
        os.write(newer, 25);
        os.write(9, 26);
        JceInputStream is = new JceInputStream(os.toByteArray());
        // The single prototype element tells the list read which element type to build for each
        // entry.
        ArrayList<OpLongVideo> proto = new ArrayList<OpLongVideo>();
        proto.add(new OpLongVideo());
        // The last argument, true, marks tag 25 as required.
        ArrayList<OpLongVideo> list = (ArrayList<OpLongVideo>) is.read(proto, 25, true);
        assertEquals("u", list.get(0).sUrl);
        assertEquals(9, is.read(0, 26, true));

        // This response holds only its list at tag 1 and has no tag 0, so readFrom must throw
        // JceDecodeException.
        JceOutputStream noRet = new JceOutputStream();
        noRet.write(new ArrayList<FeedsRecommendedVideo>(), 1);
        try {
            new GetFeedsVideosRsp().readFrom(new JceInputStream(noRet.toByteArray()));
            fail("tag 0 is required");
        } catch (JceDecodeException expected) {
        }
    }
}
