/* Stand-in for the code-scanning library com.tencent.qbar (the maker's, native): the corner points of a found code. */
package com.tencent.qbar;

public class QbarNative {

    /** Up to four corners (x0,y0 .. x3,y3) of a code in the image; point_cnt says how many are set. */
    public static class QBarPoint {
        public int point_cnt;
        public float x0;
        public float x1;
        public float x2;
        public float x3;
        public float y0;
        public float y1;
        public float y2;
        public float y3;
    }
}
