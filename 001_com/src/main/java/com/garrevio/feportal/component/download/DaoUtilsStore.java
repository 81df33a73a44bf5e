/*
 * A process-wide holder of one DownloadInfoDao bound to the DaoManager singleton, so every caller
 * shares it; the DAO opens the database only on its first query.
 */
package com.garrevio.feportal.component.download;

/**
 * Hands out the download list's DAO.
 */
public class DaoUtilsStore {
    private static final DaoUtilsStore INSTANCE = new DaoUtilsStore();

    private final DownloadInfoDao mDownloadInfoDaoUtils = new DownloadInfoDao(DaoManager.getInstance());

    public static DaoUtilsStore getInstance() {
        return INSTANCE;
    }

    public DownloadInfoDao getmDownloadInfoDaoUtils() {
        return mDownloadInfoDaoUtils;
    }
}
