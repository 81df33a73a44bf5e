/*
 * Downloads a URL over HTTP into a temp file, then copies it to a save path, optionally verifying
 * it first. When a temp file already exists, the download resumes from its length with a Range
 * header. download2 picks the file name, opens the connection (through the proxy on mobile proxy
 * networks) and retries redirects and 416 by calling itself. It then runs writeTempFile2 and
 * copyTempFile2. The public fields completedSize, totalSize, cancelled and tempExists are shared
 * state between these steps. Progress is sent as message 2, and a final failure of the outermost
 * call as message 1.
 */
package shark;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.InflaterInputStream;

@QAPMInstrumented
public final class HttpDownloader extends BundleDispatcher {

	public static interface Md5Checker {
		boolean verify(String tempFileFullPath);
	}

	

	/**
	 * Both this and saveDir start as the external storage root. Only saveDir and fileName are
	 * public, so callers can redirect just the final copy.
	 */
	private String tempDir = null;
	public String saveDir = null;
	public String fileName = null;
	/**
	 * Used only when saveDir equals the app's files directory, where the copy goes through
	 * openFileOutput.
	 */
	private int openMode = Context.MODE_PRIVATE;	// for internal
	/**
	 * Read after each chunk is received. Setting it makes the writer return -5003, and the bytes
	 * written so far stay in the temp file for a later resume.
	 */
	public boolean cancelled = false;
	/**
	 * Starts as the length of an existing temp file and grows as chunks are appended. It is reset
	 * to 0 when the server ignores the range.
	 */
	public long completedSize = 0;
	/**
	 * Set only when the server sends a positive content length. While it stays 0, no progress
	 * messages are sent and no total is reported.
	 */
	public long totalSize = 0;
	/**
	 * Reported in the failure bundle as key_downType, 1 or 0.
	 */
	public boolean tempExists = false; // 有临时文件
	
	private Context mContext = null;
	
	public HttpDownloader(Context context) {
		mContext = context;
		this.tempDir  =Environment.getExternalStorageDirectory().getAbsolutePath();
		this.saveDir  =tempDir;
	}

	/**
	 * Returns 0 on success; a negative internal code such as -52 for no network or -9 for a failed
	 * check; or the HTTP status itself. Callers pass retryTimes 0. Retries run while retryTimes is
	 * at most 1, so there are at most two nested retries.
	 */
	public final int download2(String remoteFileName, String remoteUrl, boolean unGZip,
			Md5Checker md5Checker, int retryTimes) {
		int ret = 0;
		InputStream is = null;
		HttpURLConnection conn = null;
		
		int netType = 0;
		String errorMsg = "";
		try {
			netType = NetUtils.getNetworkType(mContext);
			if (netType == NetUtils.TNET_NETWORK_TYPE_NONE) {
				Log.w("HttpBase", 
						"[http_control]download(), no network");
				return -52;
			}
			
			String file = null;
			if (!TextUtils.isEmpty(remoteFileName)) {
				file = remoteFileName;
			} else {
				// 提取默认文件名
				if (remoteUrl != null) {
					String decodeUrl = Uri.decode(remoteUrl);
					if (decodeUrl != null) {
						// 扣除'?'以后的部分
						int pIdx = decodeUrl.indexOf('?');
						if (pIdx > 0) {
							decodeUrl = decodeUrl.substring(0, pIdx);
						}
						// 最后不能是'/'
						if (!decodeUrl.endsWith("/")) {
							// 取最后一个'/'后面的部分做为文件名
							int completedSize = decodeUrl.lastIndexOf('/') + 1;
							// lastIndexOf gives -1 when there is no slash, which makes the index
							// 0, so no name is taken and the hash-based name is used.
							if (completedSize > 0) {
								file = decodeUrl.substring(completedSize);
							}
						}
					}
				}
				if (file == null) {
					file = null;
				}
				if (file == null) {
					file = "downloadfile" + remoteUrl.hashCode();
				}
			}
			// a save name set earlier is kept; the temp file always uses this download's name
			if (fileName == null) {
				fileName = file;
			}
			
			// The temp name follows the derived name, not fileName, so a resume finds the same
			// temp file as long as the URL or name is the same.
			String tempFileName = file + ".tmp";
			String tempFileFullPath = tempDir + File.separator + tempFileName;
			String saveFileFullPath = saveDir + File.separator + fileName;
			Log.i("HttpBase",
				"[https_debug]doGetFile(), tempFileFullPath: "
						+ tempFileFullPath + " saveFileFullPath: "
						+ saveFileFullPath);
			File f = new File(tempFileFullPath);
			// An existing temp file's length becomes the resume offset.
			if (f.exists()) {
				tempExists = true;
				completedSize = f.length();
			} else {
				tempExists = false;
				completedSize = 0;
			}
			Log.i("HttpBase",
				"[https_debug]doGetFile(), mCompletedSize: " + completedSize);
			
			URL url2 = new URL(remoteUrl);
			// Only the proxy network type routes through the proxy, and only when both host and
			// port are usable. Otherwise it connects directly.
			if (NetUtils.TNET_NETWORK_TYPE_WAP == netType) {
				String host = NetUtils.getProxyHost(mContext);
				int port = NetUtils.getProxyPort(mContext);
				if (!TextUtils.isEmpty(host) && port > 0) {
					conn = (HttpURLConnection) QAPMInstrumentation.openConnectionWithProxy(
							url2.openConnection(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port))));
				} else {
					conn = (HttpURLConnection) QAPMInstrumentation.openConnection(url2.openConnection());
				}
			} else {
				conn = (HttpURLConnection) QAPMInstrumentation.openConnection(url2.openConnection());
			}
			Log.i("HttpBase",
				"[https_debug]doGetFile(), HttpURLConnection: " + conn);
			
			if(Build.VERSION.SDK_INT < 8) {
				// This is a process-wide system property, so it affects every later connection in
				// the process, not just this one.
				System.setProperty("http.keepAlive", "false");
			}
			
			conn.setRequestMethod("GET");
			conn.setReadTimeout(15 * 1000);	// 15 seconds
			conn.setConnectTimeout(15 * 1000);
			
			/*如果文件大小大于0,则说明之前已传输了一部分数据, 要求服务器从这个位置再开始取数据*/
			if (completedSize > 0) {
				// For example, a 1000-byte temp file produces bytes=1000-, and the response is
				// appended after those bytes.
				conn.setRequestProperty("RANGE", "bytes=" + completedSize + "-");
			}
			
			/*获取服务器返回的返回码, 如果返回200说明服务器不支持断点传输, 如果返回206才说明服务器支持断点传输*/
			int responseCode = conn.getResponseCode();
			String redirectUrl;
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
				Log.w("HttpBase",
					"[https_debug]doGetFile(), responseCode: " + responseCode);
				// The redirect target is fetched with the same name, decompression flag and
				// checker. Its result becomes this call's result.
				if (NetUtils.isRedirectCode(responseCode) && retryTimes <= 1) {
					redirectUrl = conn.getHeaderField("Location");
					if (!TextUtils.isEmpty(redirectUrl)) {
						Log.w("HttpBase",
							"[https_debug]doGetFile(), try with redirectUrl: " + redirectUrl);
						ret = download2(remoteFileName, redirectUrl, unGZip, md5Checker, retryTimes + 1);
					} else {
						Log.w("HttpBase",
							"[https_debug]doGetFile(), redirectUrl is empty, err: " + responseCode);
						ret = responseCode;
					}
				} else {
					// delete() runs before the retry count is checked, so on a 416 the temp file
					// is removed even when no retry follows. The retry then starts from byte 0. If
					// the delete fails, 416 is returned.
					if (responseCode == 416 && f.delete() && retryTimes <= 1) {
						Log.w("HttpBase",
							"[https_debug]doGetFile(), responseCode == 416, delete tempfile and retry, retryTimes: " + retryTimes);
						ret = download2(remoteFileName, remoteUrl, unGZip, md5Checker, retryTimes + 1);
					} else {
						ret = responseCode;
					}
					
					Log.w("HttpBase",
						"[https_debug]doGetFile(), err: " + ret + " responseCode: " + responseCode
							+ " retryTimes: " + retryTimes);
				}
			} else {
				// A 200 after a range request means the whole body is coming. Dropping the temp
				// file keeps the full body from being appended after the stale bytes.
				if (responseCode == HttpURLConnection.HTTP_OK && completedSize > 0) {
					f.delete();
					completedSize = 0;
				}
				is = conn.getInputStream();
				int length = conn.getContentLength();
				Log.i("HttpBase",
					"[https_debug]doGetFile(), responseCode: " + responseCode + " contentLength: " + length);
				
				// A content length of -1 (unknown) disables the progress messages and the length
				// check inside the writer.
				ret = writeTempFile2(tempFileFullPath, length, is, unGZip);
				if (ret != 0) {
					Log.w("HttpBase",
						"[https_debug]doGetFile(), writeTempFile err: " + ret);
				} else if (md5Checker != null && !md5Checker.verify(tempFileFullPath)) {
					ret = -9;
					Log.w("HttpBase",
						"[https_debug]doGetFile(), md5 not match, err: " + ret);
				} else {
					// The temp file is deleted inside this call whether or not the copy succeeds,
					// so a failed copy cannot be resumed.
					ret = copyTempFile2(tempFileFullPath, saveFileFullPath, true);
					if (ret != 0) {
						Log.w("HttpBase",
							"[https_debug]doGetFile(), copyTempFile err: " + ret);
					} else {
						Log.i("HttpBase",
							"[https_debug]doGetFile(), succ, saved: " + saveFileFullPath);
						ret = 0;
					}
				}
			}
		} catch (MalformedURLException e) {
			Log.w("HttpBase",
				"[https_debug]doGetFile(), MalformedURLException: " + e, e);
			ret = -1053;
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.w("HttpBase",
				"[https_debug]doGetFile(), IOException: " + e, e);
			ret = -7056;
			errorMsg = e.getMessage();
		} catch (Throwable e) {
			Log.w("HttpBase",
				"[https_debug]doGetFile(), Throwable: " + e, e);
			ret = -10;
			errorMsg = e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		// Reported only by the outermost call, so a retried chain sends one failure message. A
		// failure from a nested call arrives here with errorMsg still empty.
		if (ret != 0 && retryTimes == 0) {
			Bundle data = new Bundle();
			data.putInt("key_errcode", ret);
			data.putString("key_errorMsg", errorMsg);
			data.putInt("key_downSize", (int) completedSize);
			if(totalSize > 0) {
				data.putInt("key_total", (int) totalSize);
				// Passes the number of bytes still to download.
				data.putInt("key_sdcardstatus", StorageChecker.getSdcardStatus(totalSize - completedSize));
			}
			data.putByte("key_downType", (byte) (tempExists ? 1 : 0));
			dispatchMessage(1, data);
		}
		return ret;
	}

	/**
	 * Appends the body to the temp file and returns 0, -5003 if cancelled, -7 if the length does
	 * not match, -5056 on an I/O error or -5000 on any other error. A zero content length returns
	 * at once without creating the file. With no earlier temp file, the copy step then finds
	 * nothing and returns -7001.
	 */
	private final int writeTempFile2(String filePath, int contentLength,
			InputStream is, boolean unGZip) {
		int ret = 0;
		if (contentLength == 0) {
			return ret;
		}
		byte[] buf = new byte[8192];
		int n = 0;
		int count = 0;
		int progress = 0;
		Bundle data = new Bundle();
		
		FileOutputStream fos = null;
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			// Opened in append mode so the new bytes continue the partial file.
			fos = new FileOutputStream(f, true);
			
			// The inflated stream is closed in the finally block, which also closes the connection
			// stream underneath it.
			if (unGZip) {
				is = new InflaterInputStream(is);
			}
			if (contentLength > 0) {
				totalSize = completedSize + contentLength;
				// For example, 1000 bytes already present plus a content length of 3000 gives a
				// totalSize of 4000 and a starting progress of 25.
				progress = (int) (completedSize * 100 / totalSize);
			}
			while (true) {
				n = is.read(buf);
				if (n == -1) {
					break;
				} else if (cancelled) {
					return -5003;
				}
				fos.write(buf, 0, n);
				completedSize += n;
				count += n;
				if (totalSize > 0) {
					int newProgress = (int) (completedSize * 100 / totalSize);
					// A message goes out only when the integer percent changes. The same Bundle
					// object is reused for every message.
					if (newProgress != progress) {
						progress = newProgress;
						data.putInt("key_progress", progress);
						dispatchMessage(2, data);
					}
					
					Log.v("HttpBase",
						"[https_debug] writeTempFile(), progress: " + progress
							+ "%, mTotalSize: " + totalSize
							+ ", mCompletedSize: " + completedSize
							+ ", contentLength: " + contentLength);
				}
			}
			
			fos.flush();
			if (contentLength > 0 && !unGZip) {
				// count holds only the bytes read in this call, so it is compared with the length
				// of the ranged response. The check is skipped when inflating because count then
				// holds inflated bytes.
				if (count != contentLength) {
					//增加长度校验
					ret = -7;
				}
			}
		} catch (IOException e) {
			ret = -5056;
			Log.w("HttpBase",
				"[https_debug]writeTempFile(), IOException: ", e);
		} catch (Exception e) {
			ret = -5000;
			Log.w("HttpBase",
				"[https_debug]writeTempFile(), Exception: ", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.w("HttpBase",
						"[https_debug]writeTempFile(), is.close() exception: ", e);
				}
				is = null;
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Log.w("HttpBase",
						"[https_debug]writeTempFile(), fos.close() exception: ", e);
				}
			}
		}
		return ret;
	}
	
	private final int copyTempFile2(String tempFilePath, String saveFilePath, boolean deleteOnFailed) {
		// Stays -7001 when the temp file is missing or a file cannot be opened.
		int ret = -7001;
		File sourceFile = new File(tempFilePath);
		File distFile = new File(saveFilePath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			if (sourceFile.exists()) {
				// In the app's files directory the file is written by name through the context,
				// using openMode. Elsewhere, parent directories are created or an existing target
				// is deleted first.
				if (mContext.getFilesDir().getAbsolutePath().equals(saveDir)) {
					fos = mContext.openFileOutput(fileName, openMode);
				} else {
					if (distFile.exists()) {
						distFile.delete();
						fos = new FileOutputStream(distFile);
					} else {
						distFile.getParentFile().mkdirs();
						fos = new FileOutputStream(distFile);
					}
				}
				fis = new FileInputStream(sourceFile);
				byte[] buf = new byte[8192];
				int n = 0;
				while ((n = fis.read(buf)) != -1) {
					fos.write(buf, 0, n);
				}
				fos.flush();
				ret = 0;
			}
		} catch (FileNotFoundException e) {
			Log.w("HttpBase",
				"[https_debug] copyTempFile(), FileNotFoundException: ", e);
		} catch (IOException e) {
			ret = -7056;
			Log.w("HttpBase",
				"[https_debug] copyTempFile(), IOException: ", e);
		} catch (Exception e) {
			ret = -7000;
			Log.w("HttpBase",
				"[https_debug] copyTempFile(), Exception: ", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
				fis = null;
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
				fos = null;
			}
			// The source is removed whenever it exists, after a successful copy as well as a
			// failed one.
			if (deleteOnFailed) {
				if (sourceFile.exists()) {
					sourceFile.delete();
					sourceFile = null;
				}
			}
		}
		return ret;
	}

}
