/*
 * Turns a file extension into a statistics code or a FILE_TYPE value, and reports file events
 * through TBSStatManager. One shared instance comes from getInstance. onOpenFile and
 * onSelectThirdOpen append the code from getStatExt to a fixed event prefix, and
 * getFileTypeStatKey does the same with a prefix the caller supplies.
 */
package com.tencent.mtt.filereader;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class FileStatManager 
{
	enum FILE_TYPE
	{
		UNKNOWN,
		TXT,
		PDF,
		DOCX,
		DOC,
		XLSX,
		XLS,
		PPTX,
		PPT,
		EPUB,
	}
	
	enum FUNC_TYPE
	{
		UNKNOWN,
		PLAY,
		READ_MODE,
		EDIT,
		OUTLINE,
		SEARCH,
	}
	
	/**
	 * Matches the extension against a fixed list, ignoring case, and returns its code. An empty or
	 * null extension gives "0". An extension not in the list is returned unchanged, so "chm"
	 * yields "chm" and onOpenFile sends "BMLLD01_chm".
	 */
	private String getStatExt(String ext)
	{
		if (TextUtils.isEmpty(ext))
		{
			ext = "0";
		}
		else if (ext.equalsIgnoreCase("txt") )
		{
			ext = "1";
		}
		else if (ext.equalsIgnoreCase("pdf") )
		{
			ext = "4";
		}
		else if (ext.equalsIgnoreCase("docx") )
		{
			ext = "6";
		}
		else if (ext.equalsIgnoreCase("doc") )
		{
			ext = "5";
		}
		else if (ext.equalsIgnoreCase("xlsx") )
		{
			ext = "7";
		}
		else if (ext.equalsIgnoreCase("xls") )
		{
			ext = "8";
		}
		else if (ext.equalsIgnoreCase("pptx") )
		{
			ext = "2";
		}
		else if (ext.equalsIgnoreCase("ppt") )
		{
			ext = "3";
		}
		else if (ext.equalsIgnoreCase("epub") )
		{
			ext = "9";	
		}
		else if(ext.equalsIgnoreCase("mp3"))
		{
			ext = "10";
		}
		else if(ext.equalsIgnoreCase("zip"))
		{
			ext = "11";
		}
		else if(ext.equalsIgnoreCase("rar"))
		{
			ext = "12";
		}
		else if(ext.equalsIgnoreCase("7z"))
		{
			ext = "13";
		}
		return ext;
	}
	
	private static volatile FileStatManager mStatManager = null;
	
	/**
	 * Uses double-checked locking: the volatile field plus the second null check inside the lock
	 * keep two threads from each creating an instance.
	 */
	public static FileStatManager getInstance() 
	{
		if (mStatManager == null) 
		{
			synchronized (FileStatManager.class) 
			{
				if (mStatManager == null) 
				{
					mStatManager = new FileStatManager();
				}
			}
		}
		
		return mStatManager;
	}

	/**
	 * Covers fewer extensions than getStatExt: mp3, zip, rar and 7z map to UNKNOWN here.
	 */
	public FILE_TYPE getFileType(String ext)
	{
		if (TextUtils.isEmpty(ext))
		{
			return FILE_TYPE.UNKNOWN;
		}
		else if (ext.equalsIgnoreCase("txt") )
		{
			return FILE_TYPE.TXT;
		}
		else if (ext.equalsIgnoreCase("pdf") )
		{
			return FILE_TYPE.PDF;
		}
		else if (ext.equalsIgnoreCase("docx") )
		{
			return FILE_TYPE.DOCX;
		}
		else if (ext.equalsIgnoreCase("doc") )
		{
			return FILE_TYPE.DOC;
		}
		else if (ext.equalsIgnoreCase("xlsx") )
		{
			return FILE_TYPE.XLSX;
		}
		else if (ext.equalsIgnoreCase("xls") )
		{
			return FILE_TYPE.XLS;
		}
		else if (ext.equalsIgnoreCase("pptx") )
		{
			return FILE_TYPE.PPTX;
		}
		else if (ext.equalsIgnoreCase("ppt") )
		{
			return FILE_TYPE.PPT;
		}
		else if (ext.equalsIgnoreCase("epub") )
		{
			return FILE_TYPE.EPUB;	
		}
		return FILE_TYPE.UNKNOWN;
	}
	
	public String getFileTypeStatKey(String statHeadStr, String ext)
	{
		String extStr = getStatExt(ext);
		return statHeadStr + extStr;
	}
	
	public void onOpenFile(String ext)
	{
		TBSStatManager.getInstance().userBehaviorStatistics("BMLLD01_" + getStatExt(ext));
	}
	
	public void onSelectThirdOpen(String ext)
	{
		TBSStatManager.getInstance().userBehaviorStatistics("BMLLD05_" + getStatExt(ext));
	}
}
