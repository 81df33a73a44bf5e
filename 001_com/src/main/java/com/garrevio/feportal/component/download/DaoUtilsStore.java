package com.garrevio.feportal.component.download;

/**
 * Where the table helpers are kept.
 */
public class DaoUtilsStore {
    private static final DaoUtilsStore INSTANCE = new DaoUtilsStore();

    private final DownloadInfoDaoUtils mDownloadInfoDaoUtils = new DownloadInfoDaoUtils();

    public static DaoUtilsStore getInstance() {
        return INSTANCE;
    }

    public DownloadInfoDaoUtils getmDownloadInfoDaoUtils() {
        return mDownloadInfoDaoUtils;
    }
}
