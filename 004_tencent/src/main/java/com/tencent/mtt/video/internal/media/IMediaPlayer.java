/*
 * Shared media-player codes: enums for video type, player type and decoder choice, each mapped to
 * an int, plus error, error-type and report-key constants. DecodeType packs the H.265 decoder flag
 * into the high byte and the H.264 flag into the low byte. DexPluginSessionBase uses
 * ERROR_PLUGIN_ERROR_CODE as the base for plugin failures.
 */
package com.tencent.mtt.video.internal.media;

public interface IMediaPlayer {

	// 解析后的视频类型
	enum VideoType {

		MP4(0), M3U8(1), M3U8LIVE(2), UNKNOW(99);

		private int v = 99;

		VideoType(int v) {
			this.v = v;
		}

		/**
		 * Overload taking an int; 0, 1 and 2 map to MP4, M3U8 and M3U8LIVE, and any other value
		 * maps to UNKNOW.
		 */
		public static VideoType valueOf(int v) {
			VideoType r = VideoType.UNKNOW;
			switch (v) {
			case 0:
				r = VideoType.MP4;
				break;
			case 1:
				r = VideoType.M3U8;
				break;
			case 2:
				r = VideoType.M3U8LIVE;
				break;
			default:
				r = VideoType.UNKNOW;
				break;
			}
			return r;
		}

		public int value() {
			return this.v;
		}

	}

	enum PlayerType {
		/**
		 * No reverse lookup exists, so ints are read only through value().
		 */
		WONDER_PLAYER(0), SYSTEM_PLAYER(8), QVOD_PLAYER(16), OUTSIDE_PLAYER(32), UNKNOW(99);

		private int v = 99;

		PlayerType(int v) {
			this.v = v;
		}

		public int value() {
			return this.v;
		}

	}

	// decoder flags: 0 software, 2/3 stagefright, 4/6/7 MediaCodec
	enum DecodeType {
		SW_SW(0, 0),
		SW_SF(0, 2),
		SW_SN(0, 3),
		SW_MC(0, 4),
		SW_MS(0, 6),
		SW_MN(0, 7),
		MC_SW(4, 0),
		MC_SF(4, 2),
		MC_SN(4, 3),
		MC_MC(4, 4),
		MC_MS(4, 6),
		MC_MN(4, 7),
		UNKNOW(64, 64);

		private int h265_v = 0;

		private int h264_v = 0;

		/**
		 * Enum constants are singletons, so setExtravalue changes state seen by every user of that
		 * constant.
		 */
		private int extraValue = 0;

		DecodeType(int h265v, int h264v) {
			this.h265_v = h265v;
			this.h264_v = h264v;
		}
		
		public int value() {
			// E.g. MC_SF gives (4 << 8) | 2 = 1026, and UNKNOW gives 16448.
			return (h265_v << 8) | h264_v;
		}

		public int h264Value() {
			return this.h264_v;
		}

		public int h265Value() {
			return this.h265_v;
		}

		/**
		 * Drops MediaCodec bit 4 from both codecs (4 to 0, 6 to 2, 7 to 3); otherwise drops H.264
		 * stagefright to software. E.g. MC_MS (4,6) becomes SW_SF, MC_SN (4,3) becomes SW_SW, and
		 * UNKNOW stays UNKNOW.
		 */
		public DecodeType decideSwitch2Type() {
			int h264Value = h264_v;
			int h265Value = h265_v;
			if ((h264Value & 4) != 0) {
				h264Value = h264Value & (~4);
			} else if ((h264Value & 2) != 0) {
				h264Value = 0;
			}
			
			if( (h265Value & 4) != 0 ){
				h265Value = h265Value & (~4);
			}

			return DecodeType.valueOf((h265Value << 8) | h264Value);
		}

		/**
		 * Any non-zero flag counts, so UNKNOW also reports true.
		 */
		public boolean isHW() {
			return h265_v != 0 || h264_v != 0 ;
		}
		
		public boolean h264IsMC(){
			return (h264_v & 4) != 0 ;
		}
		
		public boolean h265IsMC(){
			return (h265_v & 4) != 0 ;
		}
		
		/**
		 * Exact match on 2 or 3, while hasStageFright tests bit 2 and so also accepts 6 and 7;
		 * SW_MS is true there but false here.
		 */
		public boolean isStageFright(){
			return h264_v == 2 || h264_v == 3;
		}
		
		public boolean hasStageFright(){
			return (h264_v & 2) != 0 ;
		}

		public void setExtravalue(int ev) {
			extraValue = ev;
		}

		public int getExtravalue() {
			return extraValue;
		}

		/**
		 * Linear search on value(); an unmatched value gives SW_SW, not UNKNOW.
		 */
		public static DecodeType valueOf(int value) {
			DecodeType result = SW_SW;
			DecodeType[] types = DecodeType.values();
			for (DecodeType t : types) {
				if (value == t.value()) {
					result = t;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * 0x80000000 equals Integer.MIN_VALUE.
	 */
	public static final int UNKNOWN_ERROR = 0x80000000;

	public static final int SYS_MEDIA_ERR_BASE = -1000;

	public static final int ERROR_ALREADY_CONNECTED = -1001;
	public static final int ERROR_UNKNOWN_HOST = -1002;
	public static final int ERROR_CANNOT_CONNECT = -1003;
	public static final int ERROR_IO = -1004;
	public static final int ERROR_CONNECTION_LOST = -1005;
	public static final int ERROR_NO_LICENSE = -1014;

	public static final int ERROR_NETWORK_ERROR = -10110;
	public static final int ERROR_WONDER_ERROR_FATAL = -10012; // 致命错误
	public static final int ERROR_WONDER_INVALID_FORMAT = -10100;
	public static final int ERROR_INVAID_URL = -10111; // 无效地址
	public static final int ERROR_INVAID_URL_30 = -10150; // http 301 302 后地址无效
	public static final int ERROR_INVAID_FILTER_PROCESS_FAILURE = -10131;

	public static final int ERROR_NO_MEMORY = -10113;
	public static final int ERROR_DATADIR_NO_SPACE = -10117;

	public static final int ERROR_SEEK_MP4_FAILED = -10133;

	public static final int ERROR_LicenseRequired = -21; // qvod

	public static final int ERROR_AccessDenied = -20; // qvod

	public static final int ERROR_Timeout = -11; // qvod

	public static final int ERROR_SUBTITLE_FILE_INVALID = -10013;

	public static final int ERROR_MIN = -20000;
	/**
	 * BASE and END bound ranges that run downward: -20000 to -20999 and -21000 to -21999.
	 */
	public static final int ERROR_CACHE_HTTP_STATUS_BASE = -20000;
	public static final int ERROR_CACHE_HTTP_STATUS_END = -20999;
	public static final int ERROR_CACHE_HTTP_CODE_BASE = -21000;
	public static final int ERROR_CACHE_HTTP_CODE_END = -21999;
	public static final int ERROR_DOWNLOAD_USER_STOP = -10600;

	public static final int ERROR_SYS_ERROR_CODE_BASE = -22000;

	/**
	 * DexPluginSessionBase reports plugin errors as this minus the plugin code, e.g. 5 gives
	 * -30005.
	 */
	public static final int ERROR_PLUGIN_ERROR_CODE = -30000;

	public static final int ERROR_AUDIO_NOT_SUPPORT = -10201;
	public static final int ERROR_VIDEO_NOT_SUPPORT = -10202;
	public static final int ERROR_HARDWARE_DISCONTINUITY = -10203;
	public static final int ERROR_HLS_PLAYLIST_TYPE_EVENT = -10204;

	public static final int ERROR_CP_SERVER_ERROR = -10206;
	public static final int ERROR_SYSTEM_AUDIOTRACK = -10205;

	public static final int ERROR_NO_WONDER_SO_BASE = -10300;
	public static final int ERROR_UNZIP_SO_FAILED = -10299;

	// 错误类型
	public static final int ERROR_TYPE_UPDATE_SO = 201;
	public static final int ERROR_TYPE_PLAYING = 202;
	public static final int ERROR_TYPE_NETWORK_NOT_WIFI = 203;
	public static final int ERROR_TYPE_NETWORK_INAVAILABLE = 204;
	public static final int ERROR_TYPE_NETWORK_SUSPEND = 205;
	public static final int ERROR_TYPE_NOT_FOUND_VIDEO_URL = 206;
	public static final int ERROR_TYPE_NO_SO_NEED_DOWNLOAD = 207;
	public static final int ERROR_TYPE_REQUEST_EPISODE_FAILED = 208;

	public static final int E_P2P_NO_SDCARD = -100022;
	public static final int E_P2P_DISK_FULL = -100020;
	public static final int E_P2P_CRASHED = -100021;
	public static final int E_P2P_BDTOQVOD = -100023;

	public static final int E_P2P_STATE_INITED = 28;

	public static final int E_QVOD_BASE_ERROR = -100000;
	public static final int E_QVOD_NOIMPL = -100002;
	public static final int E_QVOD_OUTOFMEMORY = -100003;
	public static final int E_QVOD_IO_ERROR = -100004;
	public static final int E_QVOD_BADSTREAM = -100005;
	public static final int E_QVOD_NOCODECS = -100006;
	public static final int E_QVOD_UNSUPPORTED = -100007;
	public static final int E_QVOD_BADPREVIEW = -100008;
	public static final int E_QVOD_NODATA = -100012;
	public static final int E_QVOD_SURFACE_ERROR = -100024;

	public static final int EX_X86_SW = 15;
	public static final int EX_NOITEM_SW = 17;
	public static final int EX_LIMIT_SW = 19;
	public static final int EX_VIDEO_CMD = 20;
	public static final int EX_LAST_VALUE = 21;
	public static final int EX_JSONOBJ_EXCP = 22;
	public static final int EX_STR_EMPTY = 23;
	public static final int EX_OK = 0;

	public static final int WDP_VERSION_VALUE = 1; // wonderPlayer version
	public static final int WDP_PLAYTIME_VALUE = 3; // 本次视频已经播放时长
	public static final int WDP_CPUTYPE_VALUE = 2; // cpu类型
	public static final int WDP_PLAYERTYPE_VALUE = 4; // 本次播放的解析后的播放器类型

	public static final int WONDER_ERR_AUDIODEC_NULL = -10105;
	public static final int WONDER_ERR_VIDEODEC_CANCEL = -10106;
	public static final int WONDER_ERR_VIDEODEC_NULL = -10107;
	public static final int WONDER_ERR_VIDEODEC_START = -10108;
}
