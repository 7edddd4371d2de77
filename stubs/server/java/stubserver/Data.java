package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the state the stand-in dispatch server keeps, read at start from
 * data/state.txt (riders, orders and the other tables, one "|"-separated line each; the file's
 * comments name the columns; a date "today-N" is N days before the start) and data/addresses.txt (addresses with coordinates for the map
 * calls). Riders and orders are objects; every other table stays as rows of strings under its
 * first word, column 0 being that word. Coordinates are kept as the client sends them: micro-degrees
 * from 125E (X) and 33N (Y).
 */
final class Data {
	static final String[] STATES = { "", "open", "", "offered", "accepted", "waiting", "done", "cancelled" };
	static final int OPEN = 1, OFFERED = 3, ACCEPTED = 4, WAITING = 5, DONE = 6, CANCELLED = 7;

	static final class Rider {
		String phone, name, accName, carNumber, bank, accNo, holder;
		int centre, main, no, work, workoff, rstate, autoCall, caba, vacc, nocard, costView, onlyAuto, grade;
		int money, card, x, y, carType, autoRadius = 100, autoOn;
		String[] memo;
	}

	static final class Order {
		int id, caba, state, centre, cost, costType, cuponType, receipts, x, y, dx, dy, cType, mileage;
		int wait, waypoint, costAdd, coupon, score, doneDate;
		String holder, requester, start, dest, custPhone, custName, remark, memoPhone = "", created = now("yyyyMMddHHmmss");
		long acceptedAt = System.currentTimeMillis();
		boolean paid;

		boolean active() {
			return state == ACCEPTED || state == WAITING;
		}

		boolean heldBy(Rider r) {
			return r != null && r.phone.equals(holder) && state >= OFFERED && state <= DONE;
		}
	}

	final Map<String, Rider> riders = new LinkedHashMap<>();
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	final Map<String, List<String[]>> rows = new HashMap<>();

	Data(Path dir) throws IOException {
		for (String file : new String[] { "state.txt", "addresses.txt" }) {
			for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] c = line.split("\\|", -1);
				for (int k = 1; k < c.length; k++)
					if (c[k].matches("today(-\\d+)?"))
						c[k] = LocalDate.now().minusDays(c[k].length() > 5 ? Integer.parseInt(c[k].substring(6)) : 0)
								.format(DateTimeFormatter.BASIC_ISO_DATE);
				if (c[0].equals("rider"))
					rider(c);
				else if (c[0].equals("order"))
					order(c);
				else
					rows(c[0]).add(c);
			}
		}
	}

	private void rider(String[] c) {
		Rider r = new Rider();
		r.phone = c[1];
		r.name = c[2];
		r.accName = c[3];
		int[] v = ints(c, 4, 19);
		r.centre = v[0]; r.main = v[1]; r.no = v[2]; r.work = v[3]; r.workoff = v[4]; r.rstate = v[5];
		r.autoCall = v[6]; r.caba = v[7]; r.vacc = v[8]; r.nocard = v[9]; r.costView = v[10];
		r.onlyAuto = v[11]; r.grade = v[12]; r.money = v[13]; r.card = v[14];
		r.y = y(c[19]);
		r.x = x(c[20]);
		r.carType = Integer.parseInt(c[21]);
		r.carNumber = c[22];
		r.bank = c[23];
		r.accNo = c[24];
		r.holder = c[25];
		riders.put(r.phone, r);
	}

	private void order(String[] c) {
		Order o = new Order();
		o.id = Integer.parseInt(c[1]);
		o.caba = Integer.parseInt(c[2]);
		o.state = List.of(STATES).indexOf(c[3]);
		o.holder = c[4];
		o.requester = c[5];
		int[] v = ints(c, 6, 11);
		o.centre = v[0]; o.cost = v[1]; o.costType = v[2]; o.cuponType = v[3]; o.receipts = v[4];
		o.start = c[11];
		o.dest = c[12];
		o.y = y(c[13]);
		o.x = x(c[14]);
		o.dy = y(c[15]);
		o.dx = x(c[16]);
		o.custPhone = c[17];
		o.custName = c[18];
		o.cType = Integer.parseInt(c[19]);
		o.mileage = Integer.parseInt(c[20]);
		o.remark = c[21];
		o.doneDate = c[22].isEmpty() ? 0 : Integer.parseInt(c[22]);
		orders.put(o.id, o);
	}

	private static int[] ints(String[] c, int from, int to) {
		int[] v = new int[to - from];
		for (int k = from; k < to; k++)
			v[k - from] = Integer.parseInt(c[k]);
		return v;
	}

	List<String[]> rows(String table) {
		return rows.computeIfAbsent(table, k -> new ArrayList<>());
	}

	String[] row(String table, int col, String value) {
		for (String[] r : rows(table))
			if (r[col].equals(value))
				return r;
		return null;
	}

	int nextId(String table) {
		int n = 0;
		for (String[] r : rows(table))
			n = Math.max(n, Integer.parseInt(r[1]));
		return n + 1;
	}

	int nextOrderId() {
		int n = 0;
		for (int id : orders.keySet())
			n = Math.max(n, id);
		return n + 1;
	}

	/** The centre row (centre|id|main|name|phone) of an id, or the first one. */
	String[] centre(int id) {
		String[] r = row("centre", 1, String.valueOf(id));
		return r != null ? r : rows("centre").get(0);
	}

	// ---- coordinates ----

	static int x(String lon) {
		return lon.isEmpty() ? 0 : (int) Math.round((Double.parseDouble(lon) - 125.0) * 1e6);
	}

	static int y(String lat) {
		return lat.isEmpty() ? 0 : (int) Math.round((Double.parseDouble(lat) - 33.0) * 1e6);
	}

	static double lon(int x) {
		return x / 1e6 + 125;
	}

	static double lat(int y) {
		return y / 1e6 + 33;
	}

	/** Metres between two points, as the client reckons them. */
	static int dist(int x1, int y1, int x2, int y2) {
		double n = 111317.0997 * Math.cos(Math.PI * lat(y1) / 180) * (lon(x2) - lon(x1));
		double m = 111317.0997 * (lat(y2) - lat(y1));
		return (int) Math.sqrt(n * n + m * m);
	}

	/** The row of a table (columns: name, id, gu, lat, lon, ...) nearest to a point. */
	String[] nearest(String table, int latCol, int x, int y) {
		String[] best = null;
		int bd = Integer.MAX_VALUE;
		for (String[] r : rows(table)) {
			int d = dist(x, y, x(r[latCol + 1]), y(r[latCol]));
			if (d < bd) {
				bd = d;
				best = r;
			}
		}
		return best;
	}

	/** Area row (area|id|gu|lat|lon|name) nearest to a point. */
	String[] area(int x, int y) {
		return nearest("area", 3, x, y);
	}

	/**
	 * Address rows (addr|place|address|road|lat|lon) matching every word of a query, long
	 * province names taken as their short forms (alias rows). An address search looks at the
	 * addresses, a keyword search at the place name too.
	 */
	List<String[]> search(String query, boolean keyword) {
		List<String[]> hits = new ArrayList<>();
		String q = query == null ? "" : query.trim();
		for (String[] a : rows("alias"))
			q = q.replace(a[1], a[2]);
		if (q.isEmpty())
			return hits;
		for (String[] r : rows("addr")) {
			String text = (keyword ? r[1] + " " : "") + r[2] + " " + r[3];
			boolean all = true;
			for (String w : q.split("\\s+"))
				all &= text.contains(w) || text.replace(" ", "").contains(w);
			if (all)
				hits.add(r);
		}
		return hits;
	}

	/** The address with its province in long form ("경상남도 진주시 ..."). */
	String longAddress(String address) {
		for (String[] a : rows("alias"))
			if (address.startsWith(a[2] + " "))
				return a[1] + address.substring(a[2].length());
		return address;
	}

	// ---- time ----

	static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	static int today() {
		return Integer.parseInt(now("yyyyMMdd"));
	}

	/** Seconds of the day eight hours back, the client's Util.GetTimeSecond. */
	static int daySecond() {
		LocalDateTime t = LocalDateTime.now().minusHours(8);
		return t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond();
	}

	/** yyyymmdd as yyyy-mm-dd. */
	static String day(int ymd) {
		return String.format("%04d-%02d-%02d", ymd / 10000, ymd / 100 % 100, ymd % 100);
	}
}
