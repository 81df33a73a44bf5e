/*
 * Loads named resources from the resource package given to init: each name plus type is resolved
 * to a numeric id, and the shared Resources object then reads strings, dimensions, colors, arrays,
 * animations, bitmaps and drawables. All state is static, and init must run before any accessor,
 * because checkInit throws while the Resources object is null. Id lookups are memoized in a map,
 * and drawables are cached by id through weak references to their constant state. Most accessors
 * send failures through handleExceptions, which logs and rethrows, while getBitmap returns null
 * instead. Two color helpers do plain ARGB arithmetic.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evlabex.tencent.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TESResources {
	private static final String LOGTAG = "TESResource";

	/**
	 * Screen density of the host display, set by init; it stays -1 until then.
	 */
	public static float DEVICE_DENSITY = -1;

	/**
	 * Memo of resolved ids keyed as type/name, e.g. "string/title". Only non-zero ids are stored,
	 * so a missing name is looked up again on every call.
	 */
	private static Map<String, Integer> mIdentifiers = new HashMap<String, Integer>();

	private static Resources mResource;

	private static TESResources sInstance;

	private static Context mHostContext;

	private static String mResPath = "";
	
	private static PluginContextWrapper mResourceContext;

    /**
     * Wraps the given context using the path recorded by init and applies the style named
     * themeName. The style lookup goes through loadIdentifierResource, so this throws if init has
     * not run or the style is missing.
     */
    public static Context getThemeContextWrapper(Context context, String themeName) {
        Log.d(LOGTAG, "#getThemeContextWrapper(" + context + ", " + themeName + ")");
		PluginContextWrapper resContext = new PluginContextWrapper(context, mResPath);
        Log.d(LOGTAG, "#getThemeContextWrapper - resContext:" + resContext);
        int themeId = loadIdentifierResource(themeName, TESResources.TYPE_STYLE);
        return new ContextThemeWrapper(resContext, themeId);
    }

	private TESResources() {
	}

	public static Resources getResources() {
		checkInit();
		return mResource;
	}

	/**
	 * Must run before the other accessors. It records the host context and path, builds the shared
	 * resource context whose Resources every lookup uses, and reads the density from the host
	 * context's default display.
	 */
	public static void init(Context context,String resourcePath) {
		mHostContext = context;
		mResPath = resourcePath;
		mResourceContext = new PluginContextWrapper(context, resourcePath);
		mResource = mResourceContext.getResources();
		DEVICE_DENSITY = getDensity();
	}

	public static Context getResourceContext(){
	    checkInit();
	    return mResourceContext;
	}

	public static void checkInit() {
		if (mResource == null) {
			throw new NullPointerException("TesResourceIsNotInit and u need call rice");
		}
	}

	public void updateContext(Context pluginContext) {
	}

	/**
	 * Resolves a name and type to an id in the resource context's package, caching the result. A
	 * zero id means no match and is raised as a NullPointerException carrying the name. Callers
	 * that catch only Resources.NotFoundException let it through unchanged; getColor and getStyle
	 * catch Exception and rethrow it wrapped by handleExceptions.
	 */
	public static int loadIdentifierResource(String resname, String typename) {
		checkInit();
		String key = typename + "/" + resname;
		int result = 0;
		if (mIdentifiers.containsKey(key)) {
			result = mIdentifiers.get(key).intValue();
		} else {
			result = mResource.getIdentifier(resname, typename, mResourceContext.getPackageName());
			if (result == 0) {
        		throw new NullPointerException(resname);
        	}
			mIdentifiers.put(key, result);
		}
		return result;
	}

	/**
	 * Offset truncates the dimension to whole pixels, while getDimensionPixelSize below rounds and
	 * keeps a non-zero size at least one pixel.
	 */
	public static int getDimensionPixelOffset(String resid) {
		checkInit();
		int dimen = 0;
		try {
			dimen = mResource.getDimensionPixelOffset(loadIdentifierResource(resid, "dimen"));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return dimen;
	}

	public static int getDimensionPixelSize(String resid) {
		checkInit();
		int dimen = 0;
		try {
			dimen = mResource.getDimensionPixelSize(loadIdentifierResource(resid, "dimen"));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return dimen;
	}

	public static CharSequence getText(String resid, String TYPE) {
		checkInit();
		CharSequence text = null;
		try {
			text = mResource.getText(loadIdentifierResource(resid, TYPE));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return text;
	}
	@Deprecated
	public static LayoutInflater getLayoutInflater() {
		checkInit();
		return mResourceContext.getLayoutInflater();
	}

	public static CharSequence getText(String resid) {
		checkInit();
		CharSequence text = null;
		try {
			text = mResource.getText(loadIdentifierResource(resid, TESResources.TYPE_STRING));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return text;
	}

	public static String getQuantityString(String resid, int quantity) {
		checkInit();
		String text = null;
		try {
			text = mResource.getQuantityString(loadIdentifierResource(resid, TESResources.TYPE_PLURALS), quantity);
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return text;
	}

	public static String getString(String resid) {
		checkInit();
		String text = null;
		try {
			text = mResource.getString(loadIdentifierResource(resid, TESResources.TYPE_STRING));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return text;
	}

    /**
     * A call with a single String argument after resid binds to this overload, not the varargs
     * one, because Java tries fixed-arity matches first.
     */
    public static String getString(String resid, String TYPE) {
        checkInit();
        String text = null;
        try {
            text = mResource.getString(loadIdentifierResource(resid, TYPE));
        } catch (Resources.NotFoundException e) {
            handleExceptions(e, true);
        }
        return text;
    }

	public static String getString(String resid, Object... formatArguments) {
		checkInit();
		String text = null;
		String format = getString(resid);
		// A format mismatch throws from String.format here and is not routed through
		// handleExceptions.
		text = String.format(format, formatArguments);
		return text;
	}

	public static String[] getStringArray(String resId, String TYPE) {
		checkInit();
		String[] strings = null;
		try {
			strings = mResource.getStringArray(loadIdentifierResource(resId, TYPE));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return strings;
	}

	public static String[] getStringArray(String resId) {
		checkInit();
		String[] strings = null;
		try {
			strings = mResource.getStringArray(loadIdentifierResource(resId, TESResources.TYPE_ARRAY));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return strings;
	}

	/**
	 * Unlike its neighbours, failures here propagate without being logged.
	 */
	public static int[] getIntArray(String resId) {
		checkInit();
		return mResource.getIntArray(loadIdentifierResource(resId, TESResources.TYPE_ARRAY));
	}

	public static void getValue(String resId, TypedValue value, boolean resolveRefs) {
		checkInit();
		try {
		mResource.getValue(resId, value, resolveRefs);
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
	}
	/**
	 * A null bitmap is turned into an exception and rethrown, so callers get a RuntimeException
	 * rather than null.
	 */
	public static Bitmap decodeResource(String resId, BitmapFactory.Options opts) {
		checkInit();
		Bitmap bitmap = BitmapFactory.decodeResource(mResource, loadIdentifierResource(resId, TESResources.TYPE_DRAWABLE), opts);
		if (bitmap == null) {
			handleExceptions(new Exception("decodeResource:" + resId), true);
		}
		return bitmap;
	}

	public static int getColor(String resId) {
		checkInit();
		int color = 0;
		try {
			color = mResource.getColor(loadIdentifierResource(resId, TESResources.TYPE_COLOR));
		} catch (Exception e) {
			handleExceptions(e, true);
		}
		return color;
	}

	public static int getStyle(String resId) {
		checkInit();
		int style = 0;
		try {
			style = loadIdentifierResource(resId, TESResources.TYPE_STYLE);
		} catch (Exception e) {
			handleExceptions(e, true);
		}
		return style;
	}
	
	/**
	 * Every failure, including the rethrow from decodeResource, is logged without crashing, and
	 * null is returned.
	 */
	public static Bitmap getBitmap(String resId) {
        Bitmap b = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The float density is cast to int, so 2.75 becomes 2.
            opts.inScreenDensity = (int) DEVICE_DENSITY;
            b = decodeResource(resId, opts);
        } catch (Throwable e) {
        	handleExceptions(e, false);
        }
        return b;
    }

	/**
	 * Keyed by resolved id. The values hold weak references so cached states can be reclaimed, and
	 * getCachedDrawable deletes entries whose state has gone.
	 */
	@SuppressLint("NewApi") private static final LongSparseArray<WeakReference<Drawable.ConstantState>> mDrawableCache = new LongSparseArray<WeakReference<Drawable.ConstantState>>();

	@SuppressLint("NewApi") 
	public static Drawable getDrawable(String resId) {
		checkInit();
		Drawable d = null;
		try {

			int resRealId = loadIdentifierResource(resId, TESResources.TYPE_DRAWABLE);
			// A hit builds a new Drawable from the cached constant state rather than decoding the
			// bitmap again.
			d = getCachedDrawable(mDrawableCache,resRealId);
			if (d != null){
				LogUtils.d(LOGTAG, "getDrawableFromCache");
				return d;
			}

			Rect padding = new Rect();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScreenDensity = (int) DEVICE_DENSITY;
			Bitmap b = decodeResource(resId, opts);
			if (b == null) {
				return null;
			}

			// Bitmaps carrying a valid nine-patch chunk become a NinePatchDrawable with padding;
			// otherwise the chunk and padding are cleared and a plain BitmapDrawable is made.
			byte[] np = b.getNinePatchChunk();
			if (np == null || !NinePatch.isNinePatchChunk(np)) {
				np = null;
				padding = null;
			}

			d = drawableFromBitmap(b, np, padding, resId);

			// The caller receives the drawable itself; only its constant state is kept, under the
			// resolved id.
			mDrawableCache.put(resRealId, new WeakReference<Drawable.ConstantState>(d.getConstantState()));
		} catch (Throwable e) {
			handleExceptions(e, true);
			d = null;
		}
		
		return d;
	}

	@SuppressLint("NewApi") 
	private static Drawable getCachedDrawable(LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache, long key) {
		WeakReference<Drawable.ConstantState> wr = drawableCache.get(key);
		if (wr != null){
			Drawable.ConstantState entry = wr.get();
			if (entry != null) {
				return entry.newDrawable(mResource);
			}else{
				drawableCache.delete(key);
			}
		}
		return null;
	}

	public static Animation getAnimation(String resId) {
		checkInit();
		Animation ani = null;
		try {
			ani = AnimationUtils.loadAnimation(mResourceContext, loadIdentifierResource(resId, TESResources.TYPE_ANIM));
		} catch (Resources.NotFoundException e) {
			handleExceptions(e, true);
		}
		return ani;
	}

	@Deprecated
	public static String getResourceName(int resid){
	    checkInit();
		String name = null;
		try{
			name = mResource.getResourceName(resid);
			// Keeps only the part after the first slash, e.g. "com.example:drawable/icon" becomes
			// "icon".
			name = name.substring(name.indexOf("/")+1,name.length());
		}catch (Exception e){
			handleExceptions(e, true);
			name = null;
		}
		
		return name;
	}

	public static String getResourceEntryName(int resid){
	    checkInit();
		String name = null;
		try{
			name = mResource.getResourceEntryName(resid);
		}catch (Exception e){
			handleExceptions(e, true);
		}

		return name;
	}

	/**
	 * srcName is passed to NinePatchDrawable only; the BitmapDrawable path ignores it.
	 */
	private static Drawable drawableFromBitmap(Bitmap bitmap, byte[] np, Rect padding, String srcName) {
		if (np != null) {
			return new NinePatchDrawable(mResource, bitmap, np, padding, srcName);
		}
		return new BitmapDrawable(mResource, bitmap);
	}

	/**
	 * Reads the logical density, e.g. 2.0 on a display of 320 dpi, from the default display of the
	 * host context's window service.
	 */
	private static float getDensity() {
        WindowManager windowManager = (WindowManager) mHostContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
	
	/**
	 * Logs the full stack trace under LOGTAG. When crash is true the failure is thrown on to the
	 * caller, so every caller passing true never gets its fallback value back after a failure.
	 */
	private static void handleExceptions(Throwable e, boolean crash) {
		StringWriter err = new StringWriter();
		e.printStackTrace(new PrintWriter(err));
		Log.e(LOGTAG, "exceptions(" + crash + "):" + err.toString());
		if (crash) {
			throw new RuntimeException(e);
		}
	}

	public static final String TYPE_DIMEN = "dimen";
	public static final String TYPE_ANIM = "anim";
	public static final String TYPE_STRING = "string";
	public static final String TYPE_PLURALS = "plurals";
	public static final String TYPE_ID = "id";
	public static final String TYPE_ARRAY = "array";
	public static final String TYPE_COLOR = "color";
	public static final String TYPE_DRAWABLE = "drawable";
	public static final String TYPE_LAYOUT = "layout";
	public static final String TYPE_STYLE = "style";
	public static final String TYPE_ATTR = "attr";

	/**
	 * Opens an asset through the Resources set by init. An IOException is printed and null
	 * returned, and the caller owns and must close the stream.
	 */
	public static InputStream getTop500SitesStream() {
		InputStream ins = null;
		try {
			ins = mResource.getAssets().open("zh/top500.dat");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ins;
	}

	public static InputStream getDebugStream() {
		InputStream ins = null;
		try {
			ins = mResource.getAssets().open("debug.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ins;
	}

	/**
	 * Replaces the top byte with the low byte of alpha, e.g. color 0x80FF0000 with alpha 0x40
	 * gives 0x40FF0000.
	 */
	public static int setAlpha(int color, int alpha) {
		return ((alpha & 0xff) << 24) | (0xffffff & color);
	}

	// Blends the alpha color over the source color; the result is opaque.
	public static int alphaBind(int source, int alpha) {
		int r1 = (source >> 16) & 0xff;
		int g1 = (source >> 8) & 0xff;
		int b1 = source & 0xff;
		int a2 = (alpha >> 24) & 0xff;
		int r2 = (alpha >> 16) & 0xff;
		int g2 = (alpha >> 8) & 0xff;
		int b2 = alpha & 0xff;
		// Each channel is a weighted average with integer division, e.g. white source 0xFFFFFFFF
		// under 0x80000000 gives (128*0 + 127*255)/255 = 127, so the result is 0xFF7F7F7F.
		int r = (a2 * r2 + (255 - a2) * r1) / 255;
		int g = (a2 * g2 + (255 - a2) * g1) / 255;
		int b = (a2 * b2 + (255 - a2) * b1) / 255;
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}
}
