/*
 * Loads a named plugin's dex into a DexClassLoader and hands a module instance built from it to a
 * caller-supplied callback. Load maps the name to an index into parallel static tables. On a
 * background thread it then reuses a cached class loader, installs the plugin zip bundled in
 * assets, or asks the plugin system to fetch and unpack it. The install and download routes lead
 * into doLoadDex, which builds the loader, and every route ends in onDexLoaded, which calls a
 * static createInstance on the main thread. The mDexLoadSync lock and the mIsDexLoading flag let
 * one load run at a time, and other callers wait until notifyAll. init must run before Load
 * because it sets the context and both paths.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.evlabex.tencent.common.plugin.exports.IQBPluginSystem;
import com.evlabex.tencent.common.plugin.exports.IQBPluginSystemCallback;
import com.evlabex.tencent.common.plugin.exports.QBPlugin;
import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginLoad {
    private static final String TAG = "PluginLoad";

    /**
     * Codes passed to PluginLoadCallback.onLoadFailed; plugin-system status codes are only logged,
     * never forwarded.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_NO_SUCH_PLUGIN = 1;
    public static final int ERROR_PLUGIN_DOWNLOAD_ERR = 2;
    public static final int ERROR_PLUGIN_DEX_ERR = 3;
    public static final int ERROR_PLUGIN_CLASS_ERR = 4;

    /**
     * Created lazily by getInstance; the constructor is package-private, so code outside this
     * package goes through the shared instance.
     */
    private static PluginLoad sPluginManager = null;
    private Context mContext;

    //支持的插件名
    private static final String mSupportPlugin[] = {"ilive"};
    //插件包名
    private static final String mPluginPackageName[] = {"com.tencent.qb.plugin.ilive"};
    //插件接口类名
    private static final String mPluginClassName[] = {"com.tencent.mtt.miniqb.ilive.BidirectionalVideo"};
    //插件DEX名
    private static final String mPluginDexName[] = {"ilive_dex.jar"};
    //插件文件名
    private static final String mPluginSDKName[] = { "ilive.zip" };


    private static final boolean LOAD_AR_FROM_ASSERT = false;

    /**
     * Monitor guarding mIsDexLoading and both per-index cache arrays; callers that find a load
     * running wait on it.
     */
    private Object mDexLoadSync = new Object();
    /**
     * Set when a background task starts a load and cleared only by setIThirdModuleInterface,
     * onFailed or LoadPluginFailed.
     */
    private boolean mIsDexLoading = false;
    private String mDexOptPath = "";
    private String mInstallPath;
    /**
     * Indexed like the tables above; only index 0 is reachable with one listed plugin. A non-null
     * loader together with a non-null unzip path means the plugin is already loaded and can be
     * reused.
     */
    private DexClassLoader mPluginClassLoader[] = {null, null, null};
    private String mPluginUnZipPath[] = {null, null, null};
    private IQBPluginSystem mPluginSystem;
    private IQBPluginSystemCallback mQbPluginCallback;

    PluginLoad() {}

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized PluginLoad getInstance() {
        if (null == sPluginManager) {
            sPluginManager = new PluginLoad();
        }
        return sPluginManager;
    }

    /**
     * Success and the failures raised by onDexLoaded arrive on the main thread; download events
     * arrive on whatever thread the plugin system calls back on.
     */
    public interface PluginLoadCallback {
        public void onLoadSuccess(IThirdModuleInterface moduleInstance);

        public void onLoadFailed(int errCode);

        public void onDownloadStart(int totalSize);

        public void onDownloadProgress(int progress);

        public void onInstallStart();
    }

    /**
     * Example: dexOutPutDir "/d" gives the optimized-dex dir "/d/core_private/miniqb/ilive"; the
     * install dir is the app files dir plus "ilive". All plugin indices share both paths.
     */
    public void init(Context hostContext, String dexOutPutDir) {
        Log.d(TAG, "init");
        mContext = hostContext;
        mDexOptPath = dexOutPutDir + File.separator + "core_private" + File.separator + "miniqb" + File.separator + "ilive";
        mInstallPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "ilive";
    }

    /**
     * Resolves the plugin system on the caller's thread the first time; the download route depends
     * on it.
     */
    public void Load(final String pluginName, final PluginLoadCallback callback) {
        if (null == mPluginSystem)
        {
            mPluginSystem = QBPlugin.getPluginSystem(mContext);
        }

        // stays out of range when the name is not supported
        int PluginIndex = mSupportPlugin.length;
        for(int i = 0;i<mSupportPlugin.length;i++)
        {
            if( mSupportPlugin[i].equals(pluginName))
            {
                PluginIndex = i;
                break;
            }
        }
        // Example: "ilive" matches index 0; any other name leaves the index at 1, so the callback
        // gets ERROR_NO_SUCH_PLUGIN synchronously and no task is posted.
        if(PluginIndex>=mSupportPlugin.length)
        {
            if(null!=callback)
                callback.onLoadFailed(ERROR_NO_SUCH_PLUGIN);
            return;
        }
        
        final int p = PluginIndex;

        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                // The local install and dex loading run while this lock is held, so a second task
                // blocks on entry; once it gets in, the flag may still be set while onDexLoaded
                // runs on the main thread, and it then waits.
                synchronized (mDexLoadSync) {
                    if (!mIsDexLoading) {
                        mIsDexLoading = true;
                        // Cache hit: the earlier loader and unzip path are reused without
                        // unpacking again.
                        if (null != mPluginClassLoader[p] && null!=mPluginUnZipPath[p]) {
                            onDexLoaded(p, callback,  mPluginClassLoader[p], mPluginUnZipPath[p]);
                        } else {
                            // Assets are tried first; the plugin system is asked only when the
                            // local install returns false.
                            if (!loadPluginFromLocal(p, callback)) {
                                Log.d(TAG,"load plugin from assert failed,try download from plugin system");
                                loadPlugin(p, callback);
                            }
                        }
                    } else {
                        //如果已经在加载了，那么阻塞住当前线程，等待下载完成后再继续运行
                        try {
                            // wait releases the lock until a finishing load calls notifyAll;
                            // afterwards the cache arrays show whether that load succeeded.
                            mDexLoadSync.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (null != mPluginClassLoader[p] && null!=mPluginUnZipPath[p]) {
                            onDexLoaded(p, callback, mPluginClassLoader[p], mPluginUnZipPath[p]);
                        } else {
                            // A failed earlier load cleared the cache, so this waiter reports a
                            // dex error rather than retrying.
                            callback.onLoadFailed(ERROR_PLUGIN_DEX_ERR);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the matching asset zip unpacked and the dex file exists; by then
     * doLoadDex has run and reports its own outcome through the callback. An IOException from
     * listing or opening assets gives false, which triggers the download.
     */
    private boolean loadPluginFromLocal(int p, final PluginLoadCallback callback) {
        boolean ret = false;
        AssetManager am = mContext.getAssets();
        try {
            String path = "ilive";
            String[] fileList = am.list(path);
            if (fileList.length != 0) {
                for (final String file : fileList) {
                    if (!TextUtils.isEmpty(file)) {
                        if(file.equals(mPluginSDKName[p]))
                        {
                            InputStream ins = am.open(path + File.separator + file);
                            Log.d(TAG, "install ar plugin " + System.currentTimeMillis());
                            // installPlugin closes the asset stream by closing the ZipInputStream
                            // that wraps it.
                            if(installPlugin(p, ins) && !TextUtils.isEmpty(mPluginDexName[p]))
                            {
                                File newFile = new File(mInstallPath, mPluginDexName[p]);
                                if(newFile.exists() && newFile.isFile()) {
                                    File dexopt = new File(mDexOptPath);
                                    if (!dexopt.exists()) {
                                        dexopt.mkdirs();
                                    }
                                    doLoadDex(p, callback, mInstallPath);
                                    ret = true;
                                }
                            }
                            else
                            {
                                if(null!=ins)
                                    ins.close();
                            }
                            // Only the first entry whose name matches the zip name is handled.
                            break;
                        }
                    }
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    /**
     * Clears any old copy of the dex file from the install dir, then unpacks each zip entry
     * beneath it and returns false on any exception. Other files already there are overwritten
     * entry by entry rather than removed.
     */
    private boolean installPlugin(int p, InputStream ins) {
        File destDir = new File(mInstallPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        } else {
            String[] fileList = destDir.list();
            if( fileList.length > 0)
            {
                for (String item : fileList)
                {
                    if( item.equals(mPluginDexName[p]) )
                    {
                        File file = new File(destDir.getAbsolutePath(), item);
                        file.delete();
                    }
                }
            }
        }

        ZipInputStream is = null;
        try {
            Log.d(TAG, "install dir:"+destDir.getAbsolutePath());
            // One 32 KB buffer serves every entry.
            byte[] buffer = new byte[32 * 1024];
            is = new ZipInputStream(ins);
            ZipEntry entry;
            while ((entry = is.getNextEntry()) != null) {
                // Entries whose names contain "../" are skipped and not written.
                if (!entry.getName().contains("../")) {
                    Log.d(TAG, "zip get file:" + entry.getName());
                    FileOutputStream fos = null;
                    if (!entry.isDirectory()) {
                        File outFile = new File(destDir, entry.getName());
                        // Creates parent directories because a file entry may precede its
                        // directory entry, or the archive may have none.
                        outFile.getParentFile().mkdirs();
                        fos = new FileOutputStream(outFile, false);
                        try {
                            int count;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this copies one entry only.
                            while ((count = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            outFile.delete(); // 删除安装过程中失败的文件
                            return false;
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        File outFile = new File(destDir, entry.getName());
                        outFile.mkdirs();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "install ar plugin success:" + System.currentTimeMillis());
        return true;
    }

    /**
     * Drops the cached loader and path so the next Load starts over, and wakes waiters, which then
     * see the null cache. subErrCode and errDetail are only logged.
     */
    private void onFailed(final int p, final PluginLoadCallback callback, final int errCode, final int subErrCode, String errDetail) {
        Log.d(TAG, "AR Plugin loaded failed(" + errCode + ";" + subErrCode + "): " + errDetail);
        synchronized (mDexLoadSync) {
            callback.onLoadFailed(errCode);
            mIsDexLoading = false;
            mPluginClassLoader[p] = null;
            mPluginUnZipPath[p] = null;
            mDexLoadSync.notifyAll();
        }
    }

    /**
     * Runs under the lock from the asset route, or from the plugin-system callback on the download
     * route; every failure goes to onFailed.
     */
    private void doLoadDex(final int p, final PluginLoadCallback callback, final  String unzipPath) {
        if( !TextUtils.isEmpty(unzipPath) && !TextUtils.isEmpty(mPluginDexName[p]) )
        {
            Log.i(TAG, "unzipPath = " + unzipPath);
         
            File dex = new File(unzipPath, mPluginDexName[p]);
            if (!dex.isFile()) {
                onFailed(p, callback,ERROR_PLUGIN_DEX_ERR, 0, "plugin install, dex not exist");
                return;
            }

            try {
                // The path is stored before the loader is built; if construction throws, onFailed
                // clears it again.
                mPluginUnZipPath[p] = unzipPath;
                File dexopt = new File(mDexOptPath);
                if (!dexopt.exists()) {
                    dexopt.mkdirs();
                }
                // The unzip dir doubles as the native library search path; with this class's
                // loader as parent, the plugin resolves host classes such as IThirdModuleInterface
                // through it.
                final DexClassLoader dexClassLoader = new DexClassLoader(dex.getAbsolutePath(), mDexOptPath, unzipPath, getClass().getClassLoader());
                synchronized (mDexLoadSync) {
                    // Caching under the lock pairs the loader with the path stored above, so
                    // waiters see both.
                    mPluginClassLoader[p] = dexClassLoader;
                    onDexLoaded(p, callback, dexClassLoader, unzipPath );
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onFailed(p, callback,ERROR_PLUGIN_CLASS_ERR, 0, e.getMessage());
                return;
            }
        }
        else
        {
            onFailed(p, callback, ERROR_NO_SUCH_PLUGIN, 0, "plugin install, unzip dir is empty");
        }
    }

    /**
     * Returns once the reflection work is posted; mIsDexLoading stays true until that main-thread
     * task ends, so waiters keep waiting until it succeeds or fails.
     */
    private void onDexLoaded(final int PluginIndex, final PluginLoadCallback callback, final DexClassLoader classLoader, final String unzippath) {
        if (null == classLoader || TextUtils.isEmpty(mPluginClassName[PluginIndex])) {
            LoadPluginFailed(PluginIndex, callback, ERROR_PLUGIN_CLASS_ERR);
            return;
        }

        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                try {
                    Class<?> implClass = classLoader.loadClass(mPluginClassName[PluginIndex]);
                    Log.d(TAG, "implClass: "+implClass.toString());
                    // The plugin class must expose a public createInstance(Context, String); it is
                    // invoked with a null receiver, so it must be static, and it receives the host
                    // context and the unzip dir.
                    Method method = implClass.getMethod("createInstance", Context.class, String.class);
                    Log.d(TAG, "method: "+method.toString());
                    method.setAccessible(true);
                    // The cast throws if the result does not implement IThirdModuleInterface, and
                    // the catch below turns that into ERROR_PLUGIN_CLASS_ERR.
                    IThirdModuleInterface moduleInstance = (IThirdModuleInterface) method.invoke(null, mContext, unzippath);
                    // Only clears the loading flag and wakes waiters; the instance argument is not
                    // stored.
                    setIThirdModuleInterface(moduleInstance);
                    callback.onLoadSuccess(moduleInstance);
                } catch (Throwable th) {
                    th.printStackTrace();
                    // Any Throwable here, including a missing class or method, clears the cache
                    // through LoadPluginFailed.
                    LoadPluginFailed(PluginIndex, callback,ERROR_PLUGIN_CLASS_ERR);
                    return;
                }
            }
        });

    }

    public void setIThirdModuleInterface(IThirdModuleInterface instance) {
        synchronized (mDexLoadSync) {
            mIsDexLoading = false;
            mDexLoadSync.notifyAll();
        }
    }

    /**
     * Same reset as onFailed, without logging; onDexLoaded uses it for class and reflection
     * errors.
     */
    public void LoadPluginFailed(final int p, final PluginLoadCallback callback, int errno) {
        synchronized (mDexLoadSync) {
            callback.onLoadFailed(errno);
            mIsDexLoading = false;
            mPluginClassLoader[p] = null;
            mPluginUnZipPath[p] = null;
            mDexLoadSync.notifyAll();
        }
    } 

    private void loadPlugin(final int PluginIndex, final PluginLoadCallback callback) {

        // Kept in a field so the callback object stays referenced while the asynchronous request
        // runs.
        mQbPluginCallback = new IQBPluginSystemCallback() {
            public void onPrepareFinished(String extension, QBPluginItemInfo info, int statusCode, int id) {
                // id 0 with non-null info means the plugin is unpacked; its mUnzipDir becomes the
                // dex and native-library directory.
                if (id == 0 && info != null) {
                    PluginLoad.this.doLoadDex(PluginIndex, callback, info.mUnzipDir);

                } else if ((id == 3014) || (id == 6008)) {
                   onFailed(PluginIndex, callback, ERROR_PLUGIN_DOWNLOAD_ERR, id, "plugin install,  no space");

                } else if (id == 3010) {
                    onFailed(PluginIndex, callback, ERROR_PLUGIN_DOWNLOAD_ERR, id, "plugin install, user canceled");

                } else {
                    onFailed(PluginIndex, callback, ERROR_PLUGIN_DOWNLOAD_ERR, id, "plugin install, unkonw error");
                }
            }

            public void onDownloadStart(String extension, int size) {
                callback.onDownloadStart( size );
            }

            public void onDownloadProgress(String extension, int current, int status) {
                // Forwards the status argument, not current, as the progress value.
                callback.onDownloadProgress( status );
            }

            public void onDownloadSuccessed(String extension, String downloadPath) {
                // A finished download only signals that installation starts; loading waits for
                // onPrepareFinished.
                callback.onInstallStart();
            }

            @Override
            public void onDownloadCreateed(String extension, String message) {
            }

            @Override
            public void onNeedDownloadNotify(String packageName, boolean askForSpace) {
            }

            @Override
            public void onPrepareStart(String extension) {
            }
        };
        // Requests the plugin by package name, not by short name; the result arrives in
        // onPrepareFinished above.
        mPluginSystem.usePluginAsync(mPluginPackageName[PluginIndex], 1,mQbPluginCallback,null,null, 2);
    } 

}
