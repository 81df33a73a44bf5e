/*
 * Holds the four corners of a detected code, copied from the native QBarPoint, and makes them
 * Parcelable so a ScanResult that carries one can travel in an Intent. create builds one from the
 * native point field by field, and the Parcel constructor and writeToParcel mirror each other.
 */
package com.tencent.tmf.scan.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qbar.QbarNative;

public class Point implements Parcelable {
    /**
     * Copied as-is from the native point; nothing here checks it against the four stored corners.
     */
    public int point_cnt;
    public float x0;
    public float x1;
    public float x2;
    public float x3;
    public float y0;
    public float y1;
    public float y2;
    public float y3;

    public Point() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: point_cnt, then x0 to x3, then y0 to y3,
     * with all x values before any y value. Changing one side alone scrambles every later field.
     */
    protected Point(Parcel in) {
        this.point_cnt = in.readInt();
        this.x0 = in.readFloat();
        this.x1 = in.readFloat();
        this.x2 = in.readFloat();
        this.x3 = in.readFloat();
        this.y0 = in.readFloat();
        this.y1 = in.readFloat();
        this.y2 = in.readFloat();
        this.y3 = in.readFloat();
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.point_cnt);
        dest.writeFloat(this.x0);
        dest.writeFloat(this.x1);
        dest.writeFloat(this.x2);
        dest.writeFloat(this.x3);
        dest.writeFloat(this.y0);
        dest.writeFloat(this.y1);
        dest.writeFloat(this.y2);
        dest.writeFloat(this.y3);
    }

    @Override
    public String toString() {
        return "Point{" +
                "point_cnt=" + point_cnt +
                ", x0=" + x0 +
                ", x1=" + x1 +
                ", x2=" + x2 +
                ", x3=" + x3 +
                ", y0=" + y0 +
                ", y1=" + y1 +
                ", y2=" + y2 +
                ", y3=" + y3 +
                '}';
    }

    /**
     * Copies primitives only, so the result keeps no reference to the native object. A null
     * argument throws NullPointerException at the first field read.
     */
    public static Point create(QbarNative.QBarPoint point) {
        Point p = new Point();
        p.point_cnt = point.point_cnt;
        p.x0 = point.x0;
        p.x1 = point.x1;
        p.x2 = point.x2;
        p.x3 = point.x3;
        p.y0 = point.y0;
        p.y1 = point.y1;
        p.y2 = point.y2;
        p.y3 = point.y3;
        return p;
    }
}
