/*
 * Runs a minimal HTTP/1.1 file server inside a Service. onCreate starts a daemon thread that binds
 * the configured port and hands each accepted socket to a thread pool. handle reads one request,
 * maps the decoded path to a readable file under external storage, streams the whole file or one
 * byte range, then closes the socket. serverSocket is shared between the accept thread and
 * onDestroy under the instance lock, and closing it is what ends the accept loop.
 */
package com.dravovel.tbyt.localhttpserver;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.util.NetWorkUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述： 本机文件服务，音箱通过它取手机上的歌曲。
 * 地址为 NetWorkUtil.getLocalServerUrl()，本地音乐页把 "/sdcard/..." 路径（文件名经URL编码）
 * 拼在其后，这里把该路径对应到手机上的文件返回，支持 Range 分段读取。
 */
public class WebServices extends Service {

	/** 端口 */
	private int port;
	/**
	 * Set by acceptLoop once the port is bound and cleared by closeServer; both synchronize on
	 * this service.
	 */
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private ExecutorService pool;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		port = NetWorkUtil.getLocalServerPort(this);
		// The pool is unbounded, with one thread per open connection, so a slow client doesn't
		// hold up others.
		pool = Executors.newCachedThreadPool();
		acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "WebServices");
		// Daemon, so this thread alone does not keep the process alive.
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: the system recreates the service after killing it, which runs onCreate again and
		// rebinds the port.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		closeServer();
		if (pool != null) {
			pool.shutdownNow();
		}
		super.onDestroy();
	}

	private synchronized void closeServer() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				LogUtils.e(e);
			}
			serverSocket = null;
		}
	}

	/**
	 * 监听端口，每个连接交给线程池处理
	 */
	private void acceptLoop() {
		ServerSocket ss;
		try {
			ss = new ServerSocket();
			// Address reuse lets a restarted service bind while the old socket still lingers.
			ss.setReuseAddress(true);
			// 监听所有网卡，WiFi地址变化后仍可访问
			ss.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			LogUtils.i("---> WebServices 端口" + port + "监听失败: " + e);
			return;
		}
		synchronized (this) {
			serverSocket = ss;
		}
		LogUtils.i("---> WebServices 已启动, 端口: " + port);
		while (!ss.isClosed()) {
			try {
				final Socket socket = ss.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						handle(socket);
					}
				});
			} catch (SocketException e) {
				// 服务停止时关闭了端口
				break;
			} catch (Exception e) {
				// Other failures, such as a submit rejected after the pool has shut down, are
				// logged and the loop keeps accepting.
				LogUtils.e(e);
			}
		}
	}

	/**
	 * 处理一个请求：只支持 GET 和 HEAD，每个连接一个请求
	 */
	private void handle(Socket socket) {
		try {
			// With a 30 s read timeout, a client that stops sending makes read throw, and the
			// finally still closes the socket.
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());

			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			// Headers end at the first empty line or at end of stream. Names are lowercased, so
			// the lookup of "range" ignores case, and a repeated header keeps its last value.
			// Lines without a colon, or starting with one, are skipped.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int idx = line.indexOf(':');
				if (idx > 0) {
					headers.put(line.substring(0, idx).trim().toLowerCase(Locale.US),
							line.substring(idx + 1).trim());
				}
			}

			// For example, "GET /sdcard/Music/a%20b.mp3 HTTP/1.1" gives the method GET and the
			// path /sdcard/Music/a%20b.mp3; the version is not checked.
			String[] parts = requestLine.split(" ");
			if (parts.length < 2) {
				sendError(out, 400, "Bad Request");
				return;
			}
			String method = parts[0].toUpperCase(Locale.US);
			if (!"GET".equals(method) && !"HEAD".equals(method)) {
				sendError(out, 405, "Method Not Allowed");
				return;
			}
			String rawPath = parts[1];
			// The query is cut before decoding, so an encoded %3F in a file name survives as part
			// of the name.
			int q = rawPath.indexOf('?');
			if (q >= 0) {
				rawPath = rawPath.substring(0, q);
			}
			// The example path decodes to /sdcard/Music/a b.mp3.
			File file = getFile(decodePath(rawPath));
			if (file == null) {
				sendError(out, 404, "Not Found");
				return;
			}
			// Range is the only header used.
			sendFile(out, file, headers.get("range"), "HEAD".equals(method));
		} catch (Exception e) {
			LogUtils.i("---> WebServices 请求处理失败: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}

	/**
	 * 请求路径对应的文件："/sdcard/..." 对应SD卡目录，其它绝对路径须在SD卡或外部存储下
	 */
	private File getFile(String path) {
		// A NUL character is refused before any File is built.
		if (path == null || path.contains("\0")) {
			return null;
		}
		File sdRoot = Environment.getExternalStorageDirectory();
		File file = null;
		if (path.startsWith("/sdcard/") && sdRoot != null) {
			// For example, /sdcard/Music/a.mp3 becomes Music/a.mp3 under the external storage
			// root; if that is not a regular file, the literal /sdcard path is tried instead.
			file = new File(sdRoot, path.substring("/sdcard/".length()));
			if (!file.isFile()) {
				file = new File(path);
			}
		} else {
			file = new File(path);
		}
		try {
			// The check uses the canonical path, with .. and symlinks resolved, so a path is
			// judged by where it really points.
			String canonical = file.getCanonicalPath();
			boolean allowed = canonical.startsWith("/sdcard/")
					|| canonical.startsWith("/storage/")
					|| canonical.startsWith("/mnt/");
			if (!allowed && sdRoot != null) {
				String root = sdRoot.getCanonicalPath();
				// The separator stops a sibling directory named like the root plus extra
				// characters from matching.
				allowed = canonical.startsWith(root + File.separator);
			}
			// Directories and missing or unreadable files all become a 404 in handle.
			if (!allowed || !file.isFile() || !file.canRead()) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * 发送文件，有 Range 时发送请求的部分（206）
	 */
	private void sendFile(OutputStream out, File file, String range, boolean headOnly)
			throws IOException {
		long total = file.length();
		long start = 0;
		// By default the whole file is sent; for a 1000-byte file that is start 0 and end 999.
		long end = total - 1;
		boolean partial = false;

		if (range != null && range.toLowerCase(Locale.US).startsWith("bytes=")) {
			String spec = range.substring("bytes=".length()).trim();
			// 只处理第一段
			int comma = spec.indexOf(',');
			if (comma >= 0) {
				spec = spec.substring(0, comma).trim();
			}
			int dash = spec.indexOf('-');
			try {
				if (dash < 0) {
					// A spec without a dash, such as bytes=500, falls through to sending the whole
					// file.
					throw new NumberFormatException(spec);
				}
				String s = spec.substring(0, dash).trim();
				String e = spec.substring(dash + 1).trim();
				if (s.length() == 0) {
					// bytes=-N：最后N个字节
					long n = Long.parseLong(e);
					// For example, bytes=-100 on 1000 bytes gives start 900 and end 999; an N
					// larger than the file starts at 0.
					start = Math.max(0, total - n);
				} else {
					start = Long.parseLong(s);
					if (e.length() > 0) {
						// An end past the file is clipped, so bytes=500-2000 on 1000 bytes ends at
						// 999; an open end such as bytes=200- keeps 999.
						end = Math.min(Long.parseLong(e), total - 1);
					}
				}
				// bytes=1000- or bytes=-0 on 1000 bytes, bytes=5-3, and any range on an empty file
				// are answered with 416 and the real size.
				if (start >= total || start > end || total == 0) {
					String h = "HTTP/1.1 416 Range Not Satisfiable\r\n"
							+ "Content-Range: bytes */" + total + "\r\n"
							+ "Content-Length: 0\r\n"
							+ "Connection: close\r\n\r\n";
					out.write(h.getBytes("ISO-8859-1"));
					out.flush();
					return;
				}
				partial = true;
			} catch (NumberFormatException ex) {
				// 格式不对时发送整个文件
				start = 0;
				end = total - 1;
				partial = false;
			}
		}

		// For an empty file end is -1, so the length is 0 either way; bytes=200- on 1000 bytes
		// gives a length of 800.
		long length = total == 0 ? 0 : end - start + 1;
		StringBuilder h = new StringBuilder();
		if (partial) {
			h.append("HTTP/1.1 206 Partial Content\r\n");
			h.append("Content-Range: bytes ").append(start).append('-').append(end)
					.append('/').append(total).append("\r\n");
		} else {
			h.append("HTTP/1.1 200 OK\r\n");
		}
		h.append("Content-Type: ").append(getMimeType(file.getName())).append("\r\n");
		h.append("Content-Length: ").append(length).append("\r\n");
		h.append("Accept-Ranges: bytes\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes("ISO-8859-1"));

		// HEAD gets the same headers and Content-Length as GET, but no body.
		if (!headOnly && length > 0) {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(start);
				byte[] buf = new byte[16 * 1024];
				long left = length;
				while (left > 0) {
					// Each read takes at most what is left, so a range never sends past end; if
					// the file has shrunk, the body ends early, short of Content-Length.
					int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						break;
					}
					out.write(buf, 0, n);
					left -= n;
				}
			} finally {
				raf.close();
			}
		}
		out.flush();
	}

	private void sendError(OutputStream out, int code, String msg) throws IOException {
		// The body is the status text, for example "404 Not Found", and Content-Length counts its
		// bytes.
		byte[] body = (code + " " + msg).getBytes("UTF-8");
		String h = "HTTP/1.1 " + code + " " + msg + "\r\n"
				+ "Content-Type: text/plain; charset=utf-8\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(h.getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	/**
	 * 读一行请求头（以 \r\n 或 \n 结束）
	 */
	private String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		boolean any = false;
		// Bytes are read one at a time from the raw stream, so nothing past the headers is
		// consumed; a CR is dropped wherever it appears.
		while ((c = in.read()) != -1) {
			any = true;
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				bos.write(c);
			}
			// A line longer than 8192 bytes throws; handle logs the exception and closes the
			// socket without a reply.
			if (bos.size() > 8192) {
				throw new IOException("header line too long");
			}
		}
		// null is returned only when the stream ends before any byte; a bare line feed yields an
		// empty string, which marks the end of the headers.
		if (!any) {
			return null;
		}
		return bos.toString("UTF-8");
	}

	/**
	 * URL解码路径（%XX 按UTF-8解码，"+" 保持不变）
	 */
	static String decodePath(String raw) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int i = 0;
		try {
			while (i < raw.length()) {
				char c = raw.charAt(i);
				// A % needs two following characters, both hex, so %20 becomes byte 0x20. A bad
				// escape such as %2G, or a trailing %2, is copied as it stands.
				if (c == '%' && i + 2 < raw.length()) {
					int hi = Character.digit(raw.charAt(i + 1), 16);
					int lo = Character.digit(raw.charAt(i + 2), 16);
					if (hi >= 0 && lo >= 0) {
						bos.write((hi << 4) + lo);
						i += 3;
						continue;
					}
				}
				// 未编码的一段原样按UTF-8写入
				int j = raw.indexOf('%', i + 1);
				if (j < 0) {
					j = raw.length();
				}
				byte[] b = raw.substring(i, j).getBytes("UTF-8");
				bos.write(b, 0, b.length);
				i = j;
			}
			// Bytes are collected before decoding, so a multi-byte UTF-8 character spread over
			// several escapes comes out whole.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			// Reached only if UTF-8 is unsupported; the path is then used undecoded.
			return raw;
		}
	}

	private static String getMimeType(String name) {
		// The type is chosen by lowercase extension, so .MP3 counts; .mp4 is served as audio/mp4,
		// and anything unlisted as application/octet-stream.
		String n = name.toLowerCase(Locale.US);
		if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (n.endsWith(".m4a") || n.endsWith(".mp4") || n.endsWith(".aac")) {
			return "audio/mp4";
		} else if (n.endsWith(".wav")) {
			return "audio/x-wav";
		} else if (n.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (n.endsWith(".flac")) {
			return "audio/flac";
		} else if (n.endsWith(".amr")) {
			return "audio/amr";
		} else if (n.endsWith(".wma")) {
			return "audio/x-ms-wma";
		}
		return "application/octet-stream";
	}
}
