/*
 * Stands in for: the content server's catalogue side (part of the ContentServer replacement, see
 * ContentServer.java): home/channel pages, categories, providers, album details and song lists, live
 * radio, search and hot keys, lyrics, splash ads, app/firmware versions, system messages, WeChat share
 * pages. The catalogue comes from stubs/server/data/*.json; play counts, hot-key counts, messages and
 * versions change at run time.
 */
package stubs.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubs.server.ContentServer.J;
import stubs.server.ContentServer.Req;
import stubs.server.ContentServer.Util;

final class Catalog {

	/** 收藏作为虚拟专辑播放时的供应商. */
	static final String VIRTUAL_CODE = "999";
	static final String VIRTUAL_NAME = "我的收藏";
	static final int PER_PAGE = 20;

	private final ContentServer s;
	final List<J> providers;
	final List<J> albums;
	final List<J> categories;
	final J choice;
	final List<J> channels;
	final List<J> liveCats;
	final List<J> stations;
	final List<J> hotkeys;
	final List<J> goods;
	final List<J> rules;
	final int upLimit;
	final List<J> messages;
	final List<J> appVersions;
	final List<J> firmware;
	final List<J> ads;
	final List<J> tags;
	private final Map<String, J> albumById = new HashMap<String, J>();
	private final Map<String, J> albumOfSong = new HashMap<String, J>();
	private final Map<String, Integer> plays = new HashMap<String, Integer>();
	private final Random random = new Random();
	private int messageSeq;

	Catalog(ContentServer s, Path dir) {
		this.s = s;
		providers = list(ContentServer.load(dir, "providers.json"));
		albums = list(ContentServer.load(dir, "albums.json"));
		categories = list(ContentServer.load(dir, "categories.json"));
		J pages = (J) ContentServer.load(dir, "pages.json");
		choice = (J) pages.get("choice");
		channels = list(pages.get("channels"));
		J live = (J) ContentServer.load(dir, "live.json");
		liveCats = list(live.get("categories"));
		stations = list(live.get("stations"));
		hotkeys = list(ContentServer.load(dir, "hotkeys.json"));
		goods = list(ContentServer.load(dir, "goods.json"));
		J integral = (J) ContentServer.load(dir, "integral.json");
		rules = list(integral.get("rules"));
		upLimit = integral.i("upLimitIntegral");
		messages = new ArrayList<J>();
		for (J m : list(ContentServer.load(dir, "messages.json"))) {
			addMessage(m.s("title"), m.s("content"), m.s("type"));
			messages.get(messages.size() - 1).with("createTime", m.s("createTime")).with("updateTime", m.s("createTime"));
		}
		J versions = (J) ContentServer.load(dir, "versions.json");
		appVersions = list(versions.get("app"));
		firmware = list(versions.get("firmware"));
		ads = list(ContentServer.load(dir, "ads.json"));
		tags = list(ContentServer.load(dir, "tags.json"));
		for (J a : albums) {
			albumById.put(a.s("albumId"), a);
			plays.put(a.s("albumId"), a.i("plays"));
			for (J song : list(a.get("songs"))) {
				albumOfSong.put(song.s("songId"), a);
			}
		}
	}

	@SuppressWarnings("unchecked")
	static List<J> list(Object o) {
		List<J> out = new ArrayList<J>();
		if (o instanceof List) {
			for (Object x : (List<Object>) o) {
				out.add((J) x);
			}
		}
		return out;
	}

	void routes() {
		s.on("wifimusicbox/getAllTrans", r -> Util.ok("").with("data", ads));
		s.on("choice/index", r -> pageBody(choice, "choice", "精选"));
		s.on("classification/channelType", this::channelType);
		s.on("cloudtb/channel/channelType", this::channelType);
		s.on("classification/channelIndex", this::channelIndex);
		s.on("cloudtb/channel/channelIndex", this::channelIndex);
		s.on("classification/channelAlbumDetail/list", this::atypeAlbums);
		s.on("cloudtb/channel/channelAlbumDetail/list", this::atypeAlbums);
		s.on("cloudtb/channel/channelAlbum/list", this::channelAtypes);
		s.on("sparkling/category", this::atypeAlbums);
		s.on("sparkling/list", this::sparkling);
		s.on("ttdt/index", this::tiantian);
		s.on("wifimusicbox/sparkling_index", r -> Util.ok("").with("con", providers));
		s.on("wifimusicbox/demand/list", this::demandList);
		s.on("wifimusicbox/demand/detail", this::demandDetail);
		s.on("wifimusicbox/demand/search", this::demandSearch);
		s.on("wifimusicbox/random", this::random);
		s.on("wifimusicbox/live/list", this::liveList);
		s.on("qt/radio/category", this::radioCategory);
		s.on("qt/radio/item", this::radioItems);
		s.on("qt/radio/live/current", this::liveCurrent);
		s.on("wifimusicbox/live/current", this::liveCurrent);
		s.on("wifimusicbox/search/hotkey", this::hotkey);
		s.on("wifimusicbox/search", this::search);
		s.on("wifimusicbox/song/lrc", this::lrc);
		s.on("wifimusicbox/demand/version", this::appVersion);
		s.on("wifimusicbox/box/version", this::boxVersion);
		s.on("message/list", this::messageList);
	}

	// ---------------------------------------------------------------- lookups

	J album(String id) {
		return albumById.get(id);
	}

	J albumOfSong(String songId) {
		return albumOfSong.get(songId);
	}

	List<J> songs(J album) {
		return list(album.get("songs"));
	}

	J provider(String code) {
		for (J p : providers) {
			if (p.s("code").equals(code)) {
				return p;
			}
		}
		return null;
	}

	J category(String atypeId) {
		for (J c : categories) {
			if (c.s("atypeId").equals(atypeId)) {
				return c;
			}
		}
		return null;
	}

	J station(String id) {
		for (J st : stations) {
			if (st.s("id").equals(id)) {
				return st;
			}
		}
		return null;
	}

	/** The live station of this providerCode, or null. */
	J stationOf(String code) {
		for (J st : stations) {
			if (st.s("code").equals(code)) {
				return st;
			}
		}
		return null;
	}

	void countPlay(String albumId) {
		if (plays.containsKey(albumId)) {
			plays.put(albumId, plays.get(albumId) + 1);
		}
	}

	/** Albums, most played first. */
	List<J> hotAlbums() {
		List<J> l = new ArrayList<J>(albums);
		l.sort(Comparator.comparing((J a) -> -plays.get(a.s("albumId"))));
		return l;
	}

	List<J> albumsOfAtype(String atypeId) {
		List<J> out = new ArrayList<J>();
		for (J a : albums) {
			if (a.list("atypes").contains(atypeId)) {
				out.add(a);
			}
		}
		return out;
	}

	List<J> albumsOfChannel(String channelId) {
		List<J> out = new ArrayList<J>();
		for (J c : categories) {
			if (c.s("channelId").equals(channelId)) {
				for (J a : albumsOfAtype(c.s("atypeId"))) {
					if (!out.contains(a)) {
						out.add(a);
					}
				}
			}
		}
		return out;
	}

	/** AlbumMode: albumId, albumName, providerId (= providerCode), providerName, columnId, isTime, logo. */
	J albumMode(J a) {
		return new J().with("albumId", a.s("albumId")).with("albumName", a.s("albumName"))
				.with("providerId", a.s("providerCode")).with("providerCode", a.s("providerCode"))
				.with("providerName", a.s("providerName")).with("columnId", a.s("columnId"))
				.with("isTime", a.s("isTime")).with("logo", a.s("logo")).with("remark", a.s("remark"))
				.with("count", String.valueOf(songs(a).size()))
				.with("playCount", String.valueOf(plays.get(a.s("albumId"))));
	}

	/** MusicItem keys (id, name, parentId, type, logoUrl, sonCount, providerCode) over the AlbumMode keys. */
	private J albumItem(J a, String parentId) {
		return albumMode(a).with("id", a.s("albumId")).with("name", a.s("albumName")).with("parentId", parentId)
				.with("type", "2").with("logoUrl", a.s("logo")).with("sonCount", String.valueOf(songs(a).size()));
	}

	/** A song in every shape the app reads: album detail (id, index, name...), SingleSong (songId, songName...), MusicItem. */
	J songItem(J a, J song, int index) {
		return new J().with("id", song.s("songId")).with("songId", song.s("songId")).with("index", String.valueOf(index))
				.with("name", song.s("songName")).with("songName", song.s("songName")).with("artist", song.s("artist"))
				.with("providerName", a.s("providerName")).with("providerCode", a.s("providerCode"))
				.with("playUrl", "media/audio/song-" + song.s("songId") + ".wav").with("picUrl", a.s("logo"))
				.with("logoUrl", a.s("logo")).with("albumId", a.s("albumId")).with("albumName", a.s("albumName"))
				.with("parentId", a.s("albumId")).with("type", "1").with("sonCount", "0")
				.with("duration", song.s("duration"));
	}

	List<J> songItems(J a) {
		List<J> out = new ArrayList<J>();
		List<J> songs = songs(a);
		for (int i = 0; i < songs.size(); i++) {
			out.add(songItem(a, songs.get(i), i + 1));
		}
		return out;
	}

	/** Album detail: paging keys, logoUrl, columnName, isSubscribe/subscribeId for devId, con = songs of page (0-based, 20 a page). */
	J detail(J a, int page, String devId) {
		J out = Util.ok("");
		Util.page(out, songItems(a), page, PER_PAGE);
		subscribeState(out, devId, a.s("providerCode"), a.s("albumId"));
		out.with("logoUrl", a.s("logo")).with("columnName", a.s("albumName")).with("providerCode", a.s("providerCode"))
				.with("providerName", a.s("providerName")).with("columnId", a.s("albumId")).with("albumId", a.s("albumId"))
				.with("albumName", a.s("albumName")).with("isTime", a.s("isTime"));
		out.put("con", out.remove("con"));
		if (!devId.isEmpty()) {
			s.devices.touch(devId, a, 0, false);
		}
		return out;
	}

	/** The favourites of mobileId played as one album (providerCode VIRTUAL_CODE, columnId = mobileId). */
	J favouritesDetail(String mobileId, int page, String devId) {
		List<J> favs = s.social.favsOf(mobileId);
		J out = Util.ok("");
		Util.page(out, favouriteItems(mobileId), page, PER_PAGE);
		subscribeState(out, devId, VIRTUAL_CODE, mobileId);
		out.with("logoUrl", favs.isEmpty() ? "media/img/favorites.png" : favs.get(0).s("logo"))
				.with("columnName", VIRTUAL_NAME).with("providerCode", VIRTUAL_CODE).with("providerName", VIRTUAL_NAME)
				.with("columnId", mobileId).with("albumId", mobileId).with("albumName", VIRTUAL_NAME).with("isTime", "0");
		out.put("con", out.remove("con"));
		return out;
	}

	/** The songs of the favourites channel of mobileId, in order. */
	List<J> favouriteItems(String mobileId) {
		List<J> items = new ArrayList<J>();
		List<J> favs = s.social.favsOf(mobileId);
		for (int i = 0; i < favs.size(); i++) {
			J f = favs.get(i);
			items.add(new J().with("id", f.s("songId")).with("songId", f.s("songId")).with("index", String.valueOf(i + 1))
					.with("name", f.s("songName")).with("songName", f.s("songName")).with("artist", "")
					.with("providerName", f.s("providerName")).with("providerCode", f.s("providerCode"))
					.with("playUrl", f.s("playUrl")).with("picUrl", f.s("logo")).with("logoUrl", f.s("logo"))
					.with("albumId", f.s("albumId")).with("albumName", f.s("albumName")).with("parentId", mobileId)
					.with("type", "1"));
		}
		return items;
	}

	/** isSubscribe "-1" without a device, "0" not subscribed, "1" subscribed (with subscribeId). */
	void subscribeState(J out, String devId, String providerCode, String columnId) {
		if (devId.isEmpty()) {
			out.with("isSubscribe", "-1").with("subscribeId", "");
			return;
		}
		J sub = s.devices.findSub(devId, providerCode, columnId, null);
		out.with("isSubscribe", sub == null ? "0" : "1").with("subscribeId", sub == null ? "" : sub.s("id"));
	}

	// ---------------------------------------------------------------- pages and categories

	private J pageBody(J pg, String channelId, String title) {
		List<J> banners = new ArrayList<J>();
		for (J b : list(pg.get("banners"))) {
			// BannerMode: title, logo (图片), type ("1" 专辑, "2" 网页 url), albumId, albumName, providerId, providerName, columnId, isTime
			J o = b.copy().with("url", b.s("url"));
			J a = album(b.s("albumId"));
			if (a != null) {
				o.with("albumName", a.s("albumName")).with("providerId", a.s("providerCode"))
						.with("providerCode", a.s("providerCode")).with("providerName", a.s("providerName"))
						.with("columnId", a.s("columnId")).with("isTime", a.s("isTime"));
			}
			banners.add(o);
		}
		List<J> con = new ArrayList<J>();
		for (J sec : list(pg.get("sections"))) {
			List<J> as = "2".equals(sec.s("type")) ? albumsOfAtype(sec.s("channelId")) : albumsOfChannel(sec.s("channelId"));
			List<J> modes = new ArrayList<J>();
			for (J a : as) {
				if (sec.i("limit") > 0 && modes.size() >= sec.i("limit")) {
					break;
				}
				modes.add(albumMode(a));
			}
			con.add(new J().with("name", sec.s("name")).with("type", sec.s("type")).with("scname", sec.s("scname"))
					.with("channelId", sec.s("channelId")).with("albumDetailList", modes));
		}
		return Util.ok("").with("channelId", channelId).with("channelName", title).with("bannerList", banners)
				.with("con", con);
	}

	private Object channelType(Req r) {
		List<J> con = new ArrayList<J>();
		for (J c : channels) {
			con.add(new J().with("channelId", c.s("channelId")).with("title", c.s("title")).with("imgUrl", c.s("imgUrl"))
					.with("imgMinUrl", c.s("imgMinUrl")).with("imgMaxUrl", c.s("imgMaxUrl"))
					.with("imgMinH", c.s("imgMinH")).with("imgH", c.s("imgH")).with("imgMaxH", c.s("imgMaxH")));
		}
		return Util.ok("").with("con", con);
	}

	private Object channelIndex(Req r) {
		String id = r.arg(0, "channelId", "channelid");
		if ("choice".equals(id)) {
			return pageBody(choice, "choice", "精选");
		}
		for (J c : channels) {
			if (c.s("channelId").equals(id)) {
				return pageBody(c, id, c.s("title"));
			}
		}
		return Util.fail("频道不存在").with("bannerList", new ArrayList<J>()).with("con", new ArrayList<J>());
	}

	/** Albums of a category, pages 0-based: /{atypeId}/{page}. */
	private Object atypeAlbums(Req r) {
		String atypeId = r.arg(0, "atypeId", "id");
		int page = Util.toInt(r.arg(1, "pageIndex", "page"), 0);
		J c = category(atypeId);
		if (c == null) {
			return Util.page(Util.fail("分类不存在"), new ArrayList<J>(), page, PER_PAGE);
		}
		List<J> items = new ArrayList<J>();
		for (J a : albumsOfAtype(atypeId)) {
			items.add(albumItem(a, atypeId));
		}
		return Util.page(Util.ok("").with("atypeId", atypeId).with("atypeName", c.s("atypeName"))
				.with("categoryName", c.s("atypeName")), items, page, PER_PAGE);
	}

	/** Categories of a channel (TabContentItem keys): /{channelId}/{page}. */
	private Object channelAtypes(Req r) {
		String channelId = r.arg(0, "columnId", "channelId");
		int page = Util.toInt(r.arg(1, "pageIndex", "page"), 0);
		List<J> items = new ArrayList<J>();
		for (J c : categories) {
			if (c.s("channelId").equals(channelId)) {
				items.add(new J().with("atypeId", c.s("atypeId")).with("atypeName", c.s("atypeName"))
						.with("columnId", channelId).with("logo", c.s("logo")).with("logoH", c.s("logoH"))
						.with("count", String.valueOf(albumsOfAtype(c.s("atypeId")).size())));
			}
		}
		return Util.page(items.isEmpty() ? Util.fail("频道不存在") : Util.ok(""), items, page, PER_PAGE);
	}

	private Object sparkling(Req r) {
		List<J> con = new ArrayList<J>();
		for (J c : categories) {
			List<J> items = new ArrayList<J>();
			for (J a : albumsOfAtype(c.s("atypeId"))) {
				items.add(albumItem(a, c.s("atypeId")));
			}
			con.add(new J().with("id", c.s("atypeId")).with("categoryName", c.s("atypeName")).with("jcArray", items));
		}
		return Util.ok("").with("adList", pageBody(choice, "choice", "精选").get("bannerList")).with("con", con);
	}

	private Object tiantian(Req r) {
		List<J> newest = new ArrayList<J>(albums);
		Collections.reverse(newest);
		List<J> news = new ArrayList<J>();
		for (J a : newest.subList(0, Math.min(6, newest.size()))) {
			news.add(albumItem(a, a.s("columnId")));
		}
		J top = hotAlbums().get(0);
		J single = new J().with("columnName", top.s("albumName")).with("columnId", top.s("albumId"))
				.with("providerCode", top.s("providerCode")).with("providerName", top.s("providerName"))
				.with("logoUrl", top.s("logo")).with("isSubscribe", "0").with("songs", songItems(top));
		return Util.ok("").with("newSongs", news).with("singleSongs", single).with("con", news);
	}

	// ---------------------------------------------------------------- album lists and details

	/** /{providerCode}/{columnId or albumId}/{page}: an album's songs (detail shape) or a column's albums (MusicItem). */
	private Object demandList(Req r) {
		String p = r.seg(0);
		String c = r.seg(1);
		int page = Util.toInt(r.seg(2), 0);
		String dev = r.p("devId", "deviceId");
		if (VIRTUAL_CODE.equals(p)) {
			return favouritesDetail(c, page, dev);
		}
		J a = album(c);
		if (a != null) {
			return detail(a, page, dev);
		}
		List<J> items = new ArrayList<J>();
		for (J al : albums) {
			boolean inProvider = al.s("columnId").equals(c) || (al.s("providerCode").equals(p) && (c.isEmpty() || "-1".equals(c)));
			if (inProvider || al.list("atypes").contains(c)) {
				items.add(albumItem(al, c));
			}
		}
		return Util.page(items.isEmpty() ? Util.fail("栏目不存在") : Util.ok(""), items, page, PER_PAGE);
	}

	/**
	 * Album detail by form (pid, providerCode, pageIndex, devId) or by segments /{providerCode}/{pid}/{page}/{devId};
	 * pid "-1": the live column of the station of providerCode (no songs).
	 */
	private Object demandDetail(Req r) {
		String p = r.arg(0, "providerCode");
		String pid = r.arg(1, "pid", "columnId", "albumId", "id");
		int page = Util.toInt(r.arg(2, "pageIndex", "page"), 0);
		String dev = r.arg(3, "devId", "deviceId");
		if (VIRTUAL_CODE.equals(p)) {
			return favouritesDetail(pid, page, dev);
		}
		J st = stationOf(p);
		if ("-1".equals(pid) && st != null) {
			J out = Util.page(Util.ok(""), new ArrayList<J>(), page, PER_PAGE).with("logoUrl", st.s("logoUrl"))
					.with("columnName", st.s("name")).with("providerCode", p).with("providerName", st.s("providerName"))
					.with("columnId", pid);
			subscribeState(out, dev, p, pid);
			return out;
		}
		J a = album(pid);
		if (a == null) {
			return Util.page(Util.fail("专辑不存在"), new ArrayList<J>(), page, PER_PAGE).with("logoUrl", "")
					.with("columnName", "").with("isSubscribe", "-1").with("subscribeId", "").with("providerCode", p)
					.with("providerName", "").with("columnId", pid);
		}
		return detail(a, page, dev);
	}

	/** 天天动听 lists /{26001 hot songs|26003 hot albums|26004 categories|26005 singers}/{x}/{page}. */
	private Object demandSearch(Req r) {
		String type = r.seg(0);
		int page = Util.toInt(r.seg(2), 0);
		List<J> items = new ArrayList<J>();
		if ("26001".equals(type)) {
			for (J a : hotAlbums()) {
				items.addAll(songItems(a));
			}
		} else if ("26003".equals(type)) {
			for (J a : hotAlbums()) {
				items.add(albumItem(a, "-1"));
			}
		} else if ("26004".equals(type)) {
			for (J c : categories) {
				items.add(new J().with("id", c.s("atypeId")).with("name", c.s("atypeName")).with("parentId", c.s("channelId"))
						.with("type", "1").with("logoUrl", c.s("logo"))
						.with("sonCount", String.valueOf(albumsOfAtype(c.s("atypeId")).size())));
			}
		} else if ("26005".equals(type)) {
			Map<String, Integer> artists = new LinkedHashMap<String, Integer>();
			for (J a : albums) {
				for (J song : songs(a)) {
					artists.merge(song.s("artist"), 1, Integer::sum);
				}
			}
			int i = 0;
			for (Map.Entry<String, Integer> e : artists.entrySet()) {
				i++;
				items.add(new J().with("id", String.valueOf(900 + i)).with("name", e.getKey()).with("parentId", "-1")
						.with("type", "5").with("logoUrl", "media/img/artist-" + i + ".png")
						.with("sonCount", String.valueOf(e.getValue())));
			}
		} else {
			return Util.page(Util.fail("类型不存在"), items, page, PER_PAGE);
		}
		return Util.page(Util.ok(""), items, page, PER_PAGE);
	}

	/** A random album of the provider (another than listId when there is one), album detail shape. */
	private Object random(Req r) {
		String p = r.seg(0);
		String listId = r.seg(1);
		String dev = r.seg(2);
		List<J> pool = new ArrayList<J>();
		for (J a : albums) {
			if (provider(p) == null || a.s("providerCode").equals(p)) {
				pool.add(a);
			}
		}
		if (pool.size() > 1) {
			pool.removeIf(a -> a.s("albumId").equals(listId));
		}
		if (pool.isEmpty()) {
			return Util.page(Util.fail("没有专辑"), pool, 0, PER_PAGE).with("logoUrl", "").with("columnName", "")
					.with("isSubscribe", "-1").with("providerCode", p).with("providerName", "").with("columnId", "");
		}
		return detail(pool.get(random.nextInt(pool.size())), 0, dev);
	}

	// ---------------------------------------------------------------- live radio

	private J stationItem(J st, String dev) {
		J o = new J().with("id", st.s("id")).with("name", st.s("name")).with("logoUrl", st.s("logoUrl"))
				.with("pic", st.s("logoUrl")).with("playUrl", st.s("playUrl")).with("remark", st.s("remark"))
				.with("frequency", st.s("frequency")).with("providerCode", st.s("code")).with("provideCode", st.s("code"))
				.with("providerName", st.s("providerName")).with("columnId", "-1").with("itemtype", "2");
		subscribeState(o, dev, st.s("code"), "-1");
		return o;
	}

	private Object liveList(Req r) {
		List<J> items = new ArrayList<J>();
		for (J st : stations) {
			items.add(stationItem(st, r.p("deviceId", "devId")));
		}
		return Util.page(Util.ok(""), items, Util.toInt(r.seg(0), 0), PER_PAGE);
	}

	/** /{id}: the categories (itemtype "1"), or the stations of category id (itemtype "2"). */
	private Object radioCategory(Req r) {
		String id = r.seg(0);
		List<J> con = new ArrayList<J>();
		for (J st : stations) {
			if (st.s("category").equals(id)) {
				con.add(stationItem(st, ""));
			}
		}
		if (con.isEmpty()) {
			for (J c : liveCats) {
				con.add(new J().with("id", c.s("id")).with("name", c.s("name")).with("itemtype", "1").with("pic", c.s("pic")));
			}
		}
		return Util.ok("").with("con", con);
	}

	/** /{deviceId}/{categoryId}/{page}. */
	private Object radioItems(Req r) {
		String dev = r.seg(0);
		String cat = r.seg(1);
		List<J> items = new ArrayList<J>();
		for (J st : stations) {
			if (cat.isEmpty() || st.s("category").equals(cat) || liveCats.stream().noneMatch(c -> c.s("id").equals(cat))) {
				items.add(stationItem(st, dev));
			}
		}
		return Util.page(Util.ok(""), items, Util.toInt(r.seg(2), 0), PER_PAGE);
	}

	/** POST playUrl, deviceId: the station playing at that URL. */
	private Object liveCurrent(Req r) {
		String url = r.p("playUrl");
		int q = url.indexOf('?');
		if (q >= 0) {
			url = url.substring(0, q);
		}
		for (J st : stations) {
			if (!url.isEmpty() && (url.equals(st.s("playUrl")) || url.endsWith("/" + st.s("playUrl")))) {
				J o = stationItem(st, r.p("deviceId", "devId"));
				J out = Util.ok("");
				out.putAll(o);
				return out;
			}
		}
		return Util.fail("未找到直播信息");
	}

	// ---------------------------------------------------------------- search, lyrics

	private Object hotkey(Req r) {
		List<J> sorted = new ArrayList<J>(hotkeys);
		sorted.sort(Comparator.comparing((J h) -> -h.i("count")));
		List<J> con = new ArrayList<J>();
		for (int i = 0; i < Math.min(10, sorted.size()); i++) {
			J h = sorted.get(i);
			con.add(new J().with("id", String.valueOf(i + 1)).with("keyword", h.s("keyword")).with("name", h.s("keyword"))
					.with("count", h.s("count")));
		}
		return Util.ok("").with("con", con);
	}

	/** /{providerCode}/{page} with the keyword in word (or keyword/key/name); albums (type "3") then songs (type "4"). */
	private Object search(Req r) {
		String p = r.seg(0);
		int page = Util.toInt(r.seg(1), 0);
		String word = r.p("word", "keyword", "key", "searchKey", "name");
		if (word.isEmpty()) {
			word = r.seg(2);
		}
		List<J> items = new ArrayList<J>();
		if (word.isEmpty()) {
			return Util.page(Util.fail("请输入关键字"), items, page, PER_PAGE);
		}
		J hk = null;
		for (J h : hotkeys) {
			if (h.s("keyword").equals(word)) {
				hk = h;
			}
		}
		if (hk == null) {
			hk = new J().with("keyword", word).with("count", 0L);
			hotkeys.add(hk);
		}
		hk.put("count", (long) hk.i("count") + 1);
		String w = word.toLowerCase();
		List<J> songsFound = new ArrayList<J>();
		for (J a : albums) {
			if (provider(p) != null && !a.s("providerCode").equals(p)) {
				continue;
			}
			if (a.s("albumName").toLowerCase().contains(w) || a.s("remark").toLowerCase().contains(w)
					|| a.s("providerName").toLowerCase().contains(w)) {
				items.add(albumItem(a, a.s("columnId")).with("type", "3"));
			}
			for (J song : songItems(a)) {
				if (song.s("songName").toLowerCase().contains(w) || song.s("artist").toLowerCase().contains(w)) {
					songsFound.add(song.with("type", "4"));
				}
			}
		}
		items.addAll(songsFound);
		return Util.page(Util.ok(items.isEmpty() ? "没有找到相关内容" : "").with("keyword", word), items, page, PER_PAGE);
	}

	/** /{providerCode}/{songId}: an LRC text made from the song's data. */
	private Object lrc(Req r) {
		String songId = r.arg(1, "songId");
		J a = albumOfSong(songId);
		if (a == null) {
			return Util.fail("没有歌词").with("lrc", "");
		}
		J song = null;
		for (J x : songs(a)) {
			if (x.s("songId").equals(songId)) {
				song = x;
			}
		}
		int d = Math.max(6, song.i("duration"));
		String lrc = "[ti:" + song.s("songName") + "]\n[ar:" + song.s("artist") + "]\n[al:" + a.s("albumName") + "]\n"
				+ "[00:00.00]" + song.s("songName") + "\n" + String.format("[%02d:%02d.00]", d / 3 / 60, d / 3 % 60)
				+ song.s("artist") + "\n" + String.format("[%02d:%02d.00]", 2 * d / 3 / 60, 2 * d / 3 % 60)
				+ a.s("albumName") + "\n";
		return Util.ok("").with("songId", songId).with("lrc", lrc);
	}

	// ---------------------------------------------------------------- versions and messages

	/** con = app versions, newest first (versionNo, downUrl...). */
	private Object appVersion(Req r) {
		List<J> l = new ArrayList<J>(appVersions);
		l.sort((x, y) -> Util.compareVersions(y.s("versionNo"), x.s("versionNo")));
		J out = Util.ok("");
		if (!l.isEmpty()) {
			out.with("versionNo", l.get(0).s("versionNo")).with("downUrl", l.get(0).s("downUrl"));
		}
		return out.with("con", l);
	}

	/** POST boxModel, hardNo, softNo: url and softNo of a newer firmware for the model, else url "". */
	private Object boxVersion(Req r) {
		String model = r.p("boxModel");
		String soft = r.p("softNo");
		J best = null;
		for (J f : firmware) {
			if (f.s("boxModel").equalsIgnoreCase(model)
					&& (best == null || Util.compareVersions(f.s("softNo"), best.s("softNo")) > 0)) {
				best = f;
			}
		}
		J out = Util.ok("").with("boxModel", model).with("hardNo", r.p("hardNo"));
		if (best != null && (soft.isEmpty() || Util.compareVersions(best.s("softNo"), soft) > 0)) {
			out.with("url", best.s("url")).with("softNo", best.s("softNo")).with("description", best.s("description"));
			out.with("con", List.of(new J().with("versionNo", best.s("softNo")).with("downUrl", best.s("url"))));
		} else {
			out.with("des", best == null ? "没有该型号的固件" : "已是最新版本").with("url", "").with("softNo", soft)
					.with("description", "").with("con", new ArrayList<J>());
		}
		return out;
	}

	/** /{lastId}: system messages with id > lastId (all without one). */
	private Object messageList(Req r) {
		int last = Util.toInt(r.seg(0), 0);
		List<J> con = new ArrayList<J>();
		for (J m : messages) {
			if (m.i("id") > last) {
				con.add(m);
			}
		}
		return Util.ok("").with("con", con);
	}

	String addMessage(String title, String content, String type) {
		String id = String.valueOf(++messageSeq);
		messages.add(new J().with("id", id).with("title", title).with("type", type.isEmpty() ? "1" : type)
				.with("content", content).with("status", "1").with("createTime", Util.now()).with("updateTime", Util.now()));
		return id;
	}

	void addAppVersion(String versionNo) {
		appVersions.add(new J().with("versionNo", versionNo).with("downUrl", "media/app/tbyt-" + versionNo + ".apk")
				.with("description", "新版本 " + versionNo).with("createTime", Util.now()));
	}

	void addFirmware(String boxModel, String softNo) {
		firmware.add(new J().with("boxModel", boxModel).with("softNo", softNo)
				.with("url", "media/firmware/" + boxModel + "-" + softNo.replaceAll("\\D", "") + ".bin")
				.with("description", "新固件 " + softNo));
	}

	// ---------------------------------------------------------------- WeChat share pages

	/** media/page/album-{albumId}.html and media/page/atype-{atypeId}.html (banner web pages), or null. */
	String htmlPage(String stem, String base) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>听宝</title></head><body>");
		if (stem.startsWith("album-") && album(stem.substring(6)) != null) {
			albumHtml(b, album(stem.substring(6)), base);
		} else if (stem.startsWith("atype-") && category(stem.substring(6)) != null) {
			b.append("<h1>").append(esc(category(stem.substring(6)).s("atypeName"))).append("</h1><ul>");
			for (J a : albumsOfAtype(stem.substring(6))) {
				b.append("<li><a href=\"album-").append(a.s("albumId")).append(".html\"><img src=\"").append(base)
						.append(a.s("logo")).append("\" width=\"60\">").append(esc(a.s("albumName"))).append("</a></li>");
			}
			b.append("</ul>");
		} else {
			return null;
		}
		return b.append("</body></html>").toString();
	}

	private void albumHtml(StringBuilder b, J a, String base) {
		b.append("<h1>").append(esc(a.s("albumName"))).append("</h1><img src=\"").append(base).append(a.s("logo"))
				.append("\"><p>").append(esc(a.s("providerName"))).append("</p><ol>");
		for (J song : songItems(a)) {
			b.append("<li>").append(esc(song.s("songName"))).append(" <audio controls src=\"").append(base)
					.append(song.s("playUrl")).append("\"></audio></li>");
		}
		b.append("</ol>");
	}

	/** control.action / albumDetail.action (providerCode, pid) and playerMusicWeiXin.action (providerCode, columnId, musicId). */
	String sharePage(String action, Req r) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>听宝</title></head><body>");
		if ("playerMusicWeiXin.action".equals(action)) {
			J a = albumOfSong(r.p("musicId"));
			if (a == null) {
				a = album(r.p("columnId"));
			}
			if (a != null) {
				for (J song : songItems(a)) {
					if (song.s("songId").equals(r.p("musicId")) || r.p("musicId").isEmpty()) {
						b.append("<h1>").append(esc(song.s("songName"))).append("</h1><p>").append(esc(a.s("albumName")))
								.append("</p><audio controls src=\"").append(r.base).append(song.s("playUrl")).append("\"></audio>");
						break;
					}
				}
			} else {
				b.append("<p>内容不存在</p>");
			}
		} else {
			J a = album(r.p("pid"));
			if (a != null) {
				albumHtml(b, a, r.base);
			} else {
				b.append("<p>内容不存在</p>");
			}
		}
		return b.append("</body></html>").toString();
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
