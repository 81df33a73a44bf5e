/*
 * Hand-written enumeration of eight player types. Each constant pairs an integer code with a
 * display name, and the constructor registers every instance in a shared static array so the two
 * convert methods can look constants up by code or by name. The array must be declared before the
 * constants, because static initializers run in source order and each constructor writes into it.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import java.io.Serializable;

/**
 * @brief 表示播放器类型
 */
public final class PlayerType implements Serializable {
	public static final int _PLAYER_PAUSE = 0;

	public static final int _PLAYER_STOP = 1;

	public static final int _PLAYER_RECOMM = 2;

	public static final int _PLAYER_RIGHT_CORNER = 3;

	public static final int _PLAYER_BAR = 4;

	public static final int _PLAYER_AD_RECOM = 5;

	public static final int _PLAYER_TENCENT = 6;

	public static final int _PLAYER_WEIXIN = 7;

	/**
	 * @brief 存储枚举类型的数组，有多个VALUE_，就设定values[]数组的大小为多少
	 */
	private static PlayerType[] values = new PlayerType[8];

	public static final PlayerType PLAYER_PAUSE = new PlayerType(_PLAYER_PAUSE,
			0, "PLAYER_PAUSE");

	public static final PlayerType PLAYER_STOP = new PlayerType(_PLAYER_STOP,
			1, "PLAYER_STOP");

	public static final PlayerType PLAYER_RECOMM = new PlayerType(_PLAYER_RECOMM,
			2, "PLAYER_RECOMM");

	public static final PlayerType PLAYER_RIGHT_CORNER = new PlayerType(_PLAYER_RIGHT_CORNER,
            3, "PLAYER_RIGHT_CORNER");

	public static final PlayerType PLAYER_BAR = new PlayerType(_PLAYER_BAR,
            4, "PLAYER_BAR");

	public static final PlayerType PLAYER_AD_RECOM = new PlayerType(_PLAYER_AD_RECOM,
            5, "PLAYER_AD_RECOM");

	public static final PlayerType PLAYER_TENCENT = new PlayerType(_PLAYER_TENCENT,
            6, "PLAYER_TENCENT");

	public static final PlayerType PLAYER_WEIXIN = new PlayerType(_PLAYER_WEIXIN,
            7, "PLAYER_WEIXIN");

	/**
	 * @brief 枚举值的文字描述
	 */
	private String name = new String();

	/**
	 * @brief 枚举值
	 */
	private int value;

	/**
	 * @brief 构造函数
	 */
	private PlayerType(int index, int type_, String name_) {
		name = name_;
		value = type_;
		// Stores the instance in its index slot. Each constant passes the same number as index and
		// code, so values[i] holds code i.
		values[index] = this;
	}

	/**
	 * @brief 与枚举值有关的函数接口，用于获取枚举的属性
	 */
	public int value() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PlayerType convert(int value) {
		// Linear scan over all eight slots. For example, convert(3) returns PLAYER_RIGHT_CORNER,
		// while an unknown code such as 9 reaches the assert and, with assertions disabled,
		// returns null.
		for (int i = 0; i < values.length; i++) {
			if (values[i].value() == value) {
				return values[i];
			}
		}
		assert (false);
		return null;
	}

	public static PlayerType convert(String pcEnumString) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].toString().equals(pcEnumString))
				return values[i];
		}

		assert (false);
		return null;
	}
}
