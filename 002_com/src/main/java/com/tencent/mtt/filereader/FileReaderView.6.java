package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;

/**
 * A dialog that hosts a TbsReaderView and receives its callbacks. It also owns the optional bottom
 * toolbar and the popup menu whose settings decide whether that toolbar is used.
 */
public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {
	Context mContext;
	FrameLayout mRootView;
	private TbsReaderView mTbsReaderView;
	private FileReaderMenu mPopupMenu = null;
	ReaderToolBar mToolBar;

	// Builds the bottom toolbar, wires its buttons to the QB open/install flow and adds it to the layout.
	private void initToolBar() {
		mToolBar = new ReaderToolBar(getContext());
		// This gate reads mPopupMenu, so the menu must be assigned before initToolBar runs. When
		// the gate fails, mToolBar exists but is never configured, given a listener or added to
		// the layout.
		if (PreferenceManager.getInstance(mContext).isFileReaderAdvFeaturePrefEnable()
				&& mPopupMenu.thirdPartyAllowMenuItem(268435456)) {
			// The same flag drives the toolbar's layout and, further down, its visibility.
			int flag = getToolbarType();
			mToolBar.setToolBarFlag(flag);
			mToolBar.barLayout();
			mToolBar.setListener(new ReaderToolBar.FileReaderToolbarListener() {
				@Override
				public void onBtnClick(int btnId) {
					LogUtils.d("FileReaderView", "onToolbarBtnClick:" + btnId);
					// Only these button ids go to the QB open/install flow. Any other id, and the
					// dedicated callbacks such as search, are handled elsewhere or ignored.
					switch (btnId) {
					case 4:
					case 8:
					case 512:
					case 1024:
					case 2048:
					case 4096:
					case 8192:
					case 16384:
					case 32768: {

						// The installed check takes priority. If QB is installed, the downloaded
						// state is only logged and never acted on.
						boolean hasInstalledQb = MidPageController.isFileAppInstalled();
						boolean hasDownloaded = QBFileDownloadManager.getInstance().isQBDownloaded();

						LogUtils.d("FileReaderView", "onToolbarBtnClick: hasInstalledQb=" + hasInstalledQb + ",hasDownloaded=" + hasDownloaded);
						if (hasInstalledQb) {
							// QB is installed: open the document in QB directly
							if (btnId == 32768) {
								// Each button passes its own code to startQBForThisDocument.
								// Buttons 8 and 16384 share 4012, and 4096 and 8192 share 4013.
								startQBForThisDocument(false, 4021, false, null);
								userBehaviorNew("DNAB02_");
							} else if (btnId == 8) {
								startQBForThisDocument(false, 4012, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1143"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG809"));
							} else if (btnId == 4096) {
								startQBForThisDocument(false, 4013, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1164"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG817"));
							} else if (btnId == 8192) {
								startQBForThisDocument(false, 4013, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1171"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG856"));
							} else if (btnId == 2048) {
								startQBForThisDocument(false, 4020, false, null);
								// With QB installed, button 2048 always opens the document. Only
								// the statistics depend on the extension, and an unlisted
								// extension records none.
								if ("xlsx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1129"));
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG841"));
								} else if ("xls".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC102");
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC109");
								} else if ("pptx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG896");
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG899");
								} else if ("docx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG889");
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG892");
								} else if ("doc".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC202");
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC209");
								}
							} else if (btnId == 1024) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1157"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG813"));
								// Button 1024 does not call startQBForThisDocument even when QB is
								// installed. It starts the PDF service and then sends command 5036
								// to the reader view.
								startPDFService();
								mTbsReaderView.doCommand(5036, null, null);
							} else if (btnId == 16384) {
								startQBForThisDocument(false, 4012, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1150"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG853"));
							} else if (btnId == 512) {
								startQBForThisDocument(false, 4014, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1136"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG859"));
							}
						} else {
							// QB is not installed: install the downloaded package or offer the download
							String function = "";
							String statTitle2 = "";
							String statOpenApp = "";
							String statCannel = "";
							if (btnId == 32768) {
								userBehaviorNew("QWER10_");

								statTitle2 = getNewUserBehavior("QWER13_");
								getNewUserBehavior("QWER11_");
								getNewUserBehavior("QWER12_");

								statOpenApp = getNewUserBehavior("DNAB03_");
							} else if (btnId == 1024) {
								startPDFService();
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1157"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2057"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1160"));
								}
								statCannel = "11260";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1162");
								function = MidPageController.getFuncId("0527");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1161");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1158");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1159");
							} else if (btnId == 8) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1143"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2075"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1146"));
								}

								statCannel = "11259";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1148");

								function = MidPageController.getFuncId("0525");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1147");

								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1144");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1145");
							} else if (btnId == 4096) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1164"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2063"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1167"));
								}

								statCannel = "11262";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1169");
								function = MidPageController.getFuncId("0528");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1168");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1165");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1166");
							} else if (btnId == 8192) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1171"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2091"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1174"));
								}

								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1176");

								function = MidPageController.getFuncId("0529");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1175");

								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1172");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1173");
							} else if (btnId == 2048) {

								if (mToolBar.isQbMark()) {
									userBehaviorNew("QWER2_");
								}
								// Extensions are matched case-insensitively. An extension outside
								// these five leaves function, statCannel and statTitle2 at their
								// defaults but still goes on to install or download.
								if ("xlsx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1129"));
									if (!hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2069"));
									} else {
										TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1132"));
									}

									statCannel = "11256";
									statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1134");

									function = MidPageController.getFuncId("0523");
									statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1133");

									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1130");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1131");
								} else if ("xls".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC102");

									if (!hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC106");
									} else {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC107");
									}

									statCannel = "11382";
									statTitle2 = "BZDC108";
									function = MidPageController.getFuncId("0523");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZXLS999");
								} else if ("pptx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG896");
									if (hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG897"));
									}

									statCannel = "11264";
									statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG898");
									function = MidPageController.getFuncId("0530");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZPTX999");
								} else if ("docx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG889");

									if (hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics("AHNG890");
									}

									statCannel = "11263";
									statTitle2 = "AHNG891";
									function = MidPageController.getFuncId("0531");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZDCX999");
								} else if ("doc".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC202");

									if (hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC207");
									} else {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC206");
									}

									statCannel = "11383";
									statTitle2 = "BZDC208";
									function = MidPageController.getFuncId("0531");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZDC999");
								}
								// For button 2048 with the QB mark, this overrides the title key
								// chosen by the extension branch above, whatever the file type.
								if (mToolBar.isQbMark()) {
									statTitle2 = getNewUserBehavior("QWER5_");

									getNewUserBehavior("QWER3_");
									getNewUserBehavior("QWER4_");
								}
							} else if (btnId == 16384) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1150"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2085"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1153"));
								}

								statCannel = "11257";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1155");

								function = MidPageController.getFuncId("0526");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1154");

								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1151");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1152");
							} else if (btnId == 512) {
								userBehaviorNew("QWER6_");
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1136"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2097"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1139"));
								}

								statCannel = "11255";
								statTitle2 = getNewUserBehavior("QWER9_");

								function = MidPageController.getFuncId("0524");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1140");

								getNewUserBehavior("QWER7_");
								getNewUserBehavior("QWER8_");
							} else if (btnId == 4) {
								userBehaviorNew("QWER14_");

								statTitle2 = getNewUserBehavior("QWER17_");
								getNewUserBehavior("QWER15_");
								getNewUserBehavior("QWER16_");
							}

							// The install listener is registered before either the install or the
							// download starts, so completion is reported to mInstallListener.
							QBFileDownloadManager.getInstance().registerQBInstallListener(mInstallListener);
							setOpenQBType(0);
							// The button id and the per-button channel go to getChannleId, and its
							// result replaces statCannel before the launch bundle is built from
							// it.
							statCannel = getChannleId(String.valueOf(btnId), statCannel);
							final Bundle bundle = UpdateQBView.createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB", function, statCannel);

							toReporet(true);

							// The bundle is handed over only when the package is already
							// downloaded. Otherwise the toolbar download view is shown and the
							// bundle built above goes unused.
							if (hasDownloaded) {
								QBFileDownloadManager.getInstance().installDownloadFile(mContext, statOpenApp, statTitle2, bundle);
							} else {
								addDownloadQBViewForToolBar();
							}

						}
						break;
					}
					default:
						break;
					}
				}

				@Override
				public void onBtnClickChm(int ChmBtnType) {

				}

				@Override
				public void onBtnClickOther() {

				}

				@Override
				public void onBtnClickQQBrowser() {

				}

				@Override
				public void onBtnClickRotation() {

				}

				@Override
				public void onBtnClickSav() {

				}

				@Override
				public void onBtnClickSearch() {
					// createInstance runs before getInstance so the dialog shown is built with a
					// fresh find-bar listener for this reader.
					ReaderFindDialog.createInstance(mContext, createFindBarListener());
					ReaderFindDialog dlg = ReaderFindDialog.getInstance();
					dlg.show();
				}

				@Override
				public void onBtnClickSend() {

				}

			});
			// The toolbar spans the full width, takes only its own height and sits at the bottom
			// of the FrameLayout.
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parms.gravity = Gravity.BOTTOM;
			mToolBar.setLayoutParams(parms);
			// With the Ug preference on, showUg takes over showing the toolbar and it is not added
			// to mRootView here. Otherwise it is added as the root view's last child, so it draws
			// above the reader.
			if (PreferenceManager.getInstance(mContext).isFileReaderUgFeaturePrefEnable()) {
				LogUtils.d("MINIQBfile", "debugUg:into showUg");
				showUg();
			} else {
				LogUtils.d("MINIQBfile", "debugUg:into native");
				mRootView.addView(mToolBar);
			}
			// Bit 0x400 hides the toolbar with INVISIBLE, so it keeps its layout space. For
			// example, a flag of 0x404 hides it, while 0x004 leaves it visible. This runs after
			// the toolbar is attached, on both the showUg path and the native path.
			if ((flag & 0x400) != 0) {
				mToolBar.setVisibility(View.INVISIBLE);
			}

			LogUtils.d("MINIQBfile", "initBar: flag=" + flag);
			// Flags 4096 and 8192 are only logged here and do not change visibility.
			if (flag == 4096 || flag == 8192) {
				LogUtils.d("MINIQBfile", "initBar: gone");
			}

		}
	}
}
