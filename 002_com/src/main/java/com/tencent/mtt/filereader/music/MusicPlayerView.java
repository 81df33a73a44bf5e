/*
 * Builds and drives a music player screen: a cover image placed above (portrait) or beside
 * (landscape) a control panel inflated from a layout resource. The panel holds title and author
 * text, elapsed and total time, previous, play and next buttons, a seek bar and a download
 * progress bar. The host takes the root from getLayout, arranges it with setPortrait or
 * setLandscape, then moves it between download, cache, re-download, error and play modes. These
 * modes switch which bar is shown, which buttons are enabled and what the author line says. User
 * input goes out through OnMusicPlayerViewListener: button taps, finished seek drags, key presses
 * on the root, and taps on the author line, which ask for a re-download chosen by mErrorType.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.filereader.MirrorImageView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

/**
 * Not itself a View: it owns a view tree reached through getLayout and listens to its own seek bar
 * and buttons.
 */
public class MusicPlayerView implements ReaderProgressBar.ReaderProgressListener,
        View.OnClickListener {
    /**
     * Values for mErrorType and setToDownloadErrMode; the author-line click handler acts only on
     * the first two, and the third hides that line.
     */
    public static final int DOWNLOAD_FILE_ERROR = 1;
    public static final int DOWNLOAD_SO_ERROR = 2;
    public static final int DOWNLOAD_SO_NOT_SUPPORT = 3;
    private static final String LOGTAG = "MusicPlayerView";
    private Context mContext;
    private LinearLayout mRootLayout = null;
    private LinearLayout mCoverLayout = null;
    private LinearLayout mControlLayout = null;
    private ImageView mCoverView = null;

    private TextView mTitle = null;
    private TextView mAuthorName = null;
    private TextView mPastTime = null;
    private TextView mTotalTime = null;

    private QBImageView mPlayBtn = null;
    private QBImageView mNextBtn = null;
    private MirrorImageView mPreBtn = null;
    private ReaderProgressBar mSeekBar = null;
    private OnMusicPlayerViewListener mListener = null;
    private FrameLayout mSeekBarContainer = null;
    private FrameLayout mDownLoadingProgressBarContainer = null;
    private ReaderProgressBar mDownLoadingProgressBar = null;
    /**
     * When set, the default cover is drawn at alpha 153 instead of 255, and a cover bitmap gets a
     * semi-transparent black layer on top.
     */
    private boolean mIsNightMode = false;
    /**
     * Fallback title used by setTitle when it gets a null or empty title, so it must be set before
     * setTitle to take effect.
     */
    private String mFileName = null;

    /**
     * Total download size used to turn a percentage into a byte count; starts at 1 and is replaced
     * by showDownloadProgress.
     */
    public float mPlugTotalSize = 1;

    /**
     * Size already downloaded, derived from the last percentage given to updateDownloadSize.
     */
    public int mDownloadedSize = 0;
    public int mDownloadProgress = 0;
    /**
     * Chosen by setToReDownloadMode or setToDownloadErrMode and read when the author line is
     * tapped; setToPlayMode leaves it unchanged but makes that line unclickable.
     */
    private int mErrorType = 0;

    public MusicPlayerView(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // Anonymous subclass so key presses reaching the root are passed to the listener, which
        // decides whether they are consumed; with no listener nothing is consumed.
        mRootLayout = new LinearLayout(mContext) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                LogUtils.d(LOGTAG, "keyCode:" + keyCode);
                if (mListener != null) {
                    return mListener.onKeyDown(keyCode, event);
                }
                return false;
            }
        };
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        mRootLayout.setLayoutParams(rootLayoutParams);
        // add cover view
        mCoverView = creatCoverImage();

        // The cover and control layouts must be children of LinearLayouts, because setLandscape
        // and setPortrait cast their layout params to LinearLayout.LayoutParams.
        mCoverLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCoverLayout.addView(mCoverView, layoutparams);

        LinearLayout.LayoutParams coverViewlayout =
                (LinearLayout.LayoutParams) mCoverView.getLayoutParams();
        mCoverView.setLayoutParams(coverViewlayout);
        LayoutInflater inflater = TESResources.getLayoutInflater();
        // The control panel comes from a layout resource looked up by name, and each child below
        // is found by an id name; a name missing from that layout would make the later calls fail
        // on null.
        mControlLayout = (LinearLayout) inflater.inflate(
                TESResources.loadIdentifierResource("music_player_view", "layout"), null);

        LinearLayout.LayoutParams coverviewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams controlViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootLayout.addView(mCoverLayout, coverviewParams);
        mRootLayout.addView(mControlLayout, controlViewParams);

        mAuthorName = (TextView) mControlLayout.findViewById(TESResources.loadIdentifierResource(
                "music_singer_name", "id"));
        mAuthorName.setSingleLine();
        mAuthorName.setEllipsize(TextUtils.TruncateAt.END);

        mTitle = (TextView) mControlLayout.findViewById(TESResources.loadIdentifierResource(
                "music_player_title", "id"));
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);

        mPastTime = (TextView) mControlLayout.findViewById(TESResources.loadIdentifierResource(
                "music_player_pasttime", "id"));
        mTotalTime = (TextView) mControlLayout.findViewById(TESResources.loadIdentifierResource(
                "music_player_totaltime", "id"));

        // The author line doubles as a retry button in error modes: its clickable state is
        // switched by the mode setters, and its action depends on mErrorType.
        mAuthorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mErrorType == DOWNLOAD_SO_ERROR) {
                        mListener.onReDownloadWonderSo();
                    } else if (mErrorType == DOWNLOAD_FILE_ERROR) {
                        mListener.onReDownloadMusic();
                    }
                }
            }
        });

        FrameLayout preBtnContainer = (FrameLayout) mControlLayout
                .findViewById(TESResources.loadIdentifierResource("music_player_pre_btn", "id"));
        // Each button gets a string tag that onClick uses to tell the three buttons apart, so a
        // tag changed here must also change there.
        mPreBtn = new MirrorImageView(mContext);
        mPreBtn.setTag("mPreBtn");
        mPreBtn.setImageNormalPressIds("music_player_next", QBViewResourceManager.UNDEFINED,
                "music_player_next_pressed", QBViewResourceManager.UNDEFINED);
        mPreBtn.setOnClickListener(this);
        // The previous and next buttons start invisible, and no method shown here makes them
        // visible; the mode setters only enable or disable them.
        mPreBtn.setVisibility(View.INVISIBLE);
        preBtnContainer.addView(mPreBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout nextBtnContainer = (FrameLayout) mControlLayout
                .findViewById(TESResources.loadIdentifierResource("music_player_next_btn", "id"));
        mNextBtn = new QBImageView(mContext);
        mNextBtn.setTag("mNextBtn");
        mNextBtn.setImageNormalPressIds("music_player_next", QBViewResourceManager.UNDEFINED,
                "music_player_next_pressed", QBViewResourceManager.UNDEFINED);
        mNextBtn.setOnClickListener(this);
        mNextBtn.setVisibility(View.INVISIBLE);
        nextBtnContainer.addView(mNextBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout playBtnContainer = (FrameLayout) mControlLayout
                .findViewById(TESResources.loadIdentifierResource("music_player_play_btn", "id"));
        mPlayBtn = new QBImageView(mContext);
        mPlayBtn.setTag("mPlayBtn");
        mPlayBtn.setImageNormalPressIds("music_player_play", QBViewResourceManager.UNDEFINED,
                "music_player_play_pressed", QBViewResourceManager.UNDEFINED);
        mPlayBtn.setOnClickListener(this);
        playBtnContainer.addView(mPlayBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mSeekBarContainer = (FrameLayout) mControlLayout.findViewById(TESResources
                .loadIdentifierResource("music_progress_bar_container", "id"));
        mSeekBar = new ReaderProgressBar(mContext);
        // Only the seek bar reports to this view; the download bar gets no listener and is driven
        // only through setDownLoadProgress.
        mSeekBar.setProgressListener(this);
        mSeekBarContainer.addView(mSeekBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mDownLoadingProgressBarContainer = (FrameLayout) mControlLayout
                .findViewById(TESResources.loadIdentifierResource(
                        "music_download_progress_bar_container", "id"));
        mDownLoadingProgressBar = new ReaderProgressBar(mContext);
        mDownLoadingProgressBarContainer.addView(mDownLoadingProgressBar,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setSeekBarResource();
        setProgressbarResource();
    }

    /**
     * Gives the seek bar a thumb, a played-part color and a background color, with a track height
     * of 3 dp.
     */
    private void setSeekBarResource() {
        Drawable thumb = TESResources.getDrawable("music_play_seek_thumb");
        mSeekBar.setDrawable(
                thumb,
                new ColorDrawable(TESResources
                        .getColor("music_player_loadingbar_progress_color")),
                new ColorDrawable(TESResources.getColor("music_player_loadingbar_bg_color")),
                TESResources.getDimensionPixelSize("dp_16"));
        mSeekBar.setProgressHight(MidPageUtils.dp2px(3));
    }
    
    /**
     * Same look as the seek bar but with no thumb and a cache color for the filled part, since
     * this bar only shows download progress.
     */
    private void setProgressbarResource() {
        mDownLoadingProgressBar.setDrawable(
                null,
                new ColorDrawable(TESResources
                        .getColor("music_player_loadingbar_cache_color")),
                new ColorDrawable(TESResources.getColor("music_player_loadingbar_bg_color")),
                TESResources.getDimensionPixelSize("dp_16"));
        mDownLoadingProgressBar.setProgressHight(MidPageUtils.dp2px(3));
    }
        
    /**
     * Builds the cover with the default image; if that image cannot be loaded as a bitmap, the
     * view stays empty until setMusicImage is called.
     */
    private ImageView creatCoverImage() {
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable res = getAlphaImage("music_player_image");
        if (res != null) {
            view.setImageDrawable(res);
        }
        return view;
    }

    /**
     * Puts the cover and the controls side by side: a fixed 175 dp square cover with 40 dp side
     * padding, and the control panel taking the remaining width at 200 dp high.
     */
    public void setLandscape() {
        if (mRootLayout.getOrientation() != LinearLayout.HORIZONTAL) {
            mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        LinearLayout.LayoutParams coverViewlayout =
                (LinearLayout.LayoutParams) mCoverView.getLayoutParams();
        coverViewlayout.height = MidPageUtils.dp2px(175);
        coverViewlayout.width = MidPageUtils.dp2px(175);
        coverViewlayout.gravity = Gravity.CENTER;
        mCoverView.setLayoutParams(coverViewlayout);

        mCoverLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutparams =
                (LinearLayout.LayoutParams) mCoverLayout.getLayoutParams();
        layoutparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutparams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutparams.weight = 0;

        mCoverLayout.setGravity(Gravity.CENTER_VERTICAL);
        mCoverLayout.setLayoutParams(layoutparams);
        mCoverLayout.setPadding(MidPageUtils.dp2px(40), 0, MidPageUtils.dp2px(40), 0);
        mCoverLayout.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams controlLayout =
                (LinearLayout.LayoutParams) mControlLayout.getLayoutParams();
        controlLayout.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        controlLayout.height = MidPageUtils.dp2px(200);
        controlLayout.gravity = Gravity.CENTER_VERTICAL;
        controlLayout.weight = 1;
        mControlLayout.setLayoutParams(controlLayout);
        mControlLayout.setPadding(0, 0, MidPageUtils.dp2px(40), 0);
    }

    /**
     * Stacks the cover over the controls, each with weight 1 of the height, and sizes the square
     * cover from the screen.
     */
    public void setPortrait() {
        if (mRootLayout.getOrientation() != LinearLayout.VERTICAL) {
            mRootLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // The cover side is 0.8 of the smaller of the screen width and half the height less 48 dp;
        // for example, 1080 by 1920 px at 3 px per dp gives h = 960 - 144 = 816, so w = 816 and
        // the cover is 652 px.
        int w = DeviceUtils.getWidth(mContext);
        int h = DeviceUtils.getHeight(mContext) / 2 - MidPageUtils.dp2px(48);
        if (w > h) {
            w = h;
        }
        float rate = 0.8f;
        LinearLayout.LayoutParams coverViewlayout =
                (LinearLayout.LayoutParams) mCoverView.getLayoutParams();
        coverViewlayout.height = (int) (w * rate);
        coverViewlayout.width = (int) (w * rate);
        coverViewlayout.gravity = Gravity.BOTTOM;
        mCoverView.setLayoutParams(coverViewlayout);

        mCoverLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutparams =
                (LinearLayout.LayoutParams) mCoverLayout.getLayoutParams();
        layoutparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutparams.height = 0;
        layoutparams.weight = 1.0f;
        mCoverLayout.setLayoutParams(layoutparams);
        mCoverLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCoverLayout.setPadding(0, 0, 0, 0);

        // On a short screen, where that half-height is under 140 dp, the cover is dropped entirely
        // and the controls get the space.
        if (h < MidPageUtils.dp2px(140)) {
            mCoverLayout.setVisibility(View.GONE);
        } else {
            mCoverLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams controlLayout =
                (LinearLayout.LayoutParams) mControlLayout.getLayoutParams();
        controlLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
        controlLayout.height = 0;
        controlLayout.weight = 1.0f;
        controlLayout.gravity = 0;
        mControlLayout.setLayoutParams(controlLayout);
        mControlLayout.setPadding(0, 0, 0, MidPageUtils.dp2px(48));
    }

    public void setListener(OnMusicPlayerViewListener listener) {
        mListener = listener;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public ViewGroup getLayout() {
        return mRootLayout;
    }

    /**
     * Falls back first to the file name and then to an unknown-song string when the title is null
     * or empty.
     */
    public void setTitle(String title) {
        if (title != null && title.length() > 0) {
            mTitle.setText(title);
        } else {
            if (mFileName != null) {
                mTitle.setText(mFileName);
            } else {
                mTitle.setText(TESResources.getString("readersdk_music_play_unknown_song"));
            }
        }
    }

    /**
     * A null artist becomes an unknown-artist string, and a non-null album is appended after a
     * space: "A" and "B" give "A B".
     */
    public void setMusicAuthor(String artist, String album) {
        if (artist == null) {
            artist = TESResources.getString("readersdk_music_play_unknown_artist");
        }

        if (album != null) {
            artist += " " + album;
        }

        mAuthorName.setText(artist);
    }

    /**
     * A null bitmap restores the default cover; in night mode the bitmap is dimmed by layering a
     * 0x99000000 color over it rather than changing its alpha.
     */
    public void setMusicImage(Bitmap bitmap) {
        if (bitmap != null) {
            if (mIsNightMode) {
                Drawable layers[] = new Drawable[2];
                Drawable drawable = new BitmapDrawable(bitmap);
                layers[0] = drawable;
                layers[1] = new ColorDrawable(0x99000000);
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                mCoverView.setImageDrawable(layerDrawable);
            } else {
                mCoverView.setImageBitmap(bitmap);
            }
        } else {
            Drawable res = getAlphaImage("music_player_image");
            if (res != null) {
                mCoverView.setImageDrawable(res);
            }
        }
    }

    public void setPastTime(String time) {
        mPastTime.setText(time);
    }

    public void setTotalTime(String time) {
        mTotalTime.setText(time);
    }

    /**
     * Same state as download mode, but with a loading title and a blank author line.
     */
    public void setToCacheMode() {
        setToDownloadMode();
        mTitle.setText(TESResources.getText("reader_loading"));
        mAuthorName.setText("");
    }

    /**
     * Resets the download bar to 0, shows it instead of the seek bar, disables all three buttons
     * and blanks both times; the author line is not clickable here.
     */
    public void setToDownloadMode() {
        mTitle.setVisibility(View.VISIBLE);
        mAuthorName.setVisibility(View.VISIBLE);
        mAuthorName.setClickable(false);
        mAuthorName.setTextColor(TESResources.getColor("music_player_author_color"));

        setDownLoadProgress(0);
        mDownLoadingProgressBarContainer.setVisibility(View.VISIBLE);
        mSeekBarContainer.setVisibility(View.GONE);

        mPreBtn.setEnabled(false);
        mPlayBtn.setEnabled(false);
        mNextBtn.setEnabled(false);
        mPastTime.setText("--:--");
        mTotalTime.setText("--:--");
    }

    /**
     * Shown when a component must be fetched: the title shows the given size text and the author
     * line becomes a retry link that asks the listener for that component.
     */
    public void setToReDownloadMode(String plugSizeStr) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(TESResources.getString("music_play_plugin_load", plugSizeStr));

        mAuthorName.setVisibility(View.VISIBLE);
        mAuthorName.setTextColor(TESResources.getColor("theme_common_color_c11"));
        mAuthorName.setClickable(true);
        mAuthorName.setClickable(true);
        mAuthorName.setText(TESResources.getString("music_play_reload"));
        mErrorType = DOWNLOAD_SO_ERROR;

        mPastTime.setText("--:--");
        mTotalTime.setText("--:--");
    }

    /**
     * For the not-supported type there is nothing to retry, so the author line is hidden and the
     * buttons are enabled again; the other two types turn the author line into a retry link. A
     * type outside the three constants leaves the title text unchanged.
     */
    public void setToDownloadErrMode(int type) {
        mTitle.setVisibility(View.VISIBLE);
        mErrorType = type;
        if (type == DOWNLOAD_SO_ERROR) {
            mTitle.setText(TESResources.getString("music_play_plugin_load_error"));
        } else if (type == DOWNLOAD_FILE_ERROR) {
            mTitle.setText(TESResources.getString("music_play_music_load_error"));
        } else if (type == DOWNLOAD_SO_NOT_SUPPORT) {
            mTitle.setText(TESResources.getString("music_play_cpu_support_error"));
        }

        if (type != DOWNLOAD_SO_NOT_SUPPORT) {
            mAuthorName.setVisibility(View.VISIBLE);
            mAuthorName.setTextColor(TESResources.getColor("theme_common_color_c11"));
            mAuthorName.setClickable(true);
            mAuthorName.setText(TESResources.getString("music_play_reload"));
        } else {
            mAuthorName.setVisibility(View.GONE);
            mPreBtn.setEnabled(true);
            mPlayBtn.setEnabled(true);
            mNextBtn.setEnabled(true);
        }

        mPastTime.setText("--:--");
        mTotalTime.setText("--:--");
    }

    /**
     * Swaps the download bar for the seek bar and enables the buttons; the title and author text
     * are left as they were.
     */
    public void setToPlayMode() {
        mTitle.setVisibility(View.VISIBLE);
        mAuthorName.setVisibility(View.VISIBLE);
        mAuthorName.setTextColor(TESResources.getColor("music_player_author_color"));
        mAuthorName.setClickable(false);

        mDownLoadingProgressBarContainer.setVisibility(View.GONE);
        mSeekBarContainer.setVisibility(View.VISIBLE);

        mPreBtn.setEnabled(true);
        mPlayBtn.setEnabled(true);
        mNextBtn.setEnabled(true);
    }

    /**
     * Progress is a percentage of 100. The listener is detached while it is set so this call does
     * not report back to this view as a progress listener, then reattached.
     */
    public void setProgress(int progress) {
        LogUtils.d(LOGTAG, "" + progress);
        mSeekBar.setEnabled(true);
        mSeekBar.setProgressListener(null);
        mSeekBar.setProgress(progress, 100);
        mSeekBar.setProgressListener(this);
    }

    private void setDownLoadProgress(int progress) {
        mDownLoadingProgressBar.setProgress(progress, 100);
    }

    @Override
    public void onProgressChange(ReaderProgressBar readerSeekBar, int progress) {
    }

    @Override
    public void onStartTrackingTouch(ReaderProgressBar readerSeekBar) {
    }

    /**
     * Reports the seek position only once the drag ends, so the player is not sought on every
     * intermediate move.
     */
    @Override
    public void onStopTrackingTouch(ReaderProgressBar readerSeekBar) {
        LogUtils.d(LOGTAG, "seekid:" + readerSeekBar.getId() + ", progess"
                + readerSeekBar.getProgress());
        if (mListener != null) {
            mListener.onProgressChanged(readerSeekBar.getProgress());
        }
    }

    /**
     * Callbacks the hosting reader implements; onKeyDown's return value is what the root layout
     * returns for the key event.
     */
    public static interface OnMusicPlayerViewListener {
        public void onProgressChanged(int progress);

        public void onNextSongRequest();

        public void onPreSongRequest();

        public void onPlayRequst();

        public void onReDownloadWonderSo();

        public void onReDownloadMusic();

        public boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag is cast to String with no null check, which relies on only the three tagged
            // buttons being registered with this listener.
            String tag = (String) v.getTag();
            LogUtils.d(LOGTAG, tag);
            if (tag.equals("mPreBtn")) {
                mListener.onPreSongRequest();
            } else if (tag.equals("mNextBtn")) {
                mListener.onNextSongRequest();
            } else if (tag.equals("mPlayBtn")) {
                mListener.onPlayRequst();
            }
        }
    }

    /**
     * True selects the play image pair and false the stop image pair, both with pressed variants.
     */
    public void setPlayBtn(boolean isplaying) {
        if (isplaying) {
            mPlayBtn.setImageNormalPressIds("music_player_play", QBViewResourceManager.UNDEFINED,
                    "music_player_play_pressed", QBViewResourceManager.UNDEFINED);
        } else {
            mPlayBtn.setImageNormalPressIds("music_player_stop", QBViewResourceManager.UNDEFINED,
                    "music_player_stop_pressed", QBViewResourceManager.UNDEFINED);
        }
    }

    private int getAlpha() {
        int alpha = 255;
        if (mIsNightMode) {
            alpha = 153;
        }
        return alpha;
    }

    /**
     * Returns a copy of a bitmap resource with the night-mode alpha applied, so the shared
     * resource drawable is not changed. It returns null when loading runs out of memory or when
     * the resource is not a BitmapDrawable.
     */
    private Drawable getAlphaImage(String res) {
        BitmapDrawable newBd = null;
        Drawable d = null;
        try {
            d = TESResources.getDrawable(res);
        } catch (OutOfMemoryError e) {
            return newBd;
        }
        if (d != null && d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            Bitmap bmp = bd.getBitmap();
            newBd = BitmapUtils.getBmpDrawable(mContext.getResources(), bmp);
            newBd.setAlpha(getAlpha());
        }
        return newBd;
    }

    /**
     * Enters download mode for a component download, with a progress-tip title and "--/--" until
     * sizes are known.
     */
    public void resetDownloadProgress() {
        setToDownloadMode();
        mTitle.setText(TESResources.getText("reader_plugin_progress_tip"));
        mAuthorName.setText("--/--");
    }
    
    /**
     * Stores the total used by updateDownloadSize and shows the downloaded and total sizes; until
     * this is called the total is 1.
     */
    public void showDownloadProgress(int totalSize) {
        mPlugTotalSize = totalSize;
        mAuthorName.setText(StringUtils.getSizeString(mDownloadedSize) + "/" + StringUtils.getSizeString(mPlugTotalSize));
        LogUtils.d(LOGTAG, "showDownloadProgress: "+totalSize);
    }
    
    /**
     * Converts the percentage to a size: with a total of 2048 and progress 25, the downloaded size
     * is 2048 * 25 / 100 = 512. That size and the total are shown as text, and the bar is moved to
     * the same percentage.
     */
    public void updateDownloadSize(int progress) {
        LogUtils.d(LOGTAG, "updateDownloadProgress: progress = "+progress);
        mDownloadedSize = (int)(progress*mPlugTotalSize/100.0);
        String currentSizeStr = StringUtils.getSizeString(mDownloadedSize);
        String totalSizeStr = StringUtils.getSizeString(mPlugTotalSize);
        mAuthorName.setText(currentSizeStr + "/" + totalSizeStr);
        mDownloadProgress = progress;
        LogUtils.d("updateDownloadProgress", "wonderplay music download progress:" + progress);
        setDownLoadProgress(mDownloadProgress);
    }

    /**
     * An error code of 0 means success and switches to play mode, and 3013 selects the
     * not-supported error. Every other code is treated as a component download error whose retry
     * asks the listener to download the component again.
     */
    public void finishDownload(int errorCode) {
        LogUtils.d(LOGTAG, "finishDownload,type:" + errorCode);
        if (errorCode == 0) {
            setToPlayMode();
        } else if (errorCode == 3013) {
            setToDownloadErrMode(MusicPlayerView.DOWNLOAD_SO_NOT_SUPPORT);
        } else {
            setToDownloadErrMode(MusicPlayerView.DOWNLOAD_SO_ERROR);
        }
    }
}
