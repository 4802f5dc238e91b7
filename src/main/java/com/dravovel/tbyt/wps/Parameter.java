/*
 * One class serves both directions: requests fill CmdType, SequenceId and Timeout, and replies
 * fill Status; only CmdType and Status have getters.
 */
package com.dravovel.tbyt.wps;

/**
 * The Parameter of a request to the gateway and of its reply. Field names match the JSON keys
 * exactly because Gson binds by field name, the same way as RequestBean.
 */
public class Parameter {
	/** 命令: WPS_ON / WPS_OFF / WPS_QY. */
	String CmdType;
	/** 请求序号(十六进制), 应答原样带回. */
	String SequenceId;
	/** WPS_ON 的持续时间(秒). */
	String Timeout;
	/** 应答的状态: "0" 成功, "1" 失败, "2" 进行中, "3" 超时. */
	String Status;

	public String getCmdType() {
		return CmdType;
	}

	public String getStatus() {
		return Status;
	}
}
