// Stand-in for the insurer's backend that the app reaches over HTTP at the bases in
// src/main/assets/info.properties: IAM log-in, CAM customer data, the agent and repair-shop locator
// and the claim intake. It answers from stubs/backend/backend-data.json, read at start (paths are
// relative to the project folder, the working directory of the tests and the start command).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStandIn {
	/** A notice of loss as received: its number, the "nol" JSON and the photos by file name. */
	public static final class Claim {
		public final String number;
		public final JSONObject nol;
		public final Map<String, byte[]> photos;

		Claim(String number, JSONObject nol, Map<String, byte[]> photos) {
			this.number = number;
			this.nol = nol;
			this.photos = photos;
		}
	}

	private static final class Refused extends Exception {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	// Each Robolectric sandbox loads this class anew; the running server is also kept in the system
	// properties so that a start in another sandbox takes the port over.
	private static final String KEY = "backend.BackendStandIn";
	private static final double RADIUS_MILES = 25;
	private static final int MAX_RESULTS = 10;
	private static HttpServer server;
	private static JSONObject data;
	private static final List<Claim> claims = new ArrayList<Claim>();
	private static int sessions;

	private BackendStandIn() {
	}

	/** Starts the server unless it runs already. All bases share the host and port of IAM_API_BASE. */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get(KEY);
		if (server != null && running == server) {
			return;
		}
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
		Properties info = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/info.properties")) {
			info.load(in);
		}
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")), UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		URI iam = URI.create(info.getProperty("IAM_API_BASE"));
		server = HttpServer.create(new InetSocketAddress(iam.getHost(), iam.getPort()), 0);
		for (final String base : new String[] { "IAM", "CAM", "LOCATOR", "CLAIM" }) {
			final String root = URI.create(info.getProperty(base + "_API_BASE")).getPath();
			server.createContext(root, x -> handle(x, base, x.getRequestURI().getPath().substring(root.length())));
		}
		server.start();
		System.getProperties().put(KEY, server);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(KEY, server);
			server = null;
		}
	}

	/** The claims received so far, oldest first. */
	public static List<Claim> claims() {
		synchronized (claims) {
			return new ArrayList<Claim>(claims);
		}
	}

	private static void handle(HttpExchange x, String base, String path) throws IOException {
		int status = 200;
		String body;
		try {
			byte[] in = x.getRequestBody().readAllBytes();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			Map<String, String> q;
			if (base.equals("CLAIM")) {
				q = multipart(x.getRequestHeaders().getFirst("Content-Type"), in, files);
			} else if (base.equals("IAM")) {
				// The app's form POST is encoded in UTF-8, like the query.
				q = params(new String(in, ISO_8859_1), UTF_8);
			} else {
				q = params(x.getRequestURI().getRawQuery(), UTF_8);
			}
			// Only the app that was given this project's key is served.
			if (!data.getString("apiKey").equals(q.get("apiKey"))) {
				throw new Refused(401);
			}
			if (base.equals("IAM")) {
				if (!path.equals("/login.x")) {
					throw new Refused(404);
				}
				body = login(q);
			} else if (base.equals("CAM")) {
				body = cam(path);
			} else if (base.equals("LOCATOR")) {
				body = locator(path, q);
			} else {
				body = claim(path, q.get("nol"), files);
			}
		} catch (Refused e) {
			status = e.status;
			body = "{\"status\":" + status + "}";
		} catch (Exception e) {
			status = 500;
			body = "{\"status\":500}";
		}
		byte[] out = body.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(status, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	/** Name/value pairs of a query or form body; the first value of a repeated name counts. */
	private static Map<String, String> params(String raw, Charset charset) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), charset),
							URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return map;
	}

	private static String login(Map<String, String> form) throws JSONException {
		JSONObject profile = new JSONObject().put("statuscode", "1000").put("statusdescription", "Invalid user name or password");
		JSONArray logins = data.getJSONArray("logins");
		for (int i = 0; i < logins.length(); i++) {
			JSONObject login = logins.getJSONObject(i);
			if (login.getString("username").equalsIgnoreCase(form.get("username"))
					&& login.getString("password").equals(form.get("password"))) {
				if (login.has("statuscode")) {
					profile.put("statuscode", login.getString("statuscode")).put("statusdescription", login.getString("statusdescription"));
				} else {
					profile.put("statuscode", "0000").put("statusdescription", "Success").put("sessiontimetolive", "20")
							.put("customeruri", login.getString("customer")).put("nwieSession", "S" + (++sessions));
				}
			}
		}
		return new JSONObject().put("internetprofile", profile).toString();
	}

	private static String cam(String path) throws Exception {
		JSONArray customers = data.getJSONArray("customers");
		for (int i = 0; i < customers.length(); i++) {
			JSONObject customer = customers.getJSONObject(i);
			String uri = customer.getString("uri");
			if (path.equals(uri) || path.startsWith(uri + "/")) {
				String part = path.substring(uri.length());
				if (part.isEmpty()) {
					return new JSONObject().put("customer", customer.getJSONObject("profile")).toString();
				} else if (part.equals("/accounts/insurance")) {
					return wrap(customer.getJSONArray("insurance"), "account");
				} else if (part.equals("/accounts/investment")) {
					return wrap(customer.getJSONArray("investment"), "account");
				} else if (part.equals("/vehicles")) {
					return wrap(customer.getJSONArray("vehicles"), "vehicle");
				} else if (part.equals("/agents")) {
					return agents(customer.getJSONArray("agents"));
				} else if (part.equals("/insurancecards")) {
					return cards(customer);
				}
				throw new Refused(404);
			}
		}
		// No such customer: the session is over.
		throw new Refused(403);
	}

	private static String wrap(JSONArray items, String name) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			out.put(new JSONObject().put(name, items.get(i)));
		}
		return out.toString();
	}

	private static String agents(JSONArray ids) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = data.getJSONArray("agents");
		for (int i = 0; i < ids.length(); i++) {
			for (int j = 0; j < all.length(); j++) {
				JSONObject a = all.getJSONObject(j);
				if (a.getString("id").equals(ids.getString(i))) {
					JSONObject at = a.getJSONObject("address");
					JSONObject agency = new JSONObject().put("fullName", a.getString("agencyName"))
							.put("contactPointAddress", new JSONObject().put("line1", at.getString("street1"))
									.put("line2", at.optString("street2")).put("city", at.getString("city"))
									.put("alphaState", at.getString("state")).put("zip", at.getString("zip")))
							.put("contactPointElectronic", new JSONObject().put("type", "Identifier Email")
									.put("contactString", a.getString("email")).put("kind", "email"))
							.put("contactPointPhone", new JSONObject().put("contactString", a.getString("phone")).put("type", "Office"));
					String first = a.getString("agentFirstName"), middle = a.getString("middleName"), last = a.getString("agentLastName");
					out.put(new JSONObject().put("agent", new JSONObject().put("fullName", first + " " + middle + " " + last)
							.put("firstName", first).put("middleName", middle).put("lastName", last)
							.put("title", a.getString("title")).put("agency", agency)));
				}
			}
		}
		return out.toString();
	}

	/** One card per vehicle whose policy has a term. */
	private static String cards(JSONObject customer) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray vehicles = customer.getJSONArray("vehicles");
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject vehicle = vehicles.getJSONObject(i);
			JSONObject policy = policy(customer.getJSONArray("insurance"), vehicle.getString("relatedAccountNumber"));
			if (policy != null && policy.has("effectiveDate")) {
				JSONObject account = new JSONObject(policy, new String[] { "agreementNumber", "displayAgreementNumber",
						"agreementLabel", "effectiveDate", "expirationDate" });
				out.put(new JSONObject().put("insuranceCard", new JSONObject().put("account", account)
						.put("customer", customer.getJSONObject("profile"))
						.put("issuingCompany", data.getJSONObject("company")).put("vehicle", vehicle)));
			}
		}
		return out.toString();
	}

	private static JSONObject policy(JSONArray accounts, String number) throws JSONException {
		for (int i = 0; accounts != null && i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			JSONObject related = policy(account.optJSONArray("relatedAccounts"), number);
			if (account.getString("agreementNumber").equals(number)) {
				return account;
			} else if (related != null) {
				return related;
			}
		}
		return null;
	}

	/** Agents by name, or agents and shops within reach of a point, nearest first. */
	private static String locator(String path, Map<String, String> q) throws Exception {
		boolean agents = path.equals("/mobile-app/findAgent.x");
		if (!agents && !path.equals("/mobile-app/findBlueRibbon.x")) {
			throw new Refused(404);
		}
		String type = q.get("searchType");
		JSONArray all = data.getJSONArray(agents ? "agents" : "shops");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (agents && "byName".equals(type)) {
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = result(all.getJSONObject(i));
				if (starts(a.getString("agentFirstName"), q.get("firstName")) && starts(a.getString("agentLastName"), q.get("lastName"))
						&& (q.get("state") == null || q.get("state").equalsIgnoreCase(a.getJSONObject("address").getString("state")))) {
					found.add(a);
				}
			}
			found.sort(Comparator.comparing((JSONObject a) -> a.optString("agentLastName") + " " + a.optString("agentFirstName")));
		} else {
			double[] point;
			if ("byAddress".equals(type)) {
				point = locate(q);
			} else if (!agents && "byGeo".equals(type)) {
				point = new double[] { Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")) };
			} else {
				throw new Refused(400);
			}
			for (int i = 0; point != null && i < all.length(); i++) {
				JSONObject a = result(all.getJSONObject(i));
				double miles = miles(point, a);
				if (miles <= RADIUS_MILES) {
					found.add(a.put("distanceInMiles", miles));
				}
			}
			found.sort(Comparator.comparingDouble((JSONObject a) -> a.optDouble("distanceInMiles")));
		}
		// Nothing found: the results key holds an empty array.
		JSONArray results = new JSONArray(found.subList(0, Math.min(found.size(), MAX_RESULTS)));
		return new JSONObject().put(agents ? "agentResults" : "shopResults", results).toString();
	}

	/** A copy without the keys that only the CAM agents answer uses. */
	private static JSONObject result(JSONObject entry) throws JSONException {
		JSONObject copy = new JSONObject(entry.toString());
		copy.remove("id");
		copy.remove("middleName");
		copy.remove("title");
		return copy;
	}

	private static boolean starts(String value, String prefix) {
		return prefix == null || value.toLowerCase().startsWith(prefix.trim().toLowerCase());
	}

	private static boolean same(String asked, String known) {
		return asked != null && asked.trim().equalsIgnoreCase(known);
	}

	/** The point of an address: a known street address, else its ZIP, else its city and state. */
	private static double[] locate(Map<String, String> q) throws JSONException {
		String street = q.get("street"), city = q.get("city"), state = q.get("state"), zip = q.get("zipCode");
		for (String list : new String[] { "agents", "shops" }) {
			JSONArray all = data.getJSONArray(list);
			for (int i = 0; i < all.length(); i++) {
				JSONObject at = all.getJSONObject(i).getJSONObject("address");
				if (same(street, at.getString("street1")) && (same(zip, at.getString("zip")) || same(city, at.getString("city")))) {
					return point(all.getJSONObject(i));
				}
			}
		}
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			if (same(zip, places.getJSONObject(i).getString("zip"))) {
				return point(places.getJSONObject(i));
			}
		}
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if (same(city, place.getString("city")) && (state == null || same(state, place.getString("state")))) {
				return point(place);
			}
		}
		return null;
	}

	private static double[] point(JSONObject o) throws JSONException {
		return new double[] { o.getDouble("latitude"), o.getDouble("longitude") };
	}

	/** Great-circle distance in miles, to a tenth. */
	private static double miles(double[] p, JSONObject o) throws JSONException {
		double lat1 = Math.toRadians(p[0]), lat2 = Math.toRadians(o.getDouble("latitude"));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(Math.toRadians(o.getDouble("longitude") - p[1]) / 2), 2);
		return Math.round(2 * 3958.8 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
	}

	/** The text parts of a multipart/form-data body; parts with a file name go to files. */
	private static Map<String, String> multipart(String contentType, byte[] body, Map<String, byte[]> files) throws Refused {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!boundary.find()) {
			throw new Refused(400);
		}
		Map<String, String> texts = new HashMap<String, String>();
		// ISO-8859-1 maps each byte to one char and back, so binary parts survive the split.
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (head >= 0 && name.find() && name.start() < head) {
				byte[] content = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (name.group(3) != null) {
					files.put(name.group(3), content);
				} else {
					texts.putIfAbsent(name.group(1), new String(content, UTF_8));
				}
			}
		}
		return texts;
	}

	/** Keeps a notice of loss (its "nol" JSON and photos) and gives it a number. */
	private static String claim(String path, String nol, Map<String, byte[]> photos) throws Exception {
		if (!path.equals("/mobile/noticeOfLoss") || nol == null) {
			throw new Refused(400);
		}
		synchronized (claims) {
			Claim claim = new Claim("NL" + (700001 + claims.size()), new JSONObject(nol), photos);
			claims.add(claim);
			return new JSONObject().put("status", "received").put("claimNumber", claim.number).toString();
		}
	}
}
