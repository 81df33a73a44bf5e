/*
 * Stand-in for the UI kit's (QMUI) QMUICommonListItemView under its repackaged name, the list row
 * (GroupListItemView extends it): an icon, a title with a detail text, and an accessory at the right.
 */
package shark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class CommonListItemView extends RelativeLayout {
    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;
    public static final int ACCESSORY_TYPE_SWITCH = 2;
    public static final int ACCESSORY_TYPE_CUSTOM = 3;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /** Gives the icon's layout parameters. */
    public interface ImageLayoutProvider {
        RelativeLayout.LayoutParams provide(ImageView imageView);
    }

    protected ImageView mImageView;
    protected TextView mTextView;
    protected TextView mDetailTextView;
    protected LinearLayout mTextContainer;
    protected FrameLayout mAccessoryView;
    private Switch mSwitch;

    public CommonListItemView(Context context) {
        this(context, null);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The row is built in code with fixed sizes and colours, and attrs and defStyle reach only the
     * super constructor, whereas QMUI inflates its layout and reads orientation, accessory type
     * and colours from the styled attributes.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        int pad = dp(context, 16);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(context, 56));
        setBackgroundColor(Color.WHITE);

        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        mImageView.setVisibility(GONE);
        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageLp.addRule(CENTER_VERTICAL);
        addView(mImageView, imageLp);

        mAccessoryView = new FrameLayout(context);
        mAccessoryView.setId(View.generateViewId());
        RelativeLayout.LayoutParams accLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        accLp.addRule(ALIGN_PARENT_RIGHT);
        accLp.addRule(CENTER_VERTICAL);
        addView(mAccessoryView, accLp);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        View space = new View(context);
        int spaceId = getResources().getIdentifier("group_list_item_space", "id", context.getPackageName());
        if (spaceId != 0) {
            space.setId(spaceId);
        }
        row.addView(space, new LinearLayout.LayoutParams(dp(context, 12), 0));
        mTextContainer = new LinearLayout(context);
        mTextContainer.setOrientation(LinearLayout.VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDetailTextView = new TextView(context);
        mDetailTextView.setTextColor(Color.GRAY);
        mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDetailTextView.setVisibility(GONE);
        mTextContainer.addView(mTextView);
        mTextContainer.addView(mDetailTextView);
        row.addView(mTextContainer, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        RelativeLayout.LayoutParams rowLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rowLp.addRule(RIGHT_OF, mImageView.getId());
        rowLp.addRule(LEFT_OF, mAccessoryView.getId());
        rowLp.addRule(CENTER_VERTICAL);
        addView(row, rowLp);
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void updateImageViewLp(ImageLayoutProvider provider) {
        mImageView.setLayoutParams(provider.provide(mImageView));
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setDetailText(CharSequence text) {
        mDetailTextView.setText(text);
        mDetailTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }

    public void setOrientation(int orientation) {
        mTextContainer.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    public void setAccessoryType(int type) {
        mAccessoryView.removeAllViews();
        switch (type) {
            case ACCESSORY_TYPE_CHEVRON:
                // The chevron is a light grey ">" character, where QMUI shows its chevron
                // drawable.
                TextView chevron = new TextView(getContext());
                chevron.setText(">");
                chevron.setTextColor(Color.LTGRAY);
                chevron.setGravity(Gravity.CENTER);
                mAccessoryView.addView(chevron, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                break;
            case ACCESSORY_TYPE_SWITCH:
                if (mSwitch == null) {
                    mSwitch = new Switch(getContext());
                }
                mAccessoryView.addView(mSwitch);
                break;
            default:
                break;
        }
        mAccessoryView.setVisibility(type == ACCESSORY_TYPE_NONE ? GONE : VISIBLE);
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    /**
     * Unlike QMUI, which adds the view only while the accessory type is CUSTOM, this stub always
     * adds it; it is seen only if the last setAccessoryType call left the accessory visible, that
     * is, any type but NONE.
     */
    public void addAccessoryCustomView(View view) {
        // the accessory only takes the width its content needs; the title keeps the rest of the row
        mAccessoryView.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
}
