/*
 * Response record carrying a status code under tag 0 and a list of recommended feed videos under
 * tag 1. Both tags are required on read, so a payload that lacks either one makes readFrom fail.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetFeedsVideosRsp extends JceStruct {
	public int ret;
	public ArrayList<FeedsRecommendedVideo> vFeedsRecommendedVideo;
	
	public GetFeedsVideosRsp() {
		ret = 0;
		vFeedsRecommendedVideo = null;
	}
	
	public GetFeedsVideosRsp(int ret, ArrayList<FeedsRecommendedVideo> vFeedsRecommendedVideo) {
		this.ret = ret;
		this.vFeedsRecommendedVideo = vFeedsRecommendedVideo;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(ret, 0);
		_os.write(vFeedsRecommendedVideo, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		ret = _is.read(ret, 0, true);
		vFeedsRecommendedVideo = (ArrayList<FeedsRecommendedVideo>)_is.read(cache_vFeedsRecommendedVideo, 1, true);
	}
	
	/**
	 * Prototype list used to decode tag 1; its one default element tells the reader which struct
	 * type to build for each entry.
	 */
	static ArrayList<FeedsRecommendedVideo> cache_vFeedsRecommendedVideo = new ArrayList<FeedsRecommendedVideo>();
	static {
		FeedsRecommendedVideo temp1 = new FeedsRecommendedVideo();
		cache_vFeedsRecommendedVideo.add(temp1);
	}
}
