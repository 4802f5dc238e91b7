/*
 * Wraps Android's Base64 with the standard alphabet: encoding adds no line breaks, and decoding
 * uses the DEFAULT flags.
 */
package com.dravovel.tbyt.wps;

import android.util.Base64;

/**
 * Base64 编解码(标准字母表, 不换行), 用于与网关交换的 Parameter
 */
public class Base64Code {

	/**
	 * 字节数组编码成 Base64 字符串
	 */
	public static String byteArrayToBase64(byte[] a) {
		return Base64.encodeToString(a, Base64.NO_WRAP);
	}

	/**
	 * Base64 字符串解码成字节数组; 参数为 null 或格式不对时抛出异常
	 */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
