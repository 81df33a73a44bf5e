/*
 * Shared string constants for web windows. They cover Intent extra keys, the names of window
 * events sent to JavaScript, and the names of window options such as navigation bar, status bar,
 * title, swipe back, pull refresh and scroll bar. The values, not the constant names, are what the
 * two sides match on.
 */
package com.garrevio.feportal.constant;

public interface FeWindowConfig {


    String THEME_Color = "#B90000";

    /**
     * The Intent extra that carries the window URL uses the key "data".
     */
    String PARAM_URL = "data";
    String PARAM_EXTRA = "param_extra";
    String PARAM_WINDOW_NAME = "param_window_name";

    //通知js的window事件名
    String NTOJ_notifyWindowBack = "onWindowBack";
    /**
     * The event sent under this constant is named "onWindowResume".
     */
    String NTOJ_notifyWindowRefuse = "onWindowResume";
    String NTOJ_notifyWindowStateChange = "onWindowStateChange";
    String NTOJ_notifyOnPullRefresh = "onWindowPullRefresh";
    String NTOJ_notifyWindowRightButtonClick = "onNavRightButtonClick";



    //window参数名
    String PARAM_navRightButtonImage = "navRightButtonImage";
    String PARAM_navRightButtonText = "navRightButtonText";
    String PARAM_navRightButtonTextColor = "navRightButtonTextColor";

    String PARAM_NAV_HIDE = "hideNavigation";
    String PARAM_NAV_COLOR = "setNavigationColor";
    String PARAM_NAV_BACK_COLOR = "navigationBackColor";
    String PARAM_NAV_IMAGE = "setNavigationImage";
    String PARAM_NAV_TITLE = "title";
    String PARAM_stateBar_hide = "hideStateBar";
    String PARAM_stateBarColor = "setStateBarColor";
    String PARAM_stateBarTextColor = "stateBarTextColor";

    String PARAM_titleColor = "titleColor";
    String PARAM_titleFontSize = "setTitleFontSize";
    String PARAM_enableSwipeBack = "swipeBackEnable";
    String PARAM_enablePullRefresh = "pullRefreshEnable";
    String PARAM_showScrollBar = "showScrollBar";
    String PARAM_pullRefreshCallBack = "pullRefreshCallBack";
}
