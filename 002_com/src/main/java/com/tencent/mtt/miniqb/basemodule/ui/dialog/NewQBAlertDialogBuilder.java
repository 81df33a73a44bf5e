package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * Builder for {@link NewQBAlertDialog}.
 */
public class NewQBAlertDialogBuilder {
    private String mTitle;
    private int mTitleTextSize = 0;
    private String mPositiveString;
    private String mNegativeString;
    private String mAddedString;
    /**
     * Style codes are passed to NewQBAlertDialog unchanged. Their meaning is defined there, not
     * here.
     */
    private int mNegativeStyle = 3;
    private int mPositiveStyle = 1;
    private int mAddedStyle = 3;

    /**
     * A null or empty message adds no content area.
     */
    private String mMessage = "";
    private DialogInterface.OnDismissListener mOnDismissListener;

    private View.OnClickListener mButtonClickListener;
    private boolean mCanFocus = true;
    private boolean mLastLineCenter = true;
    private boolean mTileBold = false;

    private Context mContext;
    private NewQBAlertDialog.BackGroundStyle mBackGroundStyle = NewQBAlertDialog.BackGroundStyle.WHITE_WITHOUT_HEADER;
    /**
     * Passed to NewQBAlertDialog as is.
     */
    private byte mTitleType = 0x65;
    private int mTitleMinHeight = -1;


    public NewQBAlertDialogBuilder() {
        // The host activity is captured once, here. Resource-id setters resolve their strings
        // against it right away, so they need a host activity to exist when the builder is
        // constructed.
        mContext = BaseUiManager.getInstance().getHostActivity();
    }


    public void setTitleMinHeight(int minHeight) {
        this.mTitleMinHeight = minHeight;
    }

    public void setTitleType(byte type) {
        this.mTitleType = type;
    }

    public void setBackGroundStyle(NewQBAlertDialog.BackGroundStyle style) {
        this.mBackGroundStyle = style;
    }

    /**
     * Set the title using the given resource id.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NewQBAlertDialogBuilder setTitle(int titleId) {
        // The string is resolved now, not when the dialog is created.
        return setTitle(mContext.getResources().getString(titleId));
    }

    /**
     * Set the title displayed in the {@link NewQBAlertDialog}.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NewQBAlertDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NewQBAlertDialogBuilder setTitleTextSize(int titleSize) {
        mTitleTextSize = titleSize;
        return this;
    }

    /**
     * Set the message to display using the given resource id.
     *
     * @param message_id the resource id within the application's resources of the text to be displayed
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NewQBAlertDialogBuilder setMessage(int message_id) {
        return setMessage(mContext.getResources().getString(message_id));
    }

    /**
     * Set the message to display.
     *
     * @param message the text to be displayed
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NewQBAlertDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * Set the positive button's text.
     *
     * @param ok_text the string of result in button
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setPositiveButton(String ok_text) {
        mPositiveString = ok_text;
        return this;
    }

    public NewQBAlertDialogBuilder setPositiveButton(String ok_text, int styleType) {
        mPositiveString = ok_text;
        mPositiveStyle = styleType;
        return this;
    }

    /**
     * Set the negative button's text.
     *
     * @param cancel_text the string of result in button
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setNegativeButton(String cancel_text, int negativeStyle) {
        mNegativeString = cancel_text;
        mNegativeStyle = negativeStyle;
        return this;
    }

    /**
     * Set the negative button's text.
     *
     * @param cancel_text the string of result in button
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setNegativeButton(String cancel_text) {
        // Keeps whatever negative style was set before, or the default.
        mNegativeString = cancel_text;
        return this;
    }

    public NewQBAlertDialogBuilder setAddButton(String add_text) {
        mAddedString = add_text;
        return this;
    }

    public NewQBAlertDialogBuilder setAddButton(String add_text, int styleType) {
        mAddedString = add_text;
        mAddedStyle = styleType;
        return this;
    }

    /**
     * Same as #setPositiveButton, with resource id instead of string.
     *
     * @param ok_id the resource id of string to be displayed in button
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setPositiveButton(int ok_id) {
        setPositiveButton(mContext.getResources().getString(ok_id));
        return this;
    }

    public NewQBAlertDialogBuilder setPositiveButton(int ok_id, int styleType) {
        setPositiveButton(mContext.getResources().getString(ok_id), styleType);
        return this;
    }

    /**
     * Same as #setNegativeButton, with resource id instead of string.
     *
     * @param cancel_id the resource id of string to be displayed in button
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setNegativeButton(int cancel_id) {
        setNegativeButton(mContext.getResources().getString(cancel_id));
        return this;
    }

    public NewQBAlertDialogBuilder setNegativeButton(int cancel_id, int styleType) {
        setNegativeButton(mContext.getResources().getString(cancel_id), styleType);
        return this;
    }

    /**
     * Set the listener to be called when one of the buttons is pressed.
     *
     * @param mtt_control_btn_cl the listener to fire
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setMttCtrlButtonClickListener(View.OnClickListener mtt_control_btn_cl) {
        mButtonClickListener = mtt_control_btn_cl;
        return this;
    }

    /**
     * Set the callback which be call when alert dialog is dismissed.
     *
     * @param onDismissListener the callback which will be called when dismiss
     * @return This Builder object to allow for chaining of calls to setter methods
     */
    public NewQBAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    public NewQBAlertDialogBuilder setCanFocus(boolean canFocus) {
        this.mCanFocus = canFocus;
        return this;
    }

    public NewQBAlertDialogBuilder setLastLineCenter(boolean b) {
        this.mLastLineCenter = b;
        return this;
    }

    public NewQBAlertDialogBuilder setTitleBold(boolean b) {
        this.mTileBold = b;
        return this;
    }

    private boolean mGoDismissed = true;

    public NewQBAlertDialogBuilder setGoDismissed(boolean goDismissed) {
        this.mGoDismissed = goDismissed;
        return this;
    }

    /**
     * Uses the current host activity, not the one captured by the constructor. Returns null when
     * there is none.
     */
    public NewQBAlertDialog create() {
        Context nContext = BaseUiManager.getInstance().getHostActivity();
        if (nContext == null) return null;
        return create(nContext);
    }

    /**
     * Every builder field is applied. The message, if any, gets the theme color c1 and the
     * textsize_16 dimension. The listener, title bold and title size are set after construction.
     */
    public NewQBAlertDialog create(Context context) {
        NewQBAlertDialog mainController = new NewQBAlertDialog(context, mTitle, mPositiveString, mPositiveStyle, mNegativeString, mNegativeStyle, mAddedString, mAddedStyle, mBackGroundStyle, mCanFocus, mTitleType, mTitleMinHeight);
        mainController.setLastLineCenter(mLastLineCenter);

        if (!TextUtils.isEmpty(mMessage)) {
            mainController.addToContentArea(mMessage, TESResources.getColor("x5_midpage_theme_common_color_c1"), TESResources.getDimensionPixelSize("textsize_16"));
        }
        // set Listener
        mainController.setBtnListener(mButtonClickListener);
        mainController.setOnDismissListener(mOnDismissListener);
        mainController.setTitleBold(mTileBold);
        mainController.setTitleTextSize(mTitleTextSize);

        return mainController;
    }

    /**
     * Creates a {@link NewQBAlertDialog} with the arguments supplied to this builder and
     * shows the dialog.
     */
    public NewQBAlertDialog show() {
        // Returns null without showing anything when there is no host activity.
        Context context = BaseUiManager.getInstance().getHostActivity();
        NewQBAlertDialog dialog = null;
        if (context == null) {
            dialog = null;
        } else {
            dialog = create(context);
            dialog.show();
        }

        return dialog;
    }


}
