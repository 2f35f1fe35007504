package standin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvodex.ApiConfig;
import com.pelvodex.CryptoUtil;
import com.pelvodex.ParamCipher;
import com.pelvodex.PasswordHasher;
import com.pelvodex.StringEncoder;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform's own HTTP server (accounts, sign-in, user center, payment orders), which cannot be had.
 * One small server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers the SDK's requests by path and by the
 * {@code a} parameter (form body first, then query), in the shapes the SDK's code reads.
 * It keeps in memory what it was told (accounts, passwords, issued codes, bound phone/e-mail, real names, orders), so
 * wrong passwords and codes are refused. No database, no SMS (issued codes are read with {@link #codeFor}), no money:
 * an order is paid only when a test calls {@link #markPaid} (or it is paid with the stand-in's own coins/vouchers).
 * Paths follow com.pelvodex.ApiConfig and PaymentServerInterface.
 */
public class PlatformServer {

	/** Path of the domain-discovery call (ApiConfig.SDKDOMAIN_API). */
	public static final String SDKDOMAIN_PATH = "/api/other/sdkdomain";
	/** Path of the download engine's anti-hijack host list (ApiConfig.IPLIST_URL). */
	public static final String IPLIST_PATH = "/v18/iplist_for_hijacking.txt";

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** One request: path, action, form body and query. */
	static final class Req {
		String path, a;
		final Map<String, String> form = new LinkedHashMap<>(), query = new LinkedHashMap<>();

		String p(String k) {
			String v = form.get(k);
			return v != null ? v : query.get(k);
		}

		String p(String k, String def) {
			String v = p(k);
			return v == null || v.isEmpty() || "null".equals(v) ? def : v;
		}
	}

	static final class Account {
		String uid, name, pass = "", phone = "", email = "", realName = "", idCard = "", pi = "", session = "", token = "";
		String userType = "normal";
		long lastLogin;
		double coin;
		int voucher;
		boolean idModified;
		final List<Map<String, Object>> voucherGrants = new ArrayList<>(), voucherUses = new ArrayList<>();
	}

	static final class Order {
		String id, uid, payType, product, desc, coupon;
		double money;
		boolean paid;
		long created = System.currentTimeMillis();
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final Map<String, Handler> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService pool;
	private String base;

	// what the server was told
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>(); // phone or e-mail -> issued code
	private final Set<String> phoneVerifiedUids = new HashSet<>(); // may log in by uid (picked after a code login)
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Double> cards = new LinkedHashMap<>(); // card pass -> coin value
	private final Map<String, String> cardCodes = new HashMap<>(); // code pass -> card_type + "/" + uid
	private final Map<String, int[]> coupons = new LinkedHashMap<>(); // coupon id -> {value, used}
	private final Map<String, String> couponOwner = new HashMap<>();
	private final List<Map<String, Object>> gifts = new ArrayList<>(), events = new ArrayList<>(), faqs = new ArrayList<>();
	private final List<Map<String, Object>> openServices = new ArrayList<>(), saleGames = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>(), calls = new ArrayList<>();
	private int nextUid = 10001, nextOrder = 1, nextCoupon = 1;
	private String currentUid;
	private String rsaPrivate, rsaPublic;

	// test settings
	private String maintenanceTitle, maintenanceMessage, noticeContent, noticeUrl;
	private byte[] updateApk;
	private final Map<String, byte[]> gameApks = new HashMap<>(); // apkid -> APK served at a gift's downurl
	private boolean updateForced, forceRealName;
	private String payChannels = "0,10,43";
	private double coinRate = 1;
	private boolean payPassSet, payStatusEmpty;
	private String saleMoney;

	public PlatformServer() {
		Map<String, Handler> m = routes;
		String user = "/user/index.php", coin = "/", proc = "/index.php";
		// start-up
		m.put("/api/sdkmanage/increment#increment", this::increment);
		m.put(SDKDOMAIN_PATH + "#", this::sdkdomain);
		m.put(IPLIST_PATH + "#", r -> map("iplist", Collections.singletonList(base.substring("http://".length()))));
		m.put(user + "#statistical", r -> map("status", "1"));
		m.put(user + "#upstatistical", r -> map("status", "1"));
		m.put(user + "#gamenotice", this::gamenotice);
		m.put(user + "#getApkUrl", r -> map("status", "1", "packageInfo", map("bbs_url", base + "/web/bbs")));
		// L login
		m.put(user + "#stopGame", this::stopGame);
		m.put("/api/other/privacy#", r -> map("xsta", "1", "data",
				map("privacy_url", base + "/web/privacy", "xieyi_url", base + "/web/xieyi")));
		m.put("/user/login/sendcode#", this::sendLoginCode);
		m.put(user + "#login", this::login);
		m.put("/user/login/accountlist#", this::accountList);
		m.put("/user/login/account#", this::accountLogin);
		m.put("/user/ucenter/forceauth#", r -> account(r.p("uid")) == null ? fail("用户不存在")
				: map("xsta", "1", "data", map("force", forceRealName ? "1" : "0")));
		m.put("/user/ucenter/verification#", this::verification);
		// M account
		m.put(user + "#reg", this::reg);
		m.put(user + "#randreg", this::randreg);
		m.put(user + "#loginout", this::loginout);
		m.put(user + "#manage", this::completeInfo);
		m.put(user + "#stapayleave", r -> map("status", "1"));
		m.put(proc + "#mumayiurls", r -> map("pay", base + "/web/charge", "wapUserCenter", base + "/web/ucenter"));
		m.put(proc + "#question", r -> map("status", "1", "result", faqs));
		m.put(proc + "#aboutus", r -> map("status", "1", "result", list(map("title", "服务", "content", base),
				map("title", "注册用户", "content", String.valueOf(accounts.size())))));
		m.put(proc + "#sdkFeedback", this::sdkFeedback);
		m.put(proc + "#sendPhoneVerifyCode", this::sendPhoneVerifyCode);
		m.put(proc + "#bindphone", r -> bindPhone(r, true));
		m.put(proc + "#unBindPhone", r -> bindPhone(r, false));
		m.put(proc + "#getchargelist", this::chargeList);
		m.put(proc + "#getpaylist", this::payList);
		// N user center (xsta/data/message)
		m.put("/user/ucenter/userinfo#", this::userinfo);
		m.put("/user/ucenter/passwdManage#", this::passwdManage);
		m.put("/user/ucenter/sendPhoneVerCode#", this::sendUserPhoneCode);
		m.put("/user/ucenter/checkVercode#", this::checkUserPhoneCode);
		m.put("/user/game/giftpack#", this::giftpack);
		m.put("/user/game/giftpackdetail#", this::giftpackDetail);
		m.put("/user/game/gbreport#", this::gbreport);
		m.put("/user/game/eventlist#", this::eventlist);
		// Q old float window (WindowActivity, GiftBagDetailsActivity) and pay-result screen
		m.put("/user/game/gameinfolist#", this::gameInfoList);
		m.put("/user/game/amountreport#", this::amountReport);
		m.put("/user/game/giftbagdetails#", this::giftbagDetails);
		m.put("/user/game/startservice#", r -> map("xsta", 1, "message", "", "list", openServices));
		m.put("/payment/pelvodex/salegames.php#", r -> saleGames);
		m.put("/user/game/boutique#goodgame", this::boutique);
		// E e-mail binding (status/info)
		m.put("/user/ucenter/sendemailcode#", r -> sendEmailCode(r, false));
		m.put("/user/ucenter/sendunbindcode#", r -> sendEmailCode(r, true));
		m.put("/user/ucenter/verifybindcode#", this::verifyBindCode);
		m.put("/user/ucenter/bindemail#", r -> bindEmail(r, true));
		m.put("/user/ucenter/unbindemail#", r -> bindEmail(r, false));
		// P payment
		String pay = "/payment/";
		m.put(pay + "common/paytype.php#", r -> map("status", "1", "pay_channel", payChannels));
		m.put(pay + "promote/couponlist#", this::couponList);
		m.put(pay + "promote/usecoupon#", this::useCoupon);
		m.put(pay + "common/payinfo.php#", r -> saleMoney == null ? map("status", "0", "paycid", "0", "message", "无优惠")
				: map("status", 1, "paycid", "7", "bid", "3", "bname", "客服小蚂蚁", "qq", "800000", "phone", "4000000000",
						"wechat", "mmykf", "salemoney", saleMoney));
		m.put(pay + "common/userbindphone.php#", r -> {
			Account u = account(r.p("uid"));
			return map("status", u != null && !u.phone.isEmpty() ? "1" : "0");
		});
		m.put(pay + "common/bindinfo.php#", r -> {
			Account u = account(currentUid);
			return map("status", "1", "isbind", u != null && !u.phone.isEmpty() ? "1" : "0");
		});
		m.put(pay + "alipay_xxtt/get_order_v2.php#", r -> order(r, "0"));
		m.put(pay + "alipay/get_order.php#", this::alipayOrder);
		m.put(pay + "wechat/get_order.php#", r -> order(r, "10"));
		m.put(pay + "wechat_qr/get_order.php#", r -> order(r, "10qr"));
		m.put(pay + "chinapay/get_order.php#", r -> order(r, "8"));
		m.put(pay + "payeco2/get_order.php#", r -> order(r, "13"));
		m.put(pay + "payeco/get_order.php#", r -> order(r, "5"));
		m.put(pay + "19pay/get_order.php#", r -> order(r, "4"));
		m.put(pay + "jnet/get_order.php#", r -> order(r, "12"));
		m.put(pay + "mo9_new/get_order.php#", r -> order(r, "14"));
		for (String ch : new String[] { "alipay", "wechat", "chinapay", "payeco2", "payeco", "19pay", "jnet", "mo9_new" }) {
			m.put(pay + ch + "/return_data.php#", this::payStatus);
		}
		m.put(pay + "voucher/balance.php#", this::voucherBalance);
		m.put(pay + "voucher/detail.php#", r -> voucherList(r, true));
		m.put(pay + "voucher/record.php#", r -> voucherList(r, false));
		m.put(pay + "voucher/get_order.php#", this::voucherPay);
		m.put(pay + "mycard/codelist.php#", this::codeList);
		m.put(pay + "mycard/pay.php#", r -> map("status", cards.containsKey(r.p("cardpass", "")) ? "1" : "0"));
		m.put("/pgworder/orderdirect.do#", this::cardGateway);
		// coins (PELVODEX_PAY_MAYI_COIN_MAIN_URL = "/?s=Index/processcoin")
		m.put(coin + "#getmycoin", r -> {
			Account u = account(r.p("uid"));
			return u == null ? map("status", "0", "message", "用户不存在") : map("status", "1", "coin", u.coin);
		});
		m.put(coin + "#getmyorder", this::coinOrder);
		m.put(coin + "#usemycoin", this::useCoin);
		m.put(coin + "#confirmpay", this::confirmCoinPay);
		m.put(coin + "#", this::encryptedOrDomains);
	}

	// ------------------------------------------------------------------ life cycle and test API

	/** Binds 127.0.0.1 on a free port and starts serving. */
	public PlatformServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "platform-standin");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
		base = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
		return this;
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** Writes this server's address into the app's domain preferences (file payment_perference) and reloads ApiConfig. */
	public void pointAppAt(Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PaymentSharedPerferenceUtil.PAYMENT_PERFERENCE,
				Context.MODE_PRIVATE).edit();
		for (String k : new String[] { "pay_domain", "payapi_domain", "u_domain", "m_domain" }) {
			e.putString(k, base);
		}
		e.putString("spare_sdkdomain_api_one", base + SDKDOMAIN_PATH);
		e.putString("spare_sdkdomain_api", base + SDKDOMAIN_PATH);
		e.putString("iplist_url", base + IPLIST_PATH);
		e.commit();
		ApiConfig.init(context);
	}

	/** The last code issued for a phone number or e-mail address (null if none). */
	public synchronized String codeFor(String phoneOrEmail) {
		return codes.get(phoneOrEmail);
	}

	/** Registers an account as the platform would (for test set-up); returns its uid. */
	public synchronized String addAccount(String name, String password, String phone) {
		Account u = newAccount(name, password);
		u.phone = phone == null ? "" : phone;
		return u.uid;
	}

	/** uid of the account with this name, or null. */
	public synchronized String uidOf(String name) {
		Account u = byName(name);
		return u == null ? null : u.uid;
	}

	/** Marks the account real-name verified (as if it had passed verification). */
	public synchronized void setRealName(String uid, String realName, String idCard) {
		Account u = account(uid);
		u.realName = realName;
		u.idCard = idCard;
		u.pi = "pi" + u.uid;
	}

	/** Phone/e-mail/real-name state of an account: keys uid, name, phone, email, realName, idCard, coin, voucher. */
	public synchronized Map<String, Object> accountInfo(String uid) {
		Account u = account(uid);
		return u == null ? null : map("uid", u.uid, "name", u.name, "phone", u.phone, "email", u.email,
				"realName", u.realName, "idCard", u.idCard, "coin", u.coin, "voucher", u.voucher);
	}

	/** Marks an order paid; returns false if there is no such order. */
	public synchronized boolean markPaid(String orderId) {
		Order o = orders.get(orderId);
		if (o == null) {
			return false;
		}
		o.paid = true;
		return true;
	}

	public synchronized boolean isPaid(String orderId) {
		Order o = orders.get(orderId);
		return o != null && o.paid;
	}

	/** Ids of the orders created so far, oldest first. */
	public synchronized List<String> orderIds() {
		return new ArrayList<>(orders.keySet());
	}

	/** Order fields: id, uid, payType, product, money, coupon, paid. */
	public synchronized Map<String, Object> order(String orderId) {
		Order o = orders.get(orderId);
		return o == null ? null : map("id", o.id, "uid", o.uid, "payType", o.payType, "product", o.product,
				"money", o.money, "coupon", o.coupon, "paid", o.paid);
	}

	/** Maintenance notice (xsta 33 to the device call); null title clears it. */
	public synchronized void setMaintenance(String title, String message) {
		maintenanceTitle = title;
		maintenanceMessage = message;
	}

	/** Update answer: is_update 1 with an APK this server serves at baseUrl()/apk/update.apk; null clears it. */
	public synchronized void setUpdate(byte[] apk, boolean forced) {
		updateApk = apk;
		updateForced = forced;
	}

	/** Announcement (a=gamenotice); null url clears it. */
	public synchronized void setAnnouncement(String content, String url) {
		noticeContent = content;
		noticeUrl = url;
	}

	/** Whether forceauth answers force=1 (real-name verification cannot be skipped). */
	public synchronized void setForceRealName(boolean force) {
		forceRealName = force;
	}

	/** The pay_channel codes offered (e.g. "0,10,43": Alipay, WeChat, voucher). */
	public synchronized void setPayChannels(String channels) {
		payChannels = channels;
	}

	/** Whether the pay-status calls (return_data.php) answer an empty body, as a server hiccup would. */
	public synchronized void setPayStatusEmpty(boolean empty) {
		payStatusEmpty = empty;
	}

	public synchronized void grantVoucher(String uid, int amount) {
		Account u = account(uid);
		u.voucher += amount;
		u.voucherGrants.add(map("balance", String.valueOf(amount), "amount", String.valueOf(amount),
				"voucher_number", "V" + u.uid + "-" + u.voucherGrants.size(), "expire_time", day(30), "lastdays", "30"));
	}

	/** Whether coin orders (getmyorder) answer that the user has set a pay password. */
	public synchronized void setPayPassSet(boolean set) {
		payPassSet = set;
	}

	/** Discount price with a customer-service card (payinfo status 1); null = no discount. */
	public synchronized void setDiscount(String salemoney) {
		saleMoney = salemoney;
	}

	public synchronized void addCoin(String uid, double coin) {
		account(uid).coin += coin;
	}

	/** A 蚂蚁卡 the server knows: redeeming its pass adds the coins once. */
	public synchronized void addCard(String cardPass, double coin) {
		cards.put(cardPass, coin);
	}

	/** A 首充码 (card_type 1) or 续充码 (2) held by a user: listed for that user and type, redeemed as a card. */
	public synchronized void addCode(String uid, String cardType, String cardPass, double coin) {
		cards.put(cardPass, coin);
		cardCodes.put(cardPass, cardType + "/" + uid);
	}

	/** A 满减 coupon for a user; returns its id. */
	public synchronized String addCoupon(String uid, int value) {
		String id = String.valueOf(nextCoupon++);
		coupons.put(id, new int[] { value, 0 });
		couponOwner.put(id, uid);
		return id;
	}

	/** The APK of a gift's game (apkid), served at the gift list's downurl (baseUrl()/web/download/apkid.apk). */
	public synchronized void setGameApk(String apkid, byte[] apk) {
		gameApks.put(apkid, apk);
	}

	/** Ends the account's session on the platform's side (as a login elsewhere would): its logout is then refused. */
	public synchronized void endSession(String uid) {
		Account u = account(uid);
		u.session = "";
		u.token = "";
	}

	/** A paid order of the user made the given number of days ago (charge records; pay type "43" also spends
	 * vouchers: a usage record); returns its id. */
	public synchronized String addPaidOrder(String uid, double money, String payType, int daysAgo) {
		Order o = new Order();
		o.id = "T" + (nextOrder++);
		o.uid = uid;
		o.payType = payType;
		o.money = money;
		o.paid = true;
		o.created = System.currentTimeMillis() - daysAgo * 86400000L;
		o.product = "道具" + o.id;
		orders.put(o.id, o);
		Account u = account(uid);
		if ("43".equals(payType) && u != null) { // paid with vouchers: a usage record
			u.voucher -= (int) Math.ceil(money);
			u.voucherUses.add(map("consume", money(money), "productname", o.product, "voucher_number", o.id,
					"created", day(-daysAgo)));
		}
		return o.id;
	}

	public synchronized void addFaq(String q, String a) {
		faqs.add(map("q", q, "a", a));
	}

	/** A game gift (N5/N6); returns the gift id (gbid). */
	public synchronized String addGift(String apkid, String apkname, String apkpackage, String giftname, String code) {
		String gbid = String.valueOf(gifts.size() + 1);
		gifts.add(map("apkid", apkid, "apkname", apkname, "apkpackage", apkpackage, "gbid", gbid, "giftname", giftname,
				"code", code, "taken", new HashSet<String>()));
		return gbid;
	}

	/** A server of the game opening (Q4 startservice). */
	public synchronized void addOpenService(String name, String time) {
		openServices.add(map("name", name, "time", time));
	}

	/** A game the pay-result screen (Q7 salegames.php) and the boutique list (Q5) offer. */
	public synchronized void addSaleGame(String name, String packageName) {
		saleGames.add(map("softID", saleGames.size() + 1, "appName", name, "softPack", packageName,
				"appIconUrl", base + "/web/icon", "appUrl", base + "/web/download/" + packageName,
				"appIntroduction", name, "appSize", "10M"));
	}

	public synchronized void addEvent(String apkid, String title, String detailUrl) {
		events.add(map("id", String.valueOf(events.size() + 1), "apkid", apkid, "apkicon", base + "/web/icon",
				"title", title, "period", day(0) + "~" + day(30), "detail_url", detailUrl));
	}

	/** Feedback received, as "uid|contact kind:contact|text" (kind qq, phone or email). */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Requests answered so far, as "path a". */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	// ------------------------------------------------------------------ transport

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			parse(ex.getRequestURI().getRawQuery(), r.query);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.form);
			r.a = r.p("a", "");
			Object res;
			synchronized (this) {
				calls.add(r.path + " " + r.a);
				if (r.path.startsWith("/apk/") && updateApk != null) {
					res = updateApk;
				} else if (r.path.startsWith("/web/download/") && r.path.endsWith(".apk")
						&& gameApks.containsKey(r.path.substring(14, r.path.length() - 4))) {
					res = gameApks.get(r.path.substring(14, r.path.length() - 4));
				} else if (r.path.equals("/web/avatar") || r.path.equals("/web/icon")) {
					res = image(r.path.equals("/web/avatar") ? 0x3A8EE6 : 0xE67E22);
					type = "image/png";
				} else if (r.path.startsWith("/web/")) {
					res = "<html><body><h1>" + r.path.substring(5) + "</h1></body></html>";
					type = "text/html; charset=utf-8";
				} else {
					Handler h = routes.get(r.path + "#" + r.a);
					if (h == null) {
						h = routes.get(r.path + "#");
					}
					res = h == null ? null : h.handle(r);
				}
			}
			if (res == null) {
				code = 404;
				out = ("no such call: " + r.path + " a=" + r.a).getBytes(StandardCharsets.UTF_8);
			} else if (res instanceof byte[]) {
				out = (byte[]) res;
				if (!type.startsWith("image")) {
					type = "application/vnd.android.package-archive";
				}
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range != null && range.matches("bytes=\\d+-\\d*")) {
					String[] se = range.substring(6).split("-", -1);
					int from = Integer.parseInt(se[0]), to = se[1].isEmpty() ? out.length - 1 : Integer.parseInt(se[1]);
					to = Math.min(to, out.length - 1);
					if (from <= to) {
						ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
						out = java.util.Arrays.copyOfRange(out, from, to + 1);
						code = 206;
					}
				}
			} else if (res instanceof String) {
				out = ((String) res).getBytes(StandardCharsets.UTF_8);
				if (((String) res).startsWith("<xml")) {
					type = "text/xml; charset=utf-8";
				}
			} else {
				out = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
			ex.sendResponseHeaders(code, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	// ------------------------------------------------------------------ start-up

	private Object increment(Req r) throws Exception {
		Map<String, Object> data = map("coin_rate", coinRate, "is_update", "0");
		if (updateApk != null) {
			data.put("is_update", "1");
			data.put("apksize", String.valueOf(updateApk.length));
			data.put("url", base + "/apk/update.apk");
			data.put("update_type", updateForced ? "1" : "0");
			data.put("increment", map("increment_filemd5", md5(updateApk)));
		}
		return map("xsta", "1", "data", data);
	}

	private Object sdkdomain(Req r) {
		return map("xsta", 1, "message", "", "data", map("spare_sdkdomain_api", base + SDKDOMAIN_PATH,
				"api_domain_info", map("pay_domain", base, "payapi_domain", base, "u_domain", base, "m_domain", base)));
	}

	private Object gamenotice(Req r) {
		return noticeUrl == null ? map("status", "0", "notice_content", "", "notice_url", "")
				: map("status", "1", "notice_content", noticeContent, "notice_url", noticeUrl);
	}

	private Object stopGame(Req r) {
		return maintenanceTitle == null ? map("xsta", "1", "message", "", "title", "")
				: map("xsta", "33", "title", maintenanceTitle, "message", maintenanceMessage);
	}

	// ------------------------------------------------------------------ L / M login and accounts

	private Object sendLoginCode(Req r) {
		String phone = r.p("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		issueCode(phone);
		return map("xsta", "1", "message", "验证码已发送");
	}

	@SuppressWarnings("unchecked")
	/** a=login: by phone+code (xcode), by name+hashed password (xpassmd) or by name+plain password (xpass). */
	private Object login(Req r) throws Exception {
		if (r.p("xcode") != null || r.p("xphone") != null) {
			String phone = r.p("xphone", "");
			if (!checkCode(phone, r.p("xcode", ""))) {
				return fail("验证码错误");
			}
			List<Account> bound = byPhone(phone);
			if (bound.size() > 1) {
				for (Account u : bound) {
					phoneVerifiedUids.add(u.uid);
				}
				return map("xsta", "2", "message", "该手机号绑定了多个账号", "phone", phone);
			}
			Account u = bound.isEmpty() ? newAccount(null, "") : bound.get(0);
			u.phone = phone;
			return loggedIn(u, r);
		}
		Account u = byName(r.p("xname", ""));
		if (u == null) {
			return fail("账号不存在");
		}
		String md = r.p("xpassmd");
		boolean ok = md != null ? md.equalsIgnoreCase(PasswordHasher.hash(u.pass)) : u.pass.equals(r.p("xpass", ""));
		if (u.pass.isEmpty() || !ok) {
			return fail("密码错误");
		}
		Map<String, Object> res = loggedIn(u, r);
		if ("2".equals(r.p("cooperation"))) {
			((Map<String, Object>) res.get("xinfo")).put("xpass", u.pass);
		}
		return res;
	}

	private Object accountList(Req r) {
		List<Object> logged = new ArrayList<>(), other = new ArrayList<>();
		for (Account u : byPhone(r.p("xphone", ""))) {
			Map<String, Object> row = map("uid", u.uid, "username", u.name,
					"lastlogintime", u.lastLogin == 0 ? "" : String.valueOf(u.lastLogin / 1000));
			(u.lastLogin > 0 ? logged : other).add(row);
		}
		return map("xsta", 1, "message", "", "xinfo", map("logged_account", logged, "other_account", other));
	}

	private Object accountLogin(Req r) {
		Account u = account(r.p("xuid"));
		if (u == null || !phoneVerifiedUids.contains(u.uid)) {
			return fail("请先用手机验证码登录");
		}
		phoneVerifiedUids.removeAll(uidsOf(byPhone(u.phone)));
		return loggedIn(u, r);
	}

	private Object reg(Req r) {
		String name = r.p("xname", ""), pass = r.p("xpass", "");
		if (!name.matches("[A-Za-z0-9_]{4,20}")) {
			return fail("用户名须为4-20位字母、数字或下划线");
		}
		if (byName(name) != null) {
			return fail("用户名已存在");
		}
		if (pass.length() < 6) {
			return fail("密码至少6位");
		}
		Account u = newAccount(name, pass);
		u.phone = r.p("xphone", "");
		return loggedIn(u, r);
	}

	@SuppressWarnings("unchecked")
	private Object randreg(Req r) {
		StringBuilder pass = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pass.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		}
		Account u = newAccount(null, pass.toString());
		u.userType = "auto";
		Map<String, Object> res = loggedIn(u, r);
		((Map<String, Object>) res.get("xinfo")).put("xpass", u.pass);
		return res;
	}

	private Object loginout(Req r) {
		String s = r.p("xsession", "");
		for (Account u : accounts.values()) {
			if (!s.isEmpty() && s.equals(u.session)) {
				u.session = "";
				u.token = "";
				if (u.uid.equals(currentUid)) {
					currentUid = null;
				}
				return map("xsta", "1", "message", "注销成功");
			}
		}
		return fail("未登录");
	}

	/** a=manage (m=Person): change name / password / phone after checking the old password. */
	private Object completeInfo(Req r) {
		Account u = account(r.p("xuid"));
		if (u == null) {
			return fail("用户不存在");
		}
		String newPass = r.p("xpass", null), name = r.p("xname", null), phone = r.p("xphone", null);
		if (newPass != null && !u.pass.isEmpty() && !u.pass.equals(r.p("xoldpass", ""))) {
			return fail("原密码错误");
		}
		if (name != null && !name.equals(u.name) && byName(name) != null) {
			return fail("用户名已存在");
		}
		if (name != null) {
			u.name = name;
		}
		if (newPass != null) {
			u.pass = newPass;
		}
		if (phone != null) {
			u.phone = phone;
		}
		return map("xsta", "1", "message", "修改成功");
	}

	private Object verification(Req r) throws Exception {
		Account u = account(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		String name = unString(r.p("realname", "")).trim(), id = unString(r.p("idcard", "")).trim();
		if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
			return fail("请填写正确的姓名和身份证号");
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(id.substring(6, 14)));
		birth.add(Calendar.YEAR, 18);
		if (birth.after(Calendar.getInstance())) {
			return fail("您是未成年人，不能进入游戏");
		}
		if (!u.idCard.isEmpty()) {
			u.idModified = true;
		}
		u.realName = name;
		u.idCard = id.toUpperCase(Locale.US);
		u.pi = "pi" + u.uid;
		return map("xsta", "1", "message", "实名认证成功", "data", map("auth_state", "1", "pi", u.pi));
	}

	// ------------------------------------------------------------------ M processcoin user calls

	private Object sdkFeedback(Req r) {
		String text = r.p("，", "");
		if (text.isEmpty()) {
			return map("status", "0", "message", "内容为空");
		}
		String kind = r.p("qq") != null ? "qq" : r.p("phone") != null ? "phone" : "email";
		feedback.add(r.p("uid", "") + "|" + kind + ":" + r.p(kind, "") + "|" + text);
		return map("status", "1");
	}

	private Object sendPhoneVerifyCode(Req r) {
		String phone = r.p("dirt", "");
		if (account(r.p("uid")) == null || !phone.matches("1\\d{10}")) {
			return map("status", "0", "result", "手机号不正确");
		}
		issueCode(phone);
		return map("status", "1", "result", "验证码已发送");
	}

	private Object bindPhone(Req r, boolean bind) throws Exception {
		Account u = account(r.p("uid"));
		String phone = r.p("phone", "");
		if (u == null) {
			return map("status", "0", "result", "用户不存在");
		}
		if (!pwdMatches(u, r.p("pwd", ""))) {
			return map("status", "0", "result", "密码错误");
		}
		if (!bind && !phone.equals(u.phone)) {
			return map("status", "0", "result", "该手机号未绑定");
		}
		if (!checkCode(phone, r.p("vercode", ""))) {
			return map("status", "0", "result", "验证码错误");
		}
		u.phone = bind ? phone : "";
		return map("status", "1", "result", bind ? "绑定成功" : "解绑成功");
	}

	/** The uid's paid orders of the week (type 1) or month, with their mobileinfo. */
	private Object payList(Req r) {
		long from = System.currentTimeMillis() - ("2".equals(r.p("type")) ? 30L : 7L) * 86400000L;
		List<Object> rows = new ArrayList<>();
		List<Order> paid = new ArrayList<>(orders.values());
		Collections.reverse(paid);
		for (Order o : paid) {
			if (o.paid && o.uid.equals(r.p("uid")) && o.created >= from) {
				String[] t = new SimpleDateFormat("yyyy MM dd HH:mm", Locale.US).format(new Date(o.created)).split(" ");
				rows.add(map("YEAR", t[0], "MONTH", t[1], "DAY", t[2], "TIME", t[3], "orderid", o.id,
						"mobileinfo", map("money", money(o.money), "productName", o.product)));
			}
		}
		int start = intOf(r.p("start"), 0), n = intOf(r.p("offset"), 10);
		List<Object> page = rows.subList(Math.min(start, rows.size()), Math.min(start + n, rows.size()));
		return map("status", page.isEmpty() ? "0" : "1", "result", new ArrayList<>(page));
	}

	private Object chargeList(Req r) {
		long from = System.currentTimeMillis() - ("2".equals(r.p("type")) ? 30L : 7L) * 86400000L;
		List<Object> rows = new ArrayList<>();
		List<Order> paid = new ArrayList<>(orders.values());
		Collections.reverse(paid);
		for (Order o : paid) {
			if (o.paid && o.uid.equals(r.p("uid")) && o.created >= from) {
				String[] t = new SimpleDateFormat("yyyy MM dd HH:mm", Locale.US).format(new Date(o.created)).split(" ");
				rows.add(map("YEAR", t[0], "MONTH", t[1], "DAY", t[2], "TIME", t[3], "money", money(o.money),
						"orderid", o.id, "payname", payName(o.payType)));
			}
		}
		int start = intOf(r.p("start"), 0), n = intOf(r.p("offset"), 10);
		List<Object> page = rows.subList(Math.min(start, rows.size()), Math.min(start + n, rows.size()));
		return map("status", page.isEmpty() ? "0" : "1", "result", new ArrayList<>(page));
	}

	// ------------------------------------------------------------------ N user center

	private Object userinfo(Req r) {
		Account u = account(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		return map("xsta", "1", "message", "", "data", map("uid", u.uid, "username", u.name, "email", u.email,
				"phone", u.phone, "isAuthenticated", String.valueOf(!u.realName.isEmpty()), "cname", u.realName,
				"cidentity", u.idCard, "is_tourist", "0", "pi", u.pi, "auth_state", u.realName.isEmpty() ? "0" : "1",
				"is_modified", u.idModified ? "1" : "0"));
	}

	private Object passwdManage(Req r) throws Exception {
		JsonObject info = JsonParser.parseString(unString(r.p("info", "{}"))).getAsJsonObject();
		Account u = account(str(info, "xuid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.pass.isEmpty() && !u.pass.equals(str(info, "xoldpass"))) {
			return fail("原密码错误");
		}
		if (str(info, "xpass").length() < 6) {
			return fail("新密码至少6位");
		}
		u.pass = str(info, "xpass");
		return map("xsta", "1", "message", "密码修改成功");
	}

	private Object sendUserPhoneCode(Req r) {
		Account u = account(r.p("uid"));
		String phone = r.p("dirt", u == null ? "" : u.phone);
		if (u == null || phone.isEmpty()) {
			return fail("未绑定手机");
		}
		issueCode(phone);
		return map("xsta", "1", "message", "验证码已发送", "data", map());
	}

	private Object checkUserPhoneCode(Req r) {
		Account u = account(r.p("uid"));
		if (u == null || !checkCode(u.phone, r.p("code", ""))) {
			return fail("验证码错误");
		}
		return map("xsta", "1", "message", "验证成功", "data", map());
	}

	private Object giftpack(Req r) {
		String search = r.p("search_content", "");
		Map<String, Map<String, Object>> games = new LinkedHashMap<>();
		for (Map<String, Object> g : gifts) {
			String apkid = (String) g.get("apkid");
			if (!search.isEmpty() && !((String) g.get("apkname")).contains(search)) {
				continue;
			}
			Map<String, Object> row = games.get(apkid);
			if (row == null) {
				row = map("apkid", apkid, "apkicon", base + "/web/icon", "apkname", g.get("apkname"),
						"apkpackage", g.get("apkpackage"), "status", "1", "gift_nums", 0, "buttion_txt", "领取",
						"downurl", base + "/web/download/" + apkid + ".apk");
				games.put(apkid, row);
			}
			row.put("gift_nums", (Integer) row.get("gift_nums") + 1);
		}
		return map("xsta", "1", "message", "", "data", page(new ArrayList<Object>(games.values()), r.p("page"), r.p("pagesize")));
	}

	private Object giftpackDetail(Req r) {
		List<Object> list = new ArrayList<>();
		String name = "";
		for (Map<String, Object> g : gifts) {
			if (g.get("apkid").equals(r.p("apkid"))) {
				name = (String) g.get("apkname");
				boolean taken = ((Set<?>) g.get("taken")).contains(currentUid);
				list.add(map("gbid", g.get("gbid"), "giftname", g.get("giftname"), "desc", g.get("giftname"),
						"lowertime", day(30), "type", "1", "code_id", g.get("gbid"), "code", g.get("code"),
						"status", taken ? "2" : "1")); // as GameGiftBean: 1 can get, 2 taken; the code comes with its code_id
			}
		}
		return list.isEmpty() ? fail("没有礼包")
				: map("xsta", "1", "message", "", "data", map("apkid", r.p("apkid"), "apkicon", base + "/web/icon",
						"apkname", name, "list", list));
	}

	@SuppressWarnings("unchecked")
	private Object gbreport(Req r) {
		for (Map<String, Object> g : gifts) {
			if (g.get("gbid").equals(r.p("gbid")) && g.get("apkid").equals(r.p("apkid"))) {
				if (currentUid == null) {
					return fail("请先登录");
				}
				((Set<String>) g.get("taken")).add(currentUid);
				return map("xsta", "1", "message", "领取成功", "data", map("code", g.get("code")));
			}
		}
		return fail("礼包不存在");
	}

	/** Q1: the gifts of the game (appkey) with whether this uid took each (a taken one with the code it took). */
	@SuppressWarnings("unchecked")
	private Object gameInfoList(Req r) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : gifts) {
			if (g.get("apkid").equals(r.p("appkey"))) {
				Set<String> taken = (Set<String>) g.get("taken");
				list.add(map("gbid", g.get("gbid"), "gbcodeid", taken.contains(r.p("uid")) ? g.get("code") : g.get("gbid"), "name", g.get("giftname"),
						"desc", g.get("giftname"), "endtime", day(30), "num", String.valueOf(100 - taken.size()),
						"status", taken.contains(r.p("uid")) ? 1 : 0));
			}
		}
		return map("xsta", 1, "message", "", "gameList", list);
	}

	/** Q5: a page of the boutique list, the games a test put on the stand-in (addSaleGame). */
	private Object boutique(Req r) {
		List<Object> apps = new ArrayList<>();
		for (Map<String, Object> g : saleGames) {
			apps.add(map("id", g.get("softID"), "title", g.get("appName"), "packagename", g.get("softPack"),
					"icon", g.get("appIconUrl"), "downurl", g.get("appUrl"), "recommend", g.get("appIntroduction"),
					"softsize", "0", "downnum", 0));
		}
		List<Object> page = page(apps, r.p("page"), r.p("pagesize"));
		return map("status", page.isEmpty() ? "0" : "1", "applist", page);
	}

	/** Q2: a uid takes a gift's code (status 0), or is shown the code it took before (status 1). */
	@SuppressWarnings("unchecked")
	private Object amountReport(Req r) {
		Account u = account(r.p("uid"));
		for (Map<String, Object> g : gifts) {
			if (u != null && g.get("gbid").equals(r.p("gbid")) && g.get("apkid").equals(r.p("appkey"))) {
				boolean had = !((Set<String>) g.get("taken")).add(u.uid);
				return map("status", had ? 1 : 0, "message", had ? "您已领取过礼包码" : "领取成功", "code", g.get("code"));
			}
		}
		return map("status", -1, "message", u == null ? "用户不存在" : "礼包不存在", "code", "");
	}

	/** Q3: one gift of the game, as the uid sees it. */
	@SuppressWarnings("unchecked")
	private Object giftbagDetails(Req r) {
		for (Map<String, Object> g : gifts) {
			if (g.get("gbid").equals(r.p("gbid")) && g.get("apkid").equals(r.p("appkey"))) {
				Set<String> taken = (Set<String>) g.get("taken");
				boolean mine = taken.contains(r.p("uid"));
				return map("xsta", 1, "message", "", "list", map("icon", base + "/web/icon", "name", g.get("giftname"),
						"event", g.get("apkname"), "rate", (100 - taken.size()) + "%", "desc", g.get("giftname"),
						"condition", "登录游戏即可领取", "date", day(0) + "~" + day(30), "receiveState", mine ? "1" : "0",
						"code", mine ? g.get("code") : ""));
			}
		}
		return fail("礼包不存在");
	}

	private Object eventlist(Req r) {
		String search = r.p("search_content", "");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> e : events) {
			if (search.isEmpty() || ((String) e.get("title")).contains(search)) {
				list.add(e);
			}
		}
		return map("xsta", "1", "message", "", "data", map("list", page(list, r.p("page"), r.p("size"))));
	}

	// ------------------------------------------------------------------ E e-mail binding

	private Object sendEmailCode(Req r, boolean bindOrUnbind) throws Exception {
		Account u = account(r.p("uid"));
		String email = r.p("dirt", "");
		if (u == null || !pwdMatches(u, r.p("pwd", ""))) {
			return map("status", 0, "info", "身份验证失败");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return map("status", 0, "info", "邮箱格式不正确");
		}
		if (bindOrUnbind && "2".equals(r.p("bindtype")) && !email.equals(u.email)) {
			return map("status", 0, "info", "该邮箱未绑定");
		}
		issueCode(email);
		return map("status", 1, "info", "验证码已发送");
	}

	private Object verifyBindCode(Req r) throws Exception {
		Account u = account(r.p("uid"));
		String field = r.p("field", ""), value = r.p("value", "");
		if (u == null || !pwdMatches(u, r.p("pwd", ""))) {
			return map("status", 0, "info", "身份验证失败");
		}
		String bound = "email".equals(field) ? u.email : u.phone;
		if (bound.isEmpty() || !bound.equals(value) || !checkCode(value, r.p("vercode", ""))) {
			return map("status", 0, "info", "验证没成功");
		}
		return map("status", 1, "info", "验证成功");
	}

	private Object bindEmail(Req r, boolean bind) throws Exception {
		Account u = account(r.p("uid"));
		String email = r.p("email", "");
		if (u == null || !pwdMatches(u, r.p("pwd", ""))) {
			return map("status", 0, "info", "身份验证失败");
		}
		if (!bind && !email.equals(u.email)) {
			return map("status", 0, "info", "该邮箱未绑定");
		}
		if (!checkCode(email, r.p("vercode", ""))) {
			return map("status", 0, "info", "验证码错误");
		}
		u.email = bind ? email : "";
		return map("status", 1, "info", bind ? "邮箱绑定成功" : "邮箱解绑成功");
	}

	// ------------------------------------------------------------------ P payment

	private Object couponList(Req r) {
		JsonObject mi = mobileinfo(r);
		String uid = str(mi, "xuid");
		List<Object> list = new ArrayList<>();
		Map<String, Object> best = null;
		for (Map.Entry<String, int[]> c : coupons.entrySet()) {
			if (uid.equals(couponOwner.get(c.getKey())) && c.getValue()[1] == 0) {
				list.add(map("coupon", String.valueOf(c.getValue()[0]), "id", c.getKey(), "date", day(30),
						"desc", "满减" + c.getValue()[0] + "元", "status", "0"));
				if (best == null) {
					best = map("value", String.valueOf(c.getValue()[0]), "status", "0", "id", c.getKey());
				}
			}
		}
		return list.isEmpty() ? map("xsta", 0, "message", "没有可用的优惠券")
				: map("xsta", 1, "message", "", "data", map("coupon_info", best, "list", list));
	}

	private Object useCoupon(Req r) {
		String id = r.p("couponid", "");
		int[] c = coupons.get(id);
		String uid = str(mobileinfo(r), "xuid");
		if (c == null || c[1] != 0 || !uid.equals(couponOwner.get(id))) {
			return fail("优惠券不可用");
		}
		c[1] = 1;
		return map("xsta", "1", "message", "优惠券使用成功");
	}

	/** Creates an order from mobileinfo and answers in the shape of the pay channel. */
	private Object order(Req r, String channel) throws Exception {
		JsonObject mi = mobileinfo(r);
		Account u = account(str(mi, "xuid"));
		double money = dbl(mi, "money");
		if (u == null) {
			return map("status", "0", "message", "用户未登录");
		}
		if (money <= 0) {
			return map("status", "0", "message", "金额错误");
		}
		Order o = newOrder(u, channel, money, mi);
		o.coupon = str(mi, "couponid");
		double sale = money;
		int[] c = coupons.get(o.coupon);
		if (c != null && c[1] == 0 && u.uid.equals(couponOwner.get(o.coupon))) {
			c[1] = 1; // a coupon that covers part of the price is used with the order
			sale = Math.max(0.01, money - c[0]);
		}
		Map<String, Object> res = map("status", "1", "order_id", o.id, "salemoney", sale == money ? "0" : money(sale));
		switch (channel) {
		case "0":
			res.put("pay_channel_info", map("appid", "standin-alipay", "notifyurl", base + "/payment/alipay/notify_url.php",
					"RSAClientPrivate", rsaPrivate()));
			return res;
		case "10": {
			Map<String, String> x = new TreeMap<>();
			x.put("appid", "standin-wechat");
			x.put("mch_id", "1000000001");
			x.put("prepay_id", "wx" + o.id);
			x.put("nonce_str", Long.toHexString(random.nextLong()));
			x.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder s = new StringBuilder(), xml = new StringBuilder("<xml>");
			for (Map.Entry<String, String> e : x.entrySet()) {
				s.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			x.put("sign", md5((s + "key=standin").getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.US));
			x.put("order_id", o.id);
			for (Map.Entry<String, String> e : x.entrySet()) {
				xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
			}
			return xml.append("</xml>").toString();
		}
		case "10qr":
			res.put("code_url", "weixin://wxpay/bizpayurl?pr=" + o.id);
			return res;
		case "8":
			res.put("tn", "TN" + o.id);
			return res;
		case "13":
		case "5": {
			String post = gson.toJson(map("respCode", "0000", "respDesc", "成功", "merchantOrderId", o.id,
					"merchantOrderAmt", money(money), "merchantId", "standin"));
			res.put("pay_channel_info", map("postdata", URLEncoder.encode(post, "UTF-8"), "merchantId", "standin",
					"merchantName", "stand-in", "merchantPublicCert", "", "sign", md5(post.getBytes(StandardCharsets.UTF_8)),
					"transTimeout", "30", "merchantOrderTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
			return res;
		}
		case "4":
			res.put("pay_channel_info", map("merchant_id", "standin", "merchant_key", "standinkey"));
			return res;
		case "14":
			res.put("mo9_url", base + "/web/mo9?order=" + o.id);
			return res;
		default:
			return res;
		}
	}

	/** Q6: the old Alipay order (GoAlipayActivity): discount rate and the old client's partner keys. */
	@SuppressWarnings("unchecked")
	private Object alipayOrder(Req r) throws Exception {
		Object res = order(r, "0");
		if (res instanceof Map && "1".equals(((Map<String, Object>) res).get("status"))) {
			Map<String, Object> m = (Map<String, Object>) res;
			Order o = orders.get((String) m.get("order_id"));
			double sale = "0".equals(m.get("salemoney")) ? o.money : Double.parseDouble((String) m.get("salemoney"));
			m.put("salemoney", money(sale));
			m.put("subsidy", money(Math.round(sale * 100 / o.money) / 10.0));
			m.put("pay_channel_info", map("alixPartner", "2088000000000000", "alixSeller", "standin@alipay.example",
					"RSAClientPrivate", scrambled(rsaPrivate()), "RSAClientPublic", scrambled(rsaPublic)));
		}
		return res;
	}

	/** A key as the old Alipay client receives it: StringSegmentSwapper.reorderSegments turns it back. */
	private static String scrambled(String k) {
		int n = k.length();
		return k.substring(0, 10) + k.substring(n - 30, n - 15) + k.substring(20, n - 30) + k.substring(10, 20)
				+ k.substring(n - 15);
	}

	private Object payStatus(Req r) {
		if (payStatusEmpty) {
			return "";
		}
		Order o = orders.get(str(mobileinfo(r), "orderid"));
		if (o == null) {
			return map("status", "0", "message", "订单不存在");
		}
		return o.paid ? map("status", "1", "message", "支付成功") : map("status", "0", "message", "订单未支付");
	}

	/** 19pay card gateway: accepts the order for processing ("P"); the result comes from the order's status. */
	private Object cardGateway(Req r) {
		return "<resultstr>" + (orders.containsKey(r.p("order_id", "")) ? "1" : "0") + "</resultstr><result>"
				+ (orders.containsKey(r.p("order_id", "")) ? "P" : "F") + "</result>";
	}

	private Object voucherBalance(Req r) {
		Account u = account(r.p("uid"));
		return u == null ? map("status", "0", "message", "用户不存在")
				: map("status", "1", "data", map("voucher_amount", String.valueOf(u.voucher), "noet", ""));
	}

	private Object voucherList(Req r, boolean grants) {
		Account u = account(r.p("uid"));
		return u == null ? map("status", "0", "message", "用户不存在")
				: map("status", "1", "data", grants ? u.voucherGrants : u.voucherUses);
	}

	private Object voucherPay(Req r) {
		JsonObject mi = mobileinfo(r);
		Account u = account(str(mi, "xuid"));
		double money = dbl(mi, "money");
		if (u == null || money <= 0) {
			return map("status", "0", "message", u == null ? "用户未登录" : "金额错误");
		}
		if (u.voucher < money) {
			return map("status", "0", "message", "蚂蚁券余额不足");
		}
		Order o = newOrder(u, "43", money, mi);
		u.voucher -= (int) Math.ceil(money);
		o.paid = true;
		u.voucherUses.add(map("consume", money(money), "productname", o.product, "voucher_number", o.id,
				"created", day(0)));
		return map("status", "1", "message", "支付成功", "order_id", o.id);
	}

	private Object codeList(Req r) {
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, Double> c : cards.entrySet()) {
			if ((r.p("card_type", "") + "/" + r.p("uid", "")).equals(cardCodes.get(c.getKey()))) {
				data.add(map("amount", c.getValue(), "label", c.getKey()));
			}
		}
		return map("status", 1, "msg", "", "data", data);
	}

	// ------------------------------------------------------------------ coins

	private Object coinOrder(Req r) {
		JsonObject mi = mobileinfo(r);
		Account u = account(str(mi, "xuid"));
		double money = dbl(mi, "money");
		if (u == null || money <= 0) {
			return map("status", "0", "message", u == null ? "用户未登录" : "金额错误");
		}
		return map("status", "1", "order_id", newOrder(u, "6", money, mi).id, "pay_pass_is_set", payPassSet ? "1" : "0");
	}

	private Object useCoin(Req r) {
		JsonObject mi = mobileinfo(r);
		Order o = orders.get(str(mi, "orderid"));
		Account u = account(str(mi, "xuid"));
		if (o == null || u == null || !o.uid.equals(u.uid)) {
			return map("status", "0", "message", "订单不存在");
		}
		double need = o.money * coinRate;
		if (!o.paid) {
			if (u.coin < need) {
				return map("status", "0", "message", "蚂蚁币余额不足", "coin", u.coin);
			}
			u.coin -= need;
			o.paid = true;
		}
		return map("status", "1", "coin", u.coin);
	}

	private Object confirmCoinPay(Req r) {
		JsonObject mi = mobileinfo(r);
		Order o = orders.get(str(mi, "orderid"));
		Account u = account(str(mi, "xuid"));
		double coin = u == null ? 0 : u.coin;
		return o != null && o.paid ? map("status", "1", "coin", coin)
				: map("status", "0", "coin", coin, "message", "订单未支付");
	}

	/** "/" without a plain action: encrypted coin calls or, without s=, the domain discovery. */
	private Object encryptedOrDomains(Req r) throws Exception {
		String a = plain(r, "a");
		if (a == null) {
			return r.query.containsKey("s") ? null : sdkdomain(r);
		}
		Account u = null;
		for (Account x : accounts.values()) {
			if (x.uid.equals(plain(r, "uid")) || cipher(x.uid).equals(r.form.get(cipher("uid")))) {
				u = x;
			}
		}
		if (u == null) {
			return map("status", "0", "message", "用户不存在");
		}
		if ("mycard".equals(a)) {
			String sent = r.form.get(cipher("card_pass"));
			for (Map.Entry<String, Double> c : cards.entrySet()) {
				if (c.getKey().equals(sent) || cipher(c.getKey()).equals(sent)) {
					cards.remove(c.getKey());
					u.coin += c.getValue();
					String paytype = plain(r, "paytype");
					return paytype == null ? map("status", "1", "coin", u.coin)
							: map("status", "1", "coin", u.coin, "paytype", paytype);
				}
			}
			return map("status", "0", "message", "卡密错误或已使用");
		}
		if ("addmycoin".equals(a)) {
			String add = plain(r, "add_coin");
			for (Order o : orders.values()) {
				if (add != null && o.paid && o.id.equals(plain(r, "orderId")) && o.uid.equals(u.uid)) {
					u.coin += Double.parseDouble(add);
					return map("status", "1", "coin", u.coin);
				}
			}
			return map("status", "0", "message", "订单未支付");
		}
		return null;
	}

	/** Value of a ParamCipher-encrypted parameter whose value is one of few known words or digits. */
	private String plain(Req r, String name) throws Exception {
		String v = r.form.get(cipher(name));
		if (v == null) {
			return null;
		}
		for (String word : new String[] { "mycard", "addmycoin", "15" }) {
			if (v.equals(word) || v.equals(cipher(word))) {
				return word;
			}
		}
		for (Account x : accounts.values()) {
			if (v.equals(cipher(x.uid))) {
				return x.uid;
			}
		}
		for (String id : orders.keySet()) {
			if (v.equals(cipher(id))) {
				return id;
			}
		}
		return v;
	}

	// ------------------------------------------------------------------ helpers

	/** Inverse of the project's StringEncoder.encode (Base64 of UTF-8); refuses text StringEncoder would not produce. */
	private static String unString(String s) throws Exception {
		String plain = new String(com.pelvodex.Base64.decode(s), StandardCharsets.UTF_8);
		if (!s.equals(StringEncoder.encode(plain))) {
			throw new IllegalArgumentException("not StringEncoder text");
		}
		return plain;
	}

	/** Codecs of the project (com.pelvodex): ParamCipher with the key the app uses (pref coin_pri_key, never written: ""). */
	private static String cipher(String s) throws Exception {
		return new ParamCipher("").encrypt(s);
	}

	/** Password forms the app sends (plain, CryptoUtil.encrypt, CryptoUtil.encode(encrypt)); an account without password accepts any. */
	private static boolean pwdMatches(Account u, String sent) {
		if (u.pass.isEmpty() || u.pass.equals(sent)) {
			return true;
		}
		try {
			String enc = CryptoUtil.encrypt(u.pass);
			return sent.equals(enc) || sent.equals(CryptoUtil.encode(enc));
		} catch (Exception e) {
			return false;
		}
	}

	private Map<String, Object> loggedIn(Account u, Req r) {
		u.session = Long.toHexString(random.nextLong());
		u.token = Long.toHexString(random.nextLong());
		u.lastLogin = System.currentTimeMillis();
		currentUid = u.uid;
		Map<String, Object> info = map("xuid", u.uid, "xname", u.name, "xsession", u.session,
				"xavatar", base + "/web/avatar?uid=" + u.uid, "xtoken", u.token, "xphone", u.phone,
				"isAuthenticated", !u.realName.isEmpty(), "birthday", u.idCard.length() == 18 ? u.idCard.substring(6, 14) : "",
				"real_name", u.realName, "id_card", u.idCard, "is_tourist", false, "pi", u.pi,
				"auth_state", u.realName.isEmpty() ? "0" : "1", "xuser_type", u.userType, "coin", u.coin,
				"xmodify_pass", u.pass.isEmpty() ? "1" : "0", "voucher_balance", u.voucher);
		return map("xsta", "1", "message", "登录成功", "xinfo", info);
	}

	private Account newAccount(String name, String pass) {
		Account u = new Account();
		u.uid = String.valueOf(nextUid++);
		u.name = name != null ? name : "mmy" + u.uid;
		u.pass = pass == null ? "" : pass;
		accounts.put(u.uid, u);
		return u;
	}

	private Order newOrder(Account u, String payType, double money, JsonObject mi) {
		Order o = new Order();
		o.id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%04d", nextOrder++);
		o.uid = u.uid;
		o.payType = payType;
		o.money = money;
		o.product = str(mi, "productName");
		o.desc = str(mi, "productDesc");
		orders.put(o.id, o);
		return o;
	}

	private Account account(String uid) {
		return uid == null ? null : accounts.get(uid);
	}

	private Account byName(String name) {
		for (Account u : accounts.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private List<Account> byPhone(String phone) {
		List<Account> res = new ArrayList<>();
		for (Account u : accounts.values()) {
			if (!phone.isEmpty() && phone.equals(u.phone)) {
				res.add(u);
			}
		}
		return res;
	}

	private static Set<String> uidsOf(List<Account> list) {
		Set<String> s = new HashSet<>();
		for (Account u : list) {
			s.add(u.uid);
		}
		return s;
	}

	private void issueCode(String target) {
		codes.put(target, String.format("%06d", random.nextInt(1000000)));
	}

	/** A code is good once: for the phone/e-mail it was issued to. */
	private boolean checkCode(String target, String code) {
		String issued = codes.get(target);
		if (issued == null || !issued.equals(code)) {
			return false;
		}
		codes.remove(target);
		return true;
	}

	private JsonObject mobileinfo(Req r) {
		try {
			JsonElement e = JsonParser.parseString(r.p("mobileinfo", "{}"));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double dbl(JsonObject o, String k) {
		try {
			return Double.parseDouble(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static List<Object> page(List<Object> all, String page, String size) {
		int n = Math.max(1, intOf(size, 20)), from = (Math.max(1, intOf(page, 1)) - 1) * n;
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + n, all.size())));
	}

	private static String money(double m) {
		return m == Math.floor(m) ? String.valueOf((long) m) : String.format(Locale.US, "%.2f", m);
	}

	private static String payName(String type) {
		switch (type) {
		case "0": return "支付宝";
		case "10": case "10qr": return "微信支付";
		case "43": return "蚂蚁券";
		case "6": return "蚂蚁币";
		case "8": case "13": case "5": return "银行卡";
		default: return "充值卡";
		}
	}

	private static String day(int plusDays) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
	}

	private final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();

	/** A small PNG for avatars and icons: one solid square of the given colour, the size they are shown at. */
	private synchronized byte[] image(int rgb) throws IOException {
		byte[] image = images.get(rgb);
		if (image == null) {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 48; y++) {
				for (int x = 0; x < 48; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", bo);
			image = bo.toByteArray();
			images.put(rgb, image);
		}
		return image;
	}

	private synchronized String rsaPrivate() throws Exception {
		if (rsaPrivate == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			java.security.KeyPair pair = g.generateKeyPair();
			rsaPrivate = java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
			rsaPublic = java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		}
		return rsaPrivate;
	}

	private static String md5(byte[] b) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static Map<String, Object> fail(String message) {
		return map("xsta", "0", "message", message);
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<>();
		Collections.addAll(l, items);
		return l;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
