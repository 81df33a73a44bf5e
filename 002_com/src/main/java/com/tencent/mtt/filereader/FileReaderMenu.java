/*
 * Builds and shows the file reader's options menu as a popup anchored at a point, and serves as
 * the base that the grid variant overrides. Callers set data, mode, show-flag and background first
 * (setData, setMenuMode, setShowFlag, setBackgroundColor), because initMenu reads them once when
 * it builds the menu; doShowPopupMenu comes after that. initMenu adds built-in items gated by
 * preferences and by bits of mMenuShowFlag, then items parsed from the mMenuItems JSON array. All
 * items share one OnClickListener and are told apart by id. The popup reference is cleared on
 * dismiss, so each show needs a fresh initMenu.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.popup.QBPopupMenu;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileReaderMenu implements DialogInterface.OnDismissListener{

    private static final String TAG = "FileReaderMenu";
    /**
     * Sample of the expected data shape: menuItems entries carry id, iconResId and text. These
     * entries omit isShow and idx, which parseMemuItems then treats as shown at position 0. Keys
     * are unquoted, which the org.json tokener accepts.
     */
    public static final String jsondata = "{" +
            "  \tpkgName:\"com.tencent.x5sdk.demo\", className:\"com.tencent.x5sdk.demo.MainActivity\"," +
            "menuItems:[" +
            "{id:0,iconResId:0,text:\"menu0\"}," +
            "{id:1,iconResId:0,text:\"menu1\"}," +
            "{id:2,iconResId:0,text:\"menu2\"}" +
            "]" +
            " }";
    /**
     * Set only through setData; when null, no extra items are parsed and haveItem returns false.
     */
    JSONArray mMenuItems = null;

    public static final int MODE_DEFAULT = 100;
    public static final int MODE_PPT_PLAYING = 101;

    private QBPopupMenu mContextMenu = null;
    Context mContext = null;
    /**
     * Read only by initMenu, so setMenuMode has to be called before it.
     */
    int mMode = MODE_DEFAULT;

    /**
     * Opaque white by default; it is applied to the popup in initMenu, so a later change needs a
     * new initMenu.
     */
    int mBgColor = 0xFFFFFFFF;
    /**
     * All bits are set by default, so every built-in item passes thirdPartyAllowMenuItem until
     * setData or setShowFlag changes the flag.
     */
    int mMenuShowFlag = 0xFFFFFFFF;
    /**
     * Set by parseMemuItems from the shown JSON labels; at most one of the two is true at a time.
     */
    private boolean mShouldShowTextFloatWindow = false;
    private boolean mShouldShowTextCancelFloatWindow = false;

    public FileReaderMenu(Context context){
        this.mContext = context;
    }

    public void setBackgroundColor(int color){
        mBgColor = color;
    }

    public void initMenu(View.OnClickListener listener,boolean isWxFw){
        // A new popup on each call. This object becomes its dismiss listener, so onDismiss drops
        // the reference.
        mContextMenu = new QBPopupMenu(mContext, false,false, 211);
        mContextMenu.setViewImageBg(new ColorDrawable(mBgColor));
        mContextMenu.disableDimAmout();
        mContextMenu.setOnDismissListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MidPageUtils.dp2px(25f),MidPageUtils.dp2px(25f));
        params.leftMargin= MidPageUtils.dp2px(12f);
        params.rightMargin =MidPageUtils.dp2px(12f);
        // sStyle is an int, so it is compared with the ordinal of MINIQB_FILEREADER_WECHAT_STYLE,
        // which is 1.
        boolean isWeChat = FileReaderSettings.sStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()?true:false;
        String textNormalColor = isWeChat ?"frequent_visit_text_normal_wechat":"frequent_visit_text_normal";

        // isWxFw overrides the style and forces the plain text color; it also turns on the mask
        // color for the finish-play, recent and feedback items.
        if(isWxFw)
            textNormalColor = "frequent_visit_text_normal";
        boolean needMaskColor = isWxFw ;

        // PPT playing mode shows only the finish-play item and skips both the show-flag checks and
        // the JSON items.
        if(mMode == MODE_PPT_PLAYING){
            String iconName = isWeChat ? "reader_popup_finish_play_wechat" : "reader_popup_finish_play";
            QBImageTextView more = mContextMenu.addMenuItem(262144,iconName, listener,needMaskColor);
            more.mQBImageView.setLayoutParams( params);
            more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            more.setText(TESResources.getText("reader_finish_play"));
        }else{
            // Each built-in tag is a single bit, e.g. 1048576 = 1 << 20, used both to test
            // mMenuShowFlag and as the id the listener receives.
            if(PreferenceManager.getInstance(mContext).isFileReaderRecentListMenuPrefEnable() && thirdPartyAllowMenuItem(1048576)){
                String iconName = isWeChat ? "reader_popup_recent_wechat" : "reader_popup_recent";
                QBImageTextView more = mContextMenu.addMenuItem(1048576,iconName, listener,needMaskColor);
                more.mQBImageView.setLayoutParams( params);
                more.setText(TESResources.getString("reader_wx_recent_file_list"));
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            }

            if(PreferenceManager.getInstance(mContext).isFileReaderSendFileEnable() && thirdPartyAllowMenuItem(16777216)){
                String iconName = isWxFw ? "reader_btn_send_wechat_black" : isWeChat ? "reader_btn_send_wechat" : "reader_btn_send";
                // Send, third-party and upgrade pass false for the mask color even under isWxFw;
                // they pick a dedicated black icon instead.
                QBImageTextView more = mContextMenu.addMenuItem(16777216,iconName, listener,false);
                more.mQBImageView.setLayoutParams( params);
                more.setText(TESResources.getString("reader_wx_send_file"));
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            }

            if(thirdPartyAllowMenuItem(131072)){
                String iconName = isWxFw ? "reader_popup_thirdparty_wechat_black" : isWeChat ? "reader_popup_thirdparty_wechat" : "reader_popup_thirdparty";
                QBImageTextView more = mContextMenu.addMenuItem(131072,iconName, listener,false);
                more.mQBImageView.setLayoutParams( params);
                more.setText(TESResources.getString("reader_wx_open_thirdparty"));
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            }

            if(PreferenceManager.getInstance(mContext).isFileReaderUpGradeMenuPrefEnable() && !QBUpGradeManager.getInstance().isQBInstalled() && thirdPartyAllowMenuItem(2097152)){//如果已经安装过浏览器，则菜单项不显示
                String iconName = isWxFw ? "reader_popup_upgrade_wechat_black" : isWeChat ? "reader_popup_upgrade_wechat" : "reader_popup_upgrade";
                QBImageTextView more = mContextMenu.addMenuItem(2097152,iconName, listener,false);
                // A separate red-bubble preference adds a top-right marker to the upgrade item,
                // with empty text and dp_20/dp_40 offsets.
                if(PreferenceManager.getInstance(mContext).isFileReaderUpGradeMenuRedBubblePrefEnable()){
                    more.setNeedtopRightIcon(true,"",TESResources.getDimensionPixelOffset("dp_20"),TESResources.getDimensionPixelOffset("dp_40"));
                }
                more.mQBImageView.setLayoutParams( params);
                more.setText(TESResources.getString("reader_wx_upgrate_to_qb"));
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            }

            if(PreferenceManager.getInstance(mContext).isFileReaderFeedbackMenuPrefEnable() && thirdPartyAllowMenuItem(524288)){
                String iconName = isWeChat ? "reader_popup_feedback_wechat" : "reader_popup_feedback";
                QBImageTextView more = mContextMenu.addMenuItem(524288,iconName, listener, needMaskColor);
                more.mQBImageView.setLayoutParams( params);
                more.setText(TESResources.getString("reader_wx_open_feedback"));
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            }

            // JSON items are added after the built-ins; where each one lands depends on its idx,
            // which defaults to 0.
            parseMemuItems(listener,isWxFw);

            // 删除内置包
            if (PreferenceManager.DEBUG){
                String iconName = isWeChat ? "reader_popup_feedback_wechat" : "reader_popup_feedback";
                // When PreferenceManager.DEBUG is set, three extra entries with ids 16, 32 and 64
                // and fixed labels are added, and they reach the same listener.
                QBImageTextView more =  mContextMenu.addMenuItem(16,iconName, listener,needMaskColor);
                more.mQBImageView.setLayoutParams( params);
                more.setText("删除QB安装包");
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
                iconName = isWeChat ? "reader_popup_feedback_wechat" : "reader_popup_feedback";
                more =  mContextMenu.addMenuItem(32,iconName, listener,needMaskColor);
                more.mQBImageView.setLayoutParams( params);
                more.setText("模拟xls单击");
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
                iconName = isWeChat ? "reader_popup_feedback_wechat" : "reader_popup_feedback";
                more =  mContextMenu.addMenuItem(64,iconName, listener,needMaskColor);
                more.mQBImageView.setLayoutParams( params);
                more.setText("模拟xls双击");
                more.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);
            }
        }
    }

    /**
     * (x, y) becomes the popup's long-click point before it is shown; nothing happens if initMenu
     * has not run or the menu has been dismissed.
     */
    public void doShowPopupMenu(int x,int y){
        if(mContextMenu!=null) {
            mContextMenu.setLongClickPoint(new Point(x, y));
            mContextMenu.show();
        }
    }

    public boolean isShowing(){
        return mContextMenu == null ? false:mContextMenu.isShowing();
    }

    public boolean shouldShowTextFloatWindow() {
        return mShouldShowTextFloatWindow;
    }

    public boolean shouldShowTextCancelFloatWindow() {
        return mShouldShowTextCancelFloatWindow;
    }

    protected void parseMemuItems(View.OnClickListener listener,boolean isWxFw){
        // Needs both data and a popup. The two float-window flags are reset here so that they
        // reflect only the current data.
        if(mMenuItems!=null && mContextMenu!=null) {
            mShouldShowTextFloatWindow = false;
            mShouldShowTextCancelFloatWindow = false;
            for (int i = 0; i < mMenuItems.length(); i++){
                try {
                    JSONObject jsonObject = (JSONObject) mMenuItems.get(i);
                    final int id = jsonObject.getInt("id");
                    final int iconResId = jsonObject.getInt("iconResId");
                    final String text = jsonObject.getString("text");
                    boolean isShow = true;
                    if(!jsonObject.isNull("isShow")) {
                        isShow = jsonObject.getBoolean("isShow");
                    }
                    // Entries with isShow false are skipped entirely and do not affect the flags.
                    if(isShow) {
                        // 记录浮窗/取消浮窗菜单项
                        if ("浮窗".equals(text))
                        {
                            // The last matching shown label wins: for "浮窗" followed by "取消浮窗", the
                            // cancel flag ends true and the float flag ends false.
                            mShouldShowTextFloatWindow = true;
                            mShouldShowTextCancelFloatWindow = false;
                        }
                        else if ("取消浮窗".equals(text))
                        {
                            mShouldShowTextCancelFloatWindow = true;
                            mShouldShowTextFloatWindow = false;
                        }
                        int idx = 0;
                        if(!jsonObject.isNull("idx")) {
                            idx = jsonObject.getInt("idx");
                        }
                        Drawable d = null;
                        try {
                            d = mContext.getResources().getDrawable(iconResId);//因为存在jsonObject.iconResId==0的情况,所以必须用try/catch包裹一下
                        } catch (Exception e) {
                        }
                        if(d == null) {//使用默认的图标
                            d = FileReaderSettings.sStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal() ? TESResources.getDrawable("reader_popup_thirdparty_wechat") : TESResources.getDrawable("reader_popup_thirdparty");
                        }
                        // Same text-color rule as in initMenu, recomputed for each item.
                        String textNormalColor = FileReaderSettings.sStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal() ? "frequent_visit_text_normal_wechat" : "frequent_visit_text_normal";
                        if(isWxFw)
                            textNormalColor = "frequent_visit_text_normal";
                        QBImageTextView item = mContextMenu.addMenuItem(id,d, text, listener,idx,isWxFw);
                        item.setTextColorNormalPressDisableIds(textNormalColor, textNormalColor, QBViewResourceManager.UNDEFINED,0xFF);

                        // Each item gets its own 25dp icon LayoutParams with 12dp side margins,
                        // the same size the built-ins use.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MidPageUtils.dp2px(25f),MidPageUtils.dp2px(25f));
                        params.leftMargin= MidPageUtils.dp2px(12f);
                        params.rightMargin =MidPageUtils.dp2px(12f);
                        item.mQBImageView.setLayoutParams( params);
                    }
                } catch (Exception e){
                    // A bad entry (not an object, or missing id, iconResId or text) is logged and
                    // skipped; later indices are still parsed.
                    LogUtils.d(TAG,"menu item " + i + "parse failed!");
                }
            }
        }
    }

    /**
     * Matches title against each entry's text ignoring case; an entry with isShow false still
     * counts unless forceShow is set.
     */
    public boolean haveItem(String title, boolean forceShow){
        if(mMenuItems == null)
            return false;
        boolean haveItem = false;
        for (int i=0;i<mMenuItems.length(); i++){
            try {
                JSONObject jsonObject = (JSONObject) mMenuItems.get(i);
                String text = jsonObject.getString("text");
                if(title.equalsIgnoreCase(text) ){
                    // With forceShow set, an entry needs isShow true. If isShow is absent,
                    // getBoolean throws, the empty catch swallows it and the search continues, so
                    // such an entry does not count.
                    if(forceShow && !jsonObject.getBoolean("isShow"))
                        continue;
                    haveItem = true;
                    break;
                }
            }catch (Exception e){};
        }
        return haveItem;
    }

    public void onDismiss(DialogInterface dialog) {
        // Registered on the popup in initMenu; clearing the reference here makes doShowPopupMenu a
        // no-op until initMenu runs again.
        mContextMenu = null;
    }

    public boolean thirdPartyAllowMenuItem(int MenuItemTag){
        // Tests one bit: 0xFFFFFFFF & 131072 is 131072, which is > 0, so the result is true; with
        // a flag of 0 it is false.
        return ((this.mMenuShowFlag & MenuItemTag) > 0) ?  true:false;
    }

    /**
     * Replaces both the JSON items and the whole show-flag; the change takes effect at the next
     * initMenu.
     */
    public void setData(JSONArray menuItems,int menuShowFlag){
        mMenuItems = menuItems;
        mMenuShowFlag = menuShowFlag;
    }

    public JSONArray getData(){
        return mMenuItems;
    }

    public void setShowFlag(int showflag){
        // Toggles bits rather than setting them: from the default 0xFFFFFFFF, setShowFlag(131072)
        // hides the third-party item, and calling it again shows it.
        mMenuShowFlag ^= showflag;
    }

    public void setMenuMode(int mode){
        mMode = mode;
    }

    public int getMenuWidth(){
        // Needs a live popup, i.e. after initMenu and before dismiss or onDismiss clears
        // mContextMenu.
        return mContextMenu.getContentView().getWidth();
    }

    public void dismiss(){
        if(mContextMenu!=null){
            mContextMenu.dismiss();
            mContextMenu = null;
        }
    }

    public void destroy(){
        // Drops the Context reference; nothing here sets it again, so initMenu after destroy gets
        // a null context.
        mContext = null;
    }
}
