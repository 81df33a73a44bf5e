/*
 * Shows a pop-up share menu over the video player and sends the page URL and the video title to
 * other apps through ACTION_SEND intents. The constructor finds apps that accept text/plain sends
 * and fills mShareMenuItems with up to MAX_SHARES_ITEMS known targets. When a menu container is
 * given, it also builds a top-right VideoMenuAnimationView, and that view's item clicks come back
 * through onClick. onClick records a statistics key, calls doSystemShare and hides the menu. A
 * Handler made on the constructing thread hides the menu 5000 ms after it is shown or clicked, and
 * gives snapshot sharing a 3000 ms limit. The timeline path grabs a video frame on
 * VideoAsyncExecutor, writes it as a JPEG to external storage and shares it as an image stream;
 * the first of the worker result and the timeout to reach the handler clears mIsSharing and does
 * the share, and the timeout uses a default picture.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as a full-size overlay that is both the click listener for the menu items and the touch
 * listener on itself, so a touch outside the menu while it shows dismisses it.
 */
public class VideoShareController extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * What-code for the auto-hide message. show() and onClick() push it 5000 ms ahead each time,
     * and handling it calls dissmissMenuView().
     */
    private static final int MSG_HIDE_MENU = 1;
    /**
     * What-code for the share timeout that snapShotVideoToShare posts mTimeout ms ahead. Its data
     * bundle carries the url and title, so the handler can share the default picture without the
     * worker's result.
     */
    private static final int MSG_CHECK_SHARING = 2;
    /**
     * Key code of the last ACTION_DOWN seen by dispatchKeyEvent, or -1 after any other key. The
     * matching ACTION_UP reads it to decide whether to dismiss.
     */
    private int mKeyDownCode;
    /**
     * Built by initContent and left null when the controller is made without a container view;
     * isShowing() checks for null before using it.
     */
    VideoMenuAnimationView mShareMenuView = null;
    Handler mHandler = null;
    /**
     * Maps share id to menu label. getShareAppItems fills it and initContent sorts it by id, so
     * the keys also serve as the ids that onClick switches on.
     */
    private HashMap<Integer, String> mShareMenuItems = new HashMap<Integer, String>();

    /**
     * 实际内容为存在大小无所谓
     */
    private int SNAPSHOT_WIDTH = 110;
    /**
     * Size of the blank RGB_565 bitmap used when no frame can be grabbed from the video.
     */
    private int SNAPSHOT_HEIGHT = 150;
    /**
     * Path format: %s is the external storage root and %d a slot number from 0 to 99 that
     * bmpToFile tries in turn. For example, slot 0 gives <root>/tencent/tbs/video/snapshot_0.jpg.
     */
    private String SNAPSHOT_PIC_FILE_PATH_TEMPLATE = "%s/tencent/tbs/video/snapshot_%d.jpg";

    /**
     * Scale for the grabbed frame. At 1, the width and height passed to createScaleBitmap equal
     * the frame's own size.
     */
    private static final float mBitmapScaleRatio = 1f;
    /**
     * Milliseconds snapShotVideoToShare waits for the frame grab before the handler switches to
     * the default picture.
     */
    private static final int mTimeout = 3000;

    /**
     * Share target ids. initContent hands them to the menu as item ids, and onClick maps them back
     * to a package and a statistics suffix.
     */
    public final static int SHARE_ID_WECHAT = 101;
    public final static int SHARE_ID_TIMELINE = 102;
    public final static int SHARE_ID_QQ = 103;
    public final static int SHARE_ID_QZONE = 104;
    public final static int SHARE_ID_SINAWB = 105;
    public final static int SHARE_ID_MORE = 106;

    /**
     * Package names matched by substring against installed send targets and used to address the
     * share intents.
     */
    public final static String MM_PACKAGENAME = "com.tencent.mm";
    public final static String QQ_PACKAGENAME = "com.tencent.mobileqq";
    public final static String QZONE_PACKAGENAME = "com.qzone";
    public final static String SINAWB_PACKAGENAME = "com.sina.weibo";
    
    /**
     * Values for mShowPostionFrom. They choose the menu background in initContent and the
     * statistics key prefix in onClick.
     */
    public final static int SHOW_POSTION_LAND_FULLSCREEN = 0;
    public final static int SHOW_POSTION_FAKE_FULLSCREEN = 1;
    
    private int mShowPostionFrom = SHOW_POSTION_LAND_FULLSCREEN;
    //视频播放同一时刻只允许做一次分享，避免干扰
    private boolean mIsSharing = false;

    // constant values
    private static final int MAX_SHARES_ITEMS = 4;

    /**
     * Screen size read at construction and used as the canvas size of the default fallback
     * picture.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Top margin of the menu inside this overlay.
     */
    private int mTopPostion;
    /**
     * False for the three-argument constructor. In that case no menu view is built, show() and
     * dissmissMenuView() do nothing, and doSystemShare can still be called directly.
     */
    private boolean mNeedInitView = true;

    /**
     * Supplies the page URL, title, snapshot source URL, playback position, duration and live flag
     * used by the share paths.
     */
    private H5VideoMediaController mMediaControllerInstance;
    private Context mContext;

    /**
     * Container asked to show and hide this overlay. It must be non-null whenever mNeedInitView is
     * true, because those calls are made without a null check.
     */
    private IMenuContainer mMenuContainer;
    /**
     * Activities that answer an ACTION_SEND of text/plain, collected once in the constructor.
     */
    private ArrayList<ResolveInfo> mAllApps;
    
    /**
     * Passes no container, top 0 and initContainView false, so no pop-up menu is built and the
     * controller is only used for sharing.
     */
    public VideoShareController(Context context, H5VideoMediaController controller, int showPostionFrom){
        this(context, controller, null, 0, showPostionFrom, false);
    }
    
    public VideoShareController(Context context, H5VideoMediaController controller, IMenuContainer parentContainer, int top , int showPostionFrom) {
        this(context, controller, parentContainer, top, showPostionFrom,  true);
    }

    /**
     * The controller, show position and top margin are stored first because getShareAppItems and
     * initContent read them. mAllApps must be collected before getShareAppItems scans it, and the
     * menu is built last from the finished item map.
     */
    public VideoShareController(Context context, H5VideoMediaController controller, IMenuContainer parentContainer, int top , int showPostionFrom, boolean initContainView) {
        super(context);
        mNeedInitView = initContainView;
        mShowPostionFrom = showPostionFrom;
        mTopPostion = top;
        mMediaControllerInstance = controller;
        mMenuContainer = parentContainer;
        this.mContext = context;
        mScreenWidth = DeviceUtils.getWidth(context);
        mScreenHeight = DeviceUtils.getHeight(context);
        // Created on the constructing thread, so the auto-hide, the timeout and everything worker
        // threads post through it run on that thread. The toasts and view calls in those callbacks
        // rely on this.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_HIDE_MENU:
                    dissmissMenuView();
                    break;
                case MSG_CHECK_SHARING:
                    // Acts only if the worker has not finished first. The worker's posted result
                    // clears mIsSharing and removes this message, so only one of the two paths
                    // shares.
                    if(mIsSharing){
                        try {
                            // Cleared before building the fallback, so a late result from the
                            // worker sees false and drops its own share.
                            mIsSharing = false;
                            //超时
                            Bundle it = msg.getData();
                            final String url = it.getString("url");
                            final String title = it.getString("title");
                            Bitmap bitmap = VideoResources.getBitmap("video_snapshot_defulat_img");
                            // Centres the default resource picture on a screen-sized #EEEEEE
                            // canvas (see combineBitmap).
                            final Bitmap outBitmap = combineBitmap(bitmap, mScreenWidth, mScreenHeight, Color.parseColor("#EEEEEE"));
                            // Writing the JPEG moves to a new thread. That thread sends the share
                            // and then recycles the combined bitmap it owns.
                            Thread _thread = new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    File file = bmpToFile(outBitmap);
                                    LogUtils.d( "Bubble" , "VideoShareController MSG_CHECK_SHARING url = "+url+"  title "+title+" fileSize " + (file != null ? file.length() : 0));
                                    doTimeLineShare(mContext, url, title, file);
                                    outBitmap.recycle();
                                }

                            });
                            _thread.setName("VideoShareController");
                            _thread.start();
                            // The source bitmap was already drawn into outBitmap, so it is
                            // recycled here while the thread keeps the combined copy.
                            bitmap.recycle();
                        } catch (Throwable  e) {
                            LogUtils.d( "Bubble" , "VideoShareController Throwable msg:"+e.getMessage());
                            Toast.makeText(mContext, "分享失败...", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
                }
            }          
        };
        mAllApps = getAppList();
        getShareAppItems();
        if(mNeedInitView)
            initContent(context, parentContainer);
    }

    /**
     * Returns a new width x height ARGB_8888 bitmap filled with bgColor, with the foreground drawn
     * centred at ((width - fgWidth)/2, (height - fgHeight)/2). For example, a 200x100 picture on a
     * 1080x1920 canvas lands at (440, 910). A foreground larger than the canvas gets negative
     * offsets and is clipped on both sides. The foreground itself is not recycled.
     */
    public Bitmap combineBitmap(Bitmap foregroundBitma, int width,int height, int bgColor){
        int foregroundWidth = foregroundBitma.getWidth();
        int foregroundHeight = foregroundBitma.getHeight();

        // 创建一个长x高的图片
        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 将底图和前景图画到指定的地方
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawColor(bgColor);  
        canvas.drawBitmap(foregroundBitma, (width - foregroundWidth)/2 , (height - foregroundHeight)/2, null);
        canvas.save();
        canvas.restore();

        return outBitmap;
    }    

    /**
     * Scans mAllApps in query order and stops once MAX_SHARES_ITEMS entries exist. Entries are
     * keyed by id, so several activities from one app collapse into one entry. When
     * PackageUtils.isWeiXinHost is true and the page URL is an http(s) site that
     * DomainUtils.isWxGameSite accepts, only the MM_PACKAGENAME entry can be added. The else-if
     * chain tests QZONE_PACKAGENAME before MM_PACKAGENAME and QQ_PACKAGENAME, so a package name
     * containing more than one of them takes the first match.
     */
    private void getShareAppItems() {
        // we set constant share items here
        boolean isWxGameUrl = false;
        if(PackageUtils.isWeiXinHost(mContext)) {
            try {
                // If reading the URL throws, isWxGameUrl stays false and every entry remains
                // allowed.
                String url = mMediaControllerInstance.getWebUrl();
                if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                    isWxGameUrl = DomainUtils.isWxGameSite(url);
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }           
        }
        for (ResolveInfo ri : mAllApps) {
            // The match is a substring test, so any package whose name contains the constant
            // counts.
            if (!isWxGameUrl && ri.activityInfo.packageName.contains(QZONE_PACKAGENAME)) {
                mShareMenuItems.put(SHARE_ID_QZONE, "QQ空间");
            } else if (ri.activityInfo.packageName.contains(MM_PACKAGENAME)) {
                mShareMenuItems.put(SHARE_ID_WECHAT, "微信好友");
            } else if (!isWxGameUrl && ri.activityInfo.packageName.contains(QQ_PACKAGENAME)) {
                mShareMenuItems.put(SHARE_ID_QQ, "QQ好友");
            } 
            if (mShareMenuItems.size() >= MAX_SHARES_ITEMS) {
                break;
            }
        }
    }

    /**
     * Asks the PackageManager for every activity that can take an ACTION_SEND of type text/plain
     * and copies the result into a new list. Returns null when no PackageManager is available.
     */
    private ArrayList<ResolveInfo> getAppList() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);    
        PackageManager pm = getContext().getPackageManager();
        if (null == pm) {
            return null;
        }
        ArrayList<ResolveInfo> appList;
        shareIntent.setType("text/plain");

        appList = new ArrayList<ResolveInfo>(); 
        appList.addAll(pm.queryIntentActivities(shareIntent, 0));
        return appList;    
    }
    /**
     * Sorts the entries by ascending share id, so the menu order does not depend on HashMap
     * iteration order. It then passes the labels and ids as parallel lists to
     * VideoMenuAnimationView, with this as the click listener. parentView must be non-null because
     * its container height sizes the menu.
     */
    private void initContent(Context context, IMenuContainer parentView) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<Integer> itemIds = new ArrayList<Integer>();

        List<Map.Entry<Integer, String>> list = new ArrayList<Map.Entry<Integer, String>>(mShareMenuItems.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<Integer, String>>() {
            //升序排序
            @Override
            public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {          
                return o1.getKey().compareTo(o2.getKey());
            }            
        });

        for (Map.Entry<Integer, String> item : list) {
            items.add(item.getValue());
            itemIds.add(item.getKey());
            LogUtils.d( "Bubble" , String.format("VideoShareController.initContent item(%s, %s)", item.getKey(), item.getValue()));
        }

        mShareMenuView = new VideoMenuAnimationView(context, items, itemIds, this, parentView.getContainerHeight() );
 
        if (mShowPostionFrom == SHOW_POSTION_FAKE_FULLSCREEN)
            mShareMenuView.setBackgroundDrawable(VideoResources
                    .getDrawable("video_fake_fullscreen_bkg"));
          else
            mShareMenuView.setBackgroundDrawable(VideoResources
                .getDrawable("video_pop_menu_bg"));

        // Width comes from the video_dp_138 dimension and height from the menu's own computed
        // total. The menu is pinned to the top-right, mTopPostion from the top.
        LayoutParams lp = new LayoutParams(VideoResources.getDimensionPixelSize("video_dp_138"), mShareMenuView.getTotalHeight());  
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = mTopPostion;
        lp.rightMargin = VideoResources.getDimensionPixelSize("video_dp_4");
        mShareMenuView.setLayoutParams(lp);
        addView(mShareMenuView);

        // The overlay itself fills its parent so that touches outside the menu reach onTouch.
        LayoutParams lpParent = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lpParent);
        // Colour 0 is fully transparent, so the overlay catches touches without drawing over the
        // video.
        setBackgroundColor(0);

        setOnTouchListener(this);
    }
    
    /**
     * Focus is taken while the menu shows so that dispatchKeyEvent receives the back key, and
     * released when it hides. requestFocus runs only if focus is not already held, so repeated
     * show() calls do not request it again.
     */
    private void setFocusEnable(boolean enable) {
        if (enable && !hasFocus()) {
            setFocusable(true);
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            setFocusableInTouchMode(true);
            requestFocus();
        } else if (!enable) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
        }
    }

    /**
     * Plays the menu's hide animation (prepairAnimation(2); show() uses 1), asks the container to
     * hide this overlay and releases focus. Without a container view it does nothing, so the
     * auto-hide message and the back key have no effect in that mode.
     */
    protected void dissmissMenuView() {
        if(mNeedInitView){
        if (mShareMenuView != null) {
            mShareMenuView.prepairAnimation(2);
        }
        mMenuContainer.reqHideMenu(this);
        setFocusEnable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the 5000 ms auto-hide timer before the share starts.
        mHandler.removeMessages(MSG_HIDE_MENU);  
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        // The statistics key prefix depends on the show position and the suffix on the target. Ids
        // with no case keep the bare prefix and leave packageName null.
        String userBBaseKEY =  "ADNT74";
        if(mShowPostionFrom == SHOW_POSTION_FAKE_FULLSCREEN)
            userBBaseKEY = "ADNT73";        
        String packageName = null;
        switch (v.getId()) {
        case SHARE_ID_WECHAT:
            userBBaseKEY  += "_1";
            packageName = MM_PACKAGENAME;
            break;
        case SHARE_ID_TIMELINE:
            userBBaseKEY  += "_2";
            packageName = MM_PACKAGENAME;
            break;
        case SHARE_ID_QQ:
            packageName = QQ_PACKAGENAME;
            userBBaseKEY  += "_3";
            break;
        case SHARE_ID_QZONE:
            packageName = QZONE_PACKAGENAME;
            userBBaseKEY  += "_4";
            break;
        case SHARE_ID_SINAWB:
            break;
        case SHARE_ID_MORE:
            break;
        default:
            break;
        }
        //统计分享类型
        TBSStatManager.getInstance().userBehaviorStatistics(userBBaseKEY);
        // A null packageName reaches doSystemShare as an unaddressed text share.
        doSystemShare(getContext(), packageName, v.getId());
        dissmissMenuView();
    }

    /**
     * Sends an image share to the timeline activity of MM_PACKAGENAME, with the picture as
     * EXTRA_STREAM and "title: url" in the Kdescription extra. It is called from worker threads as
     * well as from the handler thread, so failure toasts are posted to mHandler rather than shown
     * directly. A null context, an empty URL or a null file, such as when bmpToFile found no
     * mounted storage, counts as a failure.
     */
    private void doTimeLineShare(Context context, String url, String title, File bmpFile){
        if(context == null || TextUtils.isEmpty(url) || bmpFile == null){
            mHandler.post(new Runnable() {            
                @Override
                public void run() {
                    Toast.makeText(mContext, "分享失败...", Toast.LENGTH_SHORT).show();            
                }
            });                        
        }else{
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                ComponentName comp = new ComponentName(MM_PACKAGENAME, "com.tencent.mm.ui.tools.ShareToTimeLineUI"); 
                shareIntent.setComponent(comp);  
                shareIntent.setType("image/*");
                if(bmpFile != null) {
                    // getContentUri may replace the intent's flags, so FLAG_ACTIVITY_CLEAR_TOP is
                    // added after it rather than before.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getContentUri(context, bmpFile, shareIntent));
                }

                shareIntent.putExtra("Kdescription", title+": \n\r" + url);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(shareIntent);                
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "分享失败...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }        
    }

    /**
     * From Android N on, looks up the support-library FileProvider declared in the caller's own
     * package and calls its getUriForFile through reflection, so a missing class or provider is
     * caught instead of crashing. If no authority is found, the call fails or the system is older,
     * it returns a plain file URI built by Uri.fromFile.
     */
    static Uri getContentUri(Context ctx , File file, Intent i) {
        Uri ret = null;
        String authority = "";
        boolean hasProvider = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ComponentName componentName = new ComponentName(ctx.getPackageName(),
                        "android.support.v4.content.FileProvider");
                ProviderInfo info = ctx.getPackageManager().getProviderInfo(
                        componentName,
                        0);
                authority = info.authority;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(authority)) {
                try {
                    // Replaces all of the intent's existing flags with this value, and only when a
                    // provider authority was found; callers must add their own flags afterwards.
                    i.setFlags(1);
                    Class providerClass = Class.forName("android.support.v4.content.FileProvider");
                    if (providerClass != null) {
                        Method uriForFile = providerClass.getDeclaredMethod("getUriForFile", Context.class,
                                String.class,
                                File.class);
                        if (uriForFile != null) {
                            Object ouri = uriForFile.invoke(null, ctx, authority, file);
                            if (ouri instanceof Uri) {
                                ret = (Uri) ouri;
                                hasProvider = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!hasProvider) {
            ret = Uri.fromFile(file);
        }
        return ret;
    }    

    /**
     * Writes the bitmap as a JPEG at quality 40 and returns the file, or null on any failure. It
     * needs mounted external storage and, from Gingerbread on, at least 200000 bytes free. Slots 0
     * to 99 of the path template are tried in order and the first one FileUtils opens is used. The
     * stream is closed in the finally block whether compression succeeds or not.
     */
    @SuppressLint("NewApi") private File bmpToFile(Bitmap bitmap){           
        FileOutputStream output = null;
        File file = null;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG; 
        int quality = 40; 
        try {
            String state = Environment.getExternalStorageState();    
            // we check sdcard for saving file
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }
            File sdcard = Environment.getExternalStorageDirectory();
            //at least 0.2MB
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.GINGERBREAD && sdcard.getFreeSpace() < (long) 200000) {
                return null;
            }
            for (int i = 0; i < 100; i++) {
                String filePath = String.format(SNAPSHOT_PIC_FILE_PATH_TEMPLATE,
                        sdcard.getPath(), i);
                file = new File(filePath);
                // Creates the directory chain under the storage root before opening, since the
                // stream cannot be opened without its parent folders.
                file.getParentFile().mkdirs();
                output = (FileOutputStream) FileUtils.openOutputStream(file);
                if (output != null) {
                    break;
                }
            }
            if (output == null) {
                return null;
            }        
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } 
        //Compress the bitmap and save in jpg format
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(output);
            // compress returns false on failure, which falls through to the null return after the
            // stream is closed.
            if (bitmap.compress(format, quality, bos)) {
                return file;
            }                
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(bos);
        }
        return null;
    }    

    /**
     * Reads the URL and title from the media controller and shares nothing if the URL is empty.
     * MM_PACKAGENAME with SHARE_ID_TIMELINE goes to the snapshot image path. Every other case
     * sends text/plain with the title and URL in several extras, limited to packageName when one
     * is given. For QQ_PACKAGENAME, and for MM_PACKAGENAME with any other id, a fixed activity
     * component is also set.
     */
    public void doSystemShare(Context context, String packageName, int SHARE_ID){
        String url = null;
        String title ="";
        try {
            // If either call throws, url stays null so the share is skipped, or title stays empty.
            url=mMediaControllerInstance.getWebUrl();
            title =mMediaControllerInstance.getVideoTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d( "share", "VideoShareController.doSystemShare url =" + url + ", packagename = "  + packageName + ", ID = " + SHARE_ID);
        if(TextUtils.isEmpty(url)) return;

        if(packageName != null && packageName.equalsIgnoreCase(MM_PACKAGENAME) 
                && SHARE_ID == SHARE_ID_TIMELINE){
            int currentPos = getSnapshotPostion();
            snapShotVideoToShare(context, url, title, mMediaControllerInstance.getSnapshotVideoUrl(), currentPos);
        }else{
            try {                
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra("sms_body", "分享："+title);
                shareIntent.putExtra("url", url);
                shareIntent.putExtra("title", title);
                shareIntent.putExtra(Intent.EXTRA_TEXT,title+"："+url);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(!TextUtils.isEmpty(packageName)){
                    shareIntent.setPackage(packageName);
                    if(packageName.equalsIgnoreCase(QQ_PACKAGENAME)){
                        ComponentName component = new ComponentName( QQ_PACKAGENAME,  "com.tencent.mobileqq.activity.JumpActivity"); 
                        shareIntent.setComponent(component);
                    }else if( packageName.equalsIgnoreCase(MM_PACKAGENAME)
                            && SHARE_ID != SHARE_ID_TIMELINE){
                        ComponentName component = new ComponentName( MM_PACKAGENAME,  "com.tencent.mm.ui.tools.ShareImgUI"); 
                        shareIntent.setComponent(component);                        
                    }
                }
                // A null context cannot start the intent and is reported as a failure.
                boolean shareFailed = false;
                if(context != null) {
                    context.startActivity(shareIntent);
                }else
                    shareFailed = true;
                if(shareFailed) {
                    Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
            }    
        }
    }
    
    /**
     * Chooses the frame time for the snapshot: 1 for live streams, otherwise the current position,
     * then raised to at least 2 and lowered to at most the duration. For example, a position of 0
     * becomes 2, a live stream's 1 also becomes 2, and with a duration of 1 the second check
     * lowers 2 back to 1.
     */
    private int getSnapshotPostion(){
        int currentPos = mMediaControllerInstance.isLiveStreaming() ? 1 : mMediaControllerInstance
                .getCurrentPosition();
        // we make video frame at mCurrentPos
        if (currentPos < 2)
            currentPos = 2;
        if (currentPos > mMediaControllerInstance.getDuration())
            currentPos = mMediaControllerInstance.getDuration();
        return currentPos;
    }
    /**
     * Has two paths. With no frame URL, the default picture is written and shared at once on a
     * plain thread. Otherwise it queues the MSG_CHECK_SHARING timeout, sets mIsSharing and grabs
     * the frame at the given position on VideoAsyncExecutor. The result is posted back to mHandler
     * and shared only if the timeout has not already fired.
     */
    private void snapShotVideoToShare(final Context context, final String url, final String title, final String videoFrameUrl, final int position) {
        LogUtils.d( "share", "VideoShareController.snapShotVideoToShare videoFrameUrl = " + videoFrameUrl);
        if(TextUtils.isEmpty(videoFrameUrl)){
            Toast.makeText(context, "正在为您分享...", Toast.LENGTH_SHORT).show();           
            try {
                Bitmap bitmap = VideoResources.getBitmap("video_snapshot_defulat_img");
                final Bitmap outBitmap = combineBitmap(bitmap, mScreenWidth, mScreenHeight, Color.parseColor("#EEEEEE"));             
                Thread _thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        File file = bmpToFile(outBitmap);
                        doTimeLineShare(mContext, url, title, file);
                        outBitmap.recycle();
                    }

                });
                _thread.setName("VideoShareController");
                _thread.start();
                bitmap.recycle();
            } catch (Throwable  e) {
                Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context, "正在为您分享...", Toast.LENGTH_SHORT).show();
            //后期bmpToFile可能耗时，给时间上加3s超时
            Bundle data = new Bundle();
            data.putString("url", url);
            data.putString("title", title);
            final Message newMessage = mHandler.obtainMessage(MSG_CHECK_SHARING);
            newMessage.setData(data);
            // The url and title travel in the message bundle so the timeout path can share without
            // the worker's result.
            mHandler.sendMessageDelayed(newMessage, mTimeout);
            LogUtils.d( "Bubble" , String.format("VideoShareController.snapShotVideoToShare sendMessageDelayed ....."));
            // Marks a share in progress; both the timeout and the worker's posted result check
            // this flag and clear it.
            mIsSharing = true;

            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

                @Override
                public void run() {
                    Bitmap thumbImage = null;
                    if(!TextUtils.isEmpty(videoFrameUrl)){
                        try {
                            thumbImage = GetVideoFrame.getFrameAtTime(VideoManager.getInstance()
                                    .getApplicationContext(), videoFrameUrl, position, null);
                        }catch (Throwable e) {
                            e.printStackTrace();
                        }        
                    }                    
                    // When the grab fails or returns null, a blank SNAPSHOT_WIDTH x
                    // SNAPSHOT_HEIGHT bitmap is used so an image can still be written.
                    if (thumbImage == null) {
                        thumbImage = Bitmap.createBitmap(SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT,
                                Bitmap.Config.RGB_565);
                    }               

                    // With mBitmapScaleRatio at 1 these equal the frame size. For example, a
                    // 640x360 frame stays 640x360.
                    final int width = (int) (thumbImage.getWidth() * mBitmapScaleRatio);
                    final int height = (int) (thumbImage.getHeight() * mBitmapScaleRatio);

                    LogUtils.d( "Bubble" , "VideoShareController snapShotVideoToShare before compress");
                    final Bitmap scaleBitmap = BitmapUtils.createScaleBitmap(thumbImage, width, height, 0, true);                

                    final File file = bmpToFile(scaleBitmap);              
                    LogUtils.d( "Bubble" , "VideoShareController snapShotVideoToShare url = "+url+"  title "+title+" fileSize " + (file != null ? file.length() : 0));
                    // The share decision runs on the handler thread, the same thread that handles
                    // MSG_CHECK_SHARING, so the two never interleave. Whichever runs first clears
                    // mIsSharing.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mIsSharing) {
                                LogUtils.d( "Bubble" , String.format("VideoShareController.snapShotVideoToShare done not timeout..."));
                                mIsSharing = false;
                                mHandler.removeMessages(MSG_CHECK_SHARING);
                                doTimeLineShare(context, url, title, file);
                            }                            
                        }
                    });
                    // Both bitmaps are recycled on the worker once the file is written; the posted
                    // callback uses only the File.
                    thumbImage.recycle();
                    scaleBitmap.recycle();
                }
            });           
        }
    }
    

    /**
     * Works only when a menu view exists. It asks the container to show this overlay, plays the
     * show animation, takes focus for the back key and schedules auto-hide in 5000 ms.
     */
    public void show() {
        if(mNeedInitView) {
            mMenuContainer.reqShowMenu(this);
            mShareMenuView.prepairAnimation(1);
            setFocusEnable(true);
            mHandler.removeMessages(MSG_HIDE_MENU);  
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        }
    }    
    
    /**
     * False when no menu view was built; otherwise it depends on the view's own visibility up the
     * hierarchy.
     */
    public boolean isShowing() {
        return mShareMenuView != null && mShareMenuView.isShown();
    }
    
    /**
     * Always reports the back key as consumed, even when no menu was built or it is already
     * hidden.
     */
    public boolean onBackKeyEvent() {
        dissmissMenuView();
        return true;
    }

    /**
     * Any touch that reaches this full-size overlay while the menu shows hides the menu and
     * consumes the event; otherwise the touch passes on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowing()) {
            dissmissMenuView();
            return true;
        }
        return false;
    }
    
    /**
     * The back key is handled as a pair: its ACTION_DOWN is consumed and remembered, and only an
     * ACTION_UP after it dismisses the menu. An ACTION_UP whose down went elsewhere does nothing
     * but is still consumed. Any other ACTION_DOWN resets the memory and, like every other action,
     * goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {       
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mKeyDownCode = KeyEvent.KEYCODE_BACK;
                return true;
            default:
                mKeyDownCode = -1;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (mKeyDownCode == KeyEvent.KEYCODE_BACK) {
                dissmissMenuView();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
