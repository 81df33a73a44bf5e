/*
 * Tagged pair of a player type code under tag 0 and a display count under tag 1, both required on
 * read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//视频页推荐数据子项
public final class PlayerRecomData extends JceStruct {

	static int cache_ePlayerType;

	public int ePlayerType;// 播放器类型

	public int nShowTimes;// 某类型播放器视频推荐显示次数

	public PlayerRecomData() {
		ePlayerType = 0;

		nShowTimes = 0;
	}

	public PlayerRecomData(int ePlayerType, int nShowTimes) {
		this.ePlayerType = ePlayerType;
		this.nShowTimes = nShowTimes;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(ePlayerType, 0);
		_os.write(nShowTimes, 1);
	}

	public void readFrom(JceInputStream _is) {
		// Each read passes the current field as its default. That default would matter only for an
		// optional tag, and both tags here are required.
		ePlayerType = _is.read(ePlayerType, 0, true);
		nShowTimes = _is.read(nShowTimes, 1, true);
	}
}
