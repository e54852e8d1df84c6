/*
 * A plain stand-in for the broker's server (test code only; the real trading and sign-in back end is not
 * available). A small HTTP server on 127.0.0.1 that answers the app's api actions, dispatching on
 * metadata.action only, from the seed /broker-seed.json; all state lives in memory.
 */
package broker.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerServer {

	/** What the app sent and cannot show itself; tests may read these. */
	public final List<JSONObject> serviceRequests = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> deviceRegistrations = Collections.synchronizedList(new ArrayList<>());
	/** The period of each chart asked for (drawn into the image only). */
	public final List<String> chartPeriods = Collections.synchronizedList(new ArrayList<>());
	/** Accounts made by create-demo, with the generated password the real server would e-mail. */
	public final List<JSONObject> demoAccounts = Collections.synchronizedList(new ArrayList<>());
	/** Money transfers executed, as the orders they became (validFrom = the transfer date). */
	public final List<JSONObject> moneyTransfers = Collections.synchronizedList(new ArrayList<>());

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static final Locale CZ = new Locale("cs", "CZ");

	private final JSONObject seed;
	private final Map<Long, JSONObject> securities = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<Long, JSONObject> pendingOrders = new HashMap<>();
	private final Random random = new Random();
	private long nextId = 20000;
	private HttpServer http;

	// state of the request being answered (requests are answered one at a time)
	private Session session;
	private boolean expired;
	private String replyToken;

	private static class Session {
		String token;
		JSONObject user;
		long lastUse;
	}

	/** An error reply: metadata.action "error", response {type, message, invoker}. */
	private static class Fail extends RuntimeException {
		final int type;

		Fail(int type, String message) {
			super(message);
			this.type = type;
		}
	}

	private BrokerServer(JSONObject seed) throws JSONException {
		this.seed = seed;
		// the seed's day falls before today, so none of its times lies ahead of the clock
		long days = ChronoUnit.DAYS.between(LocalDate.parse(seed.optString("asOf")), LocalDate.now().minusDays(1));
		shift(seed, days - Math.floorMod(days, 7));
		JSONArray a = seed.optJSONArray("securities");
		for (int i = 0; i < a.length(); i++)
			securities.put(a.optJSONObject(i).optLong("id"), a.optJSONObject(i));
	}

	public static BrokerServer start() {
		try (InputStream in = BrokerServer.class.getResourceAsStream("/broker-seed.json")) {
			BrokerServer s = new BrokerServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.http.createContext("/", s::exchange);
			s.http.start();
			return s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out;
		synchronized (this) {
			out = answer(body).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(String body) {
		String action = "";
		session = null;
		expired = false;
		replyToken = null;
		try {
			JSONObject req = new JSONObject(body);
			JSONObject meta = req.optJSONObject("metadata") == null ? new JSONObject() : req.optJSONObject("metadata");
			JSONObject r = req.optJSONObject("request") == null ? new JSONObject() : req.optJSONObject("request");
			action = meta.optString("action", "");
			String token = str(meta, "token");
			session = token == null ? null : sessions.get(token);
			long now = System.currentTimeMillis();
			if (session != null && now - session.lastUse > session.user.optLong("activeTimeout", 1800) * 1000) {
				sessions.remove(token);
				session = null;
				expired = true;
			}
			if (session != null) {
				session.lastUse = now;
				replyToken = session.token;
			}
			JSONObject response = dispatch(action, r);
			return o("metadata", o("action", action, "token", replyToken), "response", response).toString();
		} catch (Fail f) {
			return error(f.type, f.getMessage(), action, f.type == 1 || f.type == 2 ? null : replyToken);
		} catch (Exception e) {
			return error(3, "Požadavek se nepodařilo zpracovat (" + e.getMessage() + ").", action, replyToken);
		}
	}

	private static String error(int type, String message, String action, String token) {
		try {
			return o("metadata", o("action", "error", "token", token),
					"response", o("type", type, "message", message, "invoker", action, "success", false)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject dispatch(String a, JSONObject r) throws Exception {
		switch (a) {
		case "login": return login(r);
		case "logout": return logout();
		case "user-config": {
			JSONObject u = user();
			return o("activeTimeout", u.opt("activeTimeout"), "inactiveTimeout", u.opt("inactiveTimeout"),
					"readOnly", u.optBoolean("readOnly"), "pinRequired", u.optBoolean("pinRequired"));
		}
		case "list-portfolios": {
			JSONObject u = user();
			JSONArray list = new JSONArray();
			for (JSONObject p : each(u.optJSONArray("portfolios")))
				list.put(o("id", p.opt("id"), "name", p.opt("name")));
			return o("defaultPortfolio", u.opt("defaultPortfolio"), "portfolios", list);
		}
		case "list-markets": {
			JSONArray list = new JSONArray();
			for (JSONObject m : each(seed.optJSONArray("markets")))
				list.put(o("marketId", m.opt("marketId"), "marketName", m.opt("marketName")));
			return o("markets", list);
		}
		case "list-indexes": return o("indexes", seed.optJSONArray("indexes"));
		case "list-exchange-rates": return o("rates", seed.optJSONArray("exchangeRates"));
		case "list-portfolio-securities": return listPortfolioSecurities(r);
		case "list-securities-virtual-portfolio": {
			JSONArray list = new JSONArray();
			for (JSONObject x : each(r.optJSONArray("securities"))) {
				JSONObject s = securities.get(lng(x, "securityId"));
				if (s != null)
					list.put(secRow(s, str(r, "market"), null));
			}
			return o("securities", list);
		}
		case "list-default-securities": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < seed.optJSONArray("defaultSecurities").length(); i++)
				list.put(o("securityId", seed.optJSONArray("defaultSecurities").optLong(i)));
			return o("securities", list);
		}
		case "detail-security": return detailSecurity(r);
		case "get-chart": {
			JSONObject s = security(lng(r, "securityId"));
			chartPeriods.add(str(r, "period"));
			return o("chart", Chart.png(s, str(r, "period"), r.optInt("width", 300), r.optInt("height", 200),
					r.optBoolean("ohlc"), r.optBoolean("volume"), r.optBoolean("showXAxis"), r.optBoolean("showYAxis"),
					r.optBoolean("showLabel")));
		}
		case "search-security": return searchSecurity(r);
		case "list-news": return listNews(r);
		case "detail-news": {
			for (JSONObject n : each(seed.optJSONArray("news")))
				if (n.optLong("id") == r.optLong("newsId", -1))
					return o("text", n.opt("text"));
			throw new Fail(3, "Zpráva nebyla nalezena.");
		}
		case "list-branches": {
			JSONArray list = new JSONArray();
			for (JSONObject b : each(seed.optJSONArray("branches")))
				list.put(o("id", b.opt("id"), "name", b.opt("name"), "latitude", b.opt("latitude"), "longitude", b.opt("longitude")));
			return o("branches", list);
		}
		case "detail-branch": {
			for (JSONObject b : each(seed.optJSONArray("branches")))
				if (b.optLong("id") == r.optLong("id", -1))
					return o("id", b.opt("id"), "name", b.opt("name"), "city", b.opt("city"), "street", b.opt("street"),
							"postalCode", b.opt("postalCode"), "phone", b.opt("phone"), "email", b.opt("email"),
							"time", b.opt("time"), "bTime", b.opt("bTime"), "note", b.opt("note"));
			throw new Fail(3, "Pobočka nebyla nalezena.");
		}
		case "list-calc-form": {
			JSONArray list = new JSONArray();
			for (JSONObject f : each(seed.optJSONArray("calcForms")))
				list.put(o("formId", f.opt("formId"), "description", f.opt("description")));
			return o("forms", list);
		}
		case "get-calc-form": return o("formId", calcForm(str(r, "formId")).opt("formId"),
				"elements", elements(calcForm(str(r, "formId")).optJSONArray("elements")));
		case "calculate": return calculate(r);
		case "list-orders":
		case "list-orders-next": return listOrders(r, a.equals("list-orders-next"));
		case "detail-order": return o("items", orderItems(order(user(), lng(r, "orderId"))));
		case "list-trades": return listTrades(r);
		case "detail-trade": {
			JSONObject t = order(user(), lng(r, "orderId"));
			if (t.optInt("state") != 2 || t.isNull("securityId"))
				throw new Fail(3, "Obchod nebyl nalezen.");
			return o("orderId", t.opt("orderId"), "items", tradeItems(t));
		}
		case "list-money": {
			JSONArray list = new JSONArray();
			for (JSONObject m : each(portfolio(user(), lng(r, "portfolioId")).optJSONArray("money")))
				list.put(o("currencyId", m.opt("currencyId"), "currency", m.opt("currency"), "total", m.opt("total"),
						"buyingPower", m.opt("buyingPower"), "withdrawals", m.opt("withdrawals")));
			return o("money", list);
		}
		case "detail-money": {
			JSONObject m = byKey(portfolio(user(), lng(r, "portfolioId")).optJSONArray("money"), "currencyId", lng(r, "currencyId"));
			if (m == null)
				throw new Fail(3, "Měna nebyla v portfoliu nalezena.");
			return o("currency", m.opt("currency"), "total", m.opt("total"), "buying", m.opt("buying"), "selling", m.opt("selling"),
					"buyingPower", m.opt("buyingPower"), "withdrawals", m.opt("withdrawals"), "buyingPower2", m.opt("buyingPower2"),
					"shortPower", m.opt("shortPower"));
		}
		case "list-loan": {
			JSONArray list = new JSONArray();
			for (JSONObject l : each(portfolio(user(), lng(r, "portfolioId")).optJSONArray("loans")))
				list.put(o("currencyId", l.opt("currencyId"), "loanType", l.opt("loanType"), "draw", l.opt("draw"),
						"limit", l.opt("limit"), "liabilityPercentage", l.opt("liabilityPercentage")));
			return o("loans", list);
		}
		case "detail-loan": {
			JSONObject l = byKey(portfolio(user(), lng(r, "portfolioId")).optJSONArray("loans"), "currencyId", lng(r, "currencyId"));
			if (l == null)
				throw new Fail(3, "Úvěr nebyl nalezen.");
			JSONObject d = new JSONObject(l.toString());
			d.remove("currencyId");
			return d;
		}
		case "list-bank-accounts": {
			portfolio(user(), lng(r, "portfolioId"));
			return o("bankAccounts", user().optJSONArray("bankAccounts"));
		}
		case "validate-money-transfer":
		case "execute-money-transfer": return moneyTransfer(r, a.startsWith("execute"));
		case "validate-currency-convert":
		case "execute-currency-convert": return currencyConvert(r, a.startsWith("execute"));
		case "init-order":
		case "init-direct-order": return initOrder(r, a.equals("init-direct-order"));
		case "get-order-version":
		case "get-direct-order-version": return o("formId", orderForm(a.contains("direct")).opt("formId"));
		case "get-order-form":
		case "get-direct-order-form": {
			JSONObject f = orderForm(a.contains("direct"));
			return o("formId", f.opt("formId"), "elements", elements(f.optJSONArray("elements")));
		}
		case "validate-order":
		case "validate-direct-order": return validateOrder(r, a.equals("validate-direct-order"));
		case "execute-order": return executeOrder(r);
		case "cancel-order": return cancelOrder(r);
		case "get-alarms-rate":
		case "get-alarms-trade": return listAlarms(r, a.endsWith("rate"));
		case "init-add-alarm-rate":
		case "init-add-alarm-trade": return initAddAlarm(a.endsWith("rate"));
		case "add-alarm-rate": return addAlarmRate(r);
		case "add-alarm-trade": return addAlarmTrade(r);
		case "cancel-alarm": return cancelAlarm(r);
		case "list-messages": return listMessages(r);
		case "detail-message": {
			JSONObject m = byKey(user().optJSONArray("messages"), "messageId", lng(r, "messageId"));
			if (m == null)
				throw new Fail(3, "Zpráva nebyla nalezena.");
			m.put("unread", false);
			return o("subject", m.opt("subject"), "content", m.opt("content"), "answerExpected", m.optBoolean("answerExpected"));
		}
		case "fio-service": {
			JSONObject u = user();
			boolean ok = !blank(str(r, "subject")) && !blank(str(r, "description")) && isEmail(str(r, "email"));
			if (ok)
				serviceRequests.add(o("username", u.opt("username"), "subject", str(r, "subject"),
						"description", str(r, "description"), "email", str(r, "email"), "date", now()));
			return o("success", ok);
		}
		case "get-user-email": return o("email", user().opt("email"));
		case "create-demo": return createDemo(r);
		case "add-device-id": {
			boolean ok = findUser(str(r, "username")) != null && !blank(str(r, "deviceId"));
			if (ok)
				deviceRegistrations.add(o("username", str(r, "username"), "deviceId", str(r, "deviceId"),
						"memo", str(r, "memo"), "date", now()));
			return o("success", ok);
		}
		case "get-order-fields": {
			boolean pin = user().optBoolean("pinRequired");
			JSONArray f = new JSONArray();
			f.put(o("id", "fromCurrencyId", "label", "Prodávaná měna", "valueType", 0, "param", true, "alwaysRequired", true));
			f.put(o("id", "toCurrencyId", "label", "Nakupovaná měna", "valueType", 0, "param", true, "alwaysRequired", true));
			f.put(o("id", "direction", "label", "Směr", "valueType", 2, "param", true, "alwaysRequired", true));
			f.put(o("id", "amount", "label", "Částka", "valueType", 3, "param", true, "alwaysRequired", true));
			f.put(o("id", "pinCode", "label", "PIN", "valueType", 2, "param", false, "alwaysRequired", pin));
			return o("id", nextId++, "fields", f);
		}
		case "get-order-visible-fields": return visibleFields(r);
		default: throw new Fail(3, "Neznámá akce " + a + ".");
		}
	}

	// ---------------------------------------------------------------- sign-in

	private JSONObject login(JSONObject r) throws JSONException {
		JSONObject u = findUser(str(r, "username"));
		// type 0: the login dialog shows the message itself (LoginActivity.doAfterErrorResponse)
		if (blank(str(r, "username")) || blank(str(r, "password")))
			throw new Fail(0, "Zadejte uživatelské jméno a heslo.");
		if (u == null || !u.optString("password").equals(str(r, "password")))
			throw new Fail(0, "Nesprávné uživatelské jméno nebo heslo.");
		Session s = new Session();
		s.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		s.user = u;
		s.lastUse = System.currentTimeMillis();
		sessions.put(s.token, s);
		replyToken = s.token;
		return o("success", true, "message", "Přihlášení proběhlo úspěšně.", "demo", u.optBoolean("demo"));
	}

	private JSONObject logout() throws JSONException {
		if (session != null)
			sessions.remove(session.token);
		replyToken = null;
		return o("success", true);
	}

	private JSONObject user() {
		if (session == null)
			throw expired ? new Fail(2, "Platnost přihlášení vypršela, přihlaste se prosím znovu.")
					: new Fail(1, "Pro tuto akci se musíte přihlásit.");
		return session.user;
	}

	private JSONObject findUser(String username) {
		for (JSONObject u : each(seed.optJSONArray("users")))
			if (u.optString("username").equals(username))
				return u;
		return null;
	}

	private static boolean pinOk(JSONObject u, String pin) {
		return !u.optBoolean("pinRequired") || u.optString("pin").equals(pin);
	}

	// ---------------------------------------------------------------- securities

	private JSONObject security(Long id) {
		JSONObject s = id == null ? null : securities.get(id);
		if (s == null)
			throw new Fail(3, "Cenina nebyla nalezena.");
		return s;
	}

	private static boolean czech(JSONObject s) {
		return s.optInt("marketId") == 1;
	}

	/** Exchange of a security as shown; Czech securities follow the preferred market (BCCP = BCPP, RMS). */
	private static String exchange(JSONObject s, String pref) {
		return czech(s) && "RMS".equals(pref) ? "RMS" : s.optString("market");
	}

	private static List<String> exchanges(JSONObject s) {
		List<String> l = new ArrayList<>();
		if (czech(s)) {
			l.add("BCPP");
			l.add("RMS");
		} else
			l.add(s.optString("market"));
		return l;
	}

	private static double changePct(JSONObject s) {
		double prev = s.optDouble("price") - s.optDouble("change");
		return round2(s.optDouble("change") / prev * 100);
	}

	private JSONObject secRow(JSONObject s, String pref, Double amount) throws JSONException {
		double[] rg = Chart.ranges(s);
		double price = s.optDouble("price");
		return o("id", s.opt("id"), "delay", s.opt("delay"), "ticker", s.opt("ticker"), "title", s.opt("title"),
				"market", exchange(s, pref), "price", price, "amount", amount, "changeInPer", changePct(s), "change", s.opt("change"),
				"volumeInTh", s.opt("volumeInTh"), "dailyRangeMin", rg[0], "dailyRangeMax", rg[1], "annualRangeMin", rg[2],
				"annualRangeMax", rg[3], "bid", s.opt("bid"), "ask", s.opt("ask"),
				"assets", amount == null ? null : round2(amount * price), "currency", s.opt("currency"), "hasDetail", true);
	}

	private JSONObject listPortfolioSecurities(JSONObject r) throws JSONException {
		Long id = lng(r, "idPortfolio");
		JSONArray list = new JSONArray();
		if (byKey(seed.optJSONArray("markets"), "marketId", id) != null) {
			for (JSONObject s : securities.values())
				if (s.optLong("marketId") == id)
					list.put(secRow(s, str(r, "market"), null));
		} else {
			for (JSONObject h : each(portfolio(user(), id).optJSONArray("holdings")))
				if (h.optDouble("amount") > 0)
					list.put(secRow(security(h.optLong("securityId")), str(r, "market"), h.optDouble("amount")));
		}
		return o("securities", list);
	}

	private JSONObject detailSecurity(JSONObject r) throws JSONException {
		JSONObject s = security(lng(r, "securityId"));
		double[] rg = Chart.ranges(s);
		JSONArray add = new JSONArray();
		add.put(o("label", "Ticker", "value", s.opt("ticker"), "type", 2));
		add.put(o("label", "ISIN", "value", s.opt("isin"), "type", 2));
		add.put(o("label", "Trh", "value", exchanges(s).contains(str(r, "market")) ? str(r, "market") : exchange(s, str(r, "market")), "type", 2));
		add.put(o("label", "Měna", "value", s.opt("currency"), "type", 2));
		add.put(o("label", "Zpoždění kurzu", "value", s.optInt("delay") + " min", "type", 2));
		return o("securityId", s.opt("id"), "securityName", s.opt("title"), "securityPrice", s.opt("price"),
				"absoluteChange", s.opt("change"), "percentageChange", changePct(s), "volumeInTh", s.opt("volumeInTh"),
				"bid", s.opt("bid"), "ask", s.opt("ask"), "bidSize", s.opt("bidSize"), "askSize", s.opt("askSize"),
				"dailyRangeMin", rg[0], "dailyRangeMax", rg[1], "annualRangeMin", rg[2], "annualRangeMax", rg[3],
				"pe", s.opt("pe"), "capitalizationInMil", s.opt("capitalizationInMil"), "additionalParameters", add);
	}

	private JSONObject searchSecurity(JSONObject r) throws JSONException {
		String text = fold(str(r, "text"));
		int count = r.optInt("count", 10);
		List<Object[]> found = new ArrayList<>();
		if (!text.isEmpty())
			for (JSONObject s : securities.values()) {
				String t = fold(s.optString("ticker"));
				String n = fold(s.optString("title"));
				int p = t.equals(text) ? 1 : t.startsWith(text) ? 2 : n.startsWith(text) ? 3 : t.contains(text) || n.contains(text) ? 4 : 0;
				if (p > 0)
					found.add(new Object[] { p, s });
			}
		found.sort(Comparator.comparingInt((Object[] x) -> (Integer) x[0]).thenComparing(x -> ((JSONObject) x[1]).optString("ticker")));
		JSONArray list = new JSONArray();
		for (Object[] x : found.subList(0, Math.min(count, found.size()))) {
			JSONObject s = (JSONObject) x[1];
			list.put(o("securityId", s.opt("id"), "ticker", s.opt("ticker"), "name", s.opt("title"), "market", s.opt("market"),
					"priority", x[0], "hasDetail", true));
		}
		return o("securities", list);
	}

	private JSONObject listNews(JSONObject r) throws JSONException {
		List<Long> filter = new ArrayList<>();
		for (JSONObject x : each(r.optJSONArray("securities")))
			filter.add(lng(x, "securityId"));
		List<JSONObject> news = new ArrayList<>();
		for (JSONObject n : each(seed.optJSONArray("news"))) {
			boolean match = filter.isEmpty();
			for (int i = 0; i < n.optJSONArray("securities").length(); i++)
				match |= filter.contains(n.optJSONArray("securities").optLong(i));
			if (match)
				news.add(n);
		}
		news.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).reversed());
		int offset = Math.max(0, r.optInt("offset", 0));
		int end = Math.min(news.size(), offset + Math.max(0, r.optInt("count", 20)));
		JSONArray list = new JSONArray();
		for (int i = offset; i < end; i++)
			list.put(o("id", news.get(i).opt("id"), "title", news.get(i).opt("title"), "perex", news.get(i).opt("perex"),
					"date", news.get(i).opt("date")));
		return o("hasNext", end < news.size(), "currentOffset", Math.max(offset, end), "news", list);
	}

	// ---------------------------------------------------------------- portfolio, orders, trades

	private JSONObject portfolio(JSONObject u, Long id) {
		for (JSONObject p : each(u.optJSONArray("portfolios")))
			if (id == null ? p.optLong("id") == u.optLong("defaultPortfolio") : p.optLong("id") == id)
				return p;
		throw new Fail(3, "Portfolio nebylo nalezeno.");
	}

	private JSONObject order(JSONObject u, Long id) {
		for (JSONObject p : each(u.optJSONArray("portfolios")))
			for (JSONObject ord : each(p.optJSONArray("orders")))
				if (id != null && ord.optLong("orderId") == id)
					return ord;
		throw new Fail(3, "Pokyn nebyl nalezen.");
	}

	private JSONObject listOrders(JSONObject r, boolean next) throws JSONException {
		List<JSONObject> all = each(portfolio(user(), lng(r, "portfolioId")).optJSONArray("orders"));
		all.sort(Comparator.comparing((JSONObject x) -> x.optString("date")).thenComparing(x -> x.optLong("orderId")).reversed());
		int from = 0;
		if (next)
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).optLong("orderId") == r.optLong("lastId", -1))
					from = i + 1;
		int end = Math.min(all.size(), from + Math.max(0, r.optInt("count", 20)));
		JSONArray list = new JSONArray();
		for (JSONObject x : all.subList(from, end))
			list.put(o("orderId", x.opt("orderId"), "ticker", ticker(x), "name", name(x), "direction", x.opt("direction"),
					"desiredAmount", x.opt("desiredAmount"), "satisfiedAmount", x.opt("satisfiedAmount"), "date", x.opt("date"),
					"market", x.opt("market"), "price", x.opt("price"), "currency", x.opt("currency"), "state", x.opt("state"),
					"userIdent", x.opt("userIdent")));
		return o("lastId", end > from ? all.get(end - 1).opt("orderId") : null, "hasNext", end < all.size(), "orders", list);
	}

	private String ticker(JSONObject ord) {
		return ord.isNull("securityId") ? ord.optString("ticker") : security(ord.optLong("securityId")).optString("ticker");
	}

	private String name(JSONObject ord) {
		return ord.isNull("securityId") ? ord.optString("name") : security(ord.optLong("securityId")).optString("title");
	}

	private static final String[] STATES = { "neznámý", "aktivní", "uspokojený", "zrušený", "vypršený", "odmítnutý" };

	private static String direction(String d) {
		switch (d) {
		case "N": return "Nákup";
		case "P": return "Prodej";
		case "B": return "Bankovní převod";
		case "C": return "Konverze měn";
		default: return d;
		}
	}

	private JSONArray orderItems(JSONObject x) throws JSONException {
		JSONArray a = new JSONArray();
		item(a, "Číslo pokynu", x.opt("orderId"), 2);
		item(a, "Ticker", ticker(x), 2);
		item(a, "Název", name(x), 2);
		item(a, "Směr", direction(x.optString("direction")), 2);
		item(a, "Stav", STATES[Math.max(0, Math.min(5, x.optInt("state")))], 2);
		item(a, "Množství", num(x.opt("desiredAmount")), 3);
		item(a, "Uspokojeno", num(x.opt("satisfiedAmount")), 3);
		if (!x.isNull("securityId")) {
			item(a, "Typ ceny", "TRH".equals(x.optString("priceType")) ? "Tržní" : "Limitní", 2);
			item(a, "Cena", num(x.opt("price")), 3);
		}
		item(a, "Měna", x.opt("currency"), 2);
		item(a, "Trh", x.opt("market"), 2);
		item(a, "Zadáno", x.opt("date"), 4);
		item(a, "Platnost od", x.opt("validFrom"), 6);
		item(a, "Platnost do", x.opt("validTo"), 6);
		if (x.has("account"))
			item(a, "Účet příjemce", x.opt("account"), 2);
		if (x.has("counterAmount"))
			item(a, "Protihodnota", x.opt("counterAmount"), 2);
		if (x.has("counterparty"))
			item(a, "Protistrana", x.opt("counterparty"), 2);
		item(a, "Vlastní označení", x.opt("userIdent"), 2);
		return a;
	}

	private JSONArray tradeItems(JSONObject x) throws JSONException {
		JSONArray a = new JSONArray();
		double count = x.optDouble("satisfiedAmount");
		double price = x.optDouble("price");
		item(a, "Ticker", ticker(x), 2);
		item(a, "Název", name(x), 2);
		item(a, "Směr", direction(x.optString("direction")), 2);
		item(a, "Trh", x.opt("market"), 2);
		item(a, "Počet kusů", num(count), 3);
		item(a, "Cena za kus", num(price), 3);
		item(a, "Objem", num(round2(count * price)), 3);
		item(a, "Poplatek", num(x.opt("fee")), 3);
		item(a, "Měna", x.opt("currency"), 2);
		item(a, "Datum obchodu", x.opt("tradeTime"), 4);
		item(a, "Datum vypořádání", businessDays(LocalDate.parse(x.optString("tradeTime").substring(0, 10)), 2).toString(), 6);
		item(a, "Poznámka", x.opt("userIdent"), 2);
		return a;
	}

	private static void item(JSONArray a, String label, Object value, int type) throws JSONException {
		a.put(o("label", label, "value", value == null || value == JSONObject.NULL ? null : value.toString(), "type", type));
	}

	private JSONObject listTrades(JSONObject r) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject x : each(portfolio(user(), lng(r, "portfolioId")).optJSONArray("orders")))
			if (x.optInt("state") == 2 && !x.isNull("securityId") && x.has("tradeTime"))
				all.add(x);
		all.sort(Comparator.comparing((JSONObject x) -> x.optString("tradeTime")).thenComparing(x -> x.optLong("orderId")).reversed());
		int from = 0;
		Long lastId = lng(r, "lastId");
		if (lastId != null)
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).optLong("orderId") == lastId)
					from = i + 1;
		int end = Math.min(all.size(), from + Math.max(0, r.optInt("count", 20)));
		JSONArray list = new JSONArray();
		for (JSONObject x : all.subList(from, end)) {
			double count = x.optDouble("satisfiedAmount");
			list.put(o("tradeTime", x.opt("tradeTime"), "ticker", ticker(x), "securityName", name(x), "direction", x.opt("direction"),
					"securityCount", count, "securityPrice", x.opt("price"), "totalVolume", round2(count * x.optDouble("price")),
					"currency", x.opt("currency"), "market", x.opt("market"), "orderId", x.opt("orderId"), "userText", x.opt("userIdent")));
		}
		JSONObject last = end > from ? all.get(end - 1) : null;
		return o("lastId", last == null ? null : last.opt("orderId"), "lastDate", last == null ? null : last.opt("tradeTime"),
				"hasNext", end < all.size(), "trades", list);
	}

	// ---------------------------------------------------------------- order forms

	private JSONObject orderForm(boolean direct) {
		return seed.optJSONObject("orderForms").optJSONObject(direct ? "direct" : "normal");
	}

	/** Form elements with every key the form parsers read. */
	private static JSONArray elements(JSONArray src) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : each(src))
			out.put(element(e.optString("id"), e.optString("label"), e.optInt("elementType"), e.opt("value"), e.opt("groupId"),
					e.optInt("valueType", 2), e.optBoolean("defaultVisible", true), e.optBoolean("alwaysRequired"),
					e.optInt("priority"), e.optJSONArray("options") == null ? new JSONArray() : e.optJSONArray("options")));
		return out;
	}

	private static JSONObject element(String id, String label, int type, Object value, Object group, int valueType, boolean visible,
			boolean required, int priority, JSONArray options) throws JSONException {
		return o("id", id, "label", label, "elementType", type, "alwaysRequired", required, "priority", priority, "groupId", group,
				"value", value, "valueType", valueType, "defaultVisible", visible, "options", options);
	}

	private static String marketLabel(String m) {
		switch (m) {
		case "BCPP": return "Burza cenných papírů Praha";
		case "RMS": return "RM-SYSTÉM";
		default: return m;
		}
	}

	private JSONObject initOrder(JSONObject r, boolean direct) throws JSONException {
		JSONObject u = user();
		if (u.optBoolean("readOnly"))
			throw new Fail(3, "Účet je pouze pro čtení, pokyny nelze zadávat.");
		JSONObject s = security(lng(r, "ceninaId"));
		if (direct && !czech(s))
			throw new Fail(3, "Přímý obchod lze zadat jen u českých cenných papírů.");
		List<String> ex = exchanges(s);
		JSONArray items = new JSONArray();
		for (int i = 0; i < ex.size(); i++)
			items.put(element("TRH_" + ex.get(i), marketLabel(ex.get(i)), 1, ex.get(i), "TRH", 2, false, false, i + 1, new JSONArray()));
		String market = ex.contains(str(r, "trh")) ? str(r, "trh")
				: czech(s) && Boolean.FALSE.equals(r.opt("bcppPreffered")) ? "RMS" : ex.get(0);
		LocalDate today = LocalDate.now();
		JSONArray init = new JSONArray();
		init.put(o("id", "CENINA_SYMBOL", "value", s.optString("ticker")));
		init.put(o("id", "CENINA_ID", "value", s.optString("id")));
		init.put(o("id", "SMER", "value", String.valueOf(r.optInt("smer", 1) < 0 ? -1 : 1)));
		init.put(o("id", "TRH", "value", market));
		init.put(o("id", "CENA", "value", num(s.opt("price"))));
		if (direct) {
			init.put(o("id", "DATUM_OBCHODU", "value", today.toString()));
			init.put(o("id", "DATUM_VYPORADANI", "value", businessDays(today, 2).toString()));
		} else
			init.put(o("id", "TYP_CENY", "value", "LIMIT"));
		init.put(o("id", "PLATNY_OD", "value", today.toString()));
		init.put(o("id", "PLATNY_DO", "value", today.plusDays(30).toString()));
		return o("formId", orderForm(direct).optString("formId"), "directOrder", czech(s), "elements", items, "initValues", init);
	}

	private JSONObject validateOrder(JSONObject r, boolean direct) throws JSONException {
		JSONObject u = user();
		Map<String, String> f = new HashMap<>();
		for (JSONObject x : each(r.optJSONArray("fields")))
			f.put(x.optString("id"), str(x, "value"));
		List<String> errors = new ArrayList<>();
		List<String> warnings = new ArrayList<>();
		JSONObject s = securities.get(parseLong(f.get("CENINA_ID")));
		if (u.optBoolean("readOnly"))
			errors.add("Účet je pouze pro čtení, pokyny nelze zadávat.");
		if (s == null)
			errors.add("Cenina nebyla nalezena.");
		if (!errors.isEmpty())
			return validation(errors, warnings, null, null);
		String dir = "-1".equals(f.get("SMER")) ? "P" : "1".equals(f.get("SMER")) ? "N" : null;
		if (dir == null)
			errors.add("Neplatný směr pokynu.");
		BigDecimal qty = decimal(f.get("MNOZSTVI"));
		if (blank(f.get("MNOZSTVI")))
			errors.add("Není zadáno množství.");
		else if (qty == null || qty.signum() <= 0 || qty.stripTrailingZeros().scale() > 0)
			errors.add("Množství musí být kladné celé číslo.");
		String priceType = direct || !"TRH".equals(f.get("TYP_CENY")) ? "LIMIT" : "TRH";
		BigDecimal price = priceType.equals("TRH") ? BigDecimal.valueOf(s.optDouble("price")) : decimal(f.get("CENA"));
		if (priceType.equals("LIMIT") && blank(f.get("CENA")))
			errors.add(direct ? "Není zadána cena." : "Není zadána limitní cena.");
		else if (price == null || price.signum() <= 0)
			errors.add("Cena musí být kladné číslo.");
		String market = f.get("TRH");
		if (!exchanges(s).contains(market) || direct && !czech(s))
			errors.add("Pro tuto ceninu nelze zvolit trh " + market + ".");
		LocalDate from = date(f.get(direct ? "DATUM_OBCHODU" : "PLATNY_OD"));
		LocalDate to = date(f.get(direct ? "DATUM_VYPORADANI" : "PLATNY_DO"));
		if (from == null || to == null)
			errors.add(direct ? "Není zadáno platné datum obchodu a vypořádání." : "Není zadána platná doba platnosti pokynu.");
		else if (to.isBefore(from))
			errors.add(direct ? "Datum vypořádání nesmí být dříve než datum obchodu." : "Platnost do nesmí být dříve než platnost od.");
		else if (!direct && from.isBefore(LocalDate.now()))
			errors.add("Platnost od nesmí být v minulosti.");
		LocalDate validFrom = direct ? date(f.get("PLATNY_OD")) : from, validTo = direct ? date(f.get("PLATNY_DO")) : to;
		if (direct && (validFrom == null || validTo == null))
			errors.add("Není zadána platná doba platnosti pokynu.");
		else if (direct && validTo.isBefore(validFrom))
			errors.add("Platnost do nesmí být dříve než platnost od.");
		if (direct) {
			if (blank(f.get("PROTISTRANA")))
				errors.add("Není zadána protistrana.");
			if (f.get("ICO_PROTISTRANY") == null || !f.get("ICO_PROTISTRANY").trim().matches("\\d{8}"))
				errors.add("IČO protistrany musí mít 8 číslic.");
		}
		JSONObject p = portfolio(u, null);
		if (errors.isEmpty()) {
			double volume = qty.doubleValue() * price.doubleValue();
			JSONObject m = byKey(p.optJSONArray("money"), "currency", s.optString("currency"));
			if (dir.equals("N") && (m == null || volume > m.optDouble("buyingPower") + 1e-9))
				errors.add("Nedostatečná kupní síla: pokyn vyžaduje " + money(volume, s) + ", k dispozici je "
						+ money(m == null ? 0 : m.optDouble("buyingPower"), s) + ".");
			double free = holding(p, s.optLong("id"));
			if (dir.equals("P") && qty.doubleValue() > free)
				errors.add("Nedostatečný počet kusů k prodeji: volně k dispozici je " + num(free) + " ks.");
			if (priceType.equals("LIMIT") && Math.abs(price.doubleValue() / s.optDouble("price") - 1) > 0.1)
				warnings.add("Cena se od aktuálního kurzu " + money(s.optDouble("price"), s) + " liší o více než 10 %.");
			if (priceType.equals("TRH"))
				warnings.add("Tržní pokyn bude proveden za aktuální cenu na trhu.");
		}
		if (!errors.isEmpty())
			return validation(errors, warnings, null, null);
		long orderId = nextId++;
		long eventId = Math.abs(random.nextLong() % 1000000000L) + 1;
		JSONObject ord = o("orderId", orderId, "securityId", s.opt("id"), "direction", dir, "desiredAmount", qty.doubleValue(),
				"satisfiedAmount", 0, "price", price.doubleValue(), "priceType", priceType, "state", 1, "market", market,
				"currency", s.opt("currency"), "validFrom", validFrom.toString(), "validTo", validTo.toString(),
				"userIdent", blank(f.get("OZNACENI")) ? "" : f.get("OZNACENI"));
		if (direct)
			ord.put("counterparty", f.get("PROTISTRANA").trim() + " (IČO " + f.get("ICO_PROTISTRANY").trim() + ")");
		pendingOrders.put(orderId, o("eventId", eventId, "username", u.opt("username"), "portfolioId", p.opt("id"), "order", ord));
		return validation(errors, warnings, orderId, eventId);
	}

	private static JSONObject validation(List<String> errors, List<String> warnings, Long orderId, Long eventId) throws JSONException {
		return o("valid", errors.isEmpty(), "orderId", orderId, "eventId", eventId, "errors", descriptions(errors),
				"warnings", descriptions(warnings));
	}

	/** Pieces free to sell: holding less the active sell orders. */
	private static double holding(JSONObject p, long securityId) {
		double free = 0;
		for (JSONObject h : each(p.optJSONArray("holdings")))
			if (h.optLong("securityId") == securityId)
				free += h.optDouble("amount");
		for (JSONObject x : each(p.optJSONArray("orders")))
			if (x.optInt("state") == 1 && "P".equals(x.optString("direction")) && x.optLong("securityId", -1) == securityId)
				free -= x.optDouble("desiredAmount") - x.optDouble("satisfiedAmount");
		return free;
	}

	private JSONObject executeOrder(JSONObject r) throws JSONException {
		JSONObject u = user();
		JSONObject pend = pendingOrders.get(lng(r, "orderId"));
		List<String> errors = new ArrayList<>();
		if (pend == null || !pend.optString("username").equals(u.optString("username")) || pend.optLong("eventId") != r.optLong("eventId", -1))
			errors.add("Pokyn nebyl nalezen nebo už byl odeslán, zadejte jej prosím znovu.");
		else if (!pinOk(u, str(r, "pinCode")))
			errors.add("Zadaný PIN není správný.");
		if (!errors.isEmpty())
			return o("success", false, "orderId", lng(r, "orderId"), "errors", descriptions(errors), "warnings", new JSONArray());
		pendingOrders.remove(lng(r, "orderId"));
		JSONObject ord = pend.optJSONObject("order");
		ord.put("date", now());
		JSONObject p = portfolio(u, pend.optLong("portfolioId"));
		p.optJSONArray("orders").put(ord);
		block(p, ord, 1);
		return o("success", true, "orderId", ord.opt("orderId"), "errors", new JSONArray(), "warnings", new JSONArray());
	}

	/** Books (sign 1) or releases (sign -1) the money of an active order. */
	private void block(JSONObject p, JSONObject ord, int sign) throws JSONException {
		JSONObject m = byKey(p.optJSONArray("money"), "currency", ord.optString("currency"));
		if (m == null)
			return;
		double v = sign * ord.optDouble("desiredAmount") * ord.optDouble("price");
		if ("N".equals(ord.optString("direction"))) {
			add(m, "buying", v);
			add(m, "buyingPower", -v);
			add(m, "withdrawals", -v);
			add(m, "buyingPower2", -2 * v);
		} else
			add(m, "selling", v);
	}

	private JSONObject cancelOrder(JSONObject r) throws JSONException {
		JSONObject u = user();
		JSONObject ord = order(u, lng(r, "orderId"));
		List<String> errors = new ArrayList<>();
		if (ord.optInt("state") != 1 || ord.isNull("securityId"))
			errors.add("Pokyn není aktivní, nelze jej zrušit.");
		else if (u.optBoolean("pinRequired") && blank(str(r, "pinCode")))
			errors.add("Pro zrušení pokynu je nutné zadat PIN.");
		else if (!pinOk(u, str(r, "pinCode")))
			errors.add("Zadaný PIN není správný.");
		if (errors.isEmpty()) {
			ord.put("state", 3);
			for (JSONObject p : each(u.optJSONArray("portfolios")))
				if (each(p.optJSONArray("orders")).contains(ord))
					block(p, ord, -1);
		}
		return o("success", errors.isEmpty(), "descriptions", descriptions(errors));
	}

	private JSONObject visibleFields(JSONObject r) throws JSONException {
		JSONObject form = orderForm(r.optInt("id", 3) == orderForm(true).optInt("formId"));
		Map<String, String> values = new HashMap<>();
		for (JSONObject e : each(form.optJSONArray("elements")))
			values.put(e.optString("id"), str(e, "value"));
		for (JSONObject x : each(r.optJSONArray("fields")))
			values.put(x.optString("id"), str(x, "value"));
		JSONArray ids = new JSONArray();
		for (JSONObject e : each(form.optJSONArray("elements"))) {
			boolean cond = false;
			for (JSONObject opt : each(e.optJSONArray("options"))) {
				boolean all = true;
				for (JSONObject c : each(opt.optJSONArray("conditions"))) {
					String v = values.get(c.optString("elementId"));
					boolean eq = c.optString("value").equals(v);
					all &= "EQ".equals(c.optString("operator")) ? eq : !eq;
				}
				cond |= all;
			}
			boolean hasOptions = e.optJSONArray("options") != null && e.optJSONArray("options").length() > 0;
			boolean top = e.isNull("groupId");
			if (top && (hasOptions ? e.optBoolean("defaultVisible", true) != cond : e.optBoolean("defaultVisible", true)))
				ids.put(o("id", e.optString("id")));
		}
		return o("id", form.opt("formId"), "params", ids);
	}

	// ---------------------------------------------------------------- money

	private JSONObject moneyTransfer(JSONObject r, boolean execute) throws JSONException {
		JSONObject u = user();
		JSONObject p = portfolio(u, null);
		List<String> errors = new ArrayList<>();
		List<String> warnings = new ArrayList<>();
		JSONObject m = byKey(p.optJSONArray("money"), "currency", str(r, "currency"));
		Double amount = dbl(r, "amount");
		if (m == null)
			errors.add("V portfoliu nejsou peníze v měně " + str(r, "currency") + ".");
		if (amount == null)
			errors.add("Není zadána částka.");
		else if (amount <= 0)
			errors.add("Částka musí být kladná.");
		else if (m != null && amount > m.optDouble("withdrawals") + 1e-9)
			errors.add("Částka převyšuje peníze k výběru (" + money(m.optDouble("withdrawals"), m) + ").");
		String account = str(r, "bankAccount") == null ? "" : str(r, "bankAccount").trim();
		String bank = str(r, "bankCode") == null ? "" : str(r, "bankCode").trim();
		if (account.isEmpty())
			errors.add("Není zadáno číslo účtu.");
		else if (!account.matches("(\\d{1,6}-)?\\d{2,10}"))
			errors.add("Číslo účtu " + account + " není platné.");
		if (!bank.matches("\\d{4}"))
			errors.add("Kód banky musí mít 4 číslice.");
		String[][] symbols = { { "variableSymbol", "Variabilní" }, { "constantSymbol", "Konstantní" }, { "specificSymbol", "Specifický" } };
		for (String[] sym : symbols)
			if (!blank(str(r, sym[0])) && !str(r, sym[0]).trim().matches("\\d{1,10}"))
				errors.add(sym[1] + " symbol smí obsahovat jen číslice (nejvýše 10).");
		LocalDate date = date(str(r, "date"));
		if (date == null)
			errors.add("Není zadáno platné datum převodu.");
		else if (date.isBefore(LocalDate.now()))
			errors.add("Datum převodu nesmí být v minulosti.");
		if (str(r, "note") != null && str(r, "note").length() > 140)
			errors.add("Zpráva pro příjemce smí mít nejvýše 140 znaků.");
		boolean own = false;
		for (JSONObject b : each(u.optJSONArray("bankAccounts")))
			own |= b.optString("accountNumber").equals(account) && b.optString("bankCode").equals(bank);
		if (errors.isEmpty() && !own)
			warnings.add("Účet " + account + "/" + bank + " není mezi vašimi registrovanými účty.");
		if (errors.isEmpty() && "CZK".equals(m.optString("currency")) && amount >= 100000)
			warnings.add("Převod nad 100 000 Kč projde kontrolou a bude odeslán nejpozději následující pracovní den.");
		if (execute && errors.isEmpty() && !pinOk(u, str(r, "pinCode")))
			errors.add("Zadaný PIN není správný.");
		if (execute && errors.isEmpty()) {
			add(m, "total", -amount);
			add(m, "withdrawals", -amount);
			add(m, "buyingPower", -amount);
			add(m, "buyingPower2", -2 * amount);
			JSONObject ord = o("orderId", nextId++, "securityId", null, "ticker", m.opt("currency"), "name", "Bankovní převod",
					"direction", "B", "desiredAmount", amount, "satisfiedAmount", amount, "price", 1, "state", 2, "market", "-",
					"currency", m.opt("currency"), "date", now(), "validFrom", date.toString(), "validTo", date.toString(),
					"account", account + "/" + bank, "userIdent", str(r, "note") == null ? "" : str(r, "note"));
			p.optJSONArray("orders").put(ord);
			moneyTransfers.add(ord);
		}
		return o("success", errors.isEmpty(), "errors", descriptions(errors), "warnings", descriptions(warnings));
	}

	private JSONObject currencyConvert(JSONObject r, boolean execute) throws JSONException {
		JSONObject u = user();
		JSONObject p = portfolio(u, null);
		List<String> errors = new ArrayList<>();
		JSONObject rate = null;
		for (JSONObject x : each(seed.optJSONArray("exchangeRates")))
			if (x.optLong("currency1Id") == r.optLong("fromCurrencyId", -1) && x.optLong("currency2Id") == r.optLong("toCurrencyId", -1))
				rate = x;
		Double amount = dbl(r, "amount");
		boolean buy = "N".equals(str(r, "direction"));
		if (rate == null)
			errors.add("Pro zvolené měny není vypsán kurz.");
		if (amount == null)
			errors.add("Není zadána částka.");
		else if (amount <= 0)
			errors.add("Částka musí být kladná.");
		if (!errors.isEmpty())
			return o("success", false, "errors", descriptions(errors), "warnings", new JSONArray());
		// the amount is in the first currency of the pair; "P" sells it at the buying rate, "N" buys it at the selling rate
		String first = rate.optString("currency1Ticker");
		String second = rate.optString("currency2Ticker");
		double counter = round2(amount * (buy ? rate.optDouble("sellingRate") : rate.optDouble("buyingRate")));
		String paid = buy ? second : first;
		double pay = buy ? counter : amount;
		JSONObject from = byKey(p.optJSONArray("money"), "currency", paid);
		if (from == null || pay > from.optDouble("withdrawals") + 1e-9)
			errors.add("Na účtu není dost peněz: potřeba " + money(pay, paid) + ", k dispozici "
					+ money(from == null ? 0 : from.optDouble("withdrawals"), paid) + ".");
		else if (execute && !pinOk(u, str(r, "pinCode")))
			errors.add("Zadaný PIN není správný.");
		if (execute && errors.isEmpty()) {
			String got = buy ? first : second;
			JSONObject to = byKey(p.optJSONArray("money"), "currency", got);
			if (to == null) {
				to = o("currencyId", buy ? rate.opt("currency1Id") : rate.opt("currency2Id"), "currency", got, "total", 0.0, "buying", 0.0,
						"selling", 0.0, "buyingPower", 0.0, "withdrawals", 0.0, "buyingPower2", 0.0, "shortPower", 0.0);
				p.optJSONArray("money").put(to);
			}
			double gain = buy ? amount : counter;
			for (String k : new String[] { "total", "withdrawals", "buyingPower" }) {
				add(from, k, -pay);
				add(to, k, gain);
			}
			add(from, "buyingPower2", -2 * pay);
			add(to, "buyingPower2", 2 * gain);
			p.optJSONArray("orders").put(o("orderId", nextId++, "securityId", null, "ticker", first + "/" + second,
					"name", "Konverze měn", "direction", "C", "desiredAmount", amount, "satisfiedAmount", amount,
					"price", buy ? rate.opt("sellingRate") : rate.opt("buyingRate"), "state", 2, "market", "-", "currency", first,
					"date", now(), "validFrom", LocalDate.now().toString(), "validTo", LocalDate.now().toString(),
					"counterAmount", money(counter, second), "userIdent", ""));
		}
		return o("success", errors.isEmpty(), "errors", descriptions(errors), "warnings", new JSONArray());
	}

	// ---------------------------------------------------------------- alarms

	private JSONObject listAlarms(JSONObject r, boolean rate) throws JSONException {
		JSONObject u = user();
		JSONArray list = new JSONArray();
		boolean onlyActive = r.optBoolean("onlyActive");
		for (JSONObject a : each(u.optJSONArray(rate ? "alarmsRate" : "alarmsTrade"))) {
			if (onlyActive && !a.optBoolean("active"))
				continue;
			Long secId = rate ? a.optLong("securityId") : order(u, a.optLong("orderId")).optLong("securityId");
			JSONObject row = o("id", a.opt("id"), "active", a.opt("active"), "contact", a.opt("contact"),
					"contactType", contactLabel(a.optInt("contactTypeId")), "contactTypeId", a.opt("contactTypeId"),
					"state", a.opt("state"), "ticker", security(secId).opt("ticker"), "securityId", secId, "dateOfAlarm", a.opt("dateOfAlarm"));
			if (rate) {
				row.put("type", a.opt("type"));
				row.put("value", a.opt("value"));
				row.put("dateFrom", a.opt("dateFrom"));
				row.put("dateTo", a.opt("dateTo"));
			} else
				row.put("orderId", a.opt("orderId"));
			list.put(row);
		}
		return o("alarms", list);
	}

	private String contactLabel(int type) {
		for (JSONObject c : each(seed.optJSONObject("alarmOptions").optJSONArray("contactTypes")))
			if (c.optInt("type") == type)
				return c.optString("label");
		return null;
	}

	private JSONObject initAddAlarm(boolean rate) throws JSONException {
		JSONObject u = user();
		JSONObject opts = seed.optJSONObject("alarmOptions");
		JSONArray contacts = new JSONArray();
		contacts.put(o("label", u.opt("email"), "type", 1, "value", u.opt("email")));
		contacts.put(o("label", u.opt("phone"), "type", 2, "value", u.opt("phone")));
		JSONObject res = o("message", opts.opt("message"), "contactTypes", opts.opt("contactTypes"),
				"selectedContactType", opts.optJSONArray("contactTypes").opt(0), "contactValues", contacts, "selectedContactValue", contacts.opt(0));
		if (rate) {
			res.put("markets", opts.opt("markets"));
			res.put("selectedMarket", opts.optJSONArray("markets").opt(0));
			res.put("alarmTypes", opts.opt("alarmTypes"));
			res.put("selectedAlarmType", opts.optJSONArray("alarmTypes").opt(0));
		} else {
			JSONArray orders = new JSONArray();
			for (JSONObject x : each(portfolio(u, null).optJSONArray("orders")))
				if (x.optInt("state") == 1 && !x.isNull("securityId"))
					orders.put(o("label", x.optLong("orderId") + " " + ticker(x) + " " + direction(x.optString("direction")) + " "
							+ num(x.opt("desiredAmount")) + " ks", "type", 0, "value", x.optString("orderId")));
			res.put("orders", orders);
			res.put("selectedOrder", orders.length() > 0 ? orders.opt(0) : o("label", "Žádný aktivní pokyn", "type", 0, "value", ""));
		}
		return res;
	}

	private void checkContact(JSONObject r, List<String> errors) {
		String contact = str(r, "contact");
		int type = r.optInt("contactType", -1);
		if (blank(contact))
			errors.add("Není zadán kontakt.");
		else if (type == 1 && !isEmail(contact))
			errors.add("Kontakt " + contact + " není platný e-mail.");
		else if (type == 2 && !contact.replace(" ", "").matches("\\+?\\d{9,15}"))
			errors.add("Kontakt " + contact + " není platné telefonní číslo.");
		else if (type != 1 && type != 2)
			errors.add("Neplatný typ kontaktu.");
	}

	private JSONObject addAlarmRate(JSONObject r) throws JSONException {
		JSONObject u = user();
		List<String> errors = new ArrayList<>();
		List<String> warnings = new ArrayList<>();
		JSONObject s = null;
		for (JSONObject x : securities.values())
			if (x.optString("ticker").equalsIgnoreCase(str(r, "ticker") == null ? "" : str(r, "ticker").trim()))
				s = x;
		if (s == null)
			errors.add("Cenina se symbolem " + str(r, "ticker") + " nebyla nalezena.");
		boolean market = false;
		for (JSONObject m : each(seed.optJSONObject("alarmOptions").optJSONArray("markets")))
			market |= m.optString("value").equals(String.valueOf(r.optInt("market", -1)));
		if (!market)
			errors.add("Není zvolen platný trh.");
		int type = r.optInt("alarmType", -1);
		Double value = dbl(r, "value");
		if (type < 0 || type > 2)
			errors.add("Není zvolen platný typ hlásiče.");
		else if (value == null || value <= 0)
			errors.add(type == 0 ? "Hlídaná hodnota kurzu musí být kladné číslo." : "Hlídaná odchylka musí být kladné číslo.");
		else if (type == 2 && value >= 100)
			errors.add("Odchylka v procentech musí být menší než 100.");
		checkContact(r, errors);
		LocalDate from = date(str(r, "dateFrom"));
		LocalDate to = date(str(r, "dateTo"));
		if (from == null || to == null)
			errors.add("Není zadána platnost hlásiče.");
		else if (to.isBefore(from))
			errors.add("Datum do nesmí být dříve než datum od.");
		else if (to.isBefore(LocalDate.now()))
			errors.add("Datum do nesmí být v minulosti.");
		if (errors.isEmpty()) {
			if (type == 0 && Math.abs(value / s.optDouble("price") - 1) < 0.01)
				warnings.add("Hlídaná hodnota je téměř shodná s aktuálním kurzem " + money(s.optDouble("price"), s) + ".");
			if (to.isAfter(LocalDate.now().plusYears(1)))
				warnings.add("Hlásič bude platný déle než jeden rok.");
		}
		if (errors.isEmpty() && r.optBoolean("execute"))
			u.optJSONArray("alarmsRate").put(o("id", nextId++, "type", type, "contactTypeId", r.optInt("contactType"),
					"contact", str(r, "contact").trim(), "state", "aktivní", "active", true, "ticker", s.opt("ticker"),
					"securityId", s.opt("id"), "market", r.optInt("market"), "value", value, "dateOfAlarm", null,
					"dateFrom", from.toString(), "dateTo", to.toString()));
		return o("success", errors.isEmpty(), "errors", descriptions(errors), "warnings", descriptions(warnings));
	}

	private JSONObject addAlarmTrade(JSONObject r) throws JSONException {
		JSONObject u = user();
		List<String> errors = new ArrayList<>();
		List<String> warnings = new ArrayList<>();
		JSONObject ord = null;
		for (JSONObject p : each(u.optJSONArray("portfolios")))
			for (JSONObject x : each(p.optJSONArray("orders")))
				if (lng(r, "orderId") != null && x.optLong("orderId") == lng(r, "orderId"))
					ord = x;
		if (ord == null)
			errors.add("Není zvolen pokyn.");
		else if (ord.optInt("state") != 1 || ord.isNull("securityId"))
			errors.add("Hlásič lze nastavit jen k aktivnímu pokynu.");
		checkContact(r, errors);
		if (errors.isEmpty())
			for (JSONObject a : each(u.optJSONArray("alarmsTrade")))
				if (a.optBoolean("active") && a.optLong("orderId") == ord.optLong("orderId"))
					warnings.add("K pokynu " + ord.optLong("orderId") + " už je nastaven aktivní hlásič.");
		if (errors.isEmpty() && r.optBoolean("execute"))
			u.optJSONArray("alarmsTrade").put(o("id", nextId++, "contactTypeId", r.optInt("contactType"), "contact", str(r, "contact").trim(),
					"state", "aktivní", "active", true, "orderId", ord.opt("orderId"), "dateOfAlarm", null));
		return o("success", errors.isEmpty(), "errors", descriptions(errors), "warnings", descriptions(warnings));
	}

	private JSONObject cancelAlarm(JSONObject r) throws JSONException {
		JSONObject u = user();
		JSONObject a = byKey(u.optJSONArray("alarmsRate"), "id", lng(r, "alarmId"));
		if (a == null)
			a = byKey(u.optJSONArray("alarmsTrade"), "id", lng(r, "alarmId"));
		List<String> errors = new ArrayList<>();
		if (a == null)
			errors.add("Hlásič nebyl nalezen.");
		else if (!a.optBoolean("active"))
			errors.add("Hlásič už není aktivní.");
		else {
			a.put("active", false);
			a.put("state", "zrušený");
		}
		return o("success", errors.isEmpty(), "errors", descriptions(errors), "warnings", new JSONArray());
	}

	// ---------------------------------------------------------------- messages, demo, calculator

	private JSONObject listMessages(JSONObject r) throws JSONException {
		List<JSONObject> all = each(user().optJSONArray("messages"));
		all.sort(Comparator.comparing((JSONObject m) -> m.optString("date")).reversed());
		int skip = Math.max(0, r.optInt("skip", 0));
		int end = Math.min(all.size(), skip + Math.max(0, r.optInt("count", 20)));
		JSONArray list = new JSONArray();
		for (int i = skip; i < end; i++) {
			JSONObject m = all.get(i);
			list.put(o("messageId", m.opt("messageId"), "subject", m.opt("subject"), "date", m.opt("date"), "bulk", m.optBoolean("bulk"),
					"unread", m.optBoolean("unread")));
		}
		return o("currentSkip", Math.max(skip, end), "hasNext", end < all.size(), "messages", list);
	}

	private JSONObject createDemo(JSONObject r) throws JSONException {
		List<String> errors = new ArrayList<>();
		if (blank(str(r, "firstname")) || blank(str(r, "surname")))
			errors.add("Vyplňte jméno a příjmení.");
		if (blank(str(r, "address")) || blank(str(r, "city")))
			errors.add("Vyplňte adresu a město.");
		if (str(r, "zipCode") == null || !str(r, "zipCode").trim().matches("\\d{3} ?\\d{2}"))
			errors.add("PSČ musí mít 5 číslic.");
		String email = str(r, "email") == null ? "" : str(r, "email").trim().toLowerCase(Locale.ROOT);
		if (!isEmail(email))
			errors.add("E-mail není platný.");
		else if (findUser(email) != null)
			errors.add("Účet s tímto e-mailem už existuje.");
		if (str(r, "phone") == null || !str(r, "phone").replace(" ", "").matches("\\+?\\d{9,15}"))
			errors.add("Telefonní číslo není platné.");
		if (errors.isEmpty()) {
			String password = "demo" + (1001 + demoAccounts.size());
			long portfolioId = 3001 + demoAccounts.size();
			JSONArray money = new JSONArray();
			money.put(o("currencyId", 1, "currency", "CZK", "total", 100000.0, "buying", 0.0, "selling", 0.0, "buyingPower", 100000.0,
					"withdrawals", 100000.0, "buyingPower2", 200000.0, "shortPower", 0.0));
			JSONArray portfolios = new JSONArray();
			portfolios.put(o("id", portfolioId, "name", "Demo portfolio", "holdings", new JSONArray(), "money", money,
					"loans", new JSONArray(), "orders", new JSONArray()));
			seed.optJSONArray("users").put(o("username", email, "password", password, "pin", "0000", "pinRequired", false,
					"readOnly", false, "demo", true, "firstname", str(r, "firstname").trim(), "surname", str(r, "surname").trim(),
					"email", email, "phone", str(r, "phone").trim(), "activeTimeout", 1800, "inactiveTimeout", 600,
					"defaultPortfolio", portfolioId, "bankAccounts", new JSONArray(), "portfolios", portfolios,
					"alarmsRate", new JSONArray(), "alarmsTrade", new JSONArray(), "messages", new JSONArray()));
			demoAccounts.add(o("username", email, "password", password, "firstname", str(r, "firstname"), "surname", str(r, "surname"),
					"address", str(r, "address"), "zipCode", str(r, "zipCode"), "city", str(r, "city"), "email", email,
					"phone", str(r, "phone"), "deviceId", str(r, "deviceId")));
		}
		return o("success", errors.isEmpty(), "descriptions", descriptions(errors));
	}

	private JSONObject calcForm(String id) {
		JSONObject f = byKey(seed.optJSONArray("calcForms"), "formId", id);
		if (f == null)
			throw new Fail(3, "Formulář kalkulačky nebyl nalezen.");
		return f;
	}

	private JSONObject calculate(JSONObject r) throws JSONException {
		JSONObject form = calcForm(str(r, "formId"));
		Map<String, String> v = new HashMap<>();
		for (JSONObject e : each(form.optJSONArray("elements")))
			v.put(e.optString("id"), str(e, "value"));
		for (JSONObject x : each(r.optJSONArray("fields")))
			v.put(x.optString("name"), str(x, "value"));
		JSONObject c = seed.optJSONObject("calcParams");
		JSONArray out = new JSONArray();
		if (form.optString("formId").contains("MARGIN")) {
			double loan = positive(v.get("loan"), "Výše úvěru");
			double days = positive(v.get("amountDays"), "Počet dní");
			Double yield = decimal(v.get("expectedYield")) == null ? null : decimal(v.get("expectedYield")).doubleValue();
			if (yield == null)
				throw new Fail(3, "Očekávaný výnos musí být číslo.");
			double rate = c.optJSONObject("marginRate").optDouble(v.get("tariff"), c.optJSONObject("marginRate").optDouble("tariffActive"));
			double own = loan / (c.optDouble("leverage") - 1);
			double invest = own + loan;
			double cost = loan * rate / 100 * days / 360;
			field(out, "totalInvestAmount", "Celková investice", invest);
			field(out, "minimalLiabilities", "Minimální ručení", loan * c.optDouble("minLiability"));
			field(out, "totalMarginCost", "Náklady na úvěr", cost);
			field(out, "expectedNetEarning", "Očekávaný čistý výnos", (invest * yield / 100 - cost) / own * 100);
			out.put(o("name", "note", "label", "Poznámka", "value", "Výpočet je orientační. Úroková sazba " + cz(rate)
					+ " % p. a., úroky se počítají za " + cz(days) + " dní."));
		} else {
			String market = v.get("market");
			JSONArray fee = c.optJSONObject("fees").optJSONArray(market);
			if (fee == null)
				throw new Fail(3, "Není zvolen platný trh.");
			String type = "marketUSA".equals(market) ? v.get("type") : "typeShare";
			double price = positive(v.get("price"), "Cena za kus");
			double volume;
			double charge;
			String note;
			if ("typeFutures".equals(type)) {
				double contracts = positive(v.get("amountFutures"), "Počet kontraktů");
				volume = contracts * price * ("true".equals(v.get("amountFutures250Line")) ? 250 : 50);
				charge = contracts * c.optDouble("futuresFee");
				note = "Poplatek " + cz(c.optDouble("futuresFee")) + " za každý kontrakt.";
			} else {
				volume = positive(v.get("amountSecurities"), "Počet kusů") * price;
				if ("typeBond".equals(type))
					fee = c.optJSONArray("bondFee");
				double pct = "marketRMS".equals(market) && "spreadEasyClick".equals(v.get("spread")) ? c.optDouble("easyClickFee") : fee.optDouble(0);
				charge = Math.max(volume * pct / 100, fee.optDouble(1));
				if ("marketSPAD".equals(market) && "true".equals(v.get("marketMaker")))
					charge *= 1 - c.optDouble("marketMakerDiscount");
				note = "Poplatek podle ceníku pro zvolený trh: " + cz(pct) + " % z objemu, nejméně " + cz(fee.optDouble(1)) + ".";
			}
			field(out, "volume", "Objem obchodu", volume);
			field(out, "fee", "Poplatek", charge);
			field(out, "feePercentage", "Poplatek v %", charge / volume * 100);
			field(out, "moneyToBuy", "Potřebné peníze na nákup", volume + charge);
			field(out, "moneyToSell", "Peníze z prodeje", volume - charge);
			out.put(o("name", "note", "label", "Poznámka", "value", note));
		}
		return o("fields", out);
	}

	private static double positive(String value, String label) {
		BigDecimal d = decimal(value);
		if (d == null || d.signum() <= 0)
			throw new Fail(3, label + " musí být kladné číslo.");
		return d.doubleValue();
	}

	private static void field(JSONArray out, String name, String label, double value) throws JSONException {
		out.put(o("name", name, "label", label, "value", String.format(Locale.ROOT, "%.2f", value)));
	}

	// ---------------------------------------------------------------- helpers

	private static final List<String> DATE_KEYS = Arrays.asList("date", "tradeTime", "validFrom", "validTo", "dateFrom", "dateTo",
			"dateOfAlarm", "nextRefreshDate");

	/** Moves the seed's dates by whole weeks, so the data look current and keep their weekdays. */
	private static void shift(Object node, long days) throws JSONException {
		if (node instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) node).length(); i++)
				shift(((JSONArray) node).opt(i), days);
		if (!(node instanceof JSONObject))
			return;
		JSONObject j = (JSONObject) node;
		for (String k : new ArrayList<>(iterable(j.keys()))) {
			String v = j.opt(k) instanceof String ? (String) j.opt(k) : null;
			if (DATE_KEYS.contains(k) && v != null && v.matches("\\d{4}-\\d{2}-\\d{2}.*") && !v.startsWith("2099"))
				j.put(k, v.length() > 10 ? LocalDateTime.parse(v, ISO).plusDays(days).format(ISO) : LocalDate.parse(v).plusDays(days).toString());
			else
				shift(j.opt(k), days);
		}
	}

	private static List<String> iterable(Iterator<String> it) {
		List<String> l = new ArrayList<>();
		it.forEachRemaining(l::add);
		return l;
	}

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		return j;
	}

	private static List<JSONObject> each(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i) != null)
				l.add(a.optJSONObject(i));
		return l;
	}

	private static JSONObject byKey(JSONArray a, String key, Object value) {
		for (JSONObject x : each(a))
			if (value != null && String.valueOf(x.opt(key)).equals(String.valueOf(value)))
				return x;
		return null;
	}

	private static JSONArray descriptions(List<String> texts) throws JSONException {
		JSONArray a = new JSONArray();
		for (String t : texts)
			a.put(o("description", t));
		return a;
	}

	private static void add(JSONObject m, String key, double v) throws JSONException {
		m.put(key, round2(m.optDouble(key, 0) + v));
	}

	private static String str(JSONObject j, String key) {
		Object v = j.opt(key);
		return v == null || v == JSONObject.NULL || "null".equals(v.toString()) ? null : v.toString();
	}

	private static Long lng(JSONObject j, String key) {
		return parseLong(str(j, key));
	}

	private static Long parseLong(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Double dbl(JSONObject j, String key) {
		BigDecimal d = decimal(str(j, key));
		return d == null ? null : d.doubleValue();
	}

	private static BigDecimal decimal(String s) {
		try {
			return s == null ? null : new BigDecimal(s.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A date as the app sends it: "yyyy-MM-dd", "yyyy-M-d" or an ISO time. */
	private static LocalDate date(String s) {
		if (blank(s))
			return null;
		try {
			String[] p = s.trim().substring(0, Math.min(s.trim().length(), 10)).split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].replaceAll("\\D.*", "")));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDate businessDays(LocalDate d, int n) {
		while (n > 0) {
			d = d.plusDays(1);
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
				n--;
		}
		return d;
	}

	private static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(ISO);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean isEmail(String s) {
		return s != null && s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** Lower case without diacritics, for searching. */
	private static String fold(String s) {
		return s == null ? "" : Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A number as plain text ("10", "989.4"), as the app parses it back. */
	private static String num(Object v) {
		if (v == null || v == JSONObject.NULL)
			return null;
		return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
	}

	private static String cz(double v) {
		return num(v).replace('.', ',');
	}

	private static String money(double v, Object currency) {
		String c = currency instanceof JSONObject ? ((JSONObject) currency).optString("currency") : String.valueOf(currency);
		return String.format(CZ, "%,.2f %s", v, c);
	}
}
