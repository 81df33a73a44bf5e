/*
 * Builds a player object from a plugin's dex file and hands it to every caller that asked for one.
 * reqCreatePlayer queues a requester and then loads the plugin, either by copying a local folder
 * in loadLocal or through the inherited doRequestPlugin. onPrepareFinished loads the dex on
 * VideoAsyncExecutor, then stores the loader on mHandler and drains the queue. For each queued
 * requester, onCreated asks the subclass's createObj for an instance. The queue is guarded by its
 * own monitor. mIsLoadingDex and mTVKDexloader decide whether a request waits, starts a load or is
 * answered at once.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;
import com.evlabex.tencent.common.utils.FileUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.tbs.video.export.VideoEngine;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class DexPluginSessionBase extends PluginSeesionBase {

	protected DexClassLoader mTVKDexloader;
	protected boolean mIsLoadingDex;
	/**
	 * Requesters waiting for the next notify; each entry is removed when it is notified, so it is
	 * called once per registration.
	 */
	protected ArrayList<ITVKCreatePlayerRequester> mTVKCreatePlayerListeners = new ArrayList<ITVKCreatePlayerRequester>();

	public DexPluginSessionBase(Context context) {
		super(context);
	}

	/**
	 * Null and duplicate requesters are ignored. A requester added while a load runs is only
	 * queued, and the posted completion of that load answers it.
	 */
	public void reqCreatePlayer(final ITVKCreatePlayerRequester listener) {
		synchronized (mTVKCreatePlayerListeners) {
			if (listener != null && !mTVKCreatePlayerListeners.contains(listener)) {
				mTVKCreatePlayerListeners.add(listener);
			}
		}

		if (!mIsLoadingDex) {
			if (isLocalMode() && mTVKDexloader == null) {
				loadLocal();
			} else {
				if (mTVKDexloader == null) {
					doRequestPlugin(false);
				} else {
					// The loader already exists, so the new requester is answered at once with no
					// error and status 0.
					notityRequester(null, 0, 0);
				}
			}
		}

	}

	/**
	 * Unzip dir is filesDir + "/plugins/" + getPluginName(). If the getLocalDir folder does not
	 * exist, onPrepareFinished is never reached, and queued requesters keep waiting for a later
	 * load.
	 */
	protected void loadLocal() {
		FileUtils.getPublicFilesDir();
		final QBPluginItemInfo pluginInfo = new QBPluginItemInfo();
		Context mAppContext = VideoManager.getInstance().getApplicationContext();
		File dataDri = mAppContext.getFilesDir();
		pluginInfo.mUnzipDir = dataDri.getAbsolutePath() + "/plugins/" + getPluginName();
		File pluginDir = new File(pluginInfo.mUnzipDir);

		if (!pluginDir.exists()) {
			pluginDir.mkdir();
		}

		File sdcardDexDir = new File(getLocalDir());
		if (sdcardDexDir.exists()) {
			FileUtils.copyFolder(sdcardDexDir.getAbsolutePath(), pluginDir.getAbsolutePath());
			onPrepareFinished(getPluginName(), pluginInfo, 0, 0);
		}
	}

	/**
	 * Source folder for loadLocal; the base returns null, so local mode depends on a subclass
	 * returning a path.
	 */
	protected String getLocalDir() {
		return null;
	}

	/**
	 * Plugin info is kept only when non-null. Once a loader exists, further prepare results are
	 * ignored.
	 */
	@Override
	public void onPrepareFinished(String pkgName, final QBPluginItemInfo pluginInfo, final int status,
			final int errorCode) {

		if (pluginInfo != null) {
			mPluginInfo = pluginInfo;
		}

		if (mTVKDexloader == null) {
			if (errorCode == 0) {

				// The flag stops a second prepare result from starting a parallel load; only the
				// posted completion clears it.
				if (!mIsLoadingDex) {
					mIsLoadingDex = true;
					
					// load the dex off the main thread, then hand the result back through mHandler
					VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

						@Override
						public void run() {
							// The same plugin folder serves as dex location, optimized-dex dir and
							// extra native library dir.
							String pluginDir = pluginInfo.mUnzipDir + File.separator;
							final Context applicationContext = VideoManager.getInstance().getApplicationContext();
							final String dexOrgPath = pluginDir + getDexName();
							Throwable error = null ;
							DexClassLoader dexloader = null ;
							try {
								// On failure the loader stays null and the error goes to every
								// requester with a null player, so a later reqCreatePlayer tries
								// again.
								dexloader = getDexLoader(applicationContext, new String[] {
										dexOrgPath
								}, pluginDir, pluginDir, VideoEngine.mInternalDexLoader);
							} catch (Throwable e) {
								e.printStackTrace();
								error = e ;
							}
							
							final Throwable finalError = error;
							final DexClassLoader finalDexLoader = dexloader ;
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									// The flag and loader are set before notifying, so onCreated
									// sees the new loader.
									mIsLoadingDex = false;

									mTVKDexloader = finalDexLoader;

									notityRequester(finalError, 0, 0);
								}
							});
						}
					});
					
				}
				

			} else {
				mHandler.post(new Runnable() {
					public void run() {
						// Plugin errors are offset below the plugin base, e.g. errorCode 5 gives
						// -30000 - 5 = -30005.
						int ecode = IMediaPlayer.ERROR_PLUGIN_ERROR_CODE - errorCode;
						notityRequester(null, status, ecode);
					}
				});

			}
		}
	}

	/**
	 * The queue is copied and cleared under the lock, and callbacks run outside it. A requester
	 * added from inside a callback waits for the next notify instead of being called twice.
	 */
	private void notityRequester(final Throwable error, final int status, final int errorCode) {

		ArrayList<ITVKCreatePlayerRequester> mTVKCreatePlayerListeners = this.mTVKCreatePlayerListeners;
		ArrayList<ITVKCreatePlayerRequester> listeners = null;

		synchronized (mTVKCreatePlayerListeners) {
			listeners = new ArrayList<ITVKCreatePlayerRequester>(mTVKCreatePlayerListeners);
			mTVKCreatePlayerListeners.clear();
		}

		for (final ITVKCreatePlayerRequester listener : listeners) {
			if (CommonUtils.checkIsMainThread()) {
				onCreated(error, status, errorCode, listener);
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						onCreated(error, status, errorCode, listener);
					}
				});
			}

		}
	}

	/**
	 * The listener is always called, even with a null player. A createObj exception becomes the
	 * error only when no earlier error was passed in.
	 */
	private void onCreated(Throwable error, int status, int errorCode, ITVKCreatePlayerRequester listener) {
		Object player = null;
		if (mTVKDexloader != null) {
			try {
				player = createObj(listener);
			} catch (Throwable e) {
				if (error == null) {
					error = e;
				}
				e.printStackTrace();
			}
		}
		listener.onTVKPlayerCreated(player, error, status, errorCode);

	}

	protected abstract boolean isLocalMode();

	/**
	 * Subclass hook that builds the player from mTVKDexloader, for example through newInstance;
	 * anything it throws reaches the listener as the error.
	 */
	protected abstract Object createObj(ITVKCreatePlayerRequester listener) throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException;

	protected abstract String getDexName();

	/**
	 * Looks up the public constructor matching parameterTypes and invokes it with args.
	 */
	protected static Object newInstance(DexClassLoader dexLoader, String classname, Class<?>[] parameterTypes,
			Object... args) throws InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		return dexLoader.loadClass(classname).getConstructor(parameterTypes).newInstance(args);
	}

	/**
	 * Each dex path gets its own DexClassLoader whose parent is the previous one, the first using
	 * the given parent. The last loader is returned, which is null for an empty array. codePath is
	 * the optimized-dex dir.
	 */
	private static DexClassLoader getDexLoader(Context c, String[] className, String codePath, String library,
			ClassLoader parent) {
		DexClassLoader loader = null;
		ClassLoader parentLoader = parent;

		// native libraries are searched in the app's lib dir, then in the plugin dir
		String librarys = c.getApplicationInfo().nativeLibraryDir;
		
		if (!TextUtils.isEmpty(library)) {
			// E.g. nativeLibraryDir + ":" + pluginDir, with the separator given by
			// File.pathSeparator.
			librarys = librarys + File.pathSeparator + library;
		}
		for (int i = 0; i < className.length; i++) {
			loader = new DexClassLoader(className[i], codePath, librarys, parentLoader);
			parentLoader = loader;
		}

		return loader;
	}

}
