/*
 * Stands in for: the content server's account side (part of the ContentServer replacement, see
 * ContentServer.java): SMS codes (kept here, never sent), code check, register, log in, reset password,
 * profile and icon; points (balance, share and play credits under a daily cap, rules), the points mall
 * (goods, search, exchange that spends points).
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.ContentServer.J;
import stubs.server.ContentServer.Req;
import stubs.server.ContentServer.Util;

final class Accounts {

	private static final long CODE_TTL = 10 * 60 * 1000L;
	private static final long VERIFIED_TTL = 30 * 60 * 1000L;
	/** updateInfo keys besides sex. */
	private static final String[] PROFILE = { "nickName", "name", "birthday", "address", "identity", "schoolName",
			"schoolRoll", "schoolGrade", "schoolClass", "icon" };

	private final ContentServer s;
	final Map<String, J> users = new LinkedHashMap<String, J>();
	private final Map<String, Sms> sms = new HashMap<String, Sms>();
	long resendMillis = 60 * 1000L;
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	private final Map<String, Integer> earned = new HashMap<String, Integer>();
	private final Set<String> playRewards = new HashSet<String>();
	final List<J> orders = new ArrayList<J>();
	private final SecureRandom random = new SecureRandom();

	private static final class Sms {
		String phone;
		String type;
		String business;
		String code;
		long sentAt;
		boolean verified;
		long verifiedAt;
	}

	Accounts(ContentServer s) {
		this.s = s;
	}

	void routes() {
		s.on("phoneUser/sendSMS", this::sendSms);
		s.on("phoneUser/valiCode", this::checkCode);
		s.on("phoneUser/register", this::register);
		s.on("phoneUser/resetPassword", this::resetPassword);
		s.on("phoneUser/login", this::login);
		s.on("phoneUser/updateInfo", this::updateInfo);
		s.on("phoneUser/icon", this::icon);
		s.on("integral/list", r -> Util.ok("").with("upLimitIntegral", s.catalog.upLimit).with("con", s.catalog.rules));
		s.on("integral/totalScore", this::totalScore);
		s.on("integral/shareCompute", this::shareCompute);
		s.on("integral/playAlbumCompute", this::playCompute);
		s.on("integral/upLimit", this::upLimit);
		s.on("integral/exchange", this::exchange);
		s.on("radio/integralProduct", this::goods);
		s.on("radio/getProductByName", this::goods);
	}

	// ---------------------------------------------------------------- users

	J create(String phone, String password, String nickName, String name, String sex, String birthday, String address) {
		J u = new J().with("id", s.nextId()).with("phone", phone).with("password", password)
				.with("nickName", nickName.isEmpty() ? name : nickName).with("name", name)
				.with("sex", Util.toInt(sex, -1)).with("birthday", birthday).with("address", address)
				.with("identity", "1").with("schoolName", "").with("schoolRoll", "").with("schoolGrade", "")
				.with("schoolClass", "").with("icon", "").with("createTime", Util.now());
		users.put(phone, u);
		points.put(phone, ruleAmount("register"));
		return u;
	}

	/** UserMode keys, no password. */
	private static J userJson(J u) {
		J o = u.copy();
		o.remove("password");
		return o;
	}

	private static List<J> con(J u) {
		List<J> l = new ArrayList<J>();
		if (u != null) {
			l.add(userJson(u));
		}
		return l;
	}

	Map<String, Object> snapshot(String phone) {
		J u = users.get(phone);
		if (u == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) ContentServer.resolve(userJson(u), s.baseUrl());
		m.put("totalIntegral", balance(phone));
		return m;
	}

	String lastCode(String phone) {
		Sms last = null;
		for (Sms x : sms.values()) {
			if (x.phone.equals(phone) && (last == null || x.sentAt >= last.sentAt)) {
				last = x;
			}
		}
		return last == null ? null : last.code;
	}

	/** POST phone, smsType ("1" register: phone must be new; other: phone must exist), businessType, type. */
	private Object sendSms(Req r) {
		String phone = r.p("phone");
		String type = r.p("smsType").isEmpty() ? "1" : r.p("smsType");
		if (!phone.matches("1\\d{10}")) {
			return Util.fail("手机号码格式不正确");
		}
		boolean known = users.containsKey(phone);
		if ("1".equals(type) && known) {
			return Util.fail("该手机号已注册");
		}
		if (!"1".equals(type) && !known) {
			return Util.fail("该手机号未注册");
		}
		long now = System.currentTimeMillis();
		Sms old = sms.get(phone + "|" + type);
		if (old != null && now - old.sentAt < resendMillis) {
			return Util.fail("验证码已发送，请" + ((resendMillis - (now - old.sentAt)) / 1000 + 1) + "秒后再试");
		}
		Sms x = new Sms();
		x.phone = phone;
		x.type = type;
		x.business = r.p("businessType");
		x.code = String.format("%06d", random.nextInt(1000000));
		x.sentAt = now;
		sms.put(phone + "|" + type, x);
		System.out.println("[ContentServer] SMS code for " + phone + " (smsType " + type + "): " + x.code);
		return Util.ok("验证码已发送");
	}

	/** POST phone, code, smsType, businessType. */
	private Object checkCode(Req r) {
		String type = r.p("smsType").isEmpty() ? "1" : r.p("smsType");
		Sms x = sms.get(r.p("phone") + "|" + type);
		if (x == null) {
			return Util.fail("请先获取验证码");
		}
		if (!r.p("businessType").isEmpty() && !x.business.isEmpty() && !x.business.equals(r.p("businessType"))) {
			return Util.fail("验证码错误");
		}
		if (System.currentTimeMillis() - x.sentAt > CODE_TTL) {
			return Util.fail("验证码已过期，请重新获取");
		}
		if (!x.code.equals(r.p("code"))) {
			return Util.fail("验证码错误");
		}
		x.verified = true;
		x.verifiedAt = System.currentTimeMillis();
		return Util.ok("验证成功");
	}

	/** A checked code of the phone for registering (smsType "1") or for a reset (any other smsType). */
	private Sms verified(String phone, boolean forRegister, String code) {
		for (Sms x : sms.values()) {
			if (x.phone.equals(phone) && "1".equals(x.type) == forRegister && x.verified
					&& System.currentTimeMillis() - x.verifiedAt < VERIFIED_TTL && (code.isEmpty() || code.equals(x.code))) {
				return x;
			}
		}
		return null;
	}

	/** POST phone, password, nickName/name, sex, birthday, address (+ code): needs a checked code. */
	private Object register(Req r) {
		String phone = r.p("phone");
		String password = r.p("password", "pwd", "passWord");
		if (users.containsKey(phone)) {
			return Util.fail("该手机号已注册").with("con", con(null));
		}
		if (password.isEmpty()) {
			return Util.fail("密码不能为空").with("con", con(null));
		}
		Sms x = verified(phone, true, r.p("code"));
		if (x == null) {
			return Util.fail("请先验证手机号").with("con", con(null));
		}
		sms.remove(phone + "|" + x.type);
		J u = create(phone, password, r.p("nickName", "nickname", "name"), r.p("name"), r.p("sex"),
				r.p("birthday", "birth"), r.p("address", "addr"));
		return Util.ok("注册成功").with("con", con(u));
	}

	/** POST phone, password (+ code): needs a checked reset code. */
	private Object resetPassword(Req r) {
		String phone = r.p("phone");
		String password = r.p("password", "newPassword", "pwd", "passWord");
		J u = users.get(phone);
		if (u == null) {
			return Util.fail("该手机号未注册").with("con", con(null));
		}
		if (password.isEmpty()) {
			return Util.fail("密码不能为空").with("con", con(null));
		}
		Sms x = verified(phone, false, r.p("code"));
		if (x == null) {
			return Util.fail("请先验证手机号").with("con", con(null));
		}
		sms.remove(phone + "|" + x.type);
		u.put("password", password);
		return Util.ok("密码重置成功").with("con", con(u));
	}

	/** POST phone, password. */
	private Object login(Req r) {
		J u = users.get(r.p("phone"));
		if (u == null || !u.s("password").equals(r.p("password"))) {
			return Util.fail("用户名或密码错误").with("con", con(null));
		}
		return Util.ok("登录成功").with("con", con(u));
	}

	/** POST phone + the profile keys to change (nickName, icon, name, sex, birthday, address, identity, school*). */
	private Object updateInfo(Req r) {
		J u = users.get(r.p("phone"));
		if (u == null) {
			return Util.fail("用户不存在").with("con", con(null));
		}
		for (String k : PROFILE) {
			if (r.params.containsKey(k)) {
				u.put(k, r.p(k));
			}
		}
		if ("1".equals(u.s("identity"))) {
			u.with("schoolName", "").with("schoolRoll", "").with("schoolGrade", "").with("schoolClass", "");
		}
		if (r.params.containsKey("sex")) {
			u.put("sex", Util.toInt(r.p("sex"), -1));
		}
		return Util.ok("修改成功").with("con", con(u));
	}

	/** Multipart POST phone + an image file (or base64 in icon/img/image/file): stores it and sets user.icon. */
	private Object icon(Req r) {
		J u = users.get(r.p("phone", "mobileId", "userPhone"));
		if (u == null) {
			return Util.fail("用户不存在").with("con", con(null));
		}
		byte[] img = r.file;
		String type = r.fileType == null ? "" : r.fileType.toLowerCase();
		if (img == null) {
			try {
				String b64 = r.p("icon", "img", "image", "file");
				img = b64.isEmpty() ? null : Base64.getDecoder().decode(b64.replaceAll("^data:[^,]*,", ""));
			} catch (IllegalArgumentException e) {
				img = null;
			}
		}
		if (img == null || img.length == 0) {
			return Util.fail("没有图片").with("con", con(u));
		}
		String ext = type.contains("jp") ? ".jpg" : ".png";
		String path = s.storeMedia(u.s("phone") + "-" + s.nextId() + ext, img);
		u.put("icon", path);
		return Util.ok("上传成功").with("icon", path).with("con", con(u));
	}

	// ---------------------------------------------------------------- points

	private int ruleAmount(String type) {
		for (J rule : s.catalog.rules) {
			if (rule.s("type").equals(type)) {
				return rule.i("integral");
			}
		}
		return 0;
	}

	int balance(String phone) {
		Integer p = points.get(phone);
		return p == null ? 0 : p;
	}

	private int earnedToday(String phone) {
		Integer e = earned.get(phone + "|" + Util.today());
		return e == null ? 0 : e;
	}

	/** Credits up to the daily cap; returns what was credited. */
	private int earn(String phone, int amount) {
		int granted = Math.max(0, Math.min(amount, s.catalog.upLimit - earnedToday(phone)));
		if (granted > 0) {
			earned.put(phone + "|" + Util.today(), earnedToday(phone) + granted);
			points.put(phone, balance(phone) + granted);
		}
		return granted;
	}

	private J pointsState(J out, String phone) {
		return out.with("totalIntegral", balance(phone)).with("todayIntegral", earnedToday(phone))
				.with("upLimitIntegral", s.catalog.upLimit);
	}

	/** /{phone}. */
	private Object totalScore(Req r) {
		String phone = r.arg(0, "phone", "userPhone", "mobileId");
		if (!users.containsKey(phone)) {
			return Util.fail("用户不存在").with("totalIntegral", 0);
		}
		return pointsState(Util.ok(""), phone);
	}

	/** /{phone}: the share credit of the rules, within the daily cap. */
	private Object shareCompute(Req r) {
		String phone = r.arg(0, "phone", "userPhone", "mobileId");
		if (!users.containsKey(phone)) {
			return Util.fail("用户不存在").with("integral", 0).with("totalIntegral", 0);
		}
		int g = earn(phone, ruleAmount("share"));
		J out = g == 0 ? Util.fail("今日积分已达上限") : Util.ok("分享获得" + g + "积分");
		return pointsState(out.with("integral", g), phone);
	}

	/** /{phone}/{albumId|-1}/{subscriptionId|providerCode|0} (or the same as form keys): once per album and day. */
	private Object playCompute(Req r) {
		String phone = r.arg(0, "phone", "mobileId", "userPhone");
		String album = r.arg(1, "albumId", "columnId", "id");
		String third = r.arg(2, "channelId", "subscribeId", "providerCode", "type");
		String key = "-1".equals(album) || album.isEmpty() ? "sub" + third : album;
		s.catalog.countPlay(album);
		s.devices.countSubscriptionPlay("-1".equals(album) ? third : "");
		if (!users.containsKey(phone)) {
			return Util.fail("用户不存在").with("integral", 0).with("totalIntegral", 0);
		}
		if (!playRewards.add(phone + "|" + key + "|" + Util.today())) {
			return pointsState(Util.fail("今日已获得该专辑积分").with("integral", 0), phone);
		}
		int g = earn(phone, ruleAmount("play"));
		J out = g == 0 ? Util.fail("今日积分已达上限") : Util.ok("收听获得" + g + "积分");
		return pointsState(out.with("integral", g), phone);
	}

	/** /{phone} (or form phone): upLimitIntegral and todayIntegral. */
	private Object upLimit(Req r) {
		return pointsState(Util.ok(""), r.arg(0, "phone", "userPhone", "mobileId"));
	}

	// ---------------------------------------------------------------- points mall

	/** POST type ("0" by exchanges, "1" newest, "2" by price), name (part of the name, may be empty). */
	private Object goods(Req r) {
		String name = r.p("name");
		List<J> l = new ArrayList<J>();
		for (J g : s.catalog.goods) {
			if ("1".equals(g.s("status")) && g.s("name").contains(name)) {
				l.add(g);
			}
		}
		String type = r.p("type");
		if ("0".equals(type)) {
			l.sort(Comparator.comparing((J g) -> -g.i("exchangeNumber")));
		} else if ("1".equals(type)) {
			l.sort(Comparator.comparing((J g) -> g.s("createTime")).reversed());
		} else if ("2".equals(type)) {
			l.sort(Comparator.comparing((J g) -> g.i("changScore")));
		}
		return Util.ok(l.isEmpty() ? "没有找到相关商品" : "").with("con", l);
	}

	/** POST userPhone, goodsId, integral, receiver, phone, address, amount. */
	private Object exchange(Req r) {
		String phone = r.p("userPhone");
		if (!users.containsKey(phone)) {
			return Util.fail("请先登录");
		}
		J g = null;
		for (J x : s.catalog.goods) {
			if (x.s("id").equals(r.p("goodsId")) && "1".equals(x.s("status"))) {
				g = x;
			}
		}
		if (g == null) {
			return Util.fail("商品不存在");
		}
		if (r.p("receiver").isEmpty() || r.p("phone").isEmpty() || r.p("address").isEmpty()) {
			return Util.fail("请填写完整的收货信息");
		}
		int amount = Math.max(1, Util.toInt(r.p("amount"), 1));
		int cost = g.i("changScore") * amount;
		if (!r.p("integral").isEmpty() && Util.toInt(r.p("integral"), 0) < g.i("changScore")) {
			return Util.fail("兑换积分不正确");
		}
		if (balance(phone) < cost) {
			return pointsState(Util.fail("积分不足"), phone);
		}
		points.put(phone, balance(phone) - cost);
		g.put("exchangeNumber", String.valueOf(g.i("exchangeNumber") + amount));
		J order = new J().with("id", s.nextId()).with("userPhone", phone).with("goodsId", g.s("id"))
				.with("goodsName", g.s("name")).with("integral", cost).with("receiver", r.p("receiver"))
				.with("phone", r.p("phone")).with("address", r.p("address")).with("amount", amount)
				.with("createTime", Util.now());
		orders.add(order);
		return pointsState(Util.ok("兑换成功").with("orderId", order.s("id")), phone);
	}
}
