/*
 * Stand-in for the app's REST server (InterfaceUri.DOMEN), its image host (InterfaceUri.QINIUSERVER,
 * served under /files/) and the Qiniu upload host (form upload to "/", resumable mkblk/bput/mkfile).
 * A small HTTP/1.1 server on a ServerSocket at 127.0.0.1 with a free port; all state is kept in
 * memory and seeded from stubs/backend/seed.json (or the file named by -Dzhongcaomei.seed) at start.
 * (com.sun.net.httpserver does not fit: it answers 400 to the raw JSON query of InterfaceUri.getArticle
 * and lower-cases response header names, while Qiniu's SDK needs the exact "X-Reqid".)
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private static final String[] USER_FIELDS = {"id", "username", "nickname", "headimg", "background",
			"mainBackground", "gender", "sign", "location", "characterSignature", "hobbies", "interests",
			"created_at", "updated_at"};
	private static final String[] USER_EDITABLE = {"nickname", "headimg", "background", "mainBackground",
			"gender", "sign", "location", "characterSignature", "hobbies", "interests"};

	private final Path seed;
	private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
	private final Map<String, Long> lastIds = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Object> upTokens = new HashMap<>();
	private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
	private final Random random = new Random();
	private Map<String, Object> settings = new HashMap<>();
	private final Set<Socket> open = new LinkedHashSet<>();
	private ServerSocket front;
	private String base;
	private long reqId;

	public BackendServer() {
		this(Paths.get(System.getProperty("zhongcaomei.seed", "stubs/backend/seed.json")));
	}

	public BackendServer(Path seed) {
		this.seed = seed;
	}

	/** Starts a server for manual runs, prints its URL and the -D options for the app, and stays up. */
	public static void main(String[] args) throws Exception {
		BackendServer s = new BackendServer();
		s.start();
		System.out.println(s.baseUrl());
		s.appProperties().forEach((k, v) -> System.out.println("-D" + k + "=" + v));
		Thread.currentThread().join();
	}

	/** Loads the seed, listens on 127.0.0.1 with a free port and returns the base URL (the DOMEN value). */
	public synchronized String start() throws IOException {
		load();
		front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		ServerSocket listening = front;
		daemon(() -> {
			while (!listening.isClosed()) {
				try {
					Socket s = listening.accept();
					synchronized (open) {
						open.add(s);
					}
					daemon(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		base = "http://127.0.0.1:" + front.getLocalPort() + "/";
		return base;
	}

	public synchronized void stop() {
		try {
			if (front != null) front.close();
			synchronized (open) {
				for (Socket s : open) s.close();
				open.clear();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	public String baseUrl() {
		return base;
	}

	/** The QINIUSERVER value: images and uploads are served below it by key. */
	public String filesUrl() {
		return base + "files/";
	}

	public int port() {
		return front.getLocalPort();
	}

	/** The system properties that point the app (InterfaceUri, UserContext's upload zone) here. */
	public Map<String, String> appProperties() {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("zhongcaomei.domen", base);
		p.put("zhongcaomei.qiniuserver", filesUrl());
		p.put("zhongcaomei.uphost", "127.0.0.1");
		p.put("zhongcaomei.upport", String.valueOf(port()));
		return p;
	}

	public void setAppProperties() {
		appProperties().forEach(System::setProperty);
	}

	/** Drops all changes: the state is loaded again from the seed; the port stays. */
	public synchronized void reset() {
		try {
			load();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Test hook: adds a row to a table the way the operators' console would (e.g. a new app version). */
	public synchronized Map<String, Object> add(String table, Map<String, Object> row) {
		return insert(table, new LinkedHashMap<>(row));
	}

	/** The last verification code sent to a phone number: what the SMS would have carried. */
	public synchronized String lastCode(String phone) {
		List<Map<String, Object>> v = rows("vcodes", "phone", phone);
		return v.isEmpty() ? null : str(v.get(v.size() - 1).get("code"));
	}

	// ---------------------------------------------------------------- seed

	private void load() throws IOException {
		if (!Files.exists(seed)) throw new IOException("seed file not found: " + seed.toAbsolutePath());
		Map<String, Object> s = m(GSON.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Object.class));
		s.remove("about");
		db.clear();
		lastIds.clear();
		files.clear();
		upTokens.clear();
		blocks.clear();
		m(s.remove("files")).forEach((k, v) -> {
			Map<String, Object> f = m(v);
			files.put(k, png((int) num(f.get("w")), (int) num(f.get("h")), Integer.parseInt(str(f.get("color")).substring(1), 16)));
		});
		settings = m(s.remove("settings"));
		s.forEach((k, v) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object r : list(v)) rows.add(m(r));
			db.put(k, rows);
			long max = 0;
			for (Map<String, Object> r : rows) max = Math.max(max, num(r.get("id")));
			lastIds.put(k, max);
		});
		for (Map<String, Object> r : t("items")) r.put("images", pics(r.get("images"), r.get("id"), "item"));
		for (Map<String, Object> r : t("products")) r.put("images", pics(r.get("images"), r.get("id"), "product"));
		for (Map<String, Object> r : t("miscs")) r.put("thumbnail", pics(r.get("thumbnail"), r.get("id"), "misc"));
		for (String[] tf : new String[][] {{"activities", "thumbnail"}, {"articles", "thumnail"}, {"banners", "thumnail"},
				{"goods", "thumnail"}, {"shops", "background"}, {"recommendations", "banner"}}) {
			for (Map<String, Object> r : t(tf[0])) {
				if (r.get(tf[1]) != null) r.put(tf[1], pic(r.get(tf[1]), 0, r.get("id"), tf[0]));
			}
		}
		for (Map<String, Object> r : t("shops")) {
			for (Object p : list(m(r.get("closet")).get("products"))) m(p).put("image", pic(m(p).get("image"), 0, r.get("id"), "closet"));
		}
		for (Map<String, Object> r : t("backgrounds")) r.putAll(pic(r, num(r.get("order")), r.get("imageableId"), "user"));
		for (Map<String, Object> r : t("startups")) r.putAll(pic(r, 0, r.get("id"), "startup"));
		for (Map<String, Object> r : t("figures")) files.put(str(r.get("path")), figureZip(r));
	}

	/** A figure's download: "frame<n>.zcm" entries (6 filler bytes, then a PNG of the frame's own colour), password "111". */
	private static byte[] figureZip(Map<String, Object> f) throws IOException {
		Path tmp = Files.createTempFile("figure", ".zip");
		try {
			Files.delete(tmp);
			ZipFile zip = new ZipFile(tmp.toFile());
			for (int n = 0; n < num(f.get("frames")); n++) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(new byte[6]);
				b.write(png((int) num(f.get("width")), (int) num(f.get("height")), (int) (num(f.get("id")) * 0x3a5f17 + n * 0x5c2a91) & 0xffffff));
				CRC32 crc = new CRC32();
				crc.update(b.toByteArray());
				ZipParameters p = new ZipParameters();
				p.setEncryptFiles(true);
				p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
				p.setPassword("111");
				p.setSourceExternalStream(true);
				p.setSourceFileCRC((int) crc.getValue());
				p.setFileNameInZip("frame" + n + ".zcm");
				zip.addStream(new ByteArrayInputStream(b.toByteArray()), p);
			}
			return Files.readAllBytes(tmp);
		} catch (ZipException e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(tmp);
		}
	}

	private List<Object> pics(Object refs, Object owner, String type) {
		List<Object> out = new ArrayList<>();
		for (Object ref : list(refs)) out.add(pic(ref, out.size(), owner, type));
		return out;
	}

	/** An image record for a file key (or a partial record from the app): fills size, type, name and id. */
	private Map<String, Object> pic(Object ref, long order, Object owner, String type) {
		Map<String, Object> p = ref instanceof Map ? new LinkedHashMap<>(m(ref)) : o("path", str(ref));
		byte[] bytes = files.get(str(p.get("path")));
		int[] wh = size(bytes);
		p.put("width", p.get("width") == null || num(p.get("width")) == 0 ? (long) wh[0] : num(p.get("width")));
		p.put("height", p.get("height") == null || num(p.get("height")) == 0 ? (long) wh[1] : num(p.get("height")));
		p.put("order", p.get("order") == null ? order : num(p.get("order")));
		if (p.get("type") == null) p.put("type", mime(bytes));
		if (p.get("name") == null) p.put("name", p.get("path"));
		if (p.get("id") == null || num(p.get("id")) == 0) p.put("id", next("images"));
		if (p.get("imageableId") == null) p.put("imageableId", owner);
		if (p.get("imageableType") == null) p.put("imageableType", type);
		return p;
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Raw bytes with a content type (files, pages, and every answer on its way out). */
	private static final class Blob {
		final byte[] data;
		final String type;
		int status = 200;
		String reqId;

		Blob(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	private final class Call {
		final String method;
		final String path;
		final String[] seg;
		final Map<String, String> q = new HashMap<>();
		final byte[] raw;
		final String contentType;
		final String auth;
		Map<String, Object> me;
		String[] arg = new String[0];

		Call(String method, String target, Map<String, String> headers, byte[] body) {
			this.method = method;
			int qi = target.indexOf('?');
			String p = qi < 0 ? target : target.substring(0, qi);
			path = dec(p.replaceAll("^(https?://[^/]*)?/+", ""));
			seg = path.isEmpty() ? new String[0] : path.split("/", -1);
			if (qi >= 0) {
				for (String kv : target.substring(qi + 1).split("&")) {
					int e = kv.indexOf('=');
					if (e > 0) q.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
				}
			}
			raw = body;
			contentType = String.valueOf(headers.get("content-type"));
			String a = headers.get("authorization");
			auth = a == null || a.isEmpty() || "null".equals(a) ? q.get("access_token") : a;
			// The token's ttl is never compared with its creation time, so a token stays usable
			// until the state is reset; LoopBack rejects an access token once its ttl has run out.
			Map<String, Object> tok = auth == null ? null : get("accesstokens", auth);
			me = tok == null ? null : get("users", tok.get("userId"));
		}

		/** Matches "VERB a/* /b" one segment per '*'; the '*' parts land in arg. */
		boolean is(String verb, String pattern) {
			if (!verb.equals(method)) return false;
			String[] ps = pattern.split("/");
			if (ps.length != seg.length) return false;
			List<String> got = new ArrayList<>();
			for (int i = 0; i < ps.length; i++) {
				if (ps[i].equals("*")) got.add(seg[i]);
				else if (!ps[i].equals(seg[i])) return false;
			}
			arg = got.toArray(new String[0]);
			return true;
		}

		Map<String, Object> body() {
			try {
				Object b = GSON.fromJson(new String(raw, StandardCharsets.UTF_8), Object.class);
				return b instanceof Map ? m(b) : new LinkedHashMap<>();
			} catch (RuntimeException e) {
				return new LinkedHashMap<>();
			}
		}

		/** The LoopBack-style JSON in a query parameter; an unreadable one counts as empty. */
		Map<String, Object> json(String name) {
			try {
				Object f = GSON.fromJson(q.get(name), Object.class);
				return f instanceof Map ? m(f) : new LinkedHashMap<>();
			} catch (RuntimeException e) {
				return new LinkedHashMap<>();
			}
		}

		Map<String, Object> filter() {
			return json("filter");
		}

		Map<String, Object> me() {
			if (me == null) throw new Fail(401, "Authorization Required");
			return me;
		}

		long meId() {
			return num(me().get("id"));
		}

		/** The signed-in user, who must be the user named in the path. */
		Map<String, Object> self(String userId) {
			if (!eq(me().get("id"), userId)) throw new Fail(401, "Authorization Required");
			return me;
		}

		boolean admin() {
			return me != null && Boolean.TRUE.equals(me.get("admin"));
		}
	}

	/** One connection: requests in turn (keep-alive), each answered by answer(). */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			for (String line; (line = readLine(in)) != null; ) {
				if (line.isEmpty()) continue;
				String[] rl = line.split(" ", 3);
				if (rl.length < 3) return;
				Map<String, String> headers = new HashMap<>();
				for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
					int colon = h.indexOf(':');
					if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
				}
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
					for (long size; (size = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) copy(in, body, size);
					while (!readLine(in).isEmpty()) {
						// trailers
					}
				} else {
					copy(in, body, num(headers.get("content-length")));
				}
				Blob r = answer(rl[0].toUpperCase(), rl[1], headers, body.toByteArray());
				boolean close = "close".equalsIgnoreCase(headers.get("connection")) || rl[2].trim().equals("HTTP/1.0");
				out.write(("HTTP/1.1 " + r.status + " " + (r.status < 300 ? "OK" : "Error") + "\r\nContent-Type: " + r.type
						+ "\r\nContent-Length: " + r.data.length + "\r\nX-Reqid: " + r.reqId + "\r\nConnection: " + (close ? "close" : "keep-alive")
						+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				if (!rl[0].equalsIgnoreCase("HEAD")) out.write(r.data);
				out.flush();
				if (close) return;
			}
		} catch (IOException | RuntimeException e) {
			// the client went away
		} finally {
			synchronized (open) {
				open.remove(socket);
			}
		}
	}

	private synchronized Blob answer(String method, String target, Map<String, String> headers, byte[] body) {
		int status = 200;
		Object out;
		try {
			out = route(new Call(method, target, headers, body));
			if (out == null) throw new Fail(404, "Not Found");
		} catch (Fail f) {
			status = f.status;
			out = o("error", o("name", "Error", "status", (long) f.status, "message", f.getMessage()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = o("error", o("name", "Error", "status", 500L, "message", String.valueOf(e)));
		}
		Blob b = out instanceof Blob ? (Blob) out
				: new Blob(GSON.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		b.status = status;
		b.reqId = "stub-" + (++reqId);
		return b;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != '\n'; ) {
			if (ch < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
			line.write(ch);
		}
		String s = line.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static void copy(InputStream in, OutputStream out, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int got = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (got < 0) throw new IOException("short body");
			out.write(buf, 0, got);
			n -= got;
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "backend-stub");
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- routes

	private Object route(Call c) {
		// Qiniu upload host and the image host
		if (c.method.equals("POST") && c.path.isEmpty()) return formUpload(c);
		if (c.is("POST", "mkblk/*")) return block(c, null, 0);
		if (c.is("POST", "bput/*/*")) return block(c, c.arg[0], num(c.arg[1]));
		if (c.method.equals("POST") && c.path.startsWith("mkfile/")) return mkfile(c);
		if (c.method.equals("GET") && c.path.startsWith("files/")) {
			byte[] f = files.get(c.path.substring(6).replaceAll("^/+", "")); // a CDN merges the slashes of "host//key"
			if (f == null) throw new Fail(404, "no such file");
			return new Blob(f, mime(f));
		}
		if (c.is("GET", "pages/*")) {
			Object page = m(settings.get("pages")).get(c.arg[0]);
			if (page == null) throw new Fail(404, "no such page");
			return new Blob(str(page).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		}
		if (c.is("GET", "share/misc/*")) {
			Map<String, Object> x = need("miscs", c.arg[0]);
			String page = "<html><body><h1>" + x.get("title") + "</h1><p>" + x.get("description") + "</p><p>￥" + x.get("price") + "</p></body></html>";
			return new Blob(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		}
		if (c.seg.length > 1 && c.seg[0].equals("api")) {
			Object r = users(c);
			if (r == null) r = feed(c);
			if (r == null) r = catalog(c);
			if (r == null) r = trade(c);
			if (r == null) r = games(c);
			return r;
		}
		if (c.is("POST", "rongcloud/token") && now().compareTo(String.valueOf(c.me().getOrDefault("blockedUntil", ""))) < 0) {
			throw new Fail(403, "user blocked"); // the chat service refuses a blocked user
		}
		if (c.is("POST", "rongcloud/token")) return o("code", 200L, "userId", str(c.me().get("id")), "token", "rc-" + c.meId() + "-" + random.nextInt(1 << 30));
		if (c.is("POST", "rongcloud/block") || c.is("POST", "rongcloud/unblock") || c.is("POST", "rongcloud/tag/set")) {
			if (!c.admin()) throw new Fail(401, "Authorization Required");
			Map<String, Object> b = c.body();
			Map<String, Object> u = need("users", b.get("userId"));
			if (c.path.endsWith("unblock")) u.remove("blockedUntil");
			else if (c.path.endsWith("block")) u.put("blockedUntil", iso(millis() + 60000L * num(b.get("minute"))));
			else u.put("rcTags", b.get("tags"));
			return o("code", 200L);
		}
		return null;
	}

	/** Accounts: codes, register, login, tokens, profiles, follows, attendance, points. */
	private Object users(Call c) {
		if (c.is("POST", "api/vcodes/send")) {
			String phone = str(c.body().get("to"));
			if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(422, "手机号不正确");
			boolean known = !rows("users", "username", phone).isEmpty();
			if ("true".equals(c.q.get("reset")) != known) throw new Fail(409, known ? "手机号已注册" : "手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			insert("vcodes", o("phone", phone, "code", code));
			System.out.println("[backend stub] verification code for " + phone + ": " + code);
			return o("to", phone, "sent", true);
		}
		if (c.is("POST", "api/users/register") || c.is("POST", "api/users/reset")) {
			Map<String, Object> b = c.body();
			String phone = str(b.get("username"));
			String password = str(b.get("password"));
			if (phone == null || password == null || password.isEmpty()) throw new Fail(422, "用户名和密码不能为空");
			String code = lastCode(phone);
			if (code == null || !code.equals(str(b.get("code")))) throw new Fail(404, "验证码错误");
			t("vcodes").removeIf(v -> eq(v.get("phone"), phone));
			List<Map<String, Object>> known = rows("users", "username", phone);
			if (c.path.endsWith("reset")) {
				if (known.isEmpty()) throw new Fail(404, "手机号未注册");
				known.get(0).put("password", password);
				return o("userId", known.get(0).get("id"));
			}
			if (!known.isEmpty()) throw new Fail(409, "手机号已注册");
			Map<String, Object> u = newUser(phone, "用户" + phone.substring(phone.length() - 4), null);
			u.put("password", password);
			return o("userId", u.get("id"), "id", u.get("id"));
		}
		if (c.is("POST", "api/users/login")) {
			Map<String, Object> b = c.body();
			if (str(b.get("username")) == null || str(b.get("password")) == null) throw new Fail(400, "username and password are required");
			for (Map<String, Object> u : rows("users", "username", b.get("username"))) {
				if (eq(u.get("password"), b.get("password"))) return token(u);
			}
			throw new Fail(401, "login failed");
		}
		if (c.is("POST", "api/users/passport")) {
			Map<String, Object> b = c.body();
			String service = str(b.get("service"));
			String uid = service == null ? null : str(b.get(service));
			if (uid == null || uid.isEmpty() || "null".equals(uid)) throw new Fail(422, "passport is required");
			for (Map<String, Object> u : t("users")) {
				if (eq(m(u.get("passports")).get(service), uid)) return token(u);
			}
			String nick = str(b.get("nickName"));
			Map<String, Object> u = newUser(service + "_" + uid, nick == null || nick.isEmpty() || "null".equals(nick) ? service + "用户" : nick, null);
			m(u.get("passports")).put(service, uid);
			return token(u);
		}
		if (c.is("GET", "api/users/validate_token/*")) return o("valid", get("accesstokens", c.arg[0]) != null);
		if (c.is("GET", "api/users/nickname")) {
			List<Object> out = new ArrayList<>();
			Object ids = GSON.fromJson(String.valueOf(c.q.get("data")), Object.class);
			for (Object id : ids instanceof List ? list(ids) : List.of(ids == null ? "" : ids)) {
				Map<String, Object> u = get("users", id);
				if (u != null) out.add(o("id", u.get("id"), "nickname", u.get("nickname")));
			}
			return out;
		}
		if (c.is("GET", "api/users/search")) {
			String k = String.valueOf(c.q.get("keyword"));
			List<Map<String, Object>> hits = t("users").stream().filter(u -> String.valueOf(u.get("nickname")).contains(k)).collect(Collectors.toList());
			return views(page(hits, o("skip", num(c.q.get("skip")), "limit", 10L)), u -> user(u, c));
		}
		if (c.is("GET", "api/users/followitems")) {
			if (c.me == null) return new ArrayList<>();
			Set<String> ids = new LinkedHashSet<>();
			for (Map<String, Object> f : rows("follows", "followerId", c.me.get("id"))) ids.add(str(f.get("followeeId")));
			List<Map<String, Object>> hits = t("items").stream().filter(i -> ids.contains(str(i.get("userId")))).collect(Collectors.toList());
			Map<String, Object> f = c.filter();
			if (f.get("order") == null) f.put("order", "updated_at desc");
			return views(page(hits, f), i -> item(i, c));
		}
		if (c.is("GET", "api/users/*")) return user(need("users", c.arg[0]), c);
		if (c.is("PUT", "api/users/*")) {
			Map<String, Object> u = c.self(c.arg[0]);
			Map<String, Object> b = c.body();
			if (b.containsKey("nickname") && (str(b.get("nickname")) == null || str(b.get("nickname")).trim().isEmpty())) {
				throw new Fail(422, "昵称不能为空");
			}
			for (String k : USER_EDITABLE) {
				if (b.containsKey(k)) u.put(k, b.get(k));
			}
			// background and mainBackground are one picture to the app (it writes one and shows the other): setting either sets both.
			if (b.containsKey("mainBackground")) u.put("background", b.get("mainBackground"));
			else if (b.containsKey("background")) u.put("mainBackground", b.get("background"));
			for (String k : new String[] {"mobile", "addressee", "address"}) {
				if (b.containsKey(k)) m(u.get("account")).put(k, b.get(k));
			}
			if (b.containsKey("backgrounds")) {
				Object bg = b.get("backgrounds") instanceof String ? GSON.fromJson(str(b.get("backgrounds")), Object.class) : b.get("backgrounds");
				t("backgrounds").removeIf(r -> eq(r.get("imageableId"), u.get("id")));
				for (Object p : list(bg)) t("backgrounds").add(pic(p, num(m(p).get("order")), u.get("id"), "user"));
			}
			u.put("updated_at", now());
			return user(u, c);
		}
		if (c.is("GET", "api/users/*/items")) {
			return views(page(rows("items", "userId", num(c.arg[0])), c.filter()), i -> item(i, c));
		}
		if (c.is("GET", "api/users/*/collected_items") || c.is("GET", "api/users/*/thumbsup_items")) {
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> r : rows(c.seg[3].startsWith("collected") ? "collections" : "thumbsups", "userId", num(c.arg[0]))) {
				Map<String, Object> i = r.get("itemId") == null ? null : get("items", r.get("itemId"));
				if (i != null) hits.add(i);
			}
			return views(page(hits, c.filter()), i -> item(i, c));
		}
		if (c.is("GET", "api/users/*/collected_items/count")) return o("count", count("collections", "userId", num(c.arg[0]), "itemId", NOT_NULL));
		if (c.is("GET", "api/users/*/followers") || c.is("GET", "api/users/*/followees")) {
			boolean fans = c.seg[3].equals("followers");
			List<Map<String, Object>> fs = page(rows("follows", fans ? "followeeId" : "followerId", num(c.arg[0])), withOrder(c.filter(), "created_at desc"));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : fs) {
				Map<String, Object> u = get("users", f.get(fans ? "followerId" : "followeeId"));
				if (u != null) out.add(user(u, c));
			}
			return out;
		}
		if (c.is("GET", "api/users/*/followers/count")) return o("count", count("follows", "followeeId", num(c.arg[0])));
		if (c.is("GET", "api/users/*/followees/count")) return o("count", count("follows", "followerId", num(c.arg[0])));
		if (c.is("PUT", "api/users/*/follow")) {
			Map<String, Object> me = c.self(c.arg[0]);
			Map<String, Object> other = need("users", c.q.get("followeeId"));
			if (eq(me.get("id"), other.get("id"))) throw new Fail(422, "不能关注自己");
			List<Map<String, Object>> had = rows("follows", "followerId", me.get("id"), "followeeId", other.get("id"));
			Map<String, Object> f = had.isEmpty() ? insert("follows", o("followerId", me.get("id"), "followeeId", other.get("id"))) : had.get(0);
			if (had.isEmpty()) message("follow", me, other.get("id"), "关注了你", null);
			return o("id", f.get("id"), "followerId", me.get("id"), "followeeId", other.get("id"), "itemId", other.get("id"),
					"result", had.isEmpty() ? points(me, "关注") : o("success", false, "point", 0L));
		}
		if (c.is("DELETE", "api/users/*/unfollow")) {
			c.self(c.arg[0]);
			return o("count", remove("follows", "followerId", c.meId(), "followeeId", num(c.q.get("followeeId"))));
		}
		if (c.is("POST", "api/users/*/backgrounds")) {
			Map<String, Object> u = c.self(c.arg[0]);
			Map<String, Object> b = c.body();
			if (str(b.get("path")) == null) throw new Fail(422, "path is required");
			b.remove("id");
			Map<String, Object> p = pic(b, num(b.get("order")), u.get("id"), "user");
			p.put("imageableId", u.get("id"));
			t("backgrounds").add(p);
			return p;
		}
		if (c.is("DELETE", "api/users/*/backgrounds/*")) {
			c.self(c.arg[0]);
			return o("count", remove("backgrounds", "id", num(c.arg[1]), "imageableId", c.meId()));
		}
		if (c.is("GET", "api/users/*/attendance")) {
			Map<String, Object> u = c.self(c.arg[0]);
			String month = String.format("%04d-%02d", num(c.q.get("year")), num(c.q.get("month")));
			List<Object> days = new ArrayList<>();
			for (Map<String, Object> a : rows("attendances", "userId", u.get("id"))) {
				if (str(a.get("date")).startsWith(month)) days.add(Long.parseLong(str(a.get("date")).substring(8)));
			}
			return o("days", days, "last", streak(u), "totalPoint", m(u.get("account")).get("point"), "text", settings.get("attendanceText"));
		}
		if (c.is("POST", "api/users/*/attendance")) {
			Map<String, Object> u = c.self(c.arg[0]);
			if (!rows("attendances", "userId", u.get("id"), "date", today()).isEmpty()) throw new Fail(409, "今日已签到");
			insert("attendances", o("userId", u.get("id"), "date", today()));
			Map<String, Object> got = points(u, "签到");
			return o("last", streak(u), "point", got.get("point"), "totalPoint", m(u.get("account")).get("point"), "text", settings.get("attendanceText"));
		}
		if (c.is("GET", "api/users/*/shared") || c.is("GET", "api/users/*/purchased")) {
			Map<String, Object> u = c.self(c.arg[0]);
			Map<String, Object> got = points(u, c.seg[3].equals("shared") ? "分享" : "购买");
			return o("success", got.get("success"), "point", got.get("point"), "totalPoint", m(u.get("account")).get("point"));
		}
		if (c.is("GET", "api/users/*/getLv")) {
			Map<String, Object> u = c.self(c.arg[0]);
			List<Object> dailys = new ArrayList<>();
			m(settings.get("rules")).forEach((type, rule) -> dailys.add(o("type", type, "count", doneToday(u, type), "total", m(rule).get("total"))));
			long exp = num(m(u.get("account")).get("exp"));
			return o("lv", lv(exp), "exp", exp, "lvs", settings.get("levels"), "dailys", dailys);
		}
		if (c.is("GET", "api/users/*/account")) {
			Map<String, Object> u = c.self(c.arg[0]);
			Map<String, Object> a = new LinkedHashMap<>(m(u.get("account")));
			a.put("id", u.get("id"));
			a.put("userId", u.get("id"));
			a.put("lv", lv(num(a.get("exp"))));
			return a;
		}
		if (c.is("PUT", "api/users/*/thumbsup_items/rel/*") || c.is("PUT", "api/users/*/thumbsup_activities/rel/*")) {
			Map<String, Object> me = c.self(c.arg[0]);
			boolean item = c.seg[3].equals("thumbsup_items");
			String key = item ? "itemId" : "activityId";
			Map<String, Object> target = need(item ? "items" : "activities", c.arg[1]);
			boolean fresh = rows("thumbsups", "userId", me.get("id"), key, target.get("id")).isEmpty();
			Map<String, Object> res = o("success", false, "point", 0L);
			if (fresh) {
				insert("thumbsups", o("userId", me.get("id"), key, target.get("id")));
				res = points(me, "点赞");
				if (item) message("thumbsup", me, target.get("userId"), "赞了你的帖子", target);
			}
			return o("userId", me.get("id"), key, target.get("id"), "result", res);
		}
		if (c.is("DELETE", "api/users/*/thumbsup_items/rel/*") || c.is("DELETE", "api/users/*/thumbsup_activities/rel/*")) {
			c.self(c.arg[0]);
			return o("count", remove("thumbsups", "userId", c.meId(), c.seg[3].equals("thumbsup_items") ? "itemId" : "activityId", num(c.arg[1])));
		}
		if (c.seg.length == 6 && c.seg[1].equals("users") && c.seg[3].startsWith("collected_") && c.seg[4].equals("rel")) {
			Map<String, Object> me = c.self(c.seg[2]);
			String kind = c.seg[3].substring(10);
			String table = Map.of("items", "items", "miscs", "miscs", "goods", "goods", "figures", "figures").get(kind);
			if (table == null) return null;
			String key = table.equals("goods") ? "goodId" : table.substring(0, table.length() - 1) + "Id";
			Map<String, Object> target = need(table, c.seg[5]);
			if (c.method.equals("DELETE")) return o("count", remove("collections", "userId", me.get("id"), key, target.get("id")));
			if (!c.method.equals("PUT")) return null;
			Map<String, Object> res = o("success", false, "point", 0L);
			if (rows("collections", "userId", me.get("id"), key, target.get("id")).isEmpty()) {
				insert("collections", o("userId", me.get("id"), key, target.get("id")));
				res = points(me, "收藏");
				if (table.equals("items")) message("collect", me, target.get("userId"), "收藏了你的帖子", target);
			}
			return o("userId", me.get("id"), key, target.get("id"), "itemId", target.get("id"), "result", res);
		}
		if (c.is("GET", "api/users/*/collected_goods")) {
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> r : rows("collections", "userId", num(c.arg[0]), "goodId", NOT_NULL)) {
				Map<String, Object> g = get("goods", r.get("goodId"));
				if (g != null) hits.add(g);
			}
			return views(page(hits, c.filter()), g -> good(g, c));
		}
		if (c.is("POST", "api/users/*/comments")) return postComment(c);
		if (c.is("POST", "api/users/*/setDefaultAddress")) {
			c.self(c.arg[0]);
			Map<String, Object> a = own("addresses", c.q.get("addressId"), c);
			for (Map<String, Object> r : rows("addresses", "userId", c.meId())) r.put("defalut", r == a);
			return a;
		}
		return null;
	}

	/** Posts, comments, messages, themes, articles, banners, search. */
	private Object feed(Call c) {
		if (c.is("GET", "api/startups")) return t("startups");
		if (c.is("GET", "api/versions/latest")) {
			String os = c.q.getOrDefault("os", "android");
			Map<String, Object> v = new LinkedHashMap<>(rows("versions", "os", os).stream().max(Comparator.comparingLong(r -> num(r.get("versionCode"))))
					.orElseThrow(() -> new Fail(404, "no version")));
			v.put("path", filesUrl() + v.get("path")); // the package is downloaded from the file host
			return v;
		}
		if (c.is("GET", "api/categories")) return views(t("categories"), k -> o("id", k.get("id"), "name", k.get("name")));
		if (c.is("GET", "api/categories/*/hotTags")) {
			Map<String, Object> cat = need("categories", c.arg[0]);
			Map<String, Integer> n = new HashMap<>();
			for (Map<String, Object> i : rows("items", "categoryId", cat.get("id"))) {
				for (String tag : String.valueOf(i.get("tagString")).split(",")) if (!tag.isEmpty()) n.merge(tag, 1, Integer::sum);
			}
			Set<String> tags = n.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).map(Map.Entry::getKey)
					.collect(Collectors.toCollection(LinkedHashSet::new));
			for (Object tag : list(cat.get("hotTags"))) tags.add(str(tag));
			return new ArrayList<>(tags).subList(0, Math.min(10, tags.size()));
		}
		if (c.is("GET", "api/categories/*/items")) return views(page(rows("items", "categoryId", num(c.arg[0])), c.filter()), i -> item(i, c));
		if (c.is("GET", "api/items/uptoken")) {
			String tok = "up-" + c.meId() + "-" + Long.toHexString(random.nextLong());
			upTokens.put(tok, c.me.get("id"));
			return o("token", tok);
		}
		if (c.is("GET", "api/items/count")) return o("count", count("items", c.json("where")));
		if (c.is("GET", "api/items/search")) {
			String k = String.valueOf(c.q.get("keyword"));
			return views(page(t("items").stream().filter(i -> (i.get("content") + "," + i.get("tagString")).contains(k)).collect(Collectors.toList()),
					c.filter()), i -> item(i, c));
		}
		if (c.is("GET", "api/items")) return views(page(t("items"), withOrder(c.filter(), "updated_at desc")), i -> item(i, c));
		if (c.is("POST", "api/items/publish")) {
			Map<String, Object> me = c.me();
			Map<String, Object> b = c.body();
			Map<String, Object> cat = get("categories", b.get("categoryId"));
			List<Object> images = list(b.get("images"));
			if (cat == null || images.isEmpty()) throw new Fail(422, "分类和图片不能为空");
			Object tags = b.get("tags");
			String tagString = tags instanceof List ? list(tags).stream().map(BackendServer::str).collect(Collectors.joining(","))
					: tags == null ? "" : str(tags).replaceAll("[\\[\\]\"]", "");
			Map<String, Object> it = insert("items", o("userId", me.get("id"), "categoryId", cat.get("id"), "content",
					b.get("content") == null ? "" : str(b.get("content")), "tagString", tagString, "views", 0L, "highlight", false));
			List<Object> pics = new ArrayList<>();
			for (Object p : images) {
				Map<String, Object> img = new LinkedHashMap<>(m(p));
				img.remove("id");
				img.put("imageableId", it.get("id"));
				img.put("imageableType", "item");
				pics.add(pic(img, pics.size(), it.get("id"), "item"));
			}
			it.put("images", pics);
			Map<String, Object> v = item(it, c);
			v.put("account", points(me, "发帖"));
			return v;
		}
		if (c.is("GET", "api/items/*")) {
			Map<String, Object> it = need("items", c.arg[0]);
			it.put("views", num(it.get("views")) + 1);
			return item(it, c);
		}
		if (c.is("PUT", "api/items/*/boom")) {
			Map<String, Object> it = need("items", c.arg[0]);
			if (!eq(it.get("userId"), c.me().get("id")) && !c.admin()) throw new Fail(401, "Authorization Required");
			t("items").remove(it);
			for (String table : new String[] {"thumbsups", "collections", "comments"}) remove(table, "itemId", it.get("id"));
			return o("count", 1L);
		}
		if (c.is("GET", "api/items/*/thumbsup_users")) {
			return views(rows("thumbsups", "itemId", num(c.arg[0])), r -> user(need("users", r.get("userId")), c));
		}
		if (c.is("GET", "api/items/*/collectors/count")) return o("count", count("collections", "itemId", num(c.arg[0])));
		if (c.is("GET", "api/comments")) {
			return views(page(t("comments"), withOrder(c.filter(), "created_at desc")), k -> comment(k, false));
		}
		if (c.is("GET", "api/items/*/item_comments") || c.is("GET", "api/activities/*/activity_comments")
				|| c.is("GET", "api/figures/*/figure_comments") || c.is("GET", "api/products/*/comments")) {
			String key = Map.of("items", "itemId", "activities", "activityId", "figures", "figureId", "products", "productId").get(c.seg[1]);
			List<Map<String, Object>> top = rows("comments", key, num(c.arg[0]), "commentId", null);
			Map<String, Object> f = c.filter();
			f.put("order", "created_at desc");
			return views(page(top, f), k -> comment(k, false));
		}
		if (c.is("GET", "api/comments/count")) return o("count", count("comments", commentWhere(c.json("where"))));
		if (c.is("DELETE", "api/comments/*") || c.is("DELETE", "api/comments/admin/*")) {
			Map<String, Object> k = need("comments", c.arg[0]);
			if (c.seg.length == 4 ? !c.admin() : !eq(k.get("userId"), c.me().get("id"))) throw new Fail(401, "Authorization Required");
			t("comments").removeIf(r -> r == k || eq(r.get("commentId"), k.get("id")));
			return o("count", 1L);
		}
		if (c.is("GET", "api/collections/count")) return o("count", count("collections", c.json("where")));
		if (c.is("GET", "api/thumbsups/count")) return o("count", count("thumbsups", c.json("where")));
		if (c.is("GET", "api/messages/mine")) {
			Map<String, Object> f = withOrder(c.filter(), "created_at desc");
			return page(rows("messages", "replyId", c.meId()), f);
		}
		if (c.is("GET", "api/messages/count")) {
			Map<String, Object> w = c.json("where");
			w.put("replyId", c.meId());
			return o("count", count("messages", w));
		}
		if (c.is("PUT", "api/messages/markread_all")) {
			List<Map<String, Object>> mine = rows("messages", "replyId", c.meId());
			for (Map<String, Object> r : mine) r.put("read", true);
			return o("count", (long) mine.size());
		}
		if (c.is("POST", "api/feedbacks")) {
			Map<String, Object> b = c.body();
			if (str(b.get("content")) == null || str(b.get("content")).trim().isEmpty()) throw new Fail(422, "内容不能为空");
			return insert("feedbacks", o("userId", c.me == null ? null : c.me.get("id"), "content", b.get("content")));
		}
		if (c.is("POST", "api/reports")) {
			Map<String, Object> b = c.body();
			need("items", b.get("itemId"));
			return insert("reports", o("reporterId", c.me().get("id"), "itemId", num(b.get("itemId"))));
		}
		if (c.is("GET", "api/activities/search")) {
			String k = String.valueOf(c.q.get("keyword"));
			List<Map<String, Object>> hits = t("activities").stream()
					.filter(a -> Boolean.TRUE.equals(a.get("active")) && (a.get("text") + " " + a.get("description")).contains(k)).collect(Collectors.toList());
			return views(page(hits, withOrder(c.filter(), "updated_at desc")), a -> activity(a, c));
		}
		if (c.is("GET", "api/activities")) return views(page(t("activities"), withOrder(c.filter(), "orderId desc")), a -> activity(a, c));
		if (c.is("GET", "api/activities/*")) return activity(need("activities", c.arg[0]), c);
		if (c.is("POST", "api/activities/*/increaseViews")) {
			Map<String, Object> a = need("activities", c.arg[0]);
			a.put("views", num(a.get("views")) + 1);
			return o("views", a.get("views"));
		}
		if (c.is("GET", "api/miscs/*")) return misc(need("miscs", c.arg[0]));
		if (c.is("GET", "api/articles")) {
			return views(page(t("articles"), withOrder(c.filter(), "id desc")), a -> {
				Map<String, Object> v = new LinkedHashMap<>(a);
				v.put("href", link(a.get("href")));
				Map<String, Object> u = get("users", a.get("authorId"));
				v.put("author", u == null ? null : o("id", u.get("id"), "nickname", u.get("nickname"), "avatar", o("path", u.get("headimg"))));
				return v;
			});
		}
		if (c.is("GET", "api/banners")) {
			Map<String, Object> f = withOrder(c.filter(), "top_at DESC");
			return views(page(t("banners"), f), b -> {
				Map<String, Object> v = new LinkedHashMap<>(b);
				v.put("url", link(b.get("url")));
				return v;
			});
		}
		return null;
	}

	/** Shops, products, figures. */
	private Object catalog(Call c) {
		if (c.is("GET", "api/shops")) return views(page(t("shops"), withOrder(c.filter(), "orderId desc")), s -> shop(s, null));
		if (c.is("GET", "api/shops/*")) return shop(need("shops", c.arg[0]), c.filter());
		if (c.is("GET", "api/products")) return views(page(t("products"), withOrder(c.filter(), "updated_at desc")), p -> scoped(product(p), c.filter()));
		if (c.is("GET", "api/products/search")) {
			String k = String.valueOf(c.q.get("keyword"));
			return views(page(t("products").stream().filter(p -> String.valueOf(p.get("title")).contains(k)).collect(Collectors.toList()), c.filter()), p -> scoped(product(p), c.filter()));
		}
		if (c.is("GET", "api/products/*")) return scoped(product(need("products", c.arg[0])), c.filter());
		if (c.is("GET", "api/recommendations/recommended_products")) return t("recommendations");
		if (c.is("GET", "api/figureBrands")) return views(t("figureBrands"), this::brand);
		if (c.is("GET", "api/figureCategories")) return t("figureCategories");
		if (c.is("GET", "api/figures")) return views(page(t("figures"), withOrder(c.filter(), "updated_at desc")), f -> figure(f, c));
		if (c.is("GET", "api/figures/downloadUrl")) {
			if (get("accesstokens", c.q.get("downloadToken")) == null) throw new Fail(401, "Authorization Required");
			List<Map<String, Object>> f = rows("figures", "path", c.q.get("path"));
			if (f.isEmpty()) throw new Fail(404, "no such figure");
			f.get(0).put("downloads", num(f.get(0).get("downloads")) + 1);
			return o("url", filesUrl() + c.q.get("path"));
		}
		if (c.is("GET", "api/figures/*")) return figure(need("figures", c.arg[0]), c);
		if (c.is("GET", "api/figureBrands/*/figures")) return views(page(rows("figures", "brandId", num(c.arg[0])), c.filter()), f -> figure(f, c));
		if (c.is("GET", "api/figureCategories/*/figures")) return views(page(rows("figures", "categoryId", num(c.arg[0])), c.filter()), f -> figure(f, c));
		if (c.is("GET", "api/figureCategories/*/brands")) {
			Set<Object> ids = rows("figures", "categoryId", num(c.arg[0])).stream().map(f -> str(f.get("brandId"))).collect(Collectors.toSet());
			return views(t("figureBrands").stream().filter(b -> ids.contains(str(b.get("id")))).collect(Collectors.toList()), this::brand);
		}
		return null;
	}

	/** Goods, carts, orders, addresses, coupons. */
	private Object trade(Call c) {
		if (c.is("GET", "api/goods")) return views(page(t("goods"), withOrder(c.filter(), "id desc")), g -> good(g, c));
		if (c.is("GET", "api/goods/search")) {
			String k = String.valueOf(c.q.get("keyword"));
			return views(page(t("goods").stream().filter(g -> String.valueOf(g.get("name")).contains(k)).collect(Collectors.toList()), c.filter()), g -> good(g, c));
		}
		if (c.is("POST", "api/shoppingcarts/createshoppingcart")) {
			Map<String, Object> b = c.body();
			Map<String, Object> sc = cartLine(c.me(), b.get("goodId"), b.get("normId"), b.get("count"));
			for (Map<String, Object> old : rows("shoppingcarts", "userId", c.meId(), "goodId", sc.get("goodId"), "normId", sc.get("normId"), "orderId", null)) {
				old.put("count", num(old.get("count")) + num(sc.get("count")));
				old.put("updated_at", now());
				return cart(old);
			}
			return cart(insert("shoppingcarts", sc));
		}
		if (c.is("GET", "api/shoppingcarts/mine")) {
			Map<String, Object> f = withOrder(c.filter(), "updated_at desc");
			return o("data", views(page(rows("shoppingcarts", "userId", c.meId(), "orderId", null), f), this::cart));
		}
		if (c.is("PUT", "api/shoppingcarts/*")) {
			Map<String, Object> sc = own("shoppingcarts", c.arg[0], c);
			if (sc.get("orderId") != null) throw new Fail(422, "已下单");
			Map<String, Object> b = c.body();
			Map<String, Object> line = cartLine(c.me, sc.get("goodId"), b.getOrDefault("normId", sc.get("normId")), b.getOrDefault("count", sc.get("count")));
			sc.put("normId", line.get("normId"));
			sc.put("count", line.get("count"));
			sc.put("updated_at", now());
			return cart(sc);
		}
		if (c.is("DELETE", "api/shoppingcarts/*")) {
			Map<String, Object> sc = own("shoppingcarts", c.arg[0], c);
			if (sc.get("orderId") != null) throw new Fail(422, "已下单");
			t("shoppingcarts").remove(sc);
			return o("count", 1L);
		}
		if (c.is("POST", "api/orders/createaorder") || c.is("POST", "api/orders/createorder")) {
			Map<String, Object> b = c.body();
			if (str(b.get("address")) == null || str(b.get("address")).trim().isEmpty()) throw new Fail(422, "请填写收货地址");
			List<Map<String, Object>> lines = new ArrayList<>();
			for (Object x : list(b.get("shoppingcart"))) {
				Map<String, Object> l = m(x);
				if (c.path.endsWith("createorder")) {
					Map<String, Object> sc = own("shoppingcarts", l.get("id"), c);
					if (sc.get("orderId") != null) throw new Fail(422, "已下单");
					lines.add(sc);
				} else {
					lines.add(cartLine(c.me(), l.get("goodId"), l.get("normId"), l.get("count")));
				}
			}
			if (lines.isEmpty()) throw new Fail(422, "购物车为空");
			return order(c, lines, str(b.get("address")), b.get("couponId"));
		}
		if (c.is("GET", "api/orders/mine")) {
			return o("data", views(page(rows("orders", "userId", c.meId()), withOrder(c.filter(), "created_at desc")), this::orderView));
		}
		if (c.is("GET", "api/orders/*/getPayment") || c.is("POST", "api/orders/*/pay")) {
			Map<String, Object> od = own("orders", c.arg[0], c);
			if (Boolean.TRUE.equals(od.get("paid"))) throw new Fail(422, "订单已支付");
			String channel = c.q.getOrDefault("payType", str(od.get("payType")) == null ? "alipay" : str(od.get("payType")));
			od.put("payType", channel);
			od.put("payId", "ch_stub_" + od.get("id"));
			return o("id", od.get("payId"), "object", "charge", "livemode", false, "paid", false, "channel", channel,
					"order_no", od.get("oid"), "amount", Math.round(((Number) od.get("price")).doubleValue() * 100), "currency", "cny",
					"subject", "订单" + od.get("oid"), "body", "订单" + od.get("oid"), "credential", o("object", "credential", channel, o()));
		}
		if (c.is("POST", "api/orders/*/cancelOrder")) {
			Map<String, Object> od = own("orders", c.arg[0], c);
			if (Boolean.TRUE.equals(od.get("paid"))) throw new Fail(422, "已支付订单不能取消");
			t("orders").remove(od);
			remove("shoppingcarts", "orderId", od.get("id"));
			Map<String, Object> cp = od.get("couponId") == null ? null : get("coupons", od.get("couponId"));
			if (cp != null) cp.put("used", false);
			return o("count", 1L);
		}
		if (c.is("POST", "api/orders/*/confirmReceipt")) {
			Map<String, Object> od = own("orders", c.arg[0], c);
			if (!Boolean.TRUE.equals(od.get("paid")) || num(od.get("state")) != 1) throw new Fail(422, "订单未发货");
			od.put("state", 5L);
			od.put("updated_at", now());
			return orderView(od);
		}
		if (c.is("GET", "api/addresses/mine")) return o("data", rows("addresses", "userId", c.meId()));
		if (c.is("GET", "api/addresses/mineDefault")) {
			List<Map<String, Object>> mine = new ArrayList<>(rows("addresses", "userId", c.meId()));
			mine.sort(Comparator.comparing(a -> !Boolean.TRUE.equals(a.get("defalut"))));
			return mine;
		}
		if (c.is("POST", "api/addresses") || c.is("PUT", "api/addresses/*")) {
			Map<String, Object> b = c.body();
			String[][] fields = {{"consignee", "请填写收货人姓名"}, {"phonenum", "请填写联系号码"}, {"province", "请选择所在地区"},
					{"city", "请选择所在地区"}, {"zone", "请选择所在地区"}, {"block", "请填写详细地址"}};
			for (String[] k : fields) if (str(b.get(k[0])) == null || str(b.get(k[0])).trim().isEmpty()) throw new Fail(422, k[1]);
			Map<String, Object> a = c.method.equals("PUT") ? own("addresses", c.arg[0], c) : insert("addresses", o("userId", c.meId()));
			for (String[] k : fields) a.put(k[0], str(b.get(k[0])).trim());
			List<Map<String, Object>> mine = rows("addresses", "userId", c.meId());
			boolean def = Boolean.TRUE.equals(b.get("defalut")) || mine.stream().noneMatch(r -> r != a && Boolean.TRUE.equals(r.get("defalut")));
			for (Map<String, Object> r : mine) if (def || r == a) r.put("defalut", def && r == a);
			return a;
		}
		if (c.is("DELETE", "api/addresses/*")) {
			t("addresses").remove(own("addresses", c.arg[0], c));
			return o("count", 1L);
		}
		if (c.is("GET", "api/coupons/mine")) {
			Map<String, Object> f = c.filter();
			List<Map<String, Object>> mine = rows("coupons", "userId", c.meId(), "used", false);
			return views(page(mine, f), cp -> {
				Map<String, Object> v = new LinkedHashMap<>(cp);
				v.put("couponTemplate", get("couponTemplates", cp.get("couponTemplateId")));
				return v;
			});
		}
		if (c.is("POST", "api/coupons/setshow")) {
			List<Map<String, Object>> mine = rows("coupons", "userId", c.meId(), "isshow", false);
			for (Map<String, Object> cp : mine) cp.put("isshow", true);
			return o("count", (long) mine.size());
		}
		if (c.is("POST", "api/coupons/exchange")) {
			String code = str(c.body().get("cid"));
			Map<String, Object> me = c.me();
			List<Map<String, Object>> tpl = rows("couponTemplates", "code", code == null ? "" : code.trim());
			if (tpl.isEmpty()) throw new Fail(404, "兑换码无效");
			if (!rows("coupons", "userId", me.get("id"), "couponTemplateId", tpl.get(0).get("id")).isEmpty()) throw new Fail(409, "已兑换过");
			long start = millis();
			return insert("coupons", o("userId", me.get("id"), "couponTemplateId", tpl.get(0).get("id"), "start_at", iso(start),
					"end_at", iso(start + 86400000L * num(tpl.get(0).get("days"))), "isshow", false, "used", false));
		}
		return null;
	}

	/** Gashapon. */
	private Object games(Call c) {
		if (c.is("GET", "api/gashapons")) return views(page(t("gashapons"), withOrder(c.filter(), "time_start desc")), this::campaign);
		if (c.is("GET", "api/gashapons/getCurrent")) {
			return campaign(t("gashapons").stream().max(Comparator.comparing(x -> str(x.get("time_start")))).orElseThrow(() -> new Fail(404, "no gashapon")));
		}
		if (c.is("GET", "api/gashapons/getRule")) return o("text", settings.get("gashaponRule"));
		if (c.is("GET", "api/gashapons/*")) return campaign(need("gashapons", c.arg[0]));
		if (c.is("GET", "api/gashapons/*/award")) return views(rows("awards", "gashaponId", num(c.arg[0])), this::award);
		if (c.seg.length == 4 && c.seg[1].equals("gashapons") && c.method.equals("POST")) {
			Map<String, Object> g = need("gashapons", c.seg[2]);
			Map<String, Object> me = c.self(str(c.body().get("userId")) == null ? String.valueOf(c.meId()) : str(c.body().get("userId")));
			Map<String, Object> acc = m(me.get("account"));
			Map<String, Object> state = rows("gashaponAwards", "userId", me.get("id"), "gashaponId", g.get("id")).stream().findFirst()
					.orElseGet(() -> insert("gashaponAwards", o("userId", me.get("id"), "gashaponId", g.get("id"), "current", null, "last", null)));
			switch (c.seg[3]) {
				case "roll": {
					String nowIso = now();
					if (nowIso.compareTo(str(g.get("time_start"))) < 0 || nowIso.compareTo(str(g.get("time_stop"))) > 0) throw new Fail(422, "活动未开放");
					if (state.get("last") != null) throw new Fail(422, "请先处理上次的奖品");
					long coins = num(acc.get("gashapon"));
					long cost = coins > 0 ? 0 : num(settings.get("rollPoint"));
					if (num(acc.get("point")) < cost) throw new Fail(422, "草莓不足");
					acc.put("gashapon", coins > 0 ? coins - 1 : 0L);
					acc.put("point", num(acc.get("point")) - cost);
					List<Map<String, Object>> pool = rows("awards", "gashaponId", g.get("id"));
					long sum = pool.stream().mapToLong(a -> num(a.get("weight"))).sum();
					long pickAt = sum <= 0 ? 0 : (long) (random.nextDouble() * sum);
					Map<String, Object> won = null;
					for (Map<String, Object> a : pool) {
						pickAt -= num(a.get("weight"));
						if (pickAt < 0) {
							won = a;
							break;
						}
					}
					Map<String, Object> res = o("userId", me.get("id"), "point", cost, "gashapon", coins > 0 ? 1L : 0L,
							"totalPoint", acc.get("point"), "totalGashapon", acc.get("gashapon"), "awarded", won != null, "award", won == null ? null : award(won));
					if (won != null && "积分".equals(won.get("type"))) acc.put("point", num(acc.get("point")) + num(won.get("value")));
					else if (won != null) state.put("last", won.get("id"));
					return res;
				}
				case "query":
					return o("success", true, "current", state.get("current") == null ? null : award(need("awards", state.get("current"))),
							"last", state.get("last") == null ? null : award(need("awards", state.get("last"))));
				case "confirm":
					if (state.get("last") == null) throw new Fail(422, "没有待处理的奖品");
					state.put("current", state.get("last"));
					state.put("last", null);
					return state;
				case "cancle":
					state.put("last", null);
					return state;
				case "exchange":
					if (state.get("current") == null) throw new Fail(422, "没有可兑换的奖品");
					if (acc.get("address") == null || acc.get("mobile") == null) throw new Fail(422, "请填写收货信息");
					insert("reports", o("type", "gashaponExchange", "userId", me.get("id"), "awardId", state.get("current"), "address", acc.get("address")));
					state.put("current", null);
					return state;
				default:
					return null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- actions

	private Map<String, Object> newUser(String username, String nickname, String password) {
		return insert("users", o("username", username, "password", password, "nickname", nickname, "admin", false, "headimg", "avatar.png",
				"background", "bg.png", "mainBackground", "bg.png", "gender", "female", "sign", null, "location", null,
				"characterSignature", null, "hobbies", null, "interests", null, "passports", o(),
				"account", o("exp", 0L, "point", 0L, "gashapon", 1L, "address", null, "addressee", null, "mobile", null)));
	}

	private Map<String, Object> token(Map<String, Object> u) {
		String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		// The ttl of 1209600 seconds (two weeks) is only reported to the client; this server does
		// not enforce it.
		Map<String, Object> tok = o("id", id, "ttl", 1209600L, "created", now(), "userId", u.get("id"));
		t("accesstokens").add(tok);
		return tok;
	}

	private Object postComment(Call c) {
		Map<String, Object> me = c.self(c.arg[0]);
		Map<String, Object> b = c.body();
		String content = str(b.get("content"));
		if (content == null || content.trim().isEmpty()) throw new Fail(422, "评论不能为空");
		String model = String.valueOf(b.get("instModel"));
		Map<String, Object> k = o("userId", me.get("id"), "content", content, "instModel", model, "instId", num(b.get("instId")),
				"itemId", null, "activityId", null, "figureId", null, "productId", null, "replyId", null, "commentId", null);
		Map<String, Object> target;
		if (model.equals("item")) target = need("items", b.get("instId"));
		else if (model.equals("activity")) target = need("activities", b.get("instId"));
		else if (model.equals("figure")) target = need("figures", b.get("instId"));
		else if (model.startsWith("product")) target = need("products", b.get("instId"));
		else throw new Fail(422, "instModel is required");
		k.put(model.startsWith("product") ? "productId" : model + "Id", target.get("id"));
		if (b.get("commentId") != null) {
			Map<String, Object> parent = need("comments", b.get("commentId"));
			k.put("commentId", parent.get("commentId") == null ? parent.get("id") : parent.get("commentId"));
			k.put("replyId", b.get("replyId") == null ? parent.get("userId") : num(b.get("replyId")));
		}
		insert("comments", k);
		if (k.get("replyId") != null) message("reply", me, k.get("replyId"), content, target);
		if (model.equals("item") && !eq(target.get("userId"), k.get("replyId"))) message("comment", me, target.get("userId"), content, target);
		Map<String, Object> v = comment(k, k.get("commentId") != null);
		v.put("account", points(me, "回复"));
		return v;
	}

	private void message(String type, Map<String, Object> from, Object to, String content, Map<String, Object> target) {
		if (to == null || eq(from.get("id"), to)) return;
		Object image = null;
		if (target != null && !list(target.get("images")).isEmpty()) image = o("path", m(list(target.get("images")).get(0)).get("path"));
		else if (target != null && target.get("path") != null) image = o("path", target.get("path"));
		boolean activity = target != null && target.containsKey("contentType");
		insert("messages", o("type", type, "authorId", from.get("id"), "replyId", num(to), "content", content,
				"itemId", target == null || activity ? null : target.get("id"), "activityId", activity ? target.get("id") : null,
				"figureId", null, "read", false,
				"extra", o("image", image, "authorInfo", o("id", from.get("id"), "headimg", from.get("headimg"), "nickname", from.get("nickname")))));
	}

	/** Gives the points of one rule when today's count for it is below the rule's total. */
	private Map<String, Object> points(Map<String, Object> u, String type) {
		Map<String, Object> rule = m(m(settings.get("rules")).get(type));
		if (rule.isEmpty() || doneToday(u, type) >= num(rule.get("total"))) return o("success", false, "point", 0L);
		long p = num(rule.get("point"));
		insert("pointlogs", o("userId", u.get("id"), "type", type, "point", p, "date", today()));
		Map<String, Object> acc = m(u.get("account"));
		acc.put("point", num(acc.get("point")) + p);
		acc.put("exp", num(acc.get("exp")) + p);
		return o("success", true, "point", p);
	}

	private long doneToday(Map<String, Object> u, String type) {
		return count("pointlogs", "userId", u.get("id"), "type", type, "date", today());
	}

	private long lv(long exp) {
		long lv = 0;
		List<Object> levels = list(settings.get("levels"));
		for (int i = 0; i < levels.size(); i++) if (exp >= num(levels.get(i))) lv = i;
		return lv;
	}

	/** Days signed in a row, ending today or yesterday. */
	private long streak(Map<String, Object> u) {
		Set<String> days = rows("attendances", "userId", u.get("id")).stream().map(a -> str(a.get("date"))).collect(Collectors.toSet());
		long day = millis();
		if (!days.contains(day(day))) day -= 86400000L;
		long n = 0;
		while (days.contains(day(day))) {
			n++;
			day -= 86400000L;
		}
		return n;
	}

	/** A cart line checked against the good and its norm. */
	private Map<String, Object> cartLine(Map<String, Object> me, Object goodId, Object normId, Object count) {
		Map<String, Object> g = need("goods", goodId);
		Map<String, Object> n = need("norms", normId);
		if (!Boolean.TRUE.equals(g.get("active"))) throw new Fail(422, "商品已下架");
		if (!eq(n.get("goodId"), g.get("id"))) throw new Fail(422, "规格不属于该商品");
		long k = num(count);
		if (k <= 0 || k > num(n.get("count"))) throw new Fail(422, "库存不足");
		return o("userId", me.get("id"), "goodId", g.get("id"), "normId", n.get("id"), "count", k, "orderId", null, "state", 0L,
				"expressId", null, "expressCode", null);
	}

	private Object order(Call c, List<Map<String, Object>> lines, String address, Object couponId) {
		double goodprice = 0;
		double shipment = 0;
		Set<Long> shipped = new LinkedHashSet<>(); // each good's shipment once, summed, as the cart shows it
		for (Map<String, Object> l : lines) {
			goodprice += ((Number) need("norms", l.get("normId")).get("price")).doubleValue() * num(l.get("count"));
			Object s = need("goods", l.get("goodId")).get("shipment");
			if (shipped.add(num(l.get("goodId")))) shipment += s == null ? 0 : ((Number) s).doubleValue();
		}
		double discount = 0;
		Map<String, Object> cp = null;
		if (couponId != null) {
			cp = own("coupons", couponId, c);
			Map<String, Object> tpl = need("couponTemplates", cp.get("couponTemplateId"));
			if (Boolean.TRUE.equals(cp.get("used")) || now().compareTo(str(cp.get("end_at"))) > 0) throw new Fail(422, "优惠券不可用");
			if (goodprice < ((Number) tpl.get("limitPrice")).doubleValue()) throw new Fail(422, "未达到优惠券使用金额");
			double v = ((Number) tpl.get("priceOrdiscount")).doubleValue();
			discount = num(tpl.get("type")) == 3 ? Math.min(goodprice * (1 - v), ((Number) tpl.get("maxPrice")).doubleValue()) : v;
			discount = Math.round(Math.min(discount, goodprice) * 100) / 100.0;
		}
		Map<String, Object> od = insert("orders", o("userId", c.meId(), "address", address, "goodprice", goodprice, "shipment", shipment,
				"discount", discount, "price", Math.round((goodprice + shipment - discount) * 100) / 100.0, "couponId", couponId == null ? null : num(couponId),
				"paid", false, "paid_at", null, "payId", null, "payType", null, "state", 0L));
		od.put("oid", iso(millis()).replaceAll("[^0-9]", "").substring(0, 14) + String.format("%03d", num(od.get("id")) % 1000));
		if (cp != null) cp.put("used", true);
		for (Map<String, Object> l : lines) {
			if (l.get("id") == null) insert("shoppingcarts", l);
			l.put("orderId", od.get("id"));
			l.put("updated_at", now());
		}
		return orderView(od);
	}

	// ---------------------------------------------------------------- views

	private Map<String, Object> user(Map<String, Object> u, Call c) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String k : USER_FIELDS) v.put(k, u.get(k));
		v.put("followed", c.me != null && !rows("follows", "followerId", c.me.get("id"), "followeeId", u.get("id")).isEmpty());
		Map<String, Object> acc = m(u.get("account"));
		v.put("account", o("lv", lv(num(acc.get("exp"))), "exp", acc.get("exp"), "point", acc.get("point")));
		Map<String, Object> bySort = o("order", "order ASC");
		v.put("backgrounds", page(rows("backgrounds", "imageableId", u.get("id")), bySort));
		return v;
	}

	private Map<String, Object> item(Map<String, Object> it, Call c) {
		Map<String, Object> v = new LinkedHashMap<>(it);
		Object id = it.get("id");
		Map<String, Object> author = get("users", it.get("userId"));
		v.put("thumbsups", count("thumbsups", "itemId", id));
		v.put("thumbsupOwner", c.me != null && count("thumbsups", "itemId", id, "userId", c.me.get("id")) > 0);
		v.put("collected", c.me != null && count("collections", "itemId", id, "userId", c.me.get("id")) > 0);
		v.put("user", author == null ? null : user(author, c));
		v.put("followed", author != null && Boolean.TRUE.equals(user(author, c).get("followed")));
		v.put("commenters", people(rows("comments", "itemId", id), c));
		v.put("thumbsup_users", people(rows("thumbsups", "itemId", id), c));
		v.put("thumbsupUsers", null);
		v.put("commentCount", count("comments", "itemId", id));
		return v;
	}

	/** The distinct users behind some rows, latest first. */
	private List<Object> people(List<Map<String, Object>> rows, Call c) {
		Set<String> seen = new LinkedHashSet<>();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : page(rows, o("order", "created_at desc"))) {
			Map<String, Object> u = get("users", r.get("userId"));
			if (u != null && seen.add(str(u.get("id")))) out.add(user(u, c));
		}
		return out;
	}

	private Map<String, Object> comment(Map<String, Object> k, boolean nested) {
		Map<String, Object> v = new LinkedHashMap<>(k);
		v.put("user", brief(get("users", k.get("userId"))));
		if (nested) {
			v.put("replyee", brief(k.get("replyId") == null ? null : get("users", k.get("replyId"))));
		} else {
			v.put("nestedComments", views(page(rows("comments", "commentId", k.get("id")), o("order", "created_at asc")), r -> comment(r, true)));
		}
		return v;
	}

	private static Map<String, Object> brief(Map<String, Object> u) {
		return u == null ? null : o("id", u.get("id"), "nickname", u.get("nickname"), "headimg", u.get("headimg"));
	}

	private Map<String, Object> activity(Map<String, Object> a, Call c) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		Object id = a.get("id");
		v.put("content", link(a.get("content")));
		v.put("thumbsups", count("thumbsups", "activityId", id));
		v.put("thumbsupOwner", c.me != null && count("thumbsups", "activityId", id, "userId", c.me.get("id")) > 0);
		v.put("commenters", people(rows("comments", "activityId", id), c));
		List<Map<String, Object>> ks = rows("comments", "activityId", id);
		v.put("comments", views(ks, k -> comment(k, k.get("commentId") != null)));
		v.put("commentCount", (long) ks.size());
		Map<String, Object> extra = m(a.get("extra"));
		v.put("topicContent", extra.get("topic"));
		v.put("miscs", views(list(a.get("miscIds")).stream().map(x -> need("miscs", x)).collect(Collectors.toList()), this::misc));
		return v;
	}

	private Map<String, Object> misc(Map<String, Object> x) {
		Map<String, Object> v = new LinkedHashMap<>(x);
		v.put("purchaseLink", link(x.get("purchaseLink")));
		return v;
	}

	private Map<String, Object> shop(Map<String, Object> s, Map<String, Object> productFilter) {
		Map<String, Object> v = new LinkedHashMap<>(s);
		if (productFilter != null) {
			Map<String, Object> f = o("order", "created_at ASC", "skip", productFilter.get("skip"), "limit", productFilter.get("limit"));
			v.put("products", views(page(rows("products", "shopId", s.get("id")), f), this::product));
		}
		return v;
	}

	private Map<String, Object> product(Map<String, Object> p) {
		Map<String, Object> v = new LinkedHashMap<>(p);
		v.put("purchaseLink", link(p.get("purchaseLink")));
		Map<String, Object> s = get("shops", p.get("shopId"));
		v.put("shop", s == null ? null : shop(s, null));
		return v;
	}

	private Map<String, Object> good(Map<String, Object> g, Call c) {
		Map<String, Object> v = new LinkedHashMap<>(g);
		v.put("norms", rows("norms", "goodId", g.get("id")));
		v.put("iscollection", c.me != null && count("collections", "goodId", g.get("id"), "userId", c.me.get("id")) > 0);
		return v;
	}

	private Map<String, Object> cart(Map<String, Object> sc) {
		Map<String, Object> v = new LinkedHashMap<>(sc);
		Map<String, Object> g = new LinkedHashMap<>(need("goods", sc.get("goodId")));
		g.put("norms", rows("norms", "goodId", g.get("id")));
		v.put("good", g);
		v.put("norm", need("norms", sc.get("normId")));
		return v;
	}

	private Map<String, Object> orderView(Map<String, Object> od) {
		Map<String, Object> v = new LinkedHashMap<>(od);
		v.put("shoppingcart", views(rows("shoppingcarts", "orderId", od.get("id")), this::cart));
		return v;
	}

	private Map<String, Object> campaign(Map<String, Object> g) {
		Map<String, Object> v = new LinkedHashMap<>(g);
		v.put("current_time", now());
		return v;
	}

	private Map<String, Object> award(Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		v.put("avatar", filesUrl() + a.get("avatar"));
		return v;
	}

	/** Figure pictures and brand logos are shown from full addresses; size is the zip's, in MB. */
	private Map<String, Object> figure(Map<String, Object> f, Call c) {
		Map<String, Object> v = new LinkedHashMap<>(f);
		for (String k : new String[] {"thumbnail", "header", "background"}) v.put(k, f.get(k) == null ? null : filesUrl() + f.get(k));
		v.put("assessment", link(f.get("assessment")));
		v.put("shop", link(f.get("shop")));
		Map<String, Object> b = get("figureBrands", f.get("brandId"));
		v.put("brandName", b == null ? null : b.get("name"));
		byte[] zip = files.get(str(f.get("path")));
		v.put("size", str(Math.max(1, Math.round((zip == null ? 0 : zip.length) / 10485.76)) / 100.0));
		v.put("collected", c.me != null && count("collections", "figureId", f.get("id"), "userId", c.me.get("id")) > 0);
		return v;
	}

	private Map<String, Object> brand(Map<String, Object> b) {
		Map<String, Object> v = new LinkedHashMap<>(b);
		v.put("logo", filesUrl() + b.get("logo"));
		return v;
	}

	/** A path like "/pages/x.html" in the seed becomes an address on this server. */
	private Object link(Object s) {
		return s instanceof String && ((String) s).startsWith("/") ? base + ((String) s).substring(1) : s;
	}

	/** Comment counts are asked with instModel/instId; the model name of products carries the id. */
	private Map<String, Object> commentWhere(Map<String, Object> w) {
		Object model = w.get("instModel");
		if (model instanceof String && ((String) model).startsWith("product")) w.put("instModel", o("like", "product"));
		return w;
	}

	// ---------------------------------------------------------------- uploads

	private Object formUpload(Call c) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(c.contentType);
		if (!bm.find()) throw new Fail(400, "multipart body expected");
		Map<String, byte[]> parts = multipart(c.raw, bm.group(1));
		// Any token issued by api/items/uptoken is accepted, and nothing else is checked; Qiniu
		// instead verifies a signed upload policy, including its deadline.
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		if (token == null || !upTokens.containsKey(token)) throw new Fail(401, "bad token");
		byte[] data = parts.get("file");
		if (data == null) throw new Fail(400, "file is required");
		// Only the token, file and key fields are read. A crc32 field is not verified and x:
		// variables are dropped, whereas Qiniu checks the given crc32 and can return the
		// variables.
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		return stored(key, data);
	}

	private Object block(Call c, String ctx, long offset) {
		String a = c.auth == null ? "" : c.auth.replaceFirst("^UpToken ", "");
		if (!upTokens.containsKey(a)) throw new Fail(401, "bad token");
		ByteArrayOutputStream buf = ctx == null ? new ByteArrayOutputStream() : blocks.get(ctx);
		if (buf == null || buf.size() != offset) throw new Fail(701, "bad ctx or offset");
		buf.write(c.raw, 0, c.raw.length);
		String id = ctx == null ? "ctx" + next("blocks") : ctx;
		blocks.put(id, buf);
		CRC32 crc = new CRC32();
		crc.update(c.raw);
		// The checksum is always empty; Qiniu returns a real checksum for each block.
		return o("ctx", id, "checksum", "", "crc32", crc.getValue(), "offset", (long) buf.size(), "host", base.substring(0, base.length() - 1));
	}

	private Object mkfile(Call c) {
		String a = c.auth == null ? "" : c.auth.replaceFirst("^UpToken ", "");
		if (!upTokens.containsKey(a)) throw new Fail(401, "bad token");
		String key = null;
		// Only the key parameter of the mkfile path is used; others, such as mimeType or fname,
		// are ignored here but honoured by Qiniu.
		for (int i = 2; i + 1 < c.seg.length; i += 2) {
			if (c.seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(c.seg[i + 1]), StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (String ctx : new String(c.raw, StandardCharsets.UTF_8).split(",")) {
			ByteArrayOutputStream b = blocks.remove(ctx.trim());
			if (b == null) throw new Fail(701, "bad ctx");
			all.write(b.toByteArray(), 0, b.size());
		}
		if (all.size() != num(c.seg[1])) throw new Fail(400, "size mismatch");
		return stored(key, all.toByteArray());
	}

	private Map<String, Object> stored(String key, byte[] data) {
		// The hash is a hex SHA-1, unlike Qiniu, which reports its own etag in URL-safe Base64.
		String hash = sha1(data);
		// With no key, Qiniu uses the bare hash as the key, while here .jpg or .png is added for
		// JPEG or PNG data.
		String k = key == null || key.isEmpty() ? hash + (mime(data).equals("image/jpeg") ? ".jpg" : mime(data).equals("image/png") ? ".png" : "") : key;
		files.put(k, data);
		int[] wh = size(data);
		return o("key", k, "hash", hash, "path", k, "name", k, "width", (long) wh[0], "height", (long) wh[1], "type", mime(data), "size", (long) data.length);
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			int head = indexOf(body, gap, start);
			int nextPos = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (nextPos < 0) break;
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
			if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, nextPos - 2)));
			pos = nextPos;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- images

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** Width and height of a PNG or JPEG, 0 x 0 for anything else. */
	static int[] size(byte[] b) {
		if (b == null) return new int[] {0, 0};
		if (mime(b).equals("image/png") && b.length >= 24) return new int[] {int32(b, 16), int32(b, 20)};
		for (int i = 2; mime(b).equals("image/jpeg") && i + 9 < b.length; ) {
			if ((b[i] & 0xff) != 0xff) return new int[] {0, 0};
			int marker = b[i + 1] & 0xff;
			int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
			if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
				return new int[] {((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
			}
			i += 2 + len;
		}
		return new int[] {0, 0};
	}

	static String mime(byte[] b) {
		if (b != null && b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
		if (b != null && b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b != null && b.length > 3 && b[0] == 'P' && b[1] == 'K') return "application/zip";
		return "application/octet-stream";
	}

	private static int int32(byte[] b, int at) {
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	private static String sha1(byte[] data) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) s.append(String.format("%02x", x));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- store

	private static final Object NOT_NULL = new Object();

	private List<Map<String, Object>> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private long next(String table) {
		return lastIds.merge(table, 1L, Long::sum);
	}

	private Map<String, Object> insert(String table, Map<String, Object> row) {
		row.put("id", next(table));
		row.putIfAbsent("created_at", now());
		row.putIfAbsent("updated_at", row.get("created_at"));
		t(table).add(row);
		return row;
	}

	private Map<String, Object> get(String table, Object id) {
		if (id == null) return null;
		for (Map<String, Object> r : t(table)) if (eq(r.get("id"), id)) return r;
		return null;
	}

	private Map<String, Object> need(String table, Object id) {
		Map<String, Object> r = get(table, id);
		if (r == null) throw new Fail(404, "Unknown \"" + table + "\" id \"" + id + "\".");
		return r;
	}

	/** A row that belongs to the signed-in user. */
	private Map<String, Object> own(String table, Object id, Call c) {
		Map<String, Object> r = need(table, id);
		if (!eq(r.get("userId"), c.me().get("id"))) throw new Fail(401, "Authorization Required");
		return r;
	}

	/** Rows whose fields equal the given values (null matches a missing or null field; NOT_NULL any other). */
	private List<Map<String, Object>> rows(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		outer:
		for (Map<String, Object> r : t(table)) {
			for (int i = 0; i < kv.length; i += 2) {
				Object want = kv[i + 1];
				Object have = r.get((String) kv[i]);
				if (want == NOT_NULL ? have == null : !eq(have, want)) continue outer;
			}
			out.add(r);
		}
		return out;
	}

	private long count(String table, Object... kv) {
		return rows(table, kv).size();
	}

	private long count(String table, Map<String, Object> where) {
		return t(table).stream().filter(r -> match(r, where)).count();
	}

	private long remove(String table, Object... kv) {
		List<Map<String, Object>> gone = rows(table, kv);
		t(table).removeAll(gone);
		return gone.size();
	}

	private static <T> List<Object> views(List<T> rows, Function<T, Object> view) {
		List<Object> out = new ArrayList<>();
		for (T r : rows) out.add(view.apply(r));
		return out;
	}

	private static Map<String, Object> withOrder(Map<String, Object> f, String order) {
		if (f.get("order") == null) f.put("order", order);
		return f;
	}

	/** LoopBack include scopes: a relation's list in the view is filtered, ordered and paged by its scope. */
	private static Map<String, Object> scoped(Map<String, Object> v, Map<String, Object> f) {
		for (Object in : list(f.get("include"))) {
			String rel = str(m(in).get("relation"));
			if (v.get(rel) instanceof List) v.put(rel, page(list(v.get(rel)).stream().map(BackendServer::m).collect(Collectors.toList()), m(m(in).get("scope"))));
		}
		return v;
	}

	/** LoopBack filter: where, order, skip (or offset), limit. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> f) {
		// Only where, order, skip or offset, and limit are applied. A fields or include entry is
		// ignored, whereas LoopBack trims properties by fields and embeds related models for
		// include; scoped() covers include only for products.
		Map<String, Object> where = f.get("where") instanceof Map ? m(f.get("where")) : null;
		List<Map<String, Object>> out = rows.stream().filter(r -> where == null || match(r, where)).collect(Collectors.toList());
		List<String> order = new ArrayList<>();
		for (Object o : f.get("order") instanceof List ? list(f.get("order")) : List.of(String.valueOf(f.get("order")))) {
			for (String part : String.valueOf(o).split(",")) if (!part.trim().isEmpty() && !part.trim().equals("null")) order.add(part.trim());
		}
		Comparator<Map<String, Object>> cmp = null;
		for (String o : order) {
			String[] p = o.split("\\s+");
			Comparator<Map<String, Object>> one = (x, y) -> compare(x.get(p[0]), y.get(p[0]));
			if (p.length > 1 && p[1].equalsIgnoreCase("desc")) one = one.reversed();
			cmp = cmp == null ? one : cmp.thenComparing(one);
		}
		if (cmp != null) {
			boolean desc = order.get(0).toLowerCase().endsWith("desc");
			Comparator<Map<String, Object>> byId = (x, y) -> compare(x.get("id"), y.get("id"));
			out.sort(cmp.thenComparing(desc ? byId.reversed() : byId));
		}
		int skip = (int) Math.max(0, num(f.get("skip") != null ? f.get("skip") : f.get("offset")));
		int limit = f.get("limit") == null ? Integer.MAX_VALUE : (int) num(f.get("limit"));
		return out.subList(Math.min(skip, out.size()), (int) Math.min(out.size(), (long) skip + limit));
	}

	private static boolean match(Map<String, Object> r, Map<String, Object> w) {
		for (Map.Entry<String, Object> e : w.entrySet()) {
			String k = e.getKey();
			Object v = e.getValue();
			if (k.equals("and") || k.equals("or")) {
				boolean any = false;
				boolean all = true;
				for (Object sub : list(v)) {
					boolean ok = match(r, m(sub));
					any |= ok;
					all &= ok;
				}
				if (k.equals("and") ? !all : !any) return false;
				continue;
			}
			Object x = r.get(k);
			if (!(v instanceof Map)) {
				if (!eq(x, v)) return false;
				continue;
			}
			for (Map.Entry<String, Object> op : m(v).entrySet()) {
				Object a = op.getValue();
				boolean ok;
				switch (op.getKey()) {
					case "gt": ok = x != null && compare(x, a) > 0; break;
					case "gte": ok = x != null && compare(x, a) >= 0; break;
					case "lt": ok = x != null && compare(x, a) < 0; break;
					case "lte": ok = x != null && compare(x, a) <= 0; break;
					case "neq": ok = !eq(x, a); break;
					case "inq": ok = list(a).stream().anyMatch(y -> eq(x, y)); break;
					case "nin": ok = list(a).stream().noneMatch(y -> eq(x, y)); break;
					// The % signs are removed and what is left must occur as one substring, so a
					// pattern such as a%b, which LoopBack's like matches across the gap, matches
					// here only where "ab" itself occurs.
					case "like": ok = x != null && String.valueOf(x).contains(String.valueOf(a).replace("%", "")); break;
					// Other LoopBack operators, such as between or regexp, land here and compare
					// the field with the whole operator object, so they do not filter as LoopBack
					// does.
					default: ok = eq(x, v); break;
				}
				if (!ok) return false;
			}
		}
		return true;
	}

	private static int compare(Object x, Object y) {
		if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
		if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
		return String.valueOf(str(x)).compareTo(String.valueOf(str(y)));
	}

	// ---------------------------------------------------------------- values

	@SuppressWarnings("unchecked")
	private static Map<String, Object> m(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	private static Map<String, Object> o(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	/** Text of a value; integral numbers without a fraction, so 3, 3.0 and "3" compare equal. */
	private static String str(Object v) {
		if (v instanceof Double && !((Double) v).isInfinite() && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? null : String.valueOf(v);
	}

	private static long num(Object v) {
		if (v instanceof Number) return ((Number) v).longValue();
		try {
			return v == null ? 0 : (long) Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean eq(Object x, Object y) {
		return Objects.equals(str(x), str(y));
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Wall-clock time read through java.time, so that Robolectric's fake clock does not reach it. */
	private static long millis() {
		return Instant.now().toEpochMilli();
	}

	private static String now() {
		return iso(millis());
	}

	private static String iso(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	private static String day(long t) {
		return iso(t).substring(0, 10);
	}

	private static String today() {
		return day(millis());
	}
}
