/*
 * Drives the video player's pop-up menu: it builds the option maps for a dialog style, creates and
 * places one H5VideoMenuDialog at a time, and turns clicks on its items into calls on
 * H5VideoMediaController. The entry points are request, showDialog and the handler messages. Each
 * of them first closes the open dialog, builds a new one and stores it in mCurrentDlg. Clicks come
 * back through onClick. That method either performs an action and dismisses the dialog, or changes
 * a setting and forwards the new selection to the open dialog. onDismiss clears the stored dialog
 * and resets the controller button status that showDialog set.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class H5VideoMenuController extends VideoMediaAbilityControllerBase
        implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Section and option ids. They are set as view ids on the menu items, compared in onClick, and
     * used as section keys in the item maps.
     */
    public static final int MENUDIALOG_ITEM_FAVORITE = 0xFFFF0304;
    public static final int MENUDIALOG_ITEM_COLLECTION = 0xFFFF0300;
    public static final int MENUDIALOG_ITEM_SUBTITLE = 0xFFFF0303;
    public static final int MENUDIALOG_ITEM_ASPECT_RATIO = 0xFFFF0302;
    public static final int MENUDIALOG_ITEM_SUBTITLE_BASE = 0xFFFF0600;
    public static final int MENUDIALOG_ITEM_DEVICE_SHARE = 0xFFFF0301;
    public static final int MENUDIALOG_ITEM_RECOMMEND = 0xFFFF0306;
    public static final int MENUDIALOG_ITEM_SPEED_PLAY = 0xFFFF0700;
    public static final int MENUDIALOG_ITEM_SETTING_VR = 0xFFFF0308;
    public static final int MENUDIALOG_ITEM_EXIT_VR = 0xFFFF0309;
    public static final int MENUDIALOG_SUB_ITEM_ADAPT_SCREEN = 0xffff0400;
    public static final int MENUDIALOG_SUB_ITEM_FULLSCREEN = 0xffff0401;
    public static final int MENUDIALOG_SUB_ITEM_CROP = 0xffff0402;
    public static final int MENUDIALOG_SUB_ITEM_ORIGINAL = 0xffff0500;
    public static final int MENUDIALOG_SUB_ITEM_DLNA = 0xffff0501;

    /**
     * Dialog styles used as the style argument. In createH5VideoMenuDialogNew only DLG_TYPE_MAIN
     * and DLG_TYPE_SPEEDPLAY add any items.
     */
    public static final int DLG_TYPE_MAIN = 0;
    public static final int DLG_TYPE_SCALE = 1;
    public static final int DLG_TYPE_CLARITY = 2;
    public static final int DLG_TYPE_HD_VIEW = 3;
    public static final int DLG_TYPE_SUBTITLE = 4;

    public static final int DLG_TYPE_SPEEDPLAY = 5;

    /**
     * 分享项，分享到微信
     */
    public static final int MENUDIALOG_SUB_ITEM_WEIXIN_SHARE = 0x65;
    /**
     * 分享项，分享到QQ
     */
    public static final int MENUDIALOG_SUB_ITEM_QQ_SHARE = 0x67;
    private Context mContext;
    // 显示对话框的消息
    public static final int MSG_SHOW_DIALOG = 0xFFFF0500;
    // 隐藏对话框的消息
    public static final int MSG_HIDE_DIALOG = 0xFFFF0501;
    public final int mHideAspectRatioDialogTimeOut = 5000;
    /**
     * The single dialog currently held: showDialog replaces it and onDismiss clears it. Its mID
     * records the style it was built for, which isDialogShow and hideDialog compare against.
     */
    public H5VideoMenuDialog mCurrentDlg = null;
    private H5VideoMediaController mMediaControllerInstance;

    public H5VideoMenuController(Context context, H5VideoMediaController mediaController) {
        super(context, mediaController);
        mContext = context;
        mMediaControllerInstance = mediaController;
    }

    /**
     * Message protocol: what selects show or hide and arg1 carries the dialog style. For a show
     * message, obj must be the popup Point and arg2 the showing ratio passed to showDialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_SHOW_DIALOG:
                    // show dialog
                    if (!isDialogShow(msg.arg1)) {
                        Point point = (Point) msg.obj;
                        showDialog(msg.arg1, point, 0, msg.arg2);
                    }
                    break;
                case MSG_HIDE_DIALOG:
                    // hide dialog
                    hideDialog(msg.arg1);
                    break;
                default:
            }
        }
    };

    public void showDialog(int style, Point point, int delayHideTime, int showRatio) {
        // Closes any open dialog first, so at most one is showing at a time. If no dialog could be
        // built because no context was available, nothing else happens.
        hideCurrentDialog();
        mCurrentDlg = createH5VideoMenuDialogNew(style, showRatio);
        if (null != mCurrentDlg) {
            // The position is computed only after creation because it depends on the dialog's
            // content width.
            mCurrentDlg.setPopupPoint(calcDialogPoint(style, point, mCurrentDlg));
            mCurrentDlg.mID = style;
            // Listening for dismissal lets onDismiss clear mCurrentDlg and restore the controller
            // button status set below.
            mCurrentDlg.setOnDismissListener(this);
            mCurrentDlg.show();
            mMediaControllerInstance.setControllerBtnStatus(35, 3);
            // Statistics are sent only for the speed dialog, with the converted screen mode
            // appended to the event key.
            if (style == DLG_TYPE_SPEEDPLAY) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        "BZNT103"
                                + CommonUtils.convertScreenMode(
                                mMediaControllerInstance.getPlayerScreenMode()));
            }
        }
    }

    public void hideDialog(int style) {
        // Dismisses only if the current dialog was built for this style; a hide request for any
        // other style is ignored.
        if (null != mCurrentDlg && mCurrentDlg.mID == style) {
            mCurrentDlg.dismiss();
        }
    }

    public void hideCurrentDialog() {
        if (null != mCurrentDlg && mCurrentDlg.isShowing()) {
            mCurrentDlg.dismiss();
        }
    }

    /**
     * For styles other than scale and subtitle, the given Point is shifted left by the content
     * width and returned; that same object is changed. For scale and subtitle the argument is
     * replaced by the menu position, moved left by 6dp and by the width. For example, menu x 1000,
     * 6dp = 18px and width 300 give x = 682.
     */
    private Point calcDialogPoint(int style, Point longClickPoint, H5VideoMenuDialog dlg) {
        if (style != DLG_TYPE_SCALE && style != DLG_TYPE_SUBTITLE) {
            longClickPoint.x -= dlg.getContentTotalWidth();
        } else {
            int y = mMediaControllerInstance.getMenuPosY();
            int x = mMediaControllerInstance.getMenuPosX() - VideoResources
                    .getDimensionPixelSize("video_dp_6") - dlg.getContentTotalWidth();
            longClickPoint = new Point(x, y);
        }
        return longClickPoint;
    }

    public boolean isDialogShow(int style) {
        return mCurrentDlg != null && mCurrentDlg.mID == style && mCurrentDlg.isShowing();
    }

    public void onVideoStartShowing() {

    }

    @Override
    public void onClick(View v) {
        // Any click in the menu restarts the controller's auto-hide countdown before the action
        // runs.
        mMediaControllerInstance.resetAutoHide();
        int id = v.getId();
        switch (id) {
            // Share, favorite, recommend and DLNA perform their action and then close the menu.
            // Ratio, speed and subtitle choices keep it open and only move the highlight.
            case MENUDIALOG_ITEM_DEVICE_SHARE:
            case MENUDIALOG_SUB_ITEM_WEIXIN_SHARE:
            case MENUDIALOG_SUB_ITEM_QQ_SHARE:
                mMediaControllerInstance.doVideoShare(v);
                if (mCurrentDlg != null) {
                    mCurrentDlg.dismiss();
                }
                break;

            case MENUDIALOG_ITEM_FAVORITE:
                mMediaControllerInstance.doFavorite();
                if (mCurrentDlg != null) {
                    mCurrentDlg.dismiss();
                }
                break;

            case MENUDIALOG_ITEM_RECOMMEND:
                mMediaControllerInstance.doRecommend();
                if (mCurrentDlg != null) {
                    mCurrentDlg.dismiss();
                }
                break;
            case MENUDIALOG_ITEM_SETTING_VR:
                // The VR settings panel opens only while the player is in VR mode; otherwise the
                // click leaves the dialog open.
                if (mCurrentDlg != null) {
                    if (mMediaControllerInstance.isVRMode()) {
                        mMediaControllerInstance.requestShowVRPanel();
                        mCurrentDlg.dismiss();
                    }
                }
                break;

            case MENUDIALOG_ITEM_EXIT_VR:
                if (mCurrentDlg != null) {
                    mMediaControllerInstance.exitVRMode();
                    mCurrentDlg.dismiss();
                }
                break;

            case MENUDIALOG_SUB_ITEM_ADAPT_SCREEN:
                // The first argument uses the same numbering that getDialogRatio reads back from
                // the frame mode: original 1, adapt screen 2, fullscreen 3, crop 4.
                mMediaControllerInstance.doVideoSetShowingRatio(2,
                        VideoResources
                                .getString("video_menu_item_sub_title_adapt_screen"));
                setItemSelected(id, MENUDIALOG_ITEM_ASPECT_RATIO);
                break;

            case MENUDIALOG_SUB_ITEM_FULLSCREEN:
                mMediaControllerInstance.doVideoSetShowingRatio(3,
                        VideoResources.getString("video_menu_item_sub_title_fullscreen"));
                setItemSelected(id, MENUDIALOG_ITEM_ASPECT_RATIO);
                break;

            case MENUDIALOG_SUB_ITEM_CROP:
                mMediaControllerInstance.doVideoSetShowingRatio(4,
                        VideoResources.getString("video_menu_item_sub_title_crop"));
                setItemSelected(id, MENUDIALOG_ITEM_ASPECT_RATIO);
                break;

            case MENUDIALOG_SUB_ITEM_ORIGINAL:
                mMediaControllerInstance.doVideoSetShowingRatio(1,
                        VideoResources.getString("video_menu_item_sub_title_original"));
                setItemSelected(id, MENUDIALOG_ITEM_ASPECT_RATIO);
                break;

            case MENUDIALOG_SUB_ITEM_DLNA:
                mMediaControllerInstance.doVideoDlna();
                if (mCurrentDlg != null) {
                    mCurrentDlg.dismiss();
                }
                break;
            default:
                // 倍速与字幕选项
                if (id > MENUDIALOG_ITEM_SPEED_PLAY && id <= MENUDIALOG_ITEM_SPEED_PLAY + 6) {
                    mMediaControllerInstance
                            .setCurrentPlaySpeed(id - MENUDIALOG_ITEM_SPEED_PLAY + 30);
                    setItemSelected(id, MENUDIALOG_ITEM_SPEED_PLAY);
                } else if (id >= MENUDIALOG_ITEM_SUBTITLE_BASE && id <=
                        (mMediaControllerInstance.getTotalSubtitles() + MENUDIALOG_ITEM_SUBTITLE_BASE)) {
                    mMediaControllerInstance.doSwitchSubtitle(id);
                    setItemSelected(id, MENUDIALOG_ITEM_SUBTITLE);
                }
                break;
        }
    }

    protected void setItemSelected(int id, int type) {
        // Forwards to the open dialog so the highlight follows the choice just made; with no
        // dialog open, nothing happens.
        if (mCurrentDlg != null) {
            mCurrentDlg.setSelectItem(id, type);
        }
    }

    /**
     * Builds the section maps for a style and wraps them in a new dialog. LinkedHashMap keeps
     * insertion order, which is the display order. Any style other than main and speed play leaves
     * the map empty. Returns null when neither an activity context nor an application context is
     * available.
     */
    public H5VideoMenuDialog createH5VideoMenuDialogNew(int style, int showingRatio) {
        // 顺序也就是最后显示的顺序，注意：此处使用LinkedHashMap
        Map<Integer, Map<String, Integer>> itemMapsMain = new LinkedHashMap<>();

        Map<Integer, Integer> itemSelectIDS = new HashMap<>();
        int animStyle = 0;
        switch (style) {
            case DLG_TYPE_MAIN:
                // can(0), can(2) and can(1) gate the aspect ratio, subtitle and share sections,
                // which are added in that order.
                if (mMediaControllerInstance.can(0)) {
                    // 视频显示比例选项内容
                    Map<String, Integer> itemMapsChildren = new LinkedHashMap<>();
                    itemMapsChildren.put(VideoResources
                            .getString("video_menu_item_sub_title_adapt_screen"),
                            MENUDIALOG_SUB_ITEM_ADAPT_SCREEN);
                    itemMapsChildren.put(VideoResources.getString("video_menu_item_sub_title_fullscreen"),
                            MENUDIALOG_SUB_ITEM_FULLSCREEN);
                    itemMapsChildren.put(VideoResources.getString("video_menu_item_sub_title_crop"),
                            MENUDIALOG_SUB_ITEM_CROP);
                    itemMapsChildren.put(VideoResources.getString("video_menu_item_sub_title_original"),
                            MENUDIALOG_SUB_ITEM_ORIGINAL);
                    // 选项项
                    itemMapsMain.put(MENUDIALOG_ITEM_ASPECT_RATIO, itemMapsChildren);
                    // Preselects the option that matches the current frame mode, or -1 when the
                    // mode is none of the four known ones.
                    itemSelectIDS.put(MENUDIALOG_ITEM_ASPECT_RATIO, getDialogRatio(DLG_TYPE_SCALE));
                }

                if (mMediaControllerInstance.can(2)) {
                    int totalSubtitle = mMediaControllerInstance.getTotalSubtitles();
                    // 字幕选项内容
                    Map<String, Integer> itemMapsChildren = new LinkedHashMap<>();
                    itemMapsChildren.put(VideoResources.getString("video_menu_subtitle_off") ,
                            MENUDIALOG_ITEM_SUBTITLE_BASE);
                    // Subtitle option ids are base + i for i from 1 to the count, with the base
                    // alone meaning off. Two subtitles, for example, give base, base + 1 and base
                    // + 2.
                    for (int i = 1; i <= totalSubtitle; i++) {
                        itemMapsChildren.put(VideoResources.getString("video_menu_subtitle") + " " + i, MENUDIALOG_ITEM_SUBTITLE_BASE + i);
                    }
                    // The current subtitle index plus the base gives the id to highlight, so index
                    // 0 selects the off entry.
                    int i = mMediaControllerInstance.getCurSubtitle() + MENUDIALOG_ITEM_SUBTITLE_BASE;
                    // 选项项
                    itemMapsMain.put(MENUDIALOG_ITEM_SUBTITLE, itemMapsChildren);
                    itemSelectIDS.put(MENUDIALOG_ITEM_SUBTITLE, i);
                }

                if (mMediaControllerInstance.can(1)) {
                    if (H5VideoMediaController.isVideoDownloadShareBtnEnable(mContext)) {
                        // 分享
                        itemMapsMain.put(MENUDIALOG_ITEM_DEVICE_SHARE, null);
                    }
                }
                break;
            case DLG_TYPE_SPEEDPLAY:
                // 倍速播放
                Map<String, Integer> itemMapsSpeedPlayChildren = new LinkedHashMap<>();
                // Offsets are not in display order: 1.25X sits third but uses offset 6.
                // getSpeedPlayId returns these same offsets so the right item gets highlighted.
                itemMapsSpeedPlayChildren.put("0.5X", MENUDIALOG_ITEM_SPEED_PLAY + 1);
                itemMapsSpeedPlayChildren.put("1.0X", MENUDIALOG_ITEM_SPEED_PLAY + 2);
                itemMapsSpeedPlayChildren.put("1.25X", MENUDIALOG_ITEM_SPEED_PLAY + 6);
                itemMapsSpeedPlayChildren.put("1.5X", MENUDIALOG_ITEM_SPEED_PLAY + 3);
                itemMapsSpeedPlayChildren.put("2.0X", MENUDIALOG_ITEM_SPEED_PLAY + 4);
                itemMapsMain.put(MENUDIALOG_ITEM_SPEED_PLAY, itemMapsSpeedPlayChildren);
                // 选中当前播放倍速
                int i = getSpeedPlayId(mMediaControllerInstance.getCurrentPlaySpeed())
                        + MENUDIALOG_ITEM_SPEED_PLAY;
                itemSelectIDS.put(MENUDIALOG_ITEM_SPEED_PLAY, i);
                break;
        }

        // The activity context is preferred, with the application context as the fallback.
        Context context = mMediaControllerInstance.getActivityContext();
        if (context == null) {
            context = mMediaControllerInstance.getApplicationContext();
        }
        H5VideoMenuDialog dialog = null;
        if (null != context) {
            dialog = new H5VideoMenuDialog(mMediaControllerInstance, context, itemMapsMain, itemSelectIDS, this,
                    mMediaControllerInstance.getWidth(),
                    mMediaControllerInstance.getHeight());
            dialog.setAnimationStyle(animStyle);
        }
        return dialog;
    }

    /**
     * Maps a speed string to its option offset by bucket, with the bounds halfway between the
     * listed speeds. For example, "1.3" falls in (1.125, 1.375] and gives 6, the 1.25X item. Null
     * or empty text gives 2, and text that fails to parse is logged and treated as 1.0, which also
     * gives 2.
     */
    private int getSpeedPlayId(String speed) {
        int speedPlayID = 2;
        if (!TextUtils.isEmpty(speed)) {
            float num = 1.0f;
            try {
                num = Float.valueOf(speed);
            } catch (Throwable e) {
                e.printStackTrace();
            }
           if (num <= 0.75) {
               speedPlayID = 1;
           } else if (num > 0.75 && num <= 1.125) {
               speedPlayID = 2;
           } else if (num > 1.125 && num <= 1.375) {
               speedPlayID = 6;
           } else if (num > 1.375 && num <= 1.75) {
               speedPlayID = 3;
           } else if (num > 1.75) {
               speedPlayID = 4;
           }
        }
        return speedPlayID;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The identity check stops the dismissal of a replaced dialog, if reported after
        // showDialog stored its successor, from clearing the newer one.
        if (mCurrentDlg == dialog) {
            mCurrentDlg = null;
        }
        // Restores the button status that showDialog set to 3, whether or not the dismissed dialog
        // was the current one.
        mMediaControllerInstance.setControllerBtnStatus(35, 0);
    }

    /**
     * Only style 1 (DLG_TYPE_SCALE) reads the frame mode. Modes 1 to 4 map to the ratio options;
     * anything else gives -1, which matches none of the option ids.
     */
    private int getDialogRatio(int style) {
        int ratio = -1;
        if (style == 1) {
            int mode = mMediaControllerInstance.getVideoFrameMode();
            switch (mode) {
                case 1:
                    ratio = MENUDIALOG_SUB_ITEM_ORIGINAL;
                    break;
                case 2:
                    ratio = MENUDIALOG_SUB_ITEM_ADAPT_SCREEN;
                    break;
                case 3:
                    ratio = MENUDIALOG_SUB_ITEM_FULLSCREEN;
                    break;
                case 4:
                    ratio = MENUDIALOG_SUB_ITEM_CROP;
                    break;

                default:
                    break;
            }
        }
        return ratio;
    }

    @Override
    public void request(Object bindData) {
        super.request(bindData);
        // Anchors the menu 6dp left of the controller's menu position. bindData "speed_play" opens
        // the speed dialog and a non-string opens the main one. Any other string, including null
        // cast from a String, opens nothing.
        Point point = new Point();
        point.x = mMediaControllerInstance.getMenuPosX()
                - VideoResources.getDimensionPixelSize("video_dp_6");
        point.y = mMediaControllerInstance.getMenuPosY();
        String type = "main";
        if (bindData instanceof String) {
            type = (String) bindData;
        }
        if (TextUtils.equals(type, "main")) {
            showDialog(H5VideoMenuController.DLG_TYPE_MAIN, point,  0, -1);
        } else if (TextUtils.equals(type, "speed_play")) {
            showDialog(H5VideoMenuController.DLG_TYPE_SPEEDPLAY, point, 0, -1);
        }
    }

    @Override
    public void destory() {
        // Only the context reference is dropped; a dialog that is showing stays open until cancel
        // or its own dismissal.
        mContext = null;
    }

    @Override
    public void cancel() {
        // Closes whichever dialog is showing, whatever its style.
        hideCurrentDialog();
    }
}
