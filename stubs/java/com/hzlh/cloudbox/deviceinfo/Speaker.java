package com.hzlh.cloudbox.deviceinfo;

import com.hzlh.cloudbox.model.PlaybackInfo;
import com.hzlh.cloudbox.model.SoundBoxInfo;
import com.hzlh.cloudbox.model.SoundBoxState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the plain stand-in for the speaker SDK com.hzlh.cloudbox (a device; no registry serves
 * the vendor jar): one speaker and what it is doing. DeviceControlImpl's commands change it, the
 * DeviceInfoListener reports it every ~2 s, a run or test reads it (state(), info(), playback()).
 * A speaker not yet on Wi-Fi neither reports nor takes commands until smart connect
 * (ElianNative) gives it an SSID, unless it is reachable through its own hotspot (setAp): then it
 * does both, its reports saying wifi "false" until settingWifi puts it on the home Wi-Fi.
 * Time runs as on a speaker: a playing item advances, an on-demand item is taken to last
 * NOMINAL_DURATION seconds (the song list names no length), then the list goes on (or the item
 * repeats with "repeat-single"); the sleep timer counts down and pauses playback at zero.
 * A subscription it plays is the one its cloud (Speakers.setCloud) holds, and each status report
 * tells the cloud where it is in an on-demand album.
 */
public class Speaker {

	public static final String PLAYING = "PLAYING";
	public static final String PAUSED = "PAUSED_PLAYBACK";
	public static final String NO_MEDIA = "NO_MEDIA_PRESENT";
	public static final String REPEAT = "repeat";
	public static final String REPEAT_SINGLE = "repeat-single";
	/** columnId of live radio */
	public static final String LIVE_COLUMN = "-1";
	/** the length taken for an on-demand item, in seconds */
	public static final int NOMINAL_DURATION = 240;

	private final String id;
	private String name;
	private String model;
	private boolean onWifi;
	/** reachable through its own hotspot (the phone is on it) */
	private boolean ap = false;
	private String ssid = "";
	private long joinAt = 0;

	private String state = NO_MEDIA;
	private int volume = 50;
	private String playmode = REPEAT;
	private String currUrl = "";
	private String columnId = "";
	private String providerCode = "";
	private String providerName = "";
	private String songId = "";
	private String songName = "";
	private String picUrl = "";
	private String index = "-1";
	private final List<JSONObject> songs = new ArrayList<JSONObject>();
	private int songPos = -1;
	/** position in seconds at playSince (or now, when not playing) */
	private double position = 0;
	private long playSince = 0;
	private int powerOffTime = 0;
	private long powerOffAt = 0;
	private float fm = 0f;

	Speaker(String id, String name, String model, boolean onWifi) {
		this.id = id;
		this.name = name;
		this.model = model;
		this.onWifi = onWifi;
	}

	public String getId() {
		return id;
	}

	public synchronized boolean isOnWifi() {
		return onWifi;
	}

	/** the SSID smart connect gave it ("" when none) */
	public synchronized String getSsid() {
		return ssid;
	}

	/** the last FM frequency set (MHz), 0 when none */
	public synchronized float getFm() {
		return fm;
	}

	/** the song list of the last playSpecial or album subscription, as JSON objects */
	public synchronized List<JSONObject> getSongs() {
		return new ArrayList<JSONObject>(songs);
	}

	// ------------------------------------------------------------ snapshots

	/** its identity and configuration now, a fresh object */
	public synchronized SoundBoxState state() {
		SoundBoxState s = new SoundBoxState();
		s.setDeviceid(id);
		s.setDeviceName(name);
		s.setFeatures(name);
		s.setModel(model);
		s.setHwvers("1.0");
		s.setSoftvers(softvers(System.currentTimeMillis()));
		s.setIpaddr("127.0.0.1");
		s.setPort("0");
		s.setProtovers("1.0");
		s.setWifi(String.valueOf(onWifi));
		return s;
	}

	/** its status report now, a fresh object */
	public synchronized SoundBoxInfo info() {
		long now = System.currentTimeMillis();
		advance(now);
		SoundBoxInfo i = new SoundBoxInfo();
		i.setDeviceid(id);
		i.setState(state);
		i.setCurrUrl(currUrl);
		i.setColumnId(columnId);
		i.setProviderCode(providerCode);
		i.setSongId(songId);
		i.setIndex(index);
		i.setVolume(String.valueOf(volume));
		i.setPlaymode(playmode);
		boolean onDemand = !NO_MEDIA.equals(state) && !LIVE_COLUMN.equals(columnId);
		i.setPosition(String.valueOf(onDemand ? (int) positionAt(now) : 0));
		i.setDuration(String.valueOf(onDemand ? NOMINAL_DURATION : 0));
		Speakers.Cloud cloud = Speakers.cloud();
		if (cloud != null && onDemand) {
			cloud.playing(id, columnId, parseInt(index, 0), (int) positionAt(now));
		}
		if (powerOffTime > 0) {
			long left = (powerOffAt - now + 999) / 1000;
			i.setRemainingTime(String.valueOf(Math.max(0, left)));
			i.setPowerOffTime(String.valueOf(powerOffTime));
		} else {
			i.setRemainingTime("0");
			i.setPowerOffTime("0");
		}
		return i;
	}

	/** what it plays now, a fresh object */
	public synchronized PlaybackInfo playback() {
		advance(System.currentTimeMillis());
		PlaybackInfo p = new PlaybackInfo();
		p.state = state;
		p.songIndex = index;
		p.columnId = columnId;
		p.providerCode = providerCode;
		p.providerName = providerName;
		p.songName = songName;
		p.picUrl = picUrl;
		p.currUrl = currUrl;
		p.playMode = PlaybackInfo.PlayMode.of(playmode);
		return p;
	}

	// ------------------------------------------------------------ Wi-Fi

	synchronized void smartConnect(String ssid, long at) {
		if (!onWifi) {
			this.ssid = ssid;
			this.joinAt = at;
		}
	}

	synchronized void stopSmartConnect() {
		if (!onWifi) {
			joinAt = 0;
		}
	}

	synchronized void setAp(boolean ap) {
		this.ap = ap;
	}

	/**
	 * joins the Wi-Fi once the smart-connect time has come; true when it can be reached (on Wi-Fi
	 * or through its hotspot)
	 */
	synchronized boolean checkWifi(long now) {
		if (!onWifi && joinAt > 0 && now >= joinAt) {
			onWifi = true;
			joinAt = 0;
		}
		return onWifi || ap;
	}

	// ------------------------------------------------------------ commands

	synchronized boolean setVolume(int v) {
		volume = Math.max(0, Math.min(100, v));
		return true;
	}

	synchronized boolean pause() {
		long now = System.currentTimeMillis();
		advance(now);
		if (NO_MEDIA.equals(state)) {
			return false;
		}
		if (PLAYING.equals(state)) {
			position = positionAt(now);
			state = PAUSED;
		}
		return true;
	}

	synchronized boolean playpause() {
		long now = System.currentTimeMillis();
		advance(now);
		if (NO_MEDIA.equals(state)) {
			return false;
		}
		if (PLAYING.equals(state)) {
			position = positionAt(now);
			state = PAUSED;
		} else {
			state = PLAYING;
			playSince = now;
		}
		return true;
	}

	synchronized boolean setPlaymode(String mode) {
		playmode = mode;
		return true;
	}

	synchronized boolean step(int delta) {
		advance(System.currentTimeMillis());
		if (songs.isEmpty()) {
			return false;
		}
		int n = songs.size();
		selectSong(((songPos + delta) % n + n) % n, 0);
		return true;
	}

	synchronized boolean seekPercentage(double percent) {
		long now = System.currentTimeMillis();
		advance(now);
		if (NO_MEDIA.equals(state) || LIVE_COLUMN.equals(columnId)) {
			return false;
		}
		double p = Math.max(0, Math.min(100, percent));
		position = NOMINAL_DURATION * p / 100.0;
		playSince = now;
		return true;
	}

	synchronized boolean play(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		songs.clear();
		songPos = -1;
		currUrl = url;
		columnId = LIVE_COLUMN;
		providerCode = "";
		providerName = "";
		songId = "";
		songName = "";
		picUrl = "";
		index = "-1";
		startPlaying(0);
		return true;
	}

	synchronized boolean playSpecial(String providerCode, String providerName, String columnId, String columnName,
			String songListJson, int index, int playTime, String songCount) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONArray con = new JSONObject(songListJson).getJSONArray("con");
			for (int i = 0; i < con.length(); i++) {
				list.add(con.getJSONObject(i));
			}
		} catch (Exception e) {
			return false;
		}
		if (list.isEmpty()) {
			return false;
		}
		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(index).equals(list.get(i).optString("index"))) {
				pos = i;
				break;
			}
		}
		songs.clear();
		songs.addAll(list);
		this.providerCode = nz(providerCode);
		this.providerName = nz(providerName);
		this.columnId = nz(columnId);
		selectSong(pos, Math.max(0, playTime));
		return true;
	}

	/** the subscription as its cloud holds it: an album from song index, playTime seconds in; a live one its stream */
	synchronized boolean playDingyueSpecial(String channelId, int index, int playTime) {
		Speakers.Cloud cloud = Speakers.cloud();
		String sub = cloud == null ? null : cloud.subscription(id, channelId);
		if (sub == null) {
			return false;
		}
		try {
			JSONObject o = new JSONObject(sub);
			if (LIVE_COLUMN.equals(o.getString("columnId"))) {
				return play(o.getString("playUrl"));
			}
			return playSpecial(o.getString("providerCode"), o.getString("providerName"), o.getString("columnId"),
					o.getString("columnName"), sub, index, playTime, null);
		} catch (Exception e) {
			return false;
		}
	}

	synchronized boolean settingFm(float mhz) {
		if (mhz < 87.5f || mhz > 108.0f) {
			return false;
		}
		fm = mhz;
		return true;
	}

	synchronized boolean setPowerOffTime(int seconds) {
		if (seconds < 0) {
			return false;
		}
		powerOffTime = seconds;
		powerOffAt = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
		return true;
	}

	// ------------------------------------------------------------ time

	/** lets time run up to now: items end and go on, the sleep timer runs out */
	synchronized void advance(long now) {
		if (powerOffTime > 0 && now >= powerOffAt) {
			long at = powerOffAt;
			advanceItems(at);
			if (PLAYING.equals(state)) {
				position = positionAt(at);
				state = PAUSED;
			}
			powerOffTime = 0;
			powerOffAt = 0;
		}
		advanceItems(now);
	}

	private void advanceItems(long now) {
		if (!PLAYING.equals(state) || LIVE_COLUMN.equals(columnId)) {
			return;
		}
		while (positionAt(now) >= NOMINAL_DURATION) {
			long end = playSince + (long) ((NOMINAL_DURATION - position) * 1000);
			if (REPEAT_SINGLE.equals(playmode)) {
				position = 0;
				playSince = end;
			} else {
				selectSong((songPos + 1) % songs.size(), 0);
				playSince = end;
			}
		}
	}

	private double positionAt(long now) {
		if (PLAYING.equals(state)) {
			return position + (now - playSince) / 1000.0;
		}
		return position;
	}

	private void selectSong(int pos, int offset) {
		JSONObject s = songs.get(pos);
		songPos = pos;
		songId = s.optString("songId");
		index = s.optString("index", String.valueOf(pos + 1));
		songName = s.optString("songName");
		currUrl = s.optString("playUrl");
		picUrl = s.optString("picUrl");
		startPlaying(offset);
	}

	private void startPlaying(int offset) {
		state = PLAYING;
		position = offset;
		playSince = System.currentTimeMillis();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	@Override
	public synchronized String toString() {
		return "Speaker[" + id + ", " + name + ", " + model + ", wifi=" + onWifi + ", " + state + ", column="
				+ columnId + ", index=" + index + ", volume=" + volume + ", " + playmode + "]";
	}

	// ------------------------------------------------------------ settings: name, home Wi-Fi, hotspot, firmware

	/** length of each firmware upgrade stage (download, verify, write), in ms */
	public static final long UPGRADE_STEP_MS = 2000;

	private String wifiPwd = "";
	private String apPwd = "";
	private String softvers = "1.0.0";
	/** the version being installed and when the upgrade started (0: none running) */
	private String upgradeTo = "";
	private long upgradeAt = 0;
	/** upgrade state when none runs: 0 never upgraded, 1 the last upgrade is done */
	private int upgradeDone = 0;

	/** the home Wi-Fi password it was given ("" when none) */
	public synchronized String getWifiPwd() {
		return wifiPwd;
	}

	/** the password of its own hotspot ("" when none was set) */
	public synchronized String getApPwd() {
		return apPwd;
	}

	synchronized boolean setName(String newName) {
		if (newName == null || newName.trim().length() == 0) {
			return false;
		}
		name = newName.trim();
		return true;
	}

	/** joins this home Wi-Fi (a network without password has pwd "") */
	synchronized boolean setHomeWifi(String ssid, String pwd) {
		if (ssid == null || ssid.length() == 0) {
			return false;
		}
		this.ssid = ssid;
		this.wifiPwd = nz(pwd);
		onWifi = true;
		joinAt = 0;
		return true;
	}

	synchronized boolean setApPwd(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return false;
		}
		apPwd = pwd;
		return true;
	}

	/** starts installing version softNo from url; false without both or while an upgrade runs */
	synchronized boolean startUpgrade(String url, String softNo, long now) {
		softvers(now);
		if (url == null || url.length() == 0 || softNo == null || softNo.length() == 0 || upgradeAt > 0) {
			return false;
		}
		upgradeTo = softNo;
		upgradeAt = now;
		return true;
	}

	/** 2 downloading, 3 verifying, 4 writing (UPGRADE_STEP_MS each), then 1 done; 0 when never upgraded */
	synchronized int upgradeState(long now) {
		softvers(now);
		if (upgradeAt == 0) {
			return upgradeDone;
		}
		return 2 + (int) ((now - upgradeAt) / UPGRADE_STEP_MS);
	}

	/** its software version, the new one once an upgrade has run its stages */
	private String softvers(long now) {
		if (upgradeAt > 0 && now - upgradeAt >= 3 * UPGRADE_STEP_MS) {
			softvers = upgradeTo;
			upgradeAt = 0;
			upgradeDone = 1;
		}
		return softvers;
	}
}
