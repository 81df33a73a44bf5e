package com.tencent.tmf.gm;

public final class R {
    private R() {}
}
