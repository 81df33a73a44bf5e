/*
 * Callback that receives the list of recommended feed videos once a static recommendation
 * finishes.
 */
package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.video.internal.jce.MTT.FeedsRecommendedVideo;

import java.util.ArrayList;

public interface IStaticRecommendCompleteListener {
    void onStaticRecommendComplete(ArrayList<FeedsRecommendedVideo> list);
}
