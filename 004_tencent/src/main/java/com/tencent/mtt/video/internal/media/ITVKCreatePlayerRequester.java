/*
 * Callback for a dex-built player object; the getArgs methods expose values that createObj can
 * read from the requester.
 */
package com.tencent.mtt.video.internal.media;

public interface ITVKCreatePlayerRequester {
	void onTVKPlayerCreated(Object instance, Throwable error, int status, int errorCode);

	public Object getArgs1();

	public Object getArgs2();

	public Object getArgs3();

}
