/*
 * One decoded code: its type name, content, charset and corner Point. It is Parcelable so that
 * lists of results can be returned through Intent extras.
 */
package com.tencent.tmf.scan.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanResult implements Parcelable {
    public String typeName;   ///< 码类型
    public String data;   ///< 码串内容
    public String charset;   ///< 码串内容的编码
    public Point point;  ///< 码坐标点

    public ScanResult(String typeName, String data, String charset, Point point) {
        this.typeName = typeName;
        this.data = data;
        this.charset = charset;
        this.point = point;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other scrambles every later field.
     */
    protected ScanResult(Parcel in) {
        this.typeName = in.readString();
        this.data = in.readString();
        this.charset = in.readString();
        // The nested Point is recreated through Point's class loader. A null point written by
        // writeParcelable reads back as null.
        this.point = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeName);
        dest.writeString(this.data);
        dest.writeString(this.charset);
        dest.writeParcelable(this.point, flags);
    }

    @Override
    public String toString() {
        return "ScanResult{" +
                "typeName='" + typeName + '\'' +
                ", data='" + data + '\'' +
                ", charset='" + charset + '\'' +
                ", point=" + point +
                '}';
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            return new ScanResult(source);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
