package com.garrevio.feportal.component.download;

import android.content.Context;

import com.tencent.tmf.utils.ContextHolder;

/**
 * Holds the download database: opened on first use with the context given to init (else the process's),
 * closed by closeConnection and opened again on the next use.
 */
public class DaoManager {
    private static final DaoManager INSTANCE = new DaoManager();

    private Context context;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = new DaoMaster(context != null ? context : ContextHolder.sContext);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public synchronized void setDaoMaster(DaoMaster daoMaster) {
        this.daoMaster = daoMaster;
    }

    public synchronized void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void deleteTable() {
        DownloadInfoDao.dropTable(getDaoSession().getDatabase(), true);
    }

    public synchronized void closeConnection() {
        if (daoMaster != null) {
            daoMaster.close();
            daoMaster = null;
        }
        daoSession = null;
    }
}
