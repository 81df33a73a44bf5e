/*
 * Holds a label string, an RGB value and an RGB count, and reads and writes them as JCE fields
 * under tags 0, 1 and 2.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WordLabel extends JceStruct
{

	// 标签字符串
	public String sLabel = "";
	// 标签的RGB颜色
	public long uiRGB = 0;
	public int uiRGBNum = 0;

	public WordLabel()
	{
	}

	public WordLabel(String sLabel, long uiRGB, int uiRGBNum)
	{
		this.sLabel = sLabel;
		this.uiRGB = uiRGB;
		this.uiRGBNum = uiRGBNum;
	}

	public void writeTo(JceOutputStream _os)
	{
		// A null label is left out of the stream, so tag 0 is simply absent.
		if (null != sLabel)
			_os.write(sLabel, 0);
		_os.write(uiRGB, 1);
		_os.write(uiRGBNum, 2);
	}

	static int cache_uiRGBNum = 0;

	public void readFrom(JceInputStream _is)
	{
		sLabel = _is.readString(0, false);
		uiRGB = _is.read(uiRGB, 1, false);
		uiRGBNum = _is.read(uiRGBNum, 2, false);
	}

}
