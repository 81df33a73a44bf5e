/*
 * Tagged record of three strings (picture URL, title and link URL) under tags 0, 1 and 2, all
 * required when read. writeTo and readFrom must keep the same tag order.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpLongVideo extends JceStruct {
	public String sPicUrl = "";
	public String sTitle = "";
	public String sUrl = "";

	public OpLongVideo() {
	}

	public OpLongVideo(String sPicUrl, String sTitle, String sUrl) {
		this.sPicUrl = sPicUrl;
		this.sTitle = sTitle;
		this.sUrl = sUrl;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(sPicUrl, 0);
		_os.write(sTitle, 1);
		_os.write(sUrl, 2);
	}

	public void readFrom(JceInputStream _is) {
		sPicUrl = _is.readString(0, true);

		sTitle = _is.readString(1, true);

		sUrl = _is.readString(2, true);
	}
}
