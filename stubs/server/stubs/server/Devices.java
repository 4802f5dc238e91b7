/*
 * Stands in for: the content server's per-speaker side (part of the ContentServer replacement, see
 * ContentServer.java): subscriptions ("订阅"/频道) add/list/sort/remove, device passwords (activation),
 * play history, hot albums and timed albums, personal radio (bespoke), interest tags, smart keys, and
 * feedback.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.ContentServer.J;
import stubs.server.ContentServer.Req;
import stubs.server.ContentServer.Util;

final class Devices {

	private final ContentServer s;
	private final Map<String, List<J>> subs = new LinkedHashMap<String, List<J>>();
	/** deviceId -> id of the subscription played last. */
	private final Map<String, String> lastSub = new HashMap<String, String>();
	final Map<String, String> passwords = new HashMap<String, String>();
	/** deviceId -> (providerCode|albumId -> entry), oldest first. */
	private final Map<String, LinkedHashMap<String, J>> history = new HashMap<String, LinkedHashMap<String, J>>();
	private final Map<String, List<J>> bespoke = new HashMap<String, List<J>>();
	private final Map<String, Set<String>> tagSel = new HashMap<String, Set<String>>();
	private final List<J> customTags = new ArrayList<J>();
	final List<J> feedback = new ArrayList<J>();

	Devices(ContentServer s) {
		this.s = s;
	}

	void routes() {
		s.on("subscribe/add", this::addSub);
		s.on("subscribe/list", this::listSubs);
		s.on("subscribe/remove", this::removeSub);
		s.on("subscribe/sort", this::sortSubs);
		s.on("activation/message", this::hasPassword);
		s.on("activation/verification", this::verifyPassword);
		s.on("activation/empty", this::clearPassword);
		s.on("activation/command", this::setPassword);
		s.on("play/hotAblum", this::hotAlbums);
		s.on("play/playHisAblum", this::playHistory);
		s.on("choice/album", this::timedAlbum);
		s.on("bespoke/list", this::bespokeList);
		s.on("bespoke/recommend/list", this::bespokeRecommend);
		s.on("bespoke/save", this::bespokeSave);
		s.on("bespoke/delete", this::bespokeDelete);
		s.on("tag/list", r -> tagList(r.arg(0, "deviceId", "mobileId", "devId")));
		s.on("tag/add", r -> changeTags(r, true));
		s.on("tag/remove", r -> changeTags(r, false));
		s.on("smartKey/plist", this::smartKeys);
		s.on("wifimusicbox/proposal/add", this::feedback);
	}

	// ---------------------------------------------------------------- subscriptions

	List<J> subsOf(String dev) {
		return subs.getOrDefault(dev, new ArrayList<J>());
	}

	/** The subscription of (dev, providerCode, columnId), or by id when id is given. */
	J findSub(String dev, String providerCode, String columnId, String id) {
		for (J sub : subsOf(dev)) {
			if (id != null ? sub.s("id").equals(id)
					: sub.s("providerCode").equals(providerCode) && sub.s("columnId").equals(columnId)) {
				return sub;
			}
		}
		return null;
	}

	/**
	 * The speaker stand-in asks: subscription id of dev as it plays it (an album or the favourites channel with
	 * its songs, a live one with its station's playUrl), or null.
	 */
	J playable(String dev, String id) {
		J sub = findSub(dev, null, null, id);
		if (sub != null && Catalog.VIRTUAL_CODE.equals(sub.s("providerCode"))) {
			return sub.copy().with("providerName", Catalog.VIRTUAL_NAME).with("con", s.catalog.favouriteItems(sub.s("columnId")));
		}
		J a = sub == null ? null : s.catalog.album(sub.s("columnId"));
		if (a != null) {
			return sub.copy().with("providerName", a.s("providerName")).with("con", s.catalog.songItems(a));
		}
		J st = sub == null ? null : s.catalog.stationOf(sub.s("providerCode"));
		return st != null && "-1".equals(sub.s("columnId")) ? sub.copy().with("playUrl", st.s("playUrl")) : null;
	}

	/** The speaker stand-in tells: dev plays song index of album columnId, seconds in; its history entry and subscription follow. */
	void playing(String dev, String columnId, int index, int seconds) {
		J a = s.catalog.album(columnId);
		if (a == null || index < 1 || index > s.catalog.songs(a).size()) {
			return;
		}
		touch(dev, a, index, true).with("playTime", String.valueOf(seconds));
		J sub = findSub(dev, a.s("providerCode"), a.s("albumId"), null);
		if (sub != null) {
			sub.with("playTime", String.valueOf(seconds));
		}
	}

	/** A live-radio play (album "-1") reported with its subscription id marks that subscription as played last. */
	void countSubscriptionPlay(String subId) {
		if (subId.isEmpty()) {
			return;
		}
		for (Map.Entry<String, List<J>> e : subs.entrySet()) {
			for (J sub : e.getValue()) {
				if (sub.s("id").equals(subId)) {
					lastSub.put(e.getKey(), subId);
				}
			}
		}
	}

	/** POST deviceId, providerCode, columnId (album id; mobileId for favourites; "-1" live), columnName, playUrl, phone. */
	private Object addSub(Req r) {
		String dev = r.p("deviceId", "devId");
		String pc = r.p("providerCode");
		String col = r.p("columnId");
		if (dev.isEmpty()) {
			return Util.fail("设备不存在");
		}
		if (pc.isEmpty() || col.isEmpty()) {
			return Util.fail("订阅内容不存在");
		}
		J old = findSub(dev, pc, col, null);
		if (old != null) {
			return Util.fail("已订阅该频道").with("subscribeId", old.s("id"));
		}
		String name = r.p("columnName");
		String url = r.p("playUrl");
		J a = s.catalog.album(col);
		if (a != null && (name.isEmpty() || url.isEmpty())) {
			name = name.isEmpty() ? a.s("albumName") : name;
			url = url.isEmpty() ? s.catalog.songItems(a).get(0).s("playUrl") : url;
		}
		J sub = new J().with("id", s.nextId()).with("deviceId", dev).with("providerCode", pc).with("columnId", col)
				.with("columnName", name).with("playUrl", url).with("phone", r.p("phone")).with("index", "1")
				.with("playTime", "0").with("isLast", "0").with("createTime", Util.now());
		subs.computeIfAbsent(dev, k -> new ArrayList<J>()).add(sub);
		return Util.ok("订阅成功").with("subscribeId", sub.s("id")).with("id", sub.s("id"));
	}

	/** /{deviceId}: rt, des, con = subscriptions in order (id, deviceId, providerCode, columnId, columnName, index, playUrl, playTime, isLast). */
	private Object listSubs(Req r) {
		String dev = r.arg(0, "deviceId", "devId");
		List<J> con = new ArrayList<J>();
		for (J sub : subsOf(dev)) {
			J o = sub.copy().with("isLast", sub.s("id").equals(lastSub.get(dev)) ? "1" : "0");
			J a = s.catalog.album(sub.s("columnId"));
			String logo = a != null ? a.s("logo") : Catalog.VIRTUAL_CODE.equals(sub.s("providerCode")) ? "media/img/favorites.png" : "";
			if ("-1".equals(sub.s("columnId"))) {
				for (J st : s.catalog.stations) {
					if (st.s("code").equals(sub.s("providerCode"))) {
						logo = st.s("logoUrl");
					}
				}
			}
			con.add(o.with("logoUrl", logo));
		}
		return Util.ok(con.isEmpty() ? "暂无订阅频道" : "").with("con", con);
	}

	/** /{deviceId}/{providerCode}/{columnId} (or the same form keys, or ids). */
	private Object removeSub(Req r) {
		String dev = r.arg(0, "deviceId", "devId");
		String pc = r.arg(1, "providerCode");
		String col = r.arg(2, "columnId");
		List<J> l = subsOf(dev);
		List<J> gone = new ArrayList<J>();
		List<String> ids = Util.ids(r.p("ids", "id"));
		for (J sub : l) {
			if (ids.contains(sub.s("id")) || (sub.s("providerCode").equals(pc) && sub.s("columnId").equals(col))) {
				gone.add(sub);
			}
		}
		if (gone.isEmpty()) {
			return Util.fail("未订阅该频道");
		}
		l.removeAll(gone);
		return Util.ok("取消订阅成功").with("subscribeId", gone.get(0).s("id"));
	}

	/** POST deviceId, ids (subscription ids in the new order). */
	private Object sortSubs(Req r) {
		String dev = r.p("deviceId", "devId");
		List<String> ids = Util.ids(r.p("ids", "sort", "idList"));
		List<J> l = subsOf(dev);
		if (l.isEmpty()) {
			return ids.isEmpty() ? Util.ok("排序成功") : Util.fail("没有订阅频道");
		}
		List<J> sorted = new ArrayList<J>();
		for (String id : ids) {
			J sub = findSub(dev, null, null, id);
			if (sub != null && !sorted.contains(sub)) {
				sorted.add(sub);
			}
		}
		for (J sub : l) {
			if (!sorted.contains(sub)) {
				sorted.add(sub);
			}
		}
		l.clear();
		l.addAll(sorted);
		return Util.ok("排序成功");
	}

	// ---------------------------------------------------------------- device passwords

	/** POST deviceId: rt "1" when the device has a password. */
	private Object hasPassword(Req r) {
		String dev = r.p("deviceId", "devId");
		if (dev.isEmpty()) {
			return Util.fail("设备不存在");
		}
		return passwords.containsKey(dev) ? Util.ok("已设置密码") : Util.fail("未设置密码");
	}

	/** POST deviceId, pass: "1" right, "3" no password set, "0" wrong. */
	private Object verifyPassword(Req r) {
		String dev = r.p("deviceId", "devId");
		String pwd = passwords.get(dev);
		if (dev.isEmpty() || pwd == null) {
			return new J().with("rt", "3").with("des", "未设置密码");
		}
		return pwd.equals(r.p("pass", "password", "pwd")) ? Util.ok("密码正确") : Util.fail("密码错误");
	}

	/** POST deviceId: clears the password. */
	private Object clearPassword(Req r) {
		String dev = r.p("deviceId", "devId");
		if (dev.isEmpty()) {
			return Util.fail("设备不存在");
		}
		passwords.remove(dev);
		return Util.ok("密码功能已关闭");
	}

	/** POST deviceId, pass (new), optional oldPass: sets the password. */
	private Object setPassword(Req r) {
		String dev = r.p("deviceId", "devId");
		String pwd = r.p("pass", "newPass", "password", "pwd");
		String old = r.p("oldPass", "oldpass", "oldPwd", "old");
		if (dev.isEmpty()) {
			return Util.fail("设备不存在");
		}
		if (pwd.isEmpty()) {
			return Util.fail("密码不能为空");
		}
		if (!old.isEmpty() && passwords.containsKey(dev) && !old.equals(passwords.get(dev))) {
			return Util.fail("原密码错误");
		}
		passwords.put(dev, pwd);
		return Util.ok("密码设置成功");
	}

	// ---------------------------------------------------------------- play history, hot and timed albums

	List<J> historyOf(String dev) {
		List<J> out = new ArrayList<J>();
		LinkedHashMap<String, J> h = history.get(dev);
		if (h != null) {
			for (J e : h.values()) {
				out.add(0, e.copy());
			}
		}
		return out;
	}

	/** Records that dev opened/played album a (index > 0: at that song); returns the history entry. */
	J touch(String dev, J a, int index, boolean played) {
		LinkedHashMap<String, J> h = history.computeIfAbsent(dev, k -> new LinkedHashMap<String, J>());
		String key = a.s("providerCode") + "|" + a.s("albumId");
		J e = h.remove(key);
		if (e == null) {
			e = new J().with("columnId", a.s("albumId")).with("columnName", a.s("albumName")).with("pic", a.s("logo"))
					.with("providerCode", a.s("providerCode")).with("providerName", a.s("providerName")).with("nindex", "1")
					.with("playTime", "0").with("songName", s.catalog.songItems(a).get(0).s("songName"))
					.with("firstDate", Util.today());
		}
		if (index > 0) {
			e.with("nindex", String.valueOf(index)).with("songName", s.catalog.songItems(a).get(index - 1).s("songName"));
		}
		e.with("updateTime", Util.now());
		h.put(key, e);
		J sub = findSub(dev, a.s("providerCode"), a.s("albumId"), null);
		if (sub != null && played) {
			lastSub.put(dev, sub.s("id"));
			sub.with("index", e.s("nindex"));
		}
		return e;
	}

	/** ChoicenessHistoryMode keys for album a as seen by dev: channelId = its subscription id or "-1". */
	private J historyItem(String dev, J a) {
		LinkedHashMap<String, J> h = history.get(dev);
		J e = h == null ? null : h.get(a.s("providerCode") + "|" + a.s("albumId"));
		J sub = dev.isEmpty() ? null : findSub(dev, a.s("providerCode"), a.s("albumId"), null);
		return new J().with("columnId", a.s("albumId")).with("columnName", a.s("albumName")).with("pic", a.s("logo"))
				.with("providerCode", a.s("providerCode")).with("providerName", a.s("providerName"))
				.with("channelId", sub == null ? "-1" : sub.s("id")).with("nindex", e == null ? "1" : e.s("nindex"))
				.with("playTime", e == null ? "0" : e.s("playTime")).with("albumId", a.s("albumId"))
				.with("songName", e == null ? "" : e.s("songName")).with("updateTime", e == null ? "" : e.s("updateTime"))
				.with("isTime", a.s("isTime"));
	}

	/** /{devid}: the most played albums ("大家都在听"). */
	private Object hotAlbums(Req r) {
		String dev = r.seg(0);
		List<J> con = new ArrayList<J>();
		for (J a : s.catalog.hotAlbums()) {
			if (con.size() < 6) {
				con.add(historyItem(dev, a));
			}
		}
		return Util.ok("").with("con", con);
	}

	/** /{deviceId}: the albums this device opened or played, newest first. */
	private Object playHistory(Req r) {
		String dev = r.arg(0, "deviceId", "devId");
		List<J> con = new ArrayList<J>();
		for (J e : historyOf(dev)) {
			J a = s.catalog.album(e.s("columnId"));
			if (a != null) {
				con.add(historyItem(dev, a).with("lastPlayTime", e.s("updateTime")));
			}
		}
		return Util.ok(con.isEmpty() ? "暂无播放记录" : "").with("con", con);
	}

	/**
	 * /{columnId}/{albumId}/{deviceId}: AlbumTimeMode (songList, count, songIndex, isSubscribe, subscribeId).
	 * A timed album (isTime "1") opens one more song each day since the device first played it.
	 */
	private Object timedAlbum(Req r) {
		String dev = r.seg(2);
		J a = s.catalog.album(r.seg(1));
		if (a == null) {
			a = s.catalog.album(r.seg(0));
		}
		if (a == null || dev.isEmpty()) {
			return Util.fail(a == null ? "专辑不存在" : "设备不存在").with("songList", new ArrayList<J>()).with("count", "0")
					.with("songIndex", "1").with("isSubscribe", "0").with("subscribeId", "");
		}
		List<J> songs = s.catalog.songItems(a);
		J e = touch(dev, a, 0, true);
		int index = Math.max(1, Util.toInt(e.s("nindex"), 1));
		if ("1".equals(a.s("isTime"))) {
			long days = ChronoUnit.DAYS.between(LocalDate.parse(e.s("firstDate")), LocalDate.now());
			index = (int) Math.min(songs.size(), days + 1);
		}
		touch(dev, a, index, true);
		J sub = findSub(dev, a.s("providerCode"), a.s("albumId"), null);
		return Util.ok("").with("albumId", a.s("albumId")).with("columnName", a.s("albumName"))
				.with("providerCode", a.s("providerCode")).with("providerName", a.s("providerName"))
				.with("logoUrl", a.s("logo")).with("songList", songs).with("count", String.valueOf(songs.size()))
				.with("songIndex", String.valueOf(index)).with("isSubscribe", sub == null ? "0" : "1")
				.with("subscribeId", sub == null ? "" : sub.s("id"));
	}

	// ---------------------------------------------------------------- personal radio (bespoke)

	/** /{devid}: the device's timed plays. */
	private Object bespokeList(Req r) {
		List<J> l = bespoke.getOrDefault(r.arg(0, "deviceId", "devId"), new ArrayList<J>());
		return Util.ok(l.isEmpty() ? "暂无个人电台" : "").with("con", l);
	}

	/** Albums to choose from, most played first (AlbumMode keys + logoUrl, count). */
	private Object bespokeRecommend(Req r) {
		List<J> con = new ArrayList<J>();
		for (J a : s.catalog.hotAlbums()) {
			con.add(s.catalog.albumMode(a).with("id", a.s("albumId")).with("name", a.s("albumName"))
					.with("logoUrl", a.s("logo")));
		}
		return Util.ok("").with("con", con);
	}

	/** POST deviceId, columnId/albumId, time ("HH:mm", or hour + minute), week ("1,...,7"), name; id to change one. */
	private Object bespokeSave(Req r) {
		String dev = r.p("deviceId", "devId");
		if (dev.isEmpty()) {
			return Util.fail("设备不存在");
		}
		J a = s.catalog.album(r.p("columnId", "albumId", "pid"));
		if (a == null) {
			return Util.fail("专辑不存在");
		}
		String time = r.p("time", "playTime", "startTime");
		if (time.isEmpty() && !r.p("hour").isEmpty()) {
			time = String.format("%02d:%02d", Util.toInt(r.p("hour"), -1), Util.toInt(r.p("minute"), 0));
		}
		if (!time.matches("([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?")) {
			return Util.fail("时间格式不正确");
		}
		List<J> l = bespoke.computeIfAbsent(dev, k -> new ArrayList<J>());
		J b = null;
		for (J x : l) {
			if (x.s("id").equals(r.p("id"))) {
				b = x;
			}
		}
		if (b == null) {
			b = new J().with("id", s.nextId()).with("deviceId", dev).with("createTime", Util.now());
			l.add(b);
		}
		b.with("name", r.p("name").isEmpty() ? a.s("albumName") : r.p("name")).with("albumId", a.s("albumId"))
				.with("columnId", a.s("albumId")).with("columnName", a.s("albumName"))
				.with("providerCode", a.s("providerCode")).with("providerName", a.s("providerName"))
				.with("logo", a.s("logo")).with("logoUrl", a.s("logo")).with("time", time)
				.with("week", r.p("week", "repeat", "weeks").isEmpty() ? "1,2,3,4,5,6,7" : r.p("week", "repeat", "weeks"))
				.with("status", "1");
		return Util.ok("保存成功").with("id", b.s("id"));
	}

	/** /{ids} (comma list). */
	private Object bespokeDelete(Req r) {
		List<String> ids = Util.ids(r.arg(0, "ids", "id"));
		int n = 0;
		for (List<J> l : bespoke.values()) {
			int before = l.size();
			l.removeIf(b -> ids.contains(b.s("id")));
			n += before - l.size();
		}
		return n == 0 ? Util.fail("个人电台不存在") : Util.ok("删除成功").with("count", String.valueOf(n));
	}

	// ---------------------------------------------------------------- tags and smart keys

	/** The data tags and the owner's own, with selected "1"/"0". */
	private Object tagList(String owner) {
		Set<String> sel = tagSel.getOrDefault(owner, new LinkedHashSet<String>());
		List<J> con = new ArrayList<J>();
		for (J t : s.catalog.tags) {
			con.add(new J().with("id", t.s("id")).with("name", t.s("name")).with("type", "0")
					.with("selected", sel.contains(t.s("id")) ? "1" : "0"));
		}
		for (J t : customTags) {
			if (t.s("owner").equals(owner)) {
				con.add(new J().with("id", t.s("id")).with("name", t.s("name")).with("type", "1")
						.with("selected", sel.contains(t.s("id")) ? "1" : "0"));
			}
		}
		return Util.ok("").with("con", con);
	}

	/** POST deviceId (or mobileId), tagId(s) to select/unselect; add with a name only makes the owner's own tag. */
	private Object changeTags(Req r, boolean add) {
		String owner = r.p("deviceId", "mobileId", "devId");
		if (owner.isEmpty()) {
			return Util.fail("设备不存在");
		}
		Set<String> sel = tagSel.computeIfAbsent(owner, k -> new LinkedHashSet<String>());
		List<String> ids = Util.ids(r.p("tagIds", "tagId", "ids", "id"));
		String name = r.p("name", "tagName");
		if (add && ids.isEmpty() && !name.isEmpty()) {
			J t = null;
			for (J x : customTags) {
				if (x.s("owner").equals(owner) && x.s("name").equals(name)) {
					t = x;
				}
			}
			if (t == null) {
				t = new J().with("id", s.nextId()).with("name", name).with("owner", owner);
				customTags.add(t);
			}
			ids.add(t.s("id"));
		}
		if (ids.isEmpty()) {
			return Util.fail("请选择标签");
		}
		for (String id : ids) {
			if (add) {
				sel.add(id);
			} else {
				sel.remove(id);
				customTags.removeIf(t -> t.s("id").equals(id) && t.s("owner").equals(owner));
			}
		}
		J out = (J) tagList(owner);
		return out.with("des", add ? "添加成功" : "删除成功");
	}

	/** /{deviceId}: albums for the device's selected tags first, then the most played. */
	private Object smartKeys(Req r) {
		String dev = r.arg(0, "deviceId", "devId");
		Set<String> sel = tagSel.getOrDefault(dev, new LinkedHashSet<String>());
		List<J> picked = new ArrayList<J>();
		for (J t : s.catalog.tags) {
			if (sel.contains(t.s("id"))) {
				for (Object atype : t.list("atypes")) {
					for (J a : s.catalog.albumsOfAtype(String.valueOf(atype))) {
						if (!picked.contains(a)) {
							picked.add(a);
						}
					}
				}
			}
		}
		for (J a : s.catalog.hotAlbums()) {
			if (!picked.contains(a)) {
				picked.add(a);
			}
		}
		List<J> con = new ArrayList<J>();
		for (J a : picked.subList(0, Math.min(6, picked.size()))) {
			con.add(s.catalog.albumMode(a).with("id", String.valueOf(con.size() + 1)).with("keyId", String.valueOf(con.size() + 1))
					.with("name", a.s("albumName")).with("columnName", a.s("albumName")).with("logoUrl", a.s("logo")));
		}
		return Util.ok("").with("con", con);
	}

	// ---------------------------------------------------------------- feedback

	/** POST boxModel, hardNo, softNo, platFormType, content. */
	private Object feedback(Req r) {
		if (r.p("content").isEmpty()) {
			return Util.fail("反馈内容不能为空");
		}
		feedback.add(new J().with("id", s.nextId()).with("boxModel", r.p("boxModel")).with("hardNo", r.p("hardNo"))
				.with("softNo", r.p("softNo")).with("platFormType", r.p("platFormType")).with("content", r.p("content"))
				.with("time", Util.now()));
		return Util.ok("提交成功");
	}
}
