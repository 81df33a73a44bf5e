/*
 * Singleton session for the video resource plugin. It queries the shared plugin system for the
 * plugin's info and exposes the path of res_lite.mp4 in the unzip directory, the package size and
 * the update type. prepareSoSessionIfNeed sends at most one prepare request per instance.
 * stopDownloadPlugin detaches a listener and then either stops the plugin task or only unregisters
 * this session. On completion, a reported success becomes a failure when the resource file is
 * absent, and only then is the base class notified.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;

import java.io.File;

public class VideoResSession extends PluginSeesionBase
{
    public final static String PACKAGE_PLUGIN_NAME = "com.tencent.qb.plugin.videores";
    private static final String TAG = "VideoResSession";

    public static VideoResSession sInstance = null;
    /**
     * Set after the first prepareSoSessionIfNeed call, so later calls never request again.
     */
    private boolean mIsReqPlugin = false;

    private VideoResSession(Context ct)
    {
        super(ct);
    }

    public static VideoResSession getInstance(Context ct)
    {
        if (sInstance == null)
        {
            sInstance = new VideoResSession(ct);
        }

        return sInstance;
    }

    public static boolean hasInstance()
    {
        return sInstance != null;
    }

    @Override
    protected String getPluginName()
    {
        return PACKAGE_PLUGIN_NAME;
    }

    private QBPluginItemInfo getPluginInfo()
    {
        QBPluginItemInfo pluginInfo = null;

        try
        {
            // Any exception from the plugin system is printed and results in null.
            pluginInfo = mPluginSystem.getPluginInfo(PACKAGE_PLUGIN_NAME, 2);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return pluginInfo;
    }

    public String getPluginPath()
    {
        String path = "";
        QBPluginItemInfo itemInfo = getPluginInfo();
        if(itemInfo != null)
        {
            File resFile = new File(itemInfo.mUnzipDir + File.separator + "res_lite.mp4");
            // The path stays empty unless the file exists on disk; onPrepareFinished relies on
            // this as its success test.
            if(resFile.exists()) 
            {
                path = resFile.getAbsolutePath();
            }
        }

        return path;
    }

    public int getPluginSize()
    {
        int size = 0;
        // mPluginInfo is inherited state. While it is null, or its size string is not a decimal
        // int, the size is 0.
        if (mPluginInfo != null)
        {
            try
            {
                size = Integer.parseInt(mPluginInfo.mPackageSize);
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return size;
    }
    
    public void stopDownloadPlugin(IPluginPrepareListener pl, boolean forceStop)
    {
        removeListener(pl);
        if (forceStop)
        {
            mPluginSystem.stopPluginTask(PACKAGE_PLUGIN_NAME, 2);
        }
        else
        {
            mPluginSystem.removePluginListener(PACKAGE_PLUGIN_NAME, 2, this);
        }
    }

    public void prepareSoSessionIfNeed(IPluginPrepareListener pl, boolean fileDownloadCtl)
    {
        if (!mIsReqPlugin)
        {
            reqPreparePlugin(pl, fileDownloadCtl);
        }

        mIsReqPlugin = true;
    }
    
    public int getPluginUpdateType()
    {
        return mPluginSystem.isPluginNeedDownload(PACKAGE_PLUGIN_NAME, 1, 2);
    }
    
    @Override
    public void onPrepareFinished(String strPluginPKgName, QBPluginItemInfo pi, int status,
            int errorCode)
    {
        // A prepared plugin only counts as loaded when its resource file is present
        if (status == 0)
        {
            boolean result = !TextUtils.isEmpty(getPluginPath());
            
            // For example, status 0 with no file on disk becomes status -1 and errorCode -1.
            // Nonzero statuses pass through unchanged.
            int ret = result ? 0 : -1;
            status = ret;
            errorCode = ret;
        }

        super.onPrepareFinished(strPluginPKgName, pi, status, errorCode);
    }
}
