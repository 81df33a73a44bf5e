/*
 * Renders one file row of a list for an FSFileInfo: an icon on the left and, in the middle, either
 * the base layout or a title line over an info line. Byte data keys pick which FSFileInfo fields
 * fill each line. getDataString turns a key, or a key array joined into one line, into text, and
 * refreshWording pushes that text into whichever text views exist. setData and each key setter
 * call refreshWording at once, and a Message with MSG_REFRESH_WORDING does the same. The two-line
 * middle is built only if second-line keys are already set when initUIMiddle runs.
 */
package com.tencent.mtt.filereader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.CommonUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.Calendar;

public class ListViewItem extends ListViewItemBase<FSFileInfo> {
	static final String TAG = "ListViewItem";

	// 数据符定义
	public static final byte DATA_KEY_UNKNOWN = 0x00;
	public static final byte DATA_KEY_FILE_NAME = 0x01;
	public static final byte DATA_KEY_FILE_DATE = 0x02;
	public static final byte DATA_KEY_FILE_SIZE = 0x03;
	public static final byte DATA_KEY_FILE_SUBFIEL_COUNT = 0x04;
	public static final byte DATA_KEY_FILE_TITLE = 0x05;
	public static final byte DATA_KEY_FILE_EXTRA_INFO = 0x06;
	public static final byte DATA_KEY_FILE_APK_VERSION = 0x07;
	public static final byte DATA_KEY_FILE_APK_INSTALLED = 0x08;
	public static final byte DATA_KEY_FILE_SDCARD = 0x09;
	public static final byte DATA_KEY_VIDEO_SUBFILE_COUNT = 0x0A;
	public static final byte DATA_KEY_VIDEO_FOLDER_ICON = 0x0B;
	public static final byte DATA_KEY_READ_RECORD = 0x0C;
	// 视频缓存状态
	public static final byte DATA_KEY_VIDEOCACHE_INFO = 0x0D;

	// 文件管理器 controller
	public FileReaderView mController = null;

	// 文件名 textview
	protected QBTextView mTitleTextView = null;
	// 文件信息行 textview
	protected QBTextView mInfoTextView = null;
	protected QBImageView mInfoSeriesIcon;

	/**
	 * Used as the top margin that separates the info line from the title line in the two-line
	 * middle layout.
	 */
	private int mLineSpace = TESResources.getDimensionPixelSize("file_list_item_name_info_horizon_margin");
	private static final String mReadRecordHead = TESResources.getString("file_read_record_head");
	private static final int mTitleTextSize = TESResources.getDimensionPixelSize("common_fontsize_t3");
	private static final int mInfoTextSize = TESResources.getDimensionPixelSize("common_fontsize_t1");
	private static final int TITLETEXT_RIGHTMARGIN = TESResources.getDimensionPixelSize("file_list_item_margin_right");

	// 是否有编辑按钮
	public boolean mHaveEditBtn = false;

	// 左边留出来的空占的比例 , true - 使用小一些的空
	public boolean mSmallLeftMargin = true;

	// 是否高版本风格
	public boolean mHigherMode = false;

	// 第一行文字是 mainText ，还是 titleText，定义是用以存放哪一个dataKey的数值
	protected byte mFirstLineDataKey = DATA_KEY_FILE_NAME;

	// 定义是用以存放哪一些dataKey的数值 （普通模式）
	protected byte[] mSecondLineDataKeys = null;
	// 定义是用以存放哪一些dataKey的数值 （编辑模式）
	protected byte[] mSecondLineDataKeysEditMode = null;
	
	// 是否可以被响应
	protected boolean mCanPressed = true;

	public ListViewItem(FileReaderView c, int mode) {
		super(c.mContext, mode);
		mController = c;
	}

	public void setHasEditBtn(boolean hasBtn) {
		mHaveEditBtn = hasBtn;
	}

	@Override
	public void setData(FSFileInfo fi) {
		// super.setData runs first so that mData is set before refreshWording reads it.
		super.setData(fi);
		refreshWording();
	}

	// 初始化显示一些配置（如图标大小等）
	@Override
	protected void loadResource() {
		super.loadResource();

		// The flags are read here, so they must be set before loadResource runs. The higher-mode
		// block comes after this one, so when both flags are true the higher icon width replaces
		// the small one.
		if (mSmallLeftMargin) {
			
			mFileIconMarginLeft = TESResources.getDimensionPixelSize("file_list_icon_margin_left_small");
			
			mFileIconBgWidth = TESResources.getDimensionPixelSize("file_list_icon_width_small");
		}

		// 如果是高版本
		if (mHigherMode) {
			mItemHeight =  TESResources.getDimensionPixelSize("file_list_item_height_higher");
			
			mFileIconBgWidth = TESResources.getDimensionPixelSize("file_list_icon_width_higher");
			
			mFileIconBgHeight = TESResources.getDimensionPixelSize("file_list_icon_height_higher");
		}
	}

	// 更新数据的显示
	public void refreshWording() {
		// The first line goes to mMainText when the base middle layout created it, and otherwise
		// to mTitleTextView. mData must already be set for any key that reads it.
		if (mMainText != null) {
			mMainText.setText(getDataString(mFirstLineDataKey));
		} else if (mTitleTextView != null) {
			mTitleTextView.setText(getDataString(mFirstLineDataKey));
		}

		// With the base middle layout mInfoTextView stays null, so no second line is written.
		if (mInfoTextView != null) {
			// mode 2 为编辑模式
			if (mMode == 2 && mSecondLineDataKeysEditMode != null) {
				mInfoTextView.setText(getDataString(mSecondLineDataKeysEditMode));
			} else if (mSecondLineDataKeys != null) {
				mInfoTextView.setText(getDataString(mSecondLineDataKeys));
			}
		}
	}

	@Override
	public void initUILeft() {
		super.initUILeft(); // 最左边的图标

		// 高版本的背景不一样
		mShowIconBg = mHigherMode ? true : false;
		// mShowIconBg follows mHigherMode alone at this point, so the icon container gets a
		// background only in higher mode.
		if (mShowIconBg) {
			// 如果背景资源不存在，就直接用color
			if (!mIconBgResID.equals(QBViewResourceManager.UNDEFINED)) {
				mIconContainer.setBackgroundDrawable(TESResources.getDrawable(mIconBgResID));
			} else {
				mIconContainer.setBackgroundColor(mIconBgColor);
			}
		}
	}

	/**
	 * The layout choice depends on mSecondLineDataKeys at the moment this runs. Setting keys later
	 * only changes text through refreshWording, not the layout, and with the base layout the info
	 * line never appears.
	 */
	@Override
	public void initUIMiddle() {
		// 如果不是主次结构
		if (mSecondLineDataKeys == null) {
			super.initUIMiddle();
		} else {
			// 文件名
			mTitleTextView = new QBTextView(getContext());

			mTitleTextView.setTruncateAtStyleFileName(true);
			mTitleTextView.setTextSize(mTitleTextSize);
			mTitleTextView.setTextColorNormalIds(mNameTextColor);
			// Long names wrap to at most two lines and are cut in the middle, so the start and the
			// extension at the end stay visible.
			mTitleTextView.setMaxLines(2);
			mTitleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			LinearLayout.LayoutParams nameTvLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			nameTvLp.rightMargin = TITLETEXT_RIGHTMARGIN;
			mTitleTextView.setLayoutParams(nameTvLp);
			// 防止点到文字的时候，触发其他事件
			mTitleTextView.setClickable(false);

			// 文件信息
			QBHorizontalLinearLayout infoLayout = new QBHorizontalLinearLayout(getContext());
			infoLayout.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams infoLayoutLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			infoLayoutLp.topMargin = mLineSpace;
			infoLayout.setLayoutParams(infoLayoutLp);

			// 文件信息
			mInfoTextView = new QBTextView(getContext());
			mInfoTextView.setTextSize(mInfoTextSize);
			mInfoTextView.setTextColorNormalIds("x5_midpage_theme_common_color_a3");
			LinearLayout.LayoutParams infoTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mInfoTextView.setLayoutParams(infoTvLp);
			infoLayout.addLocatedView(mInfoTextView, 2);

			// 文件信息图标+文件信息
			QBLinearLayout infoContainer = new QBLinearLayout(getContext());
			infoContainer.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams infoContainerLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Centres the title and info block vertically within the row height.
			infoContainerLp.gravity = Gravity.CENTER_VERTICAL;
			infoContainer.setLayoutParams(infoContainerLp);
			// 防止点到文字的时候，触发其他事件
			infoContainer.setClickable(false);
			infoContainer.addView(mTitleTextView);
			infoContainer.addView(infoLayout);

			// 添加到middle
			addLocatedView(infoContainer, 2);
		}
	}

	// 只有当不是默认的图标的时候再显示,防止默认图标又被缩放显示
	@Override
	public void setIconImage(Bitmap iconImage, boolean bAnimation) {
		// Null bitmaps are ignored. The same bitmap object as mIcon is not set again, so repeated
		// loads of one cached bitmap skip the base setter and its animation.
		if (iconImage != null) {
			// 同一张图不重复设置
			if (iconImage != mIcon) {
				super.setIconImage(iconImage, bAnimation);
			}
		}
	}

	public void showDefaultBitmap() {
		LogUtils.startTiming("showDefaultBitmap");
		String iconresID = "x5_midpage_download_icon_default";
		// Without data the generic default icon is used; otherwise the icon follows the extension
		// of the file name.
		if( mData != null )
			iconresID = getIconResId(mData.fileName );
		setIconImage(iconresID);
		// mIcon is cleared after showing the resource icon so that a later setIconImage with the
		// bitmap shown before is not skipped as a duplicate.
		mIcon = null;
		LogUtils.printCostTime(TAG, "showDefaultBitmap", "showDefaultBitmap");
	}

	public FSFileInfo getFileInfo() {
		return mData;
	}

	String getIconResId(String pathname) {
		String resId = "x5_midpage_download_icon_default";
		// The text after the last dot, trimmed, is compared case-sensitively. "report.pdf" gives
		// the pdf icon, while "REPORT.PDF" and a name with no dot keep the default. "a.tar.gz" is
		// checked as "gz" and also keeps the default.
		if (pathname != null && pathname.lastIndexOf('.') >= 0) {
			String fileType = pathname.substring(pathname.lastIndexOf('.') + 1)
					.trim();
			if (fileType.equals("xls") || fileType.equals("xlsx")) {
				resId = "x5_midpage_download_icon_excel";
			} else if (fileType.equals("doc") || fileType.equals("docx")) {
				resId = "x5_midpage_download_icon_word";
			} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
				resId = "x5_midpage_download_icon_ppt";
			} else if (fileType.equals("txt")) {
				resId = "x5_midpage_download_icon_txt";
			} else if (fileType.equals("epub")) {
				resId = "x5_midpage_download_icon_epub";
			} else if (fileType.equals("pdf")) {
				resId = "x5_midpage_download_icon_pdf";
			} else if (fileType.equals("chm")) {
				resId = "x5_midpage_download_icon_chm";
			}
		}
		return resId;
	}

	// 指定第一行的数据key，系统默认为filename
	public void setFirstLineDataKey(byte key) {
		mFirstLineDataKey = key;
		refreshWording();
	}

	// 指定第二行的数据key
	public void setSecondLineDataKeys(byte... keys) {
		// Called with no arguments, keys is an empty but non-null array. getDataString then
		// returns null for the line, and initUIMiddle, if it runs afterwards, still builds the
		// two-line layout.
		mSecondLineDataKeys = keys;
		refreshWording();
	}

	// 指定第二行的数据key （编辑模式） (若不设置，以normal模式的key为准)
	public void setSecondLineDataKeysEditMode(byte... keys) {
		mSecondLineDataKeysEditMode = keys;
		refreshWording();
	}

	// 获取某个数据key对应的显示文字
	protected String getDataString(byte key) {
		String result = null;
		// Keys without a case here, such as DATA_KEY_FILE_SUBFIEL_COUNT or DATA_KEY_FILE_SDCARD,
		// give null, which the array version skips. Every handled key reads mData, so mData must
		// be non-null.
		switch (key) {
		case DATA_KEY_FILE_NAME:
			result = mData.fileName;
			break;
		case DATA_KEY_FILE_DATE:
			result = CommonUtils.dateToString(mData.modifiedDate,
					"yyyy-MM-dd");
			break;
		case DATA_KEY_FILE_SIZE:
			result = StringUtils.getFileSizeString(mData.fileSize);
			break;
		case DATA_KEY_FILE_TITLE:
			result = mData.title;
			break;
		case DATA_KEY_FILE_EXTRA_INFO:
			result = mData.extraInfo;
			break;
		case DATA_KEY_FILE_APK_VERSION:
			result = "V" + mData.apkVersion;
			break;
		case DATA_KEY_READ_RECORD:
			result = getReadRecord();
			break;
		}

		return result;
	}

	// 获得阅读记录
	private String getReadRecord() {
		String strResult = "";
		// Reads a numeric string stored under "lastReadTime" in a Bundle held by contextInfo. A
		// contextInfo that is not a Bundle, or a missing or empty value, gives "". A value that is
		// not a number makes Long.valueOf throw NumberFormatException.
		if (mData.contextInfo != null
				&& mData.contextInfo instanceof Bundle) {
			String strTime = ((Bundle) mData.contextInfo)
					.getString("lastReadTime");
			if (!TextUtils.isEmpty(strTime)) {
				Long time = Long.valueOf(strTime);
				Calendar dateCalendar = CommonUtils.getDateCalender(time);
				String strDate = "";
				int datatype = CommonUtils.getDateType(dateCalendar);
				// Date types other than 4, 1, 2 and 3 leave strDate empty, so only the head and the
				// HH:mm time show.
				if (datatype == 4) {
					strDate = CommonUtils.getDateString(dateCalendar);
				} else if (datatype == 1) {
					strDate = TESResources.getString("today");
				} else if (datatype == 2) {
					strDate = TESResources.getString("yesterday");
				} else if (datatype == 3) {
					strDate = TESResources.getString("yesterday_before");
				}
				// No separator is added between the head, the day text and the HH:mm time, so any
				// spacing must come from the resource strings.
				String timeFormatString = "HH:mm";
				String date = CommonUtils.getDate(time.longValue(),
						timeFormatString);
				strResult = mReadRecordHead + strDate + date;
			}
		}
		return strResult;
	}

	// 指定多个数据key，这些key的值展现为一行数据的显示
	protected String getDataString(byte[] keys) {
		String result = null;
		// Each non-null item is followed by three spaces and the whole is trimmed, so items "A"
		// and "B" give "A   B". A null or empty array gives null. An array whose keys all give
		// null gives the empty string.
		if (keys != null && keys.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < keys.length; i++) {
				String itemString = getDataString(keys[i]);
				if (itemString != null) {
					sb.append(itemString).append("   ");
				}
			}
			result = sb.toString().trim();
		}
		return result;
	}

	// 控制是否能被按下，true可以被按下，否则不可以被按下（显示灰色）
	public void setCanPressed(boolean canPressed) {
		this.mCanPressed = canPressed;
		// Alpha 0.5 greys the icon, its container and both texts when the row cannot be pressed.
		// The night-mode mask on the icon is switched on in either case.
		float alpha = mCanPressed ? 1f : 0.5f;
		if (mIconImage != null) {
			ViewCompat.setAlpha(mIconImage, alpha);
			mIconImage.setUseMaskForNightMode(true);
		}
		if (mIconContainer != null) {
			ViewCompat.setAlpha(mIconContainer, alpha);
		}
		if (mMainText != null) {
			ViewCompat.setAlpha(mMainText, alpha);
		}
		if (mTitleTextView != null) {
			ViewCompat.setAlpha(mTitleTextView, alpha);
		}
		if (mInfoTextView != null) {
			ViewCompat.setAlpha(mInfoTextView, alpha);
		}
	}

	public static final int MSG_REFRESH_WORDING = 0;
	@Override
	public boolean handleMessage(Message message) {
		// Returns true only for MSG_REFRESH_WORDING, so other messages are reported as not
		// handled.
		boolean result = true;
		switch (message.what) {
		case MSG_REFRESH_WORDING:
			refreshWording();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
}
