package com.garrevio.feportal.component.download;

/**
<<<<<<< HEAD
 * Hands out the download list's DAO.
=======
 * Where the table helpers are kept.
>>>>>>> appglue
 */
public class DaoUtilsStore {
    private static final DaoUtilsStore INSTANCE = new DaoUtilsStore();

<<<<<<< HEAD
    private final DownloadInfoDao mDownloadInfoDaoUtils = new DownloadInfoDao(DaoManager.getInstance());
=======
    private final DownloadInfoDaoUtils mDownloadInfoDaoUtils = new DownloadInfoDaoUtils();
>>>>>>> appglue

    public static DaoUtilsStore getInstance() {
        return INSTANCE;
    }

<<<<<<< HEAD
    public DownloadInfoDao getmDownloadInfoDaoUtils() {
=======
    public DownloadInfoDaoUtils getmDownloadInfoDaoUtils() {
>>>>>>> appglue
        return mDownloadInfoDaoUtils;
    }
}
