/*
 * Keeps one app-wide registry of BaseViewGroup containers, keyed by their containerInfo.windowId,
 * so windows can be found again by id or by name. The registry is a singleton built lazily through
 * the holder class on the first getInstance call. Containers must be added before either lookup
 * can return them, and removed by id or by reference when they go away.
 */
package com.garrevio.feportal.tools;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.garrevio.feportal.component.widget.BaseViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FeWindowManager {
  private final String TAG = FeWindowManager.class.getSimpleName();

  /**
   * Keyed by windowId, so adding a second container with the same id replaces the first one.
   */
  private final SparseArray<BaseViewGroup> webContainerList = new SparseArray<>();

  private FeWindowManager() {
  }

  static class SingletonHolder {
    private static final FeWindowManager INSTANCE = new FeWindowManager();

    private SingletonHolder() {
    }
  }

  public static FeWindowManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public int getCountOfContainer(){
    return webContainerList.size();
  }

  public void addContainer(@NonNull BaseViewGroup webContainer) {
    // An id of -1 marks a container that has no window id, and such a container is never
    // registered.
    if (webContainer.containerInfo.windowId == -1)
      return;

    try {
      webContainerList.append(webContainer.containerInfo.windowId, webContainer);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void removeContainer(int windowID) {
    try {
      webContainerList.delete(windowID);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void removeContainer(@NonNull BaseViewGroup webContainer) {
    try {
      // SparseArray.indexOfValue matches by reference, not by equals, so only the exact registered
      // instance is found.
      int index = webContainerList.indexOfValue(webContainer);
      webContainerList.delete(webContainerList.keyAt(index));

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public List<BaseViewGroup> getContainersWithNames(List<String> windowNames) {

    List<BaseViewGroup> webContainers = new ArrayList<>();
    if (windowNames == null) return webContainers;

    for (int i = 0; i < webContainerList.size(); i++) {
      BaseViewGroup webContainer = webContainerList.valueAt(i);
      // Containers are matched on containerInfo.windowName, and the contains check keeps each
      // container at most once in the result.
      if (windowNames.contains(webContainer.containerInfo.windowName)) {
        if (!webContainers.contains(webContainer))
          webContainers.add(webContainer);
      }

    }
    return webContainers;
  }

  public List<BaseViewGroup> getContainersWithIDs(List<Integer> windowIds) {

    List<BaseViewGroup> webContainers = new ArrayList<>();
    if (windowIds == null) return webContainers;

    // Results follow the order of windowIds, and ids with no registered container are skipped.
    for (int i = 0; i < windowIds.size(); i++) {
      int windowId = windowIds.get(i);
      BaseViewGroup webContainer = webContainerList.get(windowId);
      if (webContainer != null)
        webContainers.add(webContainer);
    }
    return webContainers;
  }

  public SparseArray<BaseViewGroup> getAllContainers() {
    // Returns the live backing array, so any change the caller makes alters the registry itself.
    return webContainerList;
  }
}
