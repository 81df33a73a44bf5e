/*
 * A lazily created singleton that reports whether a given package is installed. It asks the
 * PackageManager of the context captured from MidPageController.sContext when the instance is
 * built. getInstance locks only when no instance exists yet, and isQBInstalled is synchronized, so
 * checks run one at a time.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class QBUpGradeManager
{

	private static QBUpGradeManager mInstance = null;
	private boolean mIsQBInstalled = false;
	private boolean mHasChecked = false;
	protected final Context mContext = MidPageController.sContext;

	protected QBUpGradeManager()
	{
	}

	public static QBUpGradeManager getInstance()
	{
		if (mInstance != null)
			return mInstance;
		else
		{
			synchronized(QBUpGradeManager.class)
			{
				if(mInstance == null)
				{
					mInstance = new QBUpGradeManager();
					return mInstance;
				}
				else
					return mInstance;
			}
		}
	}

	public synchronized boolean isQBInstalled()
	{
		boolean isQb = true;
		boolean ret = false;

		// isQb is fixed to true here, so the first package name is the one checked.
		if (isQb)
		{
			ret = isPkgInstalled("com.tencent.mtt");
		}
		else
		{
			ret = isPkgInstalled("com.tencent.FileManager");
		}

		LogUtils.d("QBUpGradeManager", "QB isInstalled: " + ret + ",isQb=" + isQb );
		return ret;
	}

	private boolean isPkgInstalled(String pkgName)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			mHasChecked = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package throws NameNotFoundException and leads to false. Any other
			// exception also leaves packageInfo null and returns false, but does not set
			// mHasChecked.
			packageInfo = null;
			mHasChecked = true;
			e.printStackTrace();
		} catch (Exception e) {
		}

		if (packageInfo == null)
			mIsQBInstalled = false;
		else
			mIsQBInstalled = true;

		return mIsQBInstalled;
	}
}
