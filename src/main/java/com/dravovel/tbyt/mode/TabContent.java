/*
 * A Serializable type with no fields, so its instances carry no data.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * tab栏目内容，JsonResult.tabContent的元素。
 */
public class TabContent implements Serializable {

	private static final long serialVersionUID = 1L;

}
