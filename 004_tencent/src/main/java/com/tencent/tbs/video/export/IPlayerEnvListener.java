package com.tencent.tbs.video.export;

/**
 * The player's side of its environment: the environment reports activity and window changes here.
 */
public interface IPlayerEnvListener {
}
