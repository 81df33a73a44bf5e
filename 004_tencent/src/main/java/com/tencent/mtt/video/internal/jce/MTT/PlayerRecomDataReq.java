/*
 * Request for player-page recommendations carrying the page URL, title, duration, video id and
 * source package name under tags 0 to 4. Each field is always written and is required on read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//视频页推荐请求
public final class PlayerRecomDataReq extends JceStruct {

	public String sWebUrl = "";// 网页URL

	public String sTitle = "";// 视频标题

	public long lTotalTime = 0;// 时长

	/**
	 * Starts at -1 rather than 0, so a request built with the no-argument constructor sends -1 as
	 * the id.
	 */
	public long lVideoId = -1;// 视频Id

	public String sPackageName = "";// 源头包名

	public PlayerRecomDataReq() {

	}

	public PlayerRecomDataReq(String sWebUrl, String sTitle, long lTotalTime,
			long lVideoId, String sPackageName) {
		this.sWebUrl = sWebUrl;
		this.sTitle = sTitle;
		this.lTotalTime = lTotalTime;
		this.lVideoId = lVideoId;
		this.sPackageName = sPackageName;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(sWebUrl, 0);
		_os.write(sTitle, 1);
		// Duration and id are longs, so they are written and read through the long overloads.
		_os.write(lTotalTime, 2);
		_os.write(lVideoId, 3);
		_os.write(sPackageName, 4);
	}

	public void readFrom(JceInputStream _is) {
		sWebUrl = _is.readString(0, true);
		sTitle = _is.readString(1, true);
		lTotalTime = _is.read(lTotalTime, 2, true);
		lVideoId = _is.read(lVideoId, 3, true);
		sPackageName = _is.readString(4, true);
	}
}
