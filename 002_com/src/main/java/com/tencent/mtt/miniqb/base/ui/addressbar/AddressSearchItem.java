/*
 * Package-private record for one row of the address search list, built either as a default search
 * entry or from an associational word result.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.MTT.AssWordRichMediaData;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;

public class AddressSearchItem {
	String url;
	String title;
	int id;
	boolean isSearch;
	boolean isNormalSearch = true;

	int iType = 0;
	String sUrl = "";
	int iUrlType = 0;
	int iPriority = 0;
	String sButtonName = "";
	String sTagName = "";
	String sUpdateInfo = "";
	String sIconURL = "";
	AssWordRichMediaData sRichMediaData = null;
	int uiButtonRGBNum = 0;
	String sActUrl = "";
	String sAssociationalWordName = "";

	// 图标加载结果回调
	public interface upateItemDataCallback {
		public void onResultIcon(ImageView updateIcon, Bitmap resultBitmap );
	}

	// 默认搜索
	public AddressSearchItem(int id, String sUrl, String sButtonName,
			boolean isSearch) {
		// Only url, title, id and the search flag are set; the associational fields keep their
		// empty defaults.
		this.url = sUrl;
		this.title = sButtonName;
		this.id = id;
		this.isSearch = isSearch;
		this.isNormalSearch = true;
	}

	// 智能竖向搜索
	public AddressSearchItem(int id, AssociationalWordInfo itemInfo) {
		// Copies every associational field from itemInfo, which must not be null. url and title
		// stay null, and the row is always marked as a search that is not a default one.
		iType = itemInfo.iType;
		sUrl = itemInfo.sUrl;
		iUrlType = itemInfo.iUrlType;
		iPriority = itemInfo.iPriority;
		sButtonName = itemInfo.sButtonName;
		sTagName = itemInfo.sTagName;
		sUpdateInfo = itemInfo.sUpdateInfo;
		sIconURL = itemInfo.sIconURL;
		sRichMediaData = itemInfo.sRichMediaData;
		uiButtonRGBNum = itemInfo.uiButtonRGBNum;
		sActUrl = itemInfo.sActUrl;

		this.id = id;
		this.sAssociationalWordName = itemInfo.sAssociationalWordName;
		this.isNormalSearch = false;
		this.isSearch = true;
	}

}
