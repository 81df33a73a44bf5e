/*
 * Tagged record for one recommendation slot: a position integer under tag 0 and three strings
 * (page URL, text-link text and text-link URL) under tags 1 to 3, all required on read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RecommendData extends JceStruct {
    public int iPosition = 0;//位置

    public String sWebUrl = "";// 该推荐位对于的网页URL

    public String sTextLinkContent = "";//文字链内容
    
    public String sTextLinkUrl = "";//文字链url
    
    
    public RecommendData() {    
    }

    public RecommendData(int iPosition, String sWebUrl, String sTextLinkContent, String sTextLinkUrl) {
        this.iPosition = iPosition;
        this.sWebUrl = sWebUrl;
        this.sTextLinkContent = sTextLinkContent;
        this.sTextLinkUrl = sTextLinkUrl;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(iPosition, 0);
        _os.write(sWebUrl, 1);
        _os.write(sTextLinkContent, 2);
        _os.write(sTextLinkUrl, 3);
    }

    public void readFrom(JceInputStream _is) {
    	// Reads in the same tag order that writeTo emits, passing the current position as the
    	// default for tag 0.
    	iPosition = _is.read(iPosition, 0, true);
    	sWebUrl = _is.readString(1, true);
        sTextLinkContent = _is.readString(2, true);
        sTextLinkUrl = _is.readString(3, true);
    }
}
