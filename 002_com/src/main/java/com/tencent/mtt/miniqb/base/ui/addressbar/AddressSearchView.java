/*
 * Builds the list shown under the address bar while an address is typed. It is a scroll view over
 * one vertical list with two sections: suggestions on top, history or default rows below.
 * insertItemData refills only the upper section and updateItemData only the lower one, each
 * clearing its own section first, so either can be refreshed alone and in any order. Every row
 * comes from row(), whose tap hands the row's address to the mid page's loadUrl.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.ArrayList;

/**
 * The panel under the address bar while an address is typed: the suggestions for the typed text
 * first, then the history or default rows; a tap loads the row's page (a suggestion without one
 * searches its word).
 */
public class AddressSearchView extends ScrollView {
    /**
     * The two sections are added in fixed order, so suggestions always sit above the history rows
     * whichever update call runs first.
     */
    private final LinearLayout mList;
    private final LinearLayout mDirectSection;
    private final LinearLayout mItemSection;

    public AddressSearchView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mDirectSection = new LinearLayout(context);
        mDirectSection.setOrientation(LinearLayout.VERTICAL);
        mItemSection = new LinearLayout(context);
        mItemSection.setOrientation(LinearLayout.VERTICAL);
        mList.addView(mDirectSection);
        mList.addView(mItemSection);
        addView(mList);
    }

    /**
     * Builds one tappable row. The subtitle line is added only when it is non-empty. A tap loads
     * url only when the mid page exists and url is non-empty, so a row without an address does
     * nothing.
     */
    private View row(String title, String subtitle, final String url) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = UIUtils.dp2px(12, getContext());
        row.setPadding(pad * 2, pad, pad * 2, pad);
        TextView t = new TextView(getContext());
        t.setTextColor(0xFF222222);
        t.setTextSize(16);
        t.setSingleLine(true);
        t.setText(title);
        row.addView(t);
        if (!TextUtils.isEmpty(subtitle)) {
            TextView s = new TextView(getContext());
            s.setTextColor(0xFF999999);
            s.setTextSize(12);
            s.setSingleLine(true);
            s.setText(subtitle);
            row.addView(s);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MidPageController.mMidPage != null && !TextUtils.isEmpty(url)) {
                    MidPageController.mMidPage.loadUrl(url);
                }
            }
        });
        return row;
    }

    /** The history or default rows for the address being edited. */
    public void updateItemData(MidPageAddressBar.UrlViewStatus status, String editingUrl, ArrayList<SearchDataItem> items) {
        mItemSection.removeAllViews();
        if (items == null) {
            return;
        }
        for (SearchDataItem item : items) {
            // A nameless entry shows its address as the title, so the same address also appears as
            // the subtitle.
            String title = TextUtils.isEmpty(item.name) ? item.url : item.name;
            mItemSection.addView(row(title, item.url, item.url));
        }
    }

    /** The suggestions for the typed text: count from the first list, then the added words. */
    public void insertItemData(String inputUrl, ArrayList<AssociationalWordInfo> boxItems,
                               ArrayList<AssociationalWordInfo> addWordItems, int count) {
        mDirectSection.removeAllViews();
        if (boxItems != null) {
            // Takes at most count entries: with five box items and count 3 only the first three
            // are shown, and a count of 0 or less shows none. The added words that follow are not
            // capped.
            for (int i = 0; i < boxItems.size() && i < count; i++) {
                addSuggestion(boxItems.get(i));
            }
        }
        if (addWordItems != null) {
            for (AssociationalWordInfo info : addWordItems) {
                addSuggestion(info);
            }
        }
    }

    private void addSuggestion(AssociationalWordInfo info) {
        // A suggestion without its own address searches its word: the URI-encoded word (a space
        // becomes %20) is appended to the search engine prefix. The subtitle is sUrl itself, so
        // such a row has no second line.
        String url = !TextUtils.isEmpty(info.sUrl) ? info.sUrl
                : MidPageUtils.MIDPAGE_SEARCH_ENGINE + Uri.encode(info.sAssociationalWordName);
        mDirectSection.addView(row(info.sAssociationalWordName, info.sUrl, url));
    }

    public void removeDirectSearchView() {
        mDirectSection.removeAllViews();
    }

    public void removeAllSearchView() {
        mDirectSection.removeAllViews();
        mItemSection.removeAllViews();
    }

    /**
     * Clears both sections and hides the view; nothing in this class makes it visible again.
     */
    public void dismiss() {
        removeAllSearchView();
        setVisibility(GONE);
    }
}
