/*
 * Wraps an inflated edit box and clear icon in a LinearLayout, and serves as its own TextWatcher
 * and click listener. Each text change is forwarded in full to callBack, and afterTextChanged
 * shows the clear icon only while text is present. Tapping the icon empties the box, which runs
 * the watcher again, so callBack receives an empty string and the icon hides.
 */
package com.garrevio.feportal.business.contact.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrevio.feportal.R;
import com.garrevio.feportal.component.view.IconFontTextView;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import shark.DisplayHelper;

@QAPMInstrumented
public class UserDefineEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

    private EditText mEdiText;
    private ImageView mImageView;
    public IconFontTextView mClearTextView;
    /**
     * Optional; when it is null, text changes are not reported.
     */
    public CallBack callBack;

    public UserDefineEditText(Context context) {
        super(context);
        initView();

    }

    public UserDefineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public UserDefineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Every constructor runs this. The layout is inflated without a parent and then attached via
     * addView, so it becomes this LinearLayout's single child with default layout params.
     */
    private void initView() {
        View userDefineView = View.inflate(getContext(), R.layout.user_definedet, null);
        mEdiText = (EditText) userDefineView.findViewById(R.id.user_define_et);
        // Removes the EditText's default background, including its underline.
        mEdiText.setBackground(null);
        mEdiText.addTextChangedListener(this);
        mClearTextView = (IconFontTextView) userDefineView.findViewById(R.id.id_clear_text);
        // setTextSize expects sp, so 30px is converted first; the resulting font size is 30 pixels
        // whatever the density.
        mClearTextView.setTextSize(DisplayHelper.px2sp(getContext(), 30));
        mClearTextView.setOnClickListener(this);
        // Hidden at the start because the box is empty; afterTextChanged toggles it from then on.
        mClearTextView.setVisibility(View.GONE);
        mClearTextView.setText(R.string.ic_font_clear);
        addView(userDefineView);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (callBack != null){
            // Sends the whole current text, not just the changed range.
            callBack.textChange(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0)
            mClearTextView.setVisibility(View.VISIBLE);
        else
            mClearTextView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Only the clear icon is registered with this listener; the id check still keeps any other
        // view from clearing the text.
        if (v.getId() == R.id.id_clear_text) {
            mEdiText.setText("");
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    public String getText() {
        return mEdiText.getText().toString();
    }

    public interface CallBack{
        void textChange(String key);
    }
}
