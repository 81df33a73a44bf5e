/*
 * Plays one video on this screen and closes when the back view is tapped. Once the first draw
 * finishes, it reads the extras from the launching intent and loads the native IJK libraries. It
 * then releases any other player and starts the layout's JzvdStd view on the local file when that
 * file exists, or on the remote address otherwise. The poster frame is taken from the local file.
 * Pausing releases all players, and the remaining lifecycle overrides only wrap the base calls
 * with QAPM performance instrumentation.
 */
package com.garrevio.feportal.component.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.util.CarefulNull;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.io.File;
import java.util.Timer;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@QAPMInstrumented
public class FeVideoPlayActivity extends FeBaseActivity {
    /**
     * Remote video address from the "data" extra; it is played only when no file exists at
     * localVideoPath.
     */
    String data;
    String title;
    public String localVideoPath;
    JzvdStd jzVideoPlayerStandard;
    /**
     * Only cancelled and cleared in onDestroy.
     */
    Timer timer = new Timer();

    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();
        Intent intent = getIntent();
        data = intent.getStringExtra("data");
        title = intent.getStringExtra("title");
        localVideoPath = intent.getStringExtra("localPath");
        // A missing "localPath" extra becomes an empty string, so the File constructor below never
        // receives null.
        localVideoPath = CarefulNull.defaultIfNull(localVideoPath, "");
        TextView tv_null = (TextView) findViewById(R.id.tv_null);
        jzVideoPlayerStandard = (JzvdStd) findViewById(R.id.videoplayer);
        findViewById(R.id.id_back).setOnClickListener(v -> finish());
        // 加载IjkMediaPlayer 库
        try {
            // An UnsatisfiedLinkError is only printed, so the player is still set up and started
            // even if the native libraries fail to load.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        tv_null.setVisibility(View.GONE);
        jzVideoPlayerStandard.setVisibility(View.VISIBLE);
        // Stops and releases whatever JzvdStd player was active before, so only this one plays.
        JzvdStd.releaseAllVideos();
        Jzvd.setVideoImageDisplayType(1);
        File videoFile = new File(localVideoPath);
        // The local copy wins over the remote address: when the localPath file exists, it plays
        // from disk even if "data" is also set.
        if (videoFile.exists()) {
            jzVideoPlayerStandard.setUp(videoFile.getAbsolutePath(), "", 0, JZMediaExo.class);
        } else {
            jzVideoPlayerStandard.setUp(data, "", 0, JZMediaExo.class);
        }
        // The poster always comes from the local path, even when playback uses the remote address;
        // getLocalVideoBitmap returns null when the retriever rejects the path.
        jzVideoPlayerStandard.posterImageView.setImageBitmap(getLocalVideoBitmap(localVideoPath));
        jzVideoPlayerStandard.startVideo();
        // 点击策略，
        tv_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is bracketed by QAPM enter and exit calls so the action is recorded
                // around finish.
                QAPMActionInstrumentation.onClickEventEnter(view,this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here stops playback whenever the activity leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled, and it and the player view are dropped so the destroyed activity
        // holds neither.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        jzVideoPlayerStandard = null;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every orientation falls through to the same call, which hands the orientation choice
        // back to the system whatever the device reports.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * 获取视频的第一帧作为封面
     */
    public static Bitmap getLocalVideoBitmap(String filePath) {
        // The retriever reads the file and returns a representative frame. An
        // IllegalArgumentException from setDataSource leaves bitmap null, and release runs in
        // finally, with its own errors printed, so the retriever is freed however the lookup ends.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fe_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the timing covers the base class's creation
        // work; activityCreateEndIns marks its end.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press is logged to QAPM with this class name before normal handling.
        QAPMActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // onRestart, onResume and onStart follow one pattern: a QAPM marker before super and an
        // end marker after it, timing each lifecycle step.
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to QAPM's application state monitor, paired with activityStarted in
        // onStart.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
