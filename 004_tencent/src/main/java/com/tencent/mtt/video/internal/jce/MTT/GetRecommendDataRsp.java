/*
 * Response for the recommendation page: a return code under tag 0 and one RecommendData struct
 * under tag 1, both required when read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 视频推荐页响应
 *
 */


public final class GetRecommendDataRsp extends JceStruct {
    public int iRet = 0;
    public RecommendData stRecommendData = null;
    
    public GetRecommendDataRsp() {    
    }
    
    public GetRecommendDataRsp(int iRet, RecommendData stRecommendData) {
        this.iRet = iRet;
        this.stRecommendData = stRecommendData;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(iRet, 0);
        _os.write(stRecommendData, 1);
    }

    public void readFrom(JceInputStream _is) {
        iRet = _is.read(iRet, 0, true);
        stRecommendData = (RecommendData) _is.read(cache_stRecommendData, 1, true);
    }
    
    /**
     * Prototype instance passed to the reader so it knows which struct type to decode for tag 1.
     */
    static RecommendData cache_stRecommendData = new RecommendData();
}
