/*
 * Defines integer codes 551 to 561, one per video player window event, such as entering the small
 * window or fullscreen, refreshing the player view, adding or removing the view from WM, and
 * destroying or resetting the player.
 */
package com.tencent.mtt.video.internal.constant;

public class UserAction {

    public final static int VIDEO_ENTER_LITE_WND = 551;                     // 进入小窗口
    public final static int VIDEO_UPDATE_WM_VIDEOVIEW_BEFORE = 552;         // 刷新播放器前
    public final static int VIDEO_UPDATE_WM_VIDEOVIEW_AFTER = 553;          // 刷新播放器后
    public final static int VIDEO_PLAYER_DESTROY = 554;                     // 播放器销毁
    public final static int VIDEO_ENTER_WM_FULLSCREEN = 555;                // 进入全屏
    public final static int VIDEO_PLAY_STARTED = 556;                       // 播放开始
    /**
     * Codes from 557 on carry no notes; every code here is distinct.
     */
    public final static int VIDEO_ADD_VIEW_TO_WM = 557;
    public final static int VIDEO_REMOVE_VIEW_FROM_WM = 558;
    public final static int VIDEO_PLAYER_DESTROY_FINISH = 559;
    public final static int VIDEO_PLAYER_DESTROY_VIEW = 560;
    public final static int VIDEO_PLAYER_RESET = 561;
}
