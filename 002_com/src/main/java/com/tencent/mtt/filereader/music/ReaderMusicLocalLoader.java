package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;

import java.io.File;
import java.util.ArrayList;

/** Plays one local audio file in the reader: the player view in its own root, started at once. */
public class ReaderMusicLocalLoader extends ReaderMusicLoader {
    public ReaderMusicLocalLoader(Context context, String path, FileReaderView reader) {
        mContext = context;
        mReaderProxy = reader;
        mRootView = new FrameLayout(context);
        FSFileInfo info = new FSFileInfo();
        File file = new File(path);
        info.filePath = path;
        info.fileName = file.getName();
        info.fileSize = file.length();
        info.modifiedDate = file.lastModified();
        mFileInfos = new ArrayList<FSFileInfo>();
        mFileInfos.add(info);
        mIndex = 0;
        initPlayerUI();
        replay();
    }
}
