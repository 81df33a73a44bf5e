/*
 * A confirm/cancel alert dialog whose content is one password field. Its title, buttons and hint
 * come from resources. Each text change is stored in mInputText and enables OK only while the text
 * is non-empty. OK (button id 100) or the keyboard's Done action runs commandOk, and Cancel (id
 * 101) runs commandCancel; each notifies the IIputTextMessageBoxHandler, hides the soft keyboard
 * and dismisses. The first Back press notifies cancel and dismisses. Showing the dialog posts a
 * delayed runnable that focuses the field and selects its text.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.MttCtrlInputNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.MttCtrlInputTextChangedListenerNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class MttInputTextDialog extends NewQBAlertDialog implements DialogInterface.OnKeyListener,
		EditTextViewBaseNew.OnEditorActionListener, MttCtrlInputTextChangedListenerNew {

	/**
	 * May be null; commandOk and commandCancel then skip notifying it.
	 */
	private IIputTextMessageBoxHandler mHandler = null;
	protected final int mEditBoxHeight = UIResourceDimen.dip2px(48);
	public MttCtrlInputNew mPwdEditText = null;
	/**
	 * Latest text reported by OnTextChanged, returned by getText. The handler runs before dismiss,
	 * so it can still read this value.
	 */
	String mInputText = "";
	/**
	 * Arbitrary object a caller attaches through setContentObject; the dialog itself never reads
	 * it.
	 */
	private Object mContentObject = null;
	QBLinearLayout mContentView = null;
	QBFrameLayout mRoot = null;
	/**
	 * Created without an explicit looper, so it posts to the looper of the thread that constructs
	 * the dialog, and that thread needs one.
	 */
	Handler mUiHandler = new Handler();
	
	/**
	 * Posted from show so the field is already in the window when it requests focus, selects all
	 * its text and is activated.
	 */
	Runnable showRunnable = new Runnable() 
	{
		@Override
		public void run() {
			
			mPwdEditText.requestFocused();
			mPwdEditText.selectAll();
			mPwdEditText.active();
		}
	};

	public MttInputTextDialog(Context context, IIputTextMessageBoxHandler handler) {
		super(context,TESResources.getString("reader_pdf_encrpyted_title_txt"),TESResources.getString("ok"),TESResources.getString("cancel"));
		mHandler = handler;
		setBottomBtnStyle(1, 3);
		setTitleTextSize(UIResourceDimen.dip2px(16));
		setTitleColr(TESResources.getColor("theme_dialog_title_text"));
		initialTitleView();
		initialContentView();
		// The field starts empty, so OK starts disabled until OnTextChanged sees text.
		setRightBtnEnable(false);
		setNeedContentSpace(false);
	}

	@Override
	protected void init(String title, String positiveBtn, int positiveBtnColor, 
			String negativeBtn, int negativeBtnColor, String addedBtn,
			int addBtnColor, NewQBAlertDialog.BackGroundStyle bkg, boolean canFocus, byte titleType, int titleMinHeight) {
		
		// Set before delegating so the height limit is already in place while the base init builds
		// the dialog.
		setDialogMaxHeightParam((float) 0.5);
		super.init(title, positiveBtn ,positiveBtnColor, negativeBtn, negativeBtnColor, addedBtn, addBtnColor, bkg, canFocus,
				titleType, titleMinHeight);
	}
	
	public void setContentObject(Object contentObject)
	{
		mContentObject = contentObject;
	}
	public Object getContentObject()
	{
		return mContentObject;
	}
	
	public void setBgColor(int bgColor)
	{
		setDialogBgColor(bgColor);
	}
	public void showError()
	{
	}

	/**
	 * Despite the parameter name, this enables or disables the positive button. Enabling also
	 * reapplies bottom button style 1, 3; disabling only disables.
	 */
	void setRightBtnEnable(boolean visible)
	{
		if (visible)
		{
			getPositiveBtn().setEnabled(visible);
			setBottomBtnStyle(1, 3);
		}
		else
		{
			getPositiveBtn().setEnabled(visible);
		}
	}

	/**
	 * 设置标题栏高度和样式
	 */
	private void initialTitleView()
	{
		
		setTitleHeight(UIResourceDimen.dip2px(68));
		if (mTitle != null)
		{
			mTitle.setPadding(0, 0, 0, UIResourceDimen.dip2px(13));
		}
	}
	
	private void initialContentView()
	{
		/**
		 * 添加item到内容区域
		 */
		int height = UIResourceDimen.dip2px(68);
		
		QBFrameLayout mFrame = new QBFrameLayout(getContext());
		mPwdEditText = createEditText();	
		mPwdEditText.setPadding(0, 0, 0, 0);
		mFrame.addView(mPwdEditText);
		// The frame is 68dp tall and holds the 33dp field at its top with 22dp side margins.
		mFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		addToContentArea(mFrame);
		setCancelable(true);
		setOnKeyListener(this);
		setBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				LogUtils.d("MINIQBfile", "MttInputTextDialog:id=" + v.getId());
				switch (v.getId()) {
				// Matches the bottom button ids 100 (OK) and 101 (Cancel); any other id is
				// ignored.
				case 100: // 确定按钮
				{
					commandOk();
				}
					break;
				case 101: // 取消按钮
				{
					commandCancel();
				}
					break;					
				default:
					break;
				}
			}
		});
		setCustomContentMinHeight(UIResourceDimen.dip2px(34));
	}	

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Acts only on the first ACTION_DOWN of Back; auto-repeats fall through. Returning true
		// consumes the event after notifying cancel and dismissing.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			mHandler.commandHandlerCancel();
			dismiss();
			return true;
		}
		return false;
	}

	protected MttCtrlInputNew createEditText()
	{
		MttCtrlInputNew editText = new MttCtrlInputNew(
				getContext());
		editText.setEditTextColor(TESResources.getColor("theme_common_color_item_text"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIResourceDimen.dip2px(33));
		editText.setBgTextFontSize(UIResourceDimen.dip2px(15));
		lp.setMargins(UIResourceDimen.dip2px(22), 0, UIResourceDimen.dip2px(22), 0);
		lp.gravity = Gravity.TOP;
		editText.setLayoutParams(lp);
		editText.setEnabled(true);
		editText.setTextFontSize(UIResourceDimen.dip2px(16));
		
		editText.setHintTextColor(TESResources.getColor("miniqb_dialog_hint_text_color"));
		editText.setBackgroundNormalIds("theme_adrbar_inputbox_bkg_normal", "theme_common_color_transparent");
		// Typed characters are masked, and an empty field shows the hint text.
		editText.enablePasswordInputType();
		editText.setIsKeyUpLoseFocus(true);
		editText.setText("");
		editText.setHintText(TESResources.getString("reader_encrpyted_hint_txt"));
		editText.setTextChangedListener(this);
		// Lets the keyboard's Done action reach onEditorAction and submit.
		editText.getEditTextView().setEditorActionListener(this);
		return editText;
	}

	public String getText() {
		return mInputText;
	}
	
	@Override
	public void OnTextChanged(MttCtrlInputNew mttCtrlInputNew, String text)
	{
		mInputText = text;	
		// TextUtils.isEmpty treats both null and "" as empty, which keeps OK disabled.
		if (TextUtils.isEmpty(text))
		{
			setRightBtnEnable(false);		
		}
		else
		{
			setRightBtnEnable(true);	
		}
	}
	
	void commandOk()
	{
		if(mHandler != null)
		{
			mHandler.commandHandler();
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(   
		        Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null)
		{
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. The window token comes from whichever
			// view currently has focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
		dismiss();
	}
	
	void commandCancel()
	{
		if(mHandler != null)
		{
			mHandler.commandHandlerCancel();
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(   
		        Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		// The fixed 500 ms delay gives the window time to appear before the field is focused.
		mUiHandler.postDelayed(showRunnable, 500);
	}
	
	/**
	 * The same as show, but the caller chooses the delay before the field is focused.
	 */
	public void showWithRunnableDelayed(long delayMillis) {
		super.show();
		mUiHandler.postDelayed(showRunnable, delayMillis);
	}

	/**
	 * commandHandler runs on confirm; commandHandlerCancel runs on Cancel or Back.
	 */
	public interface IIputTextMessageBoxHandler
	{
		void commandHandler();
		void commandHandlerCancel();
	}

	@Override
	public boolean onEditorAction(EditTextViewBaseNew v, int actionId, KeyEvent event) {
		// Only IME_ACTION_DONE submits. Any other action returns false so the editor handles it by
		// default.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			commandOk();
			return true;
		}
		return false;
		
	}
}
