package com.tencent.mtt.video.internal.vr.interfaces;

/**
 * A player as the VR renderer sees it.
 */
public interface IPlayer {
}
