/*
 * Exercises FileDecoder.decode on image files written to the app's files folder. png draws a
 * 300×300 white picture, optionally paints a ZXing QR code onto it pixel by pixel, and saves it as
 * PNG. Results arrive through a callback at a later time, so the tests collect them in got and
 * wait in await, which idles the main looper until enough results arrive and fails after 20
 * seconds. A picture with a code yields a list of ScanResult; the other cases deliver a String.
 */
package com.tencent.tmf.scan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A picture from the gallery is decoded for its QR code; a picture without one, or a missing file, gives "". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileDecoderTest {
    private final List<Object> got = new ArrayList<>();

    private File png(String name, String qrText) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            // The matrix is encoded at the bitmap's size, so there is one bit per pixel and each
            // set bit becomes a black pixel.
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void await(int count) throws Exception {
        // A 20-second deadline, so a decode that never calls back fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (got.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("no decode result");
            }
            // Idles the main looper each round so results delivered through it can reach got; the
            // 10 ms sleep leaves background decoding time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void decodesTheQrCodeOfAPicture() throws Exception {
        File file = png("qr.png", "https://portal.example/approve?id=42");
        FileDecoder.get().decode(RuntimeEnvironment.getApplication(), 1, file.getAbsolutePath(), new ValuesCallback() {
            @Override
            public void onResults(List<ScanResult> scanResults) {
                got.add(scanResults);
            }
        });
        await(1);
        @SuppressWarnings("unchecked")
        List<ScanResult> results = (List<ScanResult>) got.get(0);
        assertEquals(1, results.size());
        assertEquals("https://portal.example/approve?id=42", results.get(0).data);
        assertEquals("QR_CODE", results.get(0).typeName);
        // The result also carries the code's location points, at least three of them.
        assertTrue(results.get(0).point.point_cnt >= 3);
    }

    @Test
    public void pictureWithoutCodeOrMissingFileGivesEmptyResult() throws Exception {
        // One String callback takes both results; they land in call order because the second
        // decode starts only after the first result has arrived.
        ValueCallback<String> first = got::add;
        FileDecoder.get().decode(RuntimeEnvironment.getApplication(), 2, png("blank.png", null).getAbsolutePath(), first);
        await(1);
        // A path that does not exist still calls back, with an empty string, rather than throwing
        // or never answering.
        FileDecoder.get().decode(RuntimeEnvironment.getApplication(), 3, "/none/missing.png", first);
        await(2);
        assertEquals("", got.get(0));
        assertEquals("", got.get(1));
    }
}
