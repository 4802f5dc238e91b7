/*
 * Empty Serializable type with no fields beyond serialVersionUID 1.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 精彩页广告，JsonResult.jingCaiAD的元素。
 */
public class JingCaiAD implements Serializable {

	private static final long serialVersionUID = 1L;

}
