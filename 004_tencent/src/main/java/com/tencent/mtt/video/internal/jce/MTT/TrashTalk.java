/*
 * Wraps a single TrashTalkRange at Jce tag 0, read as required; readFrom creates the static sample
 * range on first use and reuses it as the type hint for later decodes.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TrashTalk extends JceStruct
{
  public TrashTalkRange stRange = null;

  public void writeTo(JceOutputStream os)
  {
    os.write(this.stRange, 0);
  }

  public void readFrom(JceInputStream is)
  {
    if (cache_stRange == null)
      cache_stRange = new TrashTalkRange();
    this.stRange = ((TrashTalkRange)is.read(cache_stRange, 0, true));
  }

  static TrashTalkRange cache_stRange;
}
