// Stand-in for the payment (billing) server that the payment SDK's NetConnection posts to (no such server can be had here).
// It keeps the orders it is given in memory and answers each call from them; like any billing stand-in it answers
// unpaid: only a test's own Java call setPaid(orderid) sets an order paid, no URL does.
package payserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * 支付服务器的替身: POST 表单 (UTF-8) 到 /路径, 返回 json; code "0000" 成功, 其他为错误码和 message.
 * 另外提供二维码图片 /qr/单号-类型.png 和帮助、协议页面 /page/help, /page/agreement.
 */
public class PayServer implements HttpHandler {
	// 商户开通的支付渠道: 银行卡, 充值卡, 游戏点卡, 微信, 支付宝, 聚合扫码
	static final String[] CHANNELS = { "100002", "100003", "100004", "100005", "100006", "100022" };
	static final String[] CHANNEL_NAMES = { "银行卡快捷支付", "充值卡", "游戏点卡", "微信扫码", "支付宝扫码", "聚合扫码" };
	// 卡种和面值, 同一卡种的面值相邻
	static final Object[][] GAME_CARDS = { { "骏网一卡通", 5, 10, 20, 30, 50, 100 }, { "盛大卡", 10, 30, 50, 100 },
			{ "征途卡", 20, 50, 100, 300 } };
	static final Object[][] PHONE_CARDS = { { "移动充值卡", 10, 20, 30, 50, 100, 300, 500 },
			{ "联通充值卡", 20, 30, 50, 100, 300, 500 }, { "电信充值卡", 50, 100 } };
	// 卡号前六位所属银行
	static final String[][] BANKS = { { "622202", "工商银行" }, { "622848", "农业银行" }, { "621700", "建设银行" },
			{ "621661", "中国银行" }, { "622588", "招商银行" } };

	static class Order {
		String merid, paymoney;
		double money;
		boolean paid;
	}

	private final HttpServer server;
	// 订单: 商户单号以及快捷、扫码下单给的单号都指向同一订单
	private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	// 每个支付单号最近发出的短信验证码
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> md5keys = new ConcurrentHashMap<String, String>();
	private final AtomicInteger seq = new AtomicInteger(1000);
	private final Random random = new Random();

	public PayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** 测试自己的调用: 订单已付款 (代替真实的银行和微信、支付宝) */
	public void setPaid(String orderid) {
		orders.get(orderid).paid = true;
	}

	/** 短信网关发给持卡人手机的验证码 */
	public String smsCode(String orderid) {
		return codes.get(orderid);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		byte[] body;
		String type;
		if (path.matches("qr/\\w+-[5-8]\\.png") && orders.containsKey(path.substring(3, path.indexOf('-')))) {
			body = qr(path.substring(path.indexOf('-') + 1, path.indexOf('.')));
			type = "image/png";
		} else if (path.equals("page/help") || path.equals("page/agreement")) {
			body = page(path.equals("page/help"), ex.getRequestURI().getQuery()).getBytes("UTF-8");
			type = "text/html;charset=UTF-8";
		} else if (path.matches("verification|quickPayment|debitPhonecode|creditPhonecode|bankPayment|playNumber"
				+ "|rechargeNumber|scanCodePayment|serviceProtocol|getWxOrAliResult")) {
			Map<String, Object> answer = answer(path, form(ex.getRequestBody()), base);
			body = new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes("UTF-8");
			type = "application/json;charset=UTF-8";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Map<String, Object> answer(String path, Map<String, String> p, String base) {
		if (path.equals("verification")) {
			return verification(p);
		}
		Order o = orders.get(String.valueOf(p.get("orderid")));
		if (o == null || !o.merid.equals(p.get("merid"))) {
			return error("3001", "订单不存在");
		}
		String orderid = p.get("orderid");
		Map<String, Object> a = error("0000", "成功");
		if (path.equals("quickPayment")) {
			if (!"1".equals(p.get("cardtype")) && !"2".equals(p.get("cardtype"))) {
				return error("2000", "卡类型有误");
			}
			a.put("orderid", newId("KJ", o));
		} else if (path.equals("debitPhonecode") || path.equals("creditPhonecode")) {
			String wrong = checkCard(p, path.equals("creditPhonecode"));
			if (wrong != null) {
				return error(wrong.substring(0, 4), wrong.substring(4));
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(orderid, code);
			// This stub sends no SMS: it only prints the code to standard output and keeps it for
			// smsCode, where a real payment server would text it to the phone given.
			System.out.println("[payserver] 短信 " + p.get("phone") + ": 订单" + orderid + "的验证码 " + code);
			a.put("message", "验证码已发送");
			a.put("orderid", orderid);
			a.put("bankname", bankName(p.get("cardno")));
		} else if (path.equals("bankPayment")) {
			if (!String.valueOf(p.get("code")).equals(codes.get(orderid))) {
				return error("3002", "验证码错误");
			}
			if (!o.paid) {
				return error("3003", "支付失败,银行扣款未成功");
			}
			a.put("message", "支付成功");
		} else if (path.equals("playNumber") || path.equals("rechargeNumber")) {
			if (!md5("merid=" + o.merid + "&paymoney=" + o.paymoney + md5keys.get(o.merid)).equals(p.get("sign"))) {
				return error("4001", "签名错误");
			}
			boolean game = path.equals("playNumber");
			a.put(game ? "gamecardtype" : "phonecardmoney", cards(game ? GAME_CARDS : PHONE_CARDS, o.money));
		} else if (path.equals("scanCodePayment")) {
			String type = String.valueOf(p.get("type"));
			if (!type.matches("[5-8]")) {
				return error("5001", "扫码类型有误");
			}
			String id = newId("SM", o);
			a.put("message", base + "qr/" + id + "-" + type + ".png");
			a.put("orderid", id);
			a.put("apikey", md5(id + md5keys.get(o.merid)));
			a.put("notifyurl", base + "notify");
			a.put("mchId", o.merid);
			a.put("appid", "valnoza" + type);
		} else if (path.equals("serviceProtocol")) {
			if (!"1".equals(p.get("protocol")) && !"2".equals(p.get("protocol"))) {
				return error("6001", "协议类型有误");
			}
			a.put("url", base + ("2".equals(p.get("protocol")) ? "page/help" : "page/agreement") + "?paychannel="
					+ p.get("paychannel"));
		} else {
			// getWxOrAliResult: "4" 已支付, "1" 待支付
			a.put("orderid", orderid);
			a.put("state", o.paid ? "4" : "1");
		}
		return a;
	}

	private Map<String, Object> verification(Map<String, String> p) {
		String merid = p.get("merid"), orderid = p.get("orderid"), paymoney = p.get("paymoney");
		String productname = p.get("productname");
		if (isEmpty(merid) || isEmpty(orderid) || isEmpty(paymoney) || isEmpty(productname)) {
			return error("1001", "订单信息不全");
		}
		Order o = new Order();
		try {
			o.money = Double.parseDouble(paymoney);
		} catch (NumberFormatException e) {
			o.money = 0;
		}
		if (!(o.money > 0)) {
			return error("1002", "支付金额有误");
		}
		o.merid = merid;
		o.paymoney = paymoney;
		orders.putIfAbsent(orderid, o);
		if (!md5keys.containsKey(merid)) {
			md5keys.put(merid, md5(merid + random.nextLong()).substring(0, 16));
		}
		Map<String, Object> a = error("0000", "验证通过");
		a.put("orderid", orderid);
		a.put("paymoney", paymoney);
		a.put("md5key", md5keys.get(merid));
		Map<String, String> merinfo = new LinkedHashMap<String, String>();
		merinfo.put("merid", merid);
		merinfo.put("productname", productname);
		a.put("merinfo", merinfo);
		List<Map<String, String>> channels = new ArrayList<Map<String, String>>();
		for (String channel : CHANNELS) {
			Map<String, String> c = new HashMap<String, String>();
			c.put("paychannel", channel);
			channels.add(c);
		}
		a.put("paychannelinfo", channels);
		return a;
	}

	// 出错的字段: 错误码(4位)加提示, 都对时 null
	private static String checkCard(Map<String, String> p, boolean credit) {
		if (!String.valueOf(p.get("cardno")).matches("\\d{16,19}")) {
			return "2001银行卡号有误";
		}
		if (!String.valueOf(p.get("idcard")).matches("\\d{17}[\\dXx]")) {
			return "2002身份证号有误";
		}
		if (isEmpty(p.get("name"))) {
			return "2003持卡人姓名不能为空";
		}
		if (!String.valueOf(p.get("phone")).matches("1\\d{10}")) {
			return "2004手机号有误";
		}
		if (credit && !String.valueOf(p.get("validthru")).matches("(0[1-9]|1[0-2])\\d\\d")) {
			return "2005信用卡有效期有误";
		}
		if (credit && !String.valueOf(p.get("cvv2")).matches("\\d{3}")) {
			return "2006CVV2有误";
		}
		return null;
	}

	private static String bankName(String cardno) {
		for (String[] bank : BANKS) {
			if (cardno.startsWith(bank[0])) {
				return bank[1];
			}
		}
		return "银联卡";
	}

	// 面值不小于支付金额的卡才能支付
	private static List<Map<String, Object>> cards(Object[][] table, double money) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object[] row : table) {
			for (int i = 1; i < row.length; i++) {
				if ((Integer) row[i] >= money) {
					Map<String, Object> card = new LinkedHashMap<String, Object>();
					card.put("stockname", row[0]);
					card.put("quotavalue", row[i]);
					list.add(card);
				}
			}
		}
		return list;
	}

	private String newId(String prefix, Order o) {
		String id = prefix + seq.incrementAndGet();
		orders.put(id, o);
		return id;
	}

	// 占位二维码: 一块纯色方图; "6" 聚合页中间的图 500x500, 其余 300x300
	private static byte[] qr(String type) throws IOException {
		int size = "6".equals(type) ? 500 : 300;
		int rgb = "7".equals(type) ? 0x1AAD19 : "8".equals(type) ? 0x1677FF : "6".equals(type) ? 0x333333 : 0xEEEEEE;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String page(boolean help, String query) {
		String channel = "";
		for (int i = 0; i < CHANNELS.length; i++) {
			if (query != null && query.equals("paychannel=" + CHANNELS[i])) {
				channel = CHANNEL_NAMES[i];
			}
		}
		return "<html><head><meta charset=\"utf-8\"></head><body>" + (help
				? "<h3>帮助中心</h3><p>" + channel + ": 选择支付方式, 按页面提示完成支付; 支付结果以商户通知为准.</p>"
				: "<h3>支付协议</h3><p>您使用快捷支付即同意由发卡银行按本次订单金额扣款, 卡信息仅用于本次支付.</p>")
				+ "</body></html>";
	}

	private static Map<String, Object> error(String code, String message) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("code", code);
		a.put("message", message);
		return a;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 单独运行: java payserver.PayServer [端口, 默认 8081] */
	public static void main(String[] args) throws IOException {
		PayServer server = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("[payserver] http://127.0.0.1:" + server.getPort() + "/");
	}
}
