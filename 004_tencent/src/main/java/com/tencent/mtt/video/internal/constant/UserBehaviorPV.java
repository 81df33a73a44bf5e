/*
 * Holds one page-view record and a large table of string event keys for video statistics. The four
 * public instance fields default to type -1, an empty action, a count of zero and a false flag,
 * and the class has no setters. getKeyValue turns a record into a key: a numeric type becomes "N"
 * plus the number. Type -1 switches to the action string, prefixed with "N" unless it already
 * begins with "H". Most static keys, such as the ADNT, BZNT, ADTP and AWTSP codes, equal their own
 * names, while descriptive names like VIDEO_PAGE_FULLSCREEN map to codes like N338.
 */
package com.tencent.mtt.video.internal.constant;

public final class UserBehaviorPV {
    /**
     * -1 is the only value that makes getKeyValue ignore the number and build the key from
     * mBehaviorAction. Any other value, including another negative such as -2 giving "N-2",
     * produces a numeric key.
     */
    public int mBehaviorType = -1;
    /**
     * Read only when mBehaviorType is -1, and then it must not be null, because startsWith is
     * called on it. Its first character chooses between the "N"-prefixed key and the verbatim key.
     */
    public String mBehaviorAction = "";
    /**
     * Count starting at zero. getKeyValue does not read it, so records with different counts and
     * the same type or action produce the same key.
     */
    public int mPV = 0;
    /**
     * Flag starting false; like mPV it plays no part in getKeyValue.
     */
    public boolean mIsAccu = false;

    //视频没有缩略图时的默认图
    public static final String ADNT1 = "ADNT1";
    //视频页图标播放
    public static final String ADNT2 = "ADNT2";
    //视频页播放按钮
    public static final String ADNT3 = "ADNT3";
    //点击网页中视频播放
    public static final String ADNT4 = "ADNT4";
    //回退浮层播放
    public static final String ADNT5 = "ADNT5";
    //WEB对应的任务栏
    public static final String ADNT6 = "ADNT6";
    //WEB暂停
    public static final String ADNT7 = "ADNT7";
    //WEB播放
    public static final String ADNT8 = "ADNT8";
    //WEB中列表VIEW中播放
    public static final String ADNT9 = "ADNT9";
    //WEB点网页中视频播放关闭
    public static final String ADNT10 = "ADNT10";
    //WEB点全屏或切屏出现新闻App中
    public static final String ADNT11 = "ADNT11";
    //WEB中视频小闰道，新闻页面
    public static final String ADNT12 = "ADNT12";
    //WEB点大播放按钮开始播放
    public static final String ADNT13 = "ADNT13";
    //WEB切换到微信中全屏
    public static final String ADNT14 = "ADNT14";
    //点击空间视频缩略图
    public static final String ADNT15 = "ADNT15";
    //全屏中播放视频
    public static final String VIDEO_PLAY_IN_FULLSCREEEN = "ADNT16";
    //小窗中播放视频
    public static final String ADNT17 = "ADNT17";
    //小窗下面有X，点关闭视频
    public static final String ADNT31 = "ADNT31";
    //视频页播放后，点前进按钮
    public static final String ADNT32 = "ADNT32";
    //视频页播放后，点后退按钮
    public static final String ADNT33 = "ADNT33";
    //视频页播放后，视频暂停播放时
    public static final String ADNT34 = "ADNT34";
    //视频页播放后，视频开放播放时
    public static final String ADNT35 = "ADNT35";
    //视频页播放后，视频拉动进度条开始加载时
    public static final String ADNT36 = "ADNT36";
    //打开视频页，初次播放视频时
    public static final String ADNT37 = "ADNT37";
    //关闭视频
    public static final String ADNT39 = "ADNT39";
    //全屏 进入到小窗
    public static final String ADNT41 = "ADNT41";
    //快退
    public static final String ADNT46 = "ADNT46";
    //快进
    public static final String ADNT47 = "ADNT47";
    //全屏模式下播放过程中选择画质 单击画质
    public static final String ADNT48 = "ADNT48";
    //拖动进度条 开始缓冲
    public static final String ADNT50 = "ADNT50";
    //视频列表页右上角大播放按钮 点播放
    public static final String ADNT59 = "ADNT59";
    //视频前进或后退时OSD提示
    public static final String ADNT60 = "ADNT60";
    //视频列表页右上角大播放按钮逼出的OSD 点关闭OSD
    public static final String ADNT61 = "ADNT61";
    //视频后退时松开遥控器确定键，站内小视频播放，返回前站内小视频区域右上角OSD 点关闭OSD
    public static final String ADNT62 = "ADNT62";
    //视频前进遥控器松开返回键，站内小视频返回前站内小视频区域右上角OSD 点关闭OSD
    public static final String ADNT63 = "ADNT63";
    //视频前进或后退时遥控器松开确定键，站内小视频播放，前进或后退返回前播放进度时间变化OSD 点关闭OSD
    public static final String ADNT64 = "ADNT64";
    //倍速播放OSD
    public static final String ADNT65 = "ADNT65";

    //智能生活Tab 点击某个英雄 点击后操作，未来播视频
    public static final String ADNT66 = "ADNT66";
    /**
     * ADNT67 and ADNT68 carry no notes. Like the other ADNT keys, each value is the constant's own
     * name, so a record with type -1 and action ADNT67 yields the key "NADNT67".
     */
    public static final String ADNT67 = "ADNT67";
    public static final String ADNT68 = "ADNT68";
    //分享成功
    public static final String ADNT69 = "ADNT69";
    //分享失败
    public static final String ADNT70 = "ADNT70";
    //预登陆接口成功
    public static final String ADNT71 = "ADNT71";
    //预登陆接口失败
    public static final String ADNT72 = "ADNT72";
    //获取流地址信息接口成功
    public static final String ADNT73 = "ADNT73";
    /**
     * ADNT74 has no note of its own and follows ADNT73 in numbering; its value is its name.
     */
    public static final String ADNT74 = "ADNT74";

    //移动网络警告对话框 点【仍然播放】按钮 
    public static final String ADNT75 = "ADNT75";
    //移动网络警告对话框 点【放弃播放】按钮
    public static final String ADNT76 = "ADNT76";
    //视频播放前广告播放时长
    public static final String ADNT77 = "ADNT77";
    /**
     * ADNT78 sits between ADNT77 and ADNT79 and has no note; its value is its name.
     */
    public static final String ADNT78 = "ADNT78";
    //视频播放前插广告前 未播广告直接播放视频 成功率
    public static final String ADNT79 = "ADNT79";
    //上网流量优化
    public static final String ADNT82 = "ADNT82";
    //视频页网络错误提示 点重新加载
    public static final String ADNT83 = "ADNT83";
    //视频页网络错误提示 点取消加载时的操作
    public static final String ADNT84 = "ADNT84";
    //视频页网络错误提示 点重新加载时的操作
    public static final String ADNT85 = "ADNT85";

    /**
     * The modifier order differs from its neighbours, but Java treats final static public the same
     * as public static final, so ADNT88 is an ordinary compile-time constant like the rest.
     */
    final static public String ADNT88 = "ADNT88";
    //视频html5作为wap页面播放
    public static final String ADNT90 = "ADNT90";
    //视频文件作为文件播放
    public static final String ADNT91 = "ADNT91";
    //视频文件作为图片播放
    public static final String ADNT92 = "ADNT92";
    // 鼓励视频弹出窗口点击“退出”或“继续观看”
    public static final String ADNT93 = "ADNT93";
    //扫码播放
    public static final String ADNT109 = "ADNT109";
    /**
     * ADNT110 to ADNT133 carry no notes. No constant here uses the numbers 112 to 129 or 132, so
     * the numbering in this list is not contiguous.
     */
    public static final String ADNT110 = "ADNT110";
    public static final String ADNT111 = "ADNT111";
    public static final String ADNT130 = "ADNT130";
    public static final String ADNT131 = "ADNT131";
    public static final String ADNT133 = "ADNT133";
    //视频画质使用情况（1080点击次数）；
    public static final String ADNT134 = "ADNT134";
    //视频画质使用情况（720点击次数）；
    public static final String ADNT135 = "ADNT135";
    //视频画质使用情况（480点击次数）；
    public static final String ADNT136 = "ADNT136";
    //视频画质使用情况（360点击次数）；
    public static final String ADNT137 = "ADNT137";
    //点播单个及分享的入口(用户首次使用)
    public static final String ADNT154 = "ADNT154";
    /**
     * ADNT159 and ADNT162 have no notes and equal their own names; ADNT162 comes just before
     * ADNT163.
     */
    public static final String ADNT159 = "ADNT159";
    public static final String ADNT162 = "ADNT162";
    //从浏览小视频到全屏视频的播放时长
    public static final String ADNT163 = "ADNT163";
    //成功收藏视频的数量
    public static final String ADNT172 = "ADNT172";
    //成功取消收藏视频的数量
    public static final String ADNT173 = "ADNT173";
    //取消收藏的对话框中：点击“取消收藏”按钮的次数
    public static final String ADNT174 = "ADNT174";
    //取消收藏的对话框中：点击“继续收藏”按钮的次数
    public static final String ADNT175 = "ADNT175";
    //未登陆时点击收藏按钮，点击登陆操作
    public static final String ADNT176 = "ADNT176";
    //未登陆时点击收藏按钮，点击取消操作
    public static final String ADNT177 = "ADNT177";
    /**
     * Eleven undocumented ADNT keys from 180 to 200 with gaps between them. A key's place in this
     * list does not imply that its numeric neighbours exist.
     */
    public static final String ADNT180 = "ADNT180";
    public static final String ADNT181 = "ADNT181";
    public static final String ADNT182 = "ADNT182";
    public static final String ADNT183 = "ADNT183";
    public static final String ADNT186 = "ADNT186";
    public static final String ADNT189 = "ADNT189";
    public static final String ADNT193 = "ADNT193";
    public static final String ADNT194 = "ADNT194";
    public static final String ADNT195 = "ADNT195";
    public static final String ADNT198 = "ADNT198";
    public static final String ADNT200 = "ADNT200";

    //视频画质使用情况（原画点击次数）；
    public static final String ADNT138 = "ADNT138";
    /**
     * ADNT139 and ADNT140 follow ADNT138 but are declared after ADNT200. Declaration order has no
     * effect on the values.
     */
    public static final String ADNT139 = "ADNT139";
    public static final String ADNT140 = "ADNT140";
    //视频播放前广告播放完回到正片窗口的次数（过程可以包含分享r）； 
    public static final String ADNT141 = "ADNT141";
    //视频播放广告时点击图标操作自 定义（操作音量、全屏、分享等）；
    public static final String ADNT142 = "ADNT142";
    //播放中广告生效次数
    public static final String ADNT143 = "ADNT143";
    //播放结束广告生效次数
    public static final String ADNT144 = "ADNT144";

    // 妙影视频双击
    public static final String VIDEO_SMALLWINDOW_DOUBLECLICK = "N339";

    /**
     * Uses the ZZNV prefix shared with the loading-logo key ZZNV1, unlike the N-numbered player
     * keys around it.
     */
    public static final String VIDEO_OP_WEB_ERROR = "ZZNV2";

    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后不重置
    // 关闭小窗口
    public static final String VIDEO_SMALLWINDOW_CLOSE = "N340";
    // 进入小窗显示，其他都不显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后不重置
    // 页面全屏
    public static final String VIDEO_PAGE_FULLSCREEN = "N338";
    // 进入小窗显示，其他都不显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后不重置
    // 页面全屏退出
    public static final String VIDEO_PLAYER_EXITFULLSCREEN = "N329";

    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后重置
    public static final String VIDEO_PLAYER_COMPLETION = "ADNP7";
    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后重置
    // 高清使用次数
    public static final String VIDEO_PLAYER_MENU_HD = "N335";
    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后重置
    // 小屏窗口使用次数
    public static final String VIDEO_PLAYER_MENU_SMALLWINDOW = "N333";
    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后重置
    // 本地缓存视频;
    public static final String VIDEO_PLAYER_DOWNLOAD = "N328";
    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后重置
    // 打开菜单
    public static final String VIDEO_PLAYER_MENU = "N344";
    // 进入小窗不显示，其他都显示，单击屏幕产生fullscrren类型，双击播放器时产生aspect_ratio类型，视频播放后重置
    // DLNA 使用次数
    public static final String VIDEO_PLAYER_MENU_DLNA = "N462";

    // 虚拟点，单纯为了统计百分比展现
    public static final String VIDEO_PAGE_LITE_MODE_COUNT = "N357";
    // 虚拟点，单纯为了统计百分比展现
    public static final String VIDEO_LITE__FULL_MODE_COUNT = "N358";
    // 虚拟点，单纯为了统计百分比展现
    public static final String VIDEO_ASPECT_RATIO_COUNT = "N359";

    // 前缀，使用时拼接 key+viewId，例如:N390_3
    public static final String VIDEO_PLAYER_SCREEN_RATIO = "N390_";

    // 视频悬浮窗
    public static final String AWTWF010 = "AWTWF010";
    /**
     * AWTWF011 to AWTWF013 continue the floating-window group started by AWTWF010 and, like it,
     * equal their own names.
     */
    public static final String AWTWF011 = "AWTWF011";
    public static final String AWTWF012 = "AWTWF012";
    public static final String AWTWF013 = "AWTWF013";

    // 播放全屏时间 
    public static final String BZVE103 = "BZVE103";
    // 分辨率 
    public static final String BZVE104 = "BZVE104";
    // 最大加载时间 
    public static final String BZVE105 = "BZVE105";
    // 最小加载时间 
    public static final String BZVE106 = "BZVE106";
    // 总的加载次数 
    public static final String BZVE107 = "BZVE107";
    // 播放失败标示 
    public static final String BZVE108 = "BZVE108";

    /**
     * Seventeen BZNT keys in hundreds blocks (101 to 112, 201, 301 to 303, 401), each equal to its
     * own name; none has a note.
     */
    public static final String BZNT101 = "BZNT101";
    public static final String BZNT102 = "BZNT102";
    public static final String BZNT103 = "BZNT103";
    public static final String BZNT104 = "BZNT104";
    public static final String BZNT105 = "BZNT105";
    public static final String BZNT106 = "BZNT106";
    public static final String BZNT107 = "BZNT107";
    public static final String BZNT108 = "BZNT108";
    public static final String BZNT109 = "BZNT109";
    public static final String BZNT110 = "BZNT110";
    public static final String BZNT111 = "BZNT111";
    public static final String BZNT112 = "BZNT112";
    public static final String BZNT201 = "BZNT201";
    public static final String BZNT301 = "BZNT301";
    public static final String BZNT302 = "BZNT302";
    public static final String BZNT303 = "BZNT303";
    public static final String BZNT401 = "BZNT401";

    /**
     * ADTP1 to ADTP12 are described by their trailing notes. ADTP9 carries the same note as ADNT92
     * but is a separate key with a different string.
     */
    public static final String ADTP1 = "ADTP1";//切换本地视频频道 
    public static final String ADTP2 = "ADTP2";//切换亮点热点频道
    public static final String ADTP3 = "ADTP3";//切换微视频频道
    public static final String ADTP4 = "ADTP4";//切换文件夹频道
    public static final String ADTP5 = "ADTP5";//非wifi下收藏播放  
    public static final String ADTP6 = "ADTP6";//WiFi下点击视频播放
    public static final String ADTP7 = "ADTP7";//从网页响应音量按键（在网页中响应音量键的次数）
    public static final String ADTP8 = "ADTP8";//从飞单响应音量按键（悬浮窗）
    public static final String ADTP9 = "ADTP9";//视频文件作为图片播放
    public static final String ADTP10 = "ADTP10";//鼓励视频弹出窗口点击“退出”按钮
    public static final String ADTP11 = "ADTP11";//鼓励视频弹出窗口点击“取消”按钮
    public static final String ADTP12 = "ADTP12";//页面播放时鼓励视频弹出窗口点击退出等

    /**
     * Thirty-three ADTP keys from 16 to 54, skipping 40 to 45. Only ADTP53 and ADTP54, failures
     * entering multi-image or video mode from the web, carry notes.
     */
    public static final String ADTP16 = "ADTP16";
    public static final String ADTP17 = "ADTP17";
    public static final String ADTP18 = "ADTP18";
    public static final String ADTP19 = "ADTP19";
    public static final String ADTP20 = "ADTP20";
    public static final String ADTP21 = "ADTP21";
    public static final String ADTP22 = "ADTP22";
    public static final String ADTP23 = "ADTP23";
    public static final String ADTP24 = "ADTP24";
    public static final String ADTP25 = "ADTP25";
    public static final String ADTP26 = "ADTP26";
    public static final String ADTP27 = "ADTP27";
    public static final String ADTP28 = "ADTP28";
    public static final String ADTP29 = "ADTP29";
    public static final String ADTP30 = "ADTP30";
    public static final String ADTP31 = "ADTP31";
    public static final String ADTP32 = "ADTP32";
    public static final String ADTP33 = "ADTP33";
    public static final String ADTP34 = "ADTP34";
    public static final String ADTP35 = "ADTP35";
    public static final String ADTP36 = "ADTP36";
    public static final String ADTP37 = "ADTP37";
    public static final String ADTP38 = "ADTP38";
    public static final String ADTP39 = "ADTP39";
    public static final String ADTP46 = "ADTP46";
    public static final String ADTP47 = "ADTP47";
    public static final String ADTP48 = "ADTP48";
    public static final String ADTP49 = "ADTP49";
    public static final String ADTP50 = "ADTP50";
    public static final String ADTP51 = "ADTP51";
    public static final String ADTP52 = "ADTP52";
    public static final String ADTP53 = "ADTP53"; // web 进多图模式失败  
    public static final String ADTP54 = "ADTP54"; // web 进视频模式失败  

    /**
     * AWTP001 to AWTP003 have no notes and equal their own names.
     */
    public static final String AWTP001 = "AWTP001";
    public static final String AWTP002 = "AWTP002";
    public static final String AWTP003 = "AWTP003";

    /**
     * AWTSP001 to AWTSP024 skip 012 and 013. Several keys come in start and end pairs, such as 003
     * and 004 for playback launched by a web page and 005 and 006 for the small window.
     */
    public static final String AWTSP001 = "AWTSP001"; // 播放错误
    public static final String AWTSP002 = "AWTSP002"; // 播放时间
    public static final String AWTSP003 = "AWTSP003"; // 网页启动播放
    public static final String AWTSP004 = "AWTSP004"; // 网页启动播放结束
    public static final String AWTSP005 = "AWTSP005"; // 小窗口播放
    public static final String AWTSP006 = "AWTSP006"; // 小窗口播放结束
    public static final String AWTSP007 = "AWTSP007"; // 全屏中播放
    public static final String AWTSP008 = "AWTSP008"; // 全屏中播放结束
    public static final String AWTSP009 = "AWTSP009"; // 网页中小窗口播放 
    public static final String AWTSP010 = "AWTSP010"; // 网页中小窗口播放关闭
    public static final String AWTSP011 = "AWTSP011"; // PV统计
    /**
     * AWTSP014 and AWTSP024 are the only keys in the AWTSP group without a note.
     */
    public static final String AWTSP014 = "AWTSP014";
    public static final String AWTSP015 = "AWTSP015"; // 用户点击
    public static final String AWTSP016 = "AWTSP016"; // click
    public static final String AWTSP017 = "AWTSP017"; // wui rtsp web呼起次数 
    /**
     * AWTSP018 to AWTSP021 share the same note about the playback result after a web launch, so
     * only the codes tell them apart.
     */
    public static final String AWTSP018 = "AWTSP018"; //web饮起后的播放结果
    public static final String AWTSP019 = "AWTSP019"; //web饮起后的播放结果
    public static final String AWTSP020 = "AWTSP020"; //web饮起后的播放结果
    public static final String AWTSP021 = "AWTSP021"; //web饮起后的播放结果
    public static final String AWTSP022 = "AWTSP022"; //视频播放，网络类型
    public static final String AWTSP023 = "AWTSP023"; //视频播放衡量，注意：4.0接口转折
    public static final String AWTSP024 = "AWTSP024";

    // 播放完成事件，展示提名和分享UI
    public static final String VIDEO_OP_COMPLETION = "ABHP7";
    // 点击
    public static final String VIDEO_OP_COMPLETION_CLICK = "ABHP9";
    // 播放完成事件，展示提名和分享UI
    public static final String VIDEO_OP_COMPLETION_SDK = "ABNP7";
    // 点击
    public static final String VIDEO_OP_COMPLETION_CLICK_SDK = "ABNP9";

    // 播放暂停事件，展示提名和分享UI
    public static final String VIDEO_OP_PAUSE = "ABHP1";
    // 点击分享事件（右箭头）
    public static final String VIDEO_OP_PAUSE_CLICK = "ABHP3";
    // 关闭事件
    public static final String VIDEO_OP_PAUSE_CLOSE = "ABHP2";

    // 播放暂停事件，展示提名和分享UI
    public static final String VIDEO_OP_PAUSE_SDK = "ABNP1";
    // 点击分享事件（右箭头）
    public static final String VIDEO_OP_PAUSE_CLICK_SDK = "ABNP3";
    // 关闭事件
    public static final String VIDEO_OP_PAUSE_CLOSE_SDK = "ABNP2";

    //qblogo显示统计
    public static final String VIDEO_QBLOGO_LOADING_SHOW = "ZZNV1";

    /**
     * Builds the statistics key from mBehaviorType, or from mBehaviorAction when the type is -1;
     * mPV and mIsAccu are not used. Examples: type 338 gives "N338", type -1 with action "ADNT2"
     * gives "NADNT2", and type -1 with an action starting with "H" returns that action unchanged.
     */
    public String getKeyValue() {
        // The numeric key is built first, even when it will be replaced; for type 555 it is
        // "N555".
        String keyValue = "N" + Integer.toString(mBehaviorType);
        // Only the exact value -1 switches to the action, and the action string is ignored for
        // every other type.
        if (mBehaviorType == -1) {
            // The check is case-sensitive and looks only at the first character, so "h1" becomes
            // "Nh1" while "H1" is kept as it is.
            if (!mBehaviorAction.startsWith("H")) {
                keyValue = "N" + mBehaviorAction;
            } else {
                // Actions already starting with "H" are used as they are, with no prefix added.
                keyValue = mBehaviorAction;
            }
        }
        return keyValue;
    }

}
