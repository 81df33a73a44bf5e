/*
 * Wraps a native OCR library that finds a card in a bitmap and returns either an output bitmap or
 * the card's corner points, plus static image filters for perspective correction, sharpening,
 * enhancement and black-and-white conversion. The constructor creates one native instance from a
 * model file and keeps its handle. The instance methods pass that handle to native code under a
 * shared lock, so detections and destroy never overlap. Each detection times its native call into
 * OcrCounters.lastDetectTimeMs and turns failures into negative return codes. After destroy,
 * detections report that the detector is not initialized.
 */
package com.tencent.md.ocr.api;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Pair;

import java.util.List;

import shark.Logger2;
import shark.OcrCounters;
import shark.TraceWriter;

/**
 * Card Detector for finding card in image
 */
public class EMOCRDetector {
    public static final String DEFAULT_MODEL_NAME = "modelRect.yml";

    private static final String TAG = "EMOCRDetector";

    private static final String LIB_NAME = "ocr";

    private final Object mLock = new Object();

    static {
        // Loaded once, when the class is initialized, before any native method is bound.
        System.loadLibrary(LIB_NAME);
    }

    /**
     * Handle returned by nativeInit; a positive value marks a live native instance, and destroy
     * resets it to 0.
     */
    private long mNativeInstance;

    private boolean mIsInitialized;

    public EMOCRDetector(String modelFilePath) {
        synchronized (mLock) {
            mNativeInstance = nativeInit(modelFilePath);
            // Only a positive handle counts as success, so a 0 or negative return leaves the
            // detector unusable instead of throwing.
            mIsInitialized = mNativeInstance > 0;
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public DetectorResult<Bitmap> detectImage(Bitmap bitmap, int detectType, int cropQualityLevel, int regionType, RectF fixedRegion)
    {
        synchronized (mLock) {
            if (!isInitialized()) {
                // Checked first, so a call after destroy or after a failed init returns -1001
                // without reaching native code.
                return new DetectorResult<Bitmap>(-1001, null);
            }

            // A null or zero-sized bitmap is rejected with -103 before native code sees it.
            if(bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
            {
                Logger2.warn("bitmap is empty!");
                return new DetectorResult<Bitmap>(-103, null);
            }

            // In trace debug mode, two image paths are built and logged, then passed to native
            // code through setTrace; this must happen before the native call for the paths to
            // apply to it.
            if(TraceWriter.debugMode && TraceWriter.isStarted()) {
                String inputImagePath = TraceWriter.buildImagePath("inputMat");
                TraceWriter.enqueueTrace("EMOCRDetector detectImage输入Mat图像保存至" + inputImagePath);
                String outputImagePath = TraceWriter.buildImagePath("outputMat");
                TraceWriter.enqueueTrace("EMOCRDetector detectImage输出Mat图像保存至" + outputImagePath);
                setTrace(true, inputImagePath, outputImagePath);
            }

            // Timing brackets only the native call; every detection overwrites the shared static
            // counter.
            long time = System.currentTimeMillis();
            DetectorResult<Bitmap> result = nativeDetectImage(mNativeInstance, bitmap, detectType, cropQualityLevel, regionType, fixedRegion, bitmap.getConfig());
            OcrCounters.lastDetectTimeMs = System.currentTimeMillis() - time;

            if(TraceWriter.debugMode && TraceWriter.isStarted()) {
                TraceWriter.enqueueTrace("核心算法耗时=" + OcrCounters.lastDetectTimeMs + "MS");
            }
            Logger2.info("核心算法耗时=" + OcrCounters.lastDetectTimeMs);

            // A null from native code becomes -101, so callers always receive a DetectorResult
            // object.
            if (result == null) {
                result = new DetectorResult<Bitmap>(-101, null);
            }
            return result;
        }
    }

    /**
     * Uses the same guards, timing and return codes as detectImage, but yields the corners as
     * float pairs and sets no trace paths.
     */
    public DetectorResult<List<Pair<Float, Float>>> detectCardCorners(Bitmap bitmap, int detectType, int cropQualityLevel, int regionType, RectF fixedRegion)
    {
        synchronized (mLock) {
            if (!isInitialized()) {
                return new DetectorResult<List<Pair<Float, Float>>>(-1001, null);
            }

            if(bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
            {
                Logger2.warn("bitmap is empty!");
                return new DetectorResult<List<Pair<Float, Float>>>(-103, null);
            }

            long time = System.currentTimeMillis();
            DetectorResult<List<Pair<Float, Float>>> result = nativeDetectCardCorners(mNativeInstance, bitmap, detectType, cropQualityLevel, regionType, fixedRegion);

            OcrCounters.lastDetectTimeMs = System.currentTimeMillis() - time;
            if(TraceWriter.debugMode && TraceWriter.isStarted()) {
                TraceWriter.enqueueTrace("核心算法耗时=" + OcrCounters.lastDetectTimeMs + "MS");
            }

            if (result == null) {
                result = new DetectorResult<List<Pair<Float, Float>>>(-101, null);
            }
            Logger2.info("核心算法耗时=" + OcrCounters.lastDetectTimeMs + " result=" + result);
            return result;
        }
    }

    /**
     * Static and outside the lock, so it needs no native instance and still works after destroy;
     * the bitmap must be non-null because getConfig is called on it.
     */
    public static Bitmap perspectiveImage(Bitmap bitmap, List<Pair<Float, Float>> corners)
    {
        Bitmap result = nativePerspectiveImage(bitmap, corners, bitmap.getConfig());
        return result;
    }

    public static Bitmap sharpenImage(Bitmap bitmapImage)
    {
        Bitmap result = nativeSharpenImage(bitmapImage, bitmapImage.getConfig());
        return result;
    }

    public static Bitmap enhanceImage(Bitmap bitmapImage, float adjustStrength)
    {
        Bitmap result = nativeEnhanceImage(bitmapImage, adjustStrength, bitmapImage.getConfig());
        return result;
    }

    public static Bitmap blackWhiteImage(Bitmap bitmapImage, float adjustStrength)
    {
        Bitmap result = nativeBlackWhiteImage(bitmapImage, adjustStrength, bitmapImage.getConfig());
        return result;
    }

    public static Bitmap enhanceAndSharpenImage(Bitmap bitmapImage, float adjustStrength)
    {
        Bitmap result = nativeEnhanceAndSharpenImage(bitmapImage, adjustStrength, bitmapImage.getConfig());
        return result;
    }

    /**
     * A second call, or a call after a failed init, returns at once, so nativeDestroy runs at most
     * once per handle.
     */
    public void destroy() {
        synchronized (mLock) {
            if(!mIsInitialized)
                return;

            // The flag is cleared before the native state is freed, under the lock, so a waiting
            // detection sees not-initialized instead of a freed handle.
            mIsInitialized = false;
            nativeDestroy(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private native long nativeInit(String emnetModelCfgPchar);

    private native DetectorResult<Bitmap> nativeDetectImage(long nativeInstance, Bitmap bitmap, int methodId, int cropEnhanceLevel, int fixedRegionType, RectF fixedRegionRatio, Bitmap.Config config);

    private native DetectorResult<List<Pair<Float, Float>>> nativeDetectCardCorners(long nativeInstance, Bitmap bitmap, int methodId, int cropEnhanceLevel, int fixedRegionType, RectF fixedRegionRatio);

    private static native Bitmap nativePerspectiveImage(Bitmap bitmap, List<Pair<Float, Float>> cornerPoints, Bitmap.Config config);

    private static native Bitmap nativeSharpenImage(Bitmap bitmapImage, Bitmap.Config config);

    private static native Bitmap nativeEnhanceImage(Bitmap bitmapImage, float adjustStrength, Bitmap.Config config);

    private static native Bitmap nativeBlackWhiteImage(Bitmap bitmapImage, float adjustStrength, Bitmap.Config config);

    private static native Bitmap nativeEnhanceAndSharpenImage(Bitmap bitmapImage, float adjustStrength, Bitmap.Config config);

    private native void nativeDestroy(long nativeInstance);

    private native void setTrace(boolean enableTrace, String colorImagePath, String binImagePath);
}
