/*
 * Each getter takes the panel's IH5VideoMediaControllerInter and returns the controller for one
 * ability. The cache and cast abilities get abstract subclasses with extra entry points, the error
 * controller is a plain callback interface, and the other abilities come back typed as the base
 * class, so a caller only has request, cancel and destory on them.
 */
package com.tencent.tbs.video.browser.export.player.ui;

import android.content.Context;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;

import java.util.List;

/**
 * Holds the extra abilities the browser app lends the control panel (cache, cast, collect,
 * episodes, live, share, error pages). Without the browser app there is no holder and the panel
 * shows none of them.
 */
public interface IH5VideoQbAbilityControllerHolder {

    /**
     * Error callbacks the panel can pass to the host: a page with no video URL, or no storage
     * space left.
     */
    interface IH5VideoErrorController {
        void onNotFoundVideoUrl(String webUrl);

        void onSdcardNoSpace(boolean isCache);
    }

    /**
     * Cache ability: adds a single entry point that shows the download controller, on top of the
     * base hooks.
     */
    abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaCacheAbilityController(Context context, IH5VideoMediaControllerInter mediaController) {
            super(context, mediaController);
        }

        public abstract void showDownloadController();
    }

    /**
     * Cast ability: it is told when the video starts showing and can list devices; the list holds
     * plain Objects, so callers must know the element type.
     */
    abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaDlnaAbilityController(Context context, IH5VideoMediaControllerInter mediaController) {
            super(context, mediaController);
        }

        public abstract void onVideoStartShowing();

        public abstract List<Object> getDeviceList();
    }

    /**
     * The panel's controller goes in so the ability built for it can be bound to that panel;
     * VideoMediaAbilityControllerBase keeps such a controller in mMediaController.
     */
    VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaControllerInter controller);

    VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaControllerInter controller);

    VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaControllerInter controller);

    VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaControllerInter controller);

    VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaControllerInter controller);

    VideoMediaAbilityControllerBase getShareController(IH5VideoMediaControllerInter controller);

    IH5VideoErrorController getErrorController(IH5VideoMediaControllerInter controller);
}
