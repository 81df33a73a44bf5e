/*
 * Response holding one list of TrashTalk structs under tag 0, which is required on read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

//获取弹幕（推荐）
public final class GetTrashTalkRsp extends JceStruct {
	public ArrayList<TrashTalk> vTrashTalk = null;

	public GetTrashTalkRsp() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vTrashTalk, 0);
	}

	public void readFrom(JceInputStream _is) {
		// Builds the element-type prototype on the first decode only; its single default TrashTalk
		// tells the reader what to build for each list entry.
		if (cache_vTrashTalk == null) {
			cache_vTrashTalk = new ArrayList<TrashTalk>();
			TrashTalk temp1 = new TrashTalk();
			cache_vTrashTalk.add(temp1);
		}
		vTrashTalk = (ArrayList<TrashTalk>) _is.read(cache_vTrashTalk, 0, true);
	}

	static ArrayList<TrashTalk> cache_vTrashTalk;
}
