/*
 * A toolbar button view that builds itself in init() from its inherited type code mBtnType. Most
 * types get a fixed-size icon between two weighted spacers, and only the icon takes clicks. A
 * listed set of types instead gets an icon plus a label in a centered container, and the whole
 * button takes clicks and long presses. Either way a press reports event 1 with the type to
 * mListener, and init() itself ends by reporting event 2. updateTextView chooses the label from
 * the multi-bar flag, an install check and a download check. getQBVersion fetches JSON on an IO
 * thread, derives a "date|version" string from it and hands that to notifyQBVersion, which shows
 * it on the main thread.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class ReaderToolBarBtn extends ReaderBarBtnBase
{
	QBImageView mIconView = null;
	QBTextView mTextView = null;
	private TextView mTextViewVersion;
	private TextView mTextViewAppRight;//应用权限
	private TextView mTextViewPrivatePolicy;//隐私政策
	private TextView mTextViewDeveloper;//开发者
	private final String M_FILE_OPERATE_UPLOAD = "miniqb_fileoperation";
	private String TAG = "ReaderToolBarBtn";
	/**
	 * Default text, which getQBVersion replaces only when its fetch and parsing fully succeed.
	 */
	private String mQBVersion = "更新时间:2020/12/02|应用版本:11.0.1";
	
	/**
	 * Only the context and type reach the base class; no child views exist until init() is called.
	 */
	public ReaderToolBarBtn(Context context, int nBtnType, boolean bMultiBar)
	{
		super(context, nBtnType);
	}

	public void init()
	{
		// Weight 1 with MATCH_PARENT makes sibling buttons share the bar equally; the same params
		// object is reused for both spacers in the icon-only layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		setGravity(Gravity.CENTER);

		//图片按钮
		mIconView = new QBImageView(mContext);
		// A type with no branch below leaves strId null, and that null is passed on unchanged to
		// setImageNormalPressDisableIds.
		String strId = null;
		if (mBtnType == 1)
		{
			strId = "reader_btn_send";
		} else if (mBtnType == 128)
		{
			strId = "reader_btn_other";
		} else if (mBtnType == 64)
		{
			strId = "reader_btn_sav";
		} else if (mBtnType == 2)
		{
			strId = "reader_btn_rotation";
		} else if (mBtnType == 4)
		{
			strId = "reader_btn_fitscreen";
		} else if (mBtnType == 32)
		{
			strId = "reader_btn_unzip_all";
		} else if (mBtnType == 256)
		{
			strId = "reader_btn_qqbrowser";
		} else if ((mBtnType == 8) ||
				   (mBtnType == 16384))
		{
			strId = "reader_btn_display";
		} else if (mBtnType == 4096)
		{
			strId = "reader_btn_txt_read";
		}  else if (mBtnType == 8192)
		{
			strId = "reader_btn_txt_read";
		}  else if (mBtnType == ReaderToolBar.ReaderToolBarBtn_Chm_Back)
		{
			strId = "reader_chm_back_btn_normal";
		}  else if (mBtnType == ReaderToolBar.ReaderToolBarBtn_Chm_Pre)
		{
			// This type reuses the "next" drawable name but replaces the QBImageView created above
			// with a MirrorImageView.
			strId = "reader_chm_next_btn_normal";
			mIconView = new MirrorImageView(mContext);
		}  else if (mBtnType == ReaderToolBar.ReaderToolBarBtn_Chm_Next)
		{
			strId = "reader_chm_next_btn_normal";
		} else if (mBtnType == 512)
		{
			strId = "reader_btn_search";
		} else if (mBtnType == 1024)
		{
			strId = "reader_btn_pdf_outline";
		} else if (mBtnType == 2048)
		{
			strId = "reader_btn_xls_edit";
		} else if (mBtnType == 32768)
		{
			strId = "reader_btn_export";
		}

		// The lookup is only logged, and any exception is swallowed so a missing resource cannot
		// abort init().
		try {
			int id = TESResources.getColor("theme_color_adrbar_btn_normal");
			LogUtils.d("TESResource","theme_color_adrbar_btn_normal: " + id);
		} catch (Exception e) {

		}

		mIconView.setImageNormalPressDisableIds(strId, "theme_color_adrbar_btn_normal", QBViewResourceManager.UNDEFINED,
				"reader_titlebar_button_half_alpha", QBViewResourceManager.UNDEFINED, 127);

		// Titlebar height gives the icon's square size in the icon-only layout and the container
		// height in the labeled layout.
		int nWidth = TESResources.getDimensionPixelSize("common_function_window_titlebar_height");
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
				nWidth,
				nWidth);

		// 带文字的按钮
		if (mBtnType == 8
				||
				mBtnType == 4096
				||
				mBtnType == 8192
				||
				mBtnType == 2048
				||
				mBtnType == 1024
				||
				mBtnType == 16384
				||
				mBtnType == 512
				||
				mBtnType == 32768
				||
				mBtnType == 4
		)
		{
			// These types are the only ones that create mTextView, so updateTextView may only run
			// for them. Types 4 and 32768 get text from updateTextView only when mMultiBar is set.
			LinearLayout.LayoutParams igp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			igp.gravity = Gravity.CENTER;
			mIconView.setLayoutParams(igp);

			mTextView = new QBTextView(mContext);
			mTextView.setTextSize(TESResources.getDimensionPixelSize("common_fontsize_t2"));
			mTextView.setTextColorNormalPressIds("reader_titlebar_title", "reader_titlebar_title_half_alpha");
			updateTextView();
			LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tp.gravity = Gravity.CENTER;
			mTextView.setLayoutParams(tp);

			LinearLayout.LayoutParams paramsContain = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,nWidth);

			QBLinearLayout contain  = new QBLinearLayout(mContext);
			contain.setLayoutParams(paramsContain);
			contain.setGravity(Gravity.CENTER);
			// Bit 2 wins over bit 1 when both are set; with neither set the container keeps its
			// default orientation.
			if((mStyle & 2) == 2)
			{
				contain.setOrientation(LinearLayout.HORIZONTAL);
			}
			else if((mStyle & 1) == 1)
			{
				contain.setOrientation(LinearLayout.VERTICAL);
			}

			contain.addView(mIconView);
			contain.addView(mTextView);

			addView(contain);

			// The listener sits on the whole button rather than the icon, so taps anywhere in the
			// weighted cell dispatch the event.
			this.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (null != mListener)
						mListener.dispathEvent(1,
								mBtnType);
				}
			});
			// Returning true consumes the long press, so the click listener does not also run on
			// release and event 1 is dispatched once.
			this.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (null != mListener) {
						mListener.dispathEvent(1,
								mBtnType);
					}
					return true;
				}
			});
		}
		else
		{
			// The two weighted spacers center the fixed-size icon, and only the icon gets a click
			// listener, so taps on the spacers do nothing.
			addView(new QBView(mContext), params);
			addView(mIconView, p3);
			addView(new QBView(mContext), params);

			mIconView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (null != mListener)
						mListener.dispathEvent(1,
								mBtnType);

				}
			});
		}


		LogUtils.d("MINIQBfile","bar init");
		// Event 2 is sent only if a listener is already attached when init() runs; a listener set
		// afterwards never receives it.
		if (null != mListener) {

			LogUtils.d("MINIQBfile","bar init:1");
			mListener.dispathEvent(2, mBtnType);
		}
	}
	//多文件cgi数据上传
	public void  upload(String Event,String action,String p1)
	{
		// The map always has the three keys "action", "p1" and "miniqbvn" and is reported under
		// the event name passed in as Event.
		HashMap<String, String> data_map = new HashMap<String, String>();
		data_map.put("action", action);
		data_map.put("p1", p1);
		data_map.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());

		Log.d(TAG, "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
		TBSStatManager.getInstance().statWithBeacon(Event,data_map);
	}

	private void getQBVersion(){
		// Runs on the IO executor. Any network, JSON or string-index failure lands in the empty
		// catch, which leaves mQBVersion unchanged and skips notifyQBVersion.
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable(){

			@Override
			public void doRun() {
				HttpURLConnection connection = null;
				try{
					URL url = new URL("https://app-channel.example/package?app=qqbrowser");

					connection = (HttpURLConnection)url.openConnection();

					connection.setConnectTimeout(4000);
					connection.setReadTimeout(4000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Content-Type","text/html");


					InputStream in;
					// An HTTP error makes getInputStream throw, so the error body is read instead;
					// a non-JSON error body then fails at JSONObject and is swallowed.
					try {
						in = connection.getInputStream();
					} catch (Exception e) {
						in = connection.getErrorStream();
					}
					//将请求的结果转为字符串
					connection.connect();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuffer response = new StringBuffer();
					String readline;
					while((readline = reader.readLine()) != null){
						response.append(readline);
						response.append("\n");
					}
					String responseStr = response.toString();
					JSONObject jsonObject = new JSONObject(responseStr);
					String downloadurl = jsonObject.getString("downurl");
					String[] downloadurlArray = downloadurl.split("qqbrowser_");
					String[] downloadurlArray2 = downloadurlArray[1].split("_");
					String versionNameServer = downloadurlArray2[0].substring(0,downloadurlArray2[0].lastIndexOf("."));
					String[] downloadurlArray3 = downloadurl.split("GA_");
					String[] downloadurlArray4 = downloadurlArray3[1].split("_");
					String year = downloadurlArray4[0].substring(0,4);
					String month = downloadurlArray4[0].substring(4,6);
					String day = downloadurlArray4[0].substring(6,8);
					String date = year + "/" + month + "/" + day;
					mQBVersion = "更新时间:" + date + "|" + "应用版本:" + versionNameServer;
					notifyQBVersion(mQBVersion);
				}catch (Exception e){
				}finally {
					// Runs on success and failure alike, so the connection is released on every
					// path.
					if(connection != null){
						connection.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Views may only be touched on the main thread, hence the post. The Runnable reads the field
	 * when it runs, so a newer value stored before then is the one shown.
	 */
	private void notifyQBVersion(String stringVision){
		mQBVersion = stringVision;
		Handler mainHandler = new Handler(Looper.getMainLooper());        //获取主线程的Handler
		mainHandler.post(new Runnable() {
			@Override
			public void run() {        //在主线程更新版本信息
				mTextViewVersion.setText(mQBVersion);
				mTextViewVersion.setVisibility(View.VISIBLE);
				mTextViewVersion.invalidate();
			}
		});
	}

	@Override
	public void updateTextView()
	{
		// Multi-bar mode uses short labels. Otherwise a label means "open" when the app is
		// installed, and "install" or "download" depending on whether its package is already
		// downloaded.
		if (mMultiBar) {
			if (mBtnType == 2048) {

				mTextView.setText(QBFileDownloadManager
						.getResId("reader_download_qqbrowser_edit_qb_simple"));
			} else if (mBtnType == 512) {

				mTextView.setText(QBFileDownloadManager
						.getResId("reader_download_qqbrowser_search_qb_simple"));
			} else if (mBtnType == 4) {

				mTextView.setText(QBFileDownloadManager
						.getResId("reader_download_qqbrowser_fitscreen_qb_simple"));
			} else if (mBtnType == 32768) {

				mTextView.setText(QBFileDownloadManager
						.getResId("reader_download_qqbrowser_export_qb_simple"));
			}
		}
		else {
			boolean bInstall = MidPageController.isFileAppInstalled();

			if (bInstall) {
				if (mBtnType == 8)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser"));
				}
				else if (mBtnType == 4096)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser_txtread"));
				}
				else if (mBtnType == 8192)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser_txtread"));
				}
				else if (mBtnType == 2048)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser_xlsxedit"));
				}
				else if (mBtnType == 1024)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser_pdfindex"));
				}
				else if (mBtnType == 16384)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser"));
				}
				else if (mBtnType == 512)
				{
					mTextView.setText(QBFileDownloadManager
							.getResId("reader_open_qqbrowser_search"));
				}
			}
			else
			{
				boolean bHasDownloaded = QBFileDownloadManager.getInstance().isQBDownloaded();

				if (mBtnType == 8)
				{
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser"));
				}
				else if (mBtnType == 4096)
				{
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser_txtread")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser_txtread"));
				}
				else if (mBtnType == 8192)
				{
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser_txtread")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser_txtread"));
				}
				else if (mBtnType == 2048)
				{
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser_xlsxedit")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser_xlsxedit"));
				}
				else if (mBtnType == 1024)
				{
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser_pdfindex")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser_pdfindex"));
				}
				else if (mBtnType == 16384)
				{
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser"));
				}
				else if (mBtnType == 512) {
					mTextView.setText(bHasDownloaded
							? QBFileDownloadManager.getResId("reader_install_qqbrowser_search")
							: QBFileDownloadManager.getResId("reader_download_qqbrowser_search"));
				}
			}
		}
	}

	/**
	 * The base state is set first, then icon and label are updated so their disabled drawable and
	 * text colors match the button.
	 */
	@Override
	public void setEnable(boolean bEnable)
	{
		super.setEnable(bEnable);
		if (mIconView != null)
		{
			mIconView.setEnabled(bEnable);
		}

		if (mTextView != null)
		{
			mTextView.setEnabled(bEnable);
		}
	}
	/**
	 * Acts only when nBtn equals this button's type, so a caller can send the same request to
	 * every button and only the matching one changes.
	 */
	@Override
	public void setEnable(int nBtn,boolean bEnable)
	{
		if (nBtn == mBtnType) {
			setEnable(bEnable);
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
	}
}
