/*
 * Builds and shows a confirm/cancel dialog from a fixed layout. Callers chain the setters on an
 * instance from getInstance, then call init to create the dialog and copy the texts into its
 * views, then call show. Setters called after init do not reach the views, and show does nothing
 * before init. Both buttons route to onClick, which dismisses the dialog and then calls the
 * matching listener. The second init overload only creates a dialog from the caller's layout and
 * hands it back, without wiring any views.
 */
package com.garrevio.feportal.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevio.feportal.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import shark.QMUIDialog;

@QAPMInstrumented
public class DialogUtils implements View.OnClickListener {
    /**
     * Static and overwritten by every getInstance call, so init on any instance uses the context
     * from the latest call.
     */
    public static Context mContext;
    public static DialogUtils dialogUtils;

    public String mTitle;
    public String content_titel;
    public String content;
    public String confirm;
    public String cancelName;
    public QMUIDialog qmuiDialog;
    public ConfirmListener mConfirmListener;
    public CancelListener mCancelListener;
    public boolean isShowDeleteImage = true;
    public boolean isCancelButton = false;

    public DialogUtils setConfirmName(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public DialogUtils setTitel(String title) {
        this.mTitle = title;
        return this;
    }

    public DialogUtils setContentTitel(String content_titel) {
        this.content_titel = content_titel;
        return this;
    }

    public DialogUtils setContent(String content) {
        this.content = content;
        return this;
    }

    public DialogUtils setIsShowDeleteImage(Boolean isShowDeleteImage) {
        this.isShowDeleteImage = isShowDeleteImage;
        return this;
    }

    public DialogUtils setIsCancelButton(Boolean isCancelButton) {
        this.isCancelButton = isCancelButton;
        return this;
    }

    public DialogUtils setConfirmListener(ConfirmListener listener) {
        this.mConfirmListener = listener;
        return this;
    }

    public DialogUtils setCancelName(String cancelName) {
        this.cancelName = cancelName;
        return this;
    }

    public DialogUtils setCancelListener(CancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
        return this;
    }

    /**
     * Returns a new instance on every call rather than a shared one, and replaces both static
     * fields.
     */
    public static synchronized DialogUtils getInstance(Context context) {
        dialogUtils = new DialogUtils();
        mContext = context;
        return dialogUtils;
    }

    public void show() {
        if (qmuiDialog != null) {
            qmuiDialog.show();
        }
    }

    public DialogUtils init() {
        QMUIDialog.CustomDialogBuilder builder;
        builder = new QMUIDialog.CustomDialogBuilder(mContext);
        builder.mLayoutId = R.layout.home_dailog_layout;
        qmuiDialog = builder.setTitle("").create();
        TextView mTvTitel = qmuiDialog.findViewById(R.id.dialog_titel_name_tv);
        TextView mTvContent_titel = qmuiDialog.findViewById(R.id.dialog_content_titel_iv);
        TextView mTvContent = qmuiDialog.findViewById(R.id.dialog_content_tv);
        TextView mTvconfirm = qmuiDialog.findViewById(R.id.dialog_confirm_tv);
        TextView mTvcancle = qmuiDialog.findViewById(R.id.dialog_cancel_tv);

        // Empty texts leave the layout's own text in place; only the content title view is hidden
        // when its text is empty.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitel.setText(mTitle);
        }
        if (!TextUtils.isEmpty(content_titel)) {
            mTvContent_titel.setText(content_titel);
        } else {
            mTvContent_titel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            mTvContent.setText(content);
        }
        if (!TextUtils.isEmpty(cancelName)) {
            mTvcancle.setText(cancelName);
        }
        if (!TextUtils.isEmpty(confirm)) {
            mTvconfirm.setText(confirm);
        }
        if (isCancelButton) {
            mTvcancle.setVisibility(View.VISIBLE);
        } else {
            mTvcancle.setVisibility(View.GONE);
            // Without a cancel button, the confirm view gets a fixed pixel size of 240 by 90 with
            // a 30-pixel left margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(240, 90);
            layoutParams.setMargins(30, 0, 0, 0);
            mTvconfirm.setLayoutParams(layoutParams);
        }
        mTvconfirm.setOnClickListener(this);
        mTvcancle.setOnClickListener(this);
        // Back presses and outside touches cannot close the dialog, so only the two buttons
        // dismiss it.
        qmuiDialog.setCancelable(false);
        qmuiDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public QMUIDialog init(int layout) {
        QMUIDialog.CustomDialogBuilder builder = new QMUIDialog.CustomDialogBuilder(mContext);
        builder.mLayoutId = layout;
        // Uses the same builder steps as init(), but sets no texts or listeners; the caller looks
        // up its own views in the returned dialog.
        qmuiDialog = builder.setTitle("").create();
        qmuiDialog.setCancelable(false);
        qmuiDialog.setCanceledOnTouchOutside(false);
        return qmuiDialog;
    }

    @Override
    public void onClick(View view) {
        // The QAPM enter and exit calls bracket the whole handler, so new cases belong between
        // them.
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.dialog_cancel_tv:
                // Dismisses first, then calls the listener if one is set; with a null listener the
                // button only closes the dialog.
                if (qmuiDialog.isShowing()) {
                    qmuiDialog.dismiss();
                }
                if (mCancelListener != null)
                    mCancelListener.cancel();
                break;
            case R.id.dialog_confirm_tv:
                if (qmuiDialog.isShowing()) {
                    qmuiDialog.dismiss();
                }
                if (mConfirmListener != null)
                    mConfirmListener.confirm();
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    public interface ConfirmListener {
        void confirm();
    }

    public interface CancelListener {
        void cancel();
    }
}
