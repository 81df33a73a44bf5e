/*
 * Tests QRCodeScanMainActivity on its own. Pictures with or without a QR code are written as PNG
 * files and handed to the screen as the gallery's choice. Once the screen finishes, its result
 * intent is checked. Two more tests drive the camera permission flow by feeding the activity
 * permission answers directly. They check when the screen asks again, and that a screen recreated
 * during the request stays open.
 */
package com.garrevio.feportal.component.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.tmf.scan.api.QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The scan screen decodes a picture picked from the gallery and answers the page's request with its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScanMainActivityTest {

    /**
     * Draws the QR modules black on a white 240 by 240 bitmap. With null text the picture stays
     * all white, which gives a file with no code in it.
     */
    private static File picture(Activity activity, String name, String qrText) throws Exception {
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
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every module pixel reaches the decoder as drawn. The quality
            // argument has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static QRCodeScanMainActivity pick(String name, String qrText) throws Exception {
        // The screen is started with a requestCode extra of 2334, as a caller that expects an
        // answer would start it.
        QRCodeScanMainActivity scan = Robolectric.buildActivity(QRCodeScanMainActivity.class,
                new Intent().putExtra("requestCode", 2334)).setup().get();
        File file = picture(scan, name, qrText);
        // Calling onActivityResult directly with the select-picture request code delivers the
        // file's uri as if the gallery had returned it.
        scan.onActivityResult(QrCodeActivity.REQUEST_CODE_SELECT_PIC, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        long end = System.currentTimeMillis() + 20000;
        // The answer comes back asynchronously. The activity finishing is the sign that its result
        // is set, and it is polled every 10 ms for up to 20 seconds.
        while (!scan.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                fail("scan screen did not answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return scan;
    }

    @Test
    public void galleryPictureWithQrCodeAnswersItsText() throws Exception {
        QRCodeScanMainActivity scan = pick("code.png", "PO-2026-0042");
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("PO-2026-0042", result.getStringExtra(QRCodeScanMainActivity.EXTRA_RESULT));
        // The value extra holds one entry for the single code in the picture.
        assertEquals(1, result.getParcelableArrayListExtra("value").size());
    }

    @Test
    public void pictureWithoutCodeAnswersNoText() throws Exception {
        QRCodeScanMainActivity scan = pick("plain.png", null);
        Intent result = shadowOf(scan).getResultIntent();
        // With no code, the value list is empty and no text extra is set at all.
        assertTrue(result.getParcelableArrayListExtra("value").isEmpty());
        assertNull(result.getStringExtra(QRCodeScanMainActivity.EXTRA_RESULT));
    }

    /** The system's answer to the scan screen's camera request. */
    private static void answerCamera(Activity scan, int result) {
        // The extras use the platform's permission result keys, so the activity reads this as the
        // camera being granted or denied.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The answer is dispatched as the result of the platform's permission request with code 0,
        // the code the screen asked with.
        shadowOf(scan).internalCallDispatchActivityResult("@android:requestPermissions:", 0, Activity.RESULT_OK, answer);
    }

    @Test
    public void deniedCameraIsAskedAgainOnlyWhileTheUserMayBeAsked() {
        QRCodeScanMainActivity scan = Robolectric.buildActivity(QRCodeScanMainActivity.class).setup().get();
        // Creating the screen asks for the camera at once, with request code 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);

        // When a rationale may be shown, a denial makes the screen ask again, so the last request
        // is a new object.
        shadowOf(scan.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerCamera(scan, PackageManager.PERMISSION_DENIED);
        assertNotSame(asked, shadowOf(scan).getLastRequestedPermission());

        // "don't ask again": the scanner stays without the camera instead of asking over and over
        asked = shadowOf(scan).getLastRequestedPermission();
        // With no rationale allowed, the same denial must not trigger another request.
        shadowOf(scan.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerCamera(scan, PackageManager.PERMISSION_DENIED);
        assertSame(asked, shadowOf(scan).getLastRequestedPermission());
    }

    @Test
    public void screenRecreatedWhileTheCameraIsAskedForWaitsForTheAnswer() {
        // the new screen's own request is answered at once with nothing, as the first is still open
        QRCodeScanMainActivity scan = Robolectric.buildActivity(QRCodeScanMainActivity.class).setup().recreate().get();
        // The empty answer to the second request must not close the screen.
        assertFalse(scan.isFinishing());
    }
}
