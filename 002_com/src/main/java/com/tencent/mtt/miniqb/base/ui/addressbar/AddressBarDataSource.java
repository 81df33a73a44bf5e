/*
 * Mutable load state of an address bar: loading or finished, plus a progress value.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

public class AddressBarDataSource {

	public static final int STATUS_LOADING = 0;
	public static final int STATUS_LOAD_FINISHED = 1;
	
	public int mStatus = STATUS_LOADING;
	public int mProgress = 0;
}
