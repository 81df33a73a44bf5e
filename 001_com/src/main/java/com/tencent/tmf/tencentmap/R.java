package com.tencent.tmf.tencentmap;

public final class R {

	private R() {
	}
}
