/*
 * Drives a request and response channel. Callers queue batches of CSSashimi requests as SharkSend
 * objects. Messages on workHandler drain the waiting queue once a guid exists (and, in vid block
 * mode, a vid ticket), then hand each send to runPool. Outgoing bytes wrap a CSShark in a
 * compressed, encrypted and HMAC-signed CSSharkSkin, with a SharkFin attached when it is required
 * or has changed. Replies come back through sendCallback into handleOnFinish, which parses them,
 * matches them to a pending send by sequence number, passes pushes and gifts to PushListener and
 * completes the send. Only the main instance registers guid and ticket itself; other instances ask
 * it through broadcasts.
 */
package shark;

import Protocol.MCommon.SharkFin;
import Protocol.MShark.CSRegist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.ISharkCryptor;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.IVidTicketCallback;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SecretKey;
import com.tencent.tmf.shark.api.Shark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

public final class SharkNetwork
{
	private static final String TAG = "SharkNetwork";

	Context mContext;

	/**
	 * Shared configuration: its builder decides main or secondary role and TCP support, it
	 * supplies the looper for both handlers, the cryptor and algorithm, and the httpChannel
	 * tracker that every report call here goes through.
	 */
	public SharkImpl config;

	KeyManager2 keyManager;
	GuidManager guidManager;
	VidManager vidManager;

	/**
	 * Holds the latest non-empty token taken from a parsed SCShark; createSendBytes2 copies
	 * cachedKey into every outgoing CSShark.
	 */
	SharkCacheEntry tokenHolder;
	ExecutorService runPool;

	/**
	 * Transport that reports results back through sendCallback; getTcpNetworkManager2 reads its
	 * packer and tcpManager.
	 */
	SharkSender tcpNetwork;

	ISharkOutlet outlet;

	/**
	 * Current guid and ticket registration sends. findSharkSendBySeqNo checks them before
	 * sendingMap, and message 20 submits whichever one its arg1 selects.
	 */
	SharkSend guidRegisterSend = null;
	SharkSend ticketRegisterSend = null;

	private static final Object GUID_REGISTER_TOKEN = new Object();
	private static final Object TICKET_REGISTER_TOKEN = new Object();

	/**
	 * Sends accepted but not yet submitted, guarded by synchronizing on the list itself; message 1
	 * drains it in one go, and message 11 and handleBatchError2 also add to or clear it.
	 */
	ArrayList<SharkSend> waitingQueue = new ArrayList<SharkSend>();
	/**
	 * In-flight sends looked up by sharkSeq, guarded by its own monitor. Entries are removed on
	 * finish, on key-expiry requeue and all at once by handleBatchError2.
	 */
	LinkedHashMap<Integer, SharkSend> sendingMap = new LinkedHashMap<>();

	private RegisterCallbacks registerCallbacks;
	private PushListener pushListener;

	/**
	 * Marks a registration in progress with its start time, so messages 3 and 2 can drop repeat
	 * requests until the callback clears the flag or the start time is old enough.
	 */
	boolean guidRegistering = false;
	boolean ticketRegistering = false;

	long guidRegisterStartMillis = 0;
	long ticketRegisterStartMillis = 0;

	WorkHandler workHandler;
	Handler timeoutHandler;

	/**
	 * Set once a successful reply has triggered a ticket fetch; nothing in this class sets it back
	 * to false.
	 */
	boolean resendScheduled = false;

	/**
	 * Last SharkFin actually attached on the TCP path, compared field by field to decide whether
	 * the next send needs one; needSharkFin forces one even when nothing changed.
	 */
	private SharkFin lastSharkFin;
	private boolean needSharkFin = false;

	/**
	 * Built lazily by buildSharkFin as "b" or "f" followed by the process id, then reused for
	 * every SharkFin.
	 */
	private String processTag;

	/**
	 * Builds the managers first, then the transport and handlers, all bound to the looper from
	 * config. sendCallback is a field initializer, so it is already set when passed to SharkSender
	 * here.
	 */
	SharkNetwork(Context context, ISharkOutlet outlet,
				 RegisterCallbacks registerCallbacks,
				 PushListener pushListener,
				 SharkImpl config) {
		Logger3.i(TAG, "[shark_init]SharkNetwork()");
		this.mContext = context;
		this.outlet = outlet;
		this.registerCallbacks = registerCallbacks;
		this.pushListener = pushListener;
		this.config = config;

		int type = config.builder.serverType;

		keyManager = new KeyManager2(mContext, this);
		guidManager = new GuidManager(mContext, this, type);
		vidManager = new VidManager(mContext, this, type);

		tokenHolder = new SharkCacheEntry();
		runPool = ThreadPoolUtil.newThreadPool("SharkNetwork-SharkRunPool");

		tcpNetwork = new SharkSender(mContext, outlet, type, sendCallback, this);

		workHandler = new WorkHandler(this.config.getLooper());

		// Only message 1 is handled: its obj is the SharkSend whose wait timed out.
		// handleSharkSendFinish2 removes that exact message when the send finishes first.
		timeoutHandler = new Handler(this.config.getLooper())
		{

			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						// send timeout
						onTimeout((SharkSend) msg.obj);
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Bridges transport results into this class: replies go to handleOnFinish, failures finish the
	 * given send with the transport's code.
	 */
	private SharkSender.SendCallback sendCallback = new SharkSender.SendCallback() {
		@Override
		public final void onSendResult(boolean isTcpChannel, int retCode, byte[] data, SharkSend send) {
			handleOnFinish(isTcpChannel, retCode, data, send);
		}

		@Override
		public final void onSendFailed(boolean isTcpChannel, int retCode, SharkSend send) {
			String tip = "[shark_e]onSendFailed(), "
					+ "isTcpChannel: " + isTcpChannel + " retCode: " + retCode
					+ (send != null ? " sharkSeq: " + send.sharkSeq : "sharkSend == null");
			Logger3.e(TAG, tip);

			// A null send makes handleSharkSendFinish2 return at once, so a failure without a send
			// is only logged.
			handleSharkSendFinish2(isTcpChannel, send, retCode, 0, null);
		}

	};

	/**
	 * Central reply path. A transport error finishes one send or, when send is null, fails every
	 * in-flight send. A one-byte body is a hello reply. Otherwise the body is parsed and matched
	 * to a send, and errors, key expiry, anti-replay resends and push dispatch are decided from
	 * the result.
	 */
	private void handleOnFinish(boolean isTcpChannel, int retCode, byte[] respData, SharkSend send) {
		SharkSend sharkSend = send;
		Logger3.i(TAG, "handleOnFinish(), isTcpChannel: " + isTcpChannel + ", retCode: " + retCode);
		boolean keyCleared = false;
		// Transport-level failure: with no send to blame, handleBatchError2 fails every entry of
		// sendingMap but leaves the waiting queue alone.
		if (retCode != 0) {
			Logger3.w(TAG, "[shark_w]handleOnFinish(), retCode: " + retCode
					+ ", callback for sharkSeq: " + (send != null ? "" + send.sharkSeq : "all"));
			if (send != null) {
				handleSharkSendFinish2(isTcpChannel, send, retCode, 0, null);
			} else {
				handleBatchError2(isTcpChannel, retCode, false);
			}
		} else if (respData != null && respData.length != 0) {
			Logger3.i(TAG, "[shark_resp]handleOnFinish(), respData.length(bytes of SCSharkSkin): " + respData.length);
			// A body of exactly one byte is taken as a hello reply and finished there, so it never
			// reaches parseRespData2.
			if (handleHelloResp(respData)) {
				return;
			}
			RespParseResult result = parseRespData2(respData);
			int sharkSeq;
			if (send != null) {
				sharkSeq = send.sharkSeq;
			} else {
				sharkSeq = -1;
			}
			// When the transport gave no send, the head's refSeqNo and the send that
			// parseRespData2 matched from it stand in. Example: send null and refSeqNo 57 gives
			// sharkSeq 57, with sharkSend being whatever sendingMap or a registration held for 57.
			if (sharkSeq == -1 && result.refSeqNo >= 0) {
				sharkSeq = result.refSeqNo;
			}
			if (send == null) {
				sharkSend = result.matchedSend;
			}
			if (result.retCode != 0) {
				int newRetCode = result.retCode;
				Logger3.w(TAG, "[shark_e]onFinish(), parseRespData retCode: " + result.retCode
						+ " 是否为密钥过期：" + result.keyExpired + " new retCode：" + newRetCode);
				// Key expiry with a known send: drop the key if it is still the current one, then
				// resend once. Without a send, control falls through to handleBatchError2.
				if (result.keyExpired) {
					if (sharkSend != null) {
						// drop the expired key if it is still the current one
						SecretKey expiredKey = sharkSend.secretKey;
						KeyManager2 keyManager = this.keyManager;
						int expiredSeq = sharkSend.sharkSeq;
						// The randomKey comparison runs under keyManager.lock so a key installed
						// meanwhile by another reply is not wiped. Both the current SecretKey and
						// the cached secretPair are cleared only when they hold the expired
						// randomKey.
						if (expiredKey != null && !TextUtils.isEmpty(expiredKey.randomKey)) {
							synchronized (keyManager.lock) {
								String randomKey = keyManager.secretKey.randomKey;
								if (!TextUtils.isEmpty(randomKey) && randomKey.equals(expiredKey.randomKey)) {
									Logger3.w("KeyManager", "[shark_w][secret_key_k]clearSecretKeyIfNeed(), 过期的就是当前的密钥，清掉: "
											+ keyManager.secretKey + " sharkSeq: " + expiredSeq);
									keyManager.secretKey.randomKey = null;
									keyManager.secretKey.sessionId = null;
									keyCleared = true;
								}
								if (keyManager.secretPair != null && keyManager.secretPair.first != null
										&& keyManager.secretPair.first.equals(expiredKey.randomKey)) {
									Logger3.i("KeyManager", "[shark_w][secret_key_k]clearSecretKeyIfNeed(), 同时清除内存中的的缓存，使下次交换密钥时生成新的randomKey, 清掉的randomKey为: "
											+ SecretKey.conv(keyManager.secretPair.first) + " sharkSeq: " + expiredSeq);
									keyManager.secretPair = null;
								}
							}
							// The outlet is told outside the lock, and only when the current key
							// really was cleared.
							if (keyCleared) {
								keyManager.sharkSession.outlet.onClearSecretKey(keyManager.sharkSession.config.getSymmetricAlgorithm2());
							}
						}
						// One resend per send: retryCount 0 becomes 1 and message 11 requeues it
						// after 100 ms. A guid registration, or a send already retried (including
						// one retried by the anti-replay path), is finished with the error code
						// instead.
						if (sharkSend.retryCount == 0) {
							reportSharkSend(sharkSend, 22);
							if (!sharkSend.isGuidRegister) {
								Logger3.w(TAG, "[shark_w][secret_key_k][shark_0RTT]密钥过期，0.1s后将任务放回等待队列重发一次！sharkSeq: "
										+ sharkSend.sharkSeq);
								sharkSend.retryCount++;
								Message message = workHandler.obtainMessage(11, sharkSend);
								workHandler.sendMessageDelayed(message, 100L);
								return;
							}
							Logger3.w(TAG, "[shark_w][secret_key_k]密钥过期，本次为注册GUID的任务，不重发！sharkSeq: "
									+ sharkSend.sharkSeq);
							handleSharkSendFinish2(isTcpChannel, sharkSend, newRetCode, 0, null);
							return;
						}
						Logger3.w(TAG, "[shark_w][secret_key_k]密钥过期，此任务已经重发过一次了，不再重发！");
						handleSharkSendFinish2(isTcpChannel, sharkSend, newRetCode, 0, null);
						return;
					}
					// Without a matching send there is no key to compare, so every in-flight send
					// fails with the parsed code.
					Logger3.w(TAG, "[shark_w]onFinish(), 密钥过期，未找到具体对应哪个请求，只好让进行中的任务都失败了");
				} else if (sharkSend != null) {
					handleSharkSendFinish2(isTcpChannel, sharkSend, newRetCode, 0, null);
					return;
				}
				handleBatchError2(isTcpChannel, newRetCode, false);
			} else {
				SCShark scShark = result.scShark;
				ArrayList<SCSashimi> scSashimis = scShark.sashimis;
				// An empty token leaves the cached token unchanged, so later requests keep sending
				// the previous one.
				if (!TextUtils.isEmpty(scShark.token)) {
					tokenHolder.cachedKey = scShark.token;
					Logger3.i(TAG, "[shark_resp][anti_replay] handleOnFinish()， sharkSeq: " + sharkSeq
							+ " newestToken: " + scShark.token
							+ " sharkSend: " + sharkSend
							+ " scSashimis: " + (scSashimis == null ? "null" : String.valueOf(scSashimis.size())));
				}
				if (scSashimis != null && scSashimis.size() != 0) {
					// Must run before handing off the replies, so the next createSendBytes2 sees
					// needSharkFin.
					markNeedSharkFin(scSashimis);
					ArrayList<SCSashimi> respList = dispatchPushRemainResp2(isTcpChannel, scShark, scSashimis);
					// Only responses come back from the dispatch. If every sashimi was a push or
					// gift the list is empty, and the send is neither finished nor reported here.
					if (respList != null && respList.size() > 0) {
						for (SCSashimi resp : respList) {
							if (resp == null) {
								continue;
							}
							SharkTracker httpChannel = config.httpChannel;
							int cmd = resp.cmd;
							int refSeqNo = resp.refSeqNo;
							String info;
							if (respData != null) {
								// The info string is body length plus 4, then sashimi count.
								// Example: a 96-byte body carrying 3 sashimis gives "100/3".
								info = String.format("%d/%d", respData.length + 4, scSashimis.size());
							} else {
								info = null;
							}
							httpChannel.reportResultDetail(TAG, cmd, refSeqNo, 61, retCode, info);
						}
						if (sharkSend == null) {
							Logger3.e(TAG, "[shark_e][shark_resp]handleOnFinish(), cannot find SharkSend for sharkSeq: "
									+ sharkSeq + " scShark.refSeqNo: " + scShark.refSeqNo);
						} else {
							handleSharkSendFinish2(isTcpChannel, sharkSend, 0, scShark.seqNo, respList);
						}
					}
					// The first successful reply on the main instance, outside vid block mode,
					// starts one ticket fetch with an empty callback. resendScheduled keeps it to
					// a single fetch per instance.
					if (!resendScheduled && !vidManager.isVidInBlockMode() && config.builder.isMainShark) {
						resendScheduled = true;
						getVidTicketAsync(new IVidTicketCallback() {
							@Override
							public void onCallback(int retCode, String ticket) {
								// only triggers the ticket fetch
							}
						}, true);
					}
				} else {
					Logger3.w(TAG, "[shark_w][shark_resp]handleOnFinish(), scSashimis is empty: " + scSashimis
							+ " sharkSeq: " + sharkSeq);
					// A parsed reply with no sashimis fails the send with a fixed code; a null
					// sharkSend makes the call a no-op.
					handleSharkSendFinish2(isTcpChannel, sharkSend, -21002600, scShark.seqNo, null);
				}
			}
		} else {
			// An empty body is treated like a transport error with a fixed code, failing one send
			// or all in-flight sends.
			Logger3.w(TAG, "[shark_w][shark_resp]handleOnFinish(), respData is empty: " + respData + " retCode: -21001805");
			if (send != null) {
				handleSharkSendFinish2(isTcpChannel, send, -21001805, 0, null);
			} else {
				handleBatchError2(isTcpChannel, -21001805, false);
			}
		}
	}

	//============================================
	//==================callbacks=================
	//============================================
	public interface PushListener {
		/**
		 * Receives the non-response sashimis from dispatchPushRemainResp2 together with the
		 * SCShark seqNo; results are not read here.
		 */
		long onPushResp(boolean isTcpChannel, int refSeqNo, SCSashimi adjunct);
		long onGiftResp(boolean isTcpChannel, int refSeqNo, SCSashimi adjunct);
	}

	public interface RegisterCallbacks {
		/**
		 * Lets a caller's callback be kept for later delivery; the three async getters register
		 * with it before starting work.
		 */
		void registerGuidCallback(IGuidCallback callback);
		void registerVidCallback(IVidCallback callback);
		void registerVidTicketCallback(IVidTicketCallback callback);
	}

	public interface SendFinishListener {
		/**
		 * Completion callback of a SharkSend. adjuncts is null on failure and holds only response
		 * sashimis on success, with anti-replay resends removed.
		 */
		void onSendFinished(boolean isTcpChannel, int retCode, int refSeqNo, ArrayList<SCSashimi> adjuncts);
	}

	//============================================
	//==================object classes============
	//============================================

	static final class RespParseResult {
		int retCode;
		int refSeqNo;
		boolean keyExpired;
		SCShark scShark;
		SharkSend matchedSend;

		/**
		 * Starts as a failure (-1), with refSeqNo -1 meaning "no head read", so any early return
		 * of parseRespData2 is already an error.
		 */
		private RespParseResult() {
			this.retCode = -1;
			this.refSeqNo = -1;
			this.keyExpired = false;
		}
	}

	/**
	 * One batch of sashimis plus its flags. retryCount, secretKey and csSashimis change while the
	 * batch is in flight.
	 */
	public static final class SharkSend
	{
		public int channelFlag = 0;
		public boolean isRegister = false;
		public boolean isGuidRegister = false;
		public boolean isTicketRegister = false;
		public boolean isTcpFirst = false;
		public boolean isHello = false;
		public boolean isSent = false;
		public long createTime = System.currentTimeMillis();
		public boolean isFinished = false;
		public byte helloByte = 0;

		/**
		 * Identity used as the CSShark seqNo, as the sendingMap key and for matching the reply
		 * head's refSeqNo.
		 */
		public int sharkSeq;
		public long sendTimeout;
		public long extraTime = -1;
		public boolean sentByTcp = false;
		public boolean connected = false;
		public boolean forceRunOnMobileNetwork = false;
		public int keepAliveDelaySeconds = 0;
		public boolean skipFirstPkg = false;
		public boolean sendDirectly = false;
		public boolean bypassFpCheck = false;
		public boolean isHeartbeat = false;

		public ArrayList<CSSashimi> csSashimis;
		/**
		 * Shared by both resend paths: key expiry resends only at 0, and anti-replay resends while
		 * it is at most 1.
		 */
		public int retryCount = 0;
		public SendFinishListener sendCallbackHolder;
		/**
		 * Snapshot taken in createSendBytes2 that says which key encrypted this send; the reply
		 * parser and key-expiry handling compare against it.
		 */
		public SecretKey secretKey;

		public SharkSend(int sendType, boolean isRegister, boolean isHello, boolean isTcpFirst,
						 long sendTimeout,
						 ArrayList<CSSashimi> csSashimis,
						 SendFinishListener callbacks,
						 long guidRegDelay)
		{
			this.channelFlag = sendType;
			this.isRegister = isRegister;
			this.isHello = isHello;
			this.isTcpFirst = isTcpFirst;
			this.sendTimeout = sendTimeout;
			this.csSashimis = csSashimis;
			this.sendCallbackHolder = callbacks;
			sharkSeq = SeqNoGenerator.getMe().nextId();
			extraTime = guidRegDelay;
		}

		/**
		 * The absolute difference also covers a clock set backwards. Example: created 600000 ms
		 * (10 × 60 × 1000) ago or more counts as timed out.
		 */
		public final boolean isTimeout() {
			return Math.abs(System.currentTimeMillis() - createTime) >= 10 * 60 * 1000;
		}

		public final boolean isTcpFirstOrHello() {
			return isHello || isTcpFirst;
		}
	}

	/**
	 * Throws a RuntimeException when the sender's config was built without TCP, so callers must
	 * check withTcpChannel first.
	 */
	public final TcpNetworkManager getTcpNetworkManager2() {
		SharkSender sender = this.tcpNetwork;
		if (!sender.packer.config.builder.withTcpChannel) {
			throw new RuntimeException("getTcpNetworkManager(), without TcpChannel!");
		}
		return sender.tcpManager;
	}

	//============================================
	//================asyn methods=================
	//============================================
	public final void getGuidAsync(IGuidCallback callback, boolean tryPreviousOnline) {
		// With tryPreviousOnline, a guid already stored on the phone is returned at once, and the
		// callback is never registered and no register is started.
		if (tryPreviousOnline) {
			String tmpGuid = outlet.onGetGuidFromPhone();
			if (!TextUtils.isEmpty(tmpGuid)) {
				callback.onCallback(0, tmpGuid);
				return;
			}
		}
		if (registerCallbacks != null) {
			registerCallbacks.registerGuidCallback(callback);
		}

		// A secondary instance only broadcasts a register request (message 6), replacing any
		// pending one; the main instance registers through message 3.
		if (!config.builder.isMainShark) {
			Logger3.i(TAG, "[shark_guid][shark_ipc] getGuidAsyn(), send MSG_REQUEST_MAINCHANNEL_REG_GUID");

			// === request guid register in main sharknet by work handler message
			workHandler.removeMessages(6);
			workHandler.sendEmptyMessage(6);
		}
		else {
			requestGuidRegister();
		}
	}

	/**
	 * Secondary instances register the callback and broadcast a request for the vid (message 8).
	 * The main one fetches the open id itself, answers the caller, then broadcasts the result
	 * within its own package.
	 */
	public final void getVidAsyn(final IVidCallback callback) {
		if (!config.builder.isMainShark)  {
			Logger3.i(TAG, "[shark_vid][shark_ipc] getVidAsyn(), !isMainShark, regVidCallback() & requestMainChannelGetVid()");
			// === register vid callback
			if (registerCallbacks != null) {
				registerCallbacks.registerVidCallback(callback);
			}

			// === ask the main channel for the vid
			workHandler.removeMessages(8);
			workHandler.sendEmptyMessage(8);
			Logger3.i(TAG, "[shark_vid][shark_ipc] getVidAsyn(), !isMainShark, send MSG_REQUEST_MAINCHANNEL_GET_VID");
		}
		else {
			vidManager.fetchOpenId2(new IVidCallback() {
				@Override
				public final void onCallback(int retCode, String openId) {
					callback.onCallback(retCode, openId);
					Context context = mContext;
					String sharkPkg = config.builder.sharkPkg;
					try {
						String action = String.format("action.vid.got:%s", context.getPackageName());
						Intent intent = new Intent(action);
						intent.setPackage(context.getPackageName());
						intent.putExtra("k.s.p", sharkPkg);
						intent.putExtra("k.rc", retCode);
						intent.putExtra("k.v", openId);
						context.sendBroadcast(intent, Shark.getPermissionString());
					} catch (Throwable t) {
						Logger3.d("VidManagerV2", "[shark_w][shark_vid][shark_ipc]broadcastVidGot(): " + t, t);
					}
				}
			}, outlet, config);
		}
	}

	/**
	 * Same flow as getGuidAsync for the vid ticket: return a stored ticket, or register the
	 * callback and either broadcast message 7 or post message 2.
	 */
	public final void getVidTicketAsync(IVidTicketCallback callback, boolean tryPreviousOnline) {
		if (tryPreviousOnline) {
			String tmpTicket = outlet.onGetVidTicketFromPhone();
			if (!TextUtils.isEmpty(tmpTicket)) {
				callback.onCallback(0, tmpTicket);
				return;
			}
		}
		if (registerCallbacks != null) {
			registerCallbacks.registerVidTicketCallback(callback);
		}

		if (!config.builder.isMainShark) {
			Logger3.i(TAG, "[shark_vid][shark_ipc] getVidTicketAsyn(), send MSG_REQUEST_MAINCHANNEL_REG_TICKET");

			// === request ticket register in main sharknet by work handler message
			workHandler.removeMessages(7);
			workHandler.sendEmptyMessage(7);
		}
		else {
			requestTicketRegister();
		}
	}

	/**
	 * Queues a plain send (not register, hello or TCP-first) before the guid check. On the main
	 * instance this also asks guidManager to check for a guid update, unless a sashimi with cmd 2
	 * is already in the batch.
	 */
	public final void sendShark(boolean isTcpChannel,
						  int sendType, long timeOut,
						  ArrayList<CSSashimi> csSashimis,
						  SendFinishListener callbacks) {
		SharkSend send = new SharkSend(sendType, false, false, false, timeOut,
				csSashimis, callbacks, 0);
			send.sentByTcp = isTcpChannel;

			enqueueSharkSend(send);

			boolean bNeedCheckGuid = config.builder.isMainShark;
		for (CSSashimi csSashimi : csSashimis) {
			// a guid update already travels in this shark, do not trigger another
			if (csSashimi.cmd == 2) {
				bNeedCheckGuid = false;
				Logger3.w(TAG, "[shark_guid_k] asyncSendShark(), donot trigger update guid for already exist in csSashimis!");
			}
		}
			if (bNeedCheckGuid) {
				guidManager.checkUpdateGuid(false, null);
			}
	}

	//============================================
	//================send logic===================
	//============================================

	public final void enqueueSharkSend(SharkSend send) {
		// Sends with no sashimis are dropped without a callback. Each queued sashimi is reported
		// with step 20 before message 1 is posted to drain the queue.
		if (send != null && send.csSashimis != null && send.csSashimis.size() > 0) {
			synchronized (waitingQueue) {
				waitingQueue.add(send);
				Logger3.i(TAG, "asyncSendShark() mSharkQueueWaiting.size(): " + waitingQueue.size());
			}
			for (CSSashimi temp : send.csSashimis) {
				if (temp == null) {
					continue;
				}
				config.httpChannel.reportStep(TAG, temp.cmd, temp.seqNo, temp, 20);
			}

			// Repeated posts are harmless: message 1 removes its other pending copies and drains
			// the whole queue at once.
			workHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Replaces any earlier ticket registration send, then asks message 20 with arg1 3 to submit
	 * it.
	 */
	public final void sendTicketRegister(ArrayList<CSSashimi> sashimis,
								   SharkNetwork.SendFinishListener callback) {
		this.ticketRegisterSend = new SharkSend(0, true, false, false, 0, sashimis, callback, 0);
		this.ticketRegisterSend.isTicketRegister = true;
		workHandler.obtainMessage(20, 3, 0, TICKET_REGISTER_TOKEN).sendToTarget();
	}

	/**
	 * Serializes a send into wire bytes, or returns null when it has no send or encoding fails. A
	 * hello is its single helloByte. Otherwise the current key is snapshotted into the send, a
	 * CSShark with a fresh 16-char nonce, the cached token and the current time is built, a
	 * SharkFin is attached when needed, and the result is wrapped by getSendBytesFromCSShark2.
	 */
	public final byte[] createSendBytes2(SharkSend send, boolean withTcpChannel, String guid, ISharkOutlet outlet) {
		if (send == null) {
			return null;
		}

		byte[] ret;

		if (send.isHello) {
			//如果是Hello，直接返回hello数据。
			ret = new byte[]{send.helloByte};
		} else {
			// The copy is kept on the send so the key-expiry check in handleOnFinish can tell
			// whether this key is still current.
			send.secretKey = keyManager.copySecretKey();

			Context context = Shark.getAppContext();
			SecretKey sessionKey = send.secretKey;
			ArrayList<CSSashimi> sashimis = send.csSashimis;
			boolean isMainshark = config.builder.isMainShark;
			CSShark cs = new CSShark();
			cs.seqNo = send.sharkSeq;
			cs.sashimis = sashimis;
			cs.nonce = RandomUtil.randomString(16);
			cs.token = tokenHolder.cachedKey;
			cs.timestamp = System.currentTimeMillis();

			// Without TCP, and for registration or TCP-first sends, a SharkFin is always attached;
			// lastSharkFin is only updated when TCP is on.
			if (!withTcpChannel || send.isGuidRegister || send.isTicketRegister || send.isTcpFirst) {
				Logger3.i(TAG, "[shark_v4][shark_fin] must take sharkfin: "
						+ "!isTcpChannel: " + !withTcpChannel
						+ " isGuid: " + send.isGuidRegister
						+ " isTicket: " + send.isTicketRegister
						+ " isTcpFirst: " + send.isTcpFirst);

				SharkFin shark_fin = buildSharkFin(context, false, sessionKey, guid, outlet, isMainshark);
				cs.shark_fin = shark_fin;

				if (withTcpChannel) {
					lastSharkFin = shark_fin;
					needSharkFin = false;
				}
				logSharkFin(shark_fin, "[shark_fin][must take]");
			} else if (!send.isHello) {
				// only take the sharkfin when it changed or the server asked for it
				SharkFin shark_fin = buildSharkFin(context, false, sessionKey, guid, outlet, isMainshark);

				// Field-by-field comparison with null-safe strings. Two null fins count as equal,
				// and vidTicket matches when both are null or ver and ticket agree.
				boolean isSharkFinEqual = (shark_fin == lastSharkFin)
						|| (shark_fin != null && lastSharkFin != null
						&& shark_fin.apn == lastSharkFin.apn
						&& shark_fin.authType == lastSharkFin.authType
						&& isStringEqual(shark_fin.guid, lastSharkFin.guid)
						&& isStringEqual(shark_fin.ext1, lastSharkFin.ext1)
						&& isStringEqual(shark_fin.sessionId, lastSharkFin.sessionId)
						&& shark_fin.buildno == lastSharkFin.buildno
						&& shark_fin.netType == lastSharkFin.netType
						&& shark_fin.accountId == lastSharkFin.accountId
						&& shark_fin.bootType == lastSharkFin.bootType
						&& isStringEqual(shark_fin.wsGuid, lastSharkFin.wsGuid)
						&& ((shark_fin.vidTicket == lastSharkFin.vidTicket)
						|| (shark_fin.vidTicket != null && lastSharkFin.vidTicket != null
						&& shark_fin.vidTicket.ver == lastSharkFin.vidTicket.ver
						&& isStringEqual(shark_fin.vidTicket.ticket, lastSharkFin.vidTicket.ticket))));


				if (!isSharkFinEqual) {
					Logger3.i(TAG, "[shark_v4][shark_fin] sharkfin changed, needed!");

					logSharkFin(lastSharkFin, "[shark_fin][last]");
					logSharkFin(shark_fin, "[shark_fin][cur]");

					cs.shark_fin = shark_fin;
					lastSharkFin = shark_fin;
					needSharkFin = false;
				} else {
					// Unchanged fin is still attached when a reply sashimi had retCode 3;
					// attaching it clears the flag again.
					if (this.needSharkFin) {
						Logger3.w(TAG, "[shark_w][shark_v4][shark_fin] mazu said need sharkfin!");
						logSharkFin(shark_fin, "[shark_fin][cur]");

						cs.shark_fin = shark_fin;
						lastSharkFin = shark_fin;
						needSharkFin = false;
					} else {
						Logger3.i(TAG, "[shark_v4][shark_fin] sharkfin unchanged, no need to take sharkfin");
					}
				}
			}

			// May return null if encoding, compression or encryption fails; the caller gets null
			// bytes in that case.
			ret = getSendBytesFromCSShark2(cs, guid, send);
		}

		Logger3.i(TAG, "createSendBytes()"
				+ ", isHello? " + send.isHello
				+ " sendData.length: " + (ret != null ? ret.length : -1));

		return ret;
	}

	/**
	 * Thin pass-through to the tracker's trackBatch; getSendBytesFromCSShark2 uses it with
	 * checkpoint 21 when no stored key exists.
	 */
	public final void reportSharkEvent(SharkSend send, int checkPoint, int checkPointInfo, int failCode) {
		config.httpChannel.trackBatch(TAG, checkPoint, send, checkPointInfo, failCode);
	}

	//============================================
	//================work methods=================
	//============================================
	final void onGuidInfoChange() {
		// Debounced: each call replaces the pending message 4, so bursts of changes lead to one
		// guid check about a second after the last one.
		Logger3.i(TAG, "[shark_guid] onGuidInfoChange(), send msg: MSG_CHECK_UPDATE_GUID in 1s");
		workHandler.removeMessages(4);
		workHandler.sendEmptyMessageDelayed(4, 1000);
	}

	/**
	 * Same debounce as onGuidInfoChange, for the ticket check through message 5.
	 */
	final void onVidInfoChange2() {
		Logger3.i(TAG, "[shark_vid] onVidInfoChange(), send msg: MSG_CHECK_UPDATE_TICKET in 1s");
		workHandler.removeMessages(5);
		workHandler.sendEmptyMessageDelayed(5, 1000);
	}

	/**
	 * Collapses repeated requests to one pending message 3; message 3 itself also ignores calls
	 * while a registration is marked running.
	 */
	final void requestGuidRegister() {
		workHandler.removeMessages(3);
		workHandler.sendEmptyMessage(3);
	}

	final void requestTicketRegister() {
		workHandler.removeMessages(2);
		workHandler.sendEmptyMessage(2);
	}

	/**
	 * Clones under the lock and reports outside it, so reporting does not hold up enqueueing; the
	 * queue is left unchanged.
	 */
	final void reportQueuedSharkSend(int failCode) {
		ArrayList<SharkSend> waitingQueueCopy;
		synchronized (waitingQueue) {
			waitingQueueCopy = (ArrayList<SharkSend>) waitingQueue.clone();
		}
		if (waitingQueueCopy != null && waitingQueueCopy.size() > 0) {
			for (SharkSend send : waitingQueueCopy) {
				reportSharkSend(send, failCode);
			}
		}
	}

	final void reportSharkSend(SharkSend send, int failCode) {
		if (send == null || send.csSashimis == null || send.csSashimis.size() <= 0) {
			return;
		}
		for (CSSashimi temp : send.csSashimis) {
			if (temp == null) {
				continue;
			}
			config.httpChannel.reportStep(TAG, temp.cmd, temp.seqNo, temp, failCode);
		}
	}

	/**
	 * Returns the removed send, or null when no send with that seq was in flight.
	 */
	final SharkSend removeSendingBySeqNo2(int sendSeqNo) {
		SharkSend sharkSend = null;
		Logger3.i(TAG, "removeSendingBySeqNo()，"
				+ " sharkSeq: " + sendSeqNo);
		synchronized (sendingMap) {
			sharkSend = sendingMap.remove(sendSeqNo);
		}
		return sharkSend;
	}

	/**
	 * Encodes the CSShark, builds the head with sharkVer 21, the guid, the algorithm and both
	 * sequence numbers, then compresses. The body is encrypted and HMAC-SHA256 signed with either
	 * the stored session key or a random key. Any exception gives null.
	 */
	private byte[] getSendBytesFromCSShark2(CSShark cs, String guid, SharkSend send) {
		try {
			byte[] jceBytes = JceStructUtil.jceStructToUTF8ByteArray(cs);
			if (jceBytes == null) {
				Logger3.e(TAG, "[shark_e][shark_req]getSendBytesFromCSShark(), jce encode CSShark failed");
				return null;
			}

			// Create CSSharkSkin
			CSSharkSkin skin = new CSSharkSkin();
			skin.head = new CSSharkHead();
			skin.head.sharkVer = 21;
			skin.head.guid = guid;
			skin.head.encrytedType = config.getSymmetricAlgorithm2();
			skin.head.seqNo = cs.seqNo;
			skin.head.refSeqNo = cs.refSequence;

			// compress
			byte[] body = CryptoUtil.compress(jceBytes, skin.head);
			if (body == null) {
				Logger3.e(TAG, "[shark_e][shark_req]getSendBytesFromCSShark(), compress failed");
				return null;
			}

			// A valid stored key sends only its sessionId; the server is expected to know the key
			// already, so no secret travels.
			if (SecretKey.isValid(send.secretKey)) {
				byte[] realKey = ByteUtil.stringToBytes(send.secretKey.randomKey);
				skin.secret = null;
				skin.head.sessionId = send.secretKey.sessionId;
				skin.body = CryptoUtil.encrypt(body, realKey, config.cryptor);
				skin.head.sign = RandomUtil.hmacSign(realKey, skin.body, "HmacSHA256", true);
				Logger3.d(TAG, "[secret_key_k][shark_0RTT]getSendBytesFromCSShark(), 使用本地已有的合法密钥对: " + send.secretKey);
			} else {
				// 本地无合法密钥对：随包带上加密后的randomKey
				Pair<String, byte[]> secretPair = keyManager.getSecretPair2(send);
				// Without a valid key, the random key from keyManager encrypts and signs, its
				// encrypted form goes in skin.secret, and sessionId stays null.
				String randomKey = secretPair.first;
				byte[] realKey = ByteUtil.stringToBytes(randomKey);
				skin.secret = secretPair.second;
				skin.head.sessionId = null;
				skin.body = CryptoUtil.encrypt(body, realKey, config.cryptor);
				skin.head.sign = RandomUtil.hmacSign(realKey, skin.body, "HmacSHA256", true);
				reportSharkEvent(send, 21, 0, 0);
				Logger3.i(TAG, "[secret_key_k][shark_0RTT]getSendBytesFromCSShark(), 本地无合法密钥对，本次使用动态生成的randomKey: "
						+ SecretKey.conv(randomKey) + "，sharkSeq: " + skin.head.seqNo);
			}


			Logger3.d(TAG, "[shark_req_k][secret_key_k][shark_cryptor_type][anti_replay]"
					+ " getSendBytesFromCSShark(), + csSharkSkin: "
					+ "\nhead.sharkVer\t\t: " + skin.head.sharkVer
					+ "\nhead.guid\t\t\t: " + skin.head.guid
					+ "\nhead.encrytedType\t: " + ((skin.head.encrytedType == 2 ? skin.head.encrytedType + "=SM4"
					: (skin.head.encrytedType == 1) ? skin.head.encrytedType + "=XXTea" : skin.head.encrytedType + ""))
					+ "\nhead.seqNo\t\t\t: " + skin.head.seqNo
					+ "\nhead.refSeqNo\t\t: " + skin.head.refSeqNo
					+ "\nhead.sign\t        : " + skin.head.sign
					+ "\ncsSharkSkin.body\t: " + (skin.body != null ? String.valueOf(skin.body.length) : "null")
					+ "\ncsSharkSkin.secret\t: " + (skin.secret != null ? String.valueOf(skin.secret.length) : "null")
					+ "\n----"
					+ "\nnonce              : " + cs.nonce
					+ "\ntoken              : " + cs.token
					+ "\ntimeStamp          : " + cs.timestamp
			);

			// The skin is encoded last, after the head fields and sign are set.
			return JceStructUtil.jceStructToUTF8ByteArray(skin);

		} catch (Throwable t) {
			Logger3.d(TAG, "[shark_e][shark_req]getSendBytesFromCSShark(), exception: " + t, t);
		}

		return null;
	}

	/**
	 * Returns null when there is no outlet. Both callers pass false for isEmplySessionID, so
	 * sessionId comes from the key, or "" when the key is null. authType is -1 unless the outlet
	 * supplies a custom root status.
	 */
	private SharkFin buildSharkFin(Context context, boolean isEmplySessionID, SecretKey sessionKey,
									String guid, ISharkOutlet outlet, boolean isMainshark) {
		if (outlet == null) {
			return null;
		}

		SharkFin sharkFin = new SharkFin();
		String sessionID = ("");
		if (sessionKey != null) {
			sessionID = sessionKey.sessionId;
		}
		sharkFin.sessionId = (isEmplySessionID ? "" : sessionID);
		sharkFin.buildno = outlet.onGetBuildNo();
		sharkFin.apn = NetworkUtil3.getCarrierCode(context);
		sharkFin.netType = NetworkUtil3.getPhoneModelType(context);
		if (outlet.useCustomRootStatus()) {
			sharkFin.authType = outlet.onGetCustomRootStatus();
		} else {
			sharkFin.authType = -1;
		}
		sharkFin.guid = guid;
		sharkFin.accountId = outlet.onGetAccountId();
		sharkFin.bootType = outlet.onGetBootType();
		sharkFin.wsGuid = outlet.onGetWSGuid();

		sharkFin.vidTicket = vidManager.buildTicketRequest();

			// fin.u format: [b|f][pid]
			if (processTag == null) {
				String prefix = isMainshark ? "b" : "f";
				processTag = prefix + android.os.Process.myPid();
			}
			sharkFin.ext1 = processTag;

		return sharkFin;
	}

	/**
	 * The first non-null reply sashimi with retCode 3 sets needSharkFin and stops the scan;
	 * otherwise the flag is left as it was.
	 */
	final void markNeedSharkFin(ArrayList<SCSashimi> scSashimis) {
		if (scSashimis == null || scSashimis.size() <= 0) {
			return;
		}

		for (SCSashimi temp : scSashimis) {
			if (temp == null) {
				continue;
			}
			if (temp.retCode == 3) {
				Logger3.i(TAG, "[shark_v4][shark_fin]mazu said need sharkfin, "
						+ "cmdId: " + temp.cmd + " CSSashimi.seqNo: " + temp.refSeqNo
						+ " SCSashimi.seqNo: " + temp.seqNo);
				needSharkFin = true;
				break;
			}
		}
	}

	/**
	 * Checks the reply step by step and records the first failure code in result. Empty body gives
	 * -1800, an undecodable skin -2300, a missing head -2200, and a non-zero skinCode is returned
	 * as is. An invalid parsed secret gives -2000, no key on a non-push -1900, a failed decrypt or
	 * decompress -600, a bad SCShark -2400, an empty body -2100, and an exception -2500.
	 */
	final RespParseResult parseRespData2(byte[] respData) {
		RespParseResult result = new RespParseResult();

		try {
			// 1.check point: data empty??
			if (respData == null || respData.length == 0) {
				Logger3.e(TAG, "[shark_e]parseRespData(), respData is empty: " + respData);
				result.retCode = -1800;
				return result;
			}
			// 2.check point: data decode??
			SCSharkSkin scShark1Skin = new SCSharkSkin();
			scShark1Skin = JceStructUtil.getJceStructInner(respData, scShark1Skin, false);
			if (scShark1Skin == null) {
				Logger3.e(TAG, "[shark_e]parseRespData(), decode SCSharkSkin failed");
				result.retCode = -2300;
				return result;
			}
			// 3.check point: headInfo null??
			SCSharkHead headInfo = scShark1Skin.head;
			if (headInfo == null) {
				Logger3.e(TAG, "[shark_e]parseRespData(), scSharkSkin.head == null");
				result.retCode = -2200;
				return result;
			}

			Logger3.i(TAG, "[shark_resp][secret_key_k]parseRespData(), "
					+ "\nhead.refSeqNo      : " + headInfo.refSeqNo
					+ "\nhead.seqNo         : " + headInfo.seqNo
					+ "\nhead.skinCode      : " + headInfo.skinCode
					+ "\nhead.flag in binary: " + Integer.toBinaryString(headInfo.flag)
					+ "\nsecret             : " + (scShark1Skin.secret != null ? String.valueOf(scShark1Skin.secret.length) : "null")
					+ "\nbody               : " + (scShark1Skin.body != null ? String.valueOf(scShark1Skin.body.length) : "null")
			);

			boolean isPush = false;
			// refSeqNo 0 answers no request; only such a push may pass without any valid key.
			if (headInfo.refSeqNo == 0) {
				isPush = true;
			}
			result.refSeqNo = headInfo.refSeqNo;
			// Matching happens before the skinCode check, so handleOnFinish gets the send and
			// refSeqNo even on package-level errors.
			result.matchedSend = findSharkSendBySeqNo(headInfo.refSeqNo);
			// 4.check point: skinCode para??
			if (headInfo.skinCode != 0) {
				//包裹级别的错误
				Logger3.e(TAG, "[shark_e]parseRespData(), scSharkSkin.head.skinCode: " + headInfo.skinCode
						+ ", SCSharkHead.refSeqNo: " + headInfo.refSeqNo);
				// A skinCode equal to MSDK_SKIN_CODE_SECRET_EXPIRE also sets keyExpired, which
				// sends handleOnFinish into its clear-and-resend path.
				result.retCode = headInfo.skinCode;
				if (headInfo.skinCode == MSDK_SKIN_CODE_SECRET_EXPIRE) {
					result.keyExpired = true;
				}
				return result;
			}

			// The key that encrypted the matched request is preferred over the current global key.
			SecretKey currSecretKey = null;
			if (result.matchedSend != null) {
				currSecretKey = result.matchedSend.secretKey;
			}
			byte[] secret = scShark1Skin.secret;
			// 5.check point: secret合法性
			if (secret != null && secret.length > 0) { // 来自服务器的secret是空的话，走之前保存的key
				// 用非空的secret生成新的密钥对
				currSecretKey = keyManager.parseSCSecret2(secret, currSecretKey);
				// parseSCSecret2 turns the returned secret into a key pair; an invalid result
				// stops parsing.
				if (!SecretKey.isValid(currSecretKey)) {
					Logger3.w(TAG, "[shark_e][secret_key_k][shark_0RTT]parseRespData(), "
							+ "从返回的非空secret解析出非法密钥对: "
							+ currSecretKey
							+ ", SCSharkHead.refSeqNo: " + headInfo.refSeqNo);
					result.retCode = -2000;
					return result;
				} else {
					Logger3.i(TAG, "[secret_key_k][shark_0RTT]parseRespData(), "
							+ "从返回的非空secret解析出合法密钥对: "
							+ currSecretKey
							+ ", SCSharkHead.refSeqNo: " + headInfo.refSeqNo
							+ " on thread: " + Thread.currentThread().getId());
				}
			} else {
				// --------- use existing key ------------
				if (currSecretKey == null) {
					// With no matched request, the current key is used.
					currSecretKey = keyManager.copySecretKey();
				}

				if (SecretKey.isValid(currSecretKey)) {
					Logger3.i(TAG, "[secret_key_k][shark_0RTT]parseRespData(), "
							+ "使用本地已有的合法密钥对: " + currSecretKey
							+ ", SCSharkHead.refSeqNo: " + headInfo.refSeqNo);
				} else { // 本地无现存的合法密钥时
					// A non-push reply without a returned secret and without a valid local key
					// cannot be decrypted, so parsing stops here.
					if (!isPush) {
						Logger3.e(TAG, "[shark_e][secret_key_k][shark_0RTT]parseRespData(), "
								+ "非push且本地无合法密钥对， "
								+ "回包的secret字段不应为空。本地密钥对: "
								+ currSecretKey
								+ ", SCSharkHead.refSeqNo: " + headInfo.refSeqNo);
						result.retCode = -1900;
						return result;
					} else {
						Logger3.w(TAG, "[shark_w][secret_key_k][shark_0RTT]parseRespData(), "
								+ "回包为空的secret且本地无合法密钥对，但这是个push，放过。本地密钥对: "
								+ currSecretKey
								+ ", SCSharkHead.refSeqNo: " + headInfo.refSeqNo);
					}
				}
			}

			// If this is a push with no valid key and an encrypted body, currSecretKey.randomKey
			// may be empty or currSecretKey null; the catch below then turns any exception into
			// -2500.
			byte[] body = scShark1Skin.body;
			if (body != null && body.length != 0) {
				// 6. decrypt and decompress
				Shark.getAppContext();
				ISharkCryptor cryptor = config.cryptor;
				byte[] realKey = ByteUtil.stringToBytes(currSecretKey.randomKey);
				int flag = headInfo.flag;
				byte[] data1 = null;
				if (body != null && body.length != 0) {
					// flag bit 2 set means the body is already plain, and bit 1 set means it is
					// not compressed. Example: flag 0 decrypts then inflates, flag 3 uses the body
					// as is, flag 1 only decrypts.
					if ((flag & 2) == 0) {
						body = cryptor.decrypt(body, realKey);
					}
					if (body != null && body.length != 0) {
						if ((flag & 1) == 0) {
							byte[] unzipped = com.tencent.tmf.profile.cache.DeflateCodec.decompress(body);
							if (unzipped != null && unzipped.length != 0) {
								data1 = unzipped;
							} else {
								Logger3.w("DataHelper", "[shark_w]decryptAndDecompress(), decompress failed!");
							}
						} else {
							data1 = body;
						}
					} else {
						Logger3.w("DataHelper", "[shark_w]decryptAndDecompress(), decrypt failed!");
					}
				} else {
					Logger3.w("DataHelper", "[shark_w]decryptAndDecompress(), null or empty data: " + body);
				}
				// data1 stays null after a decrypt or decompress failure, so both failures share
				// code -600.
				if (data1 == null || data1.length <= 0) {
					result.retCode = -600;
					return result;
				}

				// 7. get scShark
				SCShark scShark = new SCShark();
				scShark = JceStructUtil.getJceStructInner(data1, scShark, false);
				if (scShark == null) {
					result.retCode = -2400;
					return result;
				}

				result.retCode = 0;
				result.scShark = scShark;
			} else {
				if (secret != null && secret.length > 0) {
					Logger3.w(TAG, "[shark_w]parseRespData(), SCSharkSkin.body为空，secret非空, body: " + body);
				} else {
					Logger3.e(TAG, "[shark_e]parseRespData(), SCSharkSkin.body和SCSharkSkin.secret都是空的，非法数据！");
				}
				// No body means no SCShark, even when a secret came back.
				result.retCode = -2100;
			}

		} catch (Exception t) {
			// Catches Exception, not Throwable, so errors such as OutOfMemoryError still
			// propagate.
			Logger3.f(TAG, "[shark_e]parseRespData(), exception: " + t, t);
			result.retCode = -2500;
		}

		return result;
	}

	/**
	 * The registration sends are checked first because they are kept in their own fields; any
	 * other seq goes to sendingMap, and null means no match.
	 */
	private SharkSend findSharkSendBySeqNo(int seqNo2) {
		SharkSend findSend = null;
		if (guidRegisterSend != null && guidRegisterSend.sharkSeq == seqNo2) {
			findSend = guidRegisterSend;
		} else if (ticketRegisterSend != null && ticketRegisterSend.sharkSeq == seqNo2) {
			findSend = ticketRegisterSend;
		} else {
			synchronized (sendingMap) {
				findSend = sendingMap.get(seqNo2);
			}
		}
		return findSend;
	}

	/**
	 * Value of head.skinCode that parseRespData2 treats as an expired key.
	 */
	static final int MSDK_SKIN_CODE_SECRET_EXPIRE = 2;

    /**
     * 找到匹配签入对象的一个subRequest
     */
    private CSSashimi findCsSashimiBySeqNo(ArrayList<CSSashimi> sashimis, int csSashimiRefseq) {
        if (null == sashimis) {
            return null;
        }

        CSSashimi sashimi = null;
        Iterator<CSSashimi> it = sashimis.iterator();
        while (it.hasNext()) {
            sashimi = it.next();
            if (sashimi.seqNo == csSashimiRefseq) {
                break;
            }
            sashimi = null;
        }
        return sashimi;
    }

	/**
	 * Completes a send. It first cancels its timeout and drops it from sendingMap. On success,
	 * response sashimis with retCode 72 whose request is found are resent, and the rest go to the
	 * listener. In any other case the listener gets the code and aftSashimis unchanged. Listener
	 * exceptions are logged, not thrown.
	 */
	final void handleSharkSendFinish2(boolean isTcpChannel, SharkSend send,
									  int retCodeOfResp, int resSequenceForManyCall,
									  ArrayList<SCSashimi> aftSashimis) {
		if (send == null) {
			return;
		}

		// Removal happens before the callback, so a late timeout or a duplicate reply no longer
		// finds the send.
		try {
			//移除超时等待任务
			timeoutHandler.removeMessages(1, send);

			// 从正在发送中移除
			removeSendingBySeqNo2(send.sharkSeq);

			// 通知
			if (retCodeOfResp == 0 && aftSashimis != null) {
				// The send is reused: its request list is cut down to the sashimis being resent,
				// and the replies to the others are delivered now.
				ArrayList<CSSashimi> toResendList = new ArrayList<CSSashimi>();
				ArrayList<SCSashimi> remainList = new ArrayList<SCSashimi>();

				for (SCSashimi aftSashimi : aftSashimis) {
					if (aftSashimi == null) {
						continue;
					}

					CSSashimi toResend;
					// Resends only while retryCount is at most 1, so a send can be resent this way
					// twice. Example: retryCount 0 → 1 on the first 72, 1 → 2 on the second, and a
					// third 72 reply is delivered to the listener as is.
					if (aftSashimi.retCode == 72
							&& CryptoUtil.isResp(aftSashimi)
							&& send.retryCount <= 1) {
						toResend = findCsSashimiBySeqNo(send.csSashimis, aftSashimi.refSeqNo);
					} else {
						toResend = null;
					}
					if (toResend != null) {
						Logger3.i(TAG, "[anti_replay] handleSharkSendFinish(), need token and resend, cmdId: " + aftSashimi.cmd
							+ " csSashimi.seqNo: " + toResend.seqNo);

						toResendList.add(toResend);
						config.httpChannel.reportStep(TAG, toResend.cmd, toResend.seqNo, toResend, 60);
						continue;
					}
					remainList.add(aftSashimi);
				}

				// retryCount rises by one per round, however many sashimis are resent in it.
				if (toResendList.size() > 0) {
					send.retryCount++;
					send.csSashimis = toResendList; // 重发这里面的sashimi，其他sashimi回包

					// Registration sends go back through message 20 with their kind in arg1;
					// ordinary sends go back to the waiting queue.
					if (send.isGuidRegister) {
						workHandler.obtainMessage(20, 2, 0, GUID_REGISTER_TOKEN)
								.sendToTarget();
					} else if (send.isTicketRegister) {
						workHandler.obtainMessage(20, 3, 0, TICKET_REGISTER_TOKEN)
								.sendToTarget();
					} else {
						enqueueSharkSend(send);
					}
				}

				// If every response was resent, the listener is not called this round and hears
				// from the resend.
				if (remainList.size() > 0 && send.sendCallbackHolder != null) {
					send.sendCallbackHolder.onSendFinished(isTcpChannel, retCodeOfResp, resSequenceForManyCall, remainList);
				}
			} else {
				// 其他情形直接回调
				if (send.sendCallbackHolder != null) {
					// On failure aftSashimis is usually null, so listeners must handle a null
					// list.
					send.sendCallbackHolder.onSendFinished(isTcpChannel, retCodeOfResp,
							resSequenceForManyCall, aftSashimis);
				}
			}
		} catch (Exception t) {
			Logger3.d(TAG, "[shark_e]handleSharkSendFinish(), exception: ", t);
		}
	}

	/**
	 * Takes sendingMap, and with isTcpOff also the waiting queue, out under their locks before
	 * calling back, so listeners run without either lock held.
	 */
	final void handleBatchError2(boolean isTcpChannel, int retCode, boolean isTcpOff) {
		Logger3.w(TAG, "[shark_w]handleBatchError(), retCode: " + retCode);

		ArrayList<SharkSend> failSendList = new ArrayList<SharkNetwork.SharkSend>();
		synchronized (sendingMap) {
			Logger3.i(TAG, "onSharkVipError(), callback failed for all sending: " + sendingMap.keySet());
			failSendList.addAll(sendingMap.values());
			sendingMap.clear();
		}

		// Only failed guid or ticket registration passes true here: with registration failed,
		// queued sends cannot proceed either.
		if (isTcpOff) {
			synchronized (waitingQueue) {
				Logger3.i(TAG, "onSharkVipError(), callback failed for mSharkQueueWaiting: " + waitingQueue.size());
				failSendList.addAll(waitingQueue);
				waitingQueue.clear();
			}
		}
		// 开始回调
		if (failSendList.size() > 0) {
			for (SharkSend send : failSendList) {
				handleSharkSendFinish2(isTcpChannel, send, retCode, 0, null);
			}
		}
	}

	/**
	 * The timeout check runs as a SharkSendTimeoutTask on the shared thread pool, off the timeout
	 * handler's thread.
	 */
	final void onTimeout(final SharkSend send) {
		if (send != null) {
			Logger3.i(TAG, "onTimeout(), will check timeout for sharkSend with seqNoTag: " + send.sharkSeq);

			ThreadPoolUtil.addTask(new SharkSendTimeoutTask(this, send), "onTimeout");

		}
	}

	/**
	 * Returns true for any one-byte body, even when no send matches, so the caller stops
	 * processing it. The byte is mapped to a seq by the tracker's getType; a negative value or a
	 * missing send finishes nothing.
	 */
	final boolean handleHelloResp(byte[] respData) {
		boolean isHello = ((respData != null) && (respData.length == 1));
		if (!isHello) {
			return false;
		}

		// Heart beat response
		byte bRet = respData[0];
		int refSeqNo = config.httpChannel.getType(bRet);
		if (refSeqNo >= 0) {
			SharkSend send = null;
			synchronized (sendingMap) {
				send = sendingMap.get(refSeqNo);
			}

			if (send != null) {
				handleSharkSendFinish2(true, send, 0,
						0, null);
			}
		}
		return true;
	}

	/**
	 * Splits a reply: responses are returned for the pending send, pushes go to onPushResp, and
	 * everything else to onGiftResp, all with the SCShark seqNo. Null entries are skipped and a
	 * null list gives null.
	 */
	final ArrayList<SCSashimi> dispatchPushRemainResp2(boolean isTcpChannel, SCShark scShark, ArrayList<SCSashimi> scSashimis) {
		if (scSashimis == null) {
			return null;
		}

		ArrayList<SCSashimi> remainList = new ArrayList<SCSashimi>();

		final int allSize = scSashimis.size();

		for (int i = 0; i < allSize; i++) {
			SCSashimi temp = scSashimis.get(i);
			if (temp == null) {
				continue;
			}

			String cmdDesc;
			boolean isResp = CryptoUtil.isResp(temp);
			boolean isPush = CryptoUtil.isPush(temp);

			if (isResp) {
				cmdDesc = "[resp]";
			} else if (isPush) {
				cmdDesc = "[push]";
			} else {
				cmdDesc = "[gift]";
			}

			Logger3.i(TAG, "dispatchPushRemainResp(), [" + (i + 1) + "/" + allSize + "]"
							+ cmdDesc
							+ " SCShark.seqNo: " + scShark.seqNo
							+ " SCSashimi.refSeqNo: " + temp.refSeqNo
							+ " SCSashimi.seqNo: " + temp.seqNo
							+ " cmd: " + temp.cmd
							+ " retCode: " + temp.retCode
							+ " dataRetCode: " + temp.dataRetCode
							+ " data.length: " + (temp.data != null ? temp.data.length : 0)
			);

			if (isResp) {
				remainList.add(temp);
			} else {
				// 1.push
				if (isPush) {
					pushListener.onPushResp(isTcpChannel, scShark.seqNo, temp);
				}
				// 2.gift
				else {
					pushListener.onGiftResp(isTcpChannel, scShark.seqNo, temp);
				}
			}
		}

		return remainList;
	}

	/**
	 * Null-safe equality: two nulls are equal, one null is not.
	 */
	private static boolean isStringEqual(String s1, String s2) {
		return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
	}

	private static void logSharkFin(SharkFin curr, String logTag) {
		String msg;
		if (curr == null) {
			msg = "[shark_v4][shark_fin]" + logTag + ": sharkfin is null";
		} else {
			msg = "[shark_v4][shark_fin]" + logTag
					+ "\nsharkfin.buildno\t: " + curr.buildno
					+ "\nsharkfin.apn\t\t: " + curr.apn
					+ "\nsharkfin.netType\t: " + curr.netType
					+ "\nsharkfin.authType\t: " + curr.authType
					+ "\nsharkfin.guid\t\t: " + curr.guid
					+ "\nsharkfin.ext1\t\t: " + curr.ext1
					+ "\nsharkfin.accountId\t: " + curr.accountId
					+ "\nsharkfin.bootType\t: " + curr.bootType
					+ "\nsharkfin.wsGuid\t: " + curr.wsGuid
					+ "\nsharkfin.vidTicket\t: " + (curr.vidTicket == null ?
					"null" :
					"{ver=" + curr.vidTicket.ver + ", ticket=" + curr.vidTicket.ticket + "}");
		}

		Logger3.i(TAG, msg);
	}

	/**
	 * Does nothing for a null or empty batch; otherwise transmission runs as a SharkTcpSendTask on
	 * runPool. isTcpChannel is not passed on.
	 */
	void submitSharkSend(boolean isTcpChannel, final SharkSend send) {
		if (send != null) {
			final ArrayList<CSSashimi> csSashimis = send.csSashimis;
			if (csSashimis != null && csSashimis.size() != 0) {
				Logger3.i(TAG, "submitSharkSend(), sharkSend.sharkSeq: " + send.sharkSeq);
				runPool.submit(new SharkTcpSendTask(this, "submitSharkSend", csSashimis, send));
			}
		}
	}

	/**
	 * Success restarts draining the queue. Failure shifts the code away from zero by 800000000 and
	 * fails both in-flight and queued sends. Example: 5 → 800000005, -5 → -800000005.
	 */
	void onGuidRegisterResult(int retCode) {
		if (retCode == 0) {
			Logger3.i(TAG, "[shark_guid][shark_ipc] onGuidRegisterResult(), succ, send MSG_SHARK_SEND");
			workHandler.sendEmptyMessage(1);
		} else {
			int newRetCode;
			if (retCode > 0) {
				newRetCode = Math.abs(-800000000) + retCode;
			} else {
				newRetCode = -800000000 + retCode;
			}
			Logger3.w(TAG, "[shark_guid][shark_ipc] onGuidRegisterResult(), retCode: " + newRetCode);
			handleBatchError2(false, newRetCode, true);
		}
	}

	/**
	 * Same shift with 600000000 (example: -3 → -600000003). The failure only fails sends when vid
	 * block mode is on; otherwise queued sends stay queued.
	 */
	void onTicketRegisterResult(int retCode) {
		if (retCode == 0) {
			Logger3.i(TAG, "[shark_vid][shark_ipc] onTicketRegisterResult(), succ, send MSG_SHARK_SEND");
			workHandler.sendEmptyMessage(1);
		} else {
			int newRetCode;
			if (retCode > 0) {
				newRetCode = Math.abs(-600000000) + retCode;
			} else {
				newRetCode = -600000000 + retCode;
			}
			Logger3.w(TAG, "[shark_vid][shark_ipc] onTicketRegisterResult(), retCode: " + newRetCode);
			if (vidManager.isVidInBlockMode()) {
				handleBatchError2(false, newRetCode, true);
			}
		}
	}

	/**
	 * Runs the numbered work steps. Network-heavy ones (2 to 5) are handed to runPool; broadcasts
	 * and queue moves run on the handler itself.
	 */
	final class WorkHandler extends NamedHandler {
		public WorkHandler(Looper looper) {
			super(looper, "SharkNetwork-WorkHandler");
		}

		@Override
		public final void handleTask(Message message) {
			// Message 1 drains the waiting queue, unless a guid or a needed vid ticket must be
			// fetched first.
			switch (message.what) {
				case 1: {
					Logger3.i(TAG, "MSG_SHARK_SEND");
					workHandler.removeMessages(1);
					// Queued sends stay in the queue while the guid is fetched;
					// GuidRegisterCallback is expected to post message 1 again.
					if (guidManager.hasNoGuid()) {
						Logger3.w(TAG, "[shark_guid] MSG_SHARK_SEND, without guid, handleOnNeedGuid()");
						reportQueuedSharkSend(23);
						getGuidAsync(new GuidRegisterCallback(SharkNetwork.this), false);
						return;
					}
					// In vid block mode a missing ticket holds the queue the same way; outside
					// block mode sends go out without one.
					if (vidManager.isVidInBlockMode() && vidManager.needsRegister()) {
						Logger3.w(TAG, "[shark_vid] MSG_SHARK_SEND, without vid ticket, handleOnNeedVidTicket()");
						reportQueuedSharkSend(25);
						getVidTicketAsync(new VidTicketRegisterCallback(SharkNetwork.this), false);
						return;
					}
					ArrayList<SharkSend> sendList;
					// Copy and clear under the lock, so sends queued during submission wait for
					// the next message 1.
					synchronized (waitingQueue) {
						if (waitingQueue.size() <= 0) {
							return;
						}
						sendList = (ArrayList<SharkSend>) waitingQueue.clone();
						waitingQueue.clear();
					}
					for (SharkSend send : sendList) {
						if (send == null) {
							continue;
						}
						if (send.isHello) {
							submitSharkSend(false, send);
							continue;
						}
						submitSharkSend(true, send);
					}
					break;
				}
				case 2: {
					Logger3.d(TAG, "[shark_vid]handle MSG_SHARK_REG_TICKET");
					runPool.submit(new SafeTask() {
						@Override
						public final void runSafely() {
							// While a ticket registration is marked in progress, further requests
							// are dropped until TimeUtil2.isExpired reports the start time old
							// enough. A callback that never arrives therefore cannot block
							// registration for good.
							if (ticketRegistering && !TimeUtil2.isExpired(System.currentTimeMillis(), ticketRegisterStartMillis, 3)) {
								Logger3.w(TAG, "[shark_vid]registering ticket, ignore, millis since start reg: "
										+ (System.currentTimeMillis() - ticketRegisterStartMillis));
								return;
							}
							// The start time is set before the work begins; the callback clears
							// ticketRegistering on every finish path, including the unsupported
							// and not-needed ones.
							ticketRegistering = true;
							ticketRegisterStartMillis = System.currentTimeMillis();
							VidManager vidManager = SharkNetwork.this.vidManager;
							VidManager.TicketCallback callback = vidManager.new TicketCallback() {
								@Override
								public final void onResult(int retCode, String ticket) {
									ticketRegistering = false;
									onTicketRegisterResult(retCode);
								}
							};
							// Three outcomes: vid unsupported finishes with -22, an existing
							// ticket finishes with it and code 0, and otherwise a ticket fetch is
							// sent.
							if (!vidManager.sharkHelper.outlet.isSupportVid()) {
								Logger3.w("VidManagerV2", "[shark_w][shark_vid_p]checkUpdateTicket(), not support vid!");
								callback.finish(-22, null);
							} else if (!vidManager.needsRegister()) {
								Logger3.i("VidManagerV2", "[shark_vid]registerTicket(), not necessary, mMyTicket: " + vidManager.myTicket);
								callback.finish(0, vidManager.myTicket);
							} else {
								Logger3.i("VidManagerV2", "[shark][shark_vid]registerTicket()");
								vidManager.fetchTicket2(vidManager.buildVidStruct(vidManager.sharkHelper.outlet.onGetRealInfoOfGuid(), 0), callback);
							}
						}
					});
					break;
				}
				case 3: {
					Logger3.i(TAG, "[shark_guid_d]handle MSG_SHARK_REG_GUID");
					runPool.submit(new SafeTask() {
						@Override
						public final void runSafely() {
							if (guidRegistering && !TimeUtil2.isExpired(System.currentTimeMillis(), guidRegisterStartMillis, 3)) {
								Logger3.w(TAG, "[shark_guid_d]registering guid, ignore, millis since start reg: "
										+ (System.currentTimeMillis() - guidRegisterStartMillis));
								return;
							}
							guidRegistering = true;
							guidRegisterStartMillis = System.currentTimeMillis();
							GuidManager guidManager = SharkNetwork.this.guidManager;
							GuidManager.GuidCallback callback = new GuidManager.GuidCallback() {
								@Override
								public final void onGuidFinish(int seqNo, int cmd, int retCode, String guid) {
									// The raw code is mapped through ESharkCode before it is
									// broadcast, passed to onGuidRegisterResult and reported, so
									// all three see the same value.
									int sharkRet = ESharkCode.getSharkRet(retCode);
									Logger3.i(TAG, "[shark_guid_d]onGuidFinish(), send broadcast, retCode: " + sharkRet);
									guidRegistering = false;
									Context context = mContext;
									String sharkPkg = config.builder.sharkPkg;
									try {
										String action = String.format("action.guid.got:%s", context.getPackageName());
										Intent intent = new Intent(action);
										intent.putExtra("k.s.p", sharkPkg);
										intent.putExtra("k.rc", sharkRet);
										intent.putExtra("k.g", guid);
										context.sendBroadcast(intent, Shark.getPermissionString());
									} catch (Throwable t) {
										Logger3.d("GuidManager", "[shark_w][shark_guid][shark_ipc]broadcastGuidGot(): " + t, t);
									}
									// Runs after the broadcast, so other instances hear the result
									// before local sends are resumed or failed.
									onGuidRegisterResult(sharkRet);
									config.httpChannel.reportResult(TAG, cmd, seqNo, 62, sharkRet);
									config.httpChannel.finishTrack(seqNo, true);
								}
							};
							Logger3.i("GuidManager", "[shark_kp][shark_guid]registerGuid()");
							// An existing guid finishes at once with seq 0, cmd 1 and code 0,
							// still broadcasting and resuming the queue.
							if (!guidManager.needRegisterGuid()) {
								Logger3.i("GuidManager", "[shark_guid]registerGuid(), not necessary, mGuid: " + guidManager.mGuid);
								callback.onGuidFinish(0, 1, 0, guidManager.mGuid);
							} else {
								CSRegist regist = GuidManager.buildCSRegist(guidManager.sharkNetwork.outlet);
								CSSashimi sashimi = new CSSashimi();
								int seqNo = SeqNoGenerator.getSashimiInstance().nextId();
								sashimi.seqNo = seqNo;
								sashimi.cmd = 1;
								sashimi.data = JceStructUtil.jceStructToUTF8ByteArray(regist);
								if (sashimi.data == null) {
									Logger3.w("GuidManager", "[shark_w][shark_guid]registerGuid(), jceStruct2DataForSend failed");
									callback.onGuidFinish(seqNo, 1, -20001500, null);
								} else {
									Logger3.i("GuidManager", "[shark_guid]registerGuid(), cur info: " + GuidManager.registToString(regist));
									ArrayList<CSSashimi> sashimis = new ArrayList<>();
									sashimis.add(sashimi);
									guidManager.sharkNetwork.config.httpChannel.beginTrack(sashimi.seqNo, 1, -1L, null);
									SharkNetwork network = guidManager.sharkNetwork;
									SendFinishListener listener = guidManager.createRegisterListener(callback, seqNo, regist);
									// The registration send is kept in guidRegisterSend, not in
									// the waiting queue, and message 20 with arg1 2 submits it.
									network.guidRegisterSend = new SharkSend(0, true, false, false, 0L, sashimis, listener, 0L);
									network.guidRegisterSend.isGuidRegister = true;
									network.workHandler.obtainMessage(20, 2, 0, GUID_REGISTER_TOKEN).sendToTarget();
								}
							}
						}
					});
					break;
				}
				// Messages 4 and 5 are the debounced targets of onGuidInfoChange and
				// onVidInfoChange2; both checks run on runPool with force set.
				case 4: {
					runPool.submit(new SafeTask() {
						@Override
						public final void runSafely() {
							Logger3.i(TAG, "[shark_guid]deal msg: MSG_CHECK_UPDATE_GUID");
							guidManager.checkUpdateGuid(true, null);
						}
					});
					break;
				}
				case 5: {
					runPool.submit(new SafeTask() {
						@Override
						public final void runSafely() {
							Logger3.i(TAG, "[shark_vid]deal msg: MSG_CHECK_UPDATE_TICKET");
							vidManager.checkUpdateTicket2(true, false, 0);
						}
					});
					break;
				}
				// Messages 6 to 8 only broadcast a request within this package, carrying sharkPkg;
				// the main instance handles them and answers with its own broadcast.
				case 6: {
					Context context = mContext;
					String sharkPkg = config.builder.sharkPkg;
					try {
						Logger3.i("GuidManager", "[shark_guid][shark_ipc]requestMainChannelRegisterGuid()");
						String action = String.format("action.reg.guid:%s", context.getPackageName());
						Intent intent = new Intent(action);
						intent.setPackage(context.getPackageName());
						intent.putExtra("k.s.p", sharkPkg);
						context.sendBroadcast(intent, Shark.getPermissionString());
					} catch (Throwable t) {
						Logger3.d("GuidManager", "[shark_e][shark_guid][shark_ipc]requestMainChannelRegisterGuid(): " + t, t);
					}
					break;
				}
				case 7: {
					Context context = mContext;
					String sharkPkg = config.builder.sharkPkg;
					try {
						Logger3.i("VidManagerV2", "[shark_vid][shark_ipc]requestMainChannelRegisterTicket()");
						String action = String.format("action.reg.tk:%s", context.getPackageName());
						Intent intent = new Intent(action);
						intent.setPackage(context.getPackageName());
						intent.putExtra("k.s.p", sharkPkg);
						context.sendBroadcast(intent, Shark.getPermissionString());
					} catch (Throwable t) {
						Logger3.d("VidManagerV2", "[shark_e][shark_vid][shark_ipc]requestMainChannelRegisterTicket(): " + t, t);
					}
					break;
				}
				case 8: {
					Context context = mContext;
					String sharkPkg = config.builder.sharkPkg;
					try {
						Logger3.i("VidManagerV2", "[shark_vid][shark_ipc]requestMainChannelRegisterTicket()");
						String action = String.format("action.get.vid:%s", context.getPackageName());
						Intent intent = new Intent(action);
						intent.setPackage(context.getPackageName());
						intent.putExtra("k.s.p", sharkPkg);
						context.sendBroadcast(intent, Shark.getPermissionString());
					} catch (Throwable t) {
						Logger3.d("VidManagerV2", "[shark_e][shark_vid][shark_ipc]requestMainChannelRegisterTicket(): " + t, t);
					}
					break;
				}
				// Message 10 copies the guid and ticket from phone storage to the SD card when
				// only the phone has them, then forces both update checks.
				case 10: {
					Logger3.d(TAG, "[shark_guid][shark_vid]deal msg: MSG_CHECK_UPDATE");
					String guidFromPhone = outlet.onGetGuidFromPhone();
					String guidFromSdCard = outlet.onGetGuidFromSdCard();
					Logger3.i(TAG, "[shark_guid][check update]  fromPhone: " + guidFromPhone + " fromSDCard: " + guidFromSdCard);
					// When both values exist and differ, nothing is saved; the forced checks below
					// still run.
					if (TextUtils.isEmpty(guidFromPhone) || TextUtils.isEmpty(guidFromSdCard) || guidFromPhone.equals(guidFromSdCard)) {
						if (!TextUtils.isEmpty(guidFromPhone) && TextUtils.isEmpty(guidFromSdCard)) {
							Logger3.i(TAG, "[shark_guid][check update]  sdcard permission granted, save guid to sdcard");
							outlet.onSaveGuidToSdCard(guidFromPhone, false);
						} else {
							Logger3.i(TAG, "[shark_guid][check update]  do nothing");
						}
					}
					String ticketFromPhone = outlet.onGetVidTicketFromPhone();
					String ticketFromSdCard = outlet.onGetVidTicketFromSdCard();
					Logger3.d(TAG, "[shark_vid][check update] \nfromPhone: " + ticketFromPhone + "\nfromSDCard: " + ticketFromSdCard);
					if (TextUtils.isEmpty(ticketFromPhone) || TextUtils.isEmpty(ticketFromSdCard) || ticketFromPhone.equals(ticketFromSdCard)) {
						if (!TextUtils.isEmpty(ticketFromPhone) && TextUtils.isEmpty(ticketFromSdCard)) {
							Logger3.i(TAG, "[shark_vid][check update] save vid to sdcard");
							outlet.onSaveVidTicketToSdCard(ticketFromPhone, false);
						} else {
							Logger3.i(TAG, "[shark_vid][check update] do nothing");
						}
					}
					Logger3.i(TAG, "[shark_guid][shark_vid][check update] force check update guid and ticket");
					guidManager.checkUpdateGuid(true, null);
					vidManager.checkUpdateTicket2(true, false, 0);
					break;
				}
				case 11: {
					// resend once after the secret key expired
					SharkSend send = (SharkSend) message.obj;
					// The send leaves sendingMap and goes back to the waiting queue unchanged,
					// keeping retryCount 1 so it is not resent for expiry again.
					if (send != null) {
						synchronized (sendingMap) {
							sendingMap.remove(send.sharkSeq);
						}
						synchronized (waitingQueue) {
							waitingQueue.add(send);
						}
						Logger3.v(TAG, "[shark_w][secret_key]密钥过期，将任务放回等待队列重发一次！sharkSeq: " + send.sharkSeq);
						workHandler.sendEmptyMessage(1);
					}
					break;
				}
				case 20: {
					// arg1: 2 = guid register, 3 = ticket register
					workHandler.removeMessages(20, message.obj);
					// Message 20 is collapsed per register kind, and arg1 chooses which register
					// send to submit. A null field means nothing is sent.
					if (guidRegisterSend != null && message.arg1 == 2) {
						submitSharkSend(true, guidRegisterSend);
					} else if (ticketRegisterSend != null && message.arg1 == 3) {
						submitSharkSend(true, ticketRegisterSend);
					}
					break;
				}
				default:
					break;
			}
		}
	}

}
