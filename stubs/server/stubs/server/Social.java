/*
 * Stands in for: the content server's social side (part of the ContentServer replacement, see
 * ContentServer.java): song ratings, comments, second-level replies and praise; favourite songs
 * (add, remove, check, list as a virtual album, sort).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.ContentServer.J;
import stubs.server.ContentServer.Req;
import stubs.server.ContentServer.Util;

final class Social {

	private final ContentServer s;
	/** mobileId|songId -> {score, albumId, deviceId}. */
	private final Map<String, J> ratings = new HashMap<String, J>();
	/** Top-level comments, oldest first. */
	private final List<J> comments = new ArrayList<J>();
	private final Map<String, List<J>> replies = new HashMap<String, List<J>>();
	/** commentId|code. */
	private final Set<String> praises = new HashSet<String>();
	private final Map<String, List<J>> favs = new LinkedHashMap<String, List<J>>();

	Social(ContentServer s) {
		this.s = s;
	}

	void routes() {
		s.on("wifimusicbox/getStartRating", this::getRating);
		s.on("wifimusicbox/setStartRating", this::setRating);
		s.on("radio/newcomment_list", r -> commentList(r.p("correlateId", "songId"), null));
		s.on("radio/myComment_list", r -> commentList(null, r.p("mobileId")));
		s.on("radio/secondComment_list", this::replyList);
		s.on("radio/commentsReply", this::reply);
		s.on("radio/praise", this::praise);
		s.on("collect/add", this::addFav);
		s.on("collect/remove", this::removeFav);
		s.on("collect/check", this::checkFav);
		s.on("collect/songList", this::favList);
		s.on("collect/sort", this::sortFav);
	}

	// ---------------------------------------------------------------- ratings and comments

	List<J> commentsOf(String songId) {
		List<J> out = new ArrayList<J>();
		for (J c : comments) {
			if (c.s("correlateId").equals(songId)) {
				out.add(commentJson(c));
			}
		}
		return out;
	}

	private String nameOf(String id) {
		J u = s.accounts.users.get(id);
		if (u != null && !u.s("nickName").isEmpty()) {
			return u.s("nickName");
		}
		return id.length() == 11 ? id.substring(0, 3) + "****" + id.substring(7) : id;
	}

	private String userField(String id, String key) {
		J u = s.accounts.users.get(id);
		return u == null ? "" : u.s(key);
	}

	/** CommentItem keys; name, icon and school as the author's profile is now; details = first 2 replies. */
	private J commentJson(J c) {
		List<J> rs = replies.getOrDefault(c.s("id"), new ArrayList<J>());
		List<J> details = new ArrayList<J>();
		for (J x : rs.subList(0, Math.min(2, rs.size()))) {
			details.add(replyJson(x));
		}
		return c.copy().with("discussantName", nameOf(c.s("discussantId")))
				.with("discussantIcon", userField(c.s("discussantId"), "icon"))
				.with("schoolName", userField(c.s("discussantId"), "schoolName")).with("detailsCount", rs.size())
				.with("details", details);
	}

	private J replyJson(J x) {
		return x.copy().with("schoolName", userField(x.s("discussantId"), "schoolName"));
	}

	private J comment(String id) {
		for (J c : comments) {
			if (c.s("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** POST mobileId, deviceId, albumId, songId: rt "1" with score/content when rated, else rt "2", score "". */
	private Object getRating(Req r) {
		J rating = ratings.get(r.p("mobileId") + "|" + r.p("songId"));
		if (rating == null) {
			return new J().with("rt", "2").with("des", "未评分").with("score", "").with("content", "");
		}
		String content = "";
		for (J c : comments) {
			if (c.s("discussantId").equals(r.p("mobileId")) && c.s("correlateId").equals(r.p("songId"))) {
				content = c.s("content");
			}
		}
		return Util.ok("已评分").with("score", rating.s("score")).with("content", content);
	}

	/** POST mobileId, deviceId, albumId, songId, content, score (0-100): keeps the score, adds a comment. */
	private Object setRating(Req r) {
		String user = r.p("mobileId");
		String songId = r.p("songId");
		if (user.isEmpty()) {
			return Util.fail("请先登录");
		}
		if (songId.isEmpty()) {
			return Util.fail("歌曲不存在");
		}
		String key = user + "|" + songId;
		J rating = ratings.get(key);
		if (r.p("score").isEmpty() && rating == null) {
			return Util.fail("请先打分");
		}
		int score = r.p("score").isEmpty() ? rating.i("score") : Math.max(0, Math.min(100, Util.toInt(r.p("score"), 0)));
		ratings.put(key, new J().with("score", score).with("albumId", r.p("albumId")).with("deviceId", r.p("deviceId"))
				.with("time", Util.now()));
		J a = s.catalog.albumOfSong(songId);
		J c = new J().with("id", s.nextId()).with("supplierId", a == null ? "" : a.s("providerCode")).with("type", "1")
				.with("correlateId", songId).with("content", r.p("content")).with("status", "1").with("score", score)
				.with("discussantId", user).with("discussantName", "").with("praiseCount", 0).with("discussantIcon", "")
				.with("detailsCount", 0).with("createTime", Util.now()).with("replyCommentId", "").with("contentType", "1")
				.with("isdel", "0").with("schoolName", "").with("albumId", r.p("albumId"));
		comments.add(c);
		return Util.ok("succeed").with("score", String.valueOf(score)).with("id", c.s("id"));
	}

	/** Comments of a song (correlateId) or of an author (mobileId), newest first. */
	private Object commentList(String songId, String author) {
		List<J> con = new ArrayList<J>();
		for (J c : comments) {
			if ((songId != null && c.s("correlateId").equals(songId)) || (author != null && c.s("discussantId").equals(author))) {
				con.add(commentJson(c));
			}
		}
		Collections.reverse(con);
		return Util.ok("操作成功").with("con", con);
	}

	/** POST id (top-level comment), mobileId: its replies, oldest first. */
	private Object replyList(Req r) {
		String id = r.p("id", "commentId", "replyCommentId");
		if (comment(id) == null) {
			return Util.fail("评论不存在").with("con", new ArrayList<J>());
		}
		List<J> con = new ArrayList<J>();
		for (J x : replies.getOrDefault(id, new ArrayList<J>())) {
			con.add(replyJson(x));
		}
		return Util.ok("操作成功").with("con", con);
	}

	/** POST replyCommentId, content, discussantId, discussantName, replyUserId, replyUserName, correlateId, mobileId. */
	private Object reply(Req r) {
		J parent = comment(r.p("replyCommentId"));
		if (parent == null) {
			return Util.fail("评论不存在");
		}
		if (r.p("content").isEmpty()) {
			return Util.fail("内容不能为空");
		}
		String who = r.p("discussantId", "mobileId");
		if (who.isEmpty()) {
			return Util.fail("请先登录");
		}
		String to = r.p("replyUserId").isEmpty() ? parent.s("discussantId") : r.p("replyUserId");
		J x = new J().with("id", s.nextId()).with("content", r.p("content")).with("replyUserId", to)
				.with("replyUserName", r.p("replyUserName").isEmpty() ? nameOf(to) : r.p("replyUserName"))
				.with("replyCommentId", parent.s("id")).with("discussantId", who)
				.with("discussantName", r.p("discussantName").isEmpty() ? nameOf(who) : r.p("discussantName"))
				.with("schoolName", "").with("createTime", Util.now()).with("isdel", "0")
				.with("correlateId", parent.s("correlateId"));
		replies.computeIfAbsent(parent.s("id"), k -> new ArrayList<J>()).add(x);
		return Util.ok("回复成功").with("id", x.s("id"));
	}

	/** POST commentReplyId, type, providerCode, code (phone or device id): once per code. */
	private Object praise(Req r) {
		J c = comment(r.p("commentReplyId", "commentId", "id"));
		if (c == null) {
			return Util.fail("评论不存在").with("sum", "0").with("tag", "0");
		}
		String code = r.p("code", "mobileId");
		if (code.isEmpty()) {
			return Util.fail("请先登录").with("sum", c.s("praiseCount")).with("tag", "0");
		}
		if (!praises.add(c.s("id") + "|" + code)) {
			return Util.fail("已赞过").with("sum", c.s("praiseCount")).with("tag", "0");
		}
		c.put("praiseCount", c.i("praiseCount") + 1);
		return Util.ok("点赞成功").with("sum", c.s("praiseCount")).with("tag", "1");
	}

	// ---------------------------------------------------------------- favourites

	List<J> favsOf(String mobileId) {
		return favs.getOrDefault(mobileId, new ArrayList<J>());
	}

	private J findFav(String mobileId, String providerCode, String songId) {
		for (J f : favsOf(mobileId)) {
			if (f.s("songId").equals(songId) && (providerCode.isEmpty() || f.s("providerCode").equals(providerCode))) {
				return f;
			}
		}
		return null;
	}

	/** POST mobileId, providerCode, providerName, albumId, albumName, songId, songName, playUrl, logo. */
	private Object addFav(Req r) {
		String user = r.p("mobileId");
		if (user.isEmpty()) {
			return Util.fail("请先登录");
		}
		if (r.p("songId").isEmpty()) {
			return Util.fail("歌曲不能为空");
		}
		J old = findFav(user, r.p("providerCode"), r.p("songId"));
		if (old != null) {
			return Util.ok("已收藏").with("id", old.s("id")).with("favoriteId", old.s("id"));
		}
		J a = s.catalog.albumOfSong(r.p("songId"));
		J f = new J().with("id", s.nextId()).with("mobileId", user).with("providerCode", r.p("providerCode"))
				.with("providerName", r.p("providerName")).with("albumId", r.p("albumId")).with("albumName", r.p("albumName"))
				.with("songId", r.p("songId")).with("songName", r.p("songName")).with("playUrl", r.p("playUrl"))
				.with("logo", r.p("logo")).with("createTime", Util.now());
		if (a != null) {
			for (J song : s.catalog.songItems(a)) {
				if (song.s("songId").equals(f.s("songId"))) {
					for (String[] k : new String[][] { { "providerCode", "providerCode" }, { "providerName", "providerName" },
							{ "albumId", "albumId" }, { "albumName", "albumName" }, { "songName", "songName" },
							{ "playUrl", "playUrl" }, { "logo", "picUrl" } }) {
						if (f.s(k[0]).isEmpty()) {
							f.put(k[0], song.s(k[1]));
						}
					}
				}
			}
		}
		favs.computeIfAbsent(user, k -> new ArrayList<J>()).add(f);
		return Util.ok("收藏成功").with("id", f.s("id")).with("favoriteId", f.s("id"));
	}

	/** POST ids (comma list of favourite ids), or mobileId + providerCode + songId. */
	private Object removeFav(Req r) {
		int n = 0;
		if (!r.p("ids").isEmpty()) {
			List<String> ids = Util.ids(r.p("ids"));
			for (List<J> l : favs.values()) {
				int before = l.size();
				l.removeIf(f -> ids.contains(f.s("id")));
				n += before - l.size();
			}
		} else {
			J f = findFav(r.p("mobileId"), r.p("providerCode"), r.p("songId"));
			if (f != null && favsOf(r.p("mobileId")).remove(f)) {
				n = 1;
			}
		}
		return n == 0 ? Util.fail("收藏不存在") : Util.ok("取消收藏成功").with("count", String.valueOf(n));
	}

	/** POST mobileId, providerCode, songId: rt "1" favourite, "2" not. */
	private Object checkFav(Req r) {
		J f = findFav(r.p("mobileId"), r.p("providerCode"), r.p("songId"));
		if (f == null) {
			return new J().with("rt", "2").with("des", "未收藏");
		}
		return Util.ok("已收藏").with("id", f.s("id")).with("favoriteId", f.s("id"));
	}

	/** POST mobileId, deviceId: the favourites in order (index 1..n) and the virtual album they play as. */
	private Object favList(Req r) {
		String user = r.p("mobileId");
		J out = user.isEmpty() ? Util.fail("请先登录") : Util.ok("");
		out.with("mobileId", user).with("virtualProviderCode", Catalog.VIRTUAL_CODE)
				.with("virtualProviderName", Catalog.VIRTUAL_NAME).with("virtualAlbumName", Catalog.VIRTUAL_NAME);
		s.catalog.subscribeState(out, r.p("deviceId", "devId"), Catalog.VIRTUAL_CODE, user);
		List<J> con = new ArrayList<J>();
		List<J> l = favsOf(user);
		for (int i = 0; i < l.size(); i++) {
			con.add(l.get(i).copy().with("index", String.valueOf(i + 1)));
		}
		return out.with("count", String.valueOf(con.size())).with("con", con);
	}

	/** POST ids: the owner's favourites in this order (ids not named keep their order after them). */
	private Object sortFav(Req r) {
		List<String> ids = Util.ids(r.p("ids"));
		for (List<J> l : favs.values()) {
			boolean mine = false;
			for (J f : l) {
				mine |= ids.contains(f.s("id"));
			}
			if (!mine) {
				continue;
			}
			List<J> sorted = new ArrayList<J>();
			for (String id : ids) {
				for (J f : l) {
					if (f.s("id").equals(id)) {
						sorted.add(f);
					}
				}
			}
			for (J f : l) {
				if (!sorted.contains(f)) {
					sorted.add(f);
				}
			}
			l.clear();
			l.addAll(sorted);
			return Util.ok("排序成功");
		}
		return ids.isEmpty() ? Util.ok("排序成功") : Util.fail("收藏不存在");
	}
}
