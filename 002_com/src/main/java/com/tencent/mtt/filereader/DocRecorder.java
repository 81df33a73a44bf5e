/*
 * Keeps a newest-first list of up to 10 opened document paths, each paired with the time it was
 * last read. The list lives as two "|"-joined strings, paths and times, matched by index, under
 * two keys read and written through FileOpenManager. Adds and deletes run on one background
 * HandlerThread, so they are applied in the order they were posted; each then notifies the
 * listeners on the main thread. getRecentDocFilePath instead reads on the caller's thread, builds
 * FSFileInfo entries for files that still exist, and posts a rewrite that drops missing ones.
 */
package com.tencent.mtt.filereader;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DocRecorder {
	/**
	 * Preference key for the "|"-joined document paths; entry i pairs with entry i of the times
	 * string.
	 */
	public static final String strKey_PATHS = "ReadRecord_PATHS";
	/**
	 * Preference key for the "|"-joined read times in milliseconds, kept index-aligned with the
	 * paths string.
	 */
	public static final String strKey_TIMES = "ReadRecord_TIMES";
	
	/**
	 * Cap on stored entries; when an add makes the list longer, the oldest entries past the tenth
	 * are cut off.
	 */
	private static final int MAX_RECORDS_NUM = 10;
	
	private static DocRecorder sInstance;
	/**
	 * Guarded by synchronizing on the set itself; notifications iterate over a copy so a callback
	 * can add or remove listeners without breaking the loop.
	 */
	Set<IDocReadrecordListener> mDocRecordListeners = new HashSet<IDocReadrecordListener>();
	Handler mHandler;
	/**
	 * Backed by a single HandlerThread looper, so posted read-modify-write tasks on the store
	 * never overlap one another.
	 */
	Handler mBackGroudHandler;
	Looper mLooper;
	
	public interface IDocReadrecordListener {
		public void onDataChanged();
	}
	
	public static DocRecorder getInstance() {
		if(sInstance == null) {
			sInstance = new DocRecorder();
		}
		return sInstance;
	}
	
	private DocRecorder() {
		mDocRecordListeners = new HashSet<IDocReadrecordListener>();
		mHandler = new Handler(Looper.getMainLooper());
		HandlerThread Thread = new HandlerThread("DocRecorderThread", Process.THREAD_PRIORITY_BACKGROUND);
		Thread.start();
		mLooper = Thread.getLooper();
		mBackGroudHandler = new Handler(mLooper);
	}
	
	/**
	 * Puts the path at the head with the current time and drops any older entry for the same
	 * document. Example: paths "a|b|c" with times "1|2|3", then adding b, gives "b|a|c" with
	 * "now|1|3". Empty or null input is ignored.
	 */
	public void addRecentReadDocRecord(final String strDocPath) {
		LogUtils.d("soaryang", "[addRecentReadDocRecord] strDocPath:" + strDocPath);
		if (TextUtils.isEmpty(strDocPath)) {
			return;
		}
		mBackGroudHandler.post(new Runnable() {
			public void run() {
				String strRecordPaths = FileOpenManager.getInstance().getString(DocRecorder.strKey_PATHS, "");
				LogUtils.d("soaryang", "[addRecentReadDocRecord] strRecordPaths:" + strRecordPaths);
				String strRecordTimes = FileOpenManager.getInstance().getString(DocRecorder.strKey_TIMES, "");
				LogUtils.d("soaryang", "[addRecentReadDocRecord] strRecordTimes:" + strRecordTimes);
				List<String> pathsresult = new LinkedList<String>();
				pathsresult.add(strDocPath);
				List<String> timesresult = new LinkedList<String>();
				timesresult.add(String.valueOf(System.currentTimeMillis()));
				// If either stored string is empty, the old list is discarded and only the new
				// entry is written.
				if (!TextUtils.isEmpty(strRecordPaths) && !TextUtils.isEmpty(strRecordTimes)) {
					String[] strPaths = strRecordPaths.split("\\|");
					String[] strTimes = strRecordTimes.split("\\|");
					if (strPaths != null && strPaths.length > 0) {
						for (int i = 0; i < strPaths.length; i ++) {
							String path = FileReaderView.getFilePath(strPaths[i]);
							String dstPath = FileReaderView.getFilePath(strDocPath);
							// Entries are matched through FileReaderView.getFilePath results, not
							// raw strings; an old entry is kept only when both results are
							// non-null and differ.
							if(dstPath != null && path != null && !path.equals(dstPath) ) {
								pathsresult.add(strPaths[i]);
								// The times string may hold fewer segments than the paths string;
								// a path with no time keeps no time.
								if(i<strTimes.length) {
									timesresult.add(strTimes[i]);
								}
							}
						}
					}
				}
				// Both lists are trimmed separately, so 11 paths become the first 10 and the
				// oldest is lost.
				if (pathsresult.size() > MAX_RECORDS_NUM) {
					pathsresult = pathsresult.subList(0, MAX_RECORDS_NUM);
				}
				if (timesresult.size() > MAX_RECORDS_NUM) {
					timesresult = timesresult.subList(0, MAX_RECORDS_NUM);
				}
				// Joins with "|" between items and none at the end; times are appended only while
				// index i still has one.
				StringBuilder sbPaths = new StringBuilder();
				StringBuilder sbTimes = new StringBuilder();
				int size = pathsresult.size();
				for (int i = 0; i < size; i++) {
					String strPath = pathsresult.get(i);
					sbPaths.append(strPath);
					if (i != size - 1) {
						sbPaths.append("|");
					}
					if(i < timesresult.size()) {
						String strTime = timesresult.get(i);
						sbTimes.append(strTime);
						if (i != size - 1) {
							sbTimes.append("|");
						}
					}
				}
				FileOpenManager.getInstance().setString(DocRecorder.strKey_PATHS, sbPaths.toString());
				FileOpenManager.getInstance().setString(DocRecorder.strKey_TIMES, sbTimes.toString());
				// Listeners run on the main looper only after both keys have been written, so a
				// callback that reads the store sees the new list.
				mHandler.post(new Runnable() {
					public void run() {
						synchronized (mDocRecordListeners) {
							Set<IDocReadrecordListener> copySet = new HashSet<IDocReadrecordListener>();
			    	    	copySet.addAll(mDocRecordListeners);
			    	    	for (IDocReadrecordListener listener : copySet) {
			    	    		listener.onDataChanged();
			    	    	}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Reads on the caller's thread. It returns true once any stored path exists as a file, and
	 * otherwise returns true whenever the stored paths string is non-empty.
	 */
	public boolean hasRecentReadDocRecord() {
		String strRecord = FileOpenManager.getInstance().getString(DocRecorder.strKey_PATHS, "");
		if (!TextUtils.isEmpty(strRecord)) {
			String[] strTmp = strRecord.split("\\|");
			if (strTmp != null && strTmp.length > 0) {
				for (String tmp : strTmp) {
					if (!TextUtils.isEmpty(tmp)) {
						File f = new File(tmp);
						if (f.exists()) {
							return true;
						}
					}
				}
			}
		}
		return !TextUtils.isEmpty(strRecord);
	}
	
	/**
	 * Builds results in stored order. filePath holds the resolved path, extraInfo the stored
	 * string, and contextInfo a Bundle with the read time when one exists at that index. The store
	 * is not changed on this thread.
	 */
	public ArrayList<FSFileInfo> getRecentDocFilePath() {
		final String strRecordPaths = FileOpenManager.getInstance().getString(DocRecorder.strKey_PATHS, "");
		LogUtils.d("soaryang", "[getRecentDocFilePath] strRecordPaths:" + strRecordPaths);
		final String strRecordTimes = FileOpenManager.getInstance().getString(DocRecorder.strKey_TIMES, "");
		LogUtils.d("soaryang", "[getRecentDocFilePath] strRecordTimes:" + strRecordTimes);
		final List<String> pathsresult = new LinkedList<String>();
		final List<String> timesresult = new LinkedList<String>();
		ArrayList<FSFileInfo> result = new ArrayList<FSFileInfo>();
		if (!TextUtils.isEmpty(strRecordPaths) && !TextUtils.isEmpty(strRecordTimes)) {
			boolean needUpdateStore = false;
			String[] strPaths = strRecordPaths.split("\\|");
			String[] strTimes = strRecordTimes.split("\\|");
			if (strPaths != null && strPaths.length > 0) {
				for (int i = 0; i < strPaths.length; i ++) {
					try {
						String pathUnresolved = strPaths[i];
						// Empty segments are skipped without marking the store for a rewrite.
						if (!TextUtils.isEmpty(pathUnresolved)) {
							String path = FileReaderView.getFilePath(pathUnresolved);
							File f = new File(path);
							if (f.exists()) {
								FSFileInfo fInfo = new FSFileInfo();
								fInfo.filePath = path;
								fInfo.fileName = f.getName();
								fInfo.modifiedDate = f.lastModified();
								fInfo.fileSize = f.length();
								fInfo.extraInfo = pathUnresolved;
								if(fInfo != null) {
									if(i<strTimes.length) {
										Bundle extraData = new Bundle();
										extraData.putString(FSFileInfo.KEY_LASTREADTIME, strTimes[i]);
										fInfo.contextInfo = extraData;
									}
									result.add(fInfo);
								}
								// Surviving entries, still in their stored form, are gathered so
								// the pruned list can be written back later.
								pathsresult.add(pathUnresolved);
								if(i<strTimes.length) {
									timesresult.add(strTimes[i]);
								}
							} else {
								// A stored file that no longer exists is left out of the result
								// and marks the store for a rewrite.
								needUpdateStore = true;
							}
						}
					} catch (Exception e) {
						// Any exception while resolving a path clears both keys on the background
						// thread and returns the entries collected so far.
						mBackGroudHandler.post(new Runnable() {
							public void run() {
								FileOpenManager.getInstance().setString(DocRecorder.strKey_PATHS, "");
								FileOpenManager.getInstance().setString(DocRecorder.strKey_TIMES, "");
							}
						});
						return result;
					}
				}
			}
			// The captured originals are compared inside the posted task, so an add or delete
			// queued before it is not overwritten with stale data.
			if (needUpdateStore) {
				mBackGroudHandler.post(new Runnable() {
					public void run() {
						// Skip the rewrite if the store changed since it was read here.
						if (!strRecordPaths.equals(FileOpenManager.getInstance().getString(DocRecorder.strKey_PATHS, ""))
								|| !strRecordTimes.equals(FileOpenManager.getInstance().getString(DocRecorder.strKey_TIMES, ""))) {
							return;
						}
						StringBuilder sbPaths = new StringBuilder();
						StringBuilder sbTimes = new StringBuilder();
						int size = pathsresult.size();
						for (int i = 0; i < size; i++) {
							String strPath = pathsresult.get(i);
							sbPaths.append(strPath);
							if (i != size - 1) {
								sbPaths.append("|");
							}
							if(i < timesresult.size()) {
								String strTime = timesresult.get(i);
								sbTimes.append(strTime);
								if (i != size - 1) {
									sbTimes.append("|");
								}
							}
						}
						FileOpenManager.getInstance().setString(DocRecorder.strKey_PATHS, sbPaths.toString());
						FileOpenManager.getInstance().setString(DocRecorder.strKey_TIMES, sbTimes.toString());
					}
				});
			}
		}
		return result;
	}
	
	/**
	 * Empties both keys on the background thread, then notifies the listeners on the main thread.
	 */
	public void deleteAllRecentRecord() {
		mBackGroudHandler.post(new Runnable() {
			public void run() {
				FileOpenManager.getInstance().setString(DocRecorder.strKey_PATHS, "");
				FileOpenManager.getInstance().setString(DocRecorder.strKey_TIMES, "");
				mHandler.post(new Runnable() {
					public void run() {
						synchronized (mDocRecordListeners) {
							Set<IDocReadrecordListener> copySet = new HashSet<IDocReadrecordListener>(mDocRecordListeners);
							for(IDocReadrecordListener listener : copySet) {
				    			listener.onDataChanged();
				    		}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Removes stored entries whose stored string equals one of the given strings exactly, with no
	 * path resolution. Example: paths "a|b|c" with times "1|2|3" and the list [b] give "a|c" with
	 * "1|3". A null or empty list does nothing.
	 */
	public void deleteRecentRecord(final List<String> strDocPath) {
		LogUtils.d("soaryang", "[deleteRecentRecord] strDocPath:" + strDocPath);
		if (strDocPath == null || strDocPath.size() <= 0) {
			return;
		}
		mBackGroudHandler.post(new Runnable() {
			public void run() {
				String strRecordPaths = FileOpenManager.getInstance().getString(DocRecorder.strKey_PATHS, "");
				LogUtils.d("soaryang", "[getRecentDocFilePath] strRecordPaths:" + strRecordPaths);
				String strRecordTimes = FileOpenManager.getInstance().getString(DocRecorder.strKey_TIMES, "");
				LogUtils.d("soaryang", "[getRecentDocFilePath] strRecordTimes:" + strRecordTimes);
				List<String> pathsresult = new LinkedList<String>();
				List<String> timesresult = new LinkedList<String>();
				// When the store is already empty, nothing is written and no listener is notified.
				if (!TextUtils.isEmpty(strRecordPaths) && !TextUtils.isEmpty(strRecordTimes)) {
					String[] strPaths = strRecordPaths.split("\\|");
					String[] strTimes = strRecordTimes.split("\\|");
					if (strPaths != null && strPaths.length > 0) {
						for (int i = 0; i < strPaths.length; i ++) {
							String path = strPaths[i];
							if(path != null) {
								boolean find = false;
								for(String strDel : strDocPath) {
									if( strDel != null && path.equals(strDel) ) {
										find = true;
										break;
									}
								}
								if(!find) {
									pathsresult.add(path);
									if(i<strTimes.length) {
										timesresult.add(strTimes[i]);
									}
								}
							}
						}
					}
					StringBuilder sbPaths = new StringBuilder();
					StringBuilder sbTimes = new StringBuilder();
					int size = pathsresult.size();
					for (int i = 0; i < size; i++) {
						String strPath = pathsresult.get(i);
						sbPaths.append(strPath);
						if (i != size - 1) {
							sbPaths.append("|");
						}
						if(i < timesresult.size()) {
							String strTime = timesresult.get(i);
							sbTimes.append(strTime);
							if (i != size - 1) {
								sbTimes.append("|");
							}
						}
					}
					FileOpenManager.getInstance().setString(DocRecorder.strKey_PATHS, sbPaths.toString());
					FileOpenManager.getInstance().setString(DocRecorder.strKey_TIMES, sbTimes.toString());
					mHandler.post(new Runnable() {
						public void run() {
							synchronized (mDocRecordListeners) {
								Set<IDocReadrecordListener> copySet = new HashSet<IDocReadrecordListener>();
			    	    		copySet.addAll(mDocRecordListeners);
			    	    		for (IDocReadrecordListener listener : copySet) {
		    	    				listener.onDataChanged();
		    	    			}
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Null is ignored, and since the set is a HashSet, adding the same listener twice keeps one
	 * entry.
	 */
	public void addDocRecordListener(IDocReadrecordListener newListener) {
		if (newListener != null) {
			synchronized (mDocRecordListeners) {
				mDocRecordListeners.add(newListener);
			}
		}
	}
	
	public void rmDocRecordListener(IDocReadrecordListener newListener) {
		if (newListener != null) {
			synchronized (mDocRecordListeners) {
				mDocRecordListeners.remove(newListener);
			}
		}
	}
}
