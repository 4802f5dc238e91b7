/*
 * A Serializable type with no fields, so cached instances hold no data of their own.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 直播分类，缓存在Constants.cacheZB。
 */
public class ZhiBoType implements Serializable {

	private static final long serialVersionUID = 1L;

}
