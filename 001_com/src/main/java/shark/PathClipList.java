/*
 * Collects trim-path contents and applies each of them, in place, to a given Path.
 */
package shark;

import android.graphics.Path;

import com.airbnb.lottie.animation.content.TrimPathContent;
import com.airbnb.lottie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁减路径集合，用于裁减 Path 对象
 */
public final class PathClipList {

  private List<TrimPathContent> clips = new ArrayList<TrimPathContent>();

  final void addClip(TrimPathContent clip) {
    clips.add(clip);
  }

  public final void applyClips(Path source) {
    // Clips run from the last added to the first, so the most recently added clip is applied
    // first.
    for (int i = clips.size() - 1; i >= 0; i--) {
      Utils.applyTrimPathIfNeeded(source, clips.get(i));
    }
  }
}
