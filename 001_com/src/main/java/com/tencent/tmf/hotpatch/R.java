package com.tencent.tmf.hotpatch;

public final class R {
  private R() {}
}
