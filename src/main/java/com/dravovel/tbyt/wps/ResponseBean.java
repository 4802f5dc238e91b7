/*
 * Gson fills it from a reply; only return_Parameter is exposed, and ID and Result have no getters.
 */
package com.dravovel.tbyt.wps;

/**
 * The json bean of a reply. Field names match the JSON keys exactly because Gson binds by field
 * name; return_Parameter is already decoded from Base64 by TcpClient.
 */
public class ResponseBean {
	int ID;
	int Result;
	Parameter return_Parameter;

	public Parameter getParameter() {
		return return_Parameter;
	}
}
