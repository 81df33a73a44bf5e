/*
 * A text note whose content is a TextView showing an IMGText's string and color. Tapping the
 * content opens an IMGInputView on the current text, if the edit callback allows it. This view is
 * also the input view's callback: textEditDone copies the edited text back and hides the input,
 * and textEditCancel only hides it.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGEditTextViewCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGText;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.view.IMGInputView;

public class IMGTextNotesTextView extends IMGTextNotesView implements IMGEditTextViewCallback {
    private static final String TAG = "IMGTextNotesTextView";

    private TextView mTextView;

    private IMGText mText;

    private static final int PADDING = 16;

    /**
     * Text size in dip; static, so all notes start at the same size.
     */
    private static float mBaseTextSize = 28;

    public IMGTextNotesTextView(Context context) {
        this(context, null);
    }

    public IMGTextNotesTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGTextNotesTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInitialize(Context context) {
        super.onInitialize(context);
    }

    @Override
    public View onCreateContentView(final Context context) {
        // Runs from the superclass constructor through onInitialize, so it must not depend on
        // instance state set up in this class's own constructors.
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBaseTextSize);
        mTextView.setPadding(PADDING, PADDING, PADDING, PADDING);
        // Default text color, used until setText or textEditDone supplies one.
        mTextView.setTextColor(0xFFFD1B10);
        return mTextView;
    }

    @Override
    public void setText(IMGText text) {
        mText = text;
        // If the TextView does not exist yet or the text is null, the text is only stored.
        if (mText != null && mTextView != null) {
            mTextView.setText(mText.getText());
            mTextView.setTextColor(mText.getColor());
            // Resets the note's scale to 1, which also re-lays out the note around its content.
            setScale(1.f, false);
            invalidate();
        }
    }

    public IMGText getText() {
        return mText;
    }

    @Override
    public void onContentTap() {
        if (canShowInputTextView()) {
            Log.d(TAG, "onContentTap:" + getParent().getParent());
            // The editor starts from the current mText and reports back through textEditDone or
            // textEditCancel.
            final IMGInputView view = new IMGInputView(getContext(), this, mText);
            showInputTextView(view);
        }
    }

    @Override
    public void textEditDone(View view, IMGText text) {
        // The stored text is replaced even when null; the TextView is then left showing the old
        // text.
        mText = text;
        Log.d(TAG, "textEditDone");
        if (mText != null && mTextView != null) {
            mTextView.setText(mText.getText());
            mTextView.setTextColor(mText.getColor());
        }

        if (view != null) {
            hideInputTextView(view);
        }
    }

    @Override
    public void textEditCancel(View view) {
        Log.d(TAG, "textEditCancel");
        if (view != null) {
            hideInputTextView(view);
        }
    }
}
