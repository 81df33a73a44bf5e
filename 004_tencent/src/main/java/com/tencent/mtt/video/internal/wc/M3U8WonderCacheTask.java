/*
 * Caches an HLS video for playback and offline saving. start() hands the playlist URI to an
 * M3U8LocalFileMgr, which fetches the playlist. setM3U8Segment() then builds an
 * M3U8CacheSegmentMgr that downloads segments on 1 or 3 threads, depending on whether master
 * supports parallel download. fillBuffer() serves reads from the playlist manager while the last
 * seek segment is -1 and from the segment manager otherwise. checkStopBuffer() and
 * checkResumeBuffer() pause downloads when the buffered duration reaches maxBuffer and restart
 * them when it drops below minBuffer. Once the video is complete, saveConfig() writes config.dat
 * and a local playlist that points at the cached files. All public state changes lock on the task
 * itself.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class M3U8WonderCacheTask extends WonderCacheTaskBase{

	protected static final String TAG = "M3U8WonderCacheTask"; 
	/**
	 * Suffix of the temporary local playlist ("0.lm3u8" in mCachePath), which is renamed to
	 * mFileName once fully written.
	 */
	private static final String DL_LOCAL_M3U8_SUFFIX = ".lm3u8";

	private M3U8LocalFileMgr m3u8FileMgr;
	private M3U8CacheSegmentMgr segmentMgr;
	/**
	 * Number of playlist download retries since the last start(); it is reset to 0 there and
	 * capped at 3 by onCacheGetM3u8FileError.
	 */
	private int tryTimes;
	/**
	 * Last segment number passed to seek(). The value -1 routes fillBuffer to the playlist
	 * manager; any other value, including the initial 0, routes it to the segment manager.
	 */
	private int seekBufferSegNum;
	
	protected URI mM3U8BaseURI = null;

	/**
	 * Holds the playlist's targetDuration rather than a sum of segment lengths; it is written as
	 * EXT-X-TARGETDURATION after truncation to int.
	 */
	private double mTotalDuration = -1;

	
	public M3U8WonderCacheTask(IQQBrowserContext qBContext, String url,
			String fileName, String filePath) {
		super(qBContext, url, fileName, filePath);
		
		// Restores the persisted fields from config.dat; if that file can't be read, a fresh one
		// is written from the current fields.
		if(!readConfigFile()) //更新config
			writeConfigFile(); 
		
		LogUtils.d(TAG, "new M3U8CacheCacheTask: url="+url+", fileName:"+fileName+", filePath:"+filePath);
		mM3U8BaseURI = CommonUtils.getM3U8Uri(url);		
		// An unparsable URL leaves the task in State_Failed from construction onward.
		if(mM3U8BaseURI==null) { //非法的url
			mM3U8BaseURI = URI.create("wrong url"); 
			setState(IWonderCacheTask.TaskState.State_Failed);
			return ;
		}
		
	}
	
	/**
	 * Copies the stored fields into the task and returns false when config.dat can't be read. An
	 * empty stored cookie does not overwrite the current cookie.
	 */
	protected boolean readConfigFile() {
		File configFile = new File(mCachePath, "config.dat");
		WonderCacheTaskConfig config = new WonderCacheTaskConfig();
		if(config.readConfigFile(configFile)){
			mIsRefererExists = config.mIsRefererExists;
			mReferer = config.mReferer;
			if(!TextUtils.isEmpty(config.mCookie))
				mCookie = config.mCookie;
			contentLength = config.mContentLength; 
			mNumOfSegments = config.mNumOfSegments;
			mDownloadedSegments = config.mDownloadedSegments;
			mCostTime = config.mCostTime;
			return true;
		}
		return false;
	}
	
	//视频类型的补充不同类型有不同的决定
	@Override
	public final int getVideoType(){
		return 1;
	}
	
	@Override
	public void setVideoRate(int bitRate, int minBufferSecond, int maxBufferSecond){
	    LogUtils.d(TAG, "setVideoRate:"+bitRate+"bps");
	    // Forces maxBuffer to at least twice minBuffer. For example, min 10 and max 15 gives max
	    // 20. bitRate is only logged.
	    if(maxBufferSecond < (minBufferSecond * 2))
		maxBufferSecond = minBufferSecond * 2;
	    minBuffer = minBufferSecond;
	    maxBuffer = maxBufferSecond;
	    LogUtils.d(TAG, "setVideoRate:"+bitRate +", buffer range:"+minBuffer+"s - " + maxBuffer+"s");
	}
	
	public synchronized boolean checkStopBuffer() {
	    
	    // Throttled to one check per second. It never stops a task that has a download owner or is
	    // already stopped by this check.
	    if(hasDownloadTaskOwner() || mStoppedByCheckBuffer || System.currentTimeMillis() - lastCheckBufferSizeTime < 1000)
		return false;
	    
	    // The timestamp is updated before the configuration checks, so a call that bails out early
	    // still uses up the one-second window.
	    lastCheckBufferSizeTime = System.currentTimeMillis();
		
	    if(minBuffer <= 0 || maxBuffer<=0 || !isUseFileCache()||segmentMgr==null){
		return false;
	    }
	    int bufferedSegdur = segmentMgr.getBufferedSegDur();
	    // For example, maxBuffer 20 and 22 seconds buffered sets mStoppedByCheckBuffer and returns
	    // true.
	    if(bufferedSegdur>=maxBuffer) {
		LogUtils.d(TAG, "checkBufferSize:"+bufferedSegdur+"> "+maxBuffer+"s, mStoppedByCheckBuffer = true");
		mStoppedByCheckBuffer = true;
		return true;
	    } 
	    return false;
	}
	
	@Override
	public synchronized boolean checkResumeBuffer() {
	    if(segmentMgr==null){
		return false;
	    }
	    if(hasDownloadTaskOwner() ) {
		LogUtils.d(TAG, "checkBufferSize: hasDownloadTaskOwner == true");
		segmentMgr.adjustDownloader();
		return true;
	    }
	    if(mStoppedByCheckBuffer) {
		int bufferedSegdur = segmentMgr.getBufferedSegDur();
		if( bufferedSegdur < minBuffer) {
		    LogUtils.d(TAG, "checkBufferSize:"+bufferedSegdur+"<"+minBuffer+", adjustDownloader");
		    segmentMgr.adjustDownloader();
		    return true;
		}
	    }
	    return false;
	}
	
	//外部回调start，缓存线程启动
	@Override
	public synchronized boolean start() {
		boolean ret = super.start();
		// Whether or not super.start() succeeded, a task without file caching reports its current
		// directory size as progress and then error -21051.
		if(!isUseFileCache()){
			long size = getCacheDirSize(cacheDir);
			onCacheProgress(0, size, 0);
			onCacheError(-21051, "");
		}
		if(!ret){
			//start fail
			LogUtils.d(TAG, "M3U8CacheCacheTask, start:"+mM3U8BaseURI+", ret:"+ret);
		}else {
			// Cancels the previous playlist manager before replacing it, so two playlist downloads
			// don't run side by side.
			if(m3u8FileMgr!=null) m3u8FileMgr.cancel();
			m3u8FileMgr = new M3U8LocalFileMgr(this, mM3U8BaseURI, mCachePath);
			tryTimes = 0; //reset trytimes
			m3u8FileMgr.startDownloadM3U8File();
		}
		return ret;
	}
	
	/**
	 * Adds up only the direct children of the directory; a null or missing directory, or a failed
	 * listing, gives 0.
	 */
	private long getCacheDirSize(File cacheDir) {
		long size = 0;
		if(cacheDir!=null && cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if(files != null){
				for(File f: files) {
					size += f.length();
				}
			}
		}
		return size;
	}
	
	@Override
	public boolean isDownloading(){ //是否有正在下载的分片
	    return segmentMgr!=null && segmentMgr.downloadingSegs.size()>0;
	}
	
	protected synchronized void setM3U8Segment(PlayList m3u8PlayList, ArrayList<M3U8CacheSegment> segs){
		LogUtils.d(TAG, "setM3U8Segment");
		this.mTotalDuration = m3u8PlayList.targetDuration;
		// Called once the playlist is parsed; it replaces any earlier segment manager. The thread
		// limit must be set before startDownloader() so the first batch of downloads respects it.
		segmentMgr = new M3U8CacheSegmentMgr(this, segs); 
		contentLength = segmentMgr.getM3U8CacheContentLength();
		
        int maxDownloadThreads = getMaxDownloader();   
        segmentMgr.setMaxDownloadThread(maxDownloadThreads);
        
        updateDownloadingPercent();
        
		segmentMgr.startDownloader();
	}
	
	@Override
	protected void adjustDownloader() {
	    // Without a master, the current thread limit is left unchanged.
	    if(master!=null && segmentMgr!=null) {
		int maxDownloadThreads = getMaxDownloader();   
		segmentMgr.setMaxDownloadThread(maxDownloadThreads);
	    }
	}
	
	private int getMaxDownloader() {
	    int maxDownloadThreads = 1;
	    // Returns 3 threads when master exists and supports parallel download, otherwise 1.
	    boolean isSyncDownload = master == null || !master.supportParallelDownload();
	    if(!isSyncDownload) {
		maxDownloadThreads = 3;
	    }
	    return maxDownloadThreads;
	}
	
	protected void updateDownloadingPercent() {
		//mDownLoadSize 为实际可用的分片大小总和
		long progressDlSize= segmentMgr.mDownloadedSize; 
		
		int progressPercent = segmentMgr.getDownloadPercent();
		int bufferedPercent = segmentMgr.getBufferedPercent();
		LogUtils.d(TAG, "update m3u8 segment download percent:"+progressPercent+","+progressDlSize+","+bufferedPercent);
		
		//实时更新进度到百分比
		onCacheProgress(progressPercent, progressDlSize, bufferedPercent);
	}
	
	//seek到pos所在的segment
	@Override
	public synchronized long seek(int segNum, long segPos, int whence) {
	    // Only segNum is used; segPos and whence have no effect, and the result is always 0. A
	    // value of -1 resets the playlist cache, and a value of 0 or more makes that segment the
	    // download priority.
	    LogUtils.d(TAG, "seek:"+segNum+", segPos="+segPos);
	    seekBufferSegNum = segNum;
	    if(seekBufferSegNum==-1  && m3u8FileMgr!=null) {
		m3u8FileMgr.resetCache();
	    }
	    if(seekBufferSegNum>=0 && segmentMgr!=null) {
		segmentMgr.setPriorityDonwloadSegment(segNum);
	    }
	    return 0;
	}
	
	//pause之后将不自动恢复，需要外部调用恢复
	@Override
	public synchronized void pause(boolean networkChanged) {
		super.pause(networkChanged);
		// Stops segment downloads and persists progress to config.dat.
		if(segmentMgr!=null){
			segmentMgr.stopDownloader();
		}
		writeConfigFile();
	}
	
	@Override
	public void resume(boolean ignoreNetworkChanged){
	    LogUtils.d(TAG, "resume:"+ignoreNetworkChanged);
	    // Returns early while already downloading; the rest runs under the task lock.
	    if(getState()==IWonderCacheTask.TaskState.State_Downloading) return;
	    synchronized (this) {
		super.resume(ignoreNetworkChanged);
		mStartTime = System.currentTimeMillis();
		
		// Without a download owner, downloading restarts instead through checkResumeBuffer.
		if(hasDownloadTaskOwner() && segmentMgr!=null) { //如果有专门的下载线程， 进行下载
		    segmentMgr.adjustDownloader();
		}
	    }
	}

	/**
	 * 网络切换状态，恢复任务暂停状态. 
	 */
	@Override
	public synchronized void resetState(boolean isWifi) {
	    // Network changes are forwarded only while the task is downloading.
	    if(getState()==IWonderCacheTask.TaskState.State_Downloading &&  segmentMgr!=null){ 
	    	segmentMgr.resetState(isWifi);
	    }
	}
	
	//返回-1，代表未知数据大小
	@Override
	public long getRemainingSize(){
		return -1;
	}
	
	@Override
	public boolean isComplete(){
		return false;
	}
	
	//将已缓存的数据填充到buffer
	@Override
	public synchronized int fillBuffer(byte[] buffer, int offset, int bufferLen){
		int ret = -1;
		if(seekBufferSegNum==-1) {
			// This path requires start() to have created m3u8FileMgr.
			ret = m3u8FileMgr.fillbuffer(buffer, offset, bufferLen);
		}else {
		    if(segmentMgr == null){
			ret = 0;
		    }else {
			ret = segmentMgr.fillBuffer(buffer, offset, bufferLen);
		    }
		}
		// A read of 0 bytes from either source is replaced by getRetCodeWhenNoData().
		if(ret==0) ret = getRetCodeWhenNoData();
		return ret;
	}
		
	//stop线程结束时调用
	@Override
	public synchronized void stop(){
		setState(IWonderCacheTask.TaskState.State_Stop);
		
		if(segmentMgr!=null){
			segmentMgr.stopDownloader();
		}
		writeConfigFile();
	}
	
	@Override
	public long getDownloadedSize(){
		return (segmentMgr ==null? 0: segmentMgr.mDownloadedSize);
	}
	
	@Override
	public long getReadPos(){
		// The read position is reported as a segment number, or -1 before any segments are known.
		return (segmentMgr==null)? -1:segmentMgr.getReadSegNum();
	}
	
	@Override
	public synchronized int getProgress(){
	    return (segmentMgr ==null? 0: segmentMgr.getDownloadPercent());
	}
	
	@Override
	public synchronized int getBufferedPercent() {
	    return (segmentMgr ==null? 0: segmentMgr.getBufferedPercent());
	}
	
	@Override
	public String getCurrentIV() {
	    return segmentMgr == null ? "" : segmentMgr.getCurrentIV();
	}
	
	@Override
	public void setFinalCacheFile(String filename){
		super.setFinalCacheFile(filename);
		// The config and local playlist are saved only when the task has already completed.
		if(getState()==IWonderCacheTask.TaskState.State_Completed){
			saveConfig();
		}
	}

	public void saveConfig() {
		// A file name is required because the local playlist is renamed to mFileName.
		if(!TextUtils.isEmpty(mFileName)){//有文件名才能生成配置	    
			writeConfigFile();
			writeLocalM3U8();
			mInDownloaderModel = 1;
		}
	}
	
	public  void onSegmentDownloadError() {
	    LogUtils.d(TAG, "onSegmentDownloadError");
	    if(m3u8FileMgr!=null)
	        m3u8FileMgr.clearCache();
	}

	//写入镜像M3U8
	public synchronized void writeLocalM3U8() {
		
	    // contentLength is set to the bytes actually downloaded before the playlist is rebuilt.
	    contentLength = getDownloadedSize();
		File localM3U8File = getLocalM3U8File(mCachePath);
		
		// Deleting any old temporary playlist means the new one starts empty, since every later
		// write appends at the end.
		if(localM3U8File.exists()){
			localM3U8File.delete();
		}
		
		RandomAccessFile mLocalM3U8File = null;
		try {
			LogUtils.d(TAG, "writeLocalM3U8() have downloaded all TSs now create localm3u8");
			
			mLocalM3U8File = createLocalM3U8File();
			writeBeginM3u8(mLocalM3U8File);
			writeTargetDurationM3U8(mLocalM3U8File,(int)mTotalDuration);
						
			SparseArray<M3U8CacheSegment> M3U8Segs = segmentMgr.segmentList;
			// SparseArray keys are sorted, so this is the largest key. Key segments live at
			// negative keys (-i-10), so the loop visits only keys 0 to lastIndex, and each of
			// those must be present because get(i) is dereferenced directly.
			int lastIndex = M3U8Segs.keyAt(M3U8Segs.size() - 1);
			
			for(int i = 0; i <= lastIndex; i++){
				M3U8CacheSegment tempSegment = M3U8Segs.get(i);
				// Segments whose mStatus isn't 3 are logged and left out of the playlist.
				if(tempSegment.mStatus != 3){
					LogUtils.d(TAG, "mira wrong in write M3u8LocalFile !!!!");
				}else {
					LogUtils.d(TAG, "mira get Discontinuity i=" + i);
					if(tempSegment.mDiscontinuity){
						String tmp = "#EXT-X-DISCONTINUITY\n";
						mLocalM3U8File.seek(mLocalM3U8File.length());
						mLocalM3U8File.write(tmp.getBytes("UTF-8"));	
						LogUtils.d(TAG, "mira write a dis");
					}
					
					// 加密分片对应的key分片存放在键 -i-10
					if(tempSegment.mEncrypInfo != null){
						// For example, if segment 2 is encrypted, its key entry at key -12
						// produces an EXT-X-KEY line just before segment 2's EXTINF line.
						M3U8CacheSegment keySegment = M3U8Segs.get(-i-10);
						if(keySegment != null)
							writeKeyTag(mLocalM3U8File,keySegment);
					}
					
					writeExtInfoAndPathM3U8(mLocalM3U8File,tempSegment);
				}
			}
				
			writeEndM3U8(mLocalM3U8File);
			//将缓存文件重命名
			File m3u8File = new File(mVideoCacheDir, mFileName);
			
			// The finished playlist moves from mCachePath into mVideoCacheDir under mFileName.
			localM3U8File.renameTo(m3u8File);
			LogUtils.d(TAG, "renameLocalM3U8 m3u8File = " + m3u8File.getPath());	
			
			
		} catch (IOException e) {
			LogUtils.e(TAG,e);
			// An I/O failure removes the partly written temporary playlist.
			if (localM3U8File.exists()) {
				localM3U8File.delete();
			}
		} finally{			
			FileUtils.closeQuietly(mLocalM3U8File);
		}

	}
	
	public File getLocalM3U8File(String fileFolder){
		return new File(fileFolder, "0" + DL_LOCAL_M3U8_SUFFIX);
	}
	
	private RandomAccessFile createLocalM3U8File() throws IOException {
		File fileFolderPath = new File(mCachePath);
		// Creates the cache folder and file if they are missing; "rw" mode opens the file for
		// appending writes.
		fileFolderPath.mkdirs();
		File m3u8LocalFile = getLocalM3U8File(mCachePath);
		
	
		if (m3u8LocalFile != null && ! m3u8LocalFile.exists()) {
			m3u8LocalFile.createNewFile();
		}
		
		return new RandomAccessFile(m3u8LocalFile, "rw");
	}
	
	public static void writeBeginM3u8(RandomAccessFile mLocalM3U8File) throws IOException{
		String tmp = "#EXTM3U\n";
		// Only the header is written at offset 0; every other writer seeks to the end of the file
		// and appends.
		mLocalM3U8File.seek(0L);
		mLocalM3U8File.write(tmp.getBytes("UTF-8"));
	}
	
	public static void writeEndM3U8(RandomAccessFile mLocalM3U8File)  throws IOException {
		byte[] M3U8_ENDLIST_FLAG = "#EXT-X-ENDLIST\n".getBytes("UTF-8");
		long offset = mLocalM3U8File.length();
		mLocalM3U8File.seek(offset);
		mLocalM3U8File.write(M3U8_ENDLIST_FLAG);
	}
	
	public static void writeTargetDurationM3U8(RandomAccessFile mLocalM3U8File,int target) throws IOException {
		String tmp = "#EXT-X-TARGETDURATION:" + target + "\n";
		mLocalM3U8File.seek(mLocalM3U8File.length());
		mLocalM3U8File.write(tmp.getBytes("UTF-8"));	
		
	}
	
	public static void writeExtInfoAndPathM3U8(RandomAccessFile mLocalM3U8File,M3U8CacheSegment segment) throws IOException{
		
		String local_ts_file = new File(segment.mFileFolderPath, segment.mFileName).getAbsolutePath();
		String tmp = "";
		if(segment.mDurationStr != null && !TextUtils.isEmpty(segment.mDurationStr)){
			tmp = "#EXTINF:" + segment.mDurationStr + ","
					+ "\n" + "file://" + local_ts_file + "\n";
		}else {
			tmp = "#EXTINF:" + segment.mDuration + ","
					+ "\n" + "file://" + local_ts_file + "\n";
		}
		mLocalM3U8File.seek(mLocalM3U8File.length());
		mLocalM3U8File.write(tmp.getBytes("UTF-8"));
	}
		
	public static void writeKeyTag(RandomAccessFile mLocalM3U8File,M3U8CacheSegment segment) throws IOException{
		
		LogUtils.d(TAG, "writeKeyTag keyName = " + segment.mFileName); 
		String local_key_file = new File(segment.mFileFolderPath, segment.mFileName).getAbsolutePath();
		// Builds an AES-128 key tag whose URI points at the local key file, adding IV only when
		// the segment has a non-empty one.
		String tmp = "#EXT-X-KEY:" + "METHOD=AES-128," + "URI=\"" ;		
		tmp =  tmp + "file://" + local_key_file + "\"";		
		if(segment.mEncrypInfo != null && !TextUtils.isEmpty(segment.mEncrypInfo.getIV())){
			tmp =  tmp + "," + "IV=" + segment.mEncrypInfo.getIV() + "\n"; 
		}else {
			 tmp =  tmp + "\n"; 
		}
		
		mLocalM3U8File.seek(mLocalM3U8File.length());
		mLocalM3U8File.write(tmp.getBytes("UTF-8"));
	}
	
	/**
	 * Copies a small cache subset into destCacheDirFile, but only when the source config.dat is
	 * readable. It copies a playlist named after the source folder minus its first character,
	 * 0.ts, and the segments at position-1 and position. The copied config has its counters reset
	 * to zero.
	 */
	public static void transferCache(File srcCacheDirFile,File destCacheDirFile, long position) {
		File configFile = new File(srcCacheDirFile, "config.dat");
		WonderCacheTaskConfig config = new WonderCacheTaskConfig();
		if(config.readConfigFile(configFile)){
			config.mNumOfSegments = 0;
			config.mDownloadedSize = 0;
			config.mDownloadedSegments = 0;
			config.mCostTime = 0;
			LogUtils.d(TAG, "transferCache m3u8 position: "+position);
			String fileNames[] = new String[]{
					srcCacheDirFile.getName().substring(1)+".m3u8",
					"0.ts","","",
			};
			// For example, position 5 adds 4.ts and 5.ts, position 1 adds only 1.ts, and position
			// 0 adds nothing beyond 0.ts.
			if(position-1>0){
				fileNames[2] = Long.toString(position-1)+".ts";
			}
			if(position>0){
				fileNames[3] = Long.toString(position)+".ts";
			}
			for(String fileName: fileNames) {
				if(TextUtils.isEmpty(fileName)) continue;
				File srcFile = new File(srcCacheDirFile, fileName);
				File destFile = new File(destCacheDirFile, fileName);
				// Only files larger than 0 and smaller than 4,194,304 bytes (4 MiB) are copied;
				// others are skipped silently.
				if(srcFile.exists() && srcFile.length()>0 && srcFile.length()<4*1024*1024) {
					if(transferOneSeg(srcFile, destFile, 0, srcFile.length())) {
						LogUtils.d(TAG, "transferCache m3u8 success srcFile: "+srcFile.getAbsolutePath()+
								", destFile:"+destFile.getAbsolutePath());
					}else {
						LogUtils.d(TAG, "transferCache m3u8 failed srcFile: "+srcFile.getAbsolutePath()+
								", destFile:"+destFile.getAbsolutePath());
					}
				}
			}
			
			File destConfigFile = new File(destCacheDirFile, "config.dat");
			// The destination config is written even if some file copies failed.
			config.writeConfigFile(destConfigFile);
		}
	}
	
	@Override
	protected synchronized void onCacheError(int errCode, String errMessage) {
		// Iterating over a copy lets an owner's callback change the owner list without breaking
		// the loop.
		List<IWonderCacheTaskOwner> tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
		Iterator<IWonderCacheTaskOwner> iterator = tempowners.iterator();
		while (iterator.hasNext()) {
			IWonderCacheTaskOwner owner = iterator.next();
			owner.onCacheError(this, errCode, errMessage);
		}
	}
	
	protected synchronized void onCacheGetM3u8FileError(int errCode, String errMessage) {
		//m3u8下载错误处理逻辑：

		//1、允许重试3次
		//2、错误码为-21051时立即返回错误，不重试
		
	        LogUtils.d(TAG, "onCacheError errorCode="+errCode+",msg="+errMessage);
		LogUtils.d(TAG, "onCacheError tryTimes="+tryTimes);
		
		// Retries up to 3 times, so the fourth failure in a row marks the task failed. Error
		// -21051, or a missing playlist manager, fails at once without retrying.
		if(m3u8FileMgr != null && tryTimes < 3 && errCode != -21051){
			tryTimes ++;
			m3u8FileMgr.startDownloadM3U8File();
		}else {
		    setState(IWonderCacheTask.TaskState.State_Failed);
			List<IWonderCacheTaskOwner> tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
			Iterator<IWonderCacheTaskOwner> iterator = tempowners.iterator();
			while (iterator.hasNext()) {
				IWonderCacheTaskOwner owner = iterator.next();
				owner.onCacheError(this, errCode, errMessage);
		    }
		}
			
	}


}
