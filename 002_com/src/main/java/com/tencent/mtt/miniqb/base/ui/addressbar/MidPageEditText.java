/*
 * EditText for the address bar that handles cut, copy and paste itself, through the app's
 * ClipboardManager, when the host is one of a fixed set of apps and the clipboard preference is
 * on. Other hosts, a disabled preference, or a device whose manufacturer name contains "mi" fall
 * back to the platform's handling. paste and getTransformedText both act on the selection when the
 * field is focused and on the whole text otherwise.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.os.Build;
import android.text.method.TransformationMethod;
import android.widget.EditText;

import com.tencent.mtt.miniqb.base.ClipboardManager;
import com.tencent.mtt.miniqb.base.PreferenceManager;

public class MidPageEditText extends EditText{


    private Context mContext = null;

    public MidPageEditText(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Stays true for the menu ids handled here, so the platform never sees cut, copy or paste
        // on the custom path.
        boolean consumed = true;

        if(isThirdPartyApp(mContext) || !PreferenceManager.getInstance(mContext).isTbsClipBoardEnabled())
        {
            consumed = super.onTextContextMenuItem(id);
        }
        else
        {
            // The manufacturer name is lowercased and matched by substring.
            if(Build.MANUFACTURER.toLowerCase().contains("mi"))
            {
                consumed = super.onTextContextMenuItem(id);
            }
            else
            {
                switch (id) {
                    case android.R.id.cut:
                        // Copies the selection, or the whole text when unfocused, and then removes
                        // that same part from the field.
                        ClipboardManager.getInstance().setText(mContext, getTransformedText());
                        if (isFocused())
                        {
                            final int selStart = getSelectionStart();
                            final int selEnd = getSelectionEnd();
                            // Ordering and clamping the two ends handles a backward selection or a
                            // -1 index; for example, start 5 and end 2 delete the range 2 to 5.
                            getText().delete(Math.max(0, Math.min(selStart, selEnd)), Math.max(0, Math.max(selStart, selEnd)));
                        }
                        else
                        {
                            setText("");
                        }
                        break;
                    case android.R.id.copy:
                        ClipboardManager.getInstance().setText(mContext, getTransformedText());
                        // Setting the text to itself after copying, then placing the cursor at the
                        // end, leaves no selected range.
                        setText(getText());
                        if(getText() != null){
                            setSelection(getText().length());
                        }
                        setTextColor(0xff333333);
                        break;
                    case android.R.id.paste:
                        paste();
                        break;
                    default:
                        consumed = super.onTextContextMenuItem(id);
                        break;
                }
            }
        }

        return consumed;
    }

    /**
     * True when the application package is not one of seven fixed names. If reading the package
     * throws, for instance on a null context, the result stays false.
     */
    private boolean isThirdPartyApp(Context context)
    {
        boolean isThirdPartyApp = false;

        try
        {
            Context appContext = context.getApplicationContext();
            String pname = appContext.getPackageName();
            if( !pname.equals("com.tencent.mm") &&
                    !pname.equals("com.tencent.mtt") &&
                    !pname.equals( "com.tencent.mobileqq") &&
                    !pname.equals( "com.tencent.x5sdk.demo") &&
                    !pname.equals( "com.tencent.mtt.sdk.test") &&
                    !pname.equals( "com.tencent.tbs") &&
                    !pname.equals( "com.qzone") )
            {
                isThirdPartyApp = true;
            }
        }
        catch( Throwable e) {}

        return isThirdPartyApp;
    }

    /**
     * Replaces the range [min, max) with the clipboard text. For "abcdef" with a focused selection
     * running from 4 back to 2, the result is "ab" + clip + "ef"; when unfocused, the whole text
     * is replaced.
     */
    void paste()
    {
        int min = 0;
        int max = getText().length();
        if (isFocused())
        {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        String url = getText().toString();
        String newUrl = url.substring(0, min) + ClipboardManager.getInstance().getText(mContext) + url.substring(max , url.length());
        setText(newUrl);
    }

    /**
     * Returns the same range as paste, but taken from the text after the view's transformation
     * method. When a transformation is set, cut and copy therefore put the displayed form on the
     * clipboard, not the raw text.
     */
    String getTransformedText()
    {
        int min = 0;
        int max = getText().length();
        if (isFocused())
        {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        TransformationMethod method = getTransformationMethod();
        String transformedText;
        if(method == null)
        {
            transformedText = getText().toString();
        }
        else
        {
            transformedText = method.getTransformation(getText(), this).toString();
        }

        return transformedText.subSequence(min, max).toString();
    }
}
