/*
 * Request record that sends a user-info struct under tag 0 and a page URL under tag 1; both are
 * required when read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//获取弹幕请求
public final class GetTrashTalkReq extends JceStruct {
	public BarrageUserBase stUb = null;

	public String sWebUrl = "";

	public GetTrashTalkReq() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(stUb, 0);
		_os.write(sWebUrl, 1);
	}

	public void readFrom(JceInputStream _is) {
		// The prototype is built on the first decode and reused by every later call.
		if (cache_stUb == null) {
			cache_stUb = new BarrageUserBase();
		}
		stUb = (BarrageUserBase) _is.read(cache_stUb, 0, true);
		sWebUrl = _is.readString(1, true);
	}

	static BarrageUserBase cache_stUb;
}
