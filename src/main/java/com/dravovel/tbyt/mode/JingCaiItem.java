/*
 * Empty Serializable type with no fields beyond serialVersionUID 1.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 精彩列表条目，JingCai.jcArray的元素。
 */
public class JingCaiItem implements Serializable {

	private static final long serialVersionUID = 1L;

}
