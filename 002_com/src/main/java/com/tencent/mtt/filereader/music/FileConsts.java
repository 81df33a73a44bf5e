/*
 * Holds shared constants for file pages: bundle and URL keys, select modes and targets, codes for
 * where a file was opened from, and notify operation codes. The nested Uitls class classifies a
 * file as image, video, music, reader document, text, HTML, archive or installer package by its
 * extension, its path or its MIME type. Each check compares against a private static extension
 * list or against fixed literals. Most overloads that take both a path and an explicit extension
 * use the extension when it is non-empty. Otherwise they take it from the path with
 * FileUtils.getFileExt. No state is kept between calls.
 */
package com.tencent.mtt.filereader.music;

import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FileConsts {
	
	public final static String LIST_BUNDLE_KEY_INCLUDE_SUB_FOLDER = "includeSubFolder";
	public final static String LIST_BUNDLE_KEY_NO_HIDDEN_FILES = "noHiddenFiles";
	public final static String LIST_BUNDLE_KEY_SORT_TYPE = "sortType";
	/**
	 * Byte values for the sortType key; the name sort uses value 1, declared further down.
	 */
	public final static byte LIST_BUNDLE_VALUE_SORT_BY_DATE = 0;
	
    public final static String DIR_ZIP_TEMP = ".ZipTemp";
	
    public final static String FILEDIR_APP_WEIXIN = "com.tencent.mm";
    public final static String FILEDIR_APP_QQ = "com.tencent.mobileqq";
    public final static String FILEDIR_APP_QQ_MAIL = "com.tencent.androidqqmail";

	public final static String FILERENAME_KEY_NEW_FILE_NAME = "newFileName";
	
	/**
	 * The URL key is "fromwhere", while BUNDLE_KEY_FROMWHREE below is "filefromwhere"; the two
	 * strings differ, so each must be read from the matching container.
	 */
	public final static String URL_KEY_FROMWHREE = "fromwhere";
	
    public final static String BUNDLE_KEY_SHARE = "file_share"; 
    public final static String BUNDLE_KEY_NEED_BROAD = "needBroad";
    public final static String BUNDLE_KEY_SELECT_TO = "selectTo";
    public final static String BUNDLE_KEY_SELECT_MODE = "selectMode";  
    public final static String BUNDLE_KEY_SELECT_DATATYPE = "selectDataType";
    public final static String BUNDLE_KEY_CREATE_PREV_PAGES = "createPrevPages";
    public final static String BUNDLE_KEY_FROMWHREE = "filefromwhere";

    /**
     * The three select modes are the distinct values 0, 1 and 2.
     */
    public final static int SELECT_MODE_DISABLE = 0;
    public final static int SELECT_MODE_SINGLE_FILE = 1;
    public final static int SELECT_MODE_MULTIPLE_FILE = 2;
    
    public final static int SELECT_DATATYPE_NORMAL = 0;
    public final static int SELECT_DATATYPE_PIC = 1;
    
    /**
     * Open-source codes run from 1 to 19, with -1 for unknown and 0 unassigned; a new code needs
     * an unused value to stay distinct from these.
     */
    public static final int FILE_OPEN_FROM_UNKNOW = -1;
    public final static int FILE_OPEN_FROM_LITEAPP = 1;
    public static final int FILE_OPEN_FROM_FILE_DETAIL = 2;
    public static final int FILE_OPEN_FROM_LOCALFILE = 3;
	public static final int FILE_OPEN_FROM_DOWNLOAD_LIST = 4;
	public static final int FILE_OPEN_FROM_QQ = 5;
	public static final int FILE_OPEN_FROM_WX = 6;
	public static final int FILE_OPEN_FROM_THIRD = 7;
	public static final int FILE_OPEN_FROM_WEB = 8;
	public static final int FILE_OPEN_FROM_ZIP = 9;
	public static final int FILE_OPEN_FROM_APKMARKET = 10;
	public final static int FILE_OPEN_FROM_APK_AUTO_INSTALL = 11;
	public final static int FILE_OPEN_FROM_V6_VIDEO = 12;
	public final static int FILE_OPEN_FROM_SHOWDIR = 13;
	public final static int FILE_OPEN_FROM_BROWSER_CORE = 14;
	public final static int FILE_OPEN_FROM_JSAPI = 15;
	public final static int FILE_OPEN_FROM_SHAREVIDEOSHORTCUT = 16;
	public final static int FILE_OPEN_FROM_SDK = 17;

	public static final int FILE_OPEN_FROM_QQFILESHORTCUT = 18;
	public static final int FILE_OPEN_FROM_WEIXINFILESHORTCUT = 19;

	/**
	 * SELECT_TO values 0, 1 and 2 are independent of the select-mode values, although the numbers
	 * overlap.
	 */
	public static final int SELECT_TO_UPLOAD_TO_WEB = 0;
    public static final int SELECT_TO_UPLOAD_TO_WEIYUN = 1;
    public static final int SELECT_TO_SEND = 2;
	
	public static final String BUNDLE_KEY_FILE_PATH = "filePath";
	public static final String BUNDLE_KEY_FILE_INFO = "fileInfo";
	public static final String BUNDLE_KEY_SHOW_OPEN_DIR = "showOpenDir";
	public static final String BUNDLE_KEY_SHOW_RENAME = "showRename";

	public static final String URL_KEY_PAGE = "page";
    
    public static final String BUNDLE_KEY_PAGE_PARAMS = "pageParams";

	public static final String FILE_DETAIL_KEY_OLD_FILE_PATH = "oldFilePath";

	public static final String FILE_DETAIL_KEY_NEW_FILE_PATH = "newFilePath";

    public static final String LIST_BUNDLE_KEY_MEDIA_FILE_TYPE = "fileType";

    public static final String LIST_BUNDLE_KEY_FOLDER_PATH = "folderPath";
    
	public static final String FILERENAME_KEY_FILE_PARENT_PATH = "fileParentPath";

	public static final String FILERENAME_KEY_FILE_NAME = "fileName";

	public static final byte LIST_BUNDLE_VALUE_SORT_BY_NAME = 1;

    public static final String LIST_BUNDLE_KEY_MAX_COUNT = "maxCount";

    public static final String LIST_BUNDLE_KEY_FOLDER_PATH_ARRAY = "folderPaths";

    public static final String LIST_BUNDLE_KEY_RECURSE = "recurse";

	/**
	 * The target codes are split across the class: TARGET_FILE_DB is 0 and TARGET_FILE_SYSTEM is
	 * 1.
	 */
	public static final byte TARGET_FILE_SYSTEM = 1;
	
	/**
	 * Notify operations are add 0, delete 1 and update 2.
	 */
	public static final byte NOTIFY_OPERATE_ADD = 0;
	
	public static final byte NOTIFY_OPERATE_DELETE = 1;

	public static final byte NOTIFY_OPERATE_UPDATE = 2;

    public static final byte TARGET_FILE_DB = 0;
    
    /**
     * Static classifiers only; each method depends solely on its arguments, the lists below and,
     * for the player list, the running SDK level.
     */
    public static class Uitls {
	    
	    /**
	     * Matched case-insensitively by isSupportVideoTypeSW; "m3u8" also appears in the
	     * other-openable list, so such a file passes both checks.
	     */
	    private final static String sSupportedVideoTypeList[] = {
	        "mp4", "mkv", "avi",
	        "asf", "f4v", "flv",
	        "mpeg", "mpg", "mov",
	        "m3u8", "rm", "rmvb",
	        "ts", "webm", "wmv",
	        "3gp", "3gpp", "ogv",
	        "vdat", "m4v", "m2v"
	    };
	    
	    /**
	     * Matched by suffix in isImage and isImageByExt; the online list below is a smaller subset
	     * without icon and tiff types.
	     */
	    private final static String sSupportedImageTypeList[] = {
	        "png", "jpg", "jpeg", "bmp", "gif", "x-icon", "webp", "tiff", "tif"
	    };
	    private final static String sSupportedOnlineImageTypeList[] = {
	        "png", "jpg", "jpeg", "bmp", "gif", "webp"
	    };
	    /**
	     * MIME forms of the online image types; isOnlineImage matches these ignoring case.
	     */
	    private final static String sSupportedOnlineImageMineTypeList[] = {
	        "image/png", "image/jpg", "image/jpeg", "image/bmp", "image/gif", "image/webp"
	    };
	    /**
	     * Compared after lowercasing the extension, so every entry must stay lowercase.
	     */
	    private final static String sSupportedMusicTypeList[] = {
	        "mp3", "m4a", "wav", "flac", "amr", "mpga", "aac", "wma", "ogg","mid", "midi", "ra", "ape", 
	    };
	    
		/**
		 * Chosen by isWonderPlayerSupportMusicExt on API level 14 and up; it lacks "flac", which
		 * the pre-14 list below includes.
		 */
		private final static String WonderPlayerMusicTypeList4_x[] = {
		    		"ogg", "mpga", "wma", "aac", "ra", "ape" 
		    };
	    
		private final static String WonderPlayerMusicTypeList2_x[] = {
			   	 	"ogg", "flac", "aac", "mpga", "wma", "ra", "ape"
		    };
	   
	    /**
	     * Plain "txt" lives here and not in the text list, so isTxtOpenableFile("txt") is false,
	     * while the reader checks accept it.
	     */
	    private final static String sSupportedReaderTypeList[] = {
	        "txt", "epub", "pdf", "doc", "docx", "ppt", "pptx", "xlsx", "xls", "chm"
	    };
	    private final static String sSupportedTextTypeList[] = {
	        "ini", "log", "bat", "php", "js", "lrc"
	    };
        private final static String sSupportedOtherTypeList[] = {
                "url", "qbs", "qbx", "mht", "html", "htm", "xml", "torrent", "m3u8", "lm3u8"
        };
        
        //判断是否是微信apk
        public static boolean isWxApkExt (String aExt){
        	// Only an exact "apk.1" matches, case ignored; null or empty gives false.
        	if (!TextUtils.isEmpty(aExt) && aExt.equalsIgnoreCase("apk.1")) {
	    		return true;
	    	}
        	return false;
        }
        
        public static boolean isApkEx(String fileName) {
        	if (TextUtils.isEmpty(fileName)) {
        		return false;
        	}
        	int index = fileName.lastIndexOf("apk.1");// 兼容后缀为apk.1的安装包
        	// lastIndexOf returns either -1 or a start where the whole match fits, so this is true
        	// whenever "apk.1" occurs anywhere, e.g. both "a.apk.1" and "a.apk.1.bak".
        	if (index > -1 && index <= fileName.length() - "apk.1".length()) {
        		return true;
        	}
        	return false;
	    }
        
        //判断是否是微信apk
        public static boolean isWxApk( final String filepath, final String aExt)
        {   
 	    	if (!TextUtils.isEmpty(aExt)) {
			
 	    		// In both branches the path is also checked with isApkEx, so a path containing
 	    		// "apk.1" matches even when the extension differs.
 	    		if (isWxApkExt(aExt) || isApkEx(filepath)){
 	    			return true;
 	    		}
 	    		
 	    	} else {
 	    		
 	    		final String ext = FileUtils.getFileExt(filepath);
 	    		if (isWxApkExt(ext) || isApkEx(filepath)) {
 					return true;
 				}
 	    	}
 	    	
 	    	return false;
        }

        public static boolean isOtherOpenableFile(final String filepath) {
            final String ext = FileUtils.getFileExt(filepath);

            if (!TextUtils.isEmpty(ext)) {
                // Lowercased with the default locale and compared exactly, so "HTML" matches
                // "html".
                final String lowCaseExt = ext.toLowerCase();
                for (String aSupportedOtherTypeList : sSupportedOtherTypeList) {
                    if (lowCaseExt.equals(aSupportedOtherTypeList))
                        return true;
                }
            }
            return false;
        }
        
        public static boolean isCompressedFileType(String path, String aExt)
        {
        	// A non-empty explicit extension wins; the path is consulted only when the extension
        	// is null or empty.
        	if (!TextUtils.isEmpty(aExt)) {
        		return isCompressedFileTypeExt(aExt);
        	} else {
        		return isCompressedFileType(path);
        	}
        }

        public static boolean isCompressedFileType(final String fileName)
        {
           
            String aExt = FileUtils.getFileExt(fileName);
            
            return isCompressedFileTypeExt(aExt);
        }
        
        public static boolean isHtmlExt(String aExt) {
	    	// Matches mht, html, xml or htm ignoring case; "htm" is not in the other-openable
	    	// list's sense of a prefix here, only an exact match.
	    	if (!TextUtils.isEmpty(aExt) && 
	                    (aExt.equalsIgnoreCase("mht") || aExt.equalsIgnoreCase("html") || aExt.equalsIgnoreCase("xml") || aExt.equalsIgnoreCase("htm"))) {
	    		return true;
	    	}
	    		
	    	return false;
	    }

	    public static boolean isHtml( final String filepath, final String aExt)
	    {   
	    	boolean bResult = false;
	    	
	    	if (!TextUtils.isEmpty(aExt)) {
				
	    		if (!TextUtils.isEmpty(aExt)){
	    			bResult = isHtmlExt(aExt);
	    		}
	    		
	    	} else {
	    		
	    		final String ext = FileUtils.getFileExt(filepath);
	    		bResult = isHtmlExt(ext);
	    	}
	    	
	    	return bResult;
	    }

	    public static boolean isCompressedFileTypeExt(String aExt)
	    {
	    	if (!TextUtils.isEmpty(aExt)) {
	    		// Six archive extensions, compared ignoring case; null or empty gives false.
	    		if (aExt.equalsIgnoreCase("zip") || aExt.equalsIgnoreCase("rar") || aExt.equalsIgnoreCase("7z") || aExt.equalsIgnoreCase("tar") || aExt.equalsIgnoreCase("gz") || aExt.equalsIgnoreCase("bz2") )
	    		{
	    			return true;
	    		}
	    	}
	    	return false;		
		}
	    
	    public static boolean isOpenableAppExist(List<ResolveInfo> apps) {
	        boolean returnResult = false;
	        
	        if ( apps != null ) {
	            
	            // Starts from the full list size and subtracts each entry whose package name
	            // contains either excluded package string. E.g. 3 apps with 2 excluded leave 1, so
	            // the result is true.
	            int count = apps.size();
	            
	            Iterator<ResolveInfo> appsItr = apps.iterator();
	            while (appsItr.hasNext()) { 
	                ResolveInfo appInfo = appsItr.next();
	                // Each entry must have a non-null activityInfo and packageName, or this line
	                // throws.
	                if ( appInfo.activityInfo.packageName.contains(FILEDIR_APP_QQ)
	                        || appInfo.activityInfo.packageName.contains("com.tencent.mtt")){
	                    count--;
	                }
	            }
	          
	            // A null or empty list, or a list made only of excluded packages, gives false.
	            if ( count > 0 ) {
	                returnResult = true;
	            }
	        }
	        
	        return returnResult;
	    }
        
	    public static boolean isOnlineImage ( final String fileName, final String mimeType ){
	        // A MIME type starting with "image/" but outside the list, e.g. "image/tiff", is not
	        // rejected; the check falls through to the file-name test below.
	        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
	            
	            for (String aSupportedMimeType : FileConsts.Uitls.sSupportedOnlineImageMineTypeList) {
	                if ( aSupportedMimeType.equalsIgnoreCase(mimeType) )
	                    return true;
	            }
	        }
	        
	        if (!TextUtils.isEmpty(fileName)) {
	            
	            String fileNameLowerCase = fileName.toLowerCase();
	            
	            for (String aSupportedImageExt : FileConsts.Uitls.sSupportedOnlineImageTypeList) {
	                
	                // Matches a bare suffix with no dot required, so a name like "xpng" also
	                // passes.
	                if ( fileNameLowerCase.endsWith(aSupportedImageExt) )
	                    return true;
	            }
	        }
	      
	        return false;
	    }
	    
        public static boolean isImage(final String fileName, final String aMinetype) {

            if (!TextUtils.isEmpty(fileName)) {
                // not check file ext when mine tyoe exists
                // check mine type first
                if (aMinetype != null && aMinetype.startsWith("image/")) {
                    return true;
                }

                // Locale.ROOT keeps the lowercasing independent of the device language.
                String fileNameLowerCase = fileName.toLowerCase(Locale.ROOT);

                for (String aSupportedImageType : sSupportedImageTypeList) {
                    if (fileNameLowerCase.endsWith(aSupportedImageType))
                        return true;
                }
                
            }

            return false;

        }
        
        public static boolean isImageByExt(String fileName, final String aExt) {
            // The extension is compared ignoring case, but the file-name fallback uses a
            // case-sensitive suffix test, so "A.PNG" with no extension gives false.
            if(!TextUtils.isEmpty(aExt)){
                for (String aSupportedImageType : sSupportedImageTypeList) {
                    if(aExt.equalsIgnoreCase(aSupportedImageType))
                        return true;
                }
            }else if(!TextUtils.isEmpty(fileName)){
                for (String aSupportedImageType : sSupportedImageTypeList) {
                    if (fileName.endsWith(aSupportedImageType))
                        return true;
                }
            }
            return false;

        }

        /**
         * aExt must be non-null, because equalsIgnoreCase is called on it directly.
         */
        public static boolean isSupportVideoTypeSW(String aExt){
	    	boolean bSupport = false;
		    for (String aSupportedVideoType : sSupportedVideoTypeList) {
		        if ( aExt.equalsIgnoreCase(aSupportedVideoType)) {
		        	bSupport = true;
		        	break;
		        }
		   }    	
	    	
		   return bSupport;
        }

	    public static boolean isReaderFileType (final String path, final String aExt, final String mimeType) {
	    	
	    	if (!TextUtils.isEmpty(mimeType) && isReaderSpecialType(mimeType)) {
	    		return isReaderFileType(path, aExt);
	    	}
	    	
	    	return isReaderFileType(path, aExt);
	    }
	    
        /**
         * Accepts plain text, PDF and the legacy and OOXML Word, Excel and PowerPoint MIME types;
         * "application/zip" is tested explicitly and stays false.
         */
        public static boolean isReaderSpecialType (final String mimeType) {
        	
        	boolean ret = false;
        	
        	if (!TextUtils.isEmpty(mimeType)) {
        		
        		if (mimeType.equalsIgnoreCase("text/plain")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/pdf")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/zip")) {
        			// zip is not treated as a reader type
        		} else if (mimeType.equalsIgnoreCase("application/msword")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/vnd.ms-excel")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
        			ret = true;
        		} else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
        			ret = true;
        		}
        	}
        	
            return ret;            
        }

	    public static boolean isReaderFileType (final String path, final String aExt) {
	    	
	    	if (!TextUtils.isEmpty(aExt)) {
				
	    		// An extension counts as a reader type if it is in the reader list or in the text
	    		// list.
	    		return isReaderFileExt(aExt) || isTxtOpenableFile(aExt);
	    		
	    	}
	    	
	    	return isReaderFileType(path);
	    }

        public static boolean isReaderFileType(final String filepath) {
            final String ext = FileUtils.getFileExt(filepath);
            return isReaderFileExt(ext)|| isTxtOpenableFile(ext);

        }

	    public static boolean isReaderFileExt (final String fileExt) {
	        if (!TextUtils.isEmpty(fileExt)) {
	            final String lowCaseExt = fileExt.toLowerCase();
	            for (String aSupportedReaderType : sSupportedReaderTypeList) {
	                if (lowCaseExt.equals(aSupportedReaderType))
	                    return true;
	            }
	        }
	        return false;
	    }
	    
        /**
         * Accepts only the entries of the text list, compared after lowercasing with Locale.ROOT.
         */
        public static boolean isTxtOpenableFile(String fileExt) {
            
            if (!TextUtils.isEmpty(fileExt)) {
                final String lowCaseExt = fileExt.toLowerCase(Locale.ROOT);
                for (String aSupportedTextType : sSupportedTextTypeList) {
                    if(lowCaseExt.equals(aSupportedTextType))
                        return true;
                }
            }
            return false;

        }
        
        public static boolean isReaderMusicType(final String filepath) {
            final String ext = FileUtils.getFileExt(filepath);
            return isReaderMusicExt(ext);
        }
        
        //判断音乐类型器
        public static boolean isReaderMusicType (final String path, final String aExt) {
	    	
	    	// An explicit extension is checked directly; otherwise the extension taken from the
	    	// path is checked.
	    	if (!TextUtils.isEmpty(aExt)) {
				
	    		return isReaderMusicExt(aExt);
	    		
	    	} else {
	    		return isReaderMusicType(path);
	    	}
	    	
	    }
        
        //判断音乐类型器 
        public static boolean isReaderMusicExt (final String fileExt) {
            if (!TextUtils.isEmpty(fileExt)) {
                final String lowCaseExt = fileExt.toLowerCase(Locale.ROOT);
                for (String ext : sSupportedMusicTypeList) {
                    if (lowCaseExt.equals(ext))
                        return true;
                }
            }
            return false;
        }

        public static boolean isVideo(String fileName, String mime) {
            // judge video file
            boolean isVideo = false;
            if (!TextUtils.isEmpty(fileName)) {
                // A MIME type is used only when the file name is non-empty, and a "video/" or
                // Apple mpegurl prefix decides the result without looking at the extension.
                if (mime != null && (mime.toLowerCase().startsWith("video/") || mime.toLowerCase().startsWith("application/vnd.apple.mpegurl"))) {
                    isVideo = true;

                } else {

                    // The name is lowercased before the extension is taken, and the extension is
                    // checked only when it is non-empty, which respects the non-null precondition
                    // of isSupportVideoTypeSW.
                    fileName = fileName.toLowerCase(Locale.ROOT);
                    String extStr = FileUtils.getFileExt(fileName);
                    if (!TextUtils.isEmpty(extStr)) {
                    	isVideo = isSupportVideoTypeSW(extStr);
                    }
                }
            }

            return isVideo;

        }
        
        public static boolean isVideo(final String fileName, final String mime, final String aExt) {
	    	
	        boolean bRet = false;
	        
	    	// An explicit extension skips the MIME test entirely, so a non-video extension gives
	    	// false even with a "video/" MIME type.
	    	if (!TextUtils.isEmpty(aExt)) {
				
	    		bRet = isSupportVideoTypeSW(aExt);
	    		
	    	} else {
	    		
	    		bRet = isVideo(fileName, mime);
	    	}
	        
	        return bRet;
	    }


        public static boolean isWonderPlayerSupportMusicExt(final String fileExt) {
	            if (!TextUtils.isEmpty(fileExt)) {
	                final String lowCaseExt = fileExt.toLowerCase();      
					// Parses the string SDK field; e.g. API 10 uses the 2_x list, where "flac"
					// passes, and API 19 uses the 4_x list, where it does not.
					if(Integer.parseInt(Build.VERSION.SDK) < 14)
					{
		                for (String ext : WonderPlayerMusicTypeList2_x) {
		                    if (lowCaseExt.equals(ext))
		                        return true;
		                }					
					}else{
		                for (String ext : WonderPlayerMusicTypeList4_x) {
		                    if (lowCaseExt.equals(ext))
		                        return true;
		                }
					}
	            }
	            return false;		           
	        }
        
        public static boolean isBasicReaderType(final String fileExt) {
            
            // "txt" is tested here because it is missing from the text list used by
            // isTxtOpenableFile.
            if (!TextUtils.isEmpty(fileExt) && (fileExt.toLowerCase().equals("txt") || isTxtOpenableFile(fileExt))) {
                return true;
            }
            return false;
            
        }
	    
	    public static String getReaderExtension(final String mineType) {

	    	// Starts as an empty string, so any unmapped MIME type returns "" and never null.
	    	String ReaderFileByNameExtension = "";

	    	if (!TextUtils.isEmpty(mineType)) {

	    		// Only four MIME types map to an extension; the OOXML types that
	    		// isReaderSpecialType accepts return "" here.
	    		if (mineType.equalsIgnoreCase("text/plain")) {
	    			ReaderFileByNameExtension = "txt";
	    		}else if (mineType.equalsIgnoreCase("application/pdf")) {
	    			ReaderFileByNameExtension = "pdf";
	    		} else if (mineType.equalsIgnoreCase("application/msword")) {
	    			ReaderFileByNameExtension = "doc";
	    		} else if (mineType.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
	    			ReaderFileByNameExtension = "ppt";
	    		}
	    	}

	    	return ReaderFileByNameExtension;
	    }
        
    }
}
