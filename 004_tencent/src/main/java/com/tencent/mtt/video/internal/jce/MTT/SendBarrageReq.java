/*
 * Encodes a barrage-send request as a Jce struct with seven tags, 0 to 6, all written
 * unconditionally and all read as required. Its nested structs and byte array are decoded through
 * static sample objects, which readFrom creates on first use and reuses for every later decode.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SendBarrageReq extends JceStruct
{
  public BarrageUserBase stUb = null;
  public String sWebUrl = "";
  public byte[] sQBID = null;
  public String sToken = "";
  public BarrageData stBarrageData = null;
  public int iPlayTime = 0;
  public boolean isNeedStore = true;

  public void writeTo(JceOutputStream os)
  {
    os.write(this.stUb, 0);
    os.write(this.sWebUrl, 1);
    os.write(this.sQBID, 2);
    os.write(this.sToken, 3);
    os.write(this.stBarrageData, 4);
    os.write(this.iPlayTime, 5);
    os.write(this.isNeedStore, 6);
  }

  public void readFrom(JceInputStream is)
  {
    if (cache_stUb == null)
      cache_stUb = new BarrageUserBase();
    this.stUb = ((BarrageUserBase)is.read(cache_stUb, 0, true));
    this.sWebUrl = is.readString(1, true);
    // A one-byte array serves as the sample that tells the decoder tag 2 holds a byte array.
    if (cache_sQBID == null)
    {
      cache_sQBID = new byte[1];
      byte firstByte = 0;
      byte[] sampleBytes = cache_sQBID;
      sampleBytes[0] = firstByte;
    }
    this.sQBID = is.read(cache_sQBID, 2, true);
    this.sToken = is.readString(3, true);
    if (cache_stBarrageData == null)
      cache_stBarrageData = new BarrageData();
    this.stBarrageData = ((BarrageData)is.read(cache_stBarrageData, 4, true));
    this.iPlayTime = is.read(this.iPlayTime, 5, true);
    // isNeedStore starts as true, but tag 6 is required, so that default only affects objects that
    // are encoded without being decoded first.
    this.isNeedStore = is.read(this.isNeedStore, 6, true);
  }

  static BarrageUserBase cache_stUb;
  static byte[] cache_sQBID;
  static BarrageData cache_stBarrageData;
}
