/*
 * Builds the scrollable body of the video menu from a map of section id to option map (label to
 * option id). Iteration order of that map sets the order of the sections. Each section with a
 * known title gets a title line. A non-null option map is shown as a grid backed by an adapter,
 * and a null map under the share key is shown as a row of WeChat/QQ buttons. The adapters are kept
 * by section id so that setSelectItem can later move the highlight. The caller's click listener is
 * handed to every grid and button, and the option ids set on them let that listener tell the
 * clicks apart.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.ui.base.VideoImageTextButton;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.util.HashMap;
import java.util.Map;

import static com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController.MENUDIALOG_ITEM_ASPECT_RATIO;
import static com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController.MENUDIALOG_ITEM_DEVICE_SHARE;
import static com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController.MENUDIALOG_ITEM_SPEED_PLAY;
import static com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController.MENUDIALOG_ITEM_SUBTITLE;
import static com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController.MENUDIALOG_SUB_ITEM_QQ_SHARE;
import static com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController.MENUDIALOG_SUB_ITEM_WEIXIN_SHARE;

public class H5VideoMenuContentView extends ScrollView {

    /**
     * Column count for grids in sections other than subtitle and speed play.
     */
    private static final int MAX_BUTTON_SHOW_IN_TITLE_CONTAINER = 4;
    private static final int CONTAINER_PADDING_LEFT = VideoResources.getDimensionPixelSize("video_dp_20");
    private static final int CONTAINER_PADDING_TOP = VideoResources.getDimensionPixelSize("video_dp_10");
    private static final int CONTAINER_PADDING_BOTTOM = VideoResources.getDimensionPixelSize("video_dp_15");
    private Context mContext = null;
    private LinearLayout mContainer = null;
    private View.OnClickListener mClickListener = null;
    /**
     * Section id to option map, stored as passed. A null option map means the section has no grid.
     */
    private Map<Integer, Map<String, Integer>> mItemMaps = null;
    /**
     * Filled during initUI, one adapter per grid section, so later selection updates can reach the
     * right grid by its section id.
     */
    private Map<Integer, H5VideoMenuContentGridViewAdapter> mGridViewAdapters = new HashMap<>();
    private final int mTextColor = VideoResources.getColor("video_common_color_a5");

    public H5VideoMenuContentView(Context context,
            Map<Integer, Map<String, Integer>> items,
                                  Map<Integer, Integer> itemSelectIDS,
            View.OnClickListener itemClickListener, boolean isLandscape, boolean isWxGameUrl) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        mContext = context;
        mClickListener = itemClickListener;
        mItemMaps = items;
        // initUI must run after the fields above are assigned, because it reads mContext,
        // mClickListener and mItemMaps.
        initUI(itemSelectIDS, isLandscape, isWxGameUrl);
    }

    private void initUI(Map<Integer, Integer> itemSelectIDS, boolean isLandscape, boolean isWxGameUrl) {
        // A null or empty map returns here before mContainer is created, so the scroll view gets
        // no child at all.
        if (mItemMaps == null || mItemMaps.size() <= 0) {
            return;
        }

        mContainer = new LinearLayout(mContext);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // These params place the container inside this ScrollView. Their gravity may still change
        // after the loop, which is why they are applied only at the end.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mContainer.setPadding(CONTAINER_PADDING_LEFT, CONTAINER_PADDING_TOP, CONTAINER_PADDING_LEFT,
                CONTAINER_PADDING_BOTTOM);
        mContainer.setGravity(Gravity.LEFT);

        boolean needLayoutCenter = false;
        // 1-based position of the current entry in mItemMaps, used only to decide whether a
        // separator line follows the section.
        int entryIndex = 0;
        int itemContainerMargin = VideoResources.getDimensionPixelSize("video_dp_20");
        for (Map.Entry<Integer, Map<String, Integer>> entry : mItemMaps.entrySet()) {
            // Incremented before the title check, so entries skipped below still count toward the
            // position.
            entryIndex++;
            int entryKey = entry.getKey();
            // Section ids with no title in getStringFromID, such as MENUDIALOG_ITEM_FAVORITE,
            // produce nothing: no title, no grid and no separator.
            String titleString = getStringFromID(entryKey);
            if (TextUtils.isEmpty(titleString)) {
                continue;
            }

            LinearLayout itemContainer = new LinearLayout(mContext);
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams itemContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            itemContainerParams.topMargin = itemContainerMargin;
            itemContainerParams.bottomMargin = itemContainerMargin;

            // In landscape, a speed-play section switches the whole container to vertical
            // centering in place of top alignment.
            if (isLandscape) {
                if (entryKey == MENUDIALOG_ITEM_SPEED_PLAY) {
                    needLayoutCenter = true;
                }
            }
            mContainer.addView(itemContainer, itemContainerParams);

            TextView itemTitleView = new TextView(mContext);
            itemTitleView.setText(titleString);
            itemTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    VideoResources.getDimensionPixelSize("video_dp_12"));
            itemTitleView.setTextColor(VideoResources.getColor("video_common_color_a3"));
            ViewGroup.LayoutParams itemTitleParam = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            itemContainer.addView(itemTitleView, itemTitleParam);

            // A non-null option map becomes a grid. A null one only yields content for the share
            // section.
            Map<String, Integer> items = entry.getValue();
            if (items != null) {

                H5VideoMenuContentGridView containerGridView = new H5VideoMenuContentGridView(mContext);
                H5VideoMenuContentGridViewAdapter contentGridViewAdapter = new H5VideoMenuContentGridViewAdapter(
                        mContext, mClickListener, items);
                containerGridView.setVerticalSpacing(VideoResources.getDimensionPixelSize("video_dp_7"));
                // Column rules: subtitles always get 3 columns; speed play gets one column per
                // option with a minimum of 3, so its five options give 5 columns and two options
                // would still give 3; any other section gets 4.
                if (entryKey == MENUDIALOG_ITEM_SUBTITLE) {
                    containerGridView.setNumColumns(3);
                } else if (entryKey == MENUDIALOG_ITEM_SPEED_PLAY) {
                    int numColumns = Math.max(3, items.size());
                    containerGridView.setNumColumns(numColumns);
                } else {
                    containerGridView.setNumColumns(MAX_BUTTON_SHOW_IN_TITLE_CONTAINER);
                }
                // itemSelectIDS maps a section id to the option id to highlight. setSelection is
                // not called for sections that have no entry there.
                if (itemSelectIDS != null && itemSelectIDS.containsKey(entryKey)) {
                    int selectID = itemSelectIDS.get(entryKey);
                    contentGridViewAdapter.setSelection(selectID);
                }
                // Keyed by the section id, so setSelectItem(id, type) with type equal to this key
                // reaches this adapter.
                mGridViewAdapters.put(entryKey, contentGridViewAdapter);
                containerGridView.setAdapter(contentGridViewAdapter);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                param.topMargin = VideoResources.getDimensionPixelSize("video_dp_12");
                itemContainer.addView(containerGridView, param);

            } else {
                // Only the share section has a button row. Any other section with a null option
                // map shows just its title.
                if (entry.getKey() == MENUDIALOG_ITEM_DEVICE_SHARE) {
                    LinearLayout container = new LinearLayout(mContext);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    VideoImageTextButton wexin = new VideoImageTextButton(mContext);
                    wexin.setImageDrawable("video_icon_wechat");
                    wexin.setImageButtonSize(VideoResources.getDimensionPixelSize("video_dp_37"));
                    // Both buttons use the caller's listener and carry the share sub-item ids,
                    // which H5VideoMenuController.onClick routes to doVideoShare.
                    wexin.setOnClickListener(mClickListener);
                    wexin.setId(MENUDIALOG_SUB_ITEM_WEIXIN_SHARE);
                    wexin.setText("微信好友");
                    wexin.setTextSize(VideoResources.getDimensionPixelSize("video_dp_14"));
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    param.rightMargin = VideoResources.getDimensionPixelSize("video_dp_30");
                    container.addView(wexin, param);

                    VideoImageTextButton qq = new VideoImageTextButton(mContext);
                    qq.setImageDrawable("video_icon_qq");
                    qq.setImageButtonSize(VideoResources.getDimensionPixelSize("video_dp_37"));
                    qq.setOnClickListener(mClickListener);
                    qq.setId(MENUDIALOG_SUB_ITEM_QQ_SHARE);
                    qq.setText("QQ好友");
                    qq.setTextSize(VideoResources.getDimensionPixelSize("video_dp_14"));
                    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // When isWxGameUrl is set the QQ button is built but never added, so only the
                    // WeChat button shows.
                    if (!isWxGameUrl) {
                        container.addView(qq, param1);
                    }

                    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    param2.topMargin = VideoResources.getDimensionPixelSize("video_dp_12");
                    itemContainer.addView(container, param2);
                }
            }
            // A separator follows every entry except the map's last one. For example, with three
            // sections the lines go after the first and the second.
            if (entryIndex != mItemMaps.size()) {
                View lineView = new View(mContext);
                lineView.setBackgroundColor(0x33ffffff);
                LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        VideoResources.getDimensionPixelSize("video_dp_1"));
                mContainer.addView(lineView, paramLine);
            }
        }

        // Set before the addView below, because the params object is handed over at that call.
        if (needLayoutCenter) {
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        this.addView(mContainer, params);
    }

    /**
     * Looks up the localized title for a section id through VideoResources. Any other id returns
     * null, which initUI treats as a signal to skip that section.
     */
    private String getStringFromID(int id) {
        String string;
        switch (id) {
            case MENUDIALOG_ITEM_DEVICE_SHARE:
                string = VideoResources.getString("video_menu_item_share");
                break;
            case MENUDIALOG_ITEM_SUBTITLE:
                string = VideoResources.getString("video_menu_subtitle");
                break;
            case MENUDIALOG_ITEM_ASPECT_RATIO:
                string = VideoResources.getString("video_menu_item_aspect_ratio");
                break;
            case MENUDIALOG_ITEM_SPEED_PLAY:
                string = VideoResources.getString("video_speed_play_title");
                break;
            default:
                string = null;
                break;
        }

        return string;
    }

    // 更新选择项
    public void setSelectItem(int selectItem, int type) {

        // type is the section id and selectItem the option id. Sections without a grid, like
        // share, have no adapter, so the call does nothing for them. notifyDataSetChanged makes
        // the grid redraw so the highlight moves at once.
        if (mGridViewAdapters != null && mGridViewAdapters.size() > 0) {
            H5VideoMenuContentGridViewAdapter adapter = mGridViewAdapters.get(type);
            if (adapter != null) {
                adapter.setSelection(selectItem);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
