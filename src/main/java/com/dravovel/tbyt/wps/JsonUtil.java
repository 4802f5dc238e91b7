/*
 * Each command method fills a new Parameter with its CmdType and the next value from
 * SequenceIdGenerator. toBytes then wraps it in a RequestBean with a fixed method, plugin name, id
 * 0 and version, and serializes that with Gson.
 */
package com.dravovel.tbyt.wps;

import com.google.gson.Gson;

/**
 * Builds the request json (a RequestBean) of each gateway command, as the bytes TcpMander.sendTcp
 * takes.
 */
public class JsonUtil {

	private static final String RPC_METHOD = "Post1";
	private static final String PLUGIN_NAME = "WPS";
	private static final String VERSION = "1.0";

	/**
	 * 开启 WPS
	 * 
	 * @param timeout
	 *            持续时间(秒)
	 */
	public static byte[] WPS_ON(String timeout) {
		Parameter p = newParameter(NetConstant.WPS_ON);
		// Only WPS_ON sets Timeout. A default Gson leaves out null fields, so the other commands'
		// json has no Timeout key.
		p.Timeout = timeout;
		return toBytes(p);
	}

	/**
	 * 关闭 WPS
	 */
	public static byte[] WPS_OFF() {
		return toBytes(newParameter(NetConstant.WPS_OFF));
	}

	/**
	 * 查询 WPS 状态
	 */
	public static byte[] get_WPS() {
		return toBytes(newParameter(NetConstant.WPS_QY));
	}

	private static Parameter newParameter(String cmdType) {
		Parameter p = new Parameter();
		p.CmdType = cmdType;
		p.SequenceId = SequenceIdGenerator.getInstance().next();
		return p;
	}

	private static byte[] toBytes(Parameter p) {
		RequestBean bean = new RequestBean(RPC_METHOD, PLUGIN_NAME, 0, VERSION, p);
		return new Gson().toJson(bean).getBytes();
	}
}
