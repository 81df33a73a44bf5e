package com.tencent.tmf.shark.api;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

/**
 * Entry point to the channel. start is called once initialization has finished, and isLazyInit
 * chooses deferred setup. Identity values (guid, VidTicket, Vid) have blocking getters and async
 * variants that report through callbacks. Push listeners are keyed by the serviceId and cmdId
 * pair. Both register overloads take ISharkPushListener subtypes, which is why unregisterSharkPush
 * can return that one type. A push is answered with sendSharkPushResult, using the seqno and uin
 * it arrived with. Every sendShark overload returns a WeakReference, so the handler may already
 * have been collected and get() can return null; results arrive through the callback. Timeouts are
 * in milliseconds. The full overload accepts both ISharkCallBack and ISharkCallBackPro, and
 * request data as either JceStruct or byte[]. IPC calls and their callbacks travel as Bundle
 * objects between the processes that share one guid.
 */
public interface IShark  {
	/**
	 * 初始化完成后调用
	 * @param isLazyInit 是否延迟初始化
	 */
	public void start(boolean isLazyInit);
	
	/**
	 * 获取生效的权限名（获取其他进程的Guid时，需要）
	 * 
	 * @see #onGuidInfoChange()
	 * @return 权限名（获取其他进程的Guid时，需要）
	 */
	public String getPermissionName();
	
	/**
	 * 获取多进程共享后的GUID
	 * 
	 * @see IShark#getPermissionName()
	 * @see IShark#onGuidInfoChange()
	 * @return guid
	 */
	public String getGuid();
	
	/**
	 * 获取多进程共享后的GUID(异步方式)
	 * @see IShark#getGuid()
	 * @param callback 接收通知
	 */
	public void getGuidAsyn(IGuidCallback callback);
	
	/**
	 * 获取多进程共享后的VidTicket
	 * 
	 * @see IShark#getPermissionName()
	 * @see IShark#onGuidInfoChange()
	 * @return VidTicket
	 */
	public String getVidTicket();
    
	/**
	 * 获取多进程共享后的VidTicket(异步方式)
	 * @see IShark#getVidTicket()
	 * @param callback 接收通知
	 */
	public void getVidTicketAsyn(IVidTicketCallback callback);
	
	/**
	 * 获取多进程共享后的VID，适用于没有VidTicket而只有Vid的场景
	 * @param callback 接收通知
	 */
	public void getVidAsyn(IVidCallback callback);

	/**
	 * 处理跨进程调用
	 * @param bundle 调用数据
	 */
	public void handleIPCCall(Bundle bundle);

	/**
	 * 处理跨进程调用的回调
	 * @param bundle 回调数据
	 */
	public void handleIPCCallback(Bundle bundle);
	
	/**
	 * 判断当前是否处于快速登录模式中
	 * 
	 */
	public boolean isFastBootMode();
	
	/**
	 * 设置当前快速登录模式状态
	 * @param isFastBootMode 是否处于快速登录模式
	 * @param fastebtime 当前快速登录eb时间(可以为0)
	 */
	public void setFastBootMode(boolean isFastBootMode, long fastebtime);
	
	/**
	 * 设置开启/关闭Http 信道
	 * 
	 * @param enable 是否开启
	 */
	public void setHttpEnable(boolean enable);
	
	/**
	 * 设置开启/关闭Tcp 信道
	 * 
	 * @param enable 是否开启
	 */
	public void setTcpEnable(boolean enable);
	
	/**
	 * 启动TCP信道 
	 */
	public void startTcpChannel();
	
	/**
	 * 停止TCP信道 
	 */
	public void stopTcpChannel();
	
	/**
	 * Guid信息发生改变时被调用
	* @see IShark#getGuid()
	* @see IShark#getPermissionName()
	*/
	public void onGuidInfoChange();
	
	/**
	 * 接收push消息
	 * @param serviceId 服务ID
	 * @param cmdId       命令ID
	 * @param listener    接收push响应的listener
	 */
	public void registerSharkPush(int serviceId, int cmdId, ISharkPushListener3 listener);

	/**
	 * 接收push消息
	 * @param serviceId         服务ID
	 * @param pushDeserializer  push的序列化模版实例
	 * @param cmdId             命令ID
	 * @param listener          接收push响应的listener
	 */
	public void registerSharkPush(int serviceId, JceStruct pushDeserializer, int cmdId, ISharkPushListener listener);
	
	/**
	 * 取消接收push消息,注销此listener
	 * @param serviceId 服务ID
	 * @param cmdId       命令ID
	 */
	public ISharkPushListener unregisterSharkPush(int serviceId, int cmdId);
	
	/**
	 * 用于响应push
	 * 
	 * @param serviceID 服务id
	 * @param uin uin
	 * @param seqno 请求包的序号
	 * @param response 响应包的结构
	 */
	public void sendSharkPushResult(int serviceID, long uin, int seqno, JceStruct response);

	/**
	 * 用于响应push
	 *
	 * @param serviceID 服务id
	 * @param uin uin
	 * @param seqno 请求包的序号
	 * @param response 响应包的结构
	 * @param retCode 返回码
	 */
	public void sendSharkPushResult(int serviceID, long uin, int seqno, JceStruct response, int retCode);

	/**
	 * 用于响应push
	 * 
	 * @param serviceID 服务id
	 * @param uin uin
	 * @param seqno 请求包的序号
	 * @param response 响应包数据byte[]
	 */
	public void sendSharkPushResult(int serviceID, long uin, int seqno, byte[] response);
	
	/**
	 * 网络请求 <br>
	 * 设置 cmdId 和 requestBody
	 *
	 * @param cmdId 命令id
	 * @param requestBody 请求结构
	 * @param responseBody 响应结构(可以为null)
	 * @param ipStrategy ip策略
	 * @param callback 回调
	 */
	public WeakReference<SharkHandler> sendShark(int cmdId, JceStruct requestBody, JceStruct responseBody,
			int ipStrategy, ISharkCallBack callback);
	
	/**
	 * 网络请求 <br>
	 * 设置 cmdId 和 requestBody，并指定超时时间
	 * 
	 * @param cmdId 命令id
	 * @param requestBody 请求结构
	 * @param responseBody 响应结构(可以为null)
	 * @param ipStrategy ip策略
	 * @param callback 回调
	 * @param timeOut 超时时间ms
	 */
	public WeakReference<SharkHandler> sendShark(int cmdId, JceStruct requestBody, JceStruct responseBody,
			int ipStrategy, ISharkCallBack callback, long timeOut);
	
	/**
	 * 网络请求 <br>
	 * 设置 cmdId 和请求数据
	 * 
	 * @param cmdId 命令id
	 * @param requestData 请求数据
	 * @param ipStrategy ip策略
	 * @param callback 回调
	 * @param timeOut 超时时间ms
	 */
	public WeakReference<SharkHandler> sendShark(int cmdId, byte[] requestData,
			int ipStrategy, ISharkCallBack3 callback, long timeOut);

	/**
	* 网络请求
	* @param request 请求数据
	* @param ipStrategy ip策略
	* @param callback 回调
	* @param timeout 超时时间ms
	*/
	public WeakReference<SharkHandler> sendShark(SharkHttpEntity request,
										  int ipStrategy, ISharkCallBack2 callback, long timeout);

	/**
	* 网络请求 <br>
	* 设置cmdID
	* @param cmdId 命令id
	* @param request 请求数据
	* @param ipStrategy ip策略
	* @param callback 回调
	* @param timeout 超时时间ms
	*/
	public WeakReference<SharkHandler> sendShark(int cmdId, SharkHttpEntity request,
													int ipStrategy, ISharkCallBack2 callback, long timeout);


	/**
	* 指定所有参数发送请求
	* @param serviceId 业务id
	* @param subserviceId 子业务id
	* @param cmdId 命令id
	* @param uin uin
	* @param processTime 当前时间
	* @param sendRspType 请求类型
	* @param requestBody 请求结构
	* @param requestData 请求数据
	* @param responseTemplate 响应包的结构
	* @param ipStrategy ip策略
	* @param callback 回调
	* @param callBackPro 回调
	* @param sendTimeOut 超时时间ms
	* @param sendExpiredTime 发送过期时间
	* @param priority 优先级
	* @return WeakReference<SharkHandler>
	*/
	public WeakReference<SharkHandler> sendShark(int serviceId, int subserviceId, int cmdId, long uin, long processTime,
			int sendRspType, JceStruct requestBody, byte[] requestData, JceStruct responseTemplate, int ipStrategy,
			ISharkCallBack callback, ISharkCallBackPro callBackPro, long sendTimeOut, long sendExpiredTime, int priority);
}
