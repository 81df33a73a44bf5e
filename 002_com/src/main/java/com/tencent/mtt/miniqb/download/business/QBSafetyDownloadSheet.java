/*
 * Shows a bottom-sheet dialog that offers two downloads of one file: the main button switches the
 * task to its safe URL, and a tappable row in the header queues the original file instead.
 * Constructing it with an icon URL builds every view at once. setDownloadInfo must then come
 * before any click, any dismissal or a setFileName call with an empty name, since those read the
 * shared DownloadInfo without a null check. show picks the day or night theme and opens the sheet.
 * Both click handlers set mDismissWithDownload before closing, and the overridden dismiss reads
 * it, so the cancel statistic is sent only when the user leaves without choosing a download.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.CookieManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.widget.QBWebImageView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttClickableToast;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBBottomSheet;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class QBSafetyDownloadSheet implements DialogInterface.OnDismissListener
{
	public static final String PCHECKTAG = "DownloadBussiness";

	/**
	 * The sheet whose dismiss is overridden in the constructor; all of the content lives in
	 * mContainer.
	 */
	QBBottomSheet mDialog;
	QBTextView mFileNameInput;
	DownloadInfo mDownloadInfo = null;
	/**
	 * Holds the name shown in the file name view; setFileName falls back to a name guessed from
	 * the download URL when it is given an empty value.
	 */
	String mFileName = "";
	private Context mContext;
	/**
	 * Set to true by either download click just before the sheet closes, so the overridden dismiss
	 * skips the cancel statistic. Nothing in this class sets it back to false, so once it is set
	 * it stays set.
	 */
	private boolean mDismissWithDownload = false;

	private QBStyledButtonView mHighSpeedDownloadBtn;
	private QBImageView mHighSpeedDownloadBtnDivider;
	private QBTextView mFileSize;
	private LinearLayout mContainer;

	/**
	 * The icon URL given at construction. It is loaded into the icon view at build time and again
	 * in setFileName, and it is copied onto the DownloadInfo when the safe download starts.
	 */
	String mIconUrl = null;
	private QBWebImageView mIconView;

	private QBTextView mQbCheckBoxTips;
	private LinearLayout mDownloadInfoFrame;
	private LinearLayout mDownloadBtnFrame;

	/**
	 * The clickable row that queues the original file. It is added to the first header line,
	 * beside the tip text, rather than as a line of its own.
	 */
	private LinearLayout mThirdLine;

	public QBSafetyDownloadSheet(Context context, String iconUrl)
	{
		super();
			mContext = context;
			mIconUrl = iconUrl;
			mContainer = new LinearLayout(context);
			mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mContainer.setBackgroundColor(TESResources
					.getColor("x5_midpage_theme_common_color_c7"));

			// The anonymous subclass hooks every dismiss path, whether a button, dismiss() or the
			// sheet closing itself. It reports AWTQB53 only when no download was chosen, and
			// super.dismiss runs in every case.
			mDialog = new QBBottomSheet(mContext) {
				@Override
				public void dismiss() {

					if (!mDismissWithDownload) {
						LogUtils.d("ZHTAG", "safe dialog dismiss");
						TBSStatManager.getInstance().userBehaviorStatistics(
								DownloadBussinesController.AWTQB53);
					}
					super.dismiss();
				}

			};
			// The sheet is its own dismiss listener, so onDismiss clears the detector task however
			// the sheet was closed.
			mDialog.setOnDismissListener(this);

			mDialog.addContent(mContainer);
			mContainer.setOrientation(LinearLayout.VERTICAL);

			// The order of the addView calls decides the vertical order: the information header
			// comes first and the download button below it.
			initDownloadInfoUI();
			mContainer.addView(mDownloadInfoFrame);

			initDownloadDlgBtn();
			mContainer.addView(mDownloadBtnFrame);
	}

	/**
	 * Builds the button area: a full-width button whose height comes from a dimension resource,
	 * followed by a 2px divider. The button's click handler drives the safe-download path.
	 */
	private LinearLayout initDownloadDlgBtn() {
			mDownloadBtnFrame = new LinearLayout(mContext);
			mDownloadBtnFrame.setOrientation(LinearLayout.VERTICAL);
			int btnItemHeight = TESResources.getDimensionPixelSize(
					"x5_midpage_dl_btn_item_height");

			mHighSpeedDownloadBtn = new QBStyledButtonView(mContext, 1);
			LinearLayout.LayoutParams highSpeedDownloadBtnParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, btnItemHeight);
			mHighSpeedDownloadBtn.setLayoutParams(highSpeedDownloadBtnParams);
			mHighSpeedDownloadBtn.setSingleLine(true);
			mHighSpeedDownloadBtn.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			mHighSpeedDownloadBtn.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_20"));
			mHighSpeedDownloadBtn.setText(TESResources.getString("x5_midpage_download_safety_apk_btn_text_install", "string"));

			mHighSpeedDownloadBtn.setVisibility(View.VISIBLE);
			mDownloadBtnFrame.addView(mHighSpeedDownloadBtn);

			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2);
			mHighSpeedDownloadBtnDivider = new QBImageView(mContext);
			mHighSpeedDownloadBtnDivider.setLayoutParams(dividerParams);
			mHighSpeedDownloadBtnDivider.setBackgroundColor(TESResources
					.getColor("x5_midpage_theme_common_color_c8"));
			mDownloadBtnFrame.addView(mHighSpeedDownloadBtnDivider);
			mHighSpeedDownloadBtnDivider.setVisibility(View.VISIBLE);

			mHighSpeedDownloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set first so the dismiss at the end of this handler does not
					// count as a cancel.
					mDismissWithDownload = true;

					TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB51);
					// A known real file name replaces fileName before the task is queued. An empty
					// or null real name leaves fileName unchanged.
					if (!TextUtils.isEmpty(mDownloadInfo.mRealFileName)) {
						mDownloadInfo.fileName = mDownloadInfo.mRealFileName;
					}
					// The task is queued before the sheet closes, and the DownloadInfo changes
					// made there, including the swap of url to safeUrl, are already in place when
					// onDismiss runs.
					handleHighSpeedDownload();
					QBSafetyDownloadSheet.this.dismiss();
				}
			});

			LinearLayout.LayoutParams downloadBtnFrameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mDownloadBtnFrame.setLayoutParams(downloadBtnFrameParams);

			return mDownloadBtnFrame;
	}

	/**
	 * Builds the header from top to bottom. The first line holds the tip text and, at its right
	 * end, the original-file row. A 1dp divider follows. The second line holds the 48dp icon
	 * beside a column with the file name above the file size and an optional mobile-network note.
	 * A 2px divider closes the header.
	 */
	private LinearLayout initDownloadInfoUI() {
			mDownloadInfoFrame = new LinearLayout(mContext);
			mDownloadInfoFrame.setOrientation(LinearLayout.VERTICAL);
			int lineHeight = TESResources.getDimensionPixelSize("x5_midpage_dp_48");

			LinearLayout firstLine = new LinearLayout(mContext);
			firstLine.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams firstLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
			firstLineParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_24"), 0, TESResources.getDimensionPixelSize("x5_midpage_dp_24"), 0);
			firstLine.setLayoutParams(firstLineParams);

			QBTextView tipsLine = new QBTextView(mContext);
			// Weight 1 gives the tip the spare width of the first line, leaving the rest to the
			// original-file row added after it. The single line with a middle ellipsis keeps both
			// ends of a long tip visible.
			LinearLayout.LayoutParams tipsLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			tipsLineParams.setMargins(0, 0, 0, 0);
			tipsLine.setLayoutParams(tipsLineParams);
			tipsLine.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_c2"));
			tipsLine.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
			tipsLine.setSingleLine(true);
			tipsLine.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			tipsLine.setGravity(Gravity.CENTER_VERTICAL);
			tipsLine.setText(TESResources.getString("x5_midpage_download_safety_apk_download_tips",
					"string"));
			firstLine.addView(tipsLine);

			mDownloadInfoFrame.addView(firstLine);

			LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("x5_midpage_dp_1"));
			QBImageView divider1Info = new QBImageView(mContext);
			divider1Info.setLayoutParams(divider1Params);
			divider1Info.setBackgroundColor(TESResources
					.getColor("x5_midpage_theme_common_color_c8"));
			mDownloadInfoFrame.addView(divider1Info);

			LinearLayout secondLine = new LinearLayout(mContext);
			secondLine.setOrientation(LinearLayout.HORIZONTAL);
			final LinearLayout.LayoutParams secondLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					TESResources.getDimensionPixelSize("x5_midpage_dp_64"));
			secondLineParams.gravity = Gravity.CENTER_VERTICAL;
			secondLine.setGravity(Gravity.CENTER_VERTICAL);
			secondLineParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_24"), 0, 0, 0);
			secondLine.setLayoutParams(secondLineParams);

			mIconView = new QBWebImageView(mContext);
			// The APK placeholder shows until the icon URL loads; setFileName later swaps it for
			// the default placeholder.
			mIconView.setDefaultBgId("x5_midpage_download_icon_apk");
			mIconView.setUrl(mIconUrl);
			FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(
					TESResources.getDimensionPixelSize("x5_midpage_dp_48"),
							TESResources.getDimensionPixelSize("x5_midpage_dp_48"));
			iconViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			mIconView.setLayoutParams(iconViewLayoutParams);
			secondLine.addView(mIconView);

			LinearLayout secondRightLine = new LinearLayout(mContext);
			secondRightLine.setOrientation(LinearLayout.VERTICAL);
			secondRightLine.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams secondRightLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			secondRightLineParams.gravity = Gravity.CENTER_VERTICAL;
			secondRightLineParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_8"), 0, 0, 0);
			secondRightLine.setLayoutParams(secondRightLineParams);


			mFileNameInput = new QBTextView(mContext);
			LinearLayout.LayoutParams fileNameInputParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			fileNameInputParams.gravity = Gravity.CENTER_VERTICAL;
			mFileNameInput.setLayoutParams(fileNameInputParams);
			mFileNameInput.setTextColor(TESResources
					.getColor("x5_midpage_theme_common_color_c1"));
			mFileNameInput.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_16"));
			mFileNameInput.setSingleLine(true);
			mFileNameInput.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			mFileNameInput.setGravity(Gravity.CENTER_VERTICAL);
			secondRightLine.addView(mFileNameInput, fileNameInputParams);

			LinearLayout secondRightBottonLine = new LinearLayout(mContext);
			secondRightBottonLine.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams secondRightBottonLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			secondRightLine.addView(secondRightBottonLine, secondRightBottonLineParams);

			mFileSize = new QBTextView(mContext);
			LinearLayout.LayoutParams fileSizeParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mFileSize.setLayoutParams(fileSizeParams);
			mFileSize.setTextColor(TESResources
					.getColor("x5_midpage_theme_common_color_c3"));
			mFileSize.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_12"));
			mFileSize.setSingleLine(true);

			secondRightBottonLine.addView(mFileSize, fileSizeParams);

			// The note is decided once, at build time, from Apn's Wi-Fi check. It is not added or
			// removed if the network changes while the sheet is open.
			if (!Apn.isWifiMode()) {
				QBTextView mNote = new QBTextView(mContext);

				mNote.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_12"));
				mNote.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_b2"));
				LinearLayout.LayoutParams warnIconParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				warnIconParams.setMargins(UIUtils.dp2px(4, mContext), 0, 0, 0);
				mNote.setLayoutParams(warnIconParams);
				mNote.setText(TESResources.getString("x5_midpage_download_not_wifi_in_dialog", "string"));
				secondRightBottonLine.addView(mNote);
			}

			secondLine.addView(secondRightLine);
			mDownloadInfoFrame.addView(secondLine);

			mThirdLine = new LinearLayout(mContext);
			mThirdLine.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams opLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mThirdLine.setLayoutParams(opLineParams);

			LinearLayout.LayoutParams downloadInfoFrameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

			QBImageView downloadIcon = new QBImageView(mContext);
			LinearLayout.LayoutParams downloadIconParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			downloadIconParam.gravity = Gravity.CENTER_VERTICAL;
			downloadIcon.setLayoutParams(downloadIconParam);
			downloadIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_qbsafety_download_icon"));
			mThirdLine.addView(downloadIcon);

			mQbCheckBoxTips = new QBTextView(mContext);
			LinearLayout.LayoutParams checkBoxTipsParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			checkBoxTipsParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_4"), 0, 0, 0);
			checkBoxTipsParams.gravity = Gravity.CENTER_VERTICAL;
			mQbCheckBoxTips.setLayoutParams(checkBoxTipsParams);
			mQbCheckBoxTips.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_c2"));
			mQbCheckBoxTips.setTextSize(TESResources
					.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
			// Unlike the other text views here, this one may wrap, so a long label grows the row
			// in height instead of being cut off.
			mQbCheckBoxTips.setSingleLine(false);
			mQbCheckBoxTips.setText(TESResources.getString("x5_midpage_download_safety_apk_download_orginal_file",
					"string"));
			mThirdLine.addView(mQbCheckBoxTips);
			firstLine.addView(mThirdLine);
			mThirdLine.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Download the original file instead of the safe one
					mDownloadInfo.mApkType = 0;
					mDismissWithDownload = true;
					TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB52);
					QBSafetyDownloadSheet.this.dismiss();
	                    
					// The toast is shown only when both the toast view and the root view exist;
					// otherwise the download still starts without it.
					View view = MidPageView.getDownloadToastView(mContext);
					if (view != null && BaseUiManager.getInstance().getRootView() != null)
					{
						MttClickableToast toast = new MttClickableToast(BaseUiManager.getInstance().getRootView(), view);
						toast.show(0);
					}
					
					// The cookie for the original URL is attached just before the task is queued.
					// The safe path does not set a cookie.
					mDownloadInfo.mCookie = CookieManager.getInstance().getCookie(mDownloadInfo.url);
					DownloadManager.getInstance().startDownloadTask(mDownloadInfo);
				}
			});

			mDownloadInfoFrame.setLayoutParams(downloadInfoFrameParams);

			LinearLayout.LayoutParams divider2Params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2);
			QBImageView divider2Info = new QBImageView(mContext);
			divider2Info.setLayoutParams(divider2Params);
			divider2Info.setBackgroundColor(TESResources
					.getColor("x5_midpage_theme_common_color_c8"));
			mDownloadInfoFrame.addView(divider2Info);
			return mDownloadInfoFrame;
	}


	/**
	 * Goes through the overridden sheet dismiss, so the flag check and the dismiss listener both
	 * apply.
	 */
	public void dismiss()
	{
			mDialog.dismiss();
	}

	public void show()
	{
        // AWTQB50 is reported on every call, even when the sheet is shown again after being
        // dismissed.
        TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB50);
		
		// Night mode is the default: day mode is used only when a mid-page view exists and reports
		// day mode, so a missing mid-page view gives night mode.
		if(BaseUiManager.getInstance().getMidpageView() != null&& BaseUiManager.getInstance().getMidpageView().isDayMode())
		{
			mDialog.setNightMode(false);
		}
		else
		{
			mDialog.setNightMode(true);
		}
		mDialog.show();
	}

	/**
	 * Stores the shared DownloadInfo that both click handlers change and hand to DownloadManager,
	 * and that onDismiss reads its URL from.
	 */
	public void setDownloadInfo(DownloadInfo downloadInfo)
	{
			mDownloadInfo = downloadInfo;
	}

	/**
	 * Switches the icon placeholder to the default icon and sets the icon URL again, which
	 * replaces the APK placeholder chosen at build time. An empty or null name is replaced by one
	 * guessed from the download URL, which requires setDownloadInfo to have been called first.
	 */
	public void setFileName(String filename)
	{
			mIconView.setDefaultBgId("x5_midpage_download_icon_default");
			mIconView.setUrl(mIconUrl);

			mFileName = filename;
			if (TextUtils.isEmpty(filename))
			{
				mFileName = UrlUtils.guessFileName(mDownloadInfo.url, null,
						null);
			}
			mFileNameInput.setText(mFileName);
	}

	public void setFileSize(String filesize)
	{
			// The version is appended when it is known. For example, a size of 12.5MB with version
			// 3.2 shows as "12.5MB V3.2". Without a DownloadInfo or a version, only the size is
			// shown.
			if (mDownloadInfo != null && !TextUtils.isEmpty(mDownloadInfo.mNewVersion))
			{
				mFileSize.setText(filesize + " " + "V" + mDownloadInfo.mNewVersion);
			}
			else
			{
				mFileSize.setText(filesize);
			}

			mFileSize.invalidate();
	}
	
	/**
	 * Shows the download toast when both views exist, then rewrites the shared DownloadInfo for
	 * the safe download before queuing it. The size is marked as not real, the sheet's icon URL is
	 * attached and url becomes safeUrl. Since url is overwritten here, everything that reads
	 * mDownloadInfo.url afterwards sees the safe URL, including onDismiss.
	 */
	void handleHighSpeedDownload(){
        
        View view = MidPageView.getDownloadToastView(mContext);
        if (view != null && BaseUiManager.getInstance().getRootView() != null)
        {
            MttClickableToast toast = new MttClickableToast(BaseUiManager.getInstance().getRootView(), view);
            toast.show(0);
        }
        
        mDownloadInfo.isFileSizeReal = false;
        mDownloadInfo.mIconUrl = mIconUrl;
        mDownloadInfo.url = mDownloadInfo.safeUrl;
        DownloadManager.getInstance().startDownloadTask(mDownloadInfo);

    }

	/**
	 * Runs whenever the sheet closes, whichever path closed it. It removes the package-name
	 * detector task keyed by the download's current url, which is the safe URL after the main
	 * button was used.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		ApkPkgNameDetector.getInstance().removeDetectorTask(
				mDownloadInfo.url);
	}
}
