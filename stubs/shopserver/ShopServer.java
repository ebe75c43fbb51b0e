// Stand-in for the shop's own server (逗点夺宝's backend, which can't be had): answers every URL that
// com.telvatia.doudian.Protocol sends, from its own data file stubs/shopserver/shop.json.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The shop server on the JDK's HttpServer (127.0.0.1). Its data file is read by path, relative to the
 * working directory (the project dir). Every ".do" request is checked for the app's signature
 * (signa = MD5(MD5(secret + ts) + appkey), upper case) and app version (older than min_version: res_code 2);
 * the user's own URLs need uid + oauth_token from a login (else res_code -1). SMS codes are printed to
 * stdout in place of the SMS gateway.
 */
public class ShopServer implements HttpHandler {
	public static final String DATA = "stubs/shopserver/shop.json";
	private static final List<String> USER_URLS = Arrays.asList("user_detail.do", "user_info.do", "user_score.do",
			"exchange_score.do", "recharge.do");
	private static final List<String> TRADE_TYPES = Arrays.asList("WX_GZH", "JD_APP", "JHF_APP", "UP_WAP");

	private final HttpServer server;
	private final Random random = new Random();
	private JsonObject data;
	private Map<String, String> codes; // phone -> SMS code
	private Set<String> checkedPhones; // phones whose code was checked, may register once
	private Map<String, String> tokens; // oauth_token -> userId
	private int orderSeq;

	public ShopServer(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Shop server on http://127.0.0.1:" + shop.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Reloads the data file and forgets SMS codes, logins and orders. */
	public synchronized void reset() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		data.add("orders", new JsonArray());
		codes = new HashMap<String, String>();
		checkedPhones = new HashSet<String>();
		tokens = new HashMap<String, String>();
	}

	/** The data the server works on (users, goods, version...); changes take effect at once. */
	public synchronized JsonObject data() {
		return data;
	}

	/** The SMS code last sent to phone, or null. */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String type = "application/json; charset=utf-8";
		byte[] body = null;
		try {
			if (path.matches("images/[0-9a-fA-F]{6}\\.png")) {
				body = png(path.substring(7, 13));
				type = "image/png";
			} else if (path.startsWith("data/phone/about/") && path.endsWith(".htm")) {
				JsonElement page = data.getAsJsonObject("pages").get(path.substring(17, path.length() - 4));
				if (page != null) {
					body = ("<html><head><meta charset=\"utf-8\"></head><body>" + page.getAsString() + "</body></html>")
							.getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				}
			} else if (path.endsWith(".do")) {
				JsonObject reply = answer(path, params(ex), base);
				body = reply == null ? null : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = new Gson().toJson(reply(0, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private JsonObject answer(String url, Map<String, String> p, String base) {
		JsonObject app = data.getAsJsonObject("app");
		String appkey = app.get("appkey").getAsString();
		if (!appkey.equals(p.get("appkey"))
				|| !md5(md5(app.get("secret").getAsString() + p.get("ts")) + appkey).toUpperCase().equals(p.get("signa"))) {
			return reply(0, "签名错误");
		}
		JsonObject version = data.getAsJsonObject("version");
		if (older(p.get("appversion"), version.get("min_version").getAsString())) {
			JsonObject r = reply(2, "当前版本过低，请升级后使用");
			r.addProperty("title", version.get("title").getAsString());
			r.addProperty("message", version.get("message").getAsString());
			r.addProperty("url", base + version.get("url").getAsString());
			return r;
		}
		JsonObject user = null;
		if (USER_URLS.contains(url)) {
			String uid = tokens.get(p.get("oauth_token"));
			user = uid != null && uid.equals(p.get("uid")) ? find("users", "userId", uid) : null;
			if (user == null) {
				return reply(-1, "登录已失效，请重新登录");
			}
		}
		int per = app.get("per_score").getAsInt();
		String phone = p.get("phone");
		JsonObject r = reply(1, "成功");
		if (url.equals("class_info.do")) {
			String parent = "1".equals(p.get("type")) ? p.get("parent_id") : "0";
			JsonArray list = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("categories")) {
				if (c.getAsJsonObject().get("parent_id").getAsString().equals(parent)) {
					list.add(c);
				}
			}
			r.add("all_class_array", list);
		} else if (url.equals("yg_goods.do")) {
			r.add("yg_goods_array", page(goods(p, base), p));
		} else if (url.equals("new_notice.do")) {
			r.add("notice_array", data.get("notices"));
		} else if (url.equals("version.do")) {
			for (String key : version.keySet()) {
				r.add(key, version.get(key));
			}
			r.addProperty("url", base + version.get("url").getAsString());
		} else if (url.equals("code_info.do")) {
			JsonObject owner = find("users", "phone", phone);
			if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) {
				return reply(0, "请输入正确的11位手机号码");
			} else if (p.get("smscode") == null) { // 发送验证码
				if ("register".equals(p.get("type")) == (owner != null)) {
					return reply(0, owner != null ? "该手机号已注册" : "该手机号未注册");
				}
				if (!codes.containsKey(phone)) {
					codes.put(phone, String.format("%06d", random.nextInt(1000000)));
				}
				System.out.println("SMS to " + phone + ": 验证码 " + codes.get(phone));
				r.addProperty("res_msg", "验证码已发送");
			} else if (!p.get("smscode").equals(codes.get(phone))) {
				return reply(0, "验证码错误");
			} else {
				checkedPhones.add(phone);
			}
		} else if (url.equals("user_register.do")) {
			String pwd = p.get("pwd");
			if (!checkedPhones.contains(phone)) {
				return reply(0, "请先获取并填写短信验证码");
			} else if (find("users", "phone", phone) != null) {
				return reply(0, "该手机号已注册");
			} else if (pwd == null || pwd.length() < 8 || pwd.length() > 20) {
				return reply(0, "密码长度为8-20位");
			}
			JsonArray users = data.getAsJsonArray("users");
			JsonObject u = new JsonObject();
			u.addProperty("userId", String.valueOf(10001 + users.size()));
			String account = p.get("account");
			u.addProperty("username", account == null || account.isEmpty() ? phone : account);
			u.addProperty("phone", phone);
			u.addProperty("password", pwd);
			u.addProperty("score_cnt", 0);
			u.addProperty("balance", 0);
			u.add("records", new JsonObject());
			users.add(u);
			checkedPhones.remove(phone);
			codes.remove(phone);
			// 邀请码 "DD" + 邀请人手机号: 记入邀请人的邀请结果
			String invite = p.get("register_code");
			JsonObject inviter = invite != null && invite.toUpperCase().startsWith("DD")
					? find("users", "phone", invite.substring(2)) : null;
			if (inviter != null) {
				JsonObject row = new JsonObject();
				row.addProperty("time", System.currentTimeMillis());
				row.addProperty("phone", phone.substring(0, 3) + "****" + phone.substring(7));
				records(inviter, "invite_result").add(row);
			}
			r.addProperty("res_msg", "注册成功");
		} else if (url.equals("user_login.do")) {
			for (JsonElement e : data.getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				String name = p.get("username");
				if ((u.get("username").getAsString().equals(name) || u.get("phone").getAsString().equals(name))
						&& u.get("password").getAsString().equals(p.get("pwd"))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					tokens.put(token, u.get("userId").getAsString());
					return userReply(u, token, "登录成功");
				}
			}
			return reply(0, "用户名或密码错误");
		} else if (url.equals("user_info.do")) {
			if ("refresh".equals(p.get("act"))) {
				return userReply(user, p.get("oauth_token"), "刷新成功");
			} else if ("logout".equals(p.get("act"))) {
				tokens.remove(p.get("oauth_token"));
				r.addProperty("res_msg", "已退出登录");
			} else {
				return reply(0, "未知操作");
			}
		} else if (url.equals("user_score.do")) {
			int score = user.get("score_cnt").getAsInt();
			r.addProperty("scoreBalance", score);
			r.addProperty("perScore", per);
			r.addProperty("ygbCount", score / per);
		} else if (url.equals("exchange_score.do")) {
			int n = number(p.get("exchange_number"), 0);
			int score = user.get("score_cnt").getAsInt();
			if (n <= 0) {
				return reply(0, "请输入兑换数量");
			} else if (n * per > score) {
				return reply(0, "逗分不足");
			}
			user.addProperty("score_cnt", score - n * per);
			user.addProperty("balance", user.get("balance").getAsInt() + n);
			JsonObject row = new JsonObject();
			row.addProperty("time", System.currentTimeMillis());
			row.addProperty("type", "兑换逗点");
			row.addProperty("score", String.valueOf(n * per));
			records(user, "score_out").asList().add(0, row);
			r.addProperty("res_msg", "兑换成功");
		} else if (url.equals("user_detail.do")) {
			String act = String.valueOf(p.get("act"));
			if (act.equals("gift")) { // 未使用且未过期的为可使用，其余为已使用(Y)/已过期(G)
				JsonArray ready = new JsonArray(), over = new JsonArray();
				for (JsonElement e : records(user, "gift")) {
					JsonObject g = e.getAsJsonObject().deepCopy();
					long end = g.get("time_end").getAsLong();
					boolean used = g.remove("used").getAsBoolean();
					if (!used && (end == 0 || end > System.currentTimeMillis())) {
						ready.add(g);
					} else {
						g.addProperty("usageState", used ? "Y" : "G");
						over.add(g);
					}
				}
				r.add("gift_ready_array", page(ready.asList(), p));
				r.add("gift_over_array", page(over.asList(), p));
			} else if (act.equals("commision_all")) {
				for (String name : new String[] { "commision_in", "commision_out_withdraw", "commision_out_transfer" }) {
					r.add(name + "_array", page(records(user, name).asList(), p));
				}
			} else if (Arrays.asList("score_in", "score_out", "invite_result").contains(act)) {
				r.add(act + "_array", page(records(user, act).asList(), p));
			} else {
				return reply(0, "未知明细");
			}
		} else if (url.equals("recharge.do")) {
			int money = number(p.get("money"), 0);
			if (!"recharge".equals(p.get("act"))) {
				return reply(0, "未知操作");
			} else if (money <= 0) {
				return reply(0, "请选择充值金额");
			} else if (!TRADE_TYPES.contains(p.get("trade_type"))) {
				return reply(0, "不支持的支付方式");
			}
			JsonObject order = new JsonObject();
			order.addProperty("merid", app.get("merid").getAsString());
			order.addProperty("productname", "逗点充值" + money + "逗点");
			order.addProperty("paymoney", money + ".00");
			order.addProperty("orderid", "DD" + System.currentTimeMillis() + (++orderSeq));
			order.addProperty("trade_type", p.get("trade_type"));
			r.add("order", order);
			JsonObject kept = order.deepCopy();
			kept.add("userId", user.get("userId"));
			kept.addProperty("state", "unpaid");
			data.getAsJsonArray("orders").add(kept);
		} else {
			return null;
		}
		return r;
	}

	/** Goods of the class, zone (price_area 10/100, -1 限购) and keyword asked for, in the order asked for. */
	private List<JsonElement> goods(Map<String, String> p, String base) {
		String classId = p.containsKey("class_id") ? p.get("class_id") : "0";
		int area = number(p.get("price_area"), 0);
		String keywords = "keywords".equals(p.get("operation")) ? p.get("keywords") : null;
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement e : data.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			if ((!"0".equals(classId) && !classId.equals(g.get("class_id").getAsString()))
					|| (area == -1 ? g.get("goods_limit").getAsInt() <= 0 : area != 0 && area != g.get("goods_price_area").getAsInt())
					|| (keywords != null && !g.get("goods_title").getAsString().contains(keywords))
					|| (p.get("goods_id") != null && !p.get("goods_id").equals(g.get("goods_id").getAsString()))
					|| (p.get("stage_id") != null && !p.get("stage_id").equals(g.get("goods_stage").getAsString()))) {
				continue;
			}
			g.addProperty("goods_remain", g.get("goods_total").getAsInt() - g.get("goods_have").getAsInt());
			JsonArray images = new JsonArray();
			for (JsonElement image : g.getAsJsonArray("goods_image")) {
				images.add(base + image.getAsString());
			}
			g.add("goods_image", images);
			list.add(g);
		}
		String order = String.valueOf(p.get("orderby"));
		String key = order.equals("favorate") ? "goods_have" : order.equals("will_announce") ? "goods_remain"
				: order.startsWith("money_") ? "goods_total" : "sale_time";
		Comparator<JsonElement> by = Comparator.comparingLong(g -> g.getAsJsonObject().get(key).getAsLong());
		// 人气、最新上架、价值由高到低为降序
		list.sort(order.equals("will_announce") || order.equals("money_low_high") ? by : by.reversed());
		return list;
	}

	private JsonArray page(List<JsonElement> rows, Map<String, String> p) {
		int size = data.getAsJsonObject("app").get("page_size").getAsInt();
		int from = (number(p.get("page"), 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray records(JsonObject user, String name) {
		JsonObject records = user.getAsJsonObject("records");
		if (!records.has(name)) {
			records.add(name, new JsonArray());
		}
		return records.getAsJsonArray(name);
	}

	/** The user's own fields at the root (as the app's UserBean reads them), with the login's token. */
	private static JsonObject userReply(JsonObject u, String token, String msg) {
		JsonObject r = u.deepCopy();
		r.remove("password");
		r.remove("records");
		r.addProperty("oauth_token", token);
		r.addProperty("res_code", 1);
		r.addProperty("res_msg", msg);
		return r;
	}

	private static JsonObject reply(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("res_code", code);
		r.addProperty("res_msg", msg);
		return r;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** A 200x200 placeholder PNG of one colour. */
	private static byte[] png(String rgb) throws IOException {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, 200, 200);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** true when version a (e.g. "1.0") is older than b. */
	private static boolean older(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(i < x.length ? x[i] : "0", 0) - number(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
