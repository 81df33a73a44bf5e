/*
 * Each test registers MediaStoreProvider so gallery inserts and queries stay in memory, then opens
 * a page and drives fePhoto and feCamera through PageTestBase's call and answer. The test plays
 * the other side of each exchange. It reads the intent the page started, builds the picker or
 * writes the camera's file, and hands the result back with receiveResult so the page can answer.
 * writeJpeg supplies the bytes of a gallery entry or a camera shot.
 */
package com.garrevio.feportal.component.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.util.FileUtil;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The page's picture jobs: pick from the gallery and browse them (fePhoto), take one with the camera (feCamera). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPageTest extends PageTestBase {

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Parent folders are made first, because gallery and camera paths can point into folders
        // not yet created.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A picture in the device's gallery. */
    private String galleryPicture(String name) throws Exception {
        // Only name and type are given, so the provider builds the DATA path from the name;
        // FileUtil reads that path back and the JPEG is written there.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        String path = FileUtil.getFilePathByUri(app, app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        writeJpeg(new File(path), 64, 48);
        return path;
    }

    /** The page opens the picker; the user checks the rows given and confirms; the page gets the answer. */
    private JSONObject pick(int callbackId, int... rows) throws Exception {
        call("fePhoto", "{\"action\":\"open\",\"number\":2}", callbackId);
        // The started intent must target MatisseActivity, which the test then builds from that
        // intent.
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), open.getComponent().getClassName());
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, open).setup().get();
        // Inside the picker's content root, the confirm control is child 0 and the list is child
        // 1; rows are checked by position.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
        root.getChildAt(0).performClick();
        // The picker's result code and intent go back to the page, which then answers callbackId.
        shadowOf(page).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return answer(callbackId);
    }

    @Test
    public void galleryPicturesReachThePageAndNoChoiceFails() throws Exception {
        // Registered in each test, so each test starts with an empty gallery.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String first = galleryPicture("first.jpg");
        String second = galleryPicture("second.jpg");
        openPage();

        // Checks rows 0 and 1 and confirms.
        JSONObject picked = pick(71, 0, 1);
        assertTrue(picked.getBoolean("isSuccess"));
        JSONArray photos = new JSONArray(picked.getString("photoList"));
        assertEquals(2, photos.length());
        // second comes before first because the provider lists the newest rows first.
        assertEquals(second, photos.getJSONObject(0).getString("path"));
        assertEquals(first, photos.getJSONObject(1).getString("path"));

        // Confirming with no row checked makes the page answer isSuccess false.
        JSONObject none = pick(72);
        assertFalse(none.getBoolean("isSuccess"));

        // the page shows the pictures in the browser
        call("fePhoto", new JSONObject().put("action", "browser").put("imagePaths", new JSONArray().put(first).put(second)).toString(), 73);
        // The browser opens on the first of the two paths and shows 1/2.
        TextView counter = page.findViewById(R.id.id_photo_bottom_text);
        assertEquals("1/2", counter.getText().toString());
    }

    @Test
    public void cameraPictureComesBackMarkedAndACancelFails() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted before the call; the capture intent is then expected as the page's next started
        // activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openPage();

        // With isSaved false the page starts an image capture, and its EXTRA_OUTPUT URI says where
        // the picture must go.
        call("feCamera", "{\"isSaved\":false,\"mark\":\"示例科技 张三\"}", 81);
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the picture where it was told
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileUtil maps that URI to a file, and the test writes a 320 by 240 JPEG there before
        // reporting RESULT_OK.
        File photo = new File(FileUtil.getFilePathByUri(app, output));
        writeJpeg(photo, 320, 240);
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent());
        JSONObject taken = answer(81);
        // The answer's imagePath is a new file that is still 320 wide, and thumbPath names an
        // existing file.
        assertTrue(taken.getBoolean("isSuccess"));
        Bitmap marked = BitmapFactory.decodeFile(taken.getString("imagePath"));
        assertEquals(320, marked.getWidth());
        assertTrue(new File(taken.getString("thumbPath")).isFile());
        assertFalse(taken.getString("imagePath").equals(photo.getPath()));

        // An empty parameter object still starts the capture; RESULT_CANCELED with null data makes
        // the answer fail.
        call("feCamera", "{}", 82);
        capture = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(answer(82).getBoolean("isSuccess"));
    }

    @Test
    public void markedCameraPictureIsSavedToTheGallery() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openPage();

        // saving to the gallery is on unless the page turns it off
        call("feCamera", "{\"mark\":\"示例科技\"}", 83);
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        writeJpeg(new File(FileUtil.getFilePathByUri(app, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 320, 240);
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(answer(83).getBoolean("isSuccess"));
        // the gallery holds the camera's picture and, newest, the marked one
        try (Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The provider returns rows newest first, so moveToFirst lands on the last insert; its
            // DATA file decodes 320 wide.
            assertEquals(2, gallery.getCount());
            gallery.moveToFirst();
            assertEquals(320, BitmapFactory.decodeFile(gallery.getString(0)).getWidth());
        }
    }
}
