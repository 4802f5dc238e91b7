/*
 * Checked exception that carries only a message; no constructor takes a cause.
 */
package com.dravovel.tbyt.wps;

/**
 * 与网关通信出错(超时、无应答、应答解析失败)
 */
public class FiberHomeException extends Exception {

	private static final long serialVersionUID = 1L;

	public FiberHomeException(String message) {
		super(message);
	}
}
