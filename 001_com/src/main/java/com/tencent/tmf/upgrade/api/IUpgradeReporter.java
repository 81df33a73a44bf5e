/*
 * Reports which step of the upgrade flow was reached: showing, confirming or cancelling,
 * downloading or installing, each as one of ten integer stages.
 */
package com.tencent.tmf.upgrade.api;

public interface IUpgradeReporter {

    int STAGE_SHOW_UPGRADE = 1;

    int STAGE_SHOW_INSTALL = 2;

    int STAGE_CONFIRM_UPGRADE = 3;

    int STAGE_CONFIRM_INSTALL = 4;

    int STAGE_CANCEL_UPGRADE = 5;

    int STAGE_CANCEL_INSTALL = 6;

    int STAGE_START_DOWNLOAD = 7;

    int STAGE_DOWNLOAD_SUCCESS = 8;

    int STAGE_DOWNLOAD_FAIL = 9;

    int STAGE_START_INSTALL = 10;

    void reportUpgradeStage(final int stage);
}
