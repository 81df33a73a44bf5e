package com.garrevio.feportal.component.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DOWNLOAD_INFO rows; rows are matched by their id.
 */
public class DownloadInfoDaoUtils {

    private SQLiteDatabase db() {
        return DaoManager.getInstance().getDaoSession().getDatabase();
    }

    /** Inserts the row and sets its new id on info. */
    public boolean insert(DownloadInfo info) {
        long id = db().insert(DownloadInfoDao.TABLENAME, null, DownloadInfoDao.toValues(info));
        if (id == -1) {
            return false;
        }
        info.id = id;
        return true;
    }

    public boolean update(DownloadInfo info) {
        return db().update(DownloadInfoDao.TABLENAME, DownloadInfoDao.toValues(info), "_id = ?",
                new String[]{String.valueOf(info.id)}) > 0;
    }

    public boolean delete(DownloadInfo info) {
        if (info.id == null) {
            throw new IllegalArgumentException("Entity has no id");
        }
        return db().delete(DownloadInfoDao.TABLENAME, "_id = ?", new String[]{String.valueOf(info.id)}) > 0;
    }

    public boolean deleteAll() {
        db().delete(DownloadInfoDao.TABLENAME, null, null);
        return true;
    }

    public List<DownloadInfo> queryAll() {
        return queryByNativeSql("", null);
    }

    /** The rows matching where, a clause on the table aliased T, with its ? values in args. */
    public List<DownloadInfo> queryByNativeSql(String where, String[] args) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        try (Cursor c = db().rawQuery("SELECT T.* FROM \"" + DownloadInfoDao.TABLENAME + "\" T " + where, args)) {
            while (c.moveToNext()) {
                list.add(DownloadInfoDao.fromCursor(c));
            }
        }
        return list;
    }
}
