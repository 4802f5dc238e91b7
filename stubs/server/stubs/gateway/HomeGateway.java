package stubs.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Plain stand-in for the home gateway (a FiberHome-style router; a device) that the app's
 * wps/TcpMander talks to, so runs and tests need no router: point TcpMander.serverAddr at
 * 127.0.0.1 and TcpMander's port (17998 unless set) at {@link #getPort()}.
 * <p>
 * It speaks wps/TcpClient's framing on TCP: each request and reply is a 4-byte big-endian length,
 * then that many bytes of JSON. The request is {"ID","Plugin_Name","RPCMethod","Version",
 * "Parameter":"<Base64 of the Parameter JSON>"}, the reply {"ID","Result":0,
 * "return_Parameter":"<Base64 of the reply Parameter JSON>"}; one exchange per connection.
 * <p>
 * It answers the WPS commands WPSActivity sends, by the Parameter's CmdType (the reply carries
 * CmdType, the request's SequenceId and Status):
 * <ul>
 * <li>WPS_ON (Timeout: seconds the WPS window stays open): Status "0", the window opens; "1" when
 * Timeout is no positive number.</li>
 * <li>WPS_QY: "2" while the window is open, "3" once it has run out (WPS goes off), "0" when WPS
 * is off.</li>
 * <li>WPS_OFF: "0", WPS goes off.</li>
 * <li>anything else: "1" and Result 1.</li>
 * </ul>
 */
public class HomeGateway implements AutoCloseable {

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<String> commands = new ArrayList<String>();
	private ServerSocket server;
	private Thread acceptor;
	private boolean wpsOn;
	private long wpsEndsAt;
	private volatile String trailer = "";

	public HomeGateway() {
	}

	/** listens on 127.0.0.1 at this port (0: any free port) and returns the port */
	public synchronized int start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started");
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		final ServerSocket s = server;
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!s.isClosed()) {
					try {
						Socket c = s.accept();
						try {
							serve(c);
						} catch (IOException e) {
							// a broken exchange ends that connection only
						} finally {
							c.close();
						}
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "home-gateway");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public synchronized int getPort() {
		return server == null ? -1 : server.getLocalPort();
	}

	/** text sent after each reply's JSON object, within its frame (none unless set) */
	public void setReplyTrailer(String text) {
		trailer = text;
	}

	/** whether the WPS window is open */
	public synchronized boolean isWpsOn() {
		return wpsOn && System.currentTimeMillis() < wpsEndsAt;
	}

	/** the CmdTypes received so far, oldest first */
	public synchronized List<String> getCommands() {
		return new ArrayList<String>(commands);
	}

	@Override
	public synchronized void close() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
	}

	private void serve(Socket c) throws IOException {
		c.setSoTimeout(10000);
		DataInputStream in = new DataInputStream(c.getInputStream());
		int len = in.readInt();
		if (len <= 0 || len > 1 << 20) {
			return;
		}
		byte[] payload = new byte[len];
		in.readFully(payload);
		String reply = answer(new String(payload, StandardCharsets.ISO_8859_1)) + trailer;
		byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
		OutputStream os = c.getOutputStream();
		os.write(new byte[] { (byte) (out.length >>> 24), (byte) (out.length >>> 16), (byte) (out.length >>> 8),
				(byte) out.length });
		os.write(out);
		os.flush();
	}

	private String answer(String request) {
		JsonObject req = JsonParser.parseString(request).getAsJsonObject();
		JsonObject param = new JsonObject();
		if (req.has("Parameter") && !req.get("Parameter").isJsonNull()) {
			byte[] json = Base64.getMimeDecoder().decode(req.get("Parameter").getAsString());
			param = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		String cmd = string(param, "CmdType");
		JsonObject ret = new JsonObject();
		ret.addProperty("CmdType", cmd);
		if (param.has("SequenceId")) {
			ret.add("SequenceId", param.get("SequenceId"));
		}
		String status = handle(cmd, string(param, "Timeout"));
		ret.addProperty("Status", status);
		JsonObject resp = new JsonObject();
		resp.addProperty("ID", req.has("ID") ? req.get("ID").getAsInt() : 0);
		resp.addProperty("Result", status == null ? 1 : 0);
		if (status == null) {
			ret.addProperty("Status", "1");
		}
		resp.addProperty("return_Parameter",
				Base64.getEncoder().encodeToString(gson.toJson(ret).getBytes(StandardCharsets.UTF_8)));
		return gson.toJson(resp);
	}

	/** the Status of a command, null for an unknown command */
	private synchronized String handle(String cmd, String timeout) {
		commands.add(cmd);
		long now = System.currentTimeMillis();
		if ("WPS_ON".equals(cmd)) {
			int seconds;
			try {
				seconds = Integer.parseInt(timeout.trim());
			} catch (Exception e) {
				return "1";
			}
			if (seconds <= 0) {
				return "1";
			}
			wpsOn = true;
			wpsEndsAt = now + seconds * 1000L;
			return "0";
		}
		if ("WPS_QY".equals(cmd)) {
			if (wpsOn && now >= wpsEndsAt) {
				wpsOn = false;
				return "3";
			}
			return wpsOn ? "2" : "0";
		}
		if ("WPS_OFF".equals(cmd)) {
			wpsOn = false;
			return "0";
		}
		return null;
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
