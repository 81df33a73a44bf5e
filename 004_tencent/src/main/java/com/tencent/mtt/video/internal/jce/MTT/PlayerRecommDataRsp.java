/*
 * Response with a list of PlayerRecomData entries under tag 0 and a recommendation list URL under
 * tag 1, both required on read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

//视频页推荐响应
public final class PlayerRecommDataRsp extends JceStruct {

	public ArrayList<PlayerRecomData> vPlayerRecomData = null;// 推荐数据

	public String sVideoRecomUrl = "";// 视频推荐列表url

	public PlayerRecommDataRsp() {
	}

	public PlayerRecommDataRsp(
			ArrayList<PlayerRecomData> vPlayerRecomData,
			String sVideoRecomUrl) {
		this.vPlayerRecomData = vPlayerRecomData;
		this.sVideoRecomUrl = sVideoRecomUrl;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vPlayerRecomData, 0);
		_os.write(sVideoRecomUrl, 1);
	}

	public void readFrom(JceInputStream _is) {
		// The list prototype is created lazily on the first decode with one default element, which
		// tells the reader the entry type; later decodes reuse it.
		if ( cache_vPlayerRecomData == null )
		{
			cache_vPlayerRecomData = new ArrayList<PlayerRecomData>();
			PlayerRecomData temp = new PlayerRecomData();
			cache_vPlayerRecomData.add(temp);
		}
		vPlayerRecomData = (ArrayList<PlayerRecomData>) _is.read(cache_vPlayerRecomData, 0,
				true);
		sVideoRecomUrl = _is.readString(1, true);
	}

	static ArrayList<PlayerRecomData> cache_vPlayerRecomData;
}
