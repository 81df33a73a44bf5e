/*
 * Describes one app target shown in a dialog, backed either by a ResolveInfo or by a fixed icon,
 * label and package name given to the constructor. With a ResolveInfo, the icon, label and package
 * name are read from the PackageManager on each call. Icons for resolved targets come from
 * loadDrawableSkipCache, which reads the drawable file straight from the target app's resources
 * through two hidden framework methods reached by reflection instead of Resources.getDrawable. A
 * progress value is stored alongside for callers to set and read.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.InputStream;
import java.lang.reflect.Method;

public class BrowsingActivityInfo {

    private Drawable mIcon;
    private String mLabel;
    private String mPackageName;
    private Context mApp;

    private ResolveInfo mResolveInfo;

    /**
     * Resolved mode: the other fields stay null, and the icon, label and package getters derive
     * their values from resolveInfo.
     */
    BrowsingActivityInfo(Context app, ResolveInfo resolveInfo) {
        // Keeps the application context so this object does not hold on to an Activity.
        mApp = app.getApplicationContext();
        this.mResolveInfo = resolveInfo;
        mIcon = null;
        mLabel = null;
        mPackageName = null;

    }

    /**
     * Fixed mode: with a null ResolveInfo the getters return these values, except that a null
     * package name reads back as an empty string.
     */
    BrowsingActivityInfo(Context app, Drawable icon, String label, String packageName) {
        mApp = app.getApplicationContext();
        mResolveInfo = null;
        mIcon = icon;
        mLabel = label;
        mPackageName = packageName;
    }

    public Drawable getIcon() {
        if (mResolveInfo != null) {
            Drawable ret = null;
            try {
                // Looked up again on every call, so the icon follows the currently installed
                // package; a missing package throws NameNotFoundException and lands in the catch.
                ApplicationInfo app = mApp.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                // An icon id of 0 means the app declares no icon, so the platform default activity
                // icon is used.
                if (app.icon == 0) {
                    ret = mApp.getPackageManager().getDefaultActivityIcon();
                } else {
                    ret = loadDrawableSkipCache(mApp.getPackageManager().getResourcesForApplication(getPackageName()), app.icon);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure yields a plain white drawable, so a broken icon shows as a blank
                // square instead of propagating the exception.
                ret = new ColorDrawable(Color.WHITE);
            }
            return ret;
        } else {
            return mIcon;
        }
    }

    public String getLabel() {
        if (mResolveInfo != null) {
            return mResolveInfo.loadLabel(mApp.getPackageManager()).toString();
        } else {
            return mLabel;
        }
    }

    public ResolveInfo getResolveInfo() {
        return mResolveInfo;
    }

    public String getPackageName() {
        if (mResolveInfo != null) {
            return mResolveInfo.activityInfo.packageName;
        } else {
            // An empty string rather than null lets callers compare or pass the name without a
            // null check.
            return mPackageName == null ? "" : mPackageName;
        }
    }

    /**
     * A non-null ResolveInfo switches the icon, label and package getters to resolved mode; null
     * switches them back to the constructor values.
     */
    public void setResolveInfo(final ResolveInfo resolveInfo) {
        this.mResolveInfo = resolveInfo;
    }

    private int mProgress = 0;

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getProgress() {
        return mProgress ;
    }

    private static Method mloadXmlResourceParser = null;
    private static Method mOpenNonAsset = null;

    /**
     * Loads id from resources without the Resources drawable cache. A colour value becomes a
     * ColorDrawable, an .xml file is parsed with the hidden loadXmlResourceParser, and any other
     * file is opened with the hidden AssetManager.openNonAsset and decoded as an image. Returns a
     * red drawable if the id can't be resolved and null if either hidden method can't be found.
     * Throws NotFoundException when the value is neither a colour nor a file path, or when the
     * file fails to load.
     */
    public Drawable loadDrawableSkipCache(Resources resources, int id) {
        Drawable dr = null;

        TypedValue value = new TypedValue();

        try {
            // Passing true resolves references, so an alias id ends at the final colour or file
            // value.
            resources.getValue(id, value, true);
        } catch (Exception e) {
            return new ColorDrawable(Color.RED);
        }

        boolean isColorDrawable = false;
        // All colour value types sit in this range and carry the colour itself in value.data.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            isColorDrawable = true;
        }

        if (isColorDrawable) {
            dr = new ColorDrawable(value.data);
        }

        // The reflected methods are looked up once and cached in static fields shared by all
        // instances.
        if (mloadXmlResourceParser == null) {
            try {
                // hidden Resources.loadXmlResourceParser
                mloadXmlResourceParser = Resources.class.getDeclaredMethod("loadXmlResourceParser", String.class, int.class, int.class, String.class);
                mloadXmlResourceParser.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (mOpenNonAsset == null) {
            try {
                mOpenNonAsset = AssetManager.class.getDeclaredMethod("openNonAsset", int.class, String.class, int.class);
                mOpenNonAsset.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            }
        }


        if (dr == null) {
            if (value.string == null) {
                throw new Resources.NotFoundException(
                        "Resource is not a Drawable (color or path): " + value);
            }

            String file = value.string.toString();

            if (file.endsWith(".xml")) {
                try {

                    // The parser is opened with the value's asset cookie so the file comes from
                    // the same asset path the value was resolved from.
                    XmlResourceParser rp = (XmlResourceParser)
                            mloadXmlResourceParser.invoke(resources, file, id,
                                    value.assetCookie, "drawable");

                    try {
                        dr = Drawable.createFromXml(resources, rp);
                    } finally {
                        rp.close();
                    }
                } catch (Exception e) {
                    NotFoundException rnf = new NotFoundException(
                            "File " + file + " from drawable resource ID #0x"
                                    + Integer.toHexString(id));
                    rnf.initCause(e);
                    throw rnf;
                }

            } else {
                try {
                    // ACCESS_STREAMING opens the file for sequential reading, which is all that
                    // image decoding needs.
                    InputStream is = (InputStream) mOpenNonAsset.invoke(resources.getAssets(), value.assetCookie,
                            file, AssetManager.ACCESS_STREAMING);

                    try {
                        dr = Drawable.createFromResourceStream(resources, value, is, file, null);
                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                    NotFoundException rnf = new NotFoundException(
                            "File " + file + " from drawable resource ID #0x"
                                    + Integer.toHexString(id));
                    rnf.initCause(e);
                    throw rnf;

                }
            }
        }
        return dr;
    }

}
