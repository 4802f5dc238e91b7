/*
 * Emptiness checks that also treat the literal text "null" as empty, plus an int parser built on
 * them.
 */
package com.dravovel.tbyt.util;

/**
 * @ClassName: StringUtils
 * @Description: 字符串判空工具
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空: null、"" 以及服务器返回的 "null" 都算空; 只有空白的字符串不算空(不做trim)
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * 判断字符串是否不为空, 与 isEmpty 相反
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 数字串转 int, 空(同 isEmpty)时为 0
	 * 
	 * @param str
	 * @return
	 */
	public static int stringToInt(String str) {
		int ret = 0;
		if (isNotEmpty(str)) {
			// Any other non-numeric text, such as "12.5" or only spaces, makes Integer.valueOf
			// throw NumberFormatException.
			ret = Integer.valueOf(str);
		}
		return ret;
	}
}
