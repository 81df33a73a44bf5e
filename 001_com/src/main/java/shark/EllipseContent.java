/*
 * Builds an ellipse path from animated size and position values and caches it until one of them
 * changes. The constructor creates both animations, registers them on the layer and listens to
 * them. resolveContents also keeps earlier path elements whose merge mode is SIMULTANEOUSLY as
 * clips and listens to them. getPath rebuilds only when pathDirty is false, and onValueChanged
 * clears that flag before asking the drawable to redraw.
 */
package shark;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 椭圆路径内容
 */
public final class EllipseContent
    implements PathSource, PathContent, BaseKeyframeAnimation.AnimationListener {
  private final String name;
  private final LottieDrawable drawable;
  private final Path path = new Path();
  private final
  BaseKeyframeAnimation<?, PointF> size;
  private final
  BaseKeyframeAnimation<?, PointF> position;

  private final EllipseShapeData shapeData;

  // 持有剪切路径管理对象
  private PathClipList trimPaths = new PathClipList();

  /**
   * True once the path has been built and is still current; onValueChanged sets it back to false
   * so the next getPath rebuilds.
   */
  private boolean pathDirty;

  public EllipseContent(LottieDrawable drawable, BaseLayer layer, EllipseShapeData shapeData) {
    this.name = shapeData.name;
    this.drawable = drawable;

    this.size = shapeData.size.createAnimation();
    this.position = shapeData.position.createAnimation();
    this.shapeData = shapeData;
    layer.addAnimation(this.size);
    layer.addAnimation(this.position);

    this.size.addUpdateListener(this);
    this.position.addUpdateListener(this);
  }

  @Override
  public void resolveContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter) {
    // Only contentsBefore is scanned, so just path elements earlier in the group can clip this
    // ellipse.
    for (int i = 0; i < contentsBefore.size(); i++) {
      ContentNode content = contentsBefore.get(i);
      if (content instanceof PathElement) {
        PathElement path = (PathElement) content;
        // 仅处理 SIMULTANEOUSLY 类型的 PathClip
        if (path.mergeMode == MergePaths.MergeMode.SIMULTANEOUSLY) {
          trimPaths.addClip(path);
          // This content is passed as the listener, so notifications from the clip element reach
          // onValueChanged and invalidate the cached path.
          path.addListener(this);
        }
      }
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    // While the flag marks the path as current, the cached path is returned without rebuilding.
    if (pathDirty) {
      return path;
    }

    path.reset();

    // 不显示当前路径,直接返回空的路径
    if (shapeData.hidden) {
      // The empty path is cached as well, so a hidden ellipse is not re-checked until size or
      // position changes.
      pathDirty = true;
      return path;
    }

    PointF sizevalue = size.getValue();
    float halfWidth = sizevalue.x / 2f; // 获取椭圆的宽的一半
    float halfHeight = sizevalue.y / 2f; // 获取椭圆的高的一半

    float circleConstant = 0.55228f; // 用贝塞尔曲线近似四分之一椭圆弧时控制点的系数
    // Example: a size of 100 by 60 gives halfWidth 50 and halfHeight 30, and control offsets of
    // about 27.6 and 16.6 from each axis point.
    float cpWidth = halfWidth * circleConstant;
    float cpHeight = halfHeight * circleConstant;

    this.path.reset();

    // Both branches start at the top point (0, -halfHeight) and draw four cubic quarter arcs
    // centred on the origin; reversed only changes the direction in which the arcs are traversed.
    if (shapeData.reversed) {  // 逆向绘制
      // 起始点（12点整的位置）
      this.path.moveTo(0, -halfHeight);

      // 9点的位置
      this.path.cubicTo(0 - cpWidth, -halfHeight,
          -halfWidth, 0 - cpHeight,
          -halfWidth, 0);

      // 6点的位置
      this.path.cubicTo(-halfWidth, 0 + cpHeight,
          0 - cpWidth, halfHeight,
          0, halfHeight);

      // 3点的位置
      this.path.cubicTo(0 + cpWidth, halfHeight,
          halfWidth, 0 + cpHeight,
          halfWidth, 0);

      // 12点的位置
      this.path.cubicTo(halfWidth, 0 - cpHeight,
          0 + cpWidth, -halfHeight,
          0, -halfHeight);
    } else {
      // 起始点（12点整的位置）
      this.path.moveTo(0, -halfHeight);

      // 3点
      this.path.cubicTo(0 + cpWidth, -halfHeight,
          halfWidth, 0 - cpHeight,
          halfWidth, 0);

      // 6点
      this.path.cubicTo(halfWidth, 0 + cpHeight,
          0 + cpWidth, halfHeight,
          0, halfHeight);

      // 9点
      this.path.cubicTo(0 - cpWidth, halfHeight,
          -halfWidth, 0 + cpHeight,
          -halfWidth, 0);

      // 12点
      this.path.cubicTo(-halfWidth, 0 - cpHeight,
          0 - cpWidth, -halfHeight,
          0, -halfHeight);
    }

    PointF positionValue = position.getValue();
    // The ellipse is built around the origin and then shifted so its centre lands at the animated
    // position.
    this.path.offset(positionValue.x, positionValue.y);
    this.path.close();

    // 操作剪切路径
    trimPaths.applyClips(this.path);

    // 标记路径已构建，属性变化时会被重置
    pathDirty = true;

    return path;
  }

  @Override public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // Only SIZE and POSITION are handled and other properties are ignored; the unchecked casts
    // assume callbacks for these keys produce PointF values.
    if (property == PropertyFactory.SIZE) {
      this.size.setValueCallback((LottieValueCallback<PointF>) callback);
    } else if (property == PropertyFactory.POSITION) {
      this.position.setValueCallback((LottieValueCallback<PointF>) callback);
    }
  }


  @Override
  public void onValueChanged() {
    // 属性发生变化了，需要重新计算路径
    pathDirty = false;
    // Because the flag is cleared first, the next getPath call after this redraw request rebuilds
    // the path.
    drawable.invalidateSelf();
  }
}
