/*
 * Byte codes for the connection mode and the network type, plus the permission string used for
 * broadcasts across the app.
 */
package com.tencent.mtt.miniqb.basemodule.constant;

/**
 *       app常量
 * 
 */
public class MttConstants {
	//连接方式
	public static final byte CONNECT_MODE_SOCKET = (byte) 0;
	public static final byte CONNECT_MODE_WUPLB = (byte) 1;

	//网络类型
	public static final byte NET_TYPE_3G= (byte) 1;
	/**
	 * The codes do not follow network generation: 3G is 1, 2G is 2, 4G is 3 and Wi-Fi is 4.
	 */
	public static final byte NET_TYPE_2G= (byte) 2;
	public static final byte NET_TYPE_4G = (byte) 3;
	public static final byte NET_TYPE_WIFI = (byte) 4;
	
	//全平台广播权限
    public static final String BROADCAST_PERMISSION = "com.tencent.mtt.broadcast";

}
