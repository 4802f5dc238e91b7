/*
 * Stands in for: the app's content server (听宝 "lhsrv/srv" interface server, plus its media host and
 * the WeChat share pages under "cloudSound/cloudtb/"). It cannot be had, so this is a small working
 * replacement written from the app's callers: JDK com.sun.net.httpserver
 * plus Gson, on 127.0.0.1, state in memory, catalogue read from stubs/server/data/*.json, placeholder
 * images/audio/packages made here on request. Nothing is sent anywhere: SMS codes are kept for
 * lastSmsCode(phone) and GET /debug/sms/{phone}, and printed to stdout.
 *
 * Point the app at it with the test-setting keys StartActivity.initSettingIP applies:
 * interfaceIp = interfaceIp(), weixinIp = weixinIp(), baseAddress = baseAddress().
 * While it runs it is the speaker stand-in's cloud (Speakers.setCloud): a speaker looks its
 * subscriptions up here and tells where it plays (play history and subscriptions follow).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.hzlh.cloudbox.deviceinfo.Speakers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	/** 接口路径前缀 (BaseAddr = ip + "lhsrv/srv"). */
	static final String PREFIX = "lhsrv/srv";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	final Catalog catalog;
	final Accounts accounts;
	final Social social;
	final Devices devices;

	private final Map<String, Function<Req, Object>> routes = new HashMap<String, Function<Req, Object>>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private ExecutorService pool;
	private int port;
	private long idSeq = 10001;
	private String publicBase;
	boolean verbose;
	private final Speakers.Cloud cloud = new Speakers.Cloud() {
		@Override
		public String subscription(String deviceId, String subscriptionId) {
			synchronized (ContentServer.this) {
				J sub = devices.playable(deviceId, subscriptionId);
				return sub == null ? null : GSON.toJson(resolve(sub, baseUrl()));
			}
		}

		@Override
		public void playing(String deviceId, String columnId, int index, int seconds) {
			synchronized (ContentServer.this) {
				devices.playing(deviceId, columnId, index, seconds);
			}
		}
	};

	/** Catalogue from the system property "contentserver.data", else stubs/server/data found from the working directory up. */
	public ContentServer() {
		this(findDataDir());
	}

	public ContentServer(Path dataDir) {
		catalog = new Catalog(this, dataDir);
		accounts = new Accounts(this);
		social = new Social(this);
		devices = new Devices(this);
		catalog.routes();
		accounts.routes();
		social.routes();
		devices.routes();
	}

	/** Starts on 127.0.0.1 at the given port (0 = a free one) and returns the port. */
	public synchronized int start(int wantedPort) throws IOException {
		if (server != null) {
			return port;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
		Speakers.setCloud(cloud);
		return port;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			Speakers.setCloud(null);
		}
	}

	public int port() {
		return port;
	}

	/** "http://127.0.0.1:PORT/" - the value for the test setting interfaceIp (HttpClentLinkNet.ip). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	public String interfaceIp() {
		return baseUrl();
	}

	/** Value for the test setting weixinIp (HttpClentLinkNet.wx_ip). */
	public String weixinIp() {
		return baseUrl() + "cloudSound/cloudtb/";
	}

	/** Value for the test setting baseAddress (HttpClentLinkNet.BaseAddr). */
	public String baseAddress() {
		return baseUrl() + PREFIX;
	}

	/** Base put in front of the media URLs the server hands out; default: the Host the request came to. */
	public void setPublicBase(String base) {
		publicBase = base == null ? null : (base.endsWith("/") ? base : base + "/");
	}

	// ---------------------------------------------------------------- state for tests (read and seed)

	/** The newest SMS code made for a phone (any smsType), or null. */
	public synchronized String lastSmsCode(String phone) {
		return accounts.lastCode(phone);
	}

	/** Minimum time between two codes for the same phone and smsType (default 60 s). */
	public synchronized void setSmsResendInterval(long millis) {
		accounts.resendMillis = millis;
	}

	/** Registers a user directly (as if the SMS steps had been done). */
	public synchronized void addUser(String phone, String password, String nickName) {
		accounts.create(phone, password, nickName, "", "", "", "");
	}

	/** A user's stored profile (without password) plus "totalIntegral", or null. */
	public synchronized Map<String, Object> user(String phone) {
		return accounts.snapshot(phone);
	}

	public synchronized List<Map<String, Object>> subscriptions(String deviceId) {
		return copy(devices.subsOf(deviceId));
	}

	public synchronized List<Map<String, Object>> favourites(String mobileId) {
		return copy(social.favsOf(mobileId));
	}

	public synchronized List<Map<String, Object>> comments(String songId) {
		return copy(social.commentsOf(songId));
	}

	public synchronized String devicePassword(String deviceId) {
		return devices.passwords.get(deviceId);
	}

	public synchronized List<Map<String, Object>> feedbacks() {
		return copy(devices.feedback);
	}

	public synchronized List<Map<String, Object>> orders() {
		return copy(accounts.orders);
	}

	public synchronized List<Map<String, Object>> playHistory(String deviceId) {
		return copy(devices.historyOf(deviceId));
	}

	/** Adds a system message (next id) and returns its id. */
	public synchronized String addMessage(String title, String content) {
		return catalog.addMessage(title, content, "1");
	}

	/** Publishes a newer app version (download is a placeholder package this server makes). */
	public synchronized void publishAppVersion(String versionNo) {
		catalog.addAppVersion(versionNo);
	}

	/** Publishes a firmware version for a box model. */
	public synchronized void publishFirmware(String boxModel, String softNo) {
		catalog.addFirmware(boxModel, softNo);
	}

	/** "METHOD path key=value&..." of every request served, oldest first. */
	public List<String> requests() {
		synchronized (requestLog) {
			return new ArrayList<String>(requestLog);
		}
	}

	public static void main(String[] args) throws Exception {
		ContentServer s = new ContentServer();
		s.verbose = true;
		int p = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ContentServer on " + s.baseUrl());
		System.out.println("  interfaceIp=" + s.interfaceIp());
		System.out.println("  weixinIp=" + s.weixinIp());
		System.out.println("  baseAddress=" + s.baseAddress());
		System.out.println("  port " + p + "; Ctrl-C stops it");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- routing

	/** Registers a handler for a literal path (after "lhsrv/srv"); further segments go to Req.seg(). */
	void on(String path, Function<Req, Object> handler) {
		routes.put(path, handler);
	}

	/** From now on this interface answers with a refusal (rt "0"), as the server does when it fails. */
	public void refuse(String path) {
		on(path, r -> Util.fail("操作失败"));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = publicBase != null ? publicBase
					: "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/";
			Req r = new Req(ex.getRequestMethod(), base);
			parseForm(r, ex.getRequestURI().getRawQuery());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) {
				parseMultipart(r, body, ctype);
			} else if (ctype != null && ctype.toLowerCase().startsWith("image/")) {
				r.file = body;
				r.fileType = ctype;
			} else if (body.length > 0) {
				parseForm(r, new String(body, StandardCharsets.UTF_8));
			}
			log(r.method + " " + raw + (r.params.isEmpty() ? "" : " " + r.params));

			if (raw.startsWith("/media/page/") && raw.endsWith(".html")) {
				String html;
				synchronized (this) {
					html = catalog.htmlPage(raw.substring(12, raw.length() - 5), base);
				}
				if (html == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			if (raw.startsWith("/media/")) {
				serveMedia(ex, raw.substring("/media/".length()));
				return;
			}
			if (raw.endsWith(".action")) {
				String html;
				synchronized (this) {
					html = catalog.sharePage(raw.substring(raw.lastIndexOf('/') + 1), r);
				}
				send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<String> segs = segments(raw);
			if (segs.size() >= 3 && "debug".equals(segs.get(0)) && "sms".equals(segs.get(1))) {
				String code;
				synchronized (this) {
					code = accounts.lastCode(segs.get(2));
				}
				sendJson(ex, 200, (code == null ? Util.fail("没有验证码") : Util.ok("")).with("phone", segs.get(2))
						.with("code", code), base);
				return;
			}
			int at = raw.indexOf(PREFIX);
			if (at >= 0) {
				segs = segments(raw.substring(at + PREFIX.length()));
			}
			// 先按前缀后的完整路径匹配, 不行再逐段去掉开头 (ip 少了或多了一段时也能到达)
			for (int start = 0; start < segs.size(); start++) {
				for (int end = segs.size(); end > start; end--) {
					String key = String.join("/", segs.subList(start, end));
					Function<Req, Object> h = routes.get(key);
					if (h != null) {
						r.route = key;
						r.rest = segs.subList(end, segs.size());
						Object out;
						synchronized (this) {
							out = h.apply(r);
						}
						sendJson(ex, 200, out, base);
						return;
					}
				}
			}
			sendJson(ex, 404, Util.fail("接口不存在: " + raw), base);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sendJson(ex, 500, Util.fail("服务器错误: " + e), "");
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void log(String line) {
		requestLog.add(line);
		if (verbose) {
			System.out.println("[ContentServer] " + line);
		}
	}

	/** Path segments, percent-decoded; empty inner segments are kept ("remove//101/1"), leading ones dropped. */
	static List<String> segments(String rawPath) {
		String p = rawPath;
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		List<String> out = new ArrayList<String>();
		if (p.isEmpty()) {
			return out;
		}
		for (String s : p.split("/", -1)) {
			out.add(decode(s.replace("+", "%2B")));
		}
		if (out.size() > 0 && out.get(out.size() - 1).isEmpty()) {
			out.remove(out.size() - 1);
		}
		return out;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseForm(Req r, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			r.params.put(k, v);
		}
	}

	/** multipart/form-data: text parts become params, the first file part becomes Req.file. */
	private static void parseMultipart(Req r, byte[] body, String ctype) {
		int b = ctype.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = ctype.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				if (r.file == null) {
					r.file = data;
					r.fileType = fileName;
				}
			} else if (name != null) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void sendJson(HttpExchange ex, int status, Object out, String base) throws IOException {
		byte[] bytes = GSON.toJson(resolve(out, base)).getBytes(StandardCharsets.UTF_8);
		send(ex, status, "application/json;charset=UTF-8", bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
		if (!head && bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}

	/** Copies the answer, turning catalogue paths "media/..." into absolute URLs on this server. */
	@SuppressWarnings("unchecked")
	static Object resolve(Object o, String base) {
		if (o instanceof Map) {
			J j = new J();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				j.put(e.getKey(), resolve(e.getValue(), base));
			}
			return j;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<Object>) o) {
				l.add(resolve(x, base));
			}
			return l;
		}
		if (o instanceof String && ((String) o).startsWith("media/")) {
			return base + o;
		}
		return o == null ? "" : o;
	}

	/** Copies for the test accessors, media paths made absolute. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> copy(List<J> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (list != null) {
			for (J j : list) {
				out.add((Map<String, Object>) resolve(j, baseUrl()));
			}
		}
		return out;
	}

	synchronized String nextId() {
		return String.valueOf(idSeq++);
	}

	// ---------------------------------------------------------------- media made here

	/** Stores bytes (e.g. an uploaded icon) under media/icon/{name} and returns the relative path. */
	String storeMedia(String name, byte[] bytes) {
		synchronized (media) {
			media.put("icon/" + name, bytes);
		}
		return "media/icon/" + name;
	}

	private void serveMedia(HttpExchange ex, String path) throws IOException {
		byte[] bytes;
		synchronized (media) {
			bytes = media.get(path);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		String type = "application/octet-stream";
		if (path.startsWith("icon/")) {
			type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
		} else if (path.startsWith("img/") && name.endsWith(".png")) {
			type = "image/png";
			if (bytes == null) {
				int w = 240;
				int h = 240;
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(stem);
				if (m.find()) {
					w = Math.max(1, Integer.parseInt(m.group(1)));
					h = Math.max(1, Integer.parseInt(m.group(2)));
					stem = stem.substring(0, m.start());
				}
				bytes = png(w, h, colour(stem));
			}
		} else if (path.startsWith("audio/") && name.endsWith(".wav")) {
			type = "audio/wav";
			if (bytes == null) {
				bytes = wav(220 + Math.abs(stem.hashCode() % 440));
			}
		} else if (path.startsWith("app/") && name.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
			if (bytes == null) {
				bytes = zip("README.txt", "placeholder package " + stem);
			}
		} else if (path.startsWith("firmware/")) {
			if (bytes == null) {
				bytes = ("placeholder firmware " + stem + "\n").getBytes(StandardCharsets.UTF_8);
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (media) {
			media.put(path, bytes);
		}
		send(ex, 200, type, bytes);
	}

	/** A colour told apart by the name: providers, albums, banners... each get their own. */
	private static int colour(String name) {
		int h = name.hashCode();
		int r = 60 + (h & 0x7f) + ((h >> 21) & 0x3f);
		int g = 60 + ((h >> 7) & 0x7f);
		int b = 60 + ((h >> 14) & 0x7f);
		return (r << 16) | (g << 8) | b;
	}

	/** One solid rectangle as an RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(row, 0, row.length);
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // RGB
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.writeBytes(len);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.writeBytes(c);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	/** Two seconds of a sine tone, 8 kHz 16-bit mono WAV. */
	static byte[] wav(int freq) {
		int rate = 8000;
		int n = rate * 2;
		byte[] b = new byte[44 + 2 * n];
		System.arraycopy("RIFF".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 4);
		putLe(b, 4, 36 + 2 * n, 4);
		System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1), 0, b, 8, 8);
		putLe(b, 16, 16, 4);
		putLe(b, 20, 1, 2);
		putLe(b, 22, 1, 2);
		putLe(b, 24, rate, 4);
		putLe(b, 28, rate * 2, 4);
		putLe(b, 32, 2, 2);
		putLe(b, 34, 16, 2);
		System.arraycopy("data".getBytes(StandardCharsets.ISO_8859_1), 0, b, 36, 4);
		putLe(b, 40, 2 * n, 4);
		for (int i = 0; i < n; i++) {
			putLe(b, 44 + 2 * i, (int) (8000 * Math.sin(2 * Math.PI * freq * i / rate)), 2);
		}
		return b;
	}

	private static void putLe(byte[] b, int at, int v, int len) {
		for (int i = 0; i < len; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	private static byte[] zip(String entry, String text) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zos = new ZipOutputStream(bos)) {
				zos.putNextEntry(new ZipEntry(entry));
				zos.write(text.getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- data files

	private static Path findDataDir() {
		String prop = System.getProperty("contentserver.data");
		if (prop != null && !prop.isEmpty()) {
			return Paths.get(prop);
		}
		Path p = Paths.get("").toAbsolutePath();
		while (p != null) {
			Path d = p.resolve("stubs/server/data");
			if (Files.isDirectory(d)) {
				return d;
			}
			p = p.getParent();
		}
		return Paths.get("stubs/server/data");
	}

	/** Reads a data file into J / List / String / Long / Double / Boolean. */
	static Object load(Path dir, String file) {
		try (Reader in = Files.newBufferedReader(dir.resolve(file), StandardCharsets.UTF_8)) {
			return toJ(GSON.fromJson(in, Object.class));
		} catch (IOException e) {
			throw new IllegalStateException("content server data " + dir.resolve(file) + ": " + e, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object toJ(Object o) {
		if (o instanceof Map) {
			J j = new J();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				j.put(e.getKey(), toJ(e.getValue()));
			}
			return j;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<Object>) o) {
				l.add(toJ(x));
			}
			return l;
		}
		return o;
	}

	// ---------------------------------------------------------------- small types

	/** A JSON object (keys keep their order). */
	static final class J extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		J with(String k, Object v) {
			put(k, v == null ? "" : v);
			return this;
		}

		/** The value as text ("" when absent; whole numbers without ".0"). */
		String s(String k) {
			Object v = get(k);
			if (v == null) {
				return "";
			}
			if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
				return String.valueOf(((Double) v).longValue());
			}
			return String.valueOf(v);
		}

		int i(String k) {
			return Util.toInt(s(k), 0);
		}

		@SuppressWarnings("unchecked")
		List<Object> list(String k) {
			Object v = get(k);
			return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
		}

		J copy() {
			J j = new J();
			j.putAll(this);
			return j;
		}
	}

	/** One request: method, the segments after the matched route, and form/query parameters. */
	static final class Req {
		final String method;
		final String base;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		String route = "";
		List<String> rest = new ArrayList<String>();
		byte[] file;
		String fileType;

		Req(String method, String base) {
			this.method = method;
			this.base = base;
		}

		/** Path segment i after the route; "" when absent or a placeholder ("null", "devId", "devid", "deviceId"). */
		String seg(int i) {
			return i < rest.size() ? Util.clean(rest.get(i), true) : "";
		}

		/** The first of these form/query keys that has a value, trimmed; "" if none. */
		String p(String... keys) {
			for (String k : keys) {
				String v = Util.clean(params.get(k), false);
				if (!v.isEmpty()) {
					return v;
				}
			}
			return "";
		}

		/** Path segment i, else the first given form key. */
		String arg(int i, String... keys) {
			String s = seg(i);
			return s.isEmpty() ? p(keys) : s;
		}
	}

	/** Helpers shared by the areas. */
	static final class Util {
		private Util() {
		}

		static J ok(String des) {
			return new J().with("rt", "1").with("des", des);
		}

		static J fail(String des) {
			return new J().with("rt", "0").with("des", des);
		}

		static String clean(String v, boolean segment) {
			if (v == null) {
				return "";
			}
			v = v.trim();
			if ("null".equals(v) || "undefined".equals(v)) {
				return "";
			}
			if (segment && ("devId".equals(v) || "devid".equals(v) || "deviceId".equals(v))) {
				return "";
			}
			return v;
		}

		static int toInt(String s, int def) {
			try {
				return Integer.parseInt(s.trim());
			} catch (Exception e) {
				try {
					return (int) Double.parseDouble(s.trim());
				} catch (Exception e2) {
					return def;
				}
			}
		}

		static String now() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}

		static String today() {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}

		/** Compares "2.3.0", "1.10" or "2014-11-21 12:05" part by part as numbers. */
		static int compareVersions(String a, String b) {
			String[] x = a.trim().split("\\D+");
			String[] y = b.trim().split("\\D+");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
				long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
				if (p != q) {
					return p < q ? -1 : 1;
				}
			}
			return 0;
		}

		/** Adds perPage/currentPage/count/totalPage (as digit strings) and con = page (0-based) of the list. */
		static J page(J out, List<?> all, int page, int per) {
			int count = all.size();
			int total = Math.max(1, (count + per - 1) / per);
			int from = Math.max(0, page) * per;
			List<Object> con = new ArrayList<Object>();
			for (int i = from; i < Math.min(count, from + per); i++) {
				con.add(all.get(i));
			}
			return out.with("perPage", String.valueOf(per)).with("currentPage", String.valueOf(Math.max(0, page)))
					.with("count", String.valueOf(count)).with("totalPage", String.valueOf(total)).with("con", con);
		}

		static List<String> ids(String commaList) {
			List<String> out = new ArrayList<String>();
			for (String s : commaList.split("[,;\\s]+")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
			return out;
		}
	}
}
