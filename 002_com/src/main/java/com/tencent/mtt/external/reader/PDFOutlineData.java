/*
 * Holds an outline entry's fixed title, page and level, plus one mutable current-entry flag. The
 * entry is flattened into a Parcel and rebuilt by CREATOR, so it can cross component boundaries.
 * The write and read order must match field for field.
 */
package com.tencent.mtt.external.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One outline (table of contents) entry of a PDF: title, 0-based page and depth. The PDF engine marks the entry
 * of the page being read as current.
 */
public class PDFOutlineData implements Parcelable {
    private final String title;
    private final int page;
    private final int level;
    /**
     * This is the only mutable field. It starts false and is set only through setCurrOutline or
     * when rebuilding from a Parcel.
     */
    private boolean currOutline;

    public PDFOutlineData(String title, int page, int level) {
        this.title = title;
        this.page = page;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }

    public int getOutlineLevel() {
        return level;
    }

    public boolean isCurrOutline() {
        return currOutline;
    }

    public void setCurrOutline(boolean curr) {
        currOutline = curr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order string, page, level, flag, and createFromParcel reads
        // them in that same order.
        dest.writeString(title);
        dest.writeInt(page);
        dest.writeInt(level);
        // The flag is stored as 1 or 0, and any non-zero value reads back as true.
        dest.writeInt(currOutline ? 1 : 0);
    }

    public static final Creator<PDFOutlineData> CREATOR = new Creator<PDFOutlineData>() {
        @Override
        public PDFOutlineData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt is the page and the
            // second is the level, matching the write order.
            PDFOutlineData data = new PDFOutlineData(in.readString(), in.readInt(), in.readInt());
            // The flag is set directly because the constructor always leaves it false.
            data.currOutline = in.readInt() != 0;
            return data;
        }

        @Override
        public PDFOutlineData[] newArray(int size) {
            return new PDFOutlineData[size];
        }
    };
}
