/*
 * Request record for a feed of videos, encoded in the JCE tag-based format. writeTo emits each
 * field under a fixed tag from 0 to 6, and readFrom reads them back by the same tags, so the two
 * methods must keep matching tag numbers. Tags 0 to 4 are required on read, while the incremental
 * flag and the parameter map are optional.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetFeedsVideosReq extends JceStruct {
	public String sGuid;//gu
	public String sQua;//qua2
	public int nLimit;//limit
	public String sVideoId;//vid
	public int businessId;//businessId
    public boolean isIncremental;//0 全量, 1 增量
    public Map<String, String> mParameters;//其它可扩展参数
	
	public GetFeedsVideosReq() {
		sGuid = "";
		sQua = "";
		nLimit = 10;
		sVideoId = "";
		businessId = 0;
		isIncremental = false;
		mParameters = null;
	}

	public GetFeedsVideosReq(String sGuid, String sQua, int nLimit, String sVideoId, int businessId, boolean isIncremental, Map<String, String> mParameters){
		this.sGuid = sGuid;
		this.sQua = sQua;
		this.nLimit = nLimit;
		this.sVideoId = sVideoId;
		this.businessId = businessId;
		this.isIncremental = isIncremental;
		this.mParameters = mParameters;
	}
	
	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(sGuid, 0);
		_os.write(sQua, 1);
		_os.write(nLimit, 2);
		_os.write(sVideoId, 3);
		_os.write(businessId, 4);
		_os.write(isIncremental, 5);
		// The map is written only when it is set, which matches readFrom treating tag 6 as
		// optional.
		if (mParameters != null)
			_os.write(mParameters, 6);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		sGuid = _is.readString(0, true);
		sQua = _is.readString(1, true);
		nLimit = _is.read(nLimit, 2, true);
		sVideoId = _is.readString(3, true);
		businessId = _is.read(businessId, 4, true);
		isIncremental = _is.read(isIncremental, 5, false);
        mParameters = (Map<String, String>) _is.read(cache_mParameters, 6, false);
	}
	
	static int cache_businessId = 0;
	/**
	 * Prototype map passed to the reader so it knows tag 6 holds string keys and string values;
	 * the single placeholder entry carries those element types.
	 */
	static Map<String, String> cache_mParameters = new HashMap<String, String>();
	static {
		cache_mParameters.put("", "");
	}
}
