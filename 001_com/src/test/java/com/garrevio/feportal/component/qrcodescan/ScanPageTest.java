/*
 * Runs feScan through the page bridge. The page's call starts QRCodeScanMainActivity for a result,
 * and the test builds that screen from the captured intent and feeds it a gallery picture. When
 * the screen finishes, its result is handed back to the page, and the page's answer for the
 * callback id is read. A decoded code answers ret 0 with the text in data. No code, or a cancelled
 * screen, answers ret 2 without data.
 */
package com.garrevio.feportal.component.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.garrevio.feportal.component.jsapi.PageTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.tmf.scan.api.QrCodeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** feScan from a page opens the scan screen; a gallery picture's code (or its absence) is the page's answer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPageTest extends PageTestBase {

    /**
     * Draws the modules black on a white 240 by 240 bitmap and writes it under the app's files
     * directory, so Uri.fromFile points at a real PNG. With null text the picture has no code.
     */
    private File picture(String name, String qrText) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The page calls feScan, the user picks the picture in the scan screen, the page gets the answer. */
    private JSONObject scan(File picture, int callbackId) throws Exception {
        call("feScan", "{}", callbackId);
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanMainActivity.class.getName(), open.getComponent().getClassName());
        // Built from the captured intent, so the screen sees the same extras the bridge put on it.
        QRCodeScanMainActivity scanner = Robolectric.buildActivity(QRCodeScanMainActivity.class, open).setup().get();
        scanner.onActivityResult(QrCodeActivity.REQUEST_CODE_SELECT_PIC, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        await("scan screen answers", scanner::isFinishing);
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are passed to the page by hand. Only then does the page produce its answer.
        shadowOf(page).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return answer(callbackId);
    }

    @Test
    public void scannedCodeReachesThePageAndNoCodeIsAnError() throws Exception {
        openPage();
        JSONObject found = scan(picture("code.png", "https://a.portal-app.example/asset/4711"), 31);
        assertEquals(0, found.getInt("ret"));
        assertEquals("https://a.portal-app.example/asset/4711", found.getString("data"));

        JSONObject none = scan(picture("plain.png", null), 32);
        // A picture without a code gives ret 2, the same value checked below for a cancelled
        // screen.
        assertEquals(2, none.getInt("ret"));
        assertFalse(none.has("data"));

        // the user leaves the scan screen: the page is told it failed
        call("feScan", "{}", 33);
        // Only the cancel code reaches the page, with a null intent, and the page still answers.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answer(33).getInt("ret"));
    }
}
