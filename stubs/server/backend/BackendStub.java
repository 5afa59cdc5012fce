/*
 * Stand-in for the app's loan backend server, which can't be had here. It answers the routes the
 * app's screens send (net/UrlHelp, the controllers) from in-memory state, on a free loopback port,
 * with its data files under stubs/server-data/backend/. Tests and the start class call start(),
 * point UrlHelp at baseUrl(), and stop() it at the end.
 *
 * Route = the raw query string after "index.php?" up to a second "?"; GET parameters follow that
 * "?". POST bodies are form-urlencoded or multipart. JSON replies are {"code","msg","data"}, with
 * 8000 for success and 4000-4999 (5000 for a fault here) for failures.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {

	/** Token lifetimes in seconds, as the client reads them. */
	static final int ACCESS_TTL = 7200, REFRESH_TTL = 2592000;
	static final long DAY = 86400000L, CAPTCHA_TTL = 10 * 60 * 1000L;
	/**
	 * This stand-in's own prices, in basis points (1/10000) of the principal: audit fee 5% once,
	 * account administration 0.5% per day, interest 0.05% per day, overdue fine 1% per day late.
	 */
	static final long AUDIT_BP = 500, ADMIN_BP_DAY = 50, INTEREST_BP_DAY = 5, FINE_BP_DAY = 100;
	static final String RATES = "快速信审费为借款本金的5%（一次性）；账号管理费为借款本金的0.5%/天；利息为借款本金的0.05%/天；逾期罚息为借款本金的1%/天";

	public static class User {
		public String userId, telephone, password, fullname = "", idCardNo = "", defaultCardId;
		/** When each authentication step passed, epoch ms; 0 = not passed. */
		public long idCardTime, faceTime, bankCardTime, telephoneTime;
		/** Uploaded pictures by multipart part name (file, imageBest, ...). */
		public final Map<String, byte[]> images = new HashMap<>();
		public final Set<String> readNotices = new HashSet<>();
	}

	/** Anything that belongs to one user. */
	public static class Owned {
		public String id, userId;
	}

	public static class Card extends Owned {
		public String no, bank, status = "1";
	}

	public static class Loan extends Owned {
		/** "2" waiting, "3" waiting and signed, "4" cancelled, "5" repaying ("7" is shown when overdue). */
		public String no, status, bankCardId, bankCardNo;
		public long principal; // cents
		public int days;
		public long createdTime, loanedTime, dueTime;
	}

	public static class Repayment extends Owned {
		public String no, loanId, way, renewalDays;
		public long amount, createdTime; // amount in cents
	}

	public static class Message extends Owned {
		public String title, content;
		public long createdTime;
		public boolean read;
	}

	public static class Feedback {
		public String userId, telephone, content;
		public long createdTime;
	}

	private static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	private static class Page {
		final String html;
		Page(String html) { this.html = html; }
	}

	private static class Req {
		String method, route;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		User user;
	}

	private static class Captcha {
		String code;
		long expires;
		boolean used;
	}

	private static class Token {
		final String userId;
		final long expires;
		Token(String userId, long expires) { this.userId = userId; this.expires = expires; }
	}

	private final Map<String, User> users = new LinkedHashMap<>(); // by telephone
	private final Map<String, Captcha> captchas = new HashMap<>();
	private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
	private final List<Card> cards = new ArrayList<>();
	private final List<Loan> loans = new ArrayList<>();
	private final List<Repayment> repayments = new ArrayList<>();
	private final List<Message> inbox = new ArrayList<>();
	private final List<Feedback> feedbacks = new ArrayList<>();
	private final JSONObject banks = json("banks.json"), versions = json("version.json");
	private final JSONArray notices = json("notices.json").getJSONArray("items"), promotions = json("promotions.json").getJSONArray("items");
	private final Random random = new SecureRandom();
	private int seq = 100;
	private HttpServer server;

	// ---- public API for the start class and tests

	public static BackendStub start() {
		try {
			BackendStub b = new BackendStub();
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			b.server.createContext("/", b::handle);
			b.server.start();
			return b;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?";
	}

	public void stop() {
		server.stop(0);
	}

	/** The last captcha issued to that telephone (the SMS itself is a device), or null. */
	public synchronized String captcha(String telephone) {
		Captcha c = captchas.get(telephone);
		return c == null ? null : c.code;
	}

	/** A registered user as it is now (live object), or null. */
	public synchronized User user(String telephone) {
		return users.get(telephone);
	}

	/** Registers a user directly; a null password makes the telephone check ask for a new one. */
	public synchronized User addUser(String telephone, String password) {
		User u = new User();
		u.userId = next();
		u.telephone = telephone;
		u.password = password;
		users.put(telephone, u);
		return u;
	}

	public synchronized Loan loan(String loanId) {
		for (Loan l : loans)
			if (l.id.equals(loanId)) return l;
		return null;
	}

	/** The user's inbox, newest first, with read marks. */
	public synchronized List<Message> messages(String telephone) {
		return newestFirst(inbox, users.get(telephone));
	}

	public synchronized List<Feedback> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** For tests and tries only (the lender's review is no part of the app): pays out a waiting loan. */
	public synchronized void disburse(String loanId) {
		Loan l = loan(loanId);
		if (l == null || !waiting(l)) throw new IllegalStateException("no waiting loan " + loanId);
		l.status = "5";
		l.loanedTime = now();
		l.dueTime = l.loanedTime + l.days * DAY;
		notify(l.userId, "借款已放款", "您的借款（编号 " + l.no + "）" + money(l.principal) + " 元已放款至尾号 "
				+ l.bankCardNo.substring(l.bankCardNo.length() - 4) + " 的银行卡，请于 " + date(l.dueTime) + " 前还款 "
				+ money(l.principal + sum(fees(l.principal, l.days))) + " 元。");
	}

	/** For tests: moves a loan's due date, e.g. into the past to make it overdue. */
	public synchronized void setDueTime(String loanId, long millis) {
		loan(loanId).dueTime = millis;
	}

	/** For tests: the current and the lowest allowed Android version that the version check answers with. */
	public synchronized void setVersion(String version, String minimal) {
		versions.getJSONObject("android").put("version", version);
		versions.getJSONObject("android").put("minimal", minimal);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			Req r = parse(ex);
			Object data;
			synchronized (this) {
				data = route(r);
			}
			if (data instanceof Page) {
				type = "text/html; charset=UTF-8";
				out = ((Page) data).html.getBytes(UTF_8);
			} else if (data instanceof byte[]) {
				type = "image/png";
				out = (byte[]) data;
			} else {
				out = envelope(8000, "成功", data);
			}
		} catch (Fail f) {
			out = envelope(f.code, f.getMessage(), new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope(5000, "服务器内部错误", new JSONObject());
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] envelope(int code, String msg, Object data) {
		return obj("code", code, "msg", msg, "data", data).toJSONString().getBytes(UTF_8);
	}

	/** An ordered JSON object from key, value, key, value... */
	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null || !"/index.php".equals(ex.getRequestURI().getPath())) q = "";
		int i = q.indexOf('?');
		r.route = i < 0 ? q : q.substring(0, i);
		if (i >= 0)
			form(q.substring(i + 1), r.p);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (b.find())
				multipart(body, b.group(1), r);
		} else if (body.length > 0) {
			form(new String(body, ISO_8859_1), r.p);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) throws IOException {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			into.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"),
					e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	/** Text parts go to r.p (UTF-8), parts with a filename to r.files. */
	private static void multipart(byte[] body, String boundary, Req r) {
		Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			Matcher m = name.matcher(head);
			if (!m.find()) continue;
			byte[] bytes = content.getBytes(ISO_8859_1);
			if (head.contains("filename="))
				r.files.put(m.group(1), bytes);
			else
				r.p.put(m.group(1), new String(bytes, UTF_8));
		}
	}

	/** The groups of pattern ("{}" = one path segment) if the request matches it, else null. */
	private static String[] on(Req r, String method, String pattern) {
		if (!r.method.equals(method)) return null;
		Matcher m = Pattern.compile(pattern.replace("{}", "([^/]+)")).matcher(r.route);
		if (!m.matches()) return null;
		String[] g = new String[m.groupCount()];
		for (int i = 0; i < g.length; i++)
			g[i] = m.group(i + 1);
		return g;
	}

	// ---- routes

	private Object route(Req r) {
		String[] g;
		// Pages the app opens in a WebView: HTML, never the JSON envelope.
		if (on(r, "GET", "/faq") != null) return new Page(text("faq.html"));
		if (on(r, "GET", "/about") != null) return new Page(text("about.html"));
		if (on(r, "GET", "/register/agreement") != null) return new Page(text("register_agreement.html"));
		if ((g = on(r, "GET", "/loan/{}/agreement")) != null) return agreement(r, g[0]);
		if (on(r, "GET", "/guidepay/weixinpay") != null) return guidePay(r, "微信");
		if (on(r, "GET", "/guidepay/alipay") != null) return guidePay(r, "支付宝");
		if (on(r, "GET", "/authentication/phone/step/1") != null) return phoneStep(r);
		if (on(r, "POST", "/authentication/phone/step/2") != null) return phoneDone(r);
		if ((g = on(r, "GET", "/promotion/img/{}")) != null && g[0].endsWith(".png")) return resource(g[0]);

		// Every JSON call that carries an access token has it checked.
		String at = r.p.get("accessToken");
		if (at != null && !at.isEmpty()) r.user = byToken(accessTokens, at);

		// app
		if (on(r, "GET", "/inbox") != null) return paged(r, newestFirst(inbox, me(r)), this::inboxJson);
		if ((g = on(r, "GET", "/inbox/{}")) != null) {
			Message m = own(inbox, g[0], me(r), "消息");
			m.read = true;
			return inboxJson(m);
		}
		if (on(r, "GET", "/notice") != null) return paged(r, notices, n -> n);
		if ((g = on(r, "GET", "/notice/{}")) != null) {
			User u = me(r);
			for (Object n : notices)
				if (g[0].equals(((JSONObject) n).getString("noticeId"))) {
					u.readNotices.add(g[0]);
					return n;
				}
			throw new Fail(4004, "公告不存在");
		}
		if (on(r, "GET", "/promotion") != null) return paged(r, promotions, this::promotionJson);
		if ((g = on(r, "GET", "/promotion/{}")) != null) {
			for (Object p : promotions)
				if (g[0].equals(((JSONObject) p).getString("promotionId"))) return promotionJson(p);
			throw new Fail(4004, "活动不存在");
		}
		if (on(r, "GET", "/version") != null) return version(r);
		if (on(r, "POST", "/feedback") != null) {
			Feedback f = new Feedback();
			f.userId = r.user == null ? null : r.user.userId;
			f.telephone = opt(r, "telephone");
			f.content = need(r, "content", "请填写反馈内容");
			f.createdTime = now();
			feedbacks.add(f);
			return "";
		}

		// user
		if ((g = on(r, "POST", "/user/telephone/{}/action/check")) != null) {
			User u = users.get(phone(g[0]));
			return obj("existed", u != null, "resetPassword", u != null && u.password == null);
		}
		if ((g = on(r, "POST", "/captcha/{}/action/send")) != null) {
			Captcha c = new Captcha();
			c.code = String.format("%06d", random.nextInt(1000000));
			c.expires = now() + CAPTCHA_TTL;
			captchas.put(phone(g[0]), c);
			System.out.println("[backend stand-in] SMS captcha for " + g[0] + ": " + c.code);
			return "";
		}
		if (on(r, "POST", "/user/action/register") != null) {
			String tel = phone(r.p.get("telephone"));
			if (users.containsKey(tel)) throw new Fail(4009, "该手机号已注册");
			String pw = password(r);
			useCaptcha(tel, r);
			return tokens(addUser(tel, pw));
		}
		if (on(r, "POST", "/user/action/login") != null) {
			User u = registered(r);
			if (u.password == null || !u.password.equals(r.p.get("password"))) throw new Fail(4001, "手机号或密码错误");
			return tokens(u);
		}
		if (on(r, "POST", "/user/action/reset_password") != null) {
			User u = registered(r);
			String pw = password(r);
			useCaptcha(u.telephone, r);
			u.password = pw;
			return tokens(u);
		}
		if (on(r, "POST", "/user/access_token") != null)
			return obj("accessToken", newAccessToken(byToken(refreshTokens, r.p.get("refreshToken"))),
					"accessTokenExpiresIn", ACCESS_TTL);
		if (on(r, "POST", "/user/refresh_token") != null) {
			User u = byToken(refreshTokens, r.p.get("refreshToken"));
			refreshTokens.remove(r.p.get("refreshToken"));
			return tokens(u);
		}
		if (on(r, "GET", "/user") != null) return userJson(me(r));

		// authentication
		if (on(r, "POST", "/authentication/id_card/action/upload") != null) {
			User u = me(r);
			u.images.putAll(r.files);
			// There is no OCR here: the reply carries only what is already known of the user.
			JSONObject o = new JSONObject(true);
			if (!u.fullname.isEmpty())
				o.put("fullname", u.fullname);
			if (!u.idCardNo.isEmpty())
				o.put("idCardNo", u.idCardNo);
			return o;
		}
		if (on(r, "POST", "/authentication/faces/action/upload") != null) {
			me(r).images.putAll(r.files);
			return new JSONObject();
		}
		if (on(r, "POST", "/authentication/face/action/check") != null) {
			User u = me(r);
			String name = need(r, "fullname", "请填写姓名");
			String no = need(r, "idCardNo", "请填写身份证号").toUpperCase(Locale.US);
			if (!no.matches("\\d{17}[\\dX]")) throw new Fail(4000, "身份证号格式不正确");
			u.fullname = name;
			u.idCardNo = no;
			u.idCardTime = u.faceTime = now();
			return "";
		}
		if (on(r, "POST", "/authentication/action/check") != null) return authJson(me(r));

		// bank cards
		if (on(r, "GET", "/bank_card/banks") != null) return banks.getJSONObject("banks");
		if (on(r, "POST", "/bank_card/info") != null) {
			String bank = bankOf(cardNo(r.p.get("no")));
			if (bank == null) throw new Fail(4000, "无法识别该卡号的开户行");
			return obj("bankName", bankName(bank), "bank", bank);
		}
		if (on(r, "GET", "/bank_card") != null) return paged(r, cardsOf(me(r)), this::cardJson);
		if (on(r, "POST", "/bank_card") != null) {
			User u = me(r);
			need(r, "fullname", "请先完成实名认证");
			Card c = new Card();
			c.no = cardNo(r.p.get("no"));
			c.bank = bank(r.p.get("bank"));
			for (Card o : cardsOf(u))
				if (o.no.equals(c.no)) throw new Fail(4009, "该银行卡已添加");
			c.id = next();
			c.userId = u.userId;
			cards.add(c);
			if (u.defaultCardId == null) u.defaultCardId = c.id;
			if (u.bankCardTime == 0) u.bankCardTime = now();
			return cardJson(c);
		}
		if ((g = on(r, "POST", "/bank_card/{}/action/delete")) != null) {
			User u = me(r);
			Card c = own(cards, g[0], u, "银行卡");
			cards.remove(c);
			if (c.id.equals(u.defaultCardId)) {
				List<Card> left = cardsOf(u);
				u.defaultCardId = left.isEmpty() ? null : left.get(0).id;
			}
			return "";
		}
		if ((g = on(r, "POST", "/bank_card/{}")) != null) {
			User u = me(r);
			Card c = own(cards, g[0], u, "银行卡");
			if (r.p.containsKey("no")) {
				c.no = cardNo(r.p.get("no"));
				c.status = "1"; // a new number is not signed
			}
			if (r.p.containsKey("bank")) c.bank = bank(r.p.get("bank"));
			if ("true".equals(r.p.get("isDefault"))) u.defaultCardId = c.id;
			return cardJson(c);
		}

		// loans
		if (on(r, "POST", "/loan/fee") != null) return quote(cents(r.p.get("principal")), days(r.p.get("days")));
		if (on(r, "GET", "/loan/last") != null) {
			List<Loan> mine = newestFirst(loans, me(r));
			for (Loan l : mine)
				if (open(l)) return loanJson(l);
			return mine.isEmpty() ? new JSONObject() : loanJson(mine.get(0));
		}
		if (on(r, "GET", "/loan") != null) return paged(r, newestFirst(loans, me(r)), this::loanJson);
		if (on(r, "POST", "/loan") != null) {
			User u = me(r);
			// A loan still waiting for its signing is taken over by the new application.
			Loan l = null;
			for (Loan o : loans)
				if (o.userId.equals(u.userId) && "2".equals(o.status)) l = o;
				else if (o.userId.equals(u.userId) && open(o)) throw new Fail(4009, "您还有一笔借款未结清");
			Card c = own(cards, r.p.get("bankCardId"), u, "银行卡");
			boolean fresh = l == null;
			if (fresh) {
				l = new Loan();
				l.id = next();
				l.userId = u.userId;
				l.no = "L" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + l.id;
				l.status = "2";
				l.createdTime = now();
			}
			l.principal = cents(r.p.get("principal"));
			l.days = days(r.p.get("days"));
			l.bankCardId = c.id;
			l.bankCardNo = c.no;
			if (fresh) {
				loans.add(l);
				notify(u.userId, "借款申请已提交", "您的借款申请（编号 " + l.no + "，" + money(l.principal) + " 元，"
						+ l.days + " 天）已提交，请耐心等待审核。");
			}
			return loanJson(l);
		}
		if ((g = on(r, "GET", "/loan/{}")) != null) return loanJson(own(loans, g[0], me(r), "借款"));
		if ((g = on(r, "GET", "/loan/{}/contract")) != null) {
			Loan l = own(loans, g[0], me(r), "借款");
			return obj("url", baseUrl() + "/loan/" + l.id + "/agreement?accessToken=" + r.p.get("accessToken"));
		}
		if ((g = on(r, "POST", "/loan/{}/action/cannel")) != null) {
			Loan l = own(loans, g[0], me(r), "借款");
			if (!waiting(l)) throw new Fail(4003, "该借款已不能取消");
			l.status = "4";
			notify(l.userId, "借款申请已取消", "您的借款申请（编号 " + l.no + "）已取消。");
			return "";
		}
		if ((g = on(r, "POST", "/loan/{}/fee")) != null) {
			Loan l = own(loans, g[0], me(r), "借款");
			String d = r.p.get("days");
			// Unprefixed: the quote for a new term; period*: what the loan owes now.
			JSONObject o = quote(l.principal, d == null || d.isEmpty() ? l.days : days(d));
			long[] f = fees(l.principal, l.days);
			long fine = fine(l);
			o.putAll(obj("periodAuditFee", money(f[0]), "periodAdministrationCost", money(f[1]),
					"periodInterest", money(f[2]), "periodOverdueFine", money(fine),
					"periodCostTotal", money(sum(f) + fine), "periodTotal", money(l.principal + sum(f) + fine)));
			return o;
		}
		if ((g = on(r, "POST", "/loan/{}/action/renewal")) != null) {
			Loan l = repayable(own(loans, g[0], me(r), "借款"));
			int d = days(r.p.get("days"));
			return order(r, l, String.valueOf(d), sum(fees(l.principal, l.days)) + fine(l));
		}
		if ((g = on(r, "POST", "/loan/{}/action/repay")) != null) {
			Loan l = repayable(own(loans, g[0], me(r), "借款"));
			return order(r, l, "", l.principal + sum(fees(l.principal, l.days)) + fine(l));
		}
		if (on(r, "POST", "/llpayplan/llpay_plan_apply") != null) {
			User u = me(r);
			Loan l = own(loans, r.p.get("loanId"), u, "借款");
			if (!"2".equals(l.status)) throw new Fail(4003, "该借款无需签约");
			for (Card c : cardsOf(u))
				if (c.no.equals(r.p.get("bankCardNo"))) {
					c.status = "2";
					l.status = "3";
					return "";
				}
			throw new Fail(4004, "银行卡不存在");
		}
		throw new Fail(4004, "接口不存在");
	}

	// ---- pages

	private Page page(String title, String body) {
		return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private User webUser(Req r) {
		try {
			return byToken(accessTokens, r.p.get("accessToken"));
		} catch (Fail f) {
			return null;
		}
	}

	private Page phoneStep(Req r) {
		User u = webUser(r);
		if (u == null) return page("运营商认证", "<p>登录已失效，请返回应用重新登录。</p>");
		return page("运营商认证", "<form method=\"post\" action=\"" + baseUrl() + "/authentication/phone/step/2\">"
				+ "<input type=\"hidden\" name=\"accessToken\" value=\"" + esc(r.p.get("accessToken")) + "\">"
				+ "<p>手机号：" + esc(u.telephone) + "</p>"
				+ "<p><label>服务密码 <input type=\"password\" name=\"servicePassword\"></label></p>"
				+ "<p><button type=\"submit\">提交认证</button></p></form>");
	}

	private Page phoneDone(Req r) {
		User u = webUser(r);
		if (u == null) return page("运营商认证", "<p>登录已失效，请返回应用重新登录。</p>");
		if (opt(r, "servicePassword").isEmpty())
			return page("运营商认证", "<p>请输入服务密码。</p><p><a href=\"" + baseUrl()
					+ "/authentication/phone/step/1?accessToken=" + esc(r.p.get("accessToken")) + "\">返回</a></p>");
		u.telephoneTime = now();
		return page("运营商认证", "<p>认证成功。</p><p><a href=\"jiumiaodai://telephone_auth_done\">继续</a></p>"
				+ "<script>location.href='jiumiaodai://telephone_auth_done';</script>");
	}

	/** Stands for a payment service (billing): it shows the order and never records a payment. */
	private Page guidePay(Req r, String app) {
		User u = webUser(r);
		if (u != null)
			for (Repayment p : repayments)
				if (p.id.equals(r.p.get("repaymentId")) && p.userId.equals(u.userId))
					return page(app + "支付", "<p>订单号：" + p.no + "</p><p>金额：" + money(p.amount) + " 元</p><p>请在"
							+ app + "中完成支付。</p>");
		return page(app + "支付", "<p>订单不存在或登录已失效。</p>");
	}

	/** The loan agreement; unknown parts (no token, no such loan) stay blank lines. */
	private Page agreement(Req r, String loanId) {
		String t = text("loan_agreement.html").replace("{{rates}}", RATES);
		User u = webUser(r);
		Loan l = loan(loanId);
		if (u != null && l != null && l.userId.equals(u.userId)) {
			JSONObject q = quote(l.principal, l.days);
			q.put("loanNo", l.no);
			q.put("fullname", u.fullname);
			q.put("idCardNo", u.idCardNo);
			for (String k : q.keySet())
				t = t.replace("{{" + k + "}}", esc(q.getString(k)));
		}
		return new Page(t.replaceAll("\\{\\{\\w+\\}\\}", "________"));
	}

	// ---- JSON objects

	private <T> JSONObject paged(Req r, List<T> all, Function<T, Object> f) {
		int page = Math.max(1, num(r.p.get("page"), 1)), size = num(r.p.get("size"), 10);
		if (size < 1) size = 10;
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++)
			items.add(f.apply(all.get(i)));
		return obj("page", page, "items", items);
	}

	private JSONObject tokens(User u) {
		String rt = hex();
		refreshTokens.put(rt, new Token(u.userId, now() + REFRESH_TTL * 1000L));
		return obj("accessToken", newAccessToken(u), "accessTokenExpiresIn", ACCESS_TTL, "refreshToken", rt,
				"refreshTokenExpiresIn", REFRESH_TTL, "userId", u.userId);
	}

	private JSONObject userJson(User u) {
		Card c = u.defaultCardId == null ? null : own(cards, u.defaultCardId, u, "银行卡");
		return obj("userId", u.userId, "fullname", u.fullname, "telephone", u.telephone, "idCardNo", u.idCardNo,
				"faceIdentificationUrl", "", "bankName", c == null ? "" : bankName(c.bank),
				"bankCardNo", c == null ? "" : c.no, "status", "1");
	}

	private static JSONObject authJson(User u) {
		return obj("idCard", u.idCardTime > 0, "idCardPassedTime", u.idCardTime, "face", u.faceTime > 0,
				"facePassedTime", u.faceTime, "bankCard", u.bankCardTime > 0, "bankCardPassedTime", u.bankCardTime,
				"telephone", u.telephoneTime > 0, "telephonePassedTime", u.telephoneTime);
	}

	private JSONObject cardJson(Card c) {
		return obj("bankCardId", c.id, "no", c.no, "bank", c.bank, "bankName", bankName(c.bank), "cardTypeName", "储蓄卡",
				"isDefault", c.id.equals(userById(c.userId).defaultCardId) ? "1" : "0", "status", c.status, "url", "",
				"bankUrl", "");
	}

	private JSONObject loanJson(Loan l) {
		long[] f = fees(l.principal, l.days);
		User u = userById(l.userId);
		// What the LianLian plan signing needs (the SDK is a stand-in too).
		long due = l.dueTime > 0 ? l.dueTime : l.createdTime + l.days * DAY;
		JSONArray plan = new JSONArray().fluentAdd(obj("date", date(due), "amount", money(l.principal + sum(f))));
		JSONObject llpayplan = obj("repayment_no", "P" + l.no, "notify_url", baseUrl() + "/llpayplan/notify",
				"valid_order", "10080", "repayment_plan", obj("repaymentPlan", plan).toJSONString(),
				"sms_param", obj("contract_type", "借款", "contact_way", u.telephone).toJSONString(),
				"risk_item", riskItem(u));
		return obj("loanId", l.id, "loanNo", l.no, "status", "5".equals(l.status) && now() > l.dueTime ? "7" : l.status,
				"principal", money(l.principal), "days", String.valueOf(l.days),
				"createdTime", String.valueOf(l.createdTime), "loanedTime", String.valueOf(l.loanedTime),
				"appointmentRepayedTime", String.valueOf(l.dueTime), "actualRepayedTime", "0",
				"appointmentRepayedAmount", money(l.principal + sum(f)), "auditFee", money(f[0]),
				"administrationCost", money(f[1]), "interest", money(f[2]), "overdueFine", money(fine(l)),
				"bankCardNo", l.bankCardNo, "llpayplan", llpayplan);
	}

	private String riskItem(User u) {
		return obj("frms_ware_category", "2010", "user_info_mercht_userno", u.userId, "user_info_bind_phone", u.telephone,
				"user_info_full_name", u.fullname, "user_info_id_no", u.idCardNo).toJSONString();
	}

	/** A repayment or renewal order; it stays unpaid (the pay pages stand for billing). */
	private JSONObject order(Req r, Loan l, String renewalDays, long amount) {
		String way = opt(r, "repaymentWay");
		if (!way.matches("[012]")) throw new Fail(4000, "请选择支付方式");
		Repayment p = new Repayment();
		p.id = next();
		p.userId = l.userId;
		p.no = "R" + l.no.substring(1) + p.id;
		p.loanId = l.id;
		p.way = way;
		p.renewalDays = renewalDays;
		p.amount = amount;
		p.createdTime = now();
		repayments.add(p);
		long[] f = fees(l.principal, l.days);
		return obj("repaymentId", p.id, "repaymentNo", p.no, "loanId", l.id, "userId", l.userId,
				"principal", money(l.principal), "interest", money(f[2]), "auditFee", money(f[0]),
				"administrationCost", money(f[1]), "renewalDays", renewalDays, "repaymentWay", way,
				"createdTime", String.valueOf(p.createdTime), "actualRepayedTime", "0",
				"appointmentRepayedAmount", money(amount), "valid_order", "30", "risk_item", riskItem(userById(l.userId)),
				"notify_url", baseUrl() + "/llpayplan/notify");
	}

	private JSONObject quote(long principal, int days) {
		long[] f = fees(principal, days);
		return obj("principal", money(principal), "days", String.valueOf(days), "auditFee", money(f[0]),
				"administrationCost", money(f[1]), "interest", money(f[2]), "discount", "0.00",
				"costTotal", money(sum(f)), "total", money(principal + sum(f)));
	}

	private JSONObject inboxJson(Message m) {
		return obj("inboxId", m.id, "title", m.title, "content", m.content, "createdTime", String.valueOf(m.createdTime),
				"read", m.read);
	}

	private Object promotionJson(Object p) {
		JSONObject o = ((JSONObject) p).clone();
		o.put("imgUrl", absolute(o.getString("imgUrl")));
		o.put("link", absolute(o.getString("link")));
		return o;
	}

	private JSONObject version(Req r) {
		JSONObject v = versions.getJSONObject(opt(r, "platform"));
		if (v == null) throw new Fail(4000, "不支持的平台");
		String current = opt(r, "version");
		return obj("version", v.getString("version"), "updateable", compare(current, v.getString("version")) < 0,
				"forcible", compare(current, v.getString("minimal")) < 0, "title", v.getString("title"),
				"content", v.getString("content"), "url", absolute(v.getString("url")));
	}

	// ---- state helpers

	private User me(Req r) {
		if (r.user == null) throw new Fail(4010, "请先登录");
		return r.user;
	}

	private User byToken(Map<String, Token> tokens, String t) {
		Token k = t == null ? null : tokens.get(t);
		if (k == null) throw new Fail(4010, "登录信息无效，请重新登录");
		if (now() >= k.expires) {
			tokens.remove(t);
			throw new Fail(4011, "登录已过期，请重新登录");
		}
		return userById(k.userId);
	}

	private String newAccessToken(User u) {
		String t = hex();
		accessTokens.put(t, new Token(u.userId, now() + ACCESS_TTL * 1000L));
		return t;
	}

	private User userById(String userId) {
		for (User u : users.values())
			if (u.userId.equals(userId)) return u;
		throw new Fail(4004, "用户不存在");
	}

	private User registered(Req r) {
		User u = users.get(r.p.get("telephone"));
		if (u == null) throw new Fail(4004, "该手机号未注册");
		return u;
	}

	private void useCaptcha(String telephone, Req r) {
		Captcha c = captchas.get(telephone);
		if (c == null || c.used || now() > c.expires) throw new Fail(4001, "验证码已失效，请重新获取");
		if (!c.code.equals(r.p.get("captcha"))) throw new Fail(4001, "验证码错误");
		c.used = true;
	}

	private static <T extends Owned> T own(List<T> all, String id, User u, String what) {
		for (T t : all)
			if (t.id.equals(id) && t.userId.equals(u.userId)) return t;
		throw new Fail(4004, what + "不存在");
	}

	private static <T extends Owned> List<T> newestFirst(List<T> all, User u) {
		List<T> mine = new ArrayList<>();
		for (T t : all)
			if (u != null && t.userId.equals(u.userId))
				mine.add(0, t);
		return mine;
	}

	/** The user's cards, the default card first. */
	private List<Card> cardsOf(User u) {
		List<Card> mine = new ArrayList<>();
		for (Card c : cards)
			if (c.userId.equals(u.userId))
				mine.add(c.id.equals(u.defaultCardId) ? 0 : mine.size(), c);
		return mine;
	}

	private void notify(String userId, String title, String content) {
		Message m = new Message();
		m.id = next();
		m.userId = userId;
		m.title = title;
		m.content = content;
		m.createdTime = now();
		inbox.add(m);
	}

	private static boolean waiting(Loan l) {
		return "2".equals(l.status) || "3".equals(l.status);
	}

	private static boolean open(Loan l) {
		return waiting(l) || "5".equals(l.status);
	}

	private static Loan repayable(Loan l) {
		if (!"5".equals(l.status)) throw new Fail(4003, "该借款当前无需还款");
		return l;
	}

	/** Audit fee, administration cost and interest in cents for a term. */
	private static long[] fees(long principal, int days) {
		return new long[] { bp(principal, AUDIT_BP), bp(principal, ADMIN_BP_DAY * days), bp(principal, INTEREST_BP_DAY * days) };
	}

	private static long fine(Loan l) {
		long late = now() - l.dueTime;
		return "5".equals(l.status) && late > 0 ? bp(l.principal, FINE_BP_DAY * ((late + DAY - 1) / DAY)) : 0;
	}

	private static long bp(long cents, long basisPoints) {
		return (cents * basisPoints + 5000) / 10000;
	}

	private static long sum(long[] f) {
		return f[0] + f[1] + f[2];
	}

	private String bankOf(String no) {
		String best = null;
		for (String prefix : banks.getJSONObject("prefixes").keySet())
			if (no.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
		return best == null ? null : banks.getJSONObject("prefixes").getString(best);
	}

	private String bankName(String bank) {
		return banks.getJSONObject("banks").getString(bank);
	}

	private String bank(String code) {
		if (code == null || !banks.getJSONObject("banks").containsKey(code)) throw new Fail(4000, "不支持该银行");
		return code;
	}

	// ---- values

	private static String opt(Req r, String key) {
		String v = r.p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String need(Req r, String key, String msg) {
		String v = opt(r, key);
		if (v.isEmpty()) throw new Fail(4000, msg);
		return v;
	}

	private static String phone(String s) {
		if (s == null || !s.matches("1\\d{10}")) throw new Fail(4000, "手机号格式不正确");
		return s;
	}

	private static String password(Req r) {
		String pw = r.p.get("password");
		if (pw == null || pw.length() < 6 || pw.length() > 16) throw new Fail(4000, "密码须为6-16位");
		return pw;
	}

	private static String cardNo(String s) {
		String no = s == null ? "" : s.replace(" ", "");
		if (!no.matches("\\d{12,19}")) throw new Fail(4000, "银行卡号格式不正确");
		return no;
	}

	private static long cents(String s) {
		try {
			long c = new BigDecimal(s.trim()).movePointRight(2).longValueExact();
			if (c > 0) return c;
		} catch (RuntimeException e) {
			// falls through to the failure below
		}
		throw new Fail(4000, "借款金额不正确");
	}

	private static int days(String s) {
		int d = num(s, 0);
		if (d < 1 || d > 365) throw new Fail(4000, "借款期限不正确");
		return d;
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Compares dotted version numbers; missing or non-numeric parts count as 0. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private static String money(long cents) {
		return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private String hex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/** Data-file links that start with "/" are routes of this stand-in. */
	private String absolute(String url) {
		return url != null && url.startsWith("/") ? baseUrl() + url : url == null ? "" : url;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- data files

	private static byte[] resource(String name) {
		try (InputStream in = BackendStub.class.getResourceAsStream("/backend/" + name)) {
			if (in == null) throw new Fail(4004, "文件不存在");
			return readAll(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String text(String name) {
		return new String(resource(name), UTF_8);
	}

	private static JSONObject json(String name) {
		return JSON.parseObject(text(name), Feature.OrderedField);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
