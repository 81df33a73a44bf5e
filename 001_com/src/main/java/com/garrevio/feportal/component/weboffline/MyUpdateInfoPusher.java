/*
 * Bridges cloud command pushes to the web offline updater. The constructor builds a push listener
 * and a ConchService bound to the given Shark and the application context. registerPush stores the
 * updater's listener and subscribes to one command id. Each push is decoded, its first parameter
 * is split on '+' into ids handed to the stored listener, and the command result is reported back
 * to Conch even if decoding failed.
 */
package com.garrevio.feportal.component.weboffline;

import Protocol.MConch.NewCommonConchArgs;

import android.text.TextUtils;
import android.util.Log;

import com.garrevio.feportal.TmfDelegaleApplication;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.weboffline.api.BaseUpdateInfoListener;
import com.tencent.tmf.weboffline.api.IUpdateInfoPusher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyUpdateInfoPusher implements IUpdateInfoPusher {


	public static final String TAG = "MyUpdateInfoPusher";

	/**
	 * This is null until registerPush runs. Pushes that arrive earlier are still reported but
	 * start no update.
	 */
	private BaseUpdateInfoListener mUpdateInfoListener;
	private IConchService.IConchPushListener mConchListener;

	/**
	 * The command id subscribed to in registerPush.
	 */
	private final static int CONCHID_WEBOFFILNE_PUSH = 6237;

	public MyUpdateInfoPusher(IShark shark) {
		mConchListener = new IConchService.IConchPushListener() {
			@Override
			public void onRecvPush(IConchService.ConchPushInfo conchPushInfo) {
				// A null push returns early, with no result report.
				if (conchPushInfo == null) {
					return;
				}
				Log.i(TAG, "[ak_debug]onRecvPush");
				try {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("收到云指令：\n");
					stringBuilder.append("TaskId:"+conchPushInfo.mTaskId);
					stringBuilder.append("\n");
					stringBuilder.append("TaskSeqno:"+conchPushInfo.mTaskSeqno);
					stringBuilder.append("\n");
					stringBuilder.append("CmdId:"+ conchPushInfo.mConch.cmdId);
					stringBuilder.append("\n");
					// The command's raw params are decoded into NewCommonConchArgs, and only the
					// first entry of newParam is used.
					NewCommonConchArgs request = JceStructUtil.getJceStruct(conchPushInfo.mConch.params, new
							NewCommonConchArgs(), false);
					ArrayList<String> params = request.newParam;
					// If newParam is empty, get(0) throws; the catch below absorbs it and the
					// result is still reported.
					if (!TextUtils.isEmpty(params.get(0))) {
						//推送下来的bid以+号连接，需要拆分
						String[] bids = params.get(0).split("\\+");
						// For example, "a+b" yields [a, b] and "+a" yields ["", "a"], because a
						// leading separator keeps an empty first id.
						if (bids != null && bids.length > 0) {
							stringBuilder.append("bids: "+ Arrays.toString(bids));
							List<String> list = new ArrayList<>();
							// The ids are copied into a growable list before being handed to the
							// updater.
							list.addAll(Arrays.asList(bids));
							//开始升级
							if (mUpdateInfoListener != null) {
								mUpdateInfoListener.onRecvUpdateInfo(list);
							}
						}
					}
					Log.i(TAG, "[ak_debug][conch_debug]onRecvPush, " + stringBuilder.toString());
				} catch (Exception e) {
					// Any decode or split failure is only printed, and the report to Conch below
					// still runs.
					e.printStackTrace();
				}
				//上报给到conch
				mConchService.reportConchResult(
						conchPushInfo.mTaskId,
						conchPushInfo.mTaskSeqno,
						conchPushInfo.mConch.cmdId,
						conchPushInfo.mConch.conchSeqno,
						3,
						1
				);
			}
		};
		// The service is built after the listener that uses it. The listener reads it only when a
		// push arrives, which needs registerPush and therefore a finished constructor.
		mConchService = ConchService.with(ConchConfig.builder(TmfDelegaleApplication.getTinkerApplication().getApplication().getApplicationContext()).setIShark(shark).build());
	}




	private ConchService mConchService;


	@Override
	public void registerPush(BaseUpdateInfoListener info) {
		// A later call replaces the stored listener and registers the push again.
		mUpdateInfoListener = info;
		//注册指令
		mConchService.registerConchPush(CONCHID_WEBOFFILNE_PUSH, mConchListener);
	}
}
