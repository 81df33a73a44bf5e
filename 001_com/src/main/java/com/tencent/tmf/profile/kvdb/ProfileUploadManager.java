/*
 * Queues profile data and custom tags and uploads them one task at a time per profile id on a
 * dedicated handler thread. Id 3 carries key-value profile items and id 10 carries custom tags.
 * Callers go through enqueueProfileUpload, which posts a message; handleEnqueue then builds the
 * request with ProfileCodec, drops it if it matches the last recorded upload, stores the encoded
 * bytes in ProfileQueue and calls uploadTask. uploadTask peeks the oldest task for the id, marks
 * the id as uploading and sends it through IShark; the response handlers clear that flag, remove
 * the task on success or schedule a retry. Network changes reported to onNetworkChanged gate and
 * restart these uploads.
 */
package com.tencent.tmf.profile.kvdb;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import Protocol.profile.KvItem;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.api.ITagErrorListener;
import com.tencent.tmf.profile.cache.NetworkUtils;
import com.tencent.tmf.profile.cache.SharkHolder;

import shark.Logger2;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import java.util.ArrayList;
import java.util.Map;

public class ProfileUploadManager {

	/**
	 * Message codes dispatched by messageCallback on the upload thread.
	 */
	private static final int MSG_UPLOAD_TASK = 1;
	private static final int MSG_PROFILE_ENQUEUE = 2;
	private static final int MSG_KV_PROFILE_SUCCESS = 3;
	private static final int MSG_SAVE_TAGS_TO_DB = 4;
	/**
	 * First-upload delays in ms, 60000 for id 3 and 60003 for id 10, so the two first uploads are
	 * 3 ms apart.
	 */
	private static final int INIT_PROFILE_UPLOAD_DELAY = 60000;
	private static final int INIT_CUSTOM_TAG_UPLOAD_DELAY = 60003;
	/**
	 * A retry waits the current fail count times this interval. The fail handlers cap the count,
	 * so the only retry delay is 1 × 20000 = 20000 ms.
	 */
	private static final long FAIL_RETRY_INTERVAL = 20000L;
	/**
	 * Wait before trying again to remove a task whose upload succeeded but whose removal from the
	 * queue failed.
	 */
	private static final long KV_SUC_NEXT_TASK_DELAY = 300000L;
	/**
	 * Once uploadRecordStore reports this many records, uploadTask stops sending for every id.
	 */
	private static final long MAX_TAG_NUM = 30L;
	public static String TAG = "TMF_ProfileUpload";
	
	private HandlerThread handlerThread;
	
	private Handler handler;
	/**
	 * In-flight flag for ids 3 and 10. It is set just before a send and cleared by the response
	 * handlers, so at most one request per id is outstanding.
	 */
	private SparseBooleanArray uploading;

	/**
	 * Count of consecutive failures per id, shared by the kv and tag fail handlers. It is reset on
	 * success or after the second failure.
	 */
	private static SparseIntArray failCounts;

	private ITagErrorListener  tagErrorListener;
	private UploadRecordStore uploadRecordStore = UploadRecordStore.getInstance();
	/**
	 * Latched to true by uploadTask when the record limit is reached; nothing in this class clears
	 * it.
	 */
	private boolean uploadStopped = false;
	private IShark shark;
	/**
	 * Server result of the most recent tag response, read by onCustomTagFail to decide whether to
	 * drop a task.
	 */
	private int lastTagRetCode = -1;

	/**
	 * Previous state, compared with the new one so that only transitions trigger reconnect
	 * handling.
	 */
	private NetworkInfo.State preNetworkState = NetworkInfo.State.UNKNOWN;
	private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;

	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on profile_upload_thread. Returning true marks every message as handled,
			// unknown codes included.
			switch (msg.what) {
			case MSG_UPLOAD_TASK:
				Log.d(TAG, "MSG_UPLOAD_TASK");
				uploadTask((Integer) msg.obj);
				break;
			case MSG_PROFILE_ENQUEUE:
				Log.d(TAG, "MSG_PROFILE_ENQUEUE");
				ProfileEnqueueMessage enqueueMessage = (ProfileEnqueueMessage) msg.obj;
				handleEnqueue(enqueueMessage);
				break;
			case MSG_KV_PROFILE_SUCCESS:
				// Delayed retry posted by onKvProfileSuccess; isDelay true keeps it from posting
				// another.
				ProfileQueue.Task taskObj = (ProfileQueue.Task) msg.obj;
				onKvProfileSuccess(taskObj, true);
				break;
			case MSG_SAVE_TAGS_TO_DB:
				// Retry of a tag save that failed earlier, with the report result carried in arg1.
				int reportResult = msg.arg1;
				Protocol.customtag.CustomTagRequest tagRequest = (Protocol.customtag.CustomTagRequest) msg.obj;
				saveTagsToDb(tagRequest, reportResult);
				break;
			default:
				break;
			}
			return true;
		}
	};

	/***********************************************************
	 * 						外部接口相关
	 ************************************************************/
	public void onNetworkChanged(boolean isConnected, NetworkInfo networkInfo) {
		// A disconnect overwrites both states at once, so the next CONNECTED report counts as a
		// transition and restarts uploads.
		if (!isConnected) {
			networkState = NetworkInfo.State.DISCONNECTED;
			preNetworkState = networkState;
			Log.d(TAG, "network disConnected");
			return;
		}
		if (networkInfo != null && networkInfo.getState() != null) {
			networkState = networkInfo.getState();

			Log.i(TAG, "networkState is " + networkState.name() + ", preNetworkState is " + preNetworkState.name());
			// Only a change into CONNECTED reschedules uploads. Other states, such as CONNECTING,
			// are only recorded.
			if (networkState == NetworkInfo.State.CONNECTED) {
				if (preNetworkState != NetworkInfo.State.CONNECTED) {
					onConnectionRestored();
				}
			} else if (networkState == NetworkInfo.State.DISCONNECTED){
				if (preNetworkState != NetworkInfo.State.DISCONNECTED) {
					logConnectionLost();
				}
			}
			preNetworkState = networkState;
		} else {
			Log.w(TAG, "network connected but networkInfo is null");
		}
	}
	/**
	 * Holder idiom: the instance, and with it the handler thread, is created on the first
	 * getInstance call, and JVM class initialization makes that creation thread-safe.
	 */
	private static class InstanceHolder {
		private static ProfileUploadManager instance = new ProfileUploadManager();
	}
	
	public static ProfileUploadManager getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * 将画像数据或标签交给上传线程入队
	 * 
	 * @param profileId
	 *            取值范围 1~10
	 * @param actionId
	 * @param data
	 *            画像的具体数据
	 * @return profileId 是否有效
	 */
	public boolean enqueueProfileUpload(int profileId, int actionId,
			ArrayList<? extends JceStruct> data) {
		// Ids 1 to 10 pass this check, while 0 and 11 return false. handleEnqueue queues only ids
		// 3 and 10 and drops the rest without notice. Copying data into a new ArrayList means a
		// null list throws NullPointerException on the caller's thread.
		if (profileId <= 0 || profileId >= 11) {
			return false;
		}

		Log.i(TAG, "MSG_PROFILE_ENQUEUE profileUpload profileID : "
				+ profileId + " profileActionID : " + actionId);
		ProfileEnqueueMessage enqueueMessage = new ProfileEnqueueMessage(
				profileId, actionId, new ArrayList<JceStruct>(data));
		// The work runs later on the upload thread, so the return value reports only the id check,
		// not whether the data was queued.
		Message msg = Message.obtain(handler, MSG_PROFILE_ENQUEUE,
				enqueueMessage);
		msg.sendToTarget();
		return true;
	}

	/***********************************************************************
	 *						内部实现相关
	 **************************************************************************/
	private ProfileUploadManager() {
		// The handler needs the thread's looper, so the thread must be started first.
		handlerThread = new HandlerThread("profile_upload_thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), messageCallback);

		// If no shark is available here, uploadTask throws a RuntimeException once it gets past
		// its limit and network checks.
		shark = SharkHolder.getShark();
		// The initial network state decides whether the two first uploads below are scheduled at
		// all, because sendUploadMsg posts only while CONNECTED.
		NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo();
		if (networkInfo != null) {
			networkState = networkInfo.getState();
			this.preNetworkState = networkInfo.getState();
		} else {
			networkState = NetworkInfo.State.DISCONNECTED;
			this.preNetworkState = NetworkInfo.State.DISCONNECTED;
		}
		this.uploading = new SparseBooleanArray(2);
		failCounts = new SparseIntArray(1);

		failCounts.put(3, 0);
		failCounts.put(10, 0);

		uploading.put(3, false);
		uploading.put(10, false);

		long seqProf = INIT_PROFILE_UPLOAD_DELAY;
		long seqTag = INIT_CUSTOM_TAG_UPLOAD_DELAY;
		
		Log.d(TAG, "constructor sendUploadMsgToHandler");
		sendUploadMsg(3, seqProf);
		sendUploadMsg(10, seqTag);
		Logger2.trace("init");
	}
	private void handleEnqueue(ProfileEnqueueMessage message) {
		if (message == null) {
			return;
		}

		int profileId = message.profileId;
		int actionId = message.actionId;

		Protocol.profile.ProfileRequest kvRequest = null;
		Protocol.customtag.CustomTagRequest tagRequest = null;
		boolean isKvRequest = true;
		// Id 3 becomes a ProfileRequest of serialized items and id 10 a CustomTagRequest of string
		// tags; any other id ends here.
		if (profileId == 3) {
			kvRequest = ProfileCodec.buildProfileRequest(
					message.profileId, actionId, message.structs);
			isKvRequest = true;
		} else if (profileId == 10) {
			tagRequest = ProfileCodec.buildCustomTagRequest(actionId, message.structs);
			isKvRequest = false;
		} else {
			return;
		}

		// Compares with the digest of the last successful enqueue for the id. An identical request
		// is neither queued nor uploaded.
		if (isKvRequest && uploadRecordStore.isSameAsLast(kvRequest)) {
			Log.w(TAG,
					"ignore this, the same as the last profile upload task");
			return ;
		} else if (!isKvRequest && uploadRecordStore.isSameAsLastTag(tagRequest)) {
			Log.w(TAG,
					"ignore this, the same as the last custom tag upload task");
			return ;
		}

		byte[] data = isKvRequest ? ProfileCodec.encodeStruct(kvRequest) : ProfileCodec
				.encodeStruct(tagRequest);

		if (data == null || data.length == 0) {
			Log.e(TAG, "jceToData fail!!! data == null || data.length == 0 "
					+ System.currentTimeMillis());
			return ;
		}

		// Kv data goes through pushLast and tags through pushLastOfType with type 1. Both return a
		// task id, which is negative when the insert fails.
		long taskID = isKvRequest ? ProfileQueue.getInstance().pushLast(data, profileId)
				: ProfileQueue.getInstance().pushLastOfType(data, 1, profileId);
		
		Log.i(TAG, "profileEnqueue taskID : " + taskID);
		if (taskID < 0) {
			Log.e(TAG, "pushLast fail!!! task:" + taskID + "insertDB error "
					+ System.currentTimeMillis());
			return ;// 插入DB失败
		}

		// 防止重复发送
		if (isKvRequest) {
			uploadRecordStore.saveLast(kvRequest.profileId,
					UploadRecordStore.digest(kvRequest));

			// Besides being queued, kv items go to KvProfileService as one ReportParams per
			// non-null struct, each with the action id.
			ArrayList<TagReportConfig.ReportParams> imageParams = buildActionItems(
					message.actionId, message.structs);
			KvProfileService.getInstance().updateImage2(imageParams);
		} else {
			uploadRecordStore.saveLast(profileId, UploadRecordStore.digestTag(tagRequest));
		}

		Log.d(TAG, "profileEnqueue uploadTask");
		// Tries to send at once on this thread. If the id is already uploading, the new task waits
		// until the current response schedules the next upload.
		uploadTask(profileId);
	}

	/**
	 * Wraps each non-null struct with the shared action id. Null or empty input returns an empty
	 * list, never null.
	 */
	protected ArrayList<TagReportConfig.ReportParams> buildActionItems(
			int actionId, ArrayList<JceStruct> dataList) {
		ArrayList<TagReportConfig.ReportParams> params = new ArrayList<TagReportConfig.ReportParams>();
		if (dataList == null || dataList.size() == 0) {
			return params;
		}

		for (JceStruct item : dataList) {
			if (item == null) {
				continue;
			}
			TagReportConfig.ReportParams param = new TagReportConfig.ReportParams();
			param.data = item;
			param.action = actionId;
			params.add(param);
		}
		return params;
	}

	/**
	 * 根据网络状态决定是否发送MSG_UPLOAD_TASK到handler
	 * @param profileId 
	 *            上传的画像类型是标签还是其他画像
	 * @param delayTime
	 *            延时多久
	 */
	private void sendUploadMsg(int profileId, long delayTime) {
		// Nothing is posted or remembered while disconnected. onConnectionRestored reschedules
		// both ids when the network returns.
		if (this.networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
			Log.d(TAG, "sendUploadMsgToHandler has network");
			handler.sendMessageDelayed(
					handler.obtainMessage(MSG_UPLOAD_TASK, profileId),
					delayTime);
		} else {
			Log.d(TAG, "sendUploadMsgToHandler no network");
		}
	}

	/**
	 * profile上报发送回调
	 * @param seqId
	 *            序列号
	 * @param packetCmdId
	 *            命令号
	 * @param retCode
	 *            错误码
	 * @param dataRetCode
	 *            数据错误码
	 * @param respStruct
	 *            返回数据
	 * @param taskObj
	 *            上传任务
	 */
	private void onProfileResponse (int seqId,int packetCmdId,int retCode,int dataRetCode,JceStruct respStruct, ProfileQueue.Task taskObj) {
		// A response struct that is not a ProfileResponse leaves profileRetCode at 0, so a zero
		// transport code is then treated as success.
		if (taskObj == null) {
			return;
		}
		
		int profileRetCode = 0;
		if (respStruct instanceof Protocol.profile.ProfileResponse) {
			Protocol.profile.ProfileResponse resp = (Protocol.profile.ProfileResponse) respStruct;
			profileRetCode = resp.retCode;
		}

		if (taskObj.getProfileRequest() != null) {
			Log.i(TAG, "recv profile resp retCode : "
					+ retCode + " profileRetCode : " + profileRetCode
					+ " profileID : " + taskObj.getProfileRequest().profileId + " actionID : "
					+ taskObj.getProfileRequest().actionId + " lastVerifyKey " + " taskID "
					+taskObj.taskId);
		} else {
			Log.i(TAG, "recv profile resp retCode : "
					+ retCode + " profileRetCode : " + profileRetCode);
		}

		// Outcomes: transport 0 with profile code 0 removes the task. Profile code -1001, a
		// positive transport code or an unlisted negative code goes to the retry handler. Any
		// other profile code, or filtered code -2, only clears the uploading flag, and the task
		// stays queued for a later trigger.
		if (retCode == 0) {
			switch (profileRetCode) {
			case 0:
				onKvProfileSuccess(taskObj, false);
				break;
			case -1001:
				Log.e(TAG, "Server Fail:" + retCode + " profileRetCode:" + profileRetCode);
				onKvProfileFail(taskObj);
				break;
			default:
				Log.e(TAG, "Unknown:" + retCode + " profileRetCode:" + profileRetCode);
				onSharkUnknown(taskObj);
				break;
			}
		} else if (retCode > 0) {//失败
			Log.e(TAG, "Fail:" + retCode + " profileRetCode:" + profileRetCode);
			onKvProfileFail(taskObj);
		} else {
			switch (ESharkCode.filterNormalCode(retCode)) {
			case -2:
				//onSharkChange kvProfile
				if (taskObj.getProfileRequest() == null) {
					uploading.put(taskObj.profileId, false);
				} else {
					uploading.put(taskObj.getProfileRequest().profileId, false);
				}
				break;
			default:
				Log.e(TAG, "Fail:" + retCode + " profileRetCode:" + profileRetCode);
				onKvProfileFail(taskObj);
			}
		}
	}

	/**
	 *	发送上传请求
	 */
	private void uploadTask(final int profileId) {
		// The record limit is checked first and latches; for example, with 30 recorded uploads
		// every later call returns here without sending.
		if (uploadStopped || uploadRecordStore.getCount() >= MAX_TAG_NUM) {
			uploadStopped = true;
			return;
		}
		
		Log.d(TAG, "uploadTask");
		
		// Skipped without rescheduling; the reconnect handler restarts uploads.
		if (!NetworkUtils.isNetworkConnected()) {
			Log.w(TAG, "uploadTask but no network");
			return;
		}

		if (shark == null) {
			throw new RuntimeException(
					"Ready to upload profile but iShark is null! Please init shark first!");
		}
 
		// Only one request per id is in flight; its response handler triggers the next one.
		if (uploading.get(profileId)) {
			Log.w(TAG, "正在发送 profileID : " + profileId);
			return;
		}

		// The task stays in the queue while it is sent and is removed only by the success
		// handlers, so a failed upload leaves it to be sent again.
		final ProfileQueue.Task taskObj = ProfileQueue.getInstance().peekFirst(profileId);

		if (taskObj == null) {
			return;
		}

		// Set before sending so another trigger for the same id sees it. Every path that does not
		// end in success must clear it, or no further sends happen for the id.
		uploading.put(profileId, true);

		if (taskObj.getProfileRequest() != null) {
			Protocol.profile.ProfileRequest profileRequest = taskObj.getProfileRequest();
			Log.i(TAG, "sendShark : profileID "
					+ profileRequest.profileId + " actionID "
					+ profileRequest.actionId + " taskID "
					+ taskObj.taskId + " tryCount "
					+ profileRequest.tryCount);

			// Decodes each id 3 item as a KvItem only to log it. Any exception is swallowed so
			// that logging cannot prevent the send.
			try {
				if (profileRequest.profileId == 3) {
					if (profileRequest.dataList != null) {
						for (byte[] data : profileRequest.dataList) {
							if (data != null && data.length > 0) {
								KvItem kv = new KvItem();
								JceInputStream jin = new JceInputStream(data);
								jin.setServerEncoding("UTF-8");
								kv.readFrom(jin);
								Logger2.logStruct(TAG, kv, null);
							}
						}
					}
				}
			} catch (Throwable t) {

			}

			shark.sendShark(30,
					profileRequest, new Protocol.profile.ProfileResponse(),
					18, new ISharkCallBack() {

						@Override
						public void onFinish(int seqId, int packetCmdId,
								int retCode, int dataRetCode,
								JceStruct respStruct) {
							Log.i(TAG, "onFinish seqNo=" + seqId
									+ " cmdId=" + packetCmdId
									+ " retCode=" + retCode + " dataRetCode="
									+ dataRetCode + " resp=" + respStruct);
							// The response is handled with the same taskObj that was sent, and the
							// success path removes it from the queue by its taskId.
							onProfileResponse(seqId,packetCmdId,retCode,dataRetCode,respStruct,taskObj);
						}

					}, 90000L);
		} else if (taskObj.getCustomTagRequest() != null) {
			Protocol.customtag.CustomTagRequest tagRequest = taskObj.getCustomTagRequest();
			Log.i(TAG, "sendShark :  actionID "
					+ tagRequest.actionId + " taskID "
					+ taskObj.taskId);
			// Tag logging is guarded the same way; a null tags map throws here and is ignored.
			try {
				for (Map.Entry<String, String> entry : tagRequest.tags
						.entrySet()) {
					Log.i(TAG, " tag = " + entry.getKey() + " value = "
							+ entry.getValue());
				}
			} catch (Throwable e) {

			}

			shark.sendShark(1200,
					tagRequest, new Protocol.customtag.CustomTagResponse(),
					0,
					new ISharkCallBack() {

						@Override
						public void onFinish(int seqId, int packetCmdId,
								int retCode, int dataRetCode,
								JceStruct respStruct) {
							Log.i(TAG, "onFinish seqNo=" + seqId
									+ " cmdId=" + packetCmdId
									+ " retCode=" + retCode + " dataRetCode="
									+ dataRetCode + " resp=" + respStruct);
							onCustomTagResponse(retCode, dataRetCode,
									respStruct, taskObj);
						}

					}, 90000L);
		} else {
			// A queued task with neither request type stays in the queue, and the flag is
			// released.
			this.uploading.put(profileId, false);
			Log.w(TAG, "ProfileQueueTask neither force push nor upload profile");
			return;
		}
	}

	/**
	 * Releases the id without retrying or removing the task. The task is sent again only when
	 * uploadTask is next triggered for that id.
	 */
	private void onSharkUnknown (ProfileQueue.Task taskObj) {//unknown
		if (taskObj == null) {
			return;
		}
		
		if (taskObj.getProfileRequest() == null) {
			uploading.put(taskObj.profileId, false);
		} else {
			uploading.put(taskObj.getProfileRequest().profileId, false);
		}
		
		Log.i(TAG, "---onSharkUnknown");
	}
	
	/**
	 * Called directly from a response with isDelay false, or from MSG_KV_PROFILE_SUCCESS with
	 * isDelay true. Only tasks with dataType 0 are handled.
	 */
	private void onKvProfileSuccess (ProfileQueue.Task taskObj, boolean isDelay) {
		if (taskObj == null) {
			return;
		}
		
		ProfileQueue queueDb = ProfileQueue.getInstance();
		
		if (taskObj.dataType == 0) {// kvProfile数据
			if (taskObj.getProfileRequest() == null) {
				return;
			}

			int key = taskObj.getProfileRequest().profileId;
			Log.i(TAG, "+++onSharkSuccess kvProfile");
			failCounts.put(key, 0);
			ProfileQueue.Task tempTask = queueDb
					.remove(taskObj.taskId);

			// Also counts as success when remove returned null but the task is no longer in the
			// queue. The next task for the id is then requested with no delay.
			if (tempTask != null || queueDb.get(taskObj.taskId) == null) {
				uploading.put(key, false);
				Log.i(TAG, "kvProfile popFirst success! taskID : " + taskObj.taskId);
				sendUploadMsg(key, 0);
				return;
			}
			
			// Removal failed and the task is still queued. One retry is posted after 300000 ms,
			// and that retry (isDelay true) posts no further one; until then the uploading flag
			// for the id stays set.
			if (!isDelay) {
				Message msg = handler.obtainMessage(
						MSG_KV_PROFILE_SUCCESS, taskObj);
				handler.sendMessageDelayed(msg, KV_SUC_NEXT_TASK_DELAY);
			}
		}
	}

	private void onKvProfileFail(ProfileQueue.Task taskObj) {
		if (taskObj == null) {
			return;
		}

		if (taskObj.getProfileRequest() == null) {
			uploading.put(taskObj.profileId, false);
		} else {
			uploading.put(taskObj.getProfileRequest().profileId, false);
		}

		Log.i(TAG, "---onSharkFail kvProfile");
		// Worked through: from 0 the first failure makes the count 1, which passes the check below
		// and resends after 1 × 20000 = 20000 ms. The second failure makes it 2, resets it to 0
		// and waits for another upload trigger.
		int failCount = failCounts
				.get(taskObj.profileId);
		failCounts.put(taskObj.profileId, ++failCount);

		if (failCounts.get(taskObj.profileId) > 1) {
			// 这里需要把失败的错误次数设置为0，不然下次又是从2开始，就少一次了
			failCounts.put(taskObj.profileId, 0);
			Log.w(TAG,
					"kvProfile err more than 1,wait next upload task");
			return;
		}

		// tryCount is written back to the queued task so that the next send carries the increased
		// value.
		taskObj.tryCount++;

		long delayInMs = failCounts
				.get(taskObj.profileId) * FAIL_RETRY_INTERVAL;

		ProfileQueue.getInstance().updateTryCount(taskObj.taskId, taskObj.tryCount);
		Log.i(TAG, "resend kvProfile");
		sendUploadMsg(taskObj.profileId, delayInMs);
	}
	
	private void onCustomTagResponse(int retCode, int dataRetCode,
			JceStruct respStruct, ProfileQueue.Task taskObj) {
		if (taskObj == null) {
			uploading.put(10, false);
			Log.w(TAG,
					"tagTask is null, can do nothing!!!");
			return;
		}
		
		Protocol.customtag.CustomTagResponse tagResponse = null;
		if (respStruct instanceof Protocol.customtag.CustomTagResponse) {
			tagResponse = (Protocol.customtag.CustomTagResponse) respStruct;
		}

		// Server results 0 and -1003 both take the success path, which treats -1003 as a partial
		// rejection. Results -1001 and -1002 are retried, and any other result only releases the
		// id 10 flag.
		if (retCode == 0 && tagResponse != null) {
			int reportResult = tagResponse.result;
			// Stored before dispatch, so onCustomTagFail compares with this very result.
			lastTagRetCode = reportResult;
			switch (reportResult) {
			case 0:
			case -1003: {
				onCustomTagSuccess(taskObj, tagResponse);
				break;
			}
			case -1001:
			case -1002: {
				onCustomTagFail(taskObj, reportResult);
				break;
			}
			default: {//unKnown
				uploading.put(10, false);
				Log.i(TAG, "---onSharkUnknown");
				Log.w(TAG, "Unknown:" + retCode + " reportRetCode:" + reportResult);
				break;
			}
			}
		} else if (retCode > 0) {// 失败
			// Transport failures are mapped to -1001 so that they take the retry path.
			onCustomTagFail(taskObj, -1001);
		} else {
			switch (ESharkCode.filterNormalCode(retCode)) {
			case -2:
				uploading.put(10, false);
				break;
			default:
				onCustomTagFail(taskObj, -1001);
				break;
			}
		}
	}

	/**
	 * 标签上报成功
	 * @param taskObj 上报任务
	 * @param tagResponse 服务器返回数据
	 */
	private void onCustomTagSuccess (ProfileQueue.Task taskObj, Protocol.customtag.CustomTagResponse tagResponse) {
		// 标签上报成功
		Protocol.customtag.CustomTagRequest tagRequest = taskObj.getCustomTagRequest();
		// With no tags the task is not removed from the queue; only the flag is cleared.
		if (tagRequest == null || tagRequest.tags == null
				|| tagRequest.tags.size() <=  0 || tagResponse == null) {
			// 如果运营定制为空，则不存入数据库
			uploading.put(10, false);
			Log.w(TAG,
					"onSharkSuccess csCustomizeTag is null, can do nothing!!!");
			return;
		}

		Log.i(TAG, "+++onSharkSuccess csCustomizeTag");
		for (Map.Entry<String, String> entry : tagRequest.tags.entrySet()) {
			Log.i(TAG, "foreach csCustomizeTag tagKey : "
					+ entry.getKey() + " tagValue : "
					+ entry.getValue() + " actionID : "
					+ tagRequest.actionId);
		}

		int reportResult = tagResponse.result;
		// On -1003 with per-tag errors, each rejected tag is reported to the listener and removed
		// from the request. It is also deleted from the database if it was stored with a nonzero
		// sequence.
		if (reportResult == -1003 && tagResponse.errors != null
				&& tagResponse.errors.size() > 0) {
			Log.i(TAG, "scCustomizeTag.vError.size():"
					+ tagResponse.errors.size());
			ArrayList<ITagErrorListener.TagResult> errList = new ArrayList<ITagErrorListener.TagResult>();

			for (Protocol.customtag.TagError errStruct : tagResponse.errors) {
				if (errStruct != null) {
					errList.add(new ITagErrorListener.TagResult(
							errStruct.tag,
							tagRequest.tags
									.get(errStruct.tag),
							errStruct.errorCode));
					tagRequest.tags.remove(errStruct.tag);
					Log.e(TAG, "scCustomizeTag.vError, tag="
							+ errStruct.tag + ",errCode="
							+ errStruct.errorCode);
				}

			}
			// delete err records from db
			deleteErrorRecords(errList);

			// only part succ
			reportResult = (tagRequest.tags.size() > 0) ? 0
					: -1003;

			// Listener exceptions are caught so that they cannot stop the save and queue removal
			// below.
			if (tagErrorListener != null) {
				try {
					tagErrorListener.onError(errList);
				} catch (Throwable t) {
					Log.e(TAG,
							"crash when mTagErrorListener.onError, ignore");
					t.printStackTrace();
				}
			}
		}

		// Example: with three tags and one rejected, two remain and are saved with result 0. A
		// failed save is retried once after 3000 ms through MSG_SAVE_TAGS_TO_DB, and that result
		// is not checked again.
		if (!saveTagsToDb(tagRequest, reportResult)) {
			Message msg = handler
					.obtainMessage(MSG_SAVE_TAGS_TO_DB);
			msg.arg1 = reportResult;
			msg.obj = tagRequest;
			handler.sendMessageDelayed(msg, 3000L);
		}

		// Uses the same removal rule as the kv path, but a failed removal is only logged and
		// leaves the id 10 flag set.
		if (ProfileQueue.getInstance().remove(taskObj.taskId) != null
				|| ProfileQueue.getInstance().get(taskObj.taskId) == null) {

			uploading.put(10, false);
			Log.i(TAG, "reportCustomTag popFirst success! taskID : "
					+ taskObj.taskId);
			sendUploadMsg(10, 0);
		} else {
			Log.e(TAG,
					"reportCustomTag popFirst failed! taskID : "+ taskObj.taskId);
		}
	}
	
	/**
	 * 标签上报失败
	 * @param taskObj 上传任务
	 * @param reportResult 失败原因
	 */
	private void onCustomTagFail (ProfileQueue.Task taskObj, int reportResult) {
		// Cleared first, so every path out of this method releases id 10.
		uploading.put(10, false);
		
		if (taskObj == null) {
			Log.w(TAG,
					"onSharkFail tagTask is null, can do nothing!!!");
			return;
		}
		
		Protocol.customtag.CustomTagRequest tagRequest = taskObj.getCustomTagRequest();
		if (tagRequest == null || tagRequest.tags == null) {
			// 如果运营定制为空，则不存入数据库
			Log.w(TAG,
					"onSharkFail csCustomizeTag is null, can do nothing!!!");
			return;
		}

		Log.i(TAG, "---onSharkFail, reportResult:"
				+ reportResult);
		// Uses the same two-strike count as onKvProfileFail: the first failure resends after 20000
		// ms, and the second resets the count and waits for the next trigger.
		if (reportResult == -1001 || reportResult == -1002) {// 重试
			int failCount = failCounts
					.get(taskObj.profileId);
			failCounts.put(taskObj.profileId, ++failCount);
			if (failCounts.get(taskObj.profileId) > 1) {
				failCounts.put(taskObj.profileId, 0);
				Log.w(TAG,
						"reportCustomTag err more than 1,wait next upload tagTask");
				// lastTagRetCode is set just before this call, so the test holds whenever the
				// second failure came from a server -1002. The task is then dropped instead of
				// waiting for a later retry.
				if (lastTagRetCode == -1002
						&& reportResult == -1002) {
					ProfileQueue.getInstance().remove(taskObj.taskId);
					Log.w(TAG,
							"reportCustomTag err more than 1,errCode=-1002, delete task");
				}
				return;
			}

			taskObj.tryCount++;

			long delayInMs = failCounts.get(taskObj.profileId)
					* FAIL_RETRY_INTERVAL;

			ProfileQueue.getInstance().updateTryCount(taskObj.taskId, taskObj.tryCount);
			Log.i(TAG, "resend customTag");

			sendUploadMsg(taskObj.profileId, delayInMs);
		} else {
			if (!saveTagsToDb(tagRequest, reportResult)) {
				Message msg = handler
						.obtainMessage(MSG_SAVE_TAGS_TO_DB);
				msg.arg1 = reportResult;
				msg.obj = tagRequest;
				handler.sendMessageDelayed(msg, 3000L);
			}
		}
	}

	/**
	 * 将标签存入数据库
	 * @param tagRequest 标签数据
	 * @param reportResult 错误码
	 * @return 结果是否保存成功
	 */
	private boolean saveTagsToDb(Protocol.customtag.CustomTagRequest tagRequest, int reportResult) {
		// Each tag becomes a record with a timestamp in seconds and the report result as its
		// sequence, so tags from a clean success are stored with sequence 0. The return value is
		// the database save result.
		if (tagRequest == null || tagRequest.tags == null) {
			return false;
		}

		ArrayList<ProfileStringItem> imageStringList = new ArrayList<ProfileStringItem>();
		for (Map.Entry<String, String> entry : tagRequest.tags.entrySet()) {
			ProfileStringItem item = new ProfileStringItem();
			item.tagKey = entry.getKey();
			item.opType = 3;
			item.stringValue = entry.getValue();
			item.valueType = 3;
			item.timestamp = System.currentTimeMillis() / 1000L;
			item.sequence = reportResult;
			imageStringList.add(item);
		}

		boolean result = ProfileKvDatabase.getInstance().saveRecords(
				imageStringList);

		Logger2.trace("updateImageStr");

		return result;
	}
	
	/**
	 * 从数据库删除出错且 sequence 不为 0 的标签记录
	 * @param reportList
	 */
	private void deleteErrorRecords(
			ArrayList<ITagErrorListener.TagResult> reportList) {
		// Deletes only records whose stored sequence is nonzero, so a tag saved after a clean
		// success survives a later rejection.
		if (reportList == null || reportList.size() <= 0) {
			return;
		}

		for (ITagErrorListener.TagResult errTag : reportList) {
			if (errTag == null) {
				continue;
			}
			ProfileStringItem record = ProfileKvDatabase.getInstance().getByName(
					errTag.mTagKey);
			if (record != null && record.sequence != 0) {
				int ok = ProfileKvDatabase.getInstance().deleteByKey(
						errTag.mTagKey);
				Log.d(TAG, "delErrRecordsFromDB err="
						+ errTag.mTagKey + ",ret=" + ok);
			}
		}
	}

	public void setTagErrorListener(ITagErrorListener listener){
		tagErrorListener = listener;
	}

	private void logConnectionLost() {
		Log.d(TAG, "has connection->no connection, time=" + System.currentTimeMillis());
	}

	/**
	 * Called only on a transition into CONNECTED. The delays of 12000 and 12003 ms put the two
	 * ids' uploads 3 ms apart.
	 */
	private void onConnectionRestored() {
		Log.d(TAG, "no connection->has connection, time=" + System.currentTimeMillis());
		sendUploadMsg(3, 12000L);
		sendUploadMsg(10, 12003L);
	}
}
