/*
 * Turns a possibly multi-line watermark label into a transparent bitmap, optionally turned a
 * quarter turn, and offers sp and dp to pixel helpers. writeTextBitmap measures the longest line
 * through getMaxWidthString and may resize the paint's text. It then lays the text out with an
 * alignment picked from the same rotation code and draws it into a bitmap with the layout's width
 * and height swapped. As a Drawable the instance only keeps its constructor values, and its
 * drawing callbacks are empty.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public class WaterMarkUtils  extends Drawable {

    private Context context;
    public Bitmap currentBitMap;
    private List<String> labels;
    private int degress;
    private Paint paint = new Paint();
    private int fontSize;

    public WaterMarkUtils(Context context,List<String> labels,int degress,int fontSize) {
        this.labels = labels;
        this.context = context;
        this.degress = degress;
        this.fontSize = fontSize;
    }
    public static int sp2px(Context context, float sp){
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds positive results to nearest: 14 * 2.2 + 0.5 = 31.3
        // gives 31.
        return (int) (sp * scale + 0.5f);
    }
    public static Bitmap writeTextBitmap(String labelStr,int width, TextPaint paint, int degress){
        Rect bounds = new Rect();
        int maxWidthString = getMaxWidthString(labelStr);
        // The text size is fitted to the longest line only for widths up to 640 px and a non-empty
        // longest line. A width of 600 with 10 characters gives (600 - 10 + 1) / 10 = 59.
        if (width <= 640 && maxWidthString > 0) {
            int temp = (width-maxWidthString+1)/maxWidthString;
            paint.setTextSize(temp);
        }
        // Measures the label's first maxWidthString characters.
        paint.getTextBounds(labelStr,0,maxWidthString,bounds);
        int fontSize = (int)paint.getTextSize();
        Log.e("width", "writeTextBitmap: "+maxWidthString+"+++++++"+width+"fontSize"+fontSize+"textBounds"+bounds.width());
        // The layout width is the target width when the text is wider than that, otherwise the
        // measured width plus one font size. Bounds 500 wide at size 59 with width 600 give 559.
        int size = width<bounds.width()?width:bounds.width()+fontSize;
        StaticLayout staticLayout = new StaticLayout(labelStr, paint,
                size , textAligment(degress), 1, 0, false);
        int newWidth = staticLayout.getWidth();
        int newHeight = staticLayout.getHeight();
        // Width and height are swapped relative to the layout so the text fits after the quarter
        // turn below.
        Rect newRect = new Rect(0,0,newHeight,newWidth);
        Bitmap bitmap = Bitmap.createBitmap(newRect.width(), newRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //设置背景颜色
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //旋转角度为90°或者270°
        if (degress == 1 || degress == 2) {
            canvas.rotate(-90);
            canvas.translate(-newRect.height(), 0);
        }
        // Codes 3 and 4 turn the other way. Any other code leaves the text unrotated inside the
        // swapped bitmap.
        if (degress == 3 || degress == 4) {
            canvas.rotate(90);
            canvas.translate( 0,-newRect.width());
        }
        canvas.save();
        staticLayout.draw(canvas);
        canvas.restore();
        canvas.setBitmap(null);
        return bitmap;
    }
    @Override
    public void draw(@NonNull Canvas canvas) {

    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
    private static Layout.Alignment textAligment(int degress){
        // Codes 1 and 3 align the text to the opposite edge, and every other code uses normal
        // alignment.
        if(degress == 1 || degress == 3)
            return Layout.Alignment.ALIGN_OPPOSITE;
        return Layout.Alignment.ALIGN_NORMAL;
    }
    public static int dp2px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    public static int getMaxWidthString(String labels){
        // Line lengths go into a table of twenty slots. Unused slots stay zero and so never win in
        // getMax. For "ab\ncdef" the table starts 2, 4 and the result is 4.
        List<String> asList = Arrays.asList(labels.split("\n"));
        int[] nums = new int[20];
        for(int i = 0; i < asList.size(); i++) {
            String string = asList.get(i);
            nums[i] = string.length();
        }
        return getMax(nums);
    }
    private static int getMax(int[] nums) {
        int temp = nums[0];
        for (int i = 1; i < nums.length; i++) {
            if (nums[i] > temp) {
                temp = nums[i];
            }
        }
        return temp;//返回最大值
    }
}
