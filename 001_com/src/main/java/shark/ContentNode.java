/*
 * A named content node that resolves itself against the contents around it.
 */
package shark;

import java.util.List;

/**
 * 内容载体
 */
public interface ContentNode {
  void resolveContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter);

  String getName();
}
