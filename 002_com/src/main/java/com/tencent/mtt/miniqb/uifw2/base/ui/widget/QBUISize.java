/*
 * Mutable width and height pair that can grow in place. Two sizes are equal when both fields
 * match. The hash is taken from the decimal digits of the width followed by those of the height.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

public class QBUISize {
	public int mWidth;
	public int mHeight;

	public QBUISize() {
		mWidth = 0;
		mHeight = 0;
	}

	public QBUISize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * A null argument leaves this size unchanged.
	 */
	public void add(QBUISize other) {
		if (other != null) {
			this.mWidth += other.mWidth;
			this.mHeight += other.mHeight;
		}
	}

	public void add(short w, short h) {
		mWidth += w;
		mHeight += h;
	}

	@Override
	public int hashCode() {
		return ("" + mWidth + mHeight).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			QBUISize object = (QBUISize) o;
			if (object.mHeight == this.mHeight && object.mWidth == this.mWidth) {
				result = true;
			}
		}
		return result;
	}
}
