/*
 * Callback that gives back, on request, the URL the caller currently shows.
 */
package com.tencent.mtt.miniqb.download.business.qb;

public interface CurrentUrlProvider {
	String getCurrentUrl();
}
