/*
 * Builds a modal dialog entirely in code: a banner with a close icon, a title, a description, an
 * action button that can show download progress, a hidden exit button and a footer. Setters fill
 * text and images after construction and toggle visibility. show() sizes the window and registers
 * a download listener with QBFileDownloadManager, and dismiss() unregisters it. The listener posts
 * to the main looper, where it switches the action button to style 11, feeds it progress and
 * dismisses the dialog on completion or failure. Each dismiss() also reports "closeDialog" to a
 * registered JavaScript callback through a javascript: URL loaded into the mid-page web view.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.ui.widget.RoundImageView;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.log.LogManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TBSBlockDialog extends DialogBase
{
	private final String x5_midpage_block_dlg_act_normal = "x5_midpage_block_dlg_act_normal";
	private final String x5_midpage_block_dlg_act_pressed = "x5_midpage_block_dlg_act_pressed";
	private final String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
	/**
	 * Normal and pressed drawable names for the close icon, combined into one state drawable in
	 * initUI.
	 */
	private final String x5_midpage_block_dlg_close_normal = "x5_midpage_close_normal";
	private final String x5_midpage_block_dlg_close_pressed = "x5_midpage_close_press";
	private final String x5_shape_downloadqb_dialog = "shape_downloadqb_dialog";
	/**
	 * Report bundle from setReport; its "param_key_functionid" string is appended to the
	 * statistics keys sent on a close-icon click and on a back press.
	 */
	private Bundle mBouBundle;
	private String mTitle;
	private String mDesc;
	private String mFooter;
	private String mAct;
	/**
	 * Text the action button shows once a download starts.
	 */
	private String mActStatus1 = "升级中...";
	/**
	 * Read by initUI before any setter can run, so there it is always false; setIsShowExitBtn
	 * changes the margin and visibility later.
	 */
	private boolean mIsShowExitBtn = false;
	public QBStyledButtonView mTvArcBtn;

	public LinearLayout rootView;
	private FrameLayout mBannerContain;
	private RoundImageView mIvBanner;

	private ImageView mIvClose;
	private TextView mTvTitle;
	private TextView mTvDesc;
	private TextView mTvFooter;

	private Context mContext;
	private Context mResContext;
	private View.OnClickListener mDefCloseClickListener;
	private int mDlgWidth;
	/**
	 * Shared by cornerImageView: getRoundBitmap leaves an SRC_IN xfermode on it, which onDraw
	 * clears with reset() before drawing the result.
	 */
	private Paint mPaint = new Paint();
	public LinearLayout.LayoutParams mTvActBtnLP;
	GradientDrawable mGd = new GradientDrawable();

	public QBStyledButtonView mTvExitBtn;

	/**
	 * Black at alpha 0x80, drawn over the whole root view when day mode is off.
	 */
	public final int NIGHTMODE_MASK_COLOR = 0x80000000;
	private Drawable mMask;
	private boolean mIsDayMode = true;

    /**
     * Created in the constructor, registered in show() and set to null in dismiss(); show()
     * recreates it when null so a dialog shown again gets a new listener.
     */
    QBDownloadListener mQbDownloadListener = null;
    /**
     * Bound to the main looper so that download callbacks touching views run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());


	public TBSBlockDialog(Context context,Context resContext)
	{
		super(context);
		mContext = context;
		mResContext = resContext;
		// The dialog is 84% of the shorter screen side, e.g. a 1080x1920 screen gives min 1080 and
		// a width of (int)(1080 * 0.84f) = 907 px, applied in show().
		int min = Math.min(GdiMeasureImpl.getScreenWidth(mContext.getApplicationContext()),GdiMeasureImpl.getScreenHeight(mContext.getApplicationContext()));
		mDlgWidth = (int) (min * 0.84f);

		// Android requires window features to be requested before setContentView, which initUI
		// calls, so this must stay ahead of initUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 去除默认背景

		// Neither outside touches nor the back key cancel the dialog; back presses go to the
		// onBackPressed override instead.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		// initUI must run first because initProgress and the download listener both use mTvArcBtn,
		// which it creates.
		initUI();
		initProgress();
        initDownloadListener();
	}
	@Override
	public void show() {

		Window window = getWindow();
		// Width and height are set on the window attributes before super.show() so the first
		// layout already uses the computed width.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = mDlgWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);


		// initUI always creates mIvBanner and mTvActBtnLP, so in practice this raises the action
		// button from 36dp to 42dp only when the title or the description is empty.
		if((TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mDesc)|| mIvBanner == null) && mTvActBtnLP != null){
			mTvActBtnLP.height = MidPageUtils.dp2px(42);
		}

		// A failure in super.show() is printed and swallowed, and the listener below is still
		// registered.
		try {
			super.show();
		}catch (Throwable e){
			e.printStackTrace();
		}

        if (mQbDownloadListener == null) {
            initDownloadListener();
        }
        QBFileDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
	}

	@Override
	public void dismiss() {

        // Unregistering and dismissing happen only when the constructor's context and the dialog's
        // context share one application context; otherwise both steps are skipped, yet the field
        // is still cleared and the page still notified.
        if(mContext != null && getContext() != null &&
           (mContext.getApplicationContext()) == getContext().getApplicationContext()) {
            if(mQbDownloadListener != null){
                QBFileDownloadManager.getInstance().unregisterQBDownloadListener(mQbDownloadListener);
            }
            try {
                super.dismiss();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        // Runs on every call, so each dismiss() sends another "closeDialog" to the page.
        mQbDownloadListener = null;
        notifyToWeb("closeDialog");
    }

	private String mCallbackId = null;

    /**
     * Builds {"ret": state} and hands the JSONObject to callJs, which appends it through toString;
     * nothing happens when no callback is registered, and a JSONException ends the call silently.
     */
    private void notifyToWeb(String state) {
	    if(!TextUtils.isEmpty(mCallbackId)) {
            Log.e("timeline","dismissNotifyToWeb: " + System.currentTimeMillis());
            JSONObject rs = new JSONObject();
            try {
                rs.put("ret",  state);
            } catch (JSONException e2) {
                return;
            }
            callJs(mCallbackId, rs);
        }
    }

    /**
     * Seeds the button only when no silent download is running: 100 when the package is already
     * downloaded, otherwise the current progress; setProgress applies it only when the button's
     * style is 11.
     */
    private void initProgress(){
		if (QBFileDownloadManager.getInstance().isSilentDownloading() == false){
			if (QBFileDownloadManager.getInstance().isQBDownloaded()) {
				setProgress(100);
			} else {
				setProgress(QBFileDownloadManager.getInstance().getQBDownloadProgress());
			}
		}
	}

    private void initDownloadListener(){
        mQbDownloadListener = new QBDownloadListener() {
            @Override
            public void onDownloadStart(boolean isSlient) {
                // Unlike the other callbacks, this one sets the button text directly instead of
                // posting to mHandler.
                LogManager.logL3('m', 2000, "%s","onDownloadStart isSlient: " + isSlient);
                mTvArcBtn.setText(mActStatus1);
            }

            @Override
            public void onDownloadProgress(final boolean isSlient, final int progress) {
                LogManager.logL3('m', 2000, "%s","onDownloadProgress isSlient: " + isSlient + ", progress: " + progress);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only non-silent progress in 1..100 is shown; e.g. 0 is ignored, while 50
                        // first switches the button to style 11 so that setProgress takes effect,
                        // then shows 50.
                        if (isSlient == false && progress > 0 && progress <= 100) {
                            if (getArcBtnType() != 11) {
                                setArcBtnType(11);
                            }
                            setProgress(progress);
                            // At 100 the action text replaces the status text and the dialog
                            // closes.
                            if (progress == 100) {
                                mTvArcBtn.setText(mAct);
								TBSBlockDialog.this.dismiss();
							}
                        }
                    }
                });
            }

            @Override
            public void onDownloadPause(boolean isSlient, int progress) {

            }

            @Override
            public void onDownloadResume(boolean isSlient, int progress) {

            }

            @Override
            public void onDownloadFailed(boolean isSlient, Bundle report) {
				// Failure dismisses without touching the progress.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TBSBlockDialog.this.dismiss();
					}
				});
            }

            @Override
            public void onDownloadSucess(boolean isSlient, String path, Bundle report) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
						// Success forces the bar to 100 before dismissing.
						setProgress(100);
						TBSBlockDialog.this.dismiss();
                    }
                });
            }
        };
	}

	/**
	 * Children are added in display order for the vertical layout: banner container, title,
	 * description, action button, exit button, footer.
	 */
	private void initUI()
	{
		rootView = new LinearLayout(mContext){
			@Override
			protected void dispatchDraw(Canvas canvas) {
				// The mask is drawn after the children so that the night overlay also covers them.
				super.dispatchDraw(canvas);

				//night
				if(!mIsDayMode){
					if(mMask == null) {
						mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
					}
					// Created once, then resized to the current view size on every draw.
					mMask.setBounds(0, 0, getWidth(), getHeight());
					mMask.draw(canvas);
				}
			}
		};
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);
		rootView.setWillNotDraw(false);
		setContentView(rootView);
		// White fill with 4dp rounded corners as the dialog background.
		mGd.setColor(0xffffffff);

		mGd.setCornerRadius(MidPageUtils.dp2px(4));
		rootView.setBackgroundDrawable(mGd);

		UIUtils.dp2px(296,mContext);
		UIUtils.dp2px(144,mContext);
		int iconLen = UIUtils.dp2px(24,mContext);//宽高都是24
		mBannerContain = new FrameLayout(mContext);
		// The banner container fills the leftover height through its weight of 1; setFooter may
		// pin it to 144dp instead.
		LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
		contentlp.gravity = Gravity.TOP;
		contentlp.bottomMargin = UIUtils.dp2px(24,mContext);
		rootView.addView(mBannerContain,contentlp);

        mIvBanner = new RoundImageView(mContext);
		FrameLayout.LayoutParams ivBannerLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mIvBanner.setLayoutParams(ivBannerLP);
		mIvBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setCloseClickListener(null);

        // Hidden until setBanner or setBannerResourceId supplies an image.
        mIvBanner.setVisibility(View.GONE);
        mBannerContain.addView(mIvBanner);

        mIvClose = new ImageView(mContext);
        FrameLayout.LayoutParams ivCloseLP = new FrameLayout.LayoutParams(iconLen,iconLen);
        ivCloseLP.setMargins(0,UIUtils.dp2px(8,mContext),UIUtils.dp2px(8,mContext),0);
        ivCloseLP.gravity = Gravity.RIGHT|Gravity.TOP;
        mIvClose.setLayoutParams(ivCloseLP);
        mIvClose.setImageDrawable(UIUtils.addStateDrawable(x5_midpage_block_dlg_close_normal,x5_midpage_block_dlg_close_pressed,x5_midpage_block_dlg_close_pressed));
		// Must follow the creation of mIvClose; the earlier call returns without effect because
		// mIvClose is still null there.
		setCloseClickListener(null);
        mBannerContain.addView(mIvClose);

        int hor_padding = UIUtils.dp2px(24,mContext);


        mTvTitle = new TextView(mContext);
        LinearLayout.LayoutParams tvTitleLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitleLP.bottomMargin = UIUtils.dp2px(16,mContext);
        mTvTitle.setLayoutParams(tvTitleLP);
        mTvTitle.setPadding(hor_padding,0,hor_padding,0);
        mTvTitle.setGravity(Gravity.CENTER);
        // The size is given in pixels converted from dp, so the user's font scale does not enlarge
        // it.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.dp2px(18,mContext));
        mTvTitle.setTextColor(0xff242424);
        mTvTitle.setText(mTitle);
		mTvTitle.setIncludeFontPadding(false );
		mTvTitle.setLineSpacing((float) UIUtils.dp2px(7, getContext()), 1);
        rootView.addView(mTvTitle);

        mTvDesc = new TextView(mContext);
        LinearLayout.LayoutParams tvDescLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvDesc.setLayoutParams(tvDescLP);
        mTvDesc.setPadding(hor_padding,0,hor_padding,0);
        mTvDesc.setGravity(Gravity.CENTER);
        mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.dp2px(14,mContext));
        mTvDesc.setTextColor(0xff8f8f8f);
        mTvDesc.setText(mDesc);
		mTvDesc.setLineSpacing((float) UIUtils.dp2px(6, getContext()), 1);
		// Stays hidden until setDesc gets non-empty text.
		mTvDesc.setVisibility(View.GONE);//默认设置不可见
        rootView.addView(mTvDesc);

		mTvArcBtn = new QBStyledButtonView(mContext, 7);
		int arcHeight = MidPageUtils.dp2px(36);
        mTvActBtnLP= new LinearLayout.LayoutParams(MidPageUtils.dp2px(248), arcHeight);
		mTvActBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
		mTvActBtnLP.topMargin = MidPageUtils.dp2px(24);
		// The action button has a 32dp bottom margin when it is last and 16dp when the exit button
		// follows it.
		if(!mIsShowExitBtn) {
			mTvActBtnLP.bottomMargin = MidPageUtils.dp2px(32);
		}else {
			mTvActBtnLP.bottomMargin = MidPageUtils.dp2px(16);
		}
      	mTvArcBtn.setLayoutParams(mTvActBtnLP);
      	mTvArcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.dp2px(14,mContext));
      	mTvArcBtn.setText(mAct);
		rootView.addView(mTvArcBtn);

		// The exit button is hidden by default; a click dismisses the dialog and then asks the mid
		// page to close from the native side.
		mTvExitBtn = new QBStyledButtonView(mContext, 8);
		LinearLayout.LayoutParams tvExitBtnLP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(248), MidPageUtils.dp2px(42));
		tvExitBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
		tvExitBtnLP.topMargin = MidPageUtils.dp2px(0);
		tvExitBtnLP.bottomMargin = MidPageUtils.dp2px(32);
		mTvExitBtn.setLayoutParams(tvExitBtnLP);
		mTvExitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));
		mTvExitBtn.setText("退出");
		mTvExitBtn.setVisibility(View.GONE);
		mTvExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBSBlockDialog.this.dismiss();
				if(MidPageController.mMidPage != null){
					MidPageController.mMidPage.closeDialog("fromNativeCall", true);
				}
			}
		});
		rootView.addView(mTvExitBtn);

       	mTvFooter = new TextView(mContext);
		LinearLayout.LayoutParams tvFooterLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		tvFooterLP.bottomMargin = UIUtils.dp2px(16,mContext);
		tvFooterLP.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		mTvFooter.setLayoutParams(tvFooterLP);
        mTvFooter.setGravity(Gravity.CENTER);
        mTvFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.dp2px(8,mContext));
        mTvFooter.setTextColor(Color.RED);
        mTvFooter.setText(mFooter);
	   // Hidden until setFooter gets non-empty text.
	   mTvFooter.setVisibility(View.GONE);
        rootView.addView(mTvFooter);

	}


	public void setIsShowExitBtn(boolean isShowExitBtn) {
		mIsShowExitBtn = isShowExitBtn;
		// Edits the action button's existing layout params in place instead of setting new ones.
		mTvActBtnLP.bottomMargin = MidPageUtils.dp2px(isShowExitBtn ? 16 : 32);
		mTvExitBtn.setVisibility(isShowExitBtn ? View.VISIBLE : View.GONE);
	}

	public void setBannerResourceId(int resId){
		mIvBanner.setImageResource(resId);
		if(mIvBanner.getVisibility() != View.VISIBLE) {
			mIvBanner.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A null drawable is ignored and leaves the banner as it was.
	 */
	public void setBanner(Drawable drawable){
		if(drawable != null) {
			mIvBanner.setImageDrawable(drawable);
			if(mIvBanner.getVisibility() != View.VISIBLE) {
				mIvBanner.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * An empty title hides the view; a later non-empty title sets text and gravity but does not
	 * make it visible again. mTitle is kept for the button-height check in show().
	 */
	public void setTitle(String title,int align_type){
		if(!TextUtils.isEmpty(title)) {
			mTitle = title;
			mTvTitle.setText(mTitle);
			mTvTitle.setGravity(align_type);
		}else {
			mTitle = title;
            mTvTitle.setVisibility(View.GONE);
        }
	}

	public void setTitle(String title){
		setTitle(title, Gravity.CENTER);
	}

	/**
	 * Empty text hides the view but keeps the previous mDesc, which show() still checks.
	 */
	public void setDesc(String desc,int align_type){
		if (TextUtils.isEmpty(desc) == true) {
			setDescEnable(false);
		}else {
			mDesc = desc;
			mTvDesc.setText(mDesc);
			mTvDesc.setGravity(align_type);
			setDescEnable(true);
		}
	}
	public void setDesc(String desc){
		setDesc(desc, Gravity.CENTER);
	}
	/**
	 * Empty text is ignored. A visible banner has its container pinned to 144dp so the footer fits
	 * below the other views.
	 */
	public void setFooter(String legal){
		if(!TextUtils.isEmpty(legal)) {
			mFooter = legal;
			mTvFooter.setText(mFooter);
			if(mTvFooter.getVisibility() != View.VISIBLE){
				mTvFooter.setVisibility(View.VISIBLE);
			}

			//调整bannercontainer高度
			if(mIvBanner.getVisibility() != View.GONE) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBannerContain.getLayoutParams();
				lp.height = UIUtils.dp2px(144, mContext);
				mBannerContain.setLayoutParams(lp);
			}
		}
	}
	public void setAct(String act){
		// Stored so that the button can return to this text when progress reaches 100.
		mAct = act;
		mTvArcBtn.setText(mAct);
	}

	public void setDescEnable(boolean flag){

		if(flag){
			mTvDesc.setVisibility(View.VISIBLE);
		}else{
			mTvDesc.setVisibility(View.GONE);
		}
	}
	public void setReport(Bundle bou){
		mBouBundle = bou;
	}
	/**
	 * A custom listener replaces the default and drops it; null installs the default, created
	 * once, which dismisses and records "AWTQB117_" plus the function id. Bundle.getString returns
	 * null for a missing key, which gives "AWTQB117_null".
	 */
	public void setCloseClickListener(android.view.View.OnClickListener listener){
		if (mIvClose != null) {
			if(listener != null){
				mIvClose.setOnClickListener(listener);
				mDefCloseClickListener = null;
			}else {
				if (mDefCloseClickListener == null) {
					mDefCloseClickListener = new android.view.View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							TBSBlockDialog.this.dismiss();
							if (mBouBundle != null) {
								String functionid = mBouBundle.getString("param_key_functionid");
								TBSStatManager.getInstance().userBehaviorStatistics("AWTQB117_" + functionid);
							}
						}
					};
				}
				mIvClose.setOnClickListener(mDefCloseClickListener);
			}
		}

	}

	public void setActClickListener(android.view.View.OnClickListener listener){
		if(mTvArcBtn != null){
			mTvArcBtn.setOnClickListener(listener);
		}
	}

	/**
	 * Only stores the flag; it is read on the root view's next dispatchDraw.
	 */
	public void setIsDayMode(boolean isDayMode){
		mIsDayMode = isDayMode;
	}

	public void setProgress(int progress) {
		// Progress is applied only to a button in style 11, which the download listener sets on
		// its first visible update.
		if(mTvArcBtn.getStyle() == 11) {
			LogManager.logL3('m', 2000, "%s", "setProgress: " + progress + "this:" + this);
			mTvArcBtn.setProgress(progress);

			mTvArcBtn.getBackground();
			//彻底刷新背景颜色
			mTvArcBtn.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			mTvArcBtn.setBackgroundDrawable(TESResources.getDrawable("uifw_hollow_blue_button_bg"));
			mTvArcBtn.invalidate();
		}
    }
    public int getArcBtnType(){
		if(mTvArcBtn == null){
			// Returns 1 when the button does not exist yet.
			return 1;
		}else{
			return mTvArcBtn.getStyle();
		}
	}
    public void setArcBtnType(int type){
		if(mTvArcBtn != null){
			mTvArcBtn.setStyle(type);
		}
	}
    @Override
    public void onBackPressed() {
        dismiss();
        if(mBouBundle != null) {
            String functionid = mBouBundle.getString("param_key_functionid");
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB118_" + functionid);
        }
    }

	/**
	 * Name of the JavaScript function notifyToWeb calls; null or empty turns notifications off.
	 */
	public void registerCallback(String callback) {
			mCallbackId = callback;
	}

	/**
	 * Builds "javascript:(func).call(this,args)", e.g. func "cb" with {"ret":"closeDialog"} gives
	 * javascript:(cb).call(this,{"ret":"closeDialog"}); String arguments are wrapped in single
	 * quotes and others appended through toString.
	 */
	private void callJs(String func, Object... params) {StringBuilder js = new StringBuilder();

		js.append("javascript:")
				.append("(")
				.append(func)
				.append(")")
				.append(".call(this");

		int paramNumber = params.length;
		for (int i = 0; i < paramNumber; i++) {
			js.append(",");
			if (params[i] instanceof String) {
				js.append("'");
				js.append(((String) params[i]).replaceAll("'","'"));
				js.append("'");
			} else {
				js.append(params[i]);
			}
		}
		js.append(")");
		if(MidPageController.getInstance().getWindowManager() != null){
			MidPageWebView webview = null;

			// The call goes to the home view when the mid page is on its home page, otherwise to
			// the current web view; with no window manager or view nothing is loaded.
			if(MidPageController.mMidPage != null && MidPageController.mMidPage.isHomePage() == true){
				Log.e("timeline","js: " + js);
				Log.e("timeline","homepage");
				webview = MidPageController.getInstance().getWindowManager().getHomeView();
			}else{
				webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
			}
			if(webview != null) {
				webview.loadUrl(js.toString());
			}
		}
	}

	/**
	 * Draws its drawable with 4dp rounded corners, stretched to the view's bounds; the drawable
	 * must be a BitmapDrawable because it is cast directly.
	 */
	public class cornerImageView extends ImageView{

		public cornerImageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Drawable drawable = getDrawable();
			if (drawable != null){
				Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
				// A new rounded bitmap is built on every draw.
				Bitmap b = getRoundBitmap(bm, MidPageUtils.dp2px(4));

				Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
				Rect dst = new Rect(0, 0, getWidth(), getHeight());
				mPaint.reset();
				canvas.drawBitmap(b, src, dst, mPaint);
			}
			else {
				super.onDraw(canvas);
			}
		}

		/**
		 * Paints an opaque rounded rectangle on a transparent ARGB bitmap, then draws the source
		 * with SRC_IN so only pixels inside the rectangle remain; the paint colour matters only
		 * for its full alpha.
		 */
		private Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
					.getHeight());
			final RectF rectF = new RectF(rect);

			mPaint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			mPaint.setColor(0xff424242);

			bitmap.getWidth();
			canvas.drawRoundRect(rectF, radius, radius, mPaint);// 通过制定的 rect
			// 画一个圆角矩形，
			// 当 rx 和 ry
			// 都等于 0 时没有圆角效果,等于宽高的一半时,画出来的是个椭圆

			// 设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Source and destination rectangles are equal, so no scaling happens here; onDraw does
			// the scaling to the view size.
			canvas.drawBitmap(bitmap, rect, rect, mPaint);

			return output;
		}
	}
}
