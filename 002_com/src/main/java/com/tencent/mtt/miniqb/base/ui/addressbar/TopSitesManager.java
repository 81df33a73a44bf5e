/*
 * Serves a built-in list of top sites, filtered and ordered by a typed keyword. The first call to
 * getSites reads the bundled resource stream through loadSitesIfNeeded and keeps the parsed items
 * in mSites for every later call. getSites keeps items that match the keyword, stopping at
 * maxCount, and then passes them to sortItemList. That step moves items whose name starts with the
 * keyword to the front. Callers reach the single instance through getInstance.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class TopSitesManager {

  private static final String TAG       = "QQ_Browser_TopSites";
  private static TopSitesManager mInstance = null;

  private ArrayList<SearchDataItem> mSites = null;


  private TopSitesManager() {
  }

  /**
   * The first check skips the lock once the instance exists. The second check, inside the class
   * lock, stops two threads racing on the first call from each building an instance.
   */
  public static TopSitesManager getInstance() {
    if (mInstance == null) {
      synchronized (TopSitesManager.class) {
        if (mInstance == null) {
          mInstance = new TopSitesManager();
        }
      }
    }
    return mInstance;
  }

  /**
   * 获取导航数据
   * @param keyword 过滤关键字
   * @param maxCount 最大数量限制
   */
  public ArrayList<SearchDataItem> getSites(String keyword,
      int maxCount) {
    // The load runs before the argument checks, so even a call with an empty keyword fills the
    // cache.
    loadSitesIfNeeded();
    ArrayList<SearchDataItem> finalList = null;
    try {
      // Null is returned, not an empty list, for an empty keyword, a maxCount below 1, no loaded
      // sites, or no match. Callers must check for null.
      if (TextUtils.isEmpty(keyword) || maxCount < 1) {
        return finalList;
      } else if (mSites == null || mSites.size() < 1) {
        return finalList;
      }

      long time = System.currentTimeMillis();

      ArrayList<SearchDataItem> list = null;
      SearchDataItem item = null;
      Iterator<SearchDataItem> itr = mSites.iterator();
      while (itr.hasNext()) {
        item = itr.next();
        // The keyword "." matches every item, so it yields the first maxCount sites in file order.
        // Those items are then still reordered by the name-prefix rule.
        if (item.filter(keyword) || keyword.equalsIgnoreCase(".")) {
          if (list == null) {
            list = new ArrayList<>();
          }
          list.add(item);
          item = null;
          // The limit is applied before sorting, so with maxCount 3 only the first three matches
          // in file order can be returned, even if a later match starts with the keyword.
          if (list.size() >= maxCount) {
            break;
          }
        }
      }

      //排序
      finalList = sortItemList(keyword, list);

      LogUtils.d(TAG, "getSites used time: " + (System.currentTimeMillis() - time));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return finalList;
  }

  private void loadSitesIfNeeded(){
    if(mSites == null){
      // A failed or empty read still returns a non-null empty list, which is cached. The stream is
      // therefore read at most once per instance.
      mSites = loadDefaultTopUrls();
    }
  }

  // 读取500个站点内置的默认数据
  private ArrayList<SearchDataItem> loadDefaultTopUrls() {
    LogUtils.d(TAG, "load sites from Default");
    ArrayList<SearchDataItem> sites = new ArrayList<>();
    String content = null;
    InputStream in = null;

    try {
      in = TESResources.getTop500SitesStream();
      byte[] data = null;
      if (in != null) {
        data = FileUtils.toByteArray(in);
      }

      if (data != null) {
        content = new String(data, "UTF-8");
        content = content.trim();
      }
    } catch (Exception e) {
      LogUtils.e("topsites", e);
    } catch (OutOfMemoryError e) {
      LogUtils.e("topsites", e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        in = null;
      }

    }

    if (content == null || content.length() == 0) {
      return sites;
    }

    // The text is expected as lines ended by CR LF, each holding at least "name;url". Lines with
    // fewer fields or an empty name or url are skipped.
    String[] dataStrings = content.split("\r\n");
    if (dataStrings == null || dataStrings.length < 1) {
      return sites;
    }

    String tempStr;
    String[] info;
    SearchDataItem item = null;
    for (int i = 0, len = dataStrings.length; i < len; i++) {
      tempStr = dataStrings[i];
      if (TextUtils.isEmpty(tempStr)) {
        continue;
      }

      info = tempStr.split(";");
      if (info == null || info.length < 2 || TextUtils.isEmpty(info[0]) || TextUtils.isEmpty(
          info[1])) {
        continue;
      }

      tempStr = info[1];
      if (tempStr.startsWith("http://")) {
        tempStr = tempStr.substring("http://".length());
      }

      // Both fields are trimmed before use. Any fields after the second are ignored.
      item = new SearchDataItem(info[0].trim(), info[1].trim(), 6);
      sites.add(item);
    }

    return sites;
  }

  private ArrayList<SearchDataItem> sortItemList(String keyword, ArrayList<SearchDataItem> list) {
    if (TextUtils.isEmpty(keyword) || list == null || list.size() <= 0) {
      return list;
    }
    // Prefix matches are inserted at a growing front index, which keeps their relative order,
    // while other items are appended. For example, [A, B*, C*, D] with B and C starting with the
    // keyword becomes [B, C, A, D]. Null entries are dropped.
    ArrayList<SearchDataItem> sortList = new ArrayList<>();
    SearchDataItem item;
    int indexForAdditionalItem = 0;
    int addItemCount = 0;
    for (int i = 0; i < list.size(); i += addItemCount) {
      addItemCount = 1;
      item = list.get(i);
      if (item != null) {
        if (item.isNameStartWith(keyword)) {
          sortList.add(indexForAdditionalItem, item);
          indexForAdditionalItem++;
        } else {
          sortList.add(item);
        }
      }
    }
    return sortList;
  }
}
