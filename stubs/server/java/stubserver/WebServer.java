/*
 * Serves JSON over HTTP for the paths the rider app calls. Each request's query string, or its
 * form body for POST, is parsed into a map and answered while holding a lock on the shared server
 * object. The answer is written as UTF-8 JSON, and an unknown path gets 404 with an empty object.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Data.Order;
import stubserver.Data.Rider;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in server part: the web services the rider app calls, on the stand-in's HTTP port, as
 * UTF-8 JSON computed from the server state and data/addresses.txt:
 *   GET  /ie_App_Rider_GetRiderPos?MainID&Xpos&Ypos      riders near a point (array)
 *   GET  /ie_App_JinJuRider_MobileAuthSMS?_user_phone_no  issues a code: {"result": minutes, "msg"}
 *   GET  /ie_App_JinJuRider_MobileAuthSMSCheck?_user_phone_no&_rand_no   {"result": 1 or 0, "msg"}
 *   GET  /ie_Customer_BankListGet?_COID                   banks (array)
 *   POST /INIRiderAppReqrealbill  order_id&price&taxfree  card payment {"result": 1 or 0, "msg"}
 *   GET  /v2/local/search/address.json?query, /v2/local/search/keyword.json?query,
 *        /v2/local/geo/coord2address.json?x&y             Kakao local {"meta", "documents"}
 *   GET  /maps/api/geocode/json?latlng=lat,lng | address=  Google geocoding {"status", "results"}
 */
final class WebServer {
	static final int SMS_MINUTES = 3;
	static final int NEAR_METRES = 5000;

	private final StubServer srv;
	private final HttpServer http;
	private final Random rnd = new Random();

	WebServer(StubServer srv, String host, int port) throws IOException {
		this.srv = srv;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-web");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String query = x.getRequestURI().getRawQuery();
		String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
		boolean post = "POST".equals(x.getRequestMethod());
		srv.log(post ? "POST " + path + " " + decode(body) : "GET " + path + (query == null ? "" : "?" + decode(query)));
		Map<String, String> p = new HashMap<>();
		String form = post ? body : query == null ? "" : query;
		for (String kv : form.split("&"))
			if (kv.contains("="))
				p.put(decode(kv.substring(0, kv.indexOf('='))), decode(kv.substring(kv.indexOf('=') + 1)));
		Object answer;
		synchronized (srv) {
			answer = answer(path.substring(1), p);
		}
		byte[] out = (answer == null ? "{}" : Json.write(answer)).getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, UTF_8);
	}

	private static Map<String, Object> result(int result, String msg) {
		return Json.obj("result", result, "msg", msg);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private Object answer(String path, Map<String, String> p) {
		Data d = srv.d;
		String phone = p.getOrDefault("_user_phone_no", "").replace("-", "");
		switch (path) {
		case "ie_App_JinJuRider_MobileAuthSMS": {
			if (!phone.matches("01\\d{8,9}"))
				return result(0, "휴대폰 번호를 확인해 주세요.");
			String code = String.format("%06d", rnd.nextInt(1000000));
			srv.smsCodes().put(phone, new String[] { code, "" + (System.currentTimeMillis() + SMS_MINUTES * 60000L) });
			srv.log("SMS " + phone + " " + code);
			return result(SMS_MINUTES, "인증번호를 보냈습니다. " + SMS_MINUTES + "분 안에 입력해 주세요.");
		}
		case "ie_App_JinJuRider_MobileAuthSMSCheck": {
			String[] c = srv.smsCodes().get(phone);
			if (c == null || System.currentTimeMillis() > Long.parseLong(c[1]))
				return result(0, "인증번호가 만료되었습니다. 다시 요청해 주세요.");
			if (!c[0].equals(p.getOrDefault("_rand_no", "").trim()))
				return result(0, "인증번호가 일치하지 않습니다.");
			srv.smsCodes().remove(phone);
			return result(1, "인증되었습니다.");
		}
		case "INIRiderAppReqrealbill": {
			Order o = d.orders.get(num(p.getOrDefault("order_id", "")));
			int price = num(p.getOrDefault("price", ""));
			String why = o == null ? "주문 정보가 없습니다." : price <= 0 ? "결제 금액을 확인해 주세요."
					: o.paid ? "이미 결제된 주문입니다." : !o.active() ? "진행 중인 주문이 아닙니다." : null;
			if (why != null)
				return result(0, why);
			o.paid = true;
			return result(1, String.format("카드 결제가 승인되었습니다. (%,d원)", price));
		}
		case "ie_Customer_BankListGet": {
			List<Object> banks = new ArrayList<>();
			for (String[] b : d.rows("bank"))
				if (b[1].equals("0") || b[1].equals(p.get("_COID")))
					banks.add(Json.obj("BankName", b[2], "SettleCD", num(b[3])));
			return banks;
		}
		case "ie_App_Rider_GetRiderPos": {
			int main = num(p.getOrDefault("MainID", "")), x = num(p.getOrDefault("Xpos", "")), y = num(p.getOrDefault("Ypos", ""));
			List<Object> near = new ArrayList<>();
			for (Rider r : d.riders.values()) {
				if (main != 0 && r.main != main || r.x <= 1 || Data.dist(x, y, r.x, r.y) > NEAR_METRES)
					continue;
				int busy = 0;
				for (Order o : d.orders.values())
					busy |= o.heldBy(r) && o.active() ? 1 : 0;
				near.add(Json.obj("x_pos", r.x, "y_pos", r.y, "r_num", r.no, "r_name", r.name, "r_pda", r.phone,
						"r_hp_num", r.phone, "is_progress", busy, "car_type", r.carType, "car_number", r.carNumber));
			}
			return near;
		}
		// Any Authorization header is ignored here, unlike the Kakao local API, which refuses a
		// request that has no valid REST API key.
		case "v2/local/search/address.json":
		case "v2/local/search/keyword.json": {
			boolean keyword = path.contains("keyword");
			List<Object> docs = new ArrayList<>();
			for (String[] a : d.search(p.get("query"), keyword))
				docs.add(keyword ? Json.obj("place_name", a[1], "address_name", a[2], "road_address_name", a[3], "x", a[5], "y", a[4])
						: Json.obj("address_name", a[2], "address_type", "REGION_ADDR", "x", a[5], "y", a[4],
								"address", region(a), "road_address", Json.obj("address_name", a[3])));
			return Json.obj("meta", Json.obj("total_count", docs.size()), "documents", docs);
		}
		case "v2/local/geo/coord2address.json": {
			String[] a = d.nearest("addr", 4, Data.x(p.getOrDefault("x", "0")), Data.y(p.getOrDefault("y", "0")));
			List<Object> docs = new ArrayList<>();
			if (a != null)
				docs.add(Json.obj("address", region(a), "road_address", Json.obj("address_name", a[3])));
			return Json.obj("meta", Json.obj("total_count", docs.size()), "documents", docs);
		}
		// No key parameter is checked here, unlike Google's Geocoding API, which answers with
		// status REQUEST_DENIED when the key is missing or invalid.
		case "maps/api/geocode/json": {
			String[] a = null;
			if (p.containsKey("latlng")) {
				String[] ll = p.get("latlng").split(",");
				a = d.nearest("addr", 4, Data.x(ll[1].trim()), Data.y(ll[0].trim()));
			} else {
				List<String[]> hits = d.search(p.get("address"), true);
				a = hits.isEmpty() ? null : hits.get(0);
			}
			List<Object> results = new ArrayList<>();
			if (a != null)
				results.add(Json.obj("formatted_address", "대한민국 " + d.longAddress(a[2]),
						"geometry", Json.obj("location", Json.obj("lat", Double.parseDouble(a[4]), "lng", Double.parseDouble(a[5])))));
			return Json.obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
		}
		default:
			return null;
		}
	}

	/** Kakao's address object: the lot address and its first three words as region names. */
	private static Map<String, Object> region(String[] a) {
		String[] w = (a[2] + "   ").split(" ", -1);
		return Json.obj("address_name", a[2], "region_1depth_name", w[0], "region_2depth_name", w[1],
				"region_3depth_name", w[2]);
	}
}
