/*
 * Stand-in for the alarm backend and the WMS map server, which cannot be had here. It answers
 * backend_interface.php for every script the app posts, alarm_input_interface.php, and the WMS
 * tile requests, from a store that it loads from backend-seed.json and keeps in memory. The backend
 * speaks HTTPS on 127.0.0.1 with the key that the build makes in target/backend-tls.p12 (which the
 * test JVM trusts); the map server speaks plain HTTP on 127.0.0.2.
 * Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.brarevo.commander.backend.BackendStub
 */
package com.brarevo.commander.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class BackendStub {

	public static final int PORT = 8080;

	private static BackendStub running;

	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer server;
	private final HttpServer maps;
	private Map<String, Object> seed;
	private List<Map<String, Object>> events;
	private int nextId;
	private final List<String> tileRequests = Collections.synchronizedList(new ArrayList<String>());

	private BackendStub(int port) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server = https;
		server.createContext("/backend_interface.php", this::backend);
		server.createContext("/alarm_input_interface.php", this::input);
		maps = HttpServer.create(new InetSocketAddress("127.0.0.2", port), 0);
		maps.createContext("/geoserver/gwc/service/wms", this::tile);
		reset();
		server.start();
		maps.start();
	}

	/**
	 * The backend's key and certificate (for backend.example), from the keystore that the build
	 * makes with keytool.
	 */
	private static SSLContext tls() throws IOException {
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend-tls.p12"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in on https://127.0.0.1:" + PORT + ", maps on http://127.0.0.2:" + PORT);
	}

	/**
	 * Starts the server once per JVM, with the seed data loaded afresh.
	 */
	public static synchronized BackendStub start() throws IOException {
		if (running == null)
			running = new BackendStub(PORT);
		else
			running.reset();
		return running;
	}

	/**
	 * Loads the seed again: every event gets its id in seed order and its time from minutesAgo.
	 */
	public synchronized void reset() throws IOException {
		try (InputStream in = BackendStub.class.getResourceAsStream("/backend-seed.json")) {
			seed = mapper.readValue(in, Map.class);
		}
		events = new ArrayList<Map<String, Object>>();
		nextId = 1;
		long now = System.currentTimeMillis();
		for (Map<String, Object> e : (List<Map<String, Object>>) seed.get("events")) {
			Map<String, Object> event = new HashMap<String, Object>(e);
			event.put("sent", now - ((Number) e.get("minutesAgo")).longValue() * 60000L);
			addEvent(event);
		}
		tileRequests.clear();
	}

	private void addEvent(Map<String, Object> event) {
		event.put("id", nextId++);
		events.add(event);
	}

	/**
	 * The BBOX of every tile asked for so far.
	 */
	public List<String> getTileRequests() {
		return tileRequests;
	}

	/**
	 * Adds an event as if the account's device had sent it, as alarm_input_interface.php does.
	 */
	public synchronized void addEvent(String account, String code, String text) {
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("account", account);
		event.put("code", code);
		event.put("text", text);
		event.put("sent", System.currentTimeMillis());
		addEvent(event);
	}

	/**
	 * Events of an account with the given code, oldest first.
	 */
	public synchronized List<Map<String, Object>> events(String account, String code) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : events)
			if (e.get("account").equals(account) && e.get("code").equals(code))
				found.add(e);
		return found;
	}

	// ---- HTTP

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (ex.getRequestURI().getRawQuery() != null)
			body = ex.getRequestURI().getRawQuery() + (body.isEmpty() ? "" : "&" + body);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void backend(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		List<Map<String, Object>> answer;
		synchronized (this) {
			answer = answer(p);
		}
		reply(ex, "application/json", mapper.writeValueAsBytes(answer));
	}

	private void input(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		String result = "ERRwrong api key";
		synchronized (this) {
			for (Map<String, Object> a : accounts())
				if (a.get("apiKey").equals(p.get("api_key")) && a.get("operator").equals(p.get("operator_id"))) {
					addEvent((String) a.get("id"), p.get("code"), p.containsKey("text_msg") ? p.get("text_msg") : "");
					events.get(events.size() - 1).put("unitid", p.get("unitid"));
					result = "OK";
				}
		}
		reply(ex, "text/plain", result.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A plain 256x256 picture whose colour follows the tile's BBOX; for a layer other than osm, a
	 * WMS service exception.
	 */
	private void tile(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		// Only the upper-case BBOX and LAYERS keys are read, while WMS accepts parameter names in
		// any case; a request with lower-case names records a null BBOX and gets the
		// LayerNotDefined reply.
		String bbox = p.get("BBOX");
		tileRequests.add(bbox);
		// REQUEST is never checked, so every call, GetCapabilities included, is answered as if it
		// were a GetMap.
		if (!"osm".equals(p.get("LAYERS"))) {
			reply(ex, "application/vnd.ogc.se_xml", ("<ServiceExceptionReport><ServiceException code=\"LayerNotDefined\">"
					+ p.get("LAYERS") + "</ServiceException></ServiceExceptionReport>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		// WIDTH, HEIGHT, FORMAT and SRS are ignored: every tile is a 256x256 PNG, whereas a WMS
		// server draws the map at the size and in the format asked for.
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int hash = String.valueOf(bbox).hashCode();
		g.setColor(new Color(170 + (hash & 0x3f), 190 + ((hash >> 8) & 0x3f), 150 + ((hash >> 16) & 0x3f)));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, 255, 255);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(ex, "image/png", png.toByteArray());
	}

	// ---- the scripts

	private List<Map<String, Object>> accounts() {
		return (List<Map<String, Object>>) seed.get("accounts");
	}

	/**
	 * Parses a list as the app sends it: 'A','B' or 'A', 'B'.
	 */
	private static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		if (value == null || value.trim().isEmpty())
			return items;
		for (String item : value.split(","))
			items.add(item.trim().replaceAll("^'|'$", ""));
		return items;
	}

	/**
	 * The accounts of the operator whose id and password both match.
	 */
	private List<Map<String, Object>> validAccounts(Map<String, String> p) {
		List<String> ids = list(p.get("accounts"));
		List<String> passwords = list(p.get("passwords"));
		List<Map<String, Object>> valid = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ids.size() && i < passwords.size(); i++)
			for (Map<String, Object> a : accounts())
				if (a.get("id").equals(ids.get(i)) && a.get("password").equals(passwords.get(i))
						&& a.get("operator").equals(p.get("operator_id")))
					valid.add(a);
		return valid;
	}

	private List<Map<String, Object>> answer(Map<String, String> p) {
		String script = String.valueOf(p.get("script_name"));
		String lang = p.get("lang");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> valid = validAccounts(p);
		switch (script) {
		case "a_valid_accounts.php":
			for (Map<String, Object> a : valid)
				rows.add(row("account", a.get("id")));
			break;
		case "a_valid_accounts_data.php":
			for (Map<String, Object> a : valid)
				rows.add(row("name", a.get("name")));
			break;
		case "a_check_api_key.php":
			List<String> keys = list(p.get("api_keys"));
			for (Map<String, Object> a : valid)
				if (keys.contains(a.get("apiKey")))
					rows.add(row("account", a.get("id")));
			break;
		case "a_valid_android_categories.php":
			for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("categories")) {
				Map<String, Object> category = row("id", c.get("id"));
				category.put("name", local((Map<String, Object>) c.get("name"), lang));
				rows.add(category);
			}
			break;
		case "a_valid_poi_data.php":
			for (Map<String, Object> a : valid)
				for (Map<String, Object> poi : (List<Map<String, Object>>) a.get("pois")) {
					Map<String, Object> r = row("account", Integer.parseInt((String) a.get("id")));
					r.put("icon_ref", poi.get("icon"));
					r.put("longitude", poi.get("longitude"));
					r.put("latitude", poi.get("latitude"));
					r.put("descr", poi.get("descr"));
					rows.add(r);
				}
			break;
		case "a_is_taxi_free.php":
			for (Map<String, Object> a : valid)
				if (isFree((String) a.get("id")))
					rows.add(row("valid_free_taxis", a.get("id")));
			break;
		case "a_valid_android_events_with_limit_bme.php":
			rows = newest(valid, Integer.parseInt(p.get("cda_id")), false, Integer.parseInt(p.get("limit")), 0, null, lang);
			break;
		case "a_valid_android_events_with_timestamp_alert_only.php":
			rows = newest(valid, Integer.parseInt(p.get("last_id_shown")), true, Integer.MAX_VALUE, 0, null, lang);
			break;
		case "a_valid_android_events_for_manual_query.php":
			String[] hours = p.get("hours").split(" ");
			long span = Long.parseLong(hours[0]) * ("DAY".equals(hours[1]) ? 24 : 1) * 3600000L;
			rows = newest(valid, 0, false, Integer.MAX_VALUE, System.currentTimeMillis() - span,
					list(p.get("categories")), lang);
			break;
		default:
			break;
		}
		return rows;
	}

	/**
	 * A taxi is free when its latest F105 (asks for a transfer) comes after its latest F106
	 * (occupied).
	 */
	private boolean isFree(String account) {
		boolean free = false;
		for (Map<String, Object> e : events)
			if (e.get("account").equals(account)) {
				if ("F105".equals(e.get("code")))
					free = true;
				else if ("F106".equals(e.get("code")))
					free = false;
			}
		return free;
	}

	private static Map<String, Object> row(String key, Object value) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put(key, value);
		return row;
	}

	private static Object local(Map<String, Object> texts, String lang) {
		return texts.containsKey(lang) ? texts.get(lang) : texts.get("en");
	}

	/**
	 * Events of the accounts with an id above afterId, sent since `since`, of the categories
	 * (empty: all), newest first, at most limit.
	 */
	private List<Map<String, Object>> newest(List<Map<String, Object>> accounts, int afterId, boolean alertsOnly,
			int limit, long since, List<String> categories, String lang) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Map<String, Object>> types = (Map<String, Map<String, Object>>) seed.get("eventTypes");
		for (int i = events.size() - 1; i >= 0 && rows.size() < limit; i--) {
			Map<String, Object> e = events.get(i);
			Map<String, Object> type = types.get(e.get("code"));
			Map<String, Object> account = null;
			for (Map<String, Object> a : accounts)
				if (a.get("id").equals(e.get("account")))
					account = a;
			if (account == null || (Integer) e.get("id") <= afterId || (Long) e.get("sent") < since
					|| (alertsOnly && !Boolean.TRUE.equals(type.get("alert")))
					|| (categories != null && !categories.isEmpty()
							&& !categories.contains(String.valueOf(type.get("category")))))
				continue;
			rows.add(event(e, type, account, lang));
		}
		return rows;
	}

	private static String array(Object values) {
		StringBuilder text = new StringBuilder("{");
		if (values != null)
			for (Object v : (List<Object>) values)
				text.append(text.length() > 1 ? "," : "").append(v);
		return text.append("}").toString();
	}

	/**
	 * One event as the app's ValidAndroidEvents reads it.
	 */
	private static Map<String, Object> event(Map<String, Object> e, Map<String, Object> type,
			Map<String, Object> account, String lang) {
		Date sent = new Date((Long) e.get("sent"));
		List<Object> floats = (List<Object>) e.get("floats");
		Map<String, Object> r = row("cda_id", e.get("id"));
		r.put("cda_account", account.get("id"));
		r.put("cu_name", account.get("name"));
		r.put("cu_address", account.get("address"));
		r.put("cu_base_longitude", account.get("baseLongitude"));
		r.put("cu_base_latitude", account.get("baseLatitude"));
		r.put("cda_event", e.get("code"));
		r.put("ev_category_ref", String.valueOf(type.get("category")));
		r.put("ev_descr", local((Map<String, Object>) type.get("descr"), lang));
		r.put("ev_fields", array(type.get("fields")));
		r.put("ev_types", array(type.get("types")));
		r.put("cda_arrived", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(sent));
		r.put("cda_sent", new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(sent));
		r.put("cda_zone", e.get("zone"));
		r.put("zn_place", e.get("zonePlace"));
		r.put("cda_meas_data", floats == null ? 0 : floats.get(0));
		r.put("cda_text_msg", e.get("text"));
		r.put("cda_floats", array(floats));
		r.put("cda_longitude", e.containsKey("longitude") ? e.get("longitude") : 0);
		r.put("cda_latitude", e.containsKey("latitude") ? e.get("latitude") : 0);
		r.put("ec_intervention_needed", Boolean.TRUE.equals(type.get("alert")) ? "t" : "f");
		r.put("mp_icon", account.get("icon"));
		r.put("mp_line_icon", account.get("lineIcon"));
		r.put("mp_base_icon", account.get("baseIcon"));
		r.put("mp_alarm_icon", account.get("alarmIcon"));
		return r;
	}
}
