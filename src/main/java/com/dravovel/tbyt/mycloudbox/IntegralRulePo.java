/*
 * A Gson-filled rule record with getters only. All three values stay as text, including the
 * points, and are shown as is.
 */
package com.dravovel.tbyt.mycloudbox;

/**
 * 积分规则，/integral/list/的con由Gson映射，字段名即json键。
 */
public class IntegralRulePo {
	private String title; // 规则名称
	private String details; // 规则说明
	private String integral; // 可得积分

	public String getTitle() {
		return title;
	}

	public String getDetails() {
		return details;
	}

	public String getIntegral() {
		return integral;
	}

}
