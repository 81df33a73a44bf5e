/*
 * Each test opens a page through PageTestBase, calls one JS API with a JSON parameter object and
 * its own callback id, and reads the matching answer. Each test checks both a good call and one
 * that fails or is refused. Input files come from picture, which writes a 2000 by 1500 JPEG into
 * the app's files dir, or from Files.write. Results are checked on disk or, for the upload,
 * through the URL in the answer.
 */
package com.garrevio.feportal.component.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The page's file jobs: compress a picture (feCompress), upload a file (feUpload), make folders and copy (feFileMgr). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesPageTest extends PageTestBase {

    /**
     * Writes a 2000 by 1500 flat-coloured JPEG at quality 100 into the files dir and returns the
     * file.
     */
    private File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 90, 160));
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void compressShrinksAPictureAndAMissingOneFails() throws Exception {
        openPage();
        File big = picture("site.jpg");
        // The compressed picture is written to a new path, not over the input, and decodes 1000
        // wide, half of the 2000-pixel source.
        call("feCompress", new JSONObject().put("action", "compress").put("filePath", big.getPath()).put("quality", 1).toString(), 91);
        JSONObject done = answer(91);
        assertTrue(done.getBoolean("isSuccess"));
        assertNotEquals(big.getPath(), done.getString("path"));
        assertEquals(1000, BitmapFactory.decodeFile(done.getString("path")).getWidth());

        // A file that was never written makes feCompress answer isSuccess false with its error
        // text.
        call("feCompress", "{\"action\":\"compress\",\"filePath\":\"" + new File(app.getFilesDir(), "none.jpg") + "\"}", 92);
        JSONObject failed = answer(92);
        assertFalse(failed.getBoolean("isSuccess"));
        assertEquals("图片压缩失败", failed.getString("error"));
    }

    @Test
    public void uploadStoresTheFileAndAMissingOneFails() throws Exception {
        openPage();
        File file = picture("receipt.jpg");
        // status 0 marks success; the answer's path is a URL whose content is read back and
        // compared byte for byte with the file.
        call("feUpload", new JSONObject().put("filePath", file.getPath()).put("tenantId", "t1").put("type", "jpg").toString(), 93);
        JSONObject stored = answer(93);
        assertEquals(0, stored.getInt("status"));
        try (InputStream in = new URL(stored.getString("path")).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        // A file that does not exist gives status 1 with code -4.
        call("feUpload", new JSONObject().put("filePath", new File(app.getFilesDir(), "none.jpg").getPath()).toString(), 94);
        JSONObject failed = answer(94);
        assertEquals(1, failed.getInt("status"));
        assertEquals(-4, failed.getInt("code"));
    }

    @Test
    public void fileManagerMakesAFolderOnceAndCopiesAFile() throws Exception {
        openPage();
        File folder = new File(app.getFilesDir(), "reports/2026");
        // createPath makes the nested folders and answers result true; a second call on the now
        // existing folder answers false.
        call("feFileMgr", new JSONObject().put("action", "createPath").put("data", folder.getPath()).toString(), 95);
        assertTrue(answer(95).getBoolean("result"));
        assertTrue(folder.isDirectory());
        call("feFileMgr", new JSONObject().put("action", "createPath").put("data", folder.getPath()).toString(), 96);
        assertFalse(answer(96).getBoolean("result"));

        // Written first so saveFile has a source; saveFile copies the file called name from
        // primaryPath into currentPath.
        Files.write(new File(app.getFilesDir(), "q4.txt").toPath(), "totals".getBytes("UTF-8"));
        call("feFileMgr", new JSONObject().put("action", "saveFile").put("primaryPath", app.getFilesDir().getPath())
                .put("currentPath", folder.getPath()).put("name", "q4.txt").toString(), 97);
        assertTrue(answer(97).getBoolean("result"));
        assertEquals("totals", new String(Files.readAllBytes(new File(folder, "q4.txt").toPath()), "UTF-8"));
    }
}
