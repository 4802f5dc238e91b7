package com.hzlh.cloudbox.model;

import java.io.Serializable;

/**
 * Stand-in for the speaker SDK's com.hzlh.cloudbox.model.SoundBoxState (vendor jar, served by no
 * registry): a speaker's identity and configuration as it reports them. Only the members the app
 * calls. lastTimes is the app's own bookkeeping (time of the last report, in ms).
 * Two states are equal when they name the same device id.
 */
public class SoundBoxState implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceid;
	private String deviceName;
	private String features;
	private String hwvers;
	private String softvers;
	private String ipaddr;
	private String model;
	private String port;
	private String protovers;
	/** "true"/"false": whether the speaker has joined a home Wi-Fi */
	private String wifi;
	private long lastTimes;

	public SoundBoxState() {
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getHwvers() {
		return hwvers;
	}

	public void setHwvers(String hwvers) {
		this.hwvers = hwvers;
	}

	public String getSoftvers() {
		return softvers;
	}

	public void setSoftvers(String softvers) {
		this.softvers = softvers;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getProtovers() {
		return protovers;
	}

	public void setProtovers(String protovers) {
		this.protovers = protovers;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public long getLastTimes() {
		return lastTimes;
	}

	public void setLastTimes(long lastTimes) {
		this.lastTimes = lastTimes;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SoundBoxState)) {
			return false;
		}
		String other = ((SoundBoxState) o).deviceid;
		return deviceid == null ? other == null : deviceid.equals(other);
	}

	@Override
	public int hashCode() {
		return deviceid == null ? 0 : deviceid.hashCode();
	}

	@Override
	public String toString() {
		return "SoundBoxState[" + deviceid + ", " + deviceName + ", " + model + ", wifi=" + wifi + "]";
	}
}
