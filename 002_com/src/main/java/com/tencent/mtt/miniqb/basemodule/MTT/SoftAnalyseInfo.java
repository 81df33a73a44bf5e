/*
 * Holds the result of a security analysis of one piece of software as a JCE struct: a safety type
 * code, prompt text, advice, details, the SHA1 and an analysis state, which writeTo and readFrom
 * map to tags 0 to 5 in the same order.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/*插件安全分析数据上报接口*/
public final class SoftAnalyseInfo extends JceStruct
{
    public int safeTypeID = 0;// 安全类型ID
    public String safeTypeDesc = "";// 提示语
    public String checkAdvise = "";// 针对解析结果给出的建议
    public String checkDesc = "";// 检测详情
    public String softSha1 = "";// 软件SHA1
    public int analyseState = 0;// 软件分析状态

    public SoftAnalyseInfo()
    {
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(safeTypeID, 0);
        _os.write(safeTypeDesc, 1);
        _os.write(checkAdvise, 2);
        _os.write(checkDesc, 3);
        // When softSha1 is null, tag 4 is left out of the output instead of being written.
        if(null != softSha1){
            _os.write(softSha1, 4);
        }
        _os.write(analyseState, 5);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        safeTypeID = _is.read(safeTypeID, 0, true);
        safeTypeDesc = _is.readString(1, true);
        checkAdvise = _is.readString(2, true);
        checkDesc = _is.readString(3, true);
        // Tags 4 and 5 are read as optional, which matches writeTo skipping a null SHA1; tags 0 to
        // 3 are read as required.
        softSha1 = _is.readString(4, false);
        analyseState = _is.read(analyseState, 5, false);
    }
}
