/*
 * H5FeedsVideoDataManager passes this observer a shallow copy of each newly loaded batch of
 * recommended videos.
 */
package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.video.internal.jce.MTT.FeedsRecommendedVideo;

import java.util.ArrayList;

public interface IFeedsVideoDataCompleteObserver
{
    public void onFeedsVideoDataComplete(ArrayList<FeedsRecommendedVideo> info);
}
