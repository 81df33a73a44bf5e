/*
 * Describes one keyboard key as a primary code plus optional display content, lowercase and
 * uppercase characters, text style and a backspace flag. Instances come only from
 * KeyPositionBuilder, whose build() checks the optional parts before handing out the object. The
 * public getters delegate to the nested parts and fall back to fixed defaults when a part was
 * never set. All four data types are Parcelable, and each reads its fields back in the exact order
 * its writeToParcel writes them, so each read/write pair must be changed together.
 */
package com.tencent.tmf.keyboard.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

/**
 * desc    : 按键位置以及相关数据结构定义数据结构
 */
public final class KeyPosition implements Parcelable {

    /**
     * The only value the builder requires; every other part is optional.
     */
    private int mPrimaryCode = 0;

    /**
     * Null until setDisplayContent is called; getText and the drawable getters then return null
     * and -1.
     */
    private DisplayData mDisplayData = null;
    
    /**
     * Null unless setMagicChar was called, in which case build() demands a nonzero lowercase char.
     */
    private MagicChar mMagicChar = null;

    /**
     * Null unless setKeyStyle was called; sizes and colors then read as 0.
     */
    private KeyStyle mStyle = null;

    private boolean isBackspaceKey = false;

    /**
     * Private so that keys are created only through KeyPositionBuilder.
     */
    private KeyPosition(int primary) {
        mPrimaryCode = primary;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a nested part written as null
     * comes back as null.
     */
    protected KeyPosition(Parcel in) {
        mPrimaryCode = in.readInt();
        mDisplayData = in.readParcelable(DisplayData.class.getClassLoader());
        mMagicChar = in.readParcelable(MagicChar.class.getClassLoader());
        mStyle = in.readParcelable(KeyStyle.class.getClassLoader());
        isBackspaceKey = in.readByte() != 0;
    }

    public final static Creator<KeyPosition> CREATOR = new Creator<KeyPosition>() {
        @Override
        public final KeyPosition createFromParcel(Parcel in) {
            return new KeyPosition(in);
        }

        @Override
        public final KeyPosition[] newArray(int size) {
            return new KeyPosition[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The backspace flag travels as a byte, 1 or 0, because the parcel constructor reads it back
     * with readByte() != 0.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPrimaryCode);
        dest.writeParcelable(mDisplayData, flags);
        dest.writeParcelable(mMagicChar, flags);
        dest.writeParcelable(mStyle, flags);
        dest.writeByte((byte) (isBackspaceKey ? 1 : 0));
    }

    public final int getPrimaryCode() {
        return mPrimaryCode;
    }

    public final String getText() {
        return null != mDisplayData ? mDisplayData.getText() : null;
    }

    public final int getNorDrawable() {
        return null != mDisplayData ? mDisplayData.getNorDrawable() : -1;
    }

    public final int getPreDrawable() {
        return null != mDisplayData ? mDisplayData.getPreDrawable() : -1;
    }

    /**
     * Returns char 0 when no MagicChar was set, the same value MagicChar.isValid treats as
     * invalid.
     */
    public final char getLowercase() {
        return null != mMagicChar ? mMagicChar.getLowercase() : 0;
    }

    public final char getUppercase() {
        return null != mMagicChar ? mMagicChar.getUppercase() : 0;
    }

    public final float getNorTextSize() {
        return null != mStyle ? mStyle.getNorTextSize() : 0.0f;
    }

    public final float getPreTextSize() {
        return null != mStyle ? mStyle.getPreTextSize() : 0.0f;
    }

    public final int getNorTextColor() {
        return null != mStyle ? mStyle.getNorTextColor() : 0;
    }

    public final int getPreTextColor() {
        return null != mStyle ? mStyle.getPreTextColor() : 0;
    }

    public final boolean isBackspaceKey() {
        return isBackspaceKey;
    }

    /**
     * Fills a single KeyPosition in place; each setter returns the builder for chaining and
     * replaces any part of the same kind set earlier.
     */
    public static class KeyPositionBuilder {
        private KeyPosition mParam = null;

        public KeyPositionBuilder(int primary) {
            mParam = new KeyPosition(primary);
        }

        public KeyPositionBuilder setDisplayContent(String text, int nor, int pre) {
            mParam.mDisplayData = new DisplayData(text, nor, pre);
            return this;
        }

        public KeyPositionBuilder setMagicChar(char lower, char upper) {
            mParam.mMagicChar = new MagicChar(lower, upper);
            return this;
        }

        public KeyPositionBuilder setKeyStyle(float nor,
                                              float pre,
                                              @ColorInt int norColor,
                                              @ColorInt int preColor) {
            mParam.mStyle = new KeyStyle(nor, pre, norColor, preColor);
            return this;
        }

        public KeyPositionBuilder markAsBackspaceKey() {
            mParam.isBackspaceKey = true;
            return this;
        }

        /**
         * Throws IllegalArgumentException when a set MagicChar has a zero lowercase char or a set
         * DisplayData has neither text nor a positive normal drawable; parts never set pass. For
         * example, setDisplayContent("", 0, 5) fails because the pressed drawable is not checked.
         * The same instance is returned on each call, so setters used after build() also change
         * keys already handed out.
         */
        public KeyPosition build() {
            if (null == mParam
                    || (null != mParam.mMagicChar && !mParam.mMagicChar.isValid())
                    || (null != mParam.mDisplayData && !mParam.mDisplayData.isValid())) {
                throw new IllegalArgumentException("init key position data Exception, please have a check!");
            }
            return mParam;
        }
    }

    /**
     * Validity check that build() applies to the display and character parts.
     */
    interface IValid {
        boolean isValid();
    }

    /**
     * Holds the key's label and the drawable ids for normal and pressed states.
     */
    static class DisplayData implements Parcelable, IValid {

        public final static Creator<DisplayData> CREATOR = new Creator<DisplayData>() {
            @Override
            public final DisplayData createFromParcel(Parcel in) {
                return new DisplayData(in);
            }

            @Override
            public final DisplayData[] newArray(int size) {
                return new DisplayData[size];
            }
        };
        private String mText;
        private int mNormalStateDisplayDrawable;
        private int mPressStateDisplayDrawable;

        private DisplayData(String text, int nor, int pre) {
            mText = text;
            mNormalStateDisplayDrawable = nor;
            mPressStateDisplayDrawable = pre;
        }

        protected DisplayData(Parcel in) {
            mText = in.readString();
            mNormalStateDisplayDrawable = in.readInt();
            mPressStateDisplayDrawable = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mText);
            dest.writeInt(mNormalStateDisplayDrawable);
            dest.writeInt(mPressStateDisplayDrawable);
        }

        private String getText() {
            return mText;
        }

        private int getNorDrawable() {
            return mNormalStateDisplayDrawable;
        }

        private int getPreDrawable() {
            return mPressStateDisplayDrawable;
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(mText) || mNormalStateDisplayDrawable > 0;
        }
    }

    /**
     * Holds the lowercase and uppercase characters of the key.
     */
    static class MagicChar implements Parcelable, IValid {
        public final static Creator<MagicChar> CREATOR = new Creator<MagicChar>() {
            @Override
            public final MagicChar createFromParcel(Parcel in) {
                return new MagicChar(in);
            }

            @Override
            public final MagicChar[] newArray(int size) {
                return new MagicChar[size];
            }
        };

        private char mMagicCodeForLowerCase = 0;
        private char mMagicCodeForUpperCase = 0;

        private MagicChar(char lower, char upper) {
            mMagicCodeForLowerCase = lower;
            mMagicCodeForUpperCase = upper;
        }

        /**
         * Expects exactly two chars, matching the array writeToParcel writes; Parcel.readCharArray
         * fails when the stored length differs from the buffer.
         */
        protected MagicChar(Parcel in) {
            char[] buffer = new char[2];
            in.readCharArray(buffer);
            mMagicCodeForLowerCase = buffer[0];
            mMagicCodeForUpperCase = buffer[1];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeCharArray(new char[]{mMagicCodeForLowerCase, mMagicCodeForUpperCase});
        }

        private char getLowercase() {
            return mMagicCodeForLowerCase;
        }

        private char getUppercase() {
            return mMagicCodeForUpperCase;
        }

        /**
         * Only the lowercase char is checked; an uppercase of 0 is accepted.
         */
        @Override
        public boolean isValid() {
            return mMagicCodeForLowerCase != 0;
        }
    }

    /**
     * Holds text sizes and packed ARGB colors for normal and pressed states, with no validity
     * rule.
     */
    static class KeyStyle implements Parcelable {
        public static final Creator<KeyStyle> CREATOR = new Creator<KeyStyle>() {
            @Override
            public final KeyStyle createFromParcel(Parcel in) {
                return new KeyStyle(in);
            }

            @Override
            public final KeyStyle[] newArray(int size) {
                return new KeyStyle[size];
            }
        };
        private float mNormalStateTextSize;
        private float mPressStateTextSize;

        private int mNormalStateColor;
        private int mPressStateColor;

        private KeyStyle(float nor,
                         float pre,
                         @ColorInt int norColor,
                         @ColorInt int preColor) {
            mNormalStateTextSize = nor;
            mPressStateTextSize = pre;

            mNormalStateColor = norColor;
            mPressStateColor = preColor;
        }

        /**
         * Two floats then two ints, in writeToParcel's order.
         */
        protected KeyStyle(Parcel in) {
            mNormalStateTextSize = in.readFloat();
            mPressStateTextSize = in.readFloat();
            mNormalStateColor = in.readInt();
            mPressStateColor = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(mNormalStateTextSize);
            dest.writeFloat(mPressStateTextSize);
            dest.writeInt(mNormalStateColor);
            dest.writeInt(mPressStateColor);
        }

        private float getNorTextSize() {
            return mNormalStateTextSize;
        }

        private float getPreTextSize() {
            return mPressStateTextSize;
        }

        private int getNorTextColor() {
            return mNormalStateColor;
        }

        private int getPreTextColor() {
            return mPressStateColor;
        }
    }
}
