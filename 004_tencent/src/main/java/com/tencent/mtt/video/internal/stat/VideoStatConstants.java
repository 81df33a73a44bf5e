/*
 * Holds only compile-time constants and no methods or state: string keys grouped by prefix
 * (JAVA_LOG, TRACK_LOG, PROFILE_LOG) and int codes for player states, no-play reasons and no-play
 * error codes. Because each field is a static final primitive or string set from a literal, Java
 * inlines its value into any class that reads it, so changing a value takes effect only in classes
 * compiled again afterwards.
 */
package com.tencent.mtt.video.internal.stat;

public class VideoStatConstants {
    public static final String JAVA_LOG_KEY_DOWNLOAD_URL = "downloadUrl";
    public static final String JAVA_LOG_KEY_ERROR_MSG = "javaLog";
    public static final String JAVA_LOG_KEY_REFER_URL = "referUrl";
    public static final String JAVA_LOG_KEY_WONDDERPLYAER_INFO = "wdpdecoder";
    public static final String JAVA_LOG_KEY_WONDDERPLYAER_VERSION = "wdpversion";

    /**
     * TRACK_LOG keys are short upper-case codes, and all fifteen here and in the WDP group below
     * have distinct values.
     */
    public static final String TRACK_LOG_KEY_DECODE_FRAMES = "ADF";
    public static final String TRACK_LOG_KEY_DECODER_NAME = "DEN";
    public static final String TRACK_LOG_KEY_OPERATOR_NAME = "OPE";
    public static final String TRACK_LOG_KEY_PLAYER_START = "PLA";
    public static final String TRACK_LOG_KEY_RAM_SIZE = "RAS";
    public static final String TRACK_LOG_KEY_ROM_SIZE = "ROS";
    public static final String TRACK_LOG_KEY_SYSTEM_ROM_NAME = "RON";

    public static final String TRACK_LOG_KEY_WDP_HEIGHT = "HH";
    public static final String TRACK_LOG_KEY_WDP_LENGTH = "LH";
    public static final String TRACK_LOG_KEY_WDP_LEVEL = "LE";
    public static final String TRACK_LOG_KEY_WDP_PROFILE = "PR";
    public static final String TRACK_LOG_KEY_WDP_REF = "RF";
    public static final String TRACK_LOG_KEY_WDP_SEEK_TIMES = "SEK";
    public static final String TRACK_LOG_KEY_WDP_VERSION = "WPV";
    public static final String TRACK_LOG_KEY_WDP_WIDTH = "WH";

    /**
     * The state codes are not contiguous: RESETED sits below INIT at -1, and 5 and 13 are unused.
     * Every value from -1 to 15 that is used belongs to exactly one state, so a new state must
     * take one of the free numbers.
     */
    public static final int STAT_PLAYER_STATE_RESETED = -1;
    public static final int STAT_PLAYER_STATE_INIT = 0;
    public static final int STAT_PLAYER_STATE_DOWNLOAD_SO = 1;
    public static final int STAT_PLAYER_STATE_LOADING_FIRST_FRAME = 2;
    public static final int STAT_PLAYER_STATE_PLAYING = 3;
    public static final int STAT_PLAYER_STATE_MANUALLY_PAUSED = 4;
    public static final int STAT_PLAYER_STATE_NOMAL_ENDED = 6;
    public static final int STAT_PLAYER_STATE_START_PREPARE = 7;
    public static final int STAT_PLAYER_STATE_ERROR_RETRY = 8;

    /**
     * This group is declared out of numeric order (11 before 10, 14 before 12), so check the
     * values rather than the order when adding a state.
     */
    public static final int STAT_PLAYER_STATE_SNIFFING_SRC_URL = 9;
    public static final int STAT_PlAYER_STATE_ONKEYBACK = 11;
    public static final int STAT_PlAYER_STATE_SHOW_LOADING = 10;
    public static final int STAT_PlAYER_STATE_SHOW_VIDEO = 14;
    public static final int STAT_PlAYER_STATE_START_PLAY = 12;
    public static final int STAT_PlAYER_STATE_SWTICH_MIDEA_PLAYER = 15;
    public static final String STAT_KEY_PLAYER_STATE = "PlayerState";
    public static final String QB_VIDEO_ZORDER_DURATION = "ZOrderDuration";

    /**
     * These reason codes 1 and 2 equal the player-state codes DOWNLOAD_SO and LOADING_FIRST_FRAME,
     * so a bare int cannot show which set it came from.
     */
    public static final int STAT_NO_PLAY_SNIFF_ERROR = 1;
    public static final int STAT_NO_PLAY_GET_EPISODE_ERROR = 2;
    public static final String STAT_KEY_NO_PLAY_ERROR = "NoPlayError";

    /**
     * Each code is written as a full literal, not as the base plus an offset; for example
     * NO_EPISODE is 3000000 + 3. Changing BASE therefore does not move the codes after it.
     */
    public static final int ERROR_CODE_NO_PLAY_BASE = 3000000;
    public static final int ERROR_CODE_NO_PLAY_SNIFFING = 3000001;
    public static final int ERROR_CODE_NO_PLAY_SNIFF_FAILED = 3000002;
    public static final int ERROR_CODE_NO_PLAY_NO_EPISODE = 3000003;
    public static final int ERROR_CODE_NO_PLAY_CACHE_CONECTING = 3000004;
    public static final int ERROR_CODE_NO_PLAY_CACHE_READING = 3000005;
    public static final int ERROR_CODE_NO_PLAY_CACHE_RETRY = 3000006;
    public static final int ERROR_CODE_IS_WIART_FOR_SO_PREPARING = 3000007;
    public static final int ERROR_CODE_IS_WAIT_FOR_TVK_SDK_PREPARING = 3000008;

    /**
     * PROFILE_LOG keys are matched as exact, case-sensitive strings, so their spelling and case
     * must stay as written here.
     */
    public static final String PROFILE_LOG_KEY_CACHE_DL_LEN = "dowloadLen";

    public static final String PROFILE_LOG_KEY_CACHE_ERROR_CODE = "cacheErrorCode";
    public static final String PROFILE_LOG_KEY_CACHE_STATUS = "cacheStatus";

    public static final String PROFILE_LOG_KEY_NO_SNIFF_TIME = "nosnifftime";
    public static final String PROFILE_LOG_KEY_HAS_SKIP_DATA = "skipData";
    public static final String PROFILE_LOG_KEY_PREPARE_SO_TIME = "pds";
    public static final String PROFILE_LOG_KEY_RATE = "rate";

    public static final String PROFILE_LOG_KEY_REQUEST_DOWNLOAD = "downloadClick";
    public static final String PROFILE_LOG_KEY_SNIFF_TIME = "snifftime";
    public static final String PROFILE_LOG_KEY_SO_STATUS = "pluginStatus";
    public static final String PROFILE_LOG_KEY_TVK_VERSION = "tvkVersion";
    public static final String PROFILE_LOG_KEY_VIDEO_DEX_VERSION = "videoVersion";
    public static final String PROFILE_LOG_KEY_YPDD = "ypdd";
    public static final String PROFILE_LOG_KEY_NOPDD = "nopdd";
    public static final String JAVA_LOG_KEY_VIDEO_DWONLOAD_SO_FAILED = "downloadSoError";

    public static final String JAVA_LOG_KEY_CPU_VERSION = "cpuversion";
    public static final String JAVA_LOG_KEY_MTT_VERSION_NAME = "versionName";
    public static final String JAVA_LOG_KEY_ROM_NAME = "romname";
    public static final String JAVA_LOG_KEY_VIDEO_INIT_DECODE_TYPE = "decodeTypein";
    public static final String JAVA_LOG_KEY_START_PLAY_TIME = "startplaytime";
}
