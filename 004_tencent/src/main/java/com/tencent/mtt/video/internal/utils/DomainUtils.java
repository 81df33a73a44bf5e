/*
 * Answers per-URL feature questions for the video layer, mostly by asking the video instance of
 * DomainListDataProvider whether a URL falls in a list picked by a numeric id under the
 * REQ_SRC_TBS_VIDEO source. A few checks instead match the URL's host against one fixed pattern
 * through isWebUrlInList. Every method is static and keeps no state of its own, so each result
 * reflects whatever lists the provider holds at call time.
 */
package com.tencent.mtt.video.internal.utils;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.tbs.common.baseinfo.DomainListDataProvider;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

import java.util.ArrayList;

public class DomainUtils {
	
	public static boolean isWebUrlDisablePageLiteWndBtn(String webUrl) {
		return DomainListDataProvider
				.getVideoInstance().isUrlInDomainList(
				TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
				122, webUrl);
	}
	
	/**
	 * Only the host returned by UrlUtils.getHost is matched, so the path and query never affect
	 * the result; a new matcher is filled from lists on every call.
	 */
	public static boolean isWebUrlInList(String url, ArrayList<String> lists ) {
		String host = UrlUtils.getHost(url);
		DomainMatcher  domainMather = new DomainMatcher();
		domainMather.addDomainList(lists);
		return domainMather.isContainsDomain(host);
	}
	
	public static boolean isDownloadDisabled(String oriUrl) {
		return DomainListDataProvider
		.getVideoInstance().isUrlInDomainList(
		TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
		60, oriUrl);
		
    }
	
	
	/**
	 * Inverted: this returns true only when the URL is absent from list 201.
	 */
	public static boolean isCallQbShare(String url) {
		return !DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
				201, url);
	}
	
	/**
	 * The layer flag only picks the list: true looks up list 160, false looks up list 161.
	 */
	public static boolean isDisableShowBtnOnSameLayer(boolean showOnTopLayer,String webUrl) {
		return showOnTopLayer ? DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
				160, webUrl)
				: DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
				161, webUrl);
	}
	
	public static boolean isQQDomainUrl(String url) {
		// An empty or null URL returns false before any host parsing.
		if(TextUtils.isEmpty(url))
			return false;
		ArrayList<String> list = new ArrayList<String>();
		list.add("*.qq.com");
		return isWebUrlInList(url, list);
	}
	
	public static boolean isUseTextureView(String webUrl) {
		return DomainListDataProvider
				.getVideoInstance().isUrlInDomainList(
				TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
				203, webUrl);
	}
	
	public static boolean isWxLiteAppSite(String url){
		if(TextUtils.isEmpty(url))
			return false;
		ArrayList<String> list = new ArrayList<String>();
		list.add("*servicewechat.com");
		return isWebUrlInList(url, list);
	}

	public static boolean isWxGameSite(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		ArrayList<String> list = new ArrayList<String>();
		list.add("*game.weixin.qq.com");
		return isWebUrlInList(url, list);
	}


	/**
	 * A URL matching the isWxLiteAppSite pattern disables sharing without consulting list 207.
	 */
	public static boolean isDisableShareSite(String mWebUrl) {
		return isWxLiteAppSite(mWebUrl) ? true: DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				 TbsBaseModuleShell.REQ_SRC_TBS_VIDEO, 207, mWebUrl);
	}
	
	public static boolean isDisableRecommendText(String url){
		return DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				 TbsBaseModuleShell.REQ_SRC_TBS_VIDEO, 250, url);
	}
	
	public static boolean isAllowExtractPageInfo(String url){
		
		return DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				 TbsBaseModuleShell.REQ_SRC_TBS_VIDEO, 256, url);
	}
	
	public static boolean isAllowShowSpeedPlay(String url){
		return DomainListDataProvider.getVideoInstance().isUrlInDomainList(
				TbsBaseModuleShell.REQ_SRC_TBS_VIDEO, 333, url);
	}
}
