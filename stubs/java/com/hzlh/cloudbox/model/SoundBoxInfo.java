package com.hzlh.cloudbox.model;

import java.io.Serializable;

/**
 * Stand-in for the speaker SDK's com.hzlh.cloudbox.model.SoundBoxInfo (vendor jar, served by no
 * registry): one live status report of a speaker. Every value is a String as the app reads it:
 * state is "PLAYING", "PAUSED_PLAYBACK" or "NO_MEDIA_PRESENT"; columnId "-1" is live radio and
 * "-2" an ad-hoc list; index, volume (0-100), position and duration (seconds) are numbers;
 * playmode is "repeat" or "repeat-single"; remainingTime and powerOffTime are the sleep timer in
 * seconds ("0" when none). The setters are used by the stand-in itself.
 */
public class SoundBoxInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceid;
	private String state;
	private String currUrl;
	private String columnId;
	private String providerCode;
	private String songId;
	private String index;
	private String volume;
	private String position;
	private String duration;
	private String playmode;
	private String remainingTime;
	private String powerOffTime;

	public SoundBoxInfo() {
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCurrUrl() {
		return currUrl;
	}

	public void setCurrUrl(String currUrl) {
		this.currUrl = currUrl;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPlaymode() {
		return playmode;
	}

	public void setPlaymode(String playmode) {
		this.playmode = playmode;
	}

	public String getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}

	public String getPowerOffTime() {
		return powerOffTime;
	}

	public void setPowerOffTime(String powerOffTime) {
		this.powerOffTime = powerOffTime;
	}

	@Override
	public String toString() {
		return "SoundBoxInfo[" + deviceid + ", " + state + ", column=" + columnId + ", index=" + index
				+ ", url=" + currUrl + ", volume=" + volume + ", " + position + "/" + duration + ", "
				+ playmode + "]";
	}
}
