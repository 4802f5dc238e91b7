/*
 * Empty Serializable type with no fields beyond serialVersionUID 1.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 首页广告，JsonResult.mainAdList的元素。
 */
public class MainAD implements Serializable {

	private static final long serialVersionUID = 1L;

}
