package com.tencent.tmf.patchutils;

public final class R {
    private R() {
    }

}
