/* Stand-in for the code-scanning library com.tencent.qbar (the maker's, native): decodes QR and bar codes in an
 * image's pixels with ZXing (com.google.zxing:core). */
package com.tencent.qbar;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QBar {
    private static final String CHARSET = "UTF-8";

    public static class QBarResult {
        public String typeName;
        public String data;
        public String charset;
        public QbarNative.QBarPoint points;
    }

    /** Every code found in the ARGB pixels (row by row); empty when there is none. */
    public List<QBarResult> scanImage(int[] argb, int width, int height) {
        return scan(new RGBLuminanceSource(width, height, argb));
    }

    /** Every code in a gray (camera Y plane) image, within the area when one is given. */
    public List<QBarResult> scanGray(byte[] gray, int width, int height, Rect area) {
        Rect r = area == null ? new Rect(0, 0, width, height) : new Rect(area);
        if (!r.intersect(0, 0, width, height)) {
            r.set(0, 0, width, height);
        }
        return scan(new PlanarYUVLuminanceSource(gray, width, height, r.left, r.top, r.width(), r.height(), false));
    }

    private List<QBarResult> scan(LuminanceSource source) {
        List<QBarResult> out = new ArrayList<>();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, CHARSET);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
        try {
            for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints)) {
                out.add(toResult(r));
            }
        } catch (NotFoundException e) {
            // no code in the image
        }
        return out;
    }

    private static QBarResult toResult(Result r) {
        QBarResult q = new QBarResult();
        q.typeName = r.getBarcodeFormat() == BarcodeFormat.QR_CODE ? "QR_CODE" : r.getBarcodeFormat().name();
        q.data = r.getText();
        q.charset = CHARSET;
        q.points = new QbarNative.QBarPoint();
        ResultPoint[] p = r.getResultPoints();
        int n = p == null ? 0 : Math.min(4, p.length);
        q.points.point_cnt = n;
        float[] xs = new float[4];
        float[] ys = new float[4];
        for (int i = 0; i < n; i++) {
            xs[i] = p[i].getX();
            ys[i] = p[i].getY();
        }
        q.points.x0 = xs[0];
        q.points.x1 = xs[1];
        q.points.x2 = xs[2];
        q.points.x3 = xs[3];
        q.points.y0 = ys[0];
        q.points.y1 = ys[1];
        q.points.y2 = ys[2];
        q.points.y3 = ys[3];
        return q;
    }
}
