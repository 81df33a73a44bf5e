/*
 * Stamps a text watermark onto an image file and saves a full-size copy plus a scaled thumbnail
 * under the app's external files directory. makeWaterMarkAndThumbnailImage reads a JSON request
 * and may compress the source through Luban. It decodes the image, draws the bitmap from
 * WaterMarkUtils.writeTextBitmap into one corner, can also insert the result into the system
 * gallery, and then hands createThumbnail the finished bitmap. Every outcome goes to the
 * CallbackInterface set through setCallBack: either an "error" object or the two saved paths. Call
 * setCallBack before starting work, because with no callback set the results are dropped. File
 * names come from per-directory counter files that getSaveNamePath and getSaveThumbnailNamePath
 * rewrite on each call.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Log;

import com.garrevio.feportal.tools.UIContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class YDWaterMarkThumbnailPlugin {
    private Context mContext;
    
    //回调
    private CallbackInterface callBack;
    
    /**
     * Output root shared by all instances. Each constructor overwrites it, and clearImage and
     * makeWaterMarkAndThumbnailImage read whatever the latest constructor stored.
     */
    private static String filenameDir;
    
    /**
     * Returns this so that construction, callback setup and makeWaterMarkAndThumbnailImage can be
     * chained in one expression.
     */
    public YDWaterMarkThumbnailPlugin setCallBack(CallbackInterface callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Fixes the shared output root as "YDHome/EUExWaterMarkThumbnail" inside the app's external
     * files directory.
     */
    public YDWaterMarkThumbnailPlugin(Context context){
        mContext =context;
        filenameDir = mContext.getExternalFilesDir("").getAbsolutePath() +"/YDHome/EUExWaterMarkThumbnail";
    }

    
    /**
     * 删除水印缩略图目录
     */
    public static boolean clear(){
        // Rebuilds the same path as the constructor from UIContextHolder.sContext, so it works
        // without an instance; returns false when the directory is absent.
        File dir = new File(UIContextHolder.sContext.getExternalFilesDir("").getAbsolutePath() +"/YDHome/EUExWaterMarkThumbnail");
        if(dir.exists()){
           return deleteDirWihtFile(dir);
        }
        return false;
    }
        /**
         * 递归删除文件和文件夹
         * @param dir 要删除的文件或者文件夹
         * @return 删除结果
         */
        public static boolean deleteDirWihtFile(File dir) {
            // Returns false for null, a missing path or a plain file; only directories are
            // processed.
            if (dir == null || !dir.exists() || !dir.isDirectory())
                return false;
            // Results of deleting children are ignored, but any child left behind makes the final
            // delete of the directory fail and return false.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete(); // 删除所有文件
                } else if (file.isDirectory()) {
                    deleteDirWihtFile(file); // 递规的方式删除文件夹
                }
            }
            return dir.delete();// 删除目录本身
        }
    
    /**
     *
     * @param params 参数
     *
     *  "waterMark" : "水印文字"
     *  "filePath" : "文件路徑"
     *  "textPaintConfig":
     * {
     *      "markSize":[1,1],   //水印文字圖的大小比例（要繪製的图片的高*markSize[0]）
     *      "point":{
     *           "aligment":2, //描繪的位置: 左上：1，左下：2，右下：3，右上：4
     *            "margin":[10,10] //左右邊距，上下邊距
     *      },
     *      "thumbnailScale":[0.3,0.3]   //縮略圖尺寸【縮略圖的寬（要繪製的图片的寬度*thumbnailScale[0]）| 縮略圖的高（要繪製的图片的高*thumbnailScale[1]）】
     *      "fontSize":123,
     *      "colorHex":"#FF0000",
     *     "markAlpha":0.5 //Alpha值 0 - 1
     * }
     */
    public YDWaterMarkThumbnailPlugin makeWaterMarkAndThumbnailImage(JSONObject params){
        // getKeyValue yields "" for a missing or non-string value, so the empty check below also
        // catches an absent or numeric "filePath".
        String textWaterMark = (String) getKeyValue(params, "waterMark");
        String filePath = (String) getKeyValue(params, "filePath");
        JSONObject JsOnObject;
        if (filePath.length() == 0) {
            try {
                JsOnObject = new JSONObject();
                JsOnObject.put("error", "文件路径不能为空");
                callBackPluginJsWithJsonObject(JsOnObject, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        } else if (!fileIsExists(filePath)) {
            try {
                JsOnObject = new JSONObject();
                JsOnObject.put("error", "文件不存在");
                callBackPluginJsWithJsonObject(JsOnObject, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        //默认
        JSONObject textPaintParams = new JSONObject();
        // Fallback values, used when "textPaintConfig" or one of its keys is missing: top-left
        // corner, auto-save to the gallery and compression on.
        int aligment = 1;
        Point point = new Point();
        JSONArray margin = new JSONArray();
        JSONArray thumbnailScale = new JSONArray();
        JSONArray markSize = new JSONArray();
        boolean autoSaveToAlbum = true;
        int isCompressImage = 1;
        

        try {
            // With no config at all, the watermark height factor is 0.5 and the thumbnail is 15%
            // per side; a config that lacks "markSize" gets 1.0 instead.
            if (!params.has("textPaintConfig")) {
                 markSize = new JSONArray();
                 margin = new JSONArray();
                 markSize.put(0.5);
                 markSize.put(0.5);
                 margin.put(0);
                 margin.put(0);
                 point.x = (int)margin.get(0);
                 point.y = (int)margin.get(1);
                 thumbnailScale.put(0.15);
                 thumbnailScale.put(0.15);
            } else {
                textPaintParams = params.getJSONObject("textPaintConfig");

                if (!textPaintParams.isNull("markSize")) {
                    markSize = textPaintParams.getJSONArray("markSize");
                }
                if (markSize.length() == 0) {
                    markSize.put(1);
                    markSize.put(1);
                }
                
                JSONObject aligmentParams = new JSONObject();
                if (!textPaintParams.isNull("point")) {
                    aligmentParams = (JSONObject) textPaintParams.get("point");
                }
                

                // "aligment" 0 is mapped to 1, and any other value outside 2 to 4 also ends up
                // drawn top-left below.
                if (aligmentParams != null) {
                    if (!aligmentParams.isNull("aligment")) {
                        aligment = (int) aligmentParams.get("aligment");
                    }
                    margin = new JSONArray();
                    if (!aligmentParams.isNull("margin")) {
                        margin = (JSONArray) aligmentParams.get("margin");
                    }

                    if (aligment == 0) {
                        aligment = 1;
                    }
                    // Pads a margin array with fewer than two entries so that both get(0) and
                    // get(1) can be read.
                    if (margin == null || margin.length() < 2) {
                        margin.put(0);
                        margin.put(0);
                    }
                     point.x = (int)margin.get(0);
                     point.y = (int)margin.get(1);

                }

                // A supplied "thumbnailScale" is used as given; its entries are only checked when
                // createThumbnail calls getDouble.
                if (!textPaintParams.isNull("thumbnailScale")) {
                    thumbnailScale = (JSONArray) textPaintParams.get("thumbnailScale");
                }else{
                    thumbnailScale.put(0.15);
                    thumbnailScale.put(0.15);
                }

                if (!textPaintParams.isNull("autoSaveToAlbum")) {
                    autoSaveToAlbum = (boolean) textPaintParams.get("autoSaveToAlbum");
                }

                if (!textPaintParams.isNull("isCompressImage")) {
                    isCompressImage = (int) textPaintParams.get("isCompressImage");
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first JSONException. Values read before it are kept, and
            // everything after it keeps its fallback.
            Log.e("<jsonObject", e+"");
        }
        
        File imgFile =  new File(filePath);
        //判斷圖片大小，如果大於固定大小則建立縮圖，否則直接返回本圖片
        if (isCompressImage == 1) {
            // If Luban throws, this gets null and the original file is decoded instead.
            imgFile = getCompressImagePath(filePath);// 获取压缩图片路径
            if(imgFile == null){// 发生异常时会导致返回null空指针
            	imgFile = new File(filePath);			// 压缩失败就降级为原图
            }
        }
        FileInputStream imgStream;
        try {
            imgStream = new FileInputStream(imgFile);
        } catch (IOException e) {
            try {
                JsOnObject = new JSONObject();
                JsOnObject.put("error", "获取压缩文件内容失败");
                callBackPluginJsWithJsonObject(JsOnObject, false);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return this;
        }
        // decodeStream returns null for data it cannot decode, which is reported as "获取文件失败".
        Bitmap srcBitmap = BitmapFactory.decodeStream(imgStream);
        try {
            imgStream.close();
        } catch (IOException e) {
            Log.e("<imgStream", e+"");
        }
        if (srcBitmap == null) {
            try {
                JsOnObject = new JSONObject();
                JsOnObject.put("error", "获取文件失败");
                callBackPluginJsWithJsonObject(JsOnObject, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        TextPaint textPaint = createTextPaint(textPaintParams);
        // Only markSize[0] is read. It scales the source height into the watermark height: a 2000
        // px tall image with 0.5 asks writeTextBitmap for 1000 px.
        double markSizeScale = 1.0;
        try {
            if (!markSize.isNull(0)) {
                markSizeScale = markSize.getDouble(0);
            }
        } catch (JSONException e) {
            Log.e("<markSizeWith", e+"");
        }
        Bitmap textBitmap = WaterMarkUtils.writeTextBitmap(textWaterMark, (int)(markSizeScale * srcBitmap.getHeight()), textPaint, aligment);
        Log.e("生成图", textBitmap+"");
        //创建图片
        Bitmap bitmapFinish = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapFinish);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        canvas.drawBitmap(srcBitmap,0,0,paint);
        // The corner position comes from both sizes. For a 1000x800 source and a 300x100 text
        // bitmap, alignment 3 draws at (700,700), 2 at (0,700), 4 at (700,0), and anything else at
        // (0,0).
        if(aligment == 2){
            canvas.drawBitmap(textBitmap,0,srcBitmap.getHeight()-textBitmap.getHeight(), paint);
        }else if(aligment == 3){
            canvas.drawBitmap(textBitmap,srcBitmap.getWidth()-textBitmap.getWidth(),srcBitmap.getHeight()-textBitmap.getHeight(), paint);
        }else if(aligment == 4){
            canvas.drawBitmap(textBitmap,srcBitmap.getWidth()-textBitmap.getWidth(),0, paint);
        }else{
            canvas.drawBitmap(textBitmap,0,0, paint);
        }
        // Detaches the canvas so that bitmapFinish is no longer its drawing target before it is
        // compressed and saved.
        canvas.setBitmap(null);
        // Each call advances both counters, so the image and its thumbnail usually get matching
        // numbers, though the two counters are stored separately.
        String filePathName = getSaveNamePath(filenameDir);
        String filePathNameThumbnail = getSaveThumbnailNamePath(filenameDir);
        try {
            //存入相簿
            if (autoSaveToAlbum) {
                // The boolean from saveImageToGallery is not read, so a gallery failure does not
                // stop the local saves.
                saveImageToGallery(mContext, bitmapFinish);
            }
            saveImage(bitmapFinish,filePathName,100);
            // Writes the full-size image to the thumbnail path at quality 50. createThumbnail
            // later replaces this file with the scaled copy.
            saveImage(bitmapFinish,filePathNameThumbnail,50);
        } catch (IOException e) {
            Log.e("<saveImage",e+"" );
            callBackError("保存图片失败");
            return this;
        }
        
        // Sends the success callback itself, or an error if the scale entries are unreadable or
        // the save fails.
        createThumbnail(bitmapFinish,thumbnailScale, filePathName, filePathNameThumbnail);
        return this;
    }
    
    /**
     * Any exception while checking counts as "does not exist".
     */
    private boolean fileIsExists(String filePath){
        try{
            File f = new File(filePath);
            if(!f.exists()) {
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Without a callback this does nothing, so errors and results are silently lost.
     */
    private void callBackPluginJsWithJsonObject(JSONObject jsonObject, boolean isSuccess){
        if (callBack != null) {
            callBack.callbackFun(jsonObject, isSuccess);
        }
    }

    private void callBackError(String message) {
        try {
            JSONObject errorObject = new JSONObject();
            errorObject.put("error", message);
            callBackPluginJsWithJsonObject(errorObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes any old file first. Opening the stream then creates the file again, and it gets the
     * bitmap as JPEG at the given 0 to 100 quality.
     */
    private String saveImage(Bitmap bitmap, String filename, int quality) throws IOException {
        File f = new File(filename);
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (Exception e) {
                Log.e("<saveImage2", e+"");
            }
        }
        FileOutputStream out = new FileOutputStream(filename);
        // Exceptions from writing propagate to the caller as IOException, leaving a partial or
        // empty file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.flush();
        out.close();
        return filename;
    }
    

    //获取新文件名称
    private String getSaveNamePath (String filePath) {
        // Builds the next numbered path inside "<root>/photo" and creates that directory if
        // needed.
        String filePathStr = filePath+"/photo";
        File file = new File(filePathStr);
        if (!file.exists()) {
            file.mkdirs();
        }
        // No separator is added, so the counter lives beside the folder as
        // "<root>/photophotoCfg.text".
        String photoIndexPath = filePathStr+"photoCfg.text";
        int saveCount;
        file = new File(photoIndexPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
                writeTxtToFile("0",photoIndexPath);
            } catch (IOException e) {
                Log.e("<saveImage3",e+"" );
            }
        }
        String str = readFile(photoIndexPath);
        
        if (str != null) {
            // Increments the stored number and wraps 9999 back to 0. A new counter file holds "0",
            // so the first image is IMG0001.jpg and the one after IMG9999.jpg is IMG0000.jpg.
            saveCount = Integer.parseInt(str);
            if (saveCount == 9999) {
                saveCount = 0;
            }else {
                saveCount = saveCount+1;
            }
            str = String.valueOf(saveCount);
            // writeTxtToFile appends, so the old file is deleted first to leave only the new
            // number in it.
            file.delete();
            writeTxtToFile(str,photoIndexPath);
        }else {
            saveCount = 0;
            file.delete();
            writeTxtToFile("0",photoIndexPath);
        }
        
        String saveCountStr;
        // Pads to four digits, giving 7 → IMG0007.jpg, 42 → IMG0042.jpg and 512 → IMG0512.jpg.
        // Values outside 0 to 9999 fall back to IMG0000.jpg.
        if (saveCount < 10 && saveCount >= 0) {
            saveCountStr = String.format(Locale.getDefault(), "IMG000%d.jpg", saveCount);
        }else if (saveCount < 100 && saveCount >= 10) {
            saveCountStr = String.format(Locale.getDefault(), "IMG00%d.jpg", saveCount);
        }else if (saveCount < 1000 && saveCount >= 100) {
            saveCountStr = String.format(Locale.getDefault(), "IMG0%d.jpg", saveCount);
        }else if (saveCount < 10000 && saveCount >= 1000) {
            saveCountStr = String.format(Locale.getDefault(), "IMG%d.jpg", saveCount);
        }else {
            saveCountStr = "IMG0000.jpg";
        }
        return filePathStr+"/"+saveCountStr;
    }
    
    //获取新文件名称
    private String getSaveThumbnailNamePath (String filePath) {
        // Same numbering scheme as getSaveNamePath, but for "<root>/photoThumb", with its own
        // counter "<root>/photoThumbphotoCfg.text".
        String filePathStr = filePath+"/photoThumb";
        File file = new File(filePathStr);
        if (!file.exists()) {
            file.mkdirs();
        }
        String photoIndexPath = filePathStr+"photoCfg.text";
        int saveCount;
        file = new File(photoIndexPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
                writeTxtToFile("0",photoIndexPath);
            } catch (IOException e) {
                Log.e("<saveImage4",e+"" );
            }
        }
        String str = readFile(photoIndexPath);

        if (str != null) {
            saveCount = Integer.parseInt(str);
            if (saveCount == 9999) {
                saveCount = 0;
            }else {
                saveCount = saveCount+1;
            }
            str = String.valueOf(saveCount);
            file.delete();
            writeTxtToFile(str,photoIndexPath);
        }else {
            saveCount = 0;
            file.delete();
            writeTxtToFile("0",photoIndexPath);
        }
        
        String saveCountStr;
        if (saveCount < 10 && saveCount >= 0) {
            saveCountStr = String.format(Locale.getDefault(), "IMG000%d.jpg", saveCount);
        }else if (saveCount < 100 && saveCount >= 10) {
            saveCountStr = String.format(Locale.getDefault(), "IMG00%d.jpg", saveCount);
        }else if (saveCount < 1000 && saveCount >= 100) {
            saveCountStr = String.format(Locale.getDefault(), "IMG0%d.jpg", saveCount);
        }else if (saveCount < 10000 && saveCount >= 1000) {
            saveCountStr = String.format(Locale.getDefault(), "IMG%d.jpg", saveCount);
        }else {
            saveCountStr = "IMG0000.jpg";
        }
        return filePathStr+"/"+saveCountStr;
    }
    
    /**
     * Creates missing parent directories and the file, then appends the text; returns false and
     * logs on any exception.
     */
    private boolean writeTxtToFile(String strcontent,String filePath) {
        //生成文件夹之后，再生成文件，不然会出错
        boolean success = false;
        try{
            String strFilePath = filePath;
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes content synchronously to the device, and seeking to the current
            // length makes this an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strcontent.getBytes());
            raf.close();
            success = true;
        }catch(Exception e){
            Log.e("TestFile", "Error on write File:" + e);
        }
        return success;
    }
    
    /**
     * Reads the whole file into memory; returns null on any failure, which the counter callers
     * treat as a reset to 0.
     */
    private String readFile (String path) {
        try {
            File filex = new File(path);
            FileInputStream fis = new FileInputStream(filex);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int nRead;
            while ((nRead = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, nRead);
            }
            byte[] data1 = bos.toByteArray();
            bos.close();
            fis.close();
            // Decodes with the platform default charset; the counter files hold only ASCII digits.
            return new String(data1);
        }catch (Exception e){
            Log.e("<saveImage5",e+"" );
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Scales the finished image by the two factors, overwrites the thumbnail path at JPEG quality
     * 30, and reports both paths on success.
     */
    private void createThumbnail(Bitmap originBitmap, JSONArray thumbnailScaleArray, String filePath, String filePathThumbnail) {
        File file = new File(filePathThumbnail);

        Rect src = new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        Rect dest = new Rect();
        JSONObject jsonObject = new JSONObject();
        try {
            // A 1000x800 image with scale [0.15, 0.15] gives a 150x120 thumbnail after int
            // truncation. A missing or non-numeric entry throws JSONException and is reported as
            // "缩略图尺寸参数错误".
            dest = new Rect(0, 0,(int)(originBitmap.getWidth()*thumbnailScaleArray.getDouble(0)),(int)(originBitmap.getHeight()*thumbnailScaleArray.getDouble(1)));
            Bitmap roundedBitmap = Bitmap.createBitmap((int)(originBitmap.getWidth()*thumbnailScaleArray.getDouble(0)), (int)(originBitmap.getHeight()*thumbnailScaleArray.getDouble(1)), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            canvas.drawBitmap(originBitmap, src, dest, null);
            canvas.setBitmap(null);
            
            try {
                // Replaces the placeholder that makeWaterMarkAndThumbnailImage wrote earlier to
                // the same path.
                saveImage(roundedBitmap,filePathThumbnail,30);


                try {
                    jsonObject.put("thumbPath",filePathThumbnail);
                    jsonObject.put("imagePath",filePath);
                    // The success payload has "thumbPath" and "imagePath", both inside the shared
                    // output root.
                    callBackPluginJsWithJsonObject(jsonObject,true);
                } catch (JSONException e) {
                    Log.e("<saveImage6",e+"" );
                }
            } catch (IOException e) {
                Log.e("<saveImage7",e+"" );
                callBackError("保存缩略图失败");
            }
        } catch (JSONException e) {
            Log.e("<saveImage8",e+"" );
            callBackError("缩略图尺寸参数错误");
        }
        
        Log.e("路径",jsonObject+"");

    }
    
    /**
     * Receives the whole "textPaintConfig" object, or an empty one when it is absent, so the
     * defaults below apply. getString also turns numeric JSON values into text, so numbers and
     * numeric strings both parse.
     */
    private static TextPaint createTextPaint(JSONObject aligmentParams ) {
        Integer fontSize = 0;
        String colorHex = "#FFFFFF";
        double markAlpha = 1;
        try {
            if (!aligmentParams.isNull("fontSize")) {
                // A JSONException here leaves the remaining keys at their defaults.
                fontSize = Integer.valueOf(aligmentParams.getString("fontSize"));
            }
            if (!aligmentParams.isNull("colorHex")) {
                colorHex = aligmentParams.getString("colorHex");
            }
            if (!aligmentParams.isNull("markAlpha")) {
                markAlpha = Double.valueOf(aligmentParams.getString("markAlpha"));
            }
            // 对齐方式只做解析校验，不影响画笔
            if (!aligmentParams.isNull("aligment")) {
                Integer.valueOf(aligmentParams.getString("aligment"));
            }
        }catch (JSONException e){
            Log.e("<saveImage9",e+"" );
        }
        
        // Font size 0, whether missing or given explicitly, becomes 25.
        if (fontSize == 0) {
            fontSize = 25;// 默认25
        }
        if (colorHex == null || colorHex.length() == 0) {
            colorHex = "#FFFFFF";// 默认白色
        }
        if (markAlpha < 0 || markAlpha > 1) {
            markAlpha = 1;
        }
        
        
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        try {
            // Color.parseColor throws IllegalArgumentException for a malformed string such as
            // "red1", and white is used instead.
            textPaint.setColor(Color.parseColor(colorHex));
        } catch (IllegalArgumentException e) {
            textPaint.setColor(Color.WHITE);
        }
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(5,0,1,Color.GRAY);
        // Runs after setColor, so markAlpha replaces any alpha in colorHex. For example, 0.5
        // becomes (int) 127.5 = 127.
        textPaint.setAlpha((int) (markAlpha*255));
        return textPaint;
    }
    
    /**
     * Receives a JSON object with either "error" or the two paths, plus whether the operation
     * succeeded.
     */
    public interface CallbackInterface {
        void callbackFun(JSONObject jsonString, boolean bool);
    }
    
    //清除圖片方法
    public boolean clearImage(String[] paramsArray) {
        // paramsArray is not read. The whole output root is deleted, including the counter files,
        // so numbering restarts.
        boolean clearImageBool = false;
        clearImageBool = delFile(new File(filenameDir));
        return clearImageBool;
    }
    
    /**
     * 递归删除文件和文件夹
     *
     * @param file 删除的文件或者文件夹
     * @return boolean 删除的结果
     */
    private static boolean delFile(File file) {
        // Unlike deleteDirWihtFile this also deletes a plain file. A non-empty directory reports
        // false if any child could not be removed.
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                delFile(file1);
            }
        }
        return file.delete();
    }

    /**
     * 压缩图片，大于500k时压缩，否则使用原图
     *
     * @param imgFilePath 文件路径
     * @return 压缩后的图片，失败时返回 null
     */
    private File getCompressImagePath(String imgFilePath) {

        File compressImageFile = null;// 压缩后的图片

    try {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(imgFilePath);
            // Luban.get runs synchronously on the calling thread. Only one path is passed, so one
            // result is expected.
            List<File> compressFileList = Luban.with(mContext)
                    .load(arrayList)                     //传人要压缩的图片列表
                    .ignoreBy(500)                                  //设置大小，大于设定值则压缩，否则不压缩
                    .get();
            
            // The single entry in the list is the image to decode. By the method's contract, it is
            // the original when it falls below the 500 threshold.
            compressImageFile = compressFileList.get(0);

    } catch (IOException e) {
        // 压缩失败时返回 null
        return null;
    }
        return compressImageFile;

    }
    
    // 保存图片到相册
    private static boolean saveImageToGallery(Context context, Bitmap bmp) {
        //首先保存图片
        File appDir = new File(context.getCacheDir(), File.separator + "示例应用");
        // Writes a JPEG at quality 60 into a cache subfolder, named after the current
        // milliseconds. MediaStore.Images.Media.insertImage then copies that file into the system
        // gallery, and the cache copy stays in place.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        boolean isSaveSuccess = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            isSaveSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            //保存图片后写入系统相册（私有缓存目录的文件媒体扫描无法收录）
            isSaveSuccess = isSaveSuccess && MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // True only if both the JPEG compression and the gallery insert succeeded; an IOException
        // returns false earlier.
        return isSaveSuccess;
    }
    
    /**
     * Never returns null: a missing key, a non-string value or a JSONException all yield "".
     */
    private Object getKeyValue (JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key)) {
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    return value;
                } else {
                    Log.i("ZSPDFView","getKeyValue: 没有找到相应的key:"+key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
