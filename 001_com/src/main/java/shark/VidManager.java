/*
 * Holds two VID ticket strings in memory and keeps them current. myTicket is stored on the phone
 * and commonTicket on the SD card; both are loaded through the outlet by refresh. The constructor
 * registers a ticket listener and a push listener for commands 15021 and 15020. Pushes call
 * checkUpdateTicket2, which gates the work through getTicketInfoIfShouldUpdate2 and then sends the
 * request with fetchTicket2, over either a blocking or a normal channel. parseVidBase stores a
 * returned ticket, and TicketCallback.finish maps the code and broadcasts it. fetchOpenId2 chains
 * a ticket fetch to a follow-up request.
 */
package shark;

import Protocol.MCommon.TicketRequest;
import Protocol.MShark.CSRegist;
import Protocol.MShark.SCPushUpdateTicket;
import Protocol.MVendorIDBase.CSVIDBase;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;
import Protocol.MVendorIDBase.CodeText;
import Protocol.MVendorIDBase.DataBlock;
import Protocol.MVendorIDBase.ReturnInfo;
import Protocol.MVendorIDBase.TextContent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.Triple;

import java.util.ArrayList;

/**
 * Shark VID 票据管理器。
 */
public final class VidManager {
   
    /**
     * Replaced only by refresh and by a successful parseVidBase. It is volatile so a write made in
     * a network callback is seen by readers on other threads.
     */
    volatile String myTicket = "";
    /**
     * Set by refresh and by the outlet's ticket listener. buildTicketRequest prefers it over
     * myTicket when it is not empty.
     */
    volatile String commonTicket = "";
    
    SharkNetwork sharkHelper;
    
    /**
     * refresh runs before the listener is registered, so the initial load cannot overwrite a value
     * the listener delivers afterwards.
     */
    public VidManager(Context ctx,SharkNetwork network,
            int initVidInRescanAction){
        
        this.sharkHelper = network;
        
        this.refresh();
        
        //
        //  [b] 注册VID票据变化监听器
        //
        sharkHelper.outlet.regVidTicketListener(new ISharkOutlet.IVidTicketListener() {
            
            // Updates only the in-memory common ticket. Nothing is persisted and myTicket is left
            // untouched.
            @Override
            public final void onGetCommonTicket(String commonTicket) {
                
                VidManager.this.commonTicket = commonTicket;
                
                Logger3.d("VidManagerV2", "[shark_vid_m]onGetCommonTicket()," +
                        " \nmyTicket    : " +myTicket+
                        "\ncommonTicket: "+commonTicket);
                
            }
        });
        //
        //  [e] 注册VID票据变化监听器
        //
        
        //
        //  [b] 建立一个Ticket推送的监听器
        //
        final ISharkPushListener pushListener = new ISharkPushListener() {
            @Override
            public Triple<Long, Integer, JceStruct> onRecvPush(int asashimiSeqNo,long pushId,int pushCmd,JceStruct pushJceStruct) {
                // A missing push body is logged and ignored.
                if (null == pushJceStruct) {
                    Logger3.w("VidManagerV2", "[shark_w]onRecvPush(), null == push" + ", cmdId: " + pushCmd + " pushId: "
                            + pushId + " SCShasimi.seqNo: " + asashimiSeqNo);
                    return null;
                }
                
                // Both commands are handled alike. The cast matches the SCPushUpdateTicket
                // prototype registered for each of them.
                switch(pushCmd ){
                case 15021:
                case 15020:
                    {
                        SCPushUpdateTicket push = (SCPushUpdateTicket)pushJceStruct;
                        Logger3.i("VidManagerV2", 
                                "[shark_push_handle][shark_vid_push]handleSCPushUpdatedTicket(), cmdId: " + pushCmd + " pushId: " + pushId + " scSashimiSeqNo: " + asashimiSeqNo 
                                + " 更新模式: " + (push.updateMode == 0 ? "无条件更新" : "字段变化才更新"));
                        
                        // Mode 0 forces both the check and the update. Mode 1 forces only the
                        // check, so change detection decides. Any other mode does nothing.
                        if (push.updateMode == 0) {
                            checkUpdateTicket2(true, true,1);
                        } else if(push.updateMode==1) {
                            
                            checkUpdateTicket2(true, false,1);
                        }
                    }
                    return null;
                
                default:
                    break;
                
                }
                    
                return null;
            }
        
        };
        
        Logger3.i("VidManagerV2",  "[shark_vid_push]registerPush, Cmd_SCPushUpdateTicket: B=15021|C=15020");
        //
        this.sharkHelper.config.registerSharkPushOnTcp(0l, 15021, new SCPushUpdateTicket(), 0, pushListener);
        this.sharkHelper.config.registerSharkPushOnTcp(0l, 15020, new SCPushUpdateTicket(),0, pushListener);
        
        //
        //  [e] 建立一个Ticket推送的监听器
        //
        
    }
    
    /**
     * Chooses between the blocking path and the sendShark path in fetchTicket2.
     */
    public final boolean isVidInBlockMode() {
        return this.sharkHelper.config.builder.vidInBlockMode;
    }

    /**
     * 重新从存储区取票据来初始化；
     */
    public final void refresh() {
        
        //
        //  [b] 先查出当前的票据信息
        //
        this.myTicket = this.sharkHelper.outlet.onGetVidTicketFromPhone();
        // Both tickets are reloaded from storage, replacing whatever the fields held.
        this.commonTicket = this.sharkHelper.outlet.onGetVidTicketFromSdCard();
        
        
        Logger3.d("VidManagerV2", 
                "[shark_vid]refresh(), \nmyTicket    : "+myTicket+"\ncommonTicket: "+commonTicket);
        //
        //  [e] 先查出当前的票据信息
        //

    }
    
    /**
     * 创建一个票据拉取请求；公共票据不为空时以公共票据为主；
     * 
     * @return  一个票据拉取请求信息；
     */
    public final TicketRequest buildTicketRequest(){
        TicketRequest request = new TicketRequest();
        //
        request.ver = 1;
        // For example, commonTicket "" with myTicket "A" sends "A", while commonTicket "B" sends
        // "B".
        request.ticket = TextUtils.isEmpty(this.commonTicket)?myTicket:this.commonTicket;
        //
        return request;
    }

    
    /**
     * 是否需要注册？
     * 
     * @return true, 如果支持VID且本地票据为空；
     *         false, 其他情况；
     * 
     */
    public final boolean needsRegister(){
        // Without VID support no registration is ever reported as needed.
        if (!this.sharkHelper.outlet.isSupportVid()) {
            return false;
        }
        
        String myTicket = this.myTicket;
        
        // A null or empty own ticket means registration is needed, and updates are refused until
        // then.
        return TextUtils.isEmpty(myTicket)?true:false;
    }
    
    //===
    //  VID更新之逻辑
    //===
    /**
     * 
     * @param forceCheck
     *            是否跳过频率控制，强制检查更新？
     * @param forceUpdate
     *            是否强制更新？
     * @param sharkUpdateReason - 更新原因
     */
    public final void checkUpdateTicket2(boolean forceCheck, boolean forceUpdate,int sharkUpdateReason) {
        if (!this.sharkHelper.outlet.isSupportVid()) {
            Logger3.w("VidManagerV2", "[shark_w][shark_vid_p]checkUpdateTicket(), not support vid!");
            return;
        }

        // 更新请求检查；
        final CSVIDBaseAndroidStruct csVIDBase = getTicketInfoIfShouldUpdate2(forceCheck, forceUpdate,sharkUpdateReason);
        if (null == csVIDBase)
            return;
        
        // The empty onResult still goes through finish, so the result is broadcast.
        fetchTicket2(csVIDBase, new TicketCallback() {
            @Override
            public void onResult(int retCode, String result) {
            }
        });
        
    }

    /**
     * Zero means no check has happened yet. It is shared by all callers of isAllowCheckUpdate.
     */
    private volatile long lastCheckUpdateTime = 0l;

    // 强制检查，或距上次检查已超过预定时间，才返回true
    private boolean isAllowCheckUpdate(boolean forceCheck) {
        long currentTime = System.currentTimeMillis();
        // A forced check also resets the timestamp, so following unforced checks wait a full
        // interval again.
        if (forceCheck) {
            // 强制检查更新给出当前时间；
            Logger3.d("VidManagerV2", "[shark_vid]isAllowCheckUpdateWithFreqControl(), forceCheck, true");
            lastCheckUpdateTime = currentTime;
            return true;
        }

        // The first unforced call always passes because the timestamp is 0. Later ones pass once
        // TimeUtil2.isExpired reports the 60 interval elapsed.
        if (lastCheckUpdateTime <= 0l || TimeUtil2.isExpired(currentTime, lastCheckUpdateTime, 60)) {
            Logger3.d("VidManagerV2", "[shark_vid]isAllowCheckUpdateWithFreqControl(), true, mLastCheckupdateTime: "
                    + lastCheckUpdateTime);
            lastCheckUpdateTime = currentTime;
            return true;
        }
        return false;
    }

    private CSVIDBaseAndroidStruct getTicketInfoIfShouldUpdate2(
            boolean forceCheck,
            boolean forceUpdate,
            int updateReason 
            ) {

        // The register check comes before the rate limit, so a refusal for lacking a ticket does
        // not use up the check window.
        if (needsRegister()) {
            Logger3.i("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), need register, donnot update, mMyTicket: "
                    + myTicket);
            return null;
        }

        // The timestamp is updated here even if realInfo later turns out null or nothing changed.
        if (!isAllowCheckUpdate(forceCheck))
            return null;

        boolean update = false;
        CSRegist realInfo = GuidManager.getRealInfo(this.sharkHelper.outlet);
        
        if (null == realInfo) {
            Logger3.w("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), null == realInfo");
            return null;
        }

        // A forced update skips comparing against saved info.
        if(forceUpdate) {
            // 如果强制更新，肯定是可以更新的
            update = true;
            Logger3.v("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), yes, forceUpdate");

        } else if (!forceUpdate) {
            CSVIDBaseAndroidStruct csVIDBaseLocal = this.sharkHelper.outlet.onGetInfoSavedOfVid();
            CSRegist savedInfo = null != csVIDBaseLocal ? csVIDBaseLocal.csRegist : null;
            
            // Missing saved info counts as a change.
            if (null == savedInfo) {
                Logger3.w("VidManagerV2", "[shark_w][shark_vid_d]getTicketInfoIfShouldUpdate(), null == savedInfo, old vid info missed? need update...");
                update = true;
            } else {
                
                update = GuidManager.isInfoChanged(realInfo, savedInfo);
                if (update) {
                    // real_info_changed
                    Logger3.v("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), yes, |savedInfo|" + GuidManager.toLogString(savedInfo));
                    Logger3.v("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), yes, |realInfo |" + GuidManager.toLogString(realInfo));
                } else {
                    String commonTicket = this.sharkHelper.outlet.onGetVidTicketFromSdCard();
                    String myTicket = this.myTicket;
                    // Reads the common ticket fresh from the SD card, not the field. For example,
                    // "X" vs "Y" updates; "" vs "Y" or "X" vs "X" does not.
                    update = !TextUtils.isEmpty(commonTicket) && !TextUtils.isEmpty(myTicket)
                            && !commonTicket.equals(myTicket);
                    Logger3.v("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), info not changed,"
                            + " commonTicket not equals myTicket ? " + update);
                }
            }
        }

        if (!update)
            return null;
        
        return this.buildVidStruct(realInfo,updateReason);

    }
    
 /**
  * Here too the common ticket comes from the SD card rather than the commonTicket field.
  */
 final CSVIDBaseAndroidStruct buildVidStruct(CSRegist realInfo,int updatereason) {
        CSVIDBaseAndroidStruct o = new CSVIDBaseAndroidStruct();
        //
        o.csRegist = realInfo;
        o.myTicket = this.myTicket;
        o.commonTicket = this.sharkHelper.outlet.onGetVidTicketFromSdCard();
        o.tdid_ticket = this.sharkHelper.outlet.onGetOpenidTicket();
        o.updatereason = updatereason;
        //
        return o;
  }
        
 
    /**
     * 广播获得票据信息；
     * 
     * @param context
     * @param pkgName
     * @param retCode
     * @param ticket
     */
    public static void broadcastTicketGot2(Context context, String pkgName,int retCode, String ticket) {
        // The action embeds this app's package name. setPackage and the Shark permission limit who
        // receives it, and any Throwable is only logged so finish is not disrupted.
        try {
            String intentStr = String.format("action.tk.got:%s", context.getPackageName());
            Intent intent = new Intent(intentStr);
            intent.setPackage(context.getPackageName());
            intent.putExtra("k.s.p", pkgName);
            intent.putExtra("k.rc", retCode);
            intent.putExtra("k.tk", ticket);
            context.sendBroadcast(intent, Shark.getPermissionString());
        } catch (final Throwable e) {
            Logger3.d("VidManagerV2", "[shark_w][shark_vid][shark_ipc]broadcastTicketGot(): " +e,e);
        }
    }
  
    
    /**
     * Within both branches every outcome ends in outputCallback.finish, either directly or through
     * parseVidBase.
     */
    final void fetchTicket2(final CSVIDBaseAndroidStruct csVidBaseStruct, final TicketCallback outputCallback) {

        CSVIDBase csVidBase = new CSVIDBase();
        
        csVidBase.code = 1;
        // The inner struct is serialized first. Its null result is checked only on the blocking
        // path.
        csVidBase.buffer = JceStructUtil.jceStructToUTF8ByteArray(csVidBaseStruct);
        //
        Logger3.i("VidManagerV2", "[shark_vid]-----------------------------------");
        Logger3.i("VidManagerV2", "[shark_vid]fetchTicket(), csVidBase.ver: " + csVidBase.code + " csVidBase.buffer: "
                + ByteUtil.lengthOf(csVidBase.buffer));
        Logger3.i("VidManagerV2", "[shark_vid]fetchTicket(),   commonTicket: " + csVidBaseStruct.commonTicket);
        Logger3.i("VidManagerV2", "[shark_vid]fetchTicket(),   myTicket    : " + csVidBaseStruct.myTicket);
        Logger3.i("VidManagerV2", "[shark_vid]fetchTicket(),   csRegist    : " + GuidManager.toLogString(csVidBaseStruct.csRegist));

        //  若为阻塞模式，则走一条Shark短链接通道；
        if (isVidInBlockMode()) {
            Logger3.w("VidManagerV2", "[shark_vid_mode]fetchTicket(), 阻塞模式，如果走TCP通道，ticket在997之前");
            
            // The sequence number is taken before the null checks, so an early failure still
            // consumes one.
            int seqNo = SeqNoGenerator.getSashimiInstance().nextId();
            if (csVidBase.buffer == null) {
                Logger3.w("VidManagerV2", "[shark_vid]getCSVIDBase(), jceStructToUTF8ByteArray(CSVIDBaseAndroidStruct) got null!");
                outputCallback.finish(-20001500, null);
                return;
            }
            byte[] jceData = JceStructUtil.jceStructToUTF8ByteArray(csVidBase);
            if (jceData == null) {
                Logger3.w("VidManagerV2", "[shark_w][shark_vid]fetchTicket(), jceStructToUTF8ByteArray(CSVIDBase) got null!");
                outputCallback.finish(-20001500, null);
                return;
            }
               
            final CSSashimi sashimi = new CSSashimi();
            sashimi.cmd = 5010;
            sashimi.seqNo = seqNo;
            sashimi.data = jceData;
            ArrayList<CSSashimi> sharkPkg = new ArrayList<CSSashimi>();
            sharkPkg.add(sashimi);
            
            // beginTrack is closed by reportResult and finishTrack at the top of the listener,
            // before any error check, so tracking ends on every reply.
            this.sharkHelper.config.httpChannel.beginTrack(sashimi.seqNo,sashimi.cmd,-1L,null);  
            
            this.sharkHelper.sendTicketRegister(sharkPkg, new SharkNetwork.SendFinishListener() {
                @Override
                public void onSendFinished(boolean isSucc, int errorCode, final int rascalError,
                        ArrayList<SCSashimi> scHasimis){
                    
                    VidManager.this.sharkHelper.config.httpChannel.reportResult("VidManagerV2",sashimi.cmd,seqNo,62,errorCode);
                    VidManager.this.sharkHelper.config.httpChannel.finishTrack(seqNo,true);
                    
                    // Checks run in order: transport error, then a missing or empty reply list,
                    // then the item's retCode, dataRetCode, missing data and decode failure. Each
                    // check reports its own code.
                    if (errorCode != 0) {
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), retCode: " + errorCode);
                        outputCallback.finish(errorCode, null);
                        return;
                    }
                    Logger3.d("VidManagerV2", "[shark][shark_vid]fetchTicket(), retCode: " + errorCode);
                    
                    //
                    if (scHasimis == null) {
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), null == scSashimis");
                        outputCallback.finish(-21002600, null);
                        return;
                    } 
                    if (scHasimis.size() <= 0) {
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), scSashimis.size() <= 0");
                        outputCallback.finish(-21002600, null);
                        return;
                    }
                    
                    // Only the first reply item is read.
                    SCSashimi scSashimi = scHasimis.get(0);
                    if (scSashimi == null){
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), scSashimi is null");
                        outputCallback.finish(-21002600, null);
                        return;
                    }
                        
                    if (scSashimi.retCode != 0) {
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), mazu error: " + scSashimi.retCode);
                        outputCallback.finish(scSashimi.retCode, null);
                        return;
                    }
                    
                    if (scSashimi.dataRetCode != 0) {
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), dataRetCode: " + scSashimi.dataRetCode);
                        outputCallback.finish(-21300000, null);
                        return;
                    }
                    
                    //  [b] 解包；
                    //
                    byte[] respData = scSashimi.data;
                    if(null == respData){
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), null == respData");
                        outputCallback.finish(-21000005, null);
                        return;
                    }
                    
                    Logger3.d("VidManagerV2", "[shark_vid]fetchTicket() rs.data.length: "+scSashimi.data.length);
                    
                    //
                    //  处理来源于手机端阻塞的通道内层SCVIDBase
                    //
                    DataBlock scVidBase_z = new DataBlock();
                    // A null return is treated as a decode failure.
                    scVidBase_z = JceStructUtil.getJceStructInner(respData, scVidBase_z, false);
                    if (null == scVidBase_z) {
                        Logger3.e("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), decode jce failed: SCVIDBase");
                        outputCallback.finish(-21000700, null);
                        return;
                    }
                   
                    parseVidBase(VidManager.this,scVidBase_z, outputCallback,csVidBaseStruct);
                    
                    
                }
            });
            
        } else {
            Logger3.w("VidManagerV2", "[shark_vid_mode]fetchTicket(), 非阻塞模式，如果走TCP通道，ticket在997后");
            // Response prototype DataBlock with timeout argument 60000L. The reply reaches
            // parseVidBase just as on the blocking path.
            this.sharkHelper.config.sendShark(
                    5010, 
                    csVidBase, 
                    new DataBlock(),
                    0,
                    new ISharkCallBack() {
                        @Override
                        public void onFinish(int cmdId, int seqNo, int errorCode, int dataRetCode,JceStruct jceResp) {
                            if (errorCode != 0 || dataRetCode != 0 || null == jceResp) {
                                Logger3.e("VidManagerV2",
                                        "[shark_e][shark_vid]fetchTicket(), failed, retCode: " + errorCode + " dataRetCode: "
                                                + dataRetCode);
                                // For example, errorCode 0 with dataRetCode 5 reports 5, and
                                // errorCode 3 reports 3. Both 0 with a null response reports 0
                                // with a null ticket.
                                outputCallback.finish(errorCode == 0 ? dataRetCode : errorCode, null);
                                return;
                            }
                            DataBlock scVidBase = (DataBlock) jceResp;
                            
                            //
                            //  解包，透传；
                            parseVidBase(VidManager.this,scVidBase, outputCallback,csVidBaseStruct);
                            
                        }
                    }, 60000L);
        }
    }
    
    /**
     * 解析回包中的Ticket信息；
     */
    static void parseVidBase(VidManager vidManager,DataBlock scVidBase,TicketCallback outputCallback,CSVIDBaseAndroidStruct csVidBaseStruct) {
        // Static, so the manager whose ticket is updated is passed in explicitly.
        if (null == scVidBase.buffer) {
            Logger3.w("VidManagerV2", "[shark_w][shark_vid]parseSCVIDBase(), scVidBase.buffer == null!");
            outputCallback.finish(-21000700, null);
            return;
        }
        
        TextContent scVidBaseStruct =
                JceStructUtil.getJceStructInner(scVidBase.buffer, new TextContent(), false);
        // An empty ticket string is treated the same as a failed decode.
        if (null == scVidBaseStruct || TextUtils.isEmpty(scVidBaseStruct.content)) {
            Logger3.w("VidManagerV2",
                    "[shark_w][shark_vid]parseSCVIDBase(), parse ticket from scVidBase.buffer failed, "
                            + (null != scVidBaseStruct ? "scVidBaseStruct.ticket is empty: " + scVidBaseStruct.content
                                    : "scVidBaseStruct == null"));
            outputCallback.finish(-21000700, null);
            return;
        }
        
        String result = scVidBaseStruct.content;
        Logger3.i("VidManagerV2", "[shark_vid]parseSCVIDBase(), succ, ticket: " + result);
        // Updates memory first, then saves the request struct and writes the ticket to both phone
        // and SD card. commonTicket in memory is not changed here.
        if (!TextUtils.isEmpty(result)) {
            // 构造好新的票据之后，更新内存中的票据和真实信息；
            vidManager.myTicket = result;
            vidManager.sharkHelper.outlet.onSaveInfoOfVid(csVidBaseStruct);
            vidManager.sharkHelper.outlet.onSaveVidTicketToPhone(result, true);
            vidManager.sharkHelper.outlet.onSaveVidTicketToSdCard(result, true);
        }
        outputCallback.finish(0, result);
    }
    
    /**
     * A non-static inner class: finish reads the enclosing manager's sharkPkg, so instances need a
     * VidManager.
     */
    public abstract class TicketCallback {
        
        public abstract void onResult(int retCode, String result);

        final void finish(int mazuCode, String result) {
            // onResult gets the mapped code, and the broadcast follows with the same mapped code
            // and ticket.
            int retCode = ESharkCode.getSharkRet(mazuCode);
            
            this.onResult(retCode, result);
            
            Logger3.d("VidManagerV2", "[shark_vid]onTicketFinish, send broadcast, retCode: " + retCode);
            VidManager.broadcastTicketGot2(Shark.getAppContext(), VidManager.this.sharkHelper.config.builder.sharkPkg,retCode, result);
        }
    
    }
    //===
    //  VID更新之逻辑
    //===
    
    public final void fetchOpenId2(final IVidCallback callback,ISharkOutlet sharkOutlet,final SharkImpl shark){
        // Without a callback nothing is fetched at all.
        if (null == callback)
            return;
        
        if (!sharkOutlet.isSupportVid()) {
            Logger3.w("VidManagerV2", "[shark_w][shark_vid_p]fetchOpenId(), not support vid!");
            // Reports -22 with no result when VID is unsupported.
            callback.onCallback(-22, null);
            return;
        }
        
        // Unlike checkUpdateTicket2, this path skips the register check, the rate limit and change
        // detection. Real info comes straight from the outlet.
        CSRegist realInfo = sharkHelper.outlet.onGetRealInfoOfGuid();
        Logger3.i("VidManagerV2", "[shark_vid]fetchOpenId(), 1.fetchTicket...");
        
        this.fetchTicket2(this.buildVidStruct(realInfo,0) , new TicketCallback() {
            @Override
            public void onResult(int retCode, final String ticket) {
                // Only a successful ticket fetch proceeds. The ticket is carried in
                // ReturnInfo.message with resultCode 1 and sent as command 5011.
                if (retCode == 0) {
   
                    Logger3.i("VidManagerV2", "[shark_vid]fetchOpenId(), 2.fetchOpenIdWithTicket: " + ticket);
                    Logger3.d("VidManagerV2", "[shark_w][shark_vid]fetchOpenIdWithTicket(), ticket: " + ticket);
                    
                    ReturnInfo returnInfo = new ReturnInfo();
                    returnInfo.resultCode = 1;
                    returnInfo.message = ticket;
                    
                    shark.sendShark(5011, returnInfo, new CodeText(),0,new ISharkCallBack() {

                        @Override
                        public void onFinish(int cmdId, int seqNo, int retCode, int dataRetCode,
                                JceStruct jceRespCodeText) {
                            //
                            int outcode = retCode;
                            // Same code choice as fetchTicket2: a transport error wins, otherwise
                            // dataRetCode is reported.
                            if (retCode != 0
                                    || dataRetCode != 0
                                    || null == jceRespCodeText) {
                                Logger3.w("VidManagerV2","[shark_w][shark_vid_p]fetchOpenIdWithTicket(), "
                                        + "failed: \nticket\t\t\t: " + ticket
                                        + "\nretCode\t\t: " + retCode
                                        + "\ndataRetCode\t: " + dataRetCode);
                                
                                if (0 == retCode)
                                    outcode = dataRetCode;

                                callback.onCallback(outcode,null);
                                return;
                            }
                            
                            CodeText codeText = (CodeText)jceRespCodeText;
                            
                            Logger3.i("VidManagerV2", 
                                    "[shark_w][shark_vid_p]fetchOpenIdWithTicket(), succ"
                                    + ", parsed vid(openid): " + codeText.content);
                            
                            //
                            int finalOutcode = outcode;
                            // retCode is 0 on this path, so success is always reported as 0.
                            callback.onCallback(finalOutcode, codeText.content);

                        }}, 60000L);
                    
                } else {
                    
                    Logger3.w("VidManagerV2", "[shark_w][shark_vid_p]fetchOpenId(), fetchTicket failed, retCode: " + retCode);
                    // retCode was already mapped by TicketCallback.finish before reaching here.
                    callback.onCallback(retCode, null);
                }
            }
        });
    }
    
}
