/*
 * Supplies rows for the recent-files list: the constructor copies the recent document list from
 * DocRecorder, each row is a ListViewItem, and a tap closes the sub-view and opens the chosen file
 * through the controller. All rows share one view type and a fixed 64 dp height, so the total
 * height is just count times row height. slowlyFileList is a standalone static helper that lists a
 * directory's entries by running ls.
 */
package com.tencent.mtt.filereader;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ReaderRecentListAdapter extends QBRecyclerAdapter implements QBRecyclerAdapter.QBRecyclerViewItemListener {
    ArrayList<FSFileInfo> mItemList = new ArrayList<FSFileInfo>();
    static final int VIEW_TYPE_CHAPTER_TIEM = 1;
    static final int ITEM_CHAPTER_HEIGHT = MidPageUtils.dp2px(64);
    FileReaderView mController = null;

    public ReaderRecentListAdapter(QBRecyclerView aRecyclerView, FileReaderView controller) {
        super(aRecyclerView);
        mController = controller;
        // The adapter is its own click listener, so taps arrive in onItemClick below.
        this.setQBItemClickListener(this);
        ArrayList<FSFileInfo> bookList = DocRecorder.getInstance().getRecentDocFilePath();
        // ArrayList.clone gives a shallow copy: adding or removing entries in the recorder's list
        // later does not change these rows, but the FSFileInfo objects are shared.
        mItemList = (ArrayList<FSFileInfo>)bookList.clone();
    }

    /**
     * Returns one entry per non-empty output line of ls; a null, empty, missing or non-directory
     * path yields an empty list, and on any failure the names read so far are returned.
     */
    public static ArrayList<String> slowlyFileList(String dir) {
        if (!TextUtils.isEmpty(dir) && new File(dir).exists() && new File(dir).isDirectory()) {

            ArrayList<String> fileList = new ArrayList<>();

            Process p = null;
            InputStream is = null;
            BufferedReader br = null;

            try {
                // The array form of exec passes dir as a single argument with no shell, so a path
                // with spaces is not split.
                p = Runtime.getRuntime().exec(new String[]{"ls", dir});
                is = p.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                String line;
                while ((line = br.readLine()) != null) {
                    if (!TextUtils.isEmpty(line)) {
                        fileList.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the wrapped process stream; the process is
                // destroyed even when reading failed.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (p != null) {
                    p.destroy();
                }
            }

            return fileList;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public QBContentHolder onCreateContentView(ViewGroup parent, int viewType) {
        QBContentHolder holder = new QBContentHolder();
        ListViewItem item = new ListViewItem(mController, VIEW_TYPE_CHAPTER_TIEM);
        item.setFirstLineDataKey((byte) 1);
        item.setSecondLineDataKeys((byte) 12);
        item.initUI();
        holder.mContentView = item;
        return holder;
    }

    @Override
    public void onBindContentView(QBContentHolder holder, int position, int type) {
        // Out-of-range positions are ignored, leaving the holder's previous content in place.
        if (position < 0 || position >= mItemList.size())
            return;
        FSFileInfo data = mItemList.get(position);
        if (data != null) {
            ListViewItem item = (ListViewItem) (holder.mContentView);
            item.setData(data);
            item.showDefaultBitmap();
        }
    }

    @Override
    public int getCardItemViewType(int position) {
        return Integer.MAX_VALUE - 104;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CHAPTER_TIEM;
    }

    @Override
    public int getItemHeight(int pos) {
        return ITEM_CHAPTER_HEIGHT;
    }

    @Override
    public int getTotalHeight() {
        // For 5 items the total is 5 × 64 dp; a null list still reports one row's height.
        return (mItemList == null) ? ITEM_CHAPTER_HEIGHT:mItemList.size() * ITEM_CHAPTER_HEIGHT;
    }

    public void setAdapterData(ArrayList<FSFileInfo> data) {
        mItemList = (ArrayList<FSFileInfo>) data.clone();
    }

    public ArrayList<FSFileInfo> getAdapterData() {
        // Returns the live internal list, so changes made by the caller alter what the adapter
        // shows.
        return mItemList;
    }

    public void setItemOnClickListener(ReaderOutlineView page) {
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public void onItemClickInEditMode(View view, int position,
                                      QBContentHolder holder) {
    }

    @Override
    public void onItemClick(View view, int position, QBContentHolder holder) {
        LogUtils.d("allenhan", "onItemClick");
        if (position < 0 || position >= mItemList.size())
            return;
        FSFileInfo data = mItemList.get(position);
        // The sub-view is closed before navigation starts.
        mController.closeCurrentSubView();
        // extraInfo, when non-null, takes precedence over filePath as the path that is opened.
        String path = data.extraInfo == null ? data.filePath : data.extraInfo;
        mController.navigateToFile(path);
    }

    @Override
    public void onCheckedChanged(View view, int position, boolean ischecked) {
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
