// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: server core.
package shopbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * API for the area files (AccountApi, ShopApi, ...): each has `static void register(ShopBackend b)`, called from the
 * constructor below, and adds endpoints with b.route("/cus/a/b.htm", needsToken, r -> reply).
 *   Req r: r.param(n) (null if absent), r.param(n, def), r.intParam(n, def), r.file(n) -> Part{filename, bytes},
 *          r.user (the account record, when needsToken), r.token. Query string, form and multipart params all land here.
 *   Replies: ok(), ok(msg), fail(msg), page(all, p, pageSize) (list + pager{total,totalPages,pageNo,pageSize}), obj(k, v, ...).
 *   Data: b.data() is seed.json as one mutable JSONObject (reset() reloads it); b.list(key), b.find(key, field, value),
 *         b.where(key, field, value), b.nextId(prefix), b.saveImage(part) -> URL, img(name) -> URL of a served image.
 *   Sessions: b.login(phone) -> token, b.logout(token). SMS: b.sendCode(phone), b.takeCode(phone, code), lastCode(phone).
 * Requests run one at a time under the instance lock; serving() counts those under way. /img/<name>[!suffix] serves an upload or a generated PNG.
 */
public class ShopBackend {
	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	public static class Part {
		public final String filename;
		public final byte[] bytes;

		Part(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Part> files = new HashMap<String, Part>();
		public JSONObject user;
		public String token;

		public String param(String n) {
			return params.get(n);
		}

		public String param(String n, String def) {
			String v = params.get(n);
			return v == null ? def : v;
		}

		public int intParam(String n, int def) {
			try {
				return Integer.parseInt(params.get(n).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public Part file(String n) {
			return files.get(n);
		}
	}

	/** A reply sent as an HTML page instead of JSON. */
	public static class Html extends JSONObject {
		final String text;

		public Html(String text) {
			this.text = text;
		}
	}

	public static final String BASE = "http://api.shop.example";
	private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
	private static ShopBackend instance;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Set<String> tokenRoutes = new HashSet<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sent = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private final AtomicInteger serving = new AtomicInteger();
	/** Paths answered with a server error until reset(), for tests of a failed request. */
	public final Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private JSONObject data;

	private ShopBackend() {
		reset();
		AccountApi.register(this);
		CartApi.register(this);
		RecordApi.register(this);
		WareApi.register(this);
		ShopApi.register(this);
		MessageApi.register(this);
		SocialApi.register(this);
	}

	public static synchronized ShopBackend start() {
		if (instance == null) {
			ShopBackend b = new ShopBackend();
			try {
				// listens where the hosts file (-Djdk.net.hosts.file) puts the backend's host name: a loopback address
				HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.shop.example"), 80), 0);
				server.createContext("/", b::serve);
				server.start();
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on api.shop.example:80", e);
			}
			instance = b;
		}
		return instance;
	}

	public static void main(String[] args) {
		start();
		System.out.println("shop backend on http://127.0.0.1:80");
	}

	public synchronized void reset() {
		try (InputStream in = ShopBackend.class.getResourceAsStream("seed.json")) {
			data = new JSONObject(new String(readAll(in), UTF8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read shopbackend/seed.json", e);
		}
		tokens.clear();
		codes.clear();
		sent.clear();
		uploads.clear();
		down.clear();
	}

	public void route(String path, boolean needsToken, Handler h) {
		routes.put(path, h);
		if (needsToken) {
			tokenRoutes.add(path);
		}
	}

	public JSONObject data() {
		return data;
	}

	/** How many requests are being read, handled or answered now. */
	public int serving() {
		return serving.get();
	}

	public JSONArray list(String key) throws JSONException {
		if (data.optJSONArray(key) == null) {
			data.put(key, new JSONArray());
		}
		return data.getJSONArray(key);
	}

	public JSONObject find(String key, String field, String value) throws JSONException {
		JSONArray a = where(key, field, value);
		return a.length() == 0 ? null : a.getJSONObject(0);
	}

	public JSONArray where(String key, String field, String value) throws JSONException {
		JSONArray all = list(key), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (value != null && value.equals(o.optString(field))) {
				out.put(o);
			}
		}
		return out;
	}

	public String nextId(String prefix) throws JSONException {
		int n = data.optInt("seq") + 1;
		data.put("seq", n);
		return prefix + n;
	}

	public String login(String phone) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, phone);
		return token;
	}

	public void logout(String token) {
		tokens.remove(token);
	}

	/** The SMS gateway: a new 6-digit code for the phone, printed as the SMS would be sent. */
	public String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		sent.put(phone, code);
		System.out.println("[SMS] " + phone + " 验证码 " + code);
		return code;
	}

	/** True when code is the phone's pending code; that code is then used up. */
	public boolean takeCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	public synchronized String lastCode(String phone) {
		return sent.get(phone);
	}

	public String saveImage(Part p) throws JSONException {
		String name = nextId("up") + (isJpeg(p.bytes) ? ".jpg" : ".png");
		uploads.put(name, p.bytes);
		return img(name);
	}

	public static String img(String name) {
		return BASE + "/img/" + name;
	}

	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	public static JSONObject ok() {
		return ok("");
	}

	public static JSONObject ok(String msg) {
		return obj("success", true, "msg", msg);
	}

	public static JSONObject fail(String msg) {
		return obj("success", false, "msg", msg);
	}

	public static JSONObject page(JSONArray all, int p, int pageSize) throws JSONException {
		p = Math.max(p, 1);
		pageSize = pageSize < 1 ? 10 : pageSize;
		int total = all.length();
		JSONArray list = new JSONArray();
		for (int i = (p - 1) * pageSize; i < Math.min(total, p * pageSize); i++) {
			list.put(all.get(i));
		}
		return ok().put("list", list).put("pager", obj("total", total, "totalPages", (total + pageSize - 1) / pageSize,
				"pageNo", p, "pageSize", pageSize));
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange x) throws IOException {
		serving.incrementAndGet();
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				image(x, path.substring(5));
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				System.out.println("[shopbackend] no endpoint " + path);
				send(x, 404, fail("接口不存在"));
				return;
			}
			if (down.contains(path)) {
				send(x, 500, fail("服务不可用"));
				return;
			}
			Req r = parse(x);
			JSONObject out;
			synchronized (this) {
				out = tokenRoutes.contains(path) ? checkToken(r) : null;
				if (out == null) {
					out = h.handle(r);
				}
			}
			send(x, 200, out);
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, fail(String.valueOf(e)));
		} finally {
			x.close();
			serving.decrementAndGet();
		}
	}

	private JSONObject checkToken(Req r) throws JSONException {
		r.token = r.param("token");
		if (r.token == null || r.token.isEmpty()) {
			return fail("缺少token参数");
		}
		r.user = tokens.containsKey(r.token) ? find("accounts", "phone", tokens.get(r.token)) : null;
		return r.user == null ? fail("不识别token或token已过期，找不到token对应的用户") : null;
	}

	private static void send(HttpExchange x, int status, JSONObject o) throws IOException {
		boolean html = o instanceof Html;
		byte[] b = (html ? ((Html) o).text : o.toString()).getBytes(UTF8);
		x.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + ";charset=UTF-8");
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
	}

	private Req parse(HttpExchange x) throws IOException {
		Req r = new Req();
		form(r.params, x.getRequestURI().getRawQuery());
		byte[] body = readAll(x.getRequestBody());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (m.find()) {
			multipart(r, body, m.group(1));
		} else {
			form(r.params, new String(body, UTF8));
		}
		return r;
	}

	private static void form(Map<String, String> m, String s) throws UnsupportedEncodingException {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(Req r, byte[] raw, String boundary) {
		byte[] body = new byte[raw.length + 2];
		body[0] = '\r';
		body[1] = '\n';
		System.arraycopy(raw, 0, body, 2, raw.length);
		byte[] delim = ("\r\n--" + boundary).getBytes(UTF8), blank = "\r\n\r\n".getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int headEnd = indexOf(body, blank, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			String name = attr(head, "name"), filename = attr(head, "filename");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			if (name != null && filename != null) {
				r.files.put(name, new Part(filename, content));
			} else if (name != null) {
				r.params.put(name, new String(content, UTF8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void image(HttpExchange x, String name) throws IOException {
		name = name.split("!")[0];
		byte[] b;
		synchronized (this) {
			b = uploads.get(name);
		}
		if (b == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++) {
				img.setRGB(i % 16, i / 16, name.hashCode() & 0xffffff);
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, "png", o);
			b = o.toByteArray();
		}
		x.getResponseHeaders().set("Content-Type", isJpeg(b) ? "image/jpeg" : "image/png");
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
	}

	private static boolean isJpeg(byte[] b) {
		return b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			o.write(buf, 0, n);
		}
		return o.toByteArray();
	}
}
