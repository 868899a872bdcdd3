// Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver, bound to
// 127.0.0.1 only) that answers every address the app's request classes call, with the JSON
// envelope of JsonRequest, in-memory state seeded from stubs/server/seed.json, and generated
// pictures, videos and PDFs under /files/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the stub backend over HTTP on the loopback address: start builds a Store from the seed
 * file with every {server} placeholder replaced by the base URL, registers the account, news and
 * board routes, and runs handlers on daemon threads. Each POST to a registered path is parsed as a
 * header/body envelope and run while holding the store's monitor. The reply carries header code 0,
 * the code of a Store.Fail, 400 for JSON that cannot be parsed or 500 for other errors, and in
 * each of these cases the HTTP status is 200. Other paths give an OAuth token reply, an HTML share
 * page per item, stored avatar JPEGs, or pictures, videos and PDFs made from the file name on
 * first request and cached per path. File replies honour one byte range: bytes=100- on the
 * 16384-byte video gives 206 with bytes 100-16383/16384. SMS codes and uploads are copied into
 * static maps that tests read through lastSmsCode and received.
 */
public final class StubServer {

	/** One API address: reads the request body, returns the reply body (or throws Store.Fail). */
	interface Api {
		JSONObject call(Call c) throws Exception;
	}

	/** One enveloped request: {"header":{"userid","token"},"body":{...}}. */
	static final class Call {
		final Store s;
		final String userid, token;
		final JSONObject body;

		Call(Store s, JSONObject header, JSONObject body) {
			this.s = s;
			this.userid = header.optString("userid");
			this.token = header.optString("token");
			this.body = body;
		}

		String str(String key) {
			return body.isNull(key) ? "" : body.optString(key);
		}

		int num(String key) {
			return body.optInt(key);
		}

		/**
		 * The logged-in user for calls on a user's own data: the header userid and its current token,
		 * and the body's userid (bodyKey) when sent must be the same user. Otherwise code 99.
		 */
		Store.User user(String bodyKey) {
			Store.User u = s.users.get(userid);
			String bodyUser = bodyKey == null ? "" : str(bodyKey);
			if (u == null || token.isEmpty() || !token.equals(u.token) || !(bodyUser.isEmpty() || bodyUser.equals(userid))) {
				throw new Store.Fail(99, "登录已失效，请重新登录");
			}
			return u;
		}

		Store.Item item(String key) {
			Store.Item it = s.items.get(str(key));
			if (it == null) throw new Store.Fail(404, "内容不存在");
			return it;
		}
	}

	static final String API = "/financenews";
	private static final Pattern FILE = Pattern.compile("/files/(pic|video|doc|avatar)/([A-Za-z0-9_.-]+)\\.(png|mp4|pdf|jpg)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final Store store;
	private final Map<String, Api> routes = new HashMap<>();
	private final Map<String, byte[]> generated = new HashMap<>();

	private StubServer(Store store) {
		this.store = store;
		AccountApi.register(routes);
		NewsApi.register(routes);
		BoardApi.register(routes);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		System.out.println("Stub server (stand-in for the app's backend) listening on " + start(port));
		Thread.currentThread().join(); // runs until killed
	}

	/** Starts one server per JVM on a free port (or reuses caijie.server) and sets caijie.server to it. */
	public static synchronized String ensureStarted() {
		String url = System.getProperty("caijie.server");
		if (url == null) {
			try {
				url = start(0);
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
			System.setProperty("caijie.server", url);
		}
		return url;
	}

	// State the tests read. AppRunner keeps this package out of Robolectric's sandbox, so there is
	// one copy of it per JVM.
	private static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> RECEIVED = new ConcurrentHashMap<String, String>();

	/** The last SMS code "sent" to this phone, or null. */
	public static String lastSmsCode(String phone) {
		return SMS.get(phone);
	}

	/** What the server stored from uploads of one kind (feedback, advisory, accusation or report), as a JSON array. */
	public static String received(String kind) {
		return RECEIVED.getOrDefault(kind, "[]");
	}

	static void publishSms(String phone, String code) {
		SMS.put(phone, code);
	}

	static void publishReceived(String kind, JSONArray all) {
		RECEIVED.put(kind, all.toString());
	}

	private static String start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		StubServer server = new StubServer(new Store(base, new JSONObject(readSeed().replace("{server}", base))));
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return base;
	}

	private static String readSeed() throws IOException {
		Path file = Paths.get("stubs/server/seed.json");
		if (Files.exists(file)) {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		}
		for (String name : new String[] { "/stubserver/seed.json", "/seed.json" }) {
			try (InputStream in = StubServer.class.getResourceAsStream(name)) {
				if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		throw new IOException("seed.json not found (stubs/server/seed.json or class path)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Api api = routes.get(path);
			if (api != null) {
				if (!"POST".equals(ex.getRequestMethod())) {
					send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "application/json; charset=utf-8", envelope(api, text).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/sns/oauth2/access_token")) {
				JSONObject reply = AccountApi.weixinToken(query(ex.getRequestURI().getRawQuery()));
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/share/")) {
				byte[] page = sharePage(path.substring("/share/".length()));
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
			} else {
				Matcher m = FILE.matcher(path);
				byte[] data = m.matches() ? file(m.group(1), m.group(2), m.group(3), path) : null;
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					sendFile(ex, data, m.group(3));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject envelope(Api api, String text) throws JSONException {
		int code = 0;
		String msg = "success";
		JSONObject body = new JSONObject();
		try {
			JSONObject request = new JSONObject(text);
			JSONObject header = request.optJSONObject("header");
			JSONObject reqBody = request.optJSONObject("body");
			Call call = new Call(store, header == null ? new JSONObject() : header, reqBody == null ? new JSONObject() : reqBody);
			synchronized (store) {
				body = api.call(call);
			}
		} catch (Store.Fail f) {
			code = f.code;
			msg = f.getMessage();
		} catch (JSONException e) {
			code = 400;
			msg = "请求格式错误";
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			msg = "服务器错误";
		}
		return new JSONObject().put("header", new JSONObject().put("code", code).put("msg", msg)).put("body", body);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private byte[] sharePage(String id) {
		synchronized (store) {
			Store.Item it = store.items.get(id);
			if (it == null) return null;
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + it.title + "</title></head><body><h1>"
					+ it.title + "</h1>" + it.body + "</body></html>";
			return html.getBytes(StandardCharsets.UTF_8);
		}
	}

	private byte[] file(String dir, String name, String ext, String path) throws IOException {
		if (dir.equals("avatar")) {
			synchronized (store) {
				return ext.equals("jpg") ? store.avatars.get(path) : null;
			}
		}
		String want = dir.equals("pic") ? "png" : dir.equals("video") ? "mp4" : "pdf";
		if (!ext.equals(want)) return null;
		synchronized (generated) {
			byte[] data = generated.get(path);
			if (data == null) {
				data = ext.equals("png") ? png(name) : ext.equals("mp4") ? video(name) : pdf(name);
				generated.put(path, data);
			}
			return data;
		}
	}

	/** A solid rectangle in a colour taken from the name, with a lighter band. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.75f);
		g.setColor(c);
		g.fillRect(0, 0, 240, 160);
		g.setColor(c.brighter());
		g.fillRect(0, 110, 240, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 16 KB that start like an MP4 file (an ftyp box); the rest is noise from the name. */
	private static byte[] video(String name) {
		byte[] data = new byte[16 * 1024];
		new Random(name.hashCode()).nextBytes(data);
		byte[] ftyp = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(ftyp, 0, data, 0, ftyp.length);
		return data;
	}

	/** A one-page PDF that shows the document name. */
	private static byte[] pdf(String name) {
		String content = "BT /F1 18 Tf 30 70 Td (" + name + ") Tj ET";
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 320 160]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Sends a file, honouring "Range: bytes=a-b" with 206 Partial Content (the video download resumes). */
	private static void sendFile(HttpExchange ex, byte[] data, String ext) throws IOException {
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4" : "application/pdf";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(ex, 200, type, data);
			return;
		}
		Matcher m = RANGE.matcher(range.trim());
		int len = data.length, from, to;
		if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) { // bytes=-N: the last N bytes
				from = Math.max(0, len - Integer.parseInt(m.group(2)));
				to = len - 1;
			} else {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
			}
			if (from < len && from <= to) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
				byte[] part = new byte[to - from + 1];
				System.arraycopy(data, from, part, 0, part.length);
				send(ex, 206, type, part);
				return;
			}
		}
		ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
		send(ex, 416, type, new byte[0]);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}
}
