/*
 * Builds the file reader's more-options menu as a grid bottom sheet instead of the parent's popup
 * list, while keeping the parent's mode, show-flag and JSON data. initMenu picks built-in items by
 * preference checks and show-flag bits, then adds entries parsed from mMenuItems. Each item is
 * first staged in MoreMenuView's list at its requested position, and only reaches the sheet when
 * addItems runs. A tap on any grid item reaches the single OnClickListener given to initMenu as a
 * placeholder View whose id is the item id. dismiss drops the sheet reference, so initMenu has to
 * run again before the next show.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.bottomsheet.QBGridBottomSheet;
import com.tencent.mtt.miniqb.base.ui.bottomsheet.QBGridMenuDialogItem;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FileReaderGridMenu extends FileReaderMenu{
    /**
     * Null until initMenu runs, and null again after dismiss or onDismiss; showing, querying and
     * parsing all go through it.
     */
    MoreMenuView mMoreMenu;
    public FileReaderGridMenu(Context context) {
        super(context);
    }

    @Override
    public void initMenu(View.OnClickListener listener,boolean isWxFw) {
        mMoreMenu = new MoreMenuView(mContext);
        mMoreMenu.mViewClickListener = listener;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MidPageUtils.dp2px(25f),MidPageUtils.dp2px(25f));
        params.leftMargin= MidPageUtils.dp2px(12f);
        params.rightMargin =MidPageUtils.dp2px(12f);
        // isWeChat and nightColor are fixed false here, so each ternary below resolves to the
        // isWxFw variant or the plain icon name, and every needMaskColor argument passed from this
        // method is false.
        boolean isWeChat = false;
        boolean nightColor = false;
        String textNormalColor =  "theme_common_color_a1";
        // In PPT playing mode only the finish-play item is added; neither the show-flag nor the
        // JSON items are consulted.
        if (this.mMode == MODE_PPT_PLAYING) {
            String iconName = isWeChat ? "reader_popup_finish_play_wechat" : "reader_popup_finish_play";
            mMoreMenu.createItem(iconName,
                    "reader_finish_play", 262144, true,nightColor);
            mMoreMenu.addItems();
        }
        else {
            // Each built-in item needs its bit set in mMenuShowFlag, and the same tag is the item
            // id the click listener later receives, e.g. 1048576 is 1 << 20.
            if(PreferenceManager.getInstance(mContext).isFileReaderRecentListMenuPrefEnable() && thirdPartyAllowMenuItem(1048576)){
                String iconName = isWeChat ? "reader_popup_recent_wechat" : "reader_popup_recent";
                mMoreMenu.createItem(iconName,"reader_wx_recent_file_list", 1048576, true,nightColor);
            }

            if(PreferenceManager.getInstance(mContext).isFileReaderSendFileEnable() && thirdPartyAllowMenuItem(16777216)){
                String iconName = isWxFw ? "reader_btn_send_wechat_black" : isWeChat ? "reader_btn_send_wechat" : "reader_btn_send";
                // This overload takes a text color resource name as its fourth argument and
                // appends the item at the end of the staged list.
                mMoreMenu.createItem(iconName,"reader_wx_send_file", 16777216,textNormalColor, true);
            }

            if(thirdPartyAllowMenuItem(131072)){
                String iconName =  isWxFw ? "reader_popup_thirdparty_wechat_black" :  isWeChat ? "reader_popup_thirdparty_wechat" : "reader_popup_thirdparty";
                mMoreMenu.createItem(iconName,"reader_wx_open_thirdparty", 131072, textNormalColor,true);
            }

            if(PreferenceManager.getInstance(mContext).isFileReaderUpGradeMenuPrefEnable() && !QBUpGradeManager.getInstance().isQBInstalled() && thirdPartyAllowMenuItem(2097152)){//如果已经安装过浏览器，则菜单项不显示
                String iconName = isWxFw ? "reader_popup_upgrade_wechat_black" :  isWeChat ? "reader_popup_upgrade_wechat" : "reader_popup_upgrade";
                mMoreMenu.createItem(iconName,"reader_wx_upgrate_to_qb", 2097152, textNormalColor,true);
            }

            LogUtils.d("FileReaderGridMenu", "init::isFileReaderFeedbackMenuPrefEnable=" + PreferenceManager.getInstance(mContext).isFileReaderFeedbackMenuPrefEnable());

            if(PreferenceManager.getInstance(mContext).isFileReaderFeedbackMenuPrefEnable() && thirdPartyAllowMenuItem(524288)){
                String iconName =  isWeChat ? "reader_popup_feedback_wechat" : "reader_popup_feedback";
                mMoreMenu.createItem(iconName,"reader_wx_open_feedback", 524288,true,nightColor );
            }

            // JSON items default to idx 0, so unless they carry an idx they are inserted ahead of
            // the built-ins staged above; see addItemByIdx.
            parseMemuItems(listener,isWxFw);

            if (PreferenceManager.DEBUG){
            }

            // Must come after every createItem call, since items exist only in mContentList until
            // this point.
            mMoreMenu.addItems();
        }

    }

    @Override
    public int getMenuWidth() {
        // The grid sheet reports no width, so callers always get 0.
        return 0;
    }

    @Override
    public void doShowPopupMenu(int x, int y) {
        // x and y are ignored here, whereas the parent passes them to its popup as the long-click
        // point.
        if(mMoreMenu!=null) {
            mMoreMenu.show();
        }
    }

    @Override
    public boolean isShowing() {
        return mMoreMenu == null ? false:mMoreMenu.isShowing();
    }

    @Override
    public void dismiss() {
        if(mMoreMenu!=null) {
            mMoreMenu.dismiss();
            // With the field cleared, a later doShowPopupMenu does nothing until initMenu builds a
            // new sheet.
            mMoreMenu = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the grid sheet first, then lets the parent clear its popup reference.
        mMoreMenu = null;
        super.onDismiss(dialog);
    }

    @Override
    protected void parseMemuItems(View.OnClickListener listener, boolean isWxFw) {
        // Relies on initMenu having created mMoreMenu. A malformed entry (not an object, or
        // missing id, iconResId or text) throws, is logged and skipped, and parsing goes on with
        // the next index. Unlike the parent, this version leaves the float-window flags untouched.
        if(mMenuItems!=null){
            for (int i=0;i<mMenuItems.length(); i++){
                try {
                    JSONObject jsonObject = (JSONObject) mMenuItems.get(i);
                    final int id = jsonObject.getInt("id");
                    final int iconResId = jsonObject.getInt("iconResId");
                    final String text = jsonObject.getString("text");
                    boolean isShow = true;if(!jsonObject.isNull("isShow")) isShow = jsonObject.getBoolean("isShow");
                    if(isShow) {
                        int idx = 0;if(!jsonObject.isNull("idx")) idx = jsonObject.getInt("idx");

                        Drawable d = null;
                        try {
                            // getDrawable throws for an id such as 0 that names no resource; the
                            // exception is swallowed and the default icon below is used instead.
                            d = mContext.getResources().getDrawable(iconResId);
                        } catch (Exception e) {
                        }
                        if(d == null) d = TESResources.getDrawable("reader_popup_thirdparty");

                        // Example: with [recent, send] staged, JSON items A then B without idx are
                        // each inserted at 0, giving [B, A, recent, send].
                        mMoreMenu.createItem(d, text,id,true, idx,isWxFw);
                    }
                } catch (Exception e){
                    LogUtils.d("FileReaderGridMenu","menu item " + i + "parse failed!");
                }
            }
        }
    }


    /**
     * Bottom sheet that stages items in mContentList, with positions resolved by addItemByIdx, and
     * acts as its own grid click listener.
     */
    class MoreMenuView extends QBGridBottomSheet implements QBGridBottomSheet.GridItemClickListener{
        ArrayList<QBGridMenuDialogItem> mContentList = null;
        View.OnClickListener mViewClickListener =null;
        View mClickView = null;
        public MoreMenuView(Context context) {
            super(context,null,null);
            // One placeholder View is reused for every click and only its id changes, so a
            // listener must read getId() during onClick rather than keep the view.
            this.mClickView = new View(context);
            this.mClickView.setTag(mClickView);
            mContentList = new ArrayList<QBGridMenuDialogItem>();
            enableDefaultAnimation(false);
            setGridClickListener(this);
        }

        @Override
        public void onItemClick(int id) {
            // The item id, e.g. 131072 for the third-party item, becomes the view id the listener
            // dispatches on.
            mClickView.setId(id);
            if(mViewClickListener!=null) mViewClickListener.onClick(mClickView);
        }

        @Override
        public void onButtonCancel() {

        }

        /**
         * Appends at the end (idx -1). The label is looked up from descId, the image is set by
         * resource name, and the fourth argument, iconId, is used as the text color resource name.
         */
        void createItem(String resid, String descId,  int id,String iconId,boolean needmask) {
            String desc = TESResources.getString(descId);

            QBGridMenuDialogItem item = new QBGridMenuDialogItem(this.getContext(),id,desc,0);
            item.setImageNormalIds(resid, QBViewResourceManager.UNDEFINED);
            item.setDistanceBetweenImageAndText(TESResources.getDimensionPixelSize("dp_6"));

            item.setTextColorNormalIds( iconId);
            item.setTextSize(TESResources.getDimensionPixelSize("common_fontsize_t1"));

            item.mQBImageView.setImageSize(MidPageUtils.dp2px(28f), MidPageUtils.dp2px(28f));
            item.mQBTextView.setIncludeFontPadding(false);

            item.mQBImageView.setUseMaskForNightMode(needmask);
            item.mQBImageView.setContentDescription(desc);
            this.addItemByIdx(-1,item);
        }

        void createItem(String resid, String descId,  int id,boolean needmask,boolean needMaskColor) {
            // Resolves the icon and label by name, then delegates with idx -1 so that the item is
            // appended.
            Drawable bitmap = TESResources.getDrawable(resid);
            String desc = TESResources.getString(descId);
            createItem(bitmap,desc,id,needmask,-1,needMaskColor);
        }

        void createItem(Drawable icon,String name,int id,boolean needmask,int idx, boolean needMaskColor){
            QBGridMenuDialogItem item = new QBGridMenuDialogItem(this.getContext(),id,name,icon);
            item.setDistanceBetweenImageAndText(TESResources.getDimensionPixelSize("dp_6"));

            String textColorId = "theme_common_color_a1";
            // The text color is fixed for items built here, whatever the caller passes.
            item.setTextColorNormalPressDisableIds(textColorId,QBViewResourceManager.UNDEFINED,QBViewResourceManager.UNDEFINED,0x7f);
            item.setTextSize(TESResources.getDimensionPixelSize("common_fontsize_t1"));
            item.mQBImageView.setImageSize(MidPageUtils.dp2px(28f), MidPageUtils.dp2px(28f));
            item.mQBTextView.setIncludeFontPadding(false);
            item.mQBImageView.setUseMaskForNightMode(needmask);
            item.mQBImageView.setContentDescription(name);
            // From initMenu this flag is false; from parseMemuItems it follows isWxFw.
            if(needMaskColor) {
                item.setMaskColor();
            }
            addItemByIdx(idx,item);
        }

        public void addItemByIdx(int idx,QBGridMenuDialogItem item){
            int reIndex = idx;
            // Out-of-range positions append: with 3 staged items, idx 5 or -1 goes to index 3,
            // while idx 1 goes to index 1 and shifts the rest right.
            if(idx > this.mContentList.size() || idx < 0)
                reIndex = this.mContentList.size();
            this.mContentList.add(reIndex, item);
        }

        void addItems(){
            for (QBGridMenuDialogItem item: mContentList) {
                // Passes each staged item, in list order, to the sheet's addItem with 0 as the
                // first argument.
                addItem(0,item);
            }
        }
    }
}
