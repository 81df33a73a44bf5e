package shark;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 可视化内容载体
 */
public interface DrawableContent extends ContentNode {
  /**
   * 绘制内容
   */
  void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha);

  /**
   * 获取当前内容的边界
   */
  void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);
}
