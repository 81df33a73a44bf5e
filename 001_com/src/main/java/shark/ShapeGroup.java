/*
 * Groups content nodes under one optional animated transform and draws them, measures them, builds
 * their paths and resolves their key paths as a unit. Construction turns model items into contents
 * and uses the first TransformContent as the group transform, adding its animations to the layer.
 * It then lets each ContentModifier attach to the item list. Drawing, measuring and path building
 * walk items from last to first. getPath, draw and getBounds all overwrite the shared matrix
 * field.
 */
package shark;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来组成复杂的可视化内容
 */
public final class ShapeGroup implements DrawableContent, PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathElement {
  private final String name;

  /**
   * 当前Shape Group的所有内容
   */
  private final List<ContentNode> items;

  /**
   * 绘制图像的矩阵
   */
  private final Matrix matrix = new Matrix();

  /**
   * Shape Group的路径
   */
  private final Path path = new Path();

  /**
   * Scratch rectangle that collects each child's bounds in getBounds.
   */
  private final RectF childBounds = new RectF();

  private final LottieDrawable drawable;

  /**
   * Built lazily by getShapeContents and not refreshed, so it reflects items as they were at the
   * first call.
   */
  @Nullable
  private List<PathContent> pathContents;

  @Nullable
  private TransformAnimation transform;

  private final boolean hidden;

  /**
   * Paint and bounds used only when draw saves a layer to apply the group alpha.
   */
  private Paint layerPaint = new ShapePaint();
  private RectF layerBounds = new RectF();

  ShapeGroup(LottieDrawable drawable, BaseLayer layer, String name, boolean hidden, List<ContentNode> items, @Nullable TransformContent transformContent) {
    this.name = name;
    this.drawable = drawable;
    this.hidden = hidden;
    this.items = items;

    if (transformContent != null) {
      TransformAnimation transformAnimation1 = transformContent.createAnimation();
      transform = transformAnimation1;
      transformAnimation1.addAnimationsToLayer(layer);
      // 添加动画的监听器
      transformAnimation1.addListener(this);
    }

    // 收集内容修饰器
    ContentModifier contentModifier = null;
    // Modifiers are collected last to first, then attached by walking that list backwards, so
    // attach runs in list order; modifiers at indices 1 and 4 are collected as [4, 1] and attached
    // as 1 then 4.
    List<ContentModifier> contentModifiers = new ArrayList<>();

    // 倒序遍历
    for (int i = items.size() - 1; i >= 0; i--) {
      ContentNode content = items.get(i);
      if (content instanceof ContentModifier) {
        contentModifier = (ContentModifier) content;
        contentModifiers.add(contentModifier);
      }
    }

    // 倒序去让修饰器添加处理节点
    for (int i = contentModifiers.size() - 1; i >= 0; i--) {
      contentModifier = contentModifiers.get(i);
      // Each modifier gets a new iterator positioned after the last item, so it can walk items
      // from the end.
      contentModifier.attach(items.listIterator(items.size()));
    }
  }

  /**
   * Models whose toContent returns null are dropped, so content indices need not match model
   * indices.
   */
  private static List<ContentNode> createContents(
      LottieDrawable drawable, BaseLayer layer, List<ContentModel> modelList) {
    List<ContentNode> contents = new ArrayList<>(modelList.size());
    for (int i = 0; i < modelList.size(); i++) {
      ContentNode content =
          modelList.get(i).toContent(drawable, layer);
      if (content != null) {
        contents.add(content);
      }
    }

    return contents;
  }

  /**
   * Only the first TransformContent in the list is used.
   */
  @Nullable
  private static TransformContent findTransformContent(List<ContentModel> modelList) {
    for (int i = 0; i < modelList.size(); i++) {
      ContentModel model = modelList.get(i);
      if (model instanceof TransformContent) {
        return (TransformContent) model;
      }
    }

    return null;
  }

  public ShapeGroup(LottieDrawable drawable, BaseLayer layer, ShapeGroupData shapeGroupData) {
    this(drawable, layer,
            shapeGroupData.name,
            shapeGroupData.hidden,
            createContents(drawable, layer, shapeGroupData.items),
            findTransformContent(shapeGroupData.items));
  }

  @Override
  public void onValueChanged() {
    drawable.invalidateSelf();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void resolveContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter) {
    // Walking from last to first, each child receives the outer contents plus the children after
    // it as contentsBefore, and the children before it as contentsAfter. For items [a, b, c], c
    // gets outer and [a, b], b gets outer+c and [a], and a gets outer+c+b and an empty list.
    List<ContentNode> myContentsBefore = new ArrayList<>(contentsBefore.size() + items.size());
    myContentsBefore.addAll(contentsBefore);
    // 倒序遍历，把所有的子类依次添加到规定的内容之中去
    for (int i = items.size() - 1; i >= 0; i--) {
      ContentNode content = items.get(i);
      content.resolveContents(myContentsBefore, items.subList(0, i));
      myContentsBefore.add(content);
    }
  }

  /**
   * 返回Shape Group所有的PathContent
   */
  List<PathContent> getShapeContents() {
    if (pathContents == null) {
      pathContents = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        ContentNode content = items.get(i);
        if (content instanceof PathContent) {
          pathContents.add((PathContent) content);
        }
      }
    }
    return pathContents;
  }


  /**
   * 返回Shape Group的Matrix，便于后续使用
   */
  Matrix getTransformMatrix() {
    // Without a transform, this returns the shared matrix field reset to identity, which later
    // getPath, draw or getBounds calls overwrite.
    if (transform != null) {
      return transform.getMatrix();
    }
    matrix.reset();
    return matrix;
  }

  @Override
  public Path getPath() {
    // The group path applies only the group transform to its children, with no parent matrix.
    matrix.reset();

    if (transform != null) {
      matrix.set(transform.getMatrix());
    }

    path.reset();

    // A hidden group returns the reset, empty path.
    if (hidden) {
      return path;
    }

    for (int i = items.size() - 1; i >= 0; i--) {
      ContentNode content = items.get(i);
      if (content instanceof PathContent) {
        path.addPath(((PathContent) content).getPath(), matrix);
      }
    }

    return path;
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // 如果当前Shape Group 是隐藏的，会直接返回
    if (hidden) {
      return;
    }

    matrix.set(parentMatrix);

    // 如果当前Shape Group有动画效果，需要先进行动画转换处理
    if (transform != null) {
      matrix.preConcat(transform.getMatrix());
      // 设置透明度
      int opacity =
          transform.opacity == null
              ? 100
              : transform.opacity.getValue().intValue();
      // Opacity is a percentage from 0 to 100; opacity 100 keeps 255 at 255, and 50 roughly halves
      // it, so 200 becomes about 100.
      parentAlpha = (int) ((opacity / 100f) * parentAlpha / 255f * 255);
    }

    // 有多个可绘制子内容且半透明时，需要先保存图层再统一应用透明度
    boolean isMaskDraw = false;
    // Besides the alpha test, the drawable must have masks; z counts DrawableContent items and the
    // loop stops at the second.
    if (drawable.hasMasks && parentAlpha != 255) {
      for (int i = 0, z = 0; i < items.size(); i++) {
        if (items.get(i) instanceof DrawableContent && ++z >= 2) {
          isMaskDraw = true;
          break;
        }
      }
    }

    if (isMaskDraw) {
      // The bounds start empty and grow by union with each child's bounds.
      layerBounds.set(0, 0, 0, 0);
      getBounds(layerBounds, matrix, true);
      layerPaint.setAlpha(parentAlpha);
      PathUtil.saveLayer(canvas, layerBounds, layerPaint);
    }

    // 透明度已由图层处理时，子内容以不透明方式绘制
    parentAlpha = isMaskDraw ? 255 : parentAlpha;


    // Children are drawn from last to first, so earlier items in the list end up on top.
    for (int i = items.size() - 1; i >= 0; i--) {
      Object child = items.get(i);
      if (child instanceof DrawableContent) {
        ((DrawableContent) child).draw(canvas, matrix, parentAlpha);
      }
    }

    // 保存过图层时，这里需要恢复
    if (isMaskDraw) {
      // Runs only when a layer was saved above.
      canvas.restore();
    }
  }

  /**
   * 获取当前内容的边界
   */
  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {

    // outBounds is only grown by union and never cleared here, so callers must reset it first, as
    // draw does.
    matrix.set(parentMatrix);

    if (transform != null) {
      matrix.preConcat(transform.getMatrix());
    }

    // 遍历所有的内容
    childBounds.set(0, 0, 0, 0);
    for (int i = items.size() - 1; i >= 0; i--) {
      ContentNode content = items.get(i);
      if (content instanceof DrawableContent) {
        ((DrawableContent) content).getBounds(childBounds, matrix, applyParents);
        outBounds.union(childBounds);
      }
    }
  }

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    // A group that does not match at this depth prunes its whole subtree.
    if (!keyPath.matches(name, depth)) {
      // 不匹配就不继续
      return;
    }

    // 容器节点自身不加入路径
    if (!"__container".equals(name)) {
      currentPartialKeyPath = currentPartialKeyPath.addKey(name);

      if (keyPath.fullyResolvesTo(name, depth)) {
        accumulator.add(currentPartialKeyPath.propagateKeyPath(this));
      }
    }

    if (keyPath.hasFurtherKeys(name, depth)) {
      depth += keyPath.incrementDepthBy(name, depth);
      // Only children that are KeyPathElement are searched.
      for (int i = 0; i < items.size(); i++) {
        ContentNode content = items.get(i);
        if (content instanceof KeyPathElement) {
          ((KeyPathElement) content)
              .resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
        }
      }
    }
  }

  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // Value callbacks reach only the group transform; a group without one ignores them.
    if (transform != null) {
      transform.applyValueCallback(property, callback);
    }
  }
}
