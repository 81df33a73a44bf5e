/*
 * Describes the layout of one keyboard row: a column count, per-key width and height weights,
 * per-key padding, and left and right margins given either as fixed values or as fractions of a
 * view width. Setters size each array to the column count and fill it from the given values, so
 * the count fixed by the constructor governs every array. Getters fall back to neutral values when
 * an array was never set or an index is out of range, letting layout code query any column. The
 * row is Parcelable, with write and read orders kept identical.
 */
package com.tencent.tmf.keyboard.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

/**
 * desc    : 按键位置布局数据结构定义
 */
public final class KeyboardLayoutRow implements Parcelable {
    private int mColumnCount; //this is for init weight
    private float[] mKeyItemLayoutWidthWeight; // this is for each item weight
    private int[] mKeyItemLayoutHeightWeight; // this is for each item weight
    /**
     * Per-column padding, consumed only as sums by getTotalPadding and getPaddingOffsetByIndex.
     */
    private float[] mKeyItemLayoutPadding;
    /**
     * Fixed margins take precedence; the percent fields below are used only when the matching
     * fixed margin is exactly 0.
     */
    private float mMarginLeft = 0;
    private float mMarginRight = 0;
    private float mMarginLeftPercent = 0;
    private float mMarginRightPercent = 0;
    /**
     * Public and not set by either constructor; it is still carried through the parcel right after
     * the column count.
     */
    public int mRowIndex;

    /**
     * Field order mirrors writeToParcel; arrays written as null come back as null from
     * createFloatArray and createIntArray, so unset weights stay unset.
     */
    protected KeyboardLayoutRow(Parcel in) {
        mColumnCount = in.readInt();
        mRowIndex = in.readInt();
        mKeyItemLayoutWidthWeight = in.createFloatArray();
        mKeyItemLayoutHeightWeight = in.createIntArray();
        mKeyItemLayoutPadding = in.createFloatArray();
        mMarginLeft = in.readFloat();
        mMarginRight = in.readFloat();
        mMarginLeftPercent = in.readFloat();
        mMarginRightPercent = in.readFloat();
    }

    public KeyboardLayoutRow(@IntRange(from = 1, to = Integer.MAX_VALUE) int count) {
        mColumnCount = count;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColumnCount);
        dest.writeInt(mRowIndex);
        dest.writeFloatArray(mKeyItemLayoutWidthWeight);
        dest.writeIntArray(mKeyItemLayoutHeightWeight);
        dest.writeFloatArray(mKeyItemLayoutPadding);
        dest.writeFloat(mMarginLeft);
        dest.writeFloat(mMarginRight);
        dest.writeFloat(mMarginLeftPercent);
        dest.writeFloat(mMarginRightPercent);
    }

    public static final Creator<KeyboardLayoutRow> CREATOR = new Creator<KeyboardLayoutRow>() {
        @Override
        public final KeyboardLayoutRow createFromParcel(Parcel in) {
            return new KeyboardLayoutRow(in);
        }

        @Override
        public final KeyboardLayoutRow[] newArray(int size) {
            return new KeyboardLayoutRow[size];
        }
    };

    /**
     * @param ws 按键的宽度权重
     */
    public final void setKeyItemWidthWeight(@FloatRange(from = 0.0f, to = 5.0f) float... ws) {
        // The new array always has mColumnCount slots, however many weights are passed.
        mKeyItemLayoutWidthWeight = new float[mColumnCount];
        copyOrFixedArray(ws, mKeyItemLayoutWidthWeight, 1.0f);
    }

    public final void setKeyItemLayoutPadding(@FloatRange(from = 0.0f, to = 20.0f) float... padding) {
        mKeyItemLayoutPadding = new float[mColumnCount];
        copyOrFixedArray(padding, mKeyItemLayoutPadding, 0.0f);
    }

    /**
     * @param hs 所占控件高度的权重，1：一个高度，2：两个高度
     */
    public final void setKeyItemLayoutHeightWeight(@IntRange(from = 1, to = 2) int... hs) {
        mKeyItemLayoutHeightWeight = new int[mColumnCount];
        copyOrFixedArray(hs, mKeyItemLayoutHeightWeight, 1);
    }

    /**
     * Copies at most mColumnCount values and pads the rest with the fixed value. Example with
     * three columns: src {2, 0.5} gives {2, 0.5, fixed}, and src {1, 2, 3, 4} gives {1, 2, 3} with
     * the extra value dropped. Calling a setter with no arguments passes an empty varargs array,
     * so every slot gets the fixed value.
     */
    private void copyOrFixedArray(float[] src, float[] dest, float fixed) {
        if (null == src) {
            for (int i = 0; i < dest.length; i++) {
                dest[i] = 1.0f;
            }
        } else {
            final int currentLen = src.length;
            if (currentLen >= mColumnCount) {
                System.arraycopy(src, 0, dest, 0, mColumnCount);
            } else {
                System.arraycopy(src, 0, dest, 0, currentLen);
                for (int i = currentLen; i < mColumnCount; i++) {
                    dest[i] = fixed;
                }
            }
        }
    }

    /**
     * Same copy-or-fill rule as the float version, used for the height weights.
     */
    private void copyOrFixedArray(int[] src, int[] dest, int fixed) {
        if (null == src) {
            for (int i = 0; i < dest.length; i++) {
                dest[i] = 1;
            }
        } else {
            final int currentLen = src.length;
            if (currentLen >= mColumnCount) {
                System.arraycopy(src, 0, dest, 0, mColumnCount);
            } else {
                System.arraycopy(src, 0, dest, 0, currentLen);
                for (int i = currentLen; i < mColumnCount; i++) {
                    dest[i] = fixed;
                }
            }
        }
    }

    /**
     * Computes the margin without storing it, so a percentage margin follows the given view
     * width on every call.
     */
    public final float getLeftMargin(float view) {
        return getMargin(mMarginLeft, mMarginLeftPercent, view);
    }

    public final float getRightMargin(float view) {
        return getMargin(mMarginRight, mMarginRightPercent, view);
    }

    /**
     * A nonzero fixed margin overrides the percent margin for that side; setting 0 lets the
     * percent margin apply again.
     */
    public final void setMargin(@FloatRange(from = 0, to = Integer.MAX_VALUE) float left, @FloatRange(from = 0, to = Integer.MAX_VALUE) float right) {
        mMarginLeft = left;
        mMarginRight = right;
    }

    public final int getColumnCount() {
        return mColumnCount;
    }

    @Nullable
    public final float[] getWidthWeight() {
        return mKeyItemLayoutWidthWeight;
    }

    @Nullable
    public final int[] getHeightWeight() {
        return mKeyItemLayoutHeightWeight;
    }

    /**
     * With no weights set each column counts as 1, so the total equals the column count; weights
     * {1, 2, 1} total 4.
     */
    public final float getTotalWidthWeight() {
        if (null == mKeyItemLayoutWidthWeight) {
            return mColumnCount;
        }
        float total = 0;
        for (float f : mKeyItemLayoutWidthWeight) {
            total += f;
        }
        return total;
    }

    public final float getWidthWeightByIndex(int index) {
        if (null == mKeyItemLayoutWidthWeight) {
            return 1.0f;
        }

        // Out-of-range indexes read as weight 1.0 rather than throwing, matching the default for
        // an unset array.
        if (index >= 0 && index < mKeyItemLayoutWidthWeight.length) {
            return mKeyItemLayoutWidthWeight[index];
        } else {
            return 1.0f;
        }
    }

    /**
     * Falls back to 1 for an unset array or any out-of-range index.
     */
    public final int getHeightWeightByIndex(int index) {
        if (null == mKeyItemLayoutHeightWeight) {
            return 1;
        }

        if (index >= 0 && index < mKeyItemLayoutHeightWeight.length) {
            return mKeyItemLayoutHeightWeight[index];
        } else {
            return 1;
        }
    }

    /**
     * Fractions of the view width later passed to getLeftMargin and getRightMargin; used only
     * while the fixed margin is 0.
     */
    public final void setMarginScreenPercent(@FloatRange(from = 0.0f, to = 1.0f) float left,
                                             @FloatRange(from = 0.0f, to = 1.0f) float right) {
        mMarginLeftPercent = left;
        mMarginRightPercent = right;
    }

    /**
     * Sum of all column paddings, or 0 when none were set.
     */
    public final float getTotalPadding() {
        if (null == mKeyItemLayoutPadding) {
            return 0.0f;
        }
        float total = 0;
        for (float f : mKeyItemLayoutPadding) {
            total += f;
        }
        return total;
    }

    /**
     * Returns the running total of padding up to and including index. Example: paddings {2, 4, 6}
     * give 2 for index 0 and 6 for index 1, and an index outside 0..2 gives 0.
     */
    public final float getPaddingOffsetByIndex(int index) {
        if (null == mKeyItemLayoutPadding) {
            return 0.0f;
        }

        float offset = 0;
        if (index >= 0 && index < mKeyItemLayoutPadding.length) {
            for (int i = 0; i <= index; i++) {
                offset += mKeyItemLayoutPadding[i];
            }
            return offset;
        } else {
            return 0.0f;
        }
    }

    /**
     * A negative fixed margin is clamped to 0 and the percent is then ignored; a fixed margin of 0
     * with a positive percent becomes view * percent, so 0.05 of a 1080 view gives 54; any
     * positive fixed margin is returned unchanged.
     */
    private float getMargin(float fixed, float percent, float view) {
        if (fixed < 0) {
            fixed = 0;
        } else if (fixed == 0 && percent > 0) {
            fixed = view * percent;
        }
        return fixed;
    }
}
