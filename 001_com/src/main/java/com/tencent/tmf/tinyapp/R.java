package com.tencent.tmf.tinyapp;

public final class R {

	private R() {
	}
}
