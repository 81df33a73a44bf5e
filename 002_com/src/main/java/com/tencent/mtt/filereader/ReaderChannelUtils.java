/*
 * Maps a key string to an upgrade channel id through a static HashMap that is filled on first use.
 * getChannelIdByExt lower-cases the key, loads the map if needed and returns the matching id, or
 * "" for null, empty or unknown keys. Several keys share one id value.
 */
package com.tencent.mtt.filereader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReaderChannelUtils {
	
	/**升级渠道号*/
	public static final String CHANNELID_DOC_EDIT = "11649";//编辑
    public static final String CHANNELID_DOC_EXPORT = "11651";//导出按钮
    public static final String CHANNELID_DOC_FITSCREEN = "11647";//自适应屏幕
    
    public static final String CHANNELID_DOCX_EDIT = "11655";//编辑
    public static final String CHANNELID_DOCX_EXPORT = "11657";//导出按钮
    public static final String CHANNELID_DOCX_FITSCREEN = "11653"; //自适应屏幕
    
    public static final String CHANNELID_DOC_DOUBLE_CLICK	=	"11693";  //DOC双击
    public static final String CHANNELID_DOCX_DOUBLE_CLICK	=	"11697";  //DOCX双击
    public static final String CHANNELID_DOC_LONGPRESS	=	"11691"; //DOC长按
    public static final String CHANNELID_DOCX_LONGPRESS	=	"11695"; //DOCX长按
    public static final String CHANNELID_XLSX_DOUBLE_CLICK	=	"11261"; //XLSX 双击
    /**
     * This has the same value as the XLSX double-click id, so the two cannot be told apart by id.
     */
    public static final String CHANNELID_XLS_DOUBLE_CLICK	=	"11261"; //XLS 双击
    public static final String CHANNELID_XLS_LONGPRESS	=	"11699";  //XLS 长按
    public static final String CHANNELID_XLSX_LONGPRESS	=	"11703";  //XLSX 长按
    public static final String CHANNELID_XLS_DUPLICATE_CLICK	=	"11701" ; //XLS 多强点击
    public static final String CHANNELID_XLSX_DUPLICATE_CLICK =	"11705" ; //XLSX 多强点击
    public static final String CHANNELID_PPTX_DOUBLE_CLICK	=	"11827"  ; //PPTX双击渠道
    /**
     * Both PPTX ids hold the same value.
     */
    public static final String CHANNELID_PPTX_DUPLICATE_CLICK	=	"11827" ;//PPTX多强点击的渠道
	/**
	 * Stays null until channleIdsLoad first runs; afterwards it is never rebuilt.
	 */
	static Map<String,String> channelIdMap = null;
    
    /**
     * Fills the map only when it is null, so repeat calls do nothing. Each key is a file extension
     * followed by a suffix, and all keys are lower case.
     */
    public static void  channleIdsLoad(){
    	 if(channelIdMap == null){
    		 channelIdMap = new HashMap<String,String>();
    		 channelIdMap.put("docxupgrade1", CHANNELID_DOCX_DOUBLE_CLICK);
    		 channelIdMap.put("docupgrade1", CHANNELID_DOC_DOUBLE_CLICK);
    		 channelIdMap.put("docxupgrade2", CHANNELID_DOCX_LONGPRESS);
    		 channelIdMap.put("docupgrade2", CHANNELID_DOC_LONGPRESS);
    		 channelIdMap.put("xlsxupgrade1", CHANNELID_XLSX_DOUBLE_CLICK);
    		 channelIdMap.put("xlsupgrade1", CHANNELID_XLS_DOUBLE_CLICK);
    		 channelIdMap.put("xlsxupgrade2", CHANNELID_XLSX_LONGPRESS);
    		 channelIdMap.put("xlsupgrade2",  CHANNELID_XLS_LONGPRESS);
    		 channelIdMap.put("xlsxupgrade0",  CHANNELID_XLSX_DUPLICATE_CLICK);
    		 channelIdMap.put("xlsupgrade0",  CHANNELID_XLS_DUPLICATE_CLICK);
    		 channelIdMap.put("pptxupgrade0",  CHANNELID_PPTX_DUPLICATE_CLICK);
    		 channelIdMap.put("pptxupgrade1",  CHANNELID_PPTX_DOUBLE_CLICK);
    		 channelIdMap.put("doc32768", CHANNELID_DOC_EXPORT);
    		 channelIdMap.put("docx32768", CHANNELID_DOCX_EXPORT);
    		 channelIdMap.put("doc2048", CHANNELID_DOC_EDIT);
    		 channelIdMap.put("docx2048", CHANNELID_DOCX_EDIT);
    		 channelIdMap.put("doc4", CHANNELID_DOC_FITSCREEN);
    		 channelIdMap.put("docx4", CHANNELID_DOCX_FITSCREEN);
    	 }
    }
    /**
     * Example: "DOCXUPGRADE1" becomes "docxupgrade1", which maps to CHANNELID_DOCX_DOUBLE_CLICK,
     * giving "11697"; "pdfupgrade1" is not in the map and gives "".
     */
    public static String getChannelIdByExt(String picName) {
    	String channelId = "";
    	if(TextUtils.isEmpty(picName)){
    		channelId = "";    		
    	}else {
    		channleIdsLoad();
    		// The key is lower-cased because every map key is stored in lower case.
    		picName = picName.toLowerCase();
    		// The containsKey check means an unknown key returns "" rather than null.
    		if(channelIdMap.containsKey(picName) == false){
        		channelId = "";    			
    		}else {
        		channelId = channelIdMap.get(picName);
    		}
    	}
		return channelId;
	}
}
