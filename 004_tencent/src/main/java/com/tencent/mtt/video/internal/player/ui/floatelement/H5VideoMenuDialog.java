/*
 * Shows a menu panel as a dialog over the video player, sized from the screen width and height
 * passed in at construction. The constructor sets a panel thickness of half the longer screen side
 * and fills the dialog with a content view built for landscape or portrait. show() then docks the
 * window to the right edge in landscape or the bottom edge in portrait using that thickness.
 * setAnimationStyle picks the enter and exit animation pair, and the back key dismisses the
 * dialog.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.URLUtil;

import com.tencent.mtt.base.utils.DeviceUtilsF;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;

import java.util.Map;

public class H5VideoMenuDialog extends VideoDialogBase
{
	/**
	 * Fills the whole dialog; setSelectItem forwards to it.
	 */
	private H5VideoMenuContentView mContentView; //ContentView
	public Point mClickPoint = new Point(0, 0); //弹出的位置
	private int mWidth = 0; //自身挂件宽度
	public int mID = -1;//代表自身的动态ID
	public int mAnimationStyle = 0;

	//动画样式
	public static final int ANIMATION_STYLE_SCALE = 0; //缩放
	public static final int ANIMATION_STYLE_RIGHT_MOVE = 1; //右侧移动
	public int mGravity = Gravity.TOP | Gravity.LEFT;

	//UI
	private Context mContext = null;
	private int mScreenWidth;
	private int mScreenHeight;

	private static final String TAG = "H5VideoMenuDialog";

	public H5VideoMenuDialog(H5VideoMediaController controller, Context context,
			Map<Integer, Map<String, Integer>> selectItems, Map<Integer, Integer> selectItemsID, View.OnClickListener listener, int width, int height)
	{
		super(controller, context);

		mContext = context;
		mScreenWidth = width;
		mScreenHeight = height;
		// The thickness is half the longer side, e.g. 1920x1080 gives 960. setItemWidth can
		// replace it, but only a call made before show() changes the window size.
		mWidth = width > height ? width / 2 : height / 2;

		mContentView = new H5VideoMenuContentView(context, selectItems, selectItemsID, listener,
				mScreenWidth > mScreenHeight, isWxGameUrl());

		// ARGB black with alpha 0xCC, so the video stays partly visible behind the menu.
		mContentView.setBackgroundColor(0xCC000000); //设置背景色
		setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	boolean isWxGameUrl()
	{
		boolean result = false;
		// The URL is checked only when PackageUtils.isWeiXinHost passes and the URL is http or
		// https. Any exception while reading it leaves the result false.
		if (PackageUtils.isWeiXinHost(mContext)) {
			try {
				String url = mMediaController.getWebUrl();
				if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
					result = DomainUtils.isWxGameSite(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return  result;
	}

	//设置ContentView宽度
	public void setItemWidth(int width)
	{
		mWidth = width;
	}

	public void setPopupPoint(Point point)
	{
		mClickPoint = point;
	}

	/**
	 * 显示
	 */
	@Override
	public void show()
	{
		WindowManager.LayoutParams lp = getAttributes();

		// In landscape the panel is mWidth wide, as tall as the screen, and starts below the
		// status bar. In portrait it spans the screen width and is mWidth tall; for example,
		// 1080x1920 gives 1080x960.
		if (mScreenWidth > mScreenHeight) {
			//横屏
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.y = DeviceUtilsF.getStatusBarHeightFromSystem();
			lp.width = mWidth;
			lp.height = mScreenHeight;
		} else {
			//竖屏
			lp.gravity = Gravity.BOTTOM;
			lp.width = mScreenWidth;
			lp.height = mWidth;
			setNavigationBar(false);
		}

		// The attributes must be set before super.show() so the window opens at this size and
		// position.
		super.show();
	}

	//获取界面高度
	public int getContentTotalHeight()
	{
		return mScreenHeight;
	}

	//获取界面宽度
	public int getContentTotalWidth()
	{
		return mWidth;
	}

	//设置选中项
	public void setSelectItem(int SelectItems, int type)
	{
		mContentView.setSelectItem(SelectItems, type);
	}

	/**
	 * 设置动画类型
	 */
	public void setAnimationStyle(int sytle)
	{
		this.mAnimationStyle = sytle;
		// Both animations are looked up again from the new style, so the pair follows the latest
		// call.
		setAnimation(getEnterAnimation(), getExitAnimation());
	}

	/**
	 * 获取入场动画。
	 * 
	 * @return 入场动画实体对象。
	 */
	private Animation getEnterAnimation()
	{

		// ANIMATION_STYLE_RIGHT_MOVE selects the sub-menu pair. Any other value, including the
		// default 0, gets the main-menu pair.
		Animation enterAnim = VideoResources.getAnimation(mAnimationStyle == H5VideoMenuDialog.ANIMATION_STYLE_RIGHT_MOVE ? "video_sub_menu_showing_enter_anim" : "video_menu_showing_enter_anim");
		enterAnim.setRepeatCount(0);
		return enterAnim;
	}

	/**
	 * 获取出场动画。
	 * 
	 * @return 出场动画实体对象。
	 */
	private Animation getExitAnimation()
	{
		Animation exitAnim = VideoResources.getAnimation(mAnimationStyle == H5VideoMenuDialog.ANIMATION_STYLE_RIGHT_MOVE ? "video_sub_menu_showing_exit_anim" : "video_menu_showing_exit_anim");
		exitAnim.setRepeatCount(0);
		return exitAnim;
	}

	@Override
	protected void doDismiss()
	{		
		super.doDismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Back is consumed after dismissing; every other key goes to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		else {
			return super.onKey(dialog, keyCode, event);
		}
	}
}
