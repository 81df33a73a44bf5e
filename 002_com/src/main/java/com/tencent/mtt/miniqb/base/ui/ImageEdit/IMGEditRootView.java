/*
 * Hosts an image editor: a full-screen IMGView shows the bitmap, and a control layer stacked above
 * it holds a Cancel/Finish bar and a bottom menu for brush, text and crop. Taps reach onClick
 * through negative view ids and lead to mode switches on IMGView, a lazily built colour palette, a
 * text input overlay or a crop overlay. Each overlay hides the control layer while it is active
 * and restores it when it closes. Callbacks from IMGView drive a delete strip for dragged text
 * notes and hide the controls during strokes. Finish writes the edited bitmap to a JPEG and opens
 * a share/save menu, and counts of edits and shares are reported through ImageScanUtils and the
 * host's ImageEditCallback.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.FileUtils;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGCropCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGEditFinishMenuCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGEditTextViewCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGGraffitiCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotesOpCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGEditUtils;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGMode;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGText;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.view.IMGCropView;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.view.IMGEditFinishMenuView;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.view.IMGInputView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements OnClickListener so every button and colour swatch reports here, and
 * IMGEditTextViewCallback so the text input overlays opened by the text button report done or
 * cancel back to this view.
 */
public class IMGEditRootView extends FrameLayout implements View.OnClickListener, IMGEditTextViewCallback
{
    private static final String TAG = "ImageEditView";
    /**
     * Bitmap handed to the constructor and shown in mImgView; it is null when the one-argument
     * constructor is used.
     */
    private final Bitmap mOriginBitmap;
    protected IMGView mImgView;
    private RelativeLayout mControlMenu;
    private ImageView mCropButton;
    private ImageView mTextButton;
    private ImageView mGraffitiButton;
    private LinearLayout mControlView;
    private LinearLayout mControlBottom;
    private LinearLayout mControlTop;
    /**
     * Delete strip shown at the bottom while a text note is dragged or rotated; showGCView builds
     * it, and hideGCView sets it to null together with mGCIcon and mGCText.
     */
    private LinearLayout mGCView = null;
    private ImageView mGCIcon;
    private TextView mGCText;
    /**
     * True while a dragged note is inside the delete zone. changeGCIcon flips it, and hideGCView
     * returns it when the drag ends.
     */
    private boolean mOnRemoveStatus = false;
    private IMGText mText = null;
    /**
     * Input overlay currently added to this view, or null; onBackEvent and canShowInputTextView
     * read it.
     */
    private IMGInputView mIMGInputView = null;
    private IMGCropView mIMGCropView = null;
    private Button mCancel;
    private Button mFinish;
    private ImageEditCallback mImageEditCallback;
    private Context mContext;

    /**
     * Negative ids given to buttons with setId so that onClick can tell them apart;
     * ID_CONTROL_BUTTOM has no case there.
     */
    private static final int ID_CROP = -2801;
    private static final int ID_TEXT  = -2802;
    private static final int ID_GRAFFITI = -2803;
    private static final int ID_FINISH = -2804;
    private static final int ID_CANCEL = -2805;
    private static final int ID_UNDO = -2806;
    private static final int ID_COLOR_PINK = -2807;
    private static final int ID_COLOR_PURPLE = -2808;
    private static final int ID_COLOR_BLUE = -2809;
    private static final int ID_COLOR_GREEN = -2810;
    private static final int ID_COLOR_YELLOW = -2811;
    private static final int ID_COLOR_RED = -2812;
    private static final int ID_COLOR_BLACK = -2813;
    private static final int ID_COLOR_WHITE = -2814;
    private static final int ID_CONTROL_BUTTOM = -2815;

    /**
     * Pen colour of the focused swatch. It starts equal to the red swatch's colour, which is why
     * showBrushView draws red as the larger, focused button.
     */
    private int mChooseColor = 0xfffd1b10;
    /**
     * Swatch view currently shown in its larger focused form; switchColorTO replaces it with a new
     * view on each colour change.
     */
    private View mChooseView = null;
    /**
     * Usage counters for strokes, text notes, crops, shares by target and saves; each of them is
     * passed to ImageScanUtils.statScanEdit when editing ends through Finish.
     */
    private int mGraffiti     = 0, mInputText = 0, mCrop = 0, mShareToFriend = 0, mShareToFavorites = 0, mShareToSystem = 0, mSave = 0;
    private IMGEditFinishMenuView mIMGEditFinishMenuView;

    public IMGEditRootView(Context context)
    {
        this(context, null);
    }

    public IMGEditRootView(Context context, final Bitmap bitmap)
    {
        super(context);
        mContext = context;
        mOriginBitmap = bitmap;
        setBackgroundColor(Color.BLACK);
        initUI();
    }

    /**
     * EditFinish and the finish menu call this callback directly, so it needs to be set before
     * Finish is tapped; the Cancel button also works without one.
     */
    public void setImageEditCallback(ImageEditCallback cbk)
    {
        mImageEditCallback = cbk;
    }

    private void initUI()
    {
        {
            // The image view is added first, so the control layer and every overlay added later
            // draw above it in FrameLayout child order.
            mImgView = new IMGView(mContext);
            mImgView.setImageBitmap(mOriginBitmap);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mImgView, lp);
        }

        {
            // Full-size layer over the image that holds the top bar and the bottom menu; it is
            // hidden while drawing, dragging notes, cropping or typing.
            mControlView = new LinearLayout(mContext);
            mControlView.setContentDescription("ControlView");
            LayoutParams cvlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mControlView, cvlp);
        }

        initContralView();

        // IMGView calls these while a text note is manipulated. Move and rotate show the delete
        // strip, endOperate hides it and reports whether the note was released over it, and the
        // input show/hide calls are routed to the overlay helpers.
        mImgView.setIMGTextNotesOpCallback(new IMGTextNotesOpCallback() {
            @Override
            public void onRotate()
            {
                showGCView();
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onMove(float x, float y)
            {
                showGCView();

                boolean bRet = false;
                Log.d(TAG, "onMove x:" + x + " y:" + y);

                // Any y smaller than half the image view's width is outside the delete zone; with
                // a 1080px wide view, y=500 returns false here.
                if (y < mImgView.getWidth() / 2)
                {
                    bRet = changeGCIcon(false);
                }
                else if (y < mGCView.getY())
                {
                    // The point lies above the strip's top edge. mGCView is non-null here because
                    // showGCView ran at the start of onMove.
                    bRet = changeGCIcon(false);
                }
                else
                {
                    // The delete zone is centred on the bin strip. It reaches binHeight (the strip
                    // height, 48dp) to each side of the centre, and everything below binHeight/2 above
                    // the centre. Because binHeight is an int, binHeight / 2 rounds down. Example: strip top at
                    // y=1000 with height 144px gives centerY=1072 and a vertical bound of
                    // 1072-72=1000, so only points below the strip's top edge count.
                    float centerX = mGCView.getX() + mGCView.getWidth() / 2;
                    float centerY = mGCView.getY() + mGCView.getHeight() / 2;
                    int binHeight = mGCView.getHeight();

                    Log.d(TAG, "onMove centerX:" + centerX + " centerY:" + centerY);
                    // inside the delete zone around the bin icon
                    if (x > centerX - binHeight && x < centerX + binHeight
                            && y > centerY - binHeight / 2)
                    {
                        bRet = changeGCIcon(true);
                    }
                    else
                    {
                        bRet = changeGCIcon(false);
                    }
                }

                return bRet;
            }

            @Override
            public boolean endOperate()
            {
                Log.d(TAG, "endRotate");
                // Hiding the strip returns the last delete state, so the result says whether the
                // drag ended inside the zone.
                return hideGCView();
            }

            @Override
            public void showInputTextView(View inputview)
            {
                if (inputview instanceof IMGInputView)
                {
                    showInputTextViewImpl((IMGInputView) inputview);
                }
            }

            @Override
            public void hideInputTextView(View inputview)
            {
                if (inputview instanceof IMGInputView)
                {
                    hideInputTextViewImpl((IMGInputView) inputview);
                }
            }

            @Override
            public boolean canShowInputTextView() {
                // Only one input overlay at a time: a new one may open when none is tracked or the
                // tracked one is not on screen.
                return mIMGInputView == null || !mIMGInputView.isShown();
            }
        });

        // The controls are hidden for the length of each stroke and shown again when it ends; each
        // completed stroke adds one to mGraffiti.
        mImgView.setIMGGraffitiCallback(new IMGGraffitiCallback() {
            @Override
            public void startDraw()
            {
                if (mControlView != null)
                {
                    mControlView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void drawing() {

            }

            @Override
            public void endDraw()
            {
                if (mControlView != null)
                {
                    mControlView.setVisibility(View.VISIBLE);
                }
                mGraffiti++;
            }
        });
    }

    /**
     * Records whether the dragged point is in the delete zone and returns that same flag. The bin
     * image and hint text are reloaded only when the state changes, so repeated move events on the
     * same side of the boundary do no resource work. The hint becomes a release-to-delete prompt
     * in delete mode and a drag-here prompt otherwise.
     */
    public boolean changeGCIcon(boolean deleteMode) {
        if (deleteMode) {
            if (mOnRemoveStatus == false) {
                IMGEditUtils.setTesResourcesBackground(mGCIcon, "x5_image_edit_gc_open", 0);
                mGCText.setText("松手即可删除");
            }
            mOnRemoveStatus = true;
            return true;
        } else {
            if (mOnRemoveStatus == true) {
                IMGEditUtils.setTesResourcesBackground(mGCIcon, "x5_image_edit_gc_close", 0);
                mGCText.setText("拖动到此处删除");
            }
            mOnRemoveStatus = false;
            return false;
        }
    }

    private void showGCView() {
        // Redraws the image view, then builds the strip only when none is on screen, so a stream
        // of move events keeps one strip.
        mImgView.invalidate();
        if (mGCView != null && mGCView.isShown()) {
            return;
        }

        // Full-width 48dp bar pinned to the bottom by gravity. Its two 20dp rows hold the bin icon
        // and the hint, which leaves 8dp empty beneath them.
        mGCView = new LinearLayout(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        lp.gravity = Gravity.BOTTOM;
        addView(mGCView, lp);
        mGCView.setOrientation(LinearLayout.VERTICAL);

        {
            // The gradient runs from fully transparent at the top to black at alpha 140 at the
            // bottom, so the strip fades in over the image.
            int[] c = {0, Color.argb(140, 0, 0, 0)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c);
            IMGEditUtils.setBackgroundDrawable(mGCView, gd);
        }

        {
            LinearLayout top = new LinearLayout(mContext);
            LinearLayout.LayoutParams toplp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(20));
            mGCView.addView(top, toplp);
            top.setGravity(Gravity.CENTER);

            mGCIcon = new ImageView(mContext);
            IMGEditUtils.setTesResourcesBackground(mGCIcon, "x5_image_edit_gc_close", 0);
            LinearLayout.LayoutParams gclp = new LinearLayout.LayoutParams(MidPageUtils.dp2px(20), MidPageUtils.dp2px(20));
            gclp.gravity = Gravity.CENTER;
            top.addView(mGCIcon, gclp);
        }

        {
            LinearLayout bottom = new LinearLayout(mContext);
            LinearLayout.LayoutParams bottomlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(20));
            mGCView.addView(bottom, bottomlp);
            bottom.setGravity(Gravity.CENTER);

            mGCText = new TextView(mContext);
            mGCText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            mGCText.setText("拖动到此处删除");
            mGCText.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(MidPageUtils.dp2px(72), MidPageUtils.dp2px(20));
            textlp.gravity = Gravity.CENTER;
            bottom.addView(mGCText, textlp);
        }

        // The controls stay hidden while the strip is up; hideGCView shows them again.
        if (mControlView != null) {
            mControlView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the control layer, removes the strip and clears its views so the next showGCView
     * builds fresh ones. It returns mOnRemoveStatus unchanged, including when no strip exists.
     */
    private boolean hideGCView() {
        mImgView.invalidate();
        if (mControlView != null) {
            mControlView.setVisibility(View.VISIBLE);
            mControlView.invalidate();
        }

        if (mGCView == null)
            return mOnRemoveStatus;
        removeView(mGCView);
        mGCView = null;
        mGCText = null;
        mGCIcon = null;
        return mOnRemoveStatus;
    }

    /**
     * Builds the control layer as a vertical column: a 48dp top bar, then a spacer with weight 1
     * that takes the leftover height and pushes the 84dp menu to the bottom.
     */
    private void initContralView() {
        if (mControlView != null) {
            mControlView.setOrientation(LinearLayout.VERTICAL);
            initTopView();
            {
                LinearLayout space = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
                mControlView.addView(space, lp);
            }
            {
                mControlMenu = new RelativeLayout(mContext);
                LinearLayout.LayoutParams cmLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(84));
                // The 10dp bottom padding lifts the button row: in an 84dp menu the 24dp row spans
                // 50dp to 74dp, which leaves the top 24dp free for the palette row and a 26dp gap
                // between them.
                mControlMenu.setPadding(mControlMenu.getPaddingLeft(), mControlMenu.getPaddingTop(), mControlMenu.getPaddingRight(), MidPageUtils.dp2px(10));
                mControlView.addView(mControlMenu, cmLP);
                // Same transparent-to-dark gradient as the delete strip, darkening toward the
                // bottom edge.
                int[] c = new int[]{0, Color.argb(140, 0, 0, 0)};
                GradientDrawable gd  = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c);
                IMGEditUtils.setBackgroundDrawable(mControlMenu, gd);
            }
            {
                mControlBottom = new LinearLayout(mContext);
                mControlBottom.setId(ID_CONTROL_BUTTOM);
                RelativeLayout.LayoutParams cbLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(24));
                cbLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                cbLP.addRule(RelativeLayout.ALIGN_BOTTOM);
                // A tap on the row itself reaches onClick with ID_CONTROL_BUTTOM, which matches no
                // case.
                mControlBottom.setOnClickListener(this);
                mControlMenu.addView(mControlBottom, cbLP);
                {
                    // Three equally weighted cells: the brush sits at the left with a 44dp left
                    // margin, the text button is centred, and the crop button is right-aligned
                    // with a 44dp right margin.
                    LinearLayout left = new LinearLayout(mContext);
                    LinearLayout.LayoutParams leftLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
                    mControlBottom.addView(left, leftLP);
                    LinearLayout center = new LinearLayout(mContext);
                    LinearLayout.LayoutParams centerLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
                    center.setGravity(Gravity.CENTER);
                    mControlBottom.addView(center, centerLP);
                    LinearLayout right = new LinearLayout(mContext);
                    LinearLayout.LayoutParams rightLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
                    right.setOrientation(LinearLayout.HORIZONTAL);
                    right.setGravity(Gravity.RIGHT);
                    mControlBottom.addView(right, rightLP);
                    {
                        // After the resource name come an id, width and height in dp, then left,
                        // top, right and bottom margins in dp; the returned view's id is set on
                        // the next line.
                        mGraffitiButton = createMenuButton("x5_image_edit_brush", 0, 22, 22, 44, 0, 0, 0, left);
                        mGraffitiButton.setId(ID_GRAFFITI);
                        mTextButton     = createMenuButton("x5_image_eidt_text",  0, 22, 22, 0, 0, 0, 0, center);
                        mTextButton.setId(ID_TEXT);
                        mCropButton     = createMenuButton("x5_image_eidt_cut",  0, 22, 22, 0, 0, 44, 0, right);
                        mCropButton.setId(ID_CROP);
                    }
                }
            }
        }
    }

    /**
     * Top bar of the control layer. Cancel is at the left and Finish at the right, each 66dp wide,
     * with a weight-1 filler between them. Its gradient is dark at the top and transparent at the
     * bottom, the reverse of the bottom menu.
     */
    private void initTopView(){
        LinearLayout top = new LinearLayout(mContext);
        LinearLayout.LayoutParams toplp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        mControlView.addView(top, toplp);
        {
            int[] c = new int[]{Color.argb(140, 0, 0, 0), 0};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c);
            IMGEditUtils.setBackgroundDrawable(top, gd);
        }
        mCancel = new Button(mContext);

        mCancel.setText("取消");
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCancel.setTextColor(Color.WHITE);
        mCancel.setBackgroundColor(Color.TRANSPARENT);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setLineSpacing(0, (float)1.2);
        mCancel.setOnClickListener(this);
        mCancel.setPadding(0, 0, 0, 0);
        mCancel.setId(ID_CANCEL);
        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(66), LayoutParams.MATCH_PARENT );
        top.addView(mCancel, cancelLP);

        LinearLayout fill = new LinearLayout(mContext);
        LinearLayout.LayoutParams fillLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
        top.addView(fill, fillLP);

        mFinish = new Button(mContext);
        mFinish.setText("完成");
        mFinish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mFinish.setTextColor(0xff4c9afa);
        mFinish.setBackgroundColor(Color.TRANSPARENT);
        mFinish.setGravity(Gravity.CENTER);
        mFinish.setLineSpacing(0, (float)1.2);
        mFinish.setOnClickListener(this);
        mFinish.setPadding(0, 0, 0, 0);
        mFinish.setId(ID_FINISH);
        LinearLayout.LayoutParams finishLP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(66), LayoutParams.MATCH_PARENT );
        top.addView(mFinish, finishLP);
    }
    /**
     * Creates an image button whose background is the named resource, converts its size and
     * margins from dp, registers this view as its click listener and adds it to the given parent.
     */
    private ImageView createMenuButton(String resID, int id, int width, int height, int marginleft, int margintop, int marginright, int marginbottom, ViewGroup parent)
    {
        ImageView button = new ImageView(mContext);
        IMGEditUtils.setTesResourcesBackground(button, resID, 0);
        button.setScaleType(ScaleType.CENTER_INSIDE);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(width), MidPageUtils.dp2px(height));
        LP.setMargins(MidPageUtils.dp2px(marginleft), MidPageUtils.dp2px(margintop), MidPageUtils.dp2px(marginright), MidPageUtils.dp2px(marginbottom));
        parent.addView(button, LP);
        return button;
    }

    /**
     * Moves the focus to swatch v. The previously focused swatch is removed and re-added as an
     * 18dp unfocused button with its old colour and id. The pen colour is set, and v is replaced
     * by a 24dp focused button that becomes mChooseView. Re-adding at the end of the parent keeps
     * positions because each swatch sits alone in its own cell. Tapping the already focused swatch
     * does nothing.
     */
    private void switchColorTO(int color, View v)
    {
        if (v != mChooseView)
        {
            if (mChooseView != null)
            {
                ViewGroup parent = (ViewGroup) mChooseView.getParent();
                int id = mChooseView.getId();
                parent.removeView(mChooseView);
                // Runs before mChooseColor is updated below, so the old swatch is rebuilt with its
                // own colour rather than the new one.
                IMGEditUtils.addColorButton(mContext, mChooseColor,   id, 18, 18, IMGEditUtils.getResourceString(mChooseColor, false), parent, this);
            }
            mChooseColor = color;
            mImgView.setPenColor(color);
            ViewGroup parent = (ViewGroup) v.getParent();
            int id = v.getId();
            parent.removeView(v);
            mChooseView = IMGEditUtils.addColorButton(mContext, mChooseColor, id,   24, 24, IMGEditUtils.getResourceString(mChooseColor, true), parent, this);
        }
    }

    /**
     * Undo acts only in graffiti or mosaic mode; in any other mode the tap does nothing.
     */
    private void undo()
    {
        IMGMode mode = mImgView.getMode();
        if (mode == IMGMode.GRAFFITI)
        {
            mImgView.undoGraffiti();
        }
        else if (mode == IMGMode.MOSAIC)
        {
            mImgView.undoMosaic();
        }
    }

    /**
     * Toggles the mode: requesting the current mode turns it off. With GRAFFITI active,
     * switchStatus(GRAFFITI) sets NONE, while switchStatus(CROP) sets CROP.
     */
    protected void switchStatus(IMGMode mode)
    {
        IMGMode cm = mImgView.getMode();
        cm = (cm == mode) ? IMGMode.NONE : mode;
        mImgView.setMode(cm);
    }

    /**
     * Saves the edited bitmap as temp.jpg under tencent/tbs/image in the directory from
     * FileUtils.getSDcardDir, creating the folders when they are missing and overwriting any
     * earlier file. On success the finish menu is shown for that path. When the bitmap is null or
     * writing fails, the statistics are reported and the host gets FinishEdit(null).
     */
    private void EditFinish()
    {
        File temp = FileUtils.getSDcardDir(getContext());
        String path = null;
        if (temp != null) {
            path = temp.getAbsolutePath() + File.separator + "tencent" + File.separator
                    + "tbs" + File.separator + "image";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        path = path + File.separator + "temp.jpg";
        boolean r = false;
        if (!TextUtils.isEmpty(path)){
            Bitmap bitmap = mImgView.saveBitmap();
            File file = new File(path);
            // A null bitmap reports status 2 with the current counters and ends editing with no
            // path.
            if (bitmap == null) {
                ImageScanUtils.statScanEdit(2, mGraffiti, mInputText, mCrop, mShareToFriend, mShareToFavorites, mShareToSystem, mSave);
                mImageEditCallback.FinishEdit(null);
                return;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality 80 on the 0-100 JPEG scale; r becomes true only once compress and flush
                // return without an exception.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                r = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The bitmap is recycled once the write attempt is over, because only the file is used
            // after this point.
            bitmap.recycle();
        }
        if (r) {
            // The menu is created once with this path and later shown again by making it visible;
            // the path is the same on every call, so the stored path stays correct.
            if (mIMGEditFinishMenuView == null) {
                mIMGEditFinishMenuView = new IMGEditFinishMenuView(mContext, path, new IMGEditFinishMenuCallback() {
                    @Override
                    public void shareType(int type)
                    {
                        // Share types 1, 2 and 3 increase the friend, favourites and system
                        // counters; type 0 and any other value change nothing.
                        switch (type) {
                            case 0:
                                break;
                            case 1:
                                mShareToFriend++;
                                break;
                            case 2:
                                mShareToFavorites++;
                                break;
                            case 3:
                                mShareToSystem++;
                                break;
                        }
                    }

                    @Override
                    public void FinishEdit(String path) {
                        // A non-null path counts as a save; the statistics are then reported with
                        // status 0 and the path is passed to the host.
                        if (path != null) {
                            mSave++;
                        }
                        ImageScanUtils.statScanEdit(0, mGraffiti, mInputText, mCrop, mShareToFriend, mShareToFavorites, mShareToSystem, mSave);
                        mImageEditCallback.FinishEdit(path);
                    }

                    @Override
                    public void CancelEdit()
                    {
                        mImageEditCallback.CancelEdit();
                    }
                });
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(mIMGEditFinishMenuView, lp);
            } else {
                mIMGEditFinishMenuView.setVisibility(View.VISIBLE);
            }
        } else {
            // A failed write reports status 3 and ends editing with no path.
            ImageScanUtils.statScanEdit(3, mGraffiti, mInputText, mCrop, mShareToFriend, mShareToFavorites, mShareToSystem, mSave);
            mImageEditCallback.FinishEdit(null);
        }
    }

    /**
     * Toggles brush mode. Entering graffiti shows the focused brush icon and the palette, and
     * builds the palette on first use. Leaving sets the mode to NONE, restores the plain icon and
     * hides the palette without removing it.
     */
    private void switchBrushView()
    {
        if (IMGMode.GRAFFITI != mImgView.getMode())
        {
            switchStatus(IMGMode.GRAFFITI);
            IMGEditUtils.setTesResourcesBackground(mGraffitiButton, "x5_image_edit_brush_focus", 0);
            if (mControlTop == null)
            {
                showBrushView();
            }
            else
            {
                mControlTop.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            switchStatus(IMGMode.NONE);
            IMGEditUtils.setTesResourcesBackground(mGraffitiButton, "x5_image_edit_brush", 0);
            mControlTop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the 24dp palette row across the top of the menu with 10dp side margins. Nine cells
     * hold white, black, red, yellow, green, blue, purple and pink swatches plus an undo button.
     * Every swatch starts at 18dp except red, which is drawn focused at 24dp with mChooseColor and
     * stored as mChooseView.
     */
    private void showBrushView()
    {
        Log.d(TAG, "showBrushView s");
        mControlTop = new LinearLayout(mContext);
        mControlTop.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams cbLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(24));
        cbLP.setMargins(MidPageUtils.dp2px(10), 0, MidPageUtils.dp2px(10), 0);
        cbLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        cbLP.addRule(RelativeLayout.ALIGN_BOTTOM);
        mControlTop.setOnClickListener(this);
        mControlMenu.addView(mControlTop, cbLP);

        LinearLayout whiteCell = new LinearLayout(mContext);
        whiteCell.setGravity(Gravity.CENTER);
        // One LayoutParams object with weight 1 is shared by every cell, so each cell takes a
        // ninth of the row; on a 360dp wide screen that is (360-20)/9, about 37.8dp.
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
        mControlTop.addView(whiteCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xffffffff, ID_COLOR_WHITE, 18, 18, "x5_image_color_white", whiteCell, this);

        LinearLayout blackCell = new LinearLayout(mContext);
        blackCell.setGravity(Gravity.CENTER);
        mControlTop.addView(blackCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xff2b2b2b, ID_COLOR_BLACK, 18, 18, "x5_image_color_black", blackCell, this);

        LinearLayout redCell = new LinearLayout(mContext);
        redCell.setGravity(Gravity.CENTER);
        mControlTop.addView(redCell, LP);
        mChooseView = IMGEditUtils.addColorButton(mContext, mChooseColor, ID_COLOR_RED,    24, 24, "x5_image_color_red_focus", redCell, this);


        LinearLayout yellowCell = new LinearLayout(mContext);
        yellowCell.setGravity(Gravity.CENTER);
        mControlTop.addView(yellowCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xfffef701, ID_COLOR_YELLOW, 18, 18, "x5_image_color_yellow", yellowCell, this);

        LinearLayout greenCell = new LinearLayout(mContext);
        greenCell.setGravity(Gravity.CENTER);
        mControlTop.addView(greenCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xff10e317, ID_COLOR_GREEN,  18, 18, "x5_image_color_green", greenCell, this);

        LinearLayout blueCell = new LinearLayout(mContext);
        blueCell.setGravity(Gravity.CENTER);
        mControlTop.addView(blueCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xff1a9bff, ID_COLOR_BLUE,   18, 18, "x5_image_color_blue", blueCell, this);

        LinearLayout purpleCell = new LinearLayout(mContext);
        purpleCell.setGravity(Gravity.CENTER);
        mControlTop.addView(purpleCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xff8408fb, ID_COLOR_PURPLE, 18, 18, "x5_image_color_purple", purpleCell, this);

        LinearLayout pinkCell = new LinearLayout(mContext);
        pinkCell.setGravity(Gravity.CENTER);
        mControlTop.addView(pinkCell, LP);
        IMGEditUtils.addColorButton(mContext, 0xfffa05f1, ID_COLOR_PINK,   18, 18, "x5_image_color_pink", pinkCell, this);

        LinearLayout undoCell = new LinearLayout(mContext);
        undoCell.setGravity(Gravity.CENTER);
        mControlTop.addView(undoCell, LP);
        // Undo is built with the colour-button helper, but its id sends taps to undo() in onClick
        // instead of switchColorTO.
        IMGEditUtils.addColorButton(mContext, 0xffffffff, ID_UNDO, 20, 20, "x5_image_undo", undoCell, this);
    }

    /**
     * Enters crop mode through switchStatus, takes the control layer out of layout with GONE, and
     * shows the crop overlay, creating it and its callbacks on first use. The overlay is handed to
     * IMGView as its crop operation callback on every call.
     */
    private void showCropView()
    {
        switchStatus(IMGMode.CROP);
        Log.d(TAG, "showCropView");
        mControlView.setVisibility(View.GONE);
        if (mIMGCropView == null)
        {
            mIMGCropView = new IMGCropView(getContext());
            mIMGCropView.setIMGCropCallback(new IMGCropCallback()
            {
                @Override
                public void onRotate() {
                    mImgView.doRotate();
                }

                @Override
                public void onCropReset() {
                    mImgView.resetClip();
                }

                @Override
                public void onCropDone()
                {
                    // Applying the crop also counts it in mCrop before the overlay closes, whereas
                    // cancel only reverts the clip.
                    Log.d(TAG, "onCropDone");
                    mImgView.doClip();
                    mCrop++;
                    hideCropView();
                }

                @Override
                public void onCropCancel()
                {
                    mImgView.cancelClip();
                    hideCropView();
                }
            });

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mIMGCropView, lp);
        }
        else
        {
            mIMGCropView.setVisibility(VISIBLE);
        }

        mImgView.setIMGCropOpCallback(mIMGCropView);
    }

    protected void hideCropView()
    {
        // Hides the overlay without removing it so that showCropView can reuse it, and brings back
        // the control layer; the IMGView mode is not changed here.
        Log.d(TAG, "hideCropView");
        if (mIMGCropView != null)
        {
            mIMGCropView.setVisibility(INVISIBLE);
        }
        mControlView.setVisibility(View.VISIBLE);
        mControlView.invalidate();
    }

    public void showInputTextViewImpl(IMGInputView view)
    {
        // Tracks the overlay in mIMGInputView, hides the controls and adds the overlay at full
        // size on top of every child added so far.
        mIMGInputView = view;
        Log.d(TAG, "showTextInputView");
        mControlView.setVisibility(View.INVISIBLE);
        LayoutParams cvlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mIMGInputView.setContentDescription("IMGInputView");
        addView(mIMGInputView, cvlp);
    }

    public void hideInputTextViewImpl(IMGInputView view)
    {
        // Shows the controls and removes the given overlay. The tracked reference is cleared only
        // when it is that same overlay, so closing an older overlay does not drop a newer one.
        Log.d(TAG, "hideTextInputView " +  mIMGInputView);
        mControlView.setVisibility(View.VISIBLE);
        mControlView.invalidate();
        removeView(view);
        if (mIMGInputView == view)
            mIMGInputView = null;
    }

    @Override
    public void textEditCancel(View view)
    {
        // Closes the overlay without changing the image; views that are not input overlays are
        // ignored.
        if (view != null && view instanceof IMGInputView)
        {
            hideInputTextViewImpl((IMGInputView)view);
        }
    }

    @Override
    public void textEditDone(View view,IMGText text)
    {
        // Keeps the returned text, adds it to the image as a text note and counts it before
        // closing the overlay.
        mText = text;
        mImgView.addTextNoteText(mText);
        mInputText++;
        if (view != null && view instanceof IMGInputView)
        {
            hideInputTextViewImpl((IMGInputView)view);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means touches that no child handles are not consumed by this root view,
        // so they go back to its parent.
        boolean result =  false;
        Log.d(TAG, "onTouchEvent");
        return result;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the negative ids set when the buttons were built; views with any other id,
        // including the plain rows, fall to the default case.
        if (v != null)
        {
            switch (v.getId())
            {
                case ID_CROP:
                    showCropView();
                    break;
                case ID_TEXT:
                    // Passes this view as the overlay's text callback, so textEditDone and
                    // textEditCancel come back here.
                    showInputTextViewImpl(new IMGInputView(mContext, this, null));
                    break;
                case ID_GRAFFITI:
                    switchBrushView();
                    break;
                case ID_COLOR_WHITE:
                    switchColorTO(0xffffffff, v);
                    break;
                case ID_COLOR_BLACK:
                    switchColorTO(0xff2b2b2b, v);
                    break;
                case ID_COLOR_RED:
                    switchColorTO(0xfffd1b10, v);
                    break;
                case ID_COLOR_YELLOW:
                    switchColorTO(0xfffef701, v);
                    break;
                case ID_COLOR_GREEN:
                    switchColorTO(0xff10e317, v);
                    break;
                case ID_COLOR_BLUE:
                    switchColorTO(0xff1a9bff, v);
                    break;
                case ID_COLOR_PURPLE:
                    switchColorTO(0xff8408fb, v);
                    break;
                case ID_COLOR_PINK:
                    switchColorTO(0xfffa05f1, v);
                    break;
                case ID_UNDO:
                    undo();
                    break;
                case ID_FINISH:
                    EditFinish();
                    break;
                case ID_CANCEL:
                    // Cancel reports status 1 with every counter zero and then hands off to the
                    // host; without a host callback, the view removes itself from its parent.
                    ImageScanUtils.statScanEdit(1, 0, 0, 0, 0, 0, 0, 0);
                    if (mImageEditCallback != null)
                    {
                        mImageEditCallback.CancelEdit();
                    }
                    else
                    {
                        ViewGroup parent = (ViewGroup) getParent();
                        parent.removeView(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean onBackEvent() {
        // Returns true when the back key closed something here. An active crop is cancelled first;
        // otherwise a visible text overlay is closed. With neither, false lets the caller handle
        // back.
        boolean r = true;
        Log.d(TAG, "onBackEvent");

        if (mImgView.getMode() == IMGMode.CROP)
        {
            mImgView.cancelClip();
            hideCropView();
            Log.d(TAG, "onBackEvent 1");
        }
        else if (mIMGInputView != null && mIMGInputView.isShown())
        {
            textEditCancel(mIMGInputView);
            Log.d(TAG, "onBackEvent 2");
        }
        else
        {
            r = false;
        }

        return r;
    }

    /**
     * Host hooks: FinishEdit receives the saved JPEG path or null, and CancelEdit is called when
     * editing is abandoned from the top bar or from the finish menu.
     */
    public interface ImageEditCallback
    {
        void FinishEdit(String path);
        void CancelEdit();
    }
}
