/*
 * Encodes a start and end integer pair at Jce tags 0 and 1, both written unconditionally and both
 * required on decode; nothing here checks how the two values relate.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TrashTalkRange extends JceStruct
{
  public int iStart = 0;
  public int iEnd = 0;

  public void writeTo(JceOutputStream os)
  {
    os.write(this.iStart, 0);
    os.write(this.iEnd, 1);
  }

  public void readFrom(JceInputStream is)
  {
    this.iStart = is.read(this.iStart, 0, true);
    this.iEnd = is.read(this.iEnd, 1, true);
  }
}
