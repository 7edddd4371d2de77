package stubserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Data.Order;
import stubserver.Data.Rider;

/**
 * Stand-in for the rider app's dispatch server and web services (not the real ones): a small
 * JDK-only program that runs on this machine for manual runs and tests. It speaks the app's TCP
 * protocol (8-byte header, fixed client bodies, replies as the app's Recv* methods read them) and
 * serves the web calls (see WebServer), computing every answer from the state in data/ as the
 * requests change it.
 *
 * Run: java stubserver.StubServer [host] [tcpPort] [httpPort] [dataDir]
 * (defaults 127.0.0.1 9080 8080 stubs/server/data; port 0 picks a free one). Tests: new
 * StubServer(dir), start(host, 0, 0), getTcpPort(), push(phone, line), received(), stop().
 *
 * The console prints what arrives ("< 23 01012345678 ...", "< SMS <phone> <code>"). Console lines
 * ("<phone> <line>", or just "<line>" while one rider is logged in) push what the dispatcher side
 * sends to that rider; push(phone, line) takes the same lines:
 *   order <id> [start>dest [cost]]  2001 new order (an unknown id makes a new open caba order)
 *   assign <id> [s]      caba order: 2007 offer; other order: given to the rider, 2002 and 5 (forced);
 *                        s = seconds since the offer's call time (an offer delivered late)
 *   cancel <id> [n]      4004 my order cancelled (n = penalty count)
 *   reassign <id>        4005 order taken back from me and opened again
 *   delete <id>          4002 order withdrawn from the list
 *   wait <id>            5009 the office sets my order waiting
 *   done <id>            5011 the office completes my order
 *   change <id> <6|7>    5018 a caba order I asked for is done (6) or cancelled (7)
 *   autofail <id> [code] 5005 the office's automatic dispatch of the order to me failed (code: the
 *                        reason, else taken from the order and my state)
 *   notice <title> <text>  2003 notice, also added to the notice list
 *   memo <text>          5020 memo from the office
 *   admin <text>         8572 admin message; kick <text> the same, after which the app exits
 *   lock <text>          4100 the account was taken over
 *   workoff              5019 the office ends my work
 */
public class StubServer {
	/** Version of the app this 4001 layout is for; another version gets only the version int. */
	static final int APP_VERSION = 113;
	static final int WITHDRAW_FEE = 500;
	/** Body layout of each command the client sends (see Wire.decode). */
	static final Map<Integer, String> BODY = new HashMap<>();
	static {
		for (String t : ("23:s19 s20 b,3000:,3501:i i i,8:i i i i i i i i,1001:,1002:,1003:,6:i i,1013:i,1014:i,"
				+ "1015:i i s20,1023:s10 s10,1024:,1025:i i s20,1032:i,1033:i,1034:i,6000:i,6001:i,6002:,"
				+ "14:i i i s80 s80,7:i s40 s40,11:i i,3:i i,9:i i,5:i i,4:i i i i i i i i i s80 s80,5010:i i,"
				+ "5034:i i i i,5035:i i,5036:i i s100,5037:i i i i s20 s20 s20 s20,5038:i i,"
				+ "5039:i i i i i i i i i s80,5023:i i,3400:,3410:,3401:,2003:i i,5000:i s40,5001:i i,5003:v,"
				+ "5004:,5006:,5008:i i i,3300:i,3200:,3001:,5012:,5013:i,5015:i i i s60 s512,5017:i,5019:,"
				+ "5020:,5032:s20 s80 i i i i,7001:s20 s40 s20,7002:,7003:i s100,7004:").split(",")) {
			String[] kv = t.split(":", -1);
			BODY.put(Integer.parseInt(kv[0]), kv[1]);
		}
	}

	/** Commands whose first field is an order id. */
	private static final String ORDER_CMDS = " 1025 11 3 9 5 4 5010 5034 5035 5036 5037 5038 5039 ";

	final Data d;
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final Map<String, String[]> smsCodes = new HashMap<>();
	private int version = APP_VERSION;
	private boolean echo;
	private ServerSocket tcp;
	private WebServer web;
	private volatile boolean stopped;

	public StubServer(Path dataDir) throws IOException {
		d = new Data(dataDir);
	}

	public void start(String host, int tcpPort, int httpPort) throws IOException {
		tcp = new ServerSocket(tcpPort, 50, InetAddress.getByName(host));
		web = new WebServer(this, host, httpPort);
		Thread t = new Thread(() -> {
			while (!tcp.isClosed()) {
				try {
					Conn c = new Conn(tcp.accept());
					conns.add(c);
					if (stopped) { // accepted while stop() closed the socket: it goes as the others did
						c.close();
						break;
					}
					Thread ct = new Thread(c, "stub-conn");
					ct.setDaemon(true);
					ct.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stub-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public int getHttpPort() {
		return web.port();
	}

	public void stop() {
		stopped = true;
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
		for (Conn c : conns)
			c.close();
		web.stop();
	}

	/** The version answered in 4001; another value than 113 makes the app update and exit. */
	public synchronized void setVersion(int v) {
		version = v;
	}

	/**
	 * What reached the server, one entry per client command ("<cmd> <fields...>"), per web call
	 * ("GET /path?query", "POST /path body") and per SMS code issued ("SMS <phone> <code>"). A live,
	 * synchronized list.
	 */
	public List<String> received() {
		return log;
	}

	void log(String s) {
		log.add(s);
		if (echo)
			System.out.println("< " + s);
	}

	Map<String, String[]> smsCodes() {
		return smsCodes;
	}

	// ---------------------------------------------------------------- connections

	final class Conn implements Runnable {
		final Socket s;
		Rider r;
		String model = "";

		Conn(Socket s) {
			this.s = s;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[8];
				while (true) {
					in.readFully(head);
					int cmd = Wire.le(head, 4);
					String spec = BODY.get(cmd);
					if (spec == null) {
						log(cmd + " ?");
						break; // its body size is unknown: the stream cannot be followed
					}
					byte[] body = new byte[Wire.size(spec)];
					in.readFully(body);
					if (spec.equals("v")) {
						byte[] all = new byte[4 + Wire.le(body, 0)];
						System.arraycopy(body, 0, all, 0, 4);
						in.readFully(all, 4, all.length - 4);
						body = all;
					}
					List<Object> f = Wire.decode(spec, body);
					StringBuilder e = new StringBuilder().append(cmd);
					for (Object o : f)
						e.append(' ').append(o);
					log(e.toString());
					try {
						synchronized (StubServer.this) {
							handle(this, cmd, f);
						}
					} catch (RuntimeException x) {
						x.printStackTrace(); // a fault of the stand-in: the command stays unanswered
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		void send(Wire w) {
			byte[] b = w.bytes();
			synchronized (this) {
				try {
					OutputStream out = s.getOutputStream();
					out.write(b);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			conns.remove(this);
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private Conn conn(String phone) {
		for (Conn c : conns)
			if (c.r != null && c.r.phone.equals(phone))
				return c;
		return null;
	}

	/** Sends to every logged-in rider but one. */
	private void others(Rider r, Wire w) {
		for (Conn c : conns)
			if (c.r != null && c.r != r)
				c.send(w);
	}

	// ---------------------------------------------------------------- commands

	private static int I(List<Object> f, int k) {
		return (Integer) f.get(k);
	}

	private static String S(List<Object> f, int k) {
		return (String) f.get(k);
	}

	private void handle(Conn c, int cmd, List<Object> f) {
		if (cmd == 23) {
			login(c, S(f, 0), S(f, 1));
			return;
		}
		if (cmd == 3000) {
			c.send(new Wire(3000));
			return;
		}
		Rider r = c.r;
		if (r == null)
			return; // the app sends nothing else before its login is answered
		Order o = ORDER_CMDS.contains(" " + cmd + " ") ? d.orders.get(I(f, 0)) : null;
		switch (cmd) {
		case 3501:
			r.x = I(f, 0);
			r.y = I(f, 1);
			c.send(new Wire(3501).strs(d.area(r.x, r.y)[5]));
			break;
		case 8:
			if (I(f, 1) > 1) {
				r.x = I(f, 1);
				r.y = I(f, 2);
			}
			r.autoRadius = I(f, 4);
			r.autoOn = I(f, 5);
			break;
		case 1001:
		case 1002: {
			List<Order> list = new ArrayList<>();
			for (Order x : d.orders.values())
				if (cmd == 1001 ? x.state == Data.OPEN && shows(r, x)
						: x.heldBy(r) && (x.state != Data.DONE || x.doneDate == Data.today()))
					list.add(x);
			Wire w = new Wire(cmd).i(list.size());
			for (Order x : list)
				record(w, x);
			c.send(w);
			break;
		}
		case 1003: {
			List<String[]> ns = d.rows("notice");
			Wire w = new Wire(1003).i(ns.size());
			for (String[] n : ns)
				w.i(Integer.parseInt(n[1])).i(Integer.parseInt(n[2])).strs(n[4]);
			c.send(w);
			break;
		}
		case 6: {
			String[] n = d.row("notice", 1, String.valueOf(I(f, 0)));
			c.send(n == null ? new Wire(6).i(I(f, 0)).i(0).strs("삭제된 공지입니다.", "", "")
					: new Wire(6).i(I(f, 0)).i(Integer.parseInt(n[2])).strs(n[4], Data.day(Integer.parseInt(n[3])), n[5]));
			break;
		}
		case 1013:
		case 6000:
		case 1024: {
			List<String[]> rs = d.rows(cmd == 1013 ? "gu" : cmd == 6000 ? "cabagu" : "cancel");
			Wire w = new Wire(cmd).i(rs.size());
			for (String[] g : rs)
				w.i(Integer.parseInt(g[1])).strs(g[2]);
			c.send(w);
			break;
		}
		case 1014:
		case 1015:
		case 6001: {
			List<String[]> rs = new ArrayList<>();
			for (String[] a : d.rows(cmd == 6001 ? "cabaarea" : "area"))
				if ((I(f, 0) == 0 || a[2].equals(String.valueOf(I(f, 0)))) && (cmd != 1015 || a[5].contains(S(f, 2))))
					rs.add(a);
			Wire w = new Wire(cmd).i(rs.size());
			for (String[] a : rs)
				w.i(Integer.parseInt(a[1])).i(Data.x(a[4])).i(Data.y(a[3])).strs(a[5]);
			c.send(w);
			break;
		}
		case 1023: {
			List<String[]> rs = new ArrayList<>();
			for (String[] p : d.rows("fare"))
				if (p[1].contains(S(f, 0)) && p[2].contains(S(f, 1)))
					rs.add(p);
			Wire w = new Wire(1023).i(rs.size());
			for (String[] p : rs)
				w.i(Integer.parseInt(p[3])).strs(p[1], p[2]);
			c.send(w);
			break;
		}
		case 1025: {
			String[] why = d.row("cancel", 1, String.valueOf(I(f, 1)));
			if (o == null || !o.heldBy(r) || !o.active()) {
				c.send(new Wire(1025).i(0).strs("취소할 수 없는 오더입니다."));
			} else if (why == null) {
				c.send(new Wire(1025).i(0).strs("취소 사유를 선택해 주세요."));
			} else {
				o.state = Data.OPEN;
				o.holder = "";
				d.rows("score").add(new String[] { "score", r.phone, "" + Data.today(), r.name, "배차취소 " + o.id + " (" + why[2] + ")", "0", "-2" });
				c.send(new Wire(1025).i(1).strs("취소 요청이 처리되었습니다.\n사유 : " + why[2] + (S(f, 2).isEmpty() ? "" : "\n" + S(f, 2))));
				others(r, record(new Wire(2001), o));
			}
			break;
		}
		case 1032:
			r.onlyAuto = I(f, 0);
			break;
		case 1033:
			r.nocard = I(f, 0);
			break;
		case 1034:
			r.costView = I(f, 0);
			break;
		case 14: {
			Order n = newOrder(r, S(f, 3), S(f, 4), I(f, 0), I(f, 1), 0);
			n.requester = n.custPhone = r.phone;
			n.custName = r.name;
			others(r, record(new Wire(2001), n));
			break;
		}
		case 6002: {
			Order mine = null;
			for (Order x : d.orders.values())
				if (r.phone.equals(x.requester) && x.state == Data.OPEN)
					mine = x;
			if (mine != null) {
				mine.state = Data.CANCELLED;
				others(r, new Wire(4002).i(mine.id).i(0));
			}
			c.send(new Wire(6002).i(mine == null ? 0 : 1));
			break;
		}
		case 11: {
			int err = o == null || o.state == Data.DONE || o.state == Data.CANCELLED ? 1
					: r.work == 0 || r.workoff == 1 ? 21
					: r.phone.equals(o.requester) ? 1 : o.state != Data.OPEN && !o.heldBy(r) ? 17
					: r.money < o.receipts ? 11 : busy(r) ? 14 : 0;
			if (err > 0) {
				c.send(new Wire(4003).i(I(f, 0)).i(err).strs(new String[] { "", "오더오류", "", "", "", "", "", "", "", "", "",
						"잔액부족", "", "", "진행건 있음", "", "", "다른기사배차", "", "", "", "업무정지" }[err]));
			} else {
				o.state = Data.OFFERED;
				o.holder = r.phone;
				c.send(offer(o, r));
			}
			break;
		}
		case 3:
			if (o == null || o.state == Data.CANCELLED) {
				c.send(new Wire(5007).i(I(f, 0)).i(0));
			} else if (o.state == Data.OFFERED && o.heldBy(r)) {
				o.state = Data.ACCEPTED;
				o.acceptedAt = System.currentTimeMillis();
				c.send(detail(o, r, 1));
				others(r, new Wire(4002).i(o.id).i(0));
			} else {
				c.send(new Wire(4003).i(o.id).i(o.holder.isEmpty() || o.heldBy(r) ? 1 : 17).strs("배차실패"));
			}
			break;
		case 9:
			if (o != null && o.state == Data.OFFERED && o.heldBy(r)) {
				o.state = Data.OPEN;
				o.holder = "";
				c.send(new Wire(4005).i(o.id).i(o.id).i(0));
			}
			break;
		case 5:
			c.send(o != null && o.heldBy(r) ? detail(o, r, 0) : new Wire(5007).i(I(f, 0)).i(0));
			break;
		case 4:
			if (o != null && o.heldBy(r) && o.active()) {
				if (I(f, 3) > 0) {
					o.dx = I(f, 3);
					o.dy = I(f, 4);
				}
				if (I(f, 5) > 0) {
					o.cost = I(f, 5);
					o.wait = I(f, 6);
					o.waypoint = I(f, 7);
				}
				if (!S(f, 9).isEmpty())
					o.dest = S(f, 9);
				complete(o);
				c.send(new Wire(4).i(o.id).i(o.cost).i(o.wait).i(o.waypoint).strs("완료 처리되었습니다."));
			} else {
				c.send(new Wire(5007).i(I(f, 0)).i(0));
			}
			break;
		case 5010: {
			boolean ok = o != null && o.heldBy(r) && o.state == Data.ACCEPTED;
			if (ok)
				o.state = Data.WAITING;
			c.send(new Wire(5010).i(I(f, 0)).i(ok ? Data.WAITING : 0));
			break;
		}
		case 5034:
		case 5037: {
			boolean ok = o != null && o.heldBy(r) && o.active();
			if (ok && cmd == 5034) {
				if (I(f, 1) == 0)
					o.waypoint = I(f, 2);
				else
					o.wait = I(f, 2);
			} else if (ok) {
				o.dx = I(f, 2);
				o.dy = I(f, 3);
				o.cost = fare(o, S(f, 6).isEmpty() ? S(f, 5) : S(f, 6));
			}
			c.send(ok ? new Wire(cmd).i(o.cost).i(o.receipts).i(o.waypoint).i(o.wait).i(o.costAdd).i(0).i(0).i(0)
					: new Wire(cmd).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0));
			break;
		}
		case 5035:
			if (o != null && o.heldBy(r) && o.active() && I(f, 1) >= 0 && I(f, 1) <= 4) {
				o.cuponType = I(f, 1);
				o.coupon = 0;
				c.send(new Wire(5035).i(o.cuponType).strs("결제방식이 " + new String[] { "현금", "마일리지", "신용", "후불", "카드" }[o.cuponType] + "(으)로 변경되었습니다."));
			} else {
				c.send(new Wire(5035).i(-1).strs("결제방식을 변경할 수 없습니다."));
			}
			break;
		case 5036:
			if (o != null && o.heldBy(r))
				o.score = I(f, 1);
			break;
		case 5038:
			if (o == null || !o.heldBy(r))
				c.send(new Wire(5038).i(0).i(0).strs("오더 정보를 찾을 수 없습니다."));
			else if (o.mileage >= I(f, 1))
				c.send(new Wire(5038).i(2).i(I(f, 1)).strs("마일리지로 결제됩니다."));
			else
				c.send(new Wire(5038).i(1).i(o.mileage).strs("마일리지 잔액이 부족합니다.\n잔액 : " + o.mileage + "원 / 요금 : " + I(f, 1) + "원"));
			break;
		case 5039: {
			boolean ok = o != null && o.heldBy(r) && o.active();
			if (ok) {
				if (I(f, 3) > 0) {
					o.dx = I(f, 3);
					o.dy = I(f, 4);
				}
				o.cost = I(f, 5);
				o.wait = I(f, 6);
				o.waypoint = I(f, 7);
				o.coupon = I(f, 8);
				if (!S(f, 9).isEmpty())
					o.dest = S(f, 9);
			}
			c.send(new Wire(5039).i(ok ? 1 : 0).i(I(f, 0)));
			break;
		}
		case 3400:
		case 3410:
			c.send(new Wire(cmd));
			break;
		case 5000: {
			boolean ok = I(f, 0) > 0 && !S(f, 1).isEmpty();
			if (ok)
				d.rows("deposit").add(new String[] { "deposit", r.phone, "" + Data.today(), "" + I(f, 0), "0", S(f, 1), "입금요청" });
			c.send(new Wire(5000).strs(ok ? "입금요청이 접수되었습니다.\n" + S(f, 1) + " / " + I(f, 0) + "원" : "입금액과 입금자명을 확인해 주세요."));
			break;
		}
		case 5001: {
			List<String[]> rs = mine("deposit", r, I(f, 0), I(f, 1));
			Wire w = new Wire(5001).i(rs.size());
			for (String[] p : rs)
				w.i(Integer.parseInt(p[3])).i(Integer.parseInt(p[4])).fixed(p[5], 40).fixed(Data.day(Integer.parseInt(p[2])), 40).fixed(p[6], 40);
			c.send(w);
			break;
		}
		case 5003:
			if (!S(f, 0).isEmpty())
				r.accName = S(f, 0);
			c.send(new Wire(5003).strs(S(f, 0).isEmpty() ? "입금자명을 입력해 주세요." : "입금자명이 [" + r.accName + "](으)로 변경되었습니다."));
			break;
		case 5004:
			if (r.rstate == 1 || r.money < 0) {
				c.send(new Wire(5004).i(0).strs(r.rstate == 1 ? "배차 제한 상태입니다. 센터로 문의해 주세요." : "잔액이 부족합니다. 입금 후 출근해 주세요."));
			} else {
				r.work = 1;
				r.workoff = 0;
				c.send(new Wire(5004).i(1).strs(r.name + "님 출근 처리되었습니다."));
			}
			break;
		case 5019:
			r.workoff = 1;
			c.send(new Wire(5019));
			break;
		case 5006: {
			int acc = 0, req = 0;
			for (Order x : d.orders.values()) {
				acc += x.heldBy(r) && x.state != Data.DONE ? 1 : 0;
				req += x.state == Data.OPEN && shows(r, x) ? 1 : 0;
			}
			c.send(new Wire(5006).i(acc).i(req).i(r.money).i(r.card));
			break;
		}
		case 5008:
			c.send(ledger(r, I(f, 0), I(f, 1), I(f, 2)));
			break;
		case 3300: {
			List<String[]> rs = mine("score", r, I(f, 0), Data.today());
			Wire w = new Wire(3300).i(rs.size());
			for (String[] p : rs) {
				byte[] n = Wire.kr(p[3]), m = Wire.kr(Data.day(Integer.parseInt(p[2])) + " " + p[4]);
				w.i(n.length).i(m.length).i(Integer.parseInt(p[5])).i(Integer.parseInt(p[6])).raw(n).raw(m);
			}
			c.send(w);
			break;
		}
		case 3200:
			c.send(info(r));
			break;
		case 3001:
			c.send(report(r));
			break;
		case 5012: {
			List<String[]> rs = d.rows("board");
			Wire w = new Wire(5012).i(rs.size());
			for (String[] b : rs)
				w.i(Integer.parseInt(b[1])).i(Integer.parseInt(b[2])).i(b[3].equals(r.phone) ? 1 : 0).strs(b[5]);
			c.send(w);
			break;
		}
		case 5013: {
			String[] b = d.row("board", 1, String.valueOf(I(f, 0)));
			Rider owner = b == null ? null : d.riders.get(b[3]);
			c.send(b == null ? new Wire(5014).i(I(f, 0)).i(0)
					: new Wire(5013).i(I(f, 0)).i(Integer.parseInt(b[2])).i(b[3].equals(r.phone) ? 1 : 0)
							.strs(b[5], owner == null ? "관리자" : owner.name, b[6]));
			break;
		}
		case 5015: {
			String[] b = I(f, 0) == 0 ? null : d.row("board", 1, String.valueOf(I(f, 0)));
			if (S(f, 3).isEmpty()) {
				c.send(new Wire(5016).i(0).strs("제목을 입력해 주세요."));
			} else if (I(f, 0) != 0 && (b == null || !b[3].equals(r.phone))) {
				c.send(new Wire(5016).i(0).strs("수정할 수 없는 글입니다."));
			} else {
				if (b == null) {
					b = new String[] { "board", "" + d.nextId("board"), "" + I(f, 1), r.phone, "" + Data.today(), "", "" };
					d.rows("board").add(0, b);
				}
				b[5] = S(f, 3);
				b[6] = S(f, 4);
				c.send(new Wire(5015).i(Integer.parseInt(b[1])).i(Integer.parseInt(b[2])).i(1).strs(b[5]));
			}
			break;
		}
		case 5017: {
			String[] b = d.row("board", 1, String.valueOf(I(f, 0)));
			boolean ok = b != null && b[3].equals(r.phone);
			if (ok)
				d.rows("board").remove(b);
			c.send(new Wire(5017).i(I(f, 0)).i(ok ? 1 : 0));
			break;
		}
		case 5020: {
			String[] m = r.memo != null ? r.memo : new String[] { "쪽지", Data.now("yyyy-MM-dd HH:mm"), "받은 쪽지가 없습니다." };
			c.send(new Wire(5020).strs(m));
			break;
		}
		case 5032:
			fieldCall(c, r, S(f, 0), S(f, 1), I(f, 2), I(f, 3), I(f, 4), I(f, 5));
			break;
		case 7001:
		case 7002:
		case 7003:
		case 7004:
			bank(c, r, cmd, f);
			break;
		default:
			break; // 7, 2003, 3401, 5023: noted in the log, no answer is read
		}
	}

	private void login(Conn c, String phone, String model) {
		Rider r = d.riders.get(phone);
		if (r == null) {
			c.send(new Wire(2005).strs("로그인 실패", "등록되지 않은 전화번호입니다.\n(" + phone + ")"));
			return;
		}
		Conn old = conn(phone);
		if (old != null && old != c && !old.model.equals(model))
			old.send(new Wire(4100).strs("단말기 변경", "다른 단말기(" + model + ")에서 로그인하였습니다."));
		if (old != null && old != c)
			old.r = null;
		c.r = r;
		c.model = model;
		Wire w = new Wire(4001).i(version);
		if (version == APP_VERSION) {
			String title = r.rstate == 1 ? "배차 제한 안내" : "";
			String body = r.rstate == 1 ? "센터에 의해 배차가 제한되었습니다.\n센터로 문의해 주세요." : "";
			byte[] t = Wire.kr(title), b = Wire.kr(body);
			w.i(r.centre).i(r.main).i(30).i(Data.daySecond()).i(60).i(r.work).i(r.rstate).i(r.autoCall).i(r.caba)
					.i(r.vacc).i(r.nocard).i(r.costView).i(r.workoff).i(0).i(r.grade).i(0).i(t.length).i(b.length)
					.fixed(r.accName, 20).raw(t).raw(b);
		}
		c.send(w);
	}

	/** An open order this rider's options let him see. */
	private boolean shows(Rider r, Order o) {
		return !r.phone.equals(o.requester) && !(r.nocard == 1 && o.cuponType == 4) && !(r.costView == 1 && o.cost > 10000)
				&& !(r.onlyAuto == 1 && o.remark.contains("수동"));
	}

	private boolean busy(Rider r) {
		for (Order x : d.orders.values())
			if (x.heldBy(r) && x.active())
				return true;
		return false;
	}

	/** Rows of a table (phone in column 1, yyyymmdd in column 2) for a rider within dates. */
	private List<String[]> mine(String table, Rider r, int from, int to) {
		List<String[]> rs = new ArrayList<>();
		for (String[] p : d.rows(table)) {
			int day = Integer.parseInt(p[2]);
			if (p[1].equals(r.phone) && day >= from && day <= to)
				rs.add(p);
		}
		return rs;
	}

	private Order newOrder(Rider r, String start, String dest, int x, int y, int cost) {
		Order o = new Order();
		o.id = d.nextOrderId();
		o.caba = 1;
		o.state = Data.OPEN;
		o.holder = "";
		o.requester = "";
		o.centre = r == null ? Integer.parseInt(d.centre(0)[1]) : r.centre;
		o.start = start;
		o.dest = dest;
		o.x = x;
		o.y = y;
		o.cost = cost;
		o.receipts = cost / 1000 * 100;
		o.custPhone = "";
		o.custName = "";
		o.remark = "";
		d.orders.put(o.id, o);
		return o;
	}

	/** The 80-byte order record of 1001, 1002 and 2001 with its four strings. */
	private Wire record(Wire w, Order o) {
		String[] a = d.area(o.x, o.y);
		byte[] s = Wire.kr(o.start), t = Wire.kr(o.dest), n = Wire.kr(o.custPhone), c = Wire.kr(o.created);
		return w.i(o.id).i(o.centre).i(Integer.parseInt(d.centre(o.centre)[2])).i(o.cost).b(o.state).b(o.caba)
				.b(o.costType).b(o.cuponType).i(s.length).i(t.length).i(o.x).i(o.y).i(Integer.parseInt(a[2]))
				.i(Integer.parseInt(a[1])).i(n.length).i(o.centre).i(o.costAdd).i(0).i(0).i(0).i(0).i(0).i(c.length)
				.raw(s).raw(t).raw(n).raw(c);
	}

	/** The 88-byte offer (2007 for a caba order, 2002 otherwise) with start and destination. */
	private Wire offer(Order o, Rider r) {
		return offer(o, r, 0);
	}

	private Wire offer(Order o, Rider r, int age) {
		String[] a = d.area(o.x, o.y);
		byte[] s = Wire.kr(o.start), t = Wire.kr(o.dest);
		return new Wire(o.caba == 1 ? 2007 : 2002).i(o.id).i(o.centre).i(Integer.parseInt(d.centre(o.centre)[2]))
				.i(o.cost).b(o.state).b(o.caba).b(o.costType).b(o.cuponType).i(s.length).i(t.length).i(o.x).i(o.y)
				.i(Integer.parseInt(a[2])).i(Integer.parseInt(a[1])).i(0).i(o.cType).i(0).i(o.receipts)
				.i(r.x > 1 && o.x > 0 ? Data.dist(r.x, r.y, o.x, o.y) : 0).i(Data.daySecond() - age).i(o.costAdd)
				.i(0).i(0).i(0).i(0).raw(s).raw(t);
	}

	/** The order detail (5): 92 bytes, then fifteen strings. baecha 1 = just accepted, 2 = forced. */
	private Wire detail(Order o, Rider r, int baecha) {
		String[] a = d.area(o.x, o.y), da = d.area(o.dx, o.dy), ce = d.centre(o.centre);
		int since = (int) ((System.currentTimeMillis() - o.acceptedAt) / 1000);
		String accepted = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(o.acceptedAt));
		String made = o.created.replaceAll("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3 $4:$5:$6");
		return new Wire(5).i(15).i(o.id).b(o.cuponType).b(o.costType).b(o.state).b(o.cType).i(o.cost).i(o.receipts)
				.i(o.caba).i(o.x).i(o.y).i(Integer.parseInt(a[2])).i(o.dx > 0 ? Integer.parseInt(da[2]) : 0)
				.i(o.dx > 0 ? Integer.parseInt(da[1]) : 0).i(Math.max(0, 60 - since)).i(baecha)
				.i(o.cuponType == 1 ? Math.min(o.mileage, o.cost) : o.coupon).i(o.active() ? Math.max(0, 30 - since) : -1)
				.i(o.wait).i(o.waypoint).i(o.paid ? 2 : 0).i(o.costAdd).i(o.dx).i(o.dy).i(0).i(0)
				.strs(o.start, o.dest, ce[3], "즉시", made, ce[4], o.custPhone, "", r.phone, o.memoPhone, o.custName, "", o.remark,
						"", accepted.substring(11));
	}

	/** Completion: done today, the call fee off the rider's balance, card money in, a score point. */
	private void complete(Order o) {
		Rider r = d.riders.get(o.holder);
		o.state = Data.DONE;
		o.doneDate = Data.today();
		if (r == null)
			return;
		r.money -= o.receipts;
		entry(r, -o.receipts, "콜비 " + o.id);
		if (o.cuponType == 4 && o.paid) {
			r.card += o.cost + o.wait + o.waypoint;
			entry(r, o.cost + o.wait + o.waypoint, "카드콜 " + o.id);
		}
		d.rows("score").add(new String[] { "score", r.phone, "" + Data.today(), r.name, "운행완료 " + o.id, "1", "0" });
	}

	private void entry(Rider r, int amount, String memo) {
		d.rows("ledger").add(new String[] { "ledger", r.phone, "" + Data.today(), Data.now("HH:mm"), "" + amount, memo });
	}

	/** Fare from the fare table (start and destination names), else by distance. */
	private int fare(Order o, String place) {
		for (String[] p : d.rows("fare"))
			if (o.start.contains(p[1]) && !place.isEmpty() && (p[2].contains(place) || place.contains(p[2])))
				return Integer.parseInt(p[3]);
		int m = Data.dist(o.x, o.y, o.dx, o.dy);
		return Math.max(3300, 3300 + (m - 2000) / 132 * 100);
	}

	/** 5008: 0 = the ledger, 1 = done orders per day, 99 = card-paid done orders per day. */
	private Wire ledger(Rider r, int from, int to, int type) {
		List<int[]> days = new ArrayList<>();
		Wire w = new Wire(5008);
		if (type == 0) {
			List<String[]> rs = mine("ledger", r, from, to);
			w.i(rs.size());
			for (String[] p : rs)
				w.i(Integer.parseInt(p[4])).i(0).i(0).i(0).strs(Data.day(Integer.parseInt(p[2])) + " " + p[3], p[5]);
			return w;
		}
		for (Order o : d.orders.values()) {
			if (!r.phone.equals(o.holder) || o.state != Data.DONE || o.doneDate < from || o.doneDate > to
					|| type == 99 && o.cuponType != 4)
				continue;
			int[] day = null;
			for (int[] x : days)
				if (x[0] == o.doneDate)
					day = x;
			if (day == null)
				days.add(day = new int[] { o.doneDate, 0, 0 });
			day[1]++;
			day[2] += o.cost + o.wait + o.waypoint;
		}
		w.i(days.size());
		for (int[] x : days)
			w.i(x[1]).i(x[1]).i(x[2]).i(0).strs(Data.day(x[0]), String.format("%,d원", x[2]));
		return w;
	}

	/** 3200: fifteen label/value rows; rows 13-15 carry the three options. */
	private Wire info(Rider r) {
		int done = 0, run = 0;
		for (Order o : d.orders.values()) {
			done += r.phone.equals(o.holder) && o.state == Data.DONE && o.doneDate == Data.today() ? 1 : 0;
			run += o.heldBy(r) && o.active() ? 1 : 0;
		}
		String[] s = { "이름", r.name, "전화번호", r.phone, "기사번호", "" + r.no, "소속", d.centre(r.centre)[3],
				"입금자명", r.accName, "잔액", String.format("%,d원", r.money), "카드콜 금액", String.format("%,d원", r.card),
				"근무상태", r.work == 1 && r.workoff == 0 ? "근무중" : "퇴근", "차량", (r.carType == 0 ? "콜밴 " : "택시 ") + r.carNumber,
				"등급", "" + r.grade, "진행", run + "건", "오늘 완료", done + "건",
				"운행옵션", r.onlyAuto == 1 ? "오토차량만 운행" : "전체 차량", "카드콜", r.nocard == 1 ? "카드콜 안보기" : "카드콜 보기",
				"콜 금액", r.costView == 1 ? "만원 이하 콜만 보기" : "전체 금액" };
		Wire w = new Wire(3200).i(s.length);
		return w.strs(s);
	}

	/** 3001: today's and this month's fares, fees and counts, card money, balance, deposits. */
	private Wire report(Rider r) {
		int today = Data.today(), month = today / 100;
		int[] v = new int[9];
		for (Order o : d.orders.values()) {
			if (!r.phone.equals(o.holder) || o.state != Data.DONE || o.doneDate / 100 != month)
				continue;
			int fare = o.cost + o.wait + o.waypoint;
			if (o.doneDate == today) {
				v[0] += fare;
				v[1] += o.receipts;
				v[4]++;
			}
			v[5] += fare;
			v[6] += o.receipts;
			v[8]++;
		}
		v[2] = r.card;
		v[3] = r.money;
		for (String[] p : mine("deposit", r, month * 100, today))
			v[7] += p[4].equals("1") ? Integer.parseInt(p[3]) : 0;
		Wire w = new Wire(3001).i(v.length);
		for (int x : v)
			w.i(x);
		return w;
	}

	private void fieldCall(Conn c, Rider r, String phone, String address, int x, int y, int price, int type) {
		String why = phone.length() < 9 ? "고객 전화번호를 확인해 주세요." : address.isEmpty() ? "출발지를 입력해 주세요."
				: price < 8000 ? "요금은 8,000원 이상입니다." : type == 0 && busy(r) ? "진행중인 오더가 있습니다." : null;
		if (why != null) {
			c.send(new Wire(5032).i(0).strs(why));
			return;
		}
		Order o = newOrder(r, address, "", x, y, price);
		o.custPhone = phone;
		if (type == 0) {
			o.caba = 0;
			o.state = Data.ACCEPTED;
			o.holder = r.phone;
			o.acceptedAt = System.currentTimeMillis();
			c.send(new Wire(5032).i(1).strs("현장콜이 등록되었습니다.\n오더번호 : " + o.id));
		} else {
			others(r, record(new Wire(2001), o));
			c.send(new Wire(5032).i(1).strs("현장콜을 다른 기사님께 넘겼습니다.\n오더번호 : " + o.id));
		}
	}

	private void bank(Conn c, Rider r, int cmd, List<Object> f) {
		if (cmd == 7001) {
			String bank = S(f, 0).replace("은행", "");
			boolean known = false;
			for (String[] b : d.rows("bank"))
				known |= b[2].replace("은행", "").equals(bank);
			String why = !known ? "은행을 선택해 주세요." : S(f, 1).replaceAll("[^0-9]", "").length() < 10 ? "계좌번호를 확인해 주세요."
					: !S(f, 2).equals(r.name) ? "예금주가 기사님 성함과 다릅니다." : null;
			if (why == null) {
				r.bank = bank;
				r.accNo = S(f, 1);
				r.holder = S(f, 2);
			}
			c.send(new Wire(7001).i(why == null ? 1 : 0).strs(why == null ? "계좌 확인에 성공하였습니다.\n" + bank + " " + r.accNo + " " + r.holder : why));
		} else if (cmd == 7002) {
			boolean ok = !r.accNo.isEmpty();
			c.send(new Wire(7002).i(ok ? 1 : 0).i(r.money).i(r.card).strs(ok ? "계좌확인 성공" : "등록된 계좌가 없습니다. 계좌 확인 후 출금해 주세요.",
					r.bank, r.accNo, r.holder, "오늘 출금 " + mine("bankout", r, Data.today(), Data.today()).size() + "회",
					"출금 수수료 " + WITHDRAW_FEE + "원이 함께 차감됩니다."));
		} else if (cmd == 7003) {
			int amount = I(f, 0);
			String why = r.accNo.isEmpty() ? "계좌 확인 후 출금해 주세요." : amount <= 0 || amount % 1000 != 0 ? "출금액은 1,000원 단위입니다."
					: amount + WITHDRAW_FEE > r.money + r.card ? "출금 가능 금액이 부족합니다." : null;
			if (why == null) {
				int fromCard = Math.min(r.card, amount + WITHDRAW_FEE);
				r.card -= fromCard;
				r.money -= amount + WITHDRAW_FEE - fromCard;
				entry(r, -(amount + WITHDRAW_FEE), "출금 " + r.bank);
				d.rows("bankout").add(new String[] { "bankout", r.phone, "" + Data.today(), "" + amount, r.bank, r.accNo, r.holder,
						S(f, 1) });
			}
			c.send(new Wire(7003).i(why == null ? 1 : 0).strs(why == null ? "출금 요청이 접수되었습니다. (" + String.format("%,d원", amount) + ")" : why));
		} else {
			List<String[]> rs = mine("bankout", r, 0, Integer.MAX_VALUE);
			Wire w = new Wire(7004).i(rs.size());
			for (String[] p : rs)
				w.i(Integer.parseInt(p[3])).strs(p[4], p[5], p[6], p[7], Data.day(Integer.parseInt(p[2])));
			c.send(w);
		}
	}

	// ---------------------------------------------------------------- pushes

	/** Pushes a console line (see the class comment) to a logged-in rider. */
	public synchronized void push(String phone, String line) {
		Conn c = conn(phone);
		if (c == null)
			throw new IllegalStateException("not logged in: " + phone);
		Rider r = c.r;
		String[] a = line.trim().split("\\s+");
		String rest = line.trim().substring(a[0].length()).trim();
		Order o = a.length > 1 && a[1].matches("\\d+") ? d.orders.get(Integer.parseInt(a[1])) : null;
		if (o == null && a[0].matches("assign|cancel|reassign|delete|wait|done|change|autofail"))
			throw new IllegalArgumentException("no such order: " + line);
		switch (a[0]) {
		case "order":
			if (o == null)
				o = consoleOrder(r, a, rest);
			c.send(record(new Wire(2001), o));
			break;
		case "assign": {
			int age = a.length > 2 ? Integer.parseInt(a[2]) : 0;
			o.holder = r.phone;
			if (o.caba == 1) {
				o.state = Data.OFFERED;
				c.send(offer(o, r, age));
			} else {
				o.state = Data.ACCEPTED;
				o.acceptedAt = System.currentTimeMillis();
				c.send(offer(o, r, age));
				c.send(detail(o, r, 2));
			}
			break;
		}
		case "autofail": {
			int code = a.length > 2 ? Integer.parseInt(a[2])
					: o.state != Data.OPEN ? (o.holder.isEmpty() || o.heldBy(r) ? 100 : 101)
					: r.money < o.receipts ? 102 : busy(r) ? 103 : 3;
			c.send(new Wire(5005).i(code).strs(o.start + ">" + o.dest, "자동배차 실패 (" + code + ")"));
			break;
		}
		case "cancel":
			o.state = Data.CANCELLED;
			c.send(new Wire(4004).i(o.id).i(a.length > 2 ? Integer.parseInt(a[2]) : 0));
			break;
		case "reassign":
			o.state = Data.OPEN;
			o.holder = "";
			c.send(new Wire(4005).i(o.id).i(o.id).i(0));
			break;
		case "delete":
			if (o.state == Data.OPEN)
				o.state = Data.CANCELLED;
			c.send(new Wire(4002).i(o.id).i(0));
			break;
		case "wait": {
			boolean ok = o.heldBy(r) && o.active();
			if (ok)
				o.state = Data.WAITING;
			c.send(new Wire(5009).i(o.id).i(ok ? Data.WAITING : 0));
			break;
		}
		case "done": {
			boolean ok = o.heldBy(r) && o.active();
			if (ok)
				complete(o);
			c.send(new Wire(5011).i(o.id).i(ok ? Data.DONE : 0));
			break;
		}
		case "change": {
			int state = Integer.parseInt(a[2]);
			o.state = state == 6 ? Data.DONE : Data.CANCELLED;
			Rider h = d.riders.get(o.holder);
			c.send(new Wire(5018).i(o.id).i(state).i(h == null ? 0 : h.no)
					.strs(h == null ? o.custPhone : h.phone, o.start + ">" + o.dest));
			break;
		}
		case "notice": {
			int id = d.nextId("notice");
			String title = a.length > 1 ? a[1] : "공지";
			String body = a.length > 2 ? rest.substring(a[1].length()).trim() : "";
			d.rows("notice").add(new String[] { "notice", "" + id, "0", "" + Data.today(), title, body });
			c.send(new Wire(2003).i(id).strs(title, body, Data.now("yyyy-MM-dd HH:mm")));
			break;
		}
		case "memo":
			r.memo = new String[] { "관리자 쪽지", Data.now("yyyy-MM-dd HH:mm"), rest };
			c.send(new Wire(5020).strs(r.memo));
			break;
		case "admin":
		case "kick":
			c.send(new Wire(8572).i(a[0].equals("kick") ? 1 : 0).strs("관리자 메시지", rest));
			break;
		case "lock":
			c.send(new Wire(4100).strs("단말기 변경", rest));
			break;
		case "workoff":
			r.workoff = 1;
			c.send(new Wire(5019));
			break;
		default:
			throw new IllegalArgumentException("unknown push: " + line);
		}
	}

	/** "order <id> [start>dest [cost]]": a new open caba order placed by the address table. */
	private Order consoleOrder(Rider r, String[] a, String rest) {
		String text = rest.substring(a[1].length()).trim();
		int cost = 0;
		if (text.matches(".*\\s\\d+$")) {
			cost = Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
			text = text.substring(0, text.lastIndexOf(' ')).trim();
		}
		String[] sd = (text.isEmpty() ? "진주시청>진주역" : text).split(">", 2);
		String[] from = place(sd[0]), to = place(sd.length > 1 ? sd[1] : "");
		Order o = newOrder(r, sd[0].trim(), sd.length > 1 ? sd[1].trim() : "", Data.x(from[5]), Data.y(from[4]),
				cost > 0 ? cost : 0);
		o.dx = to == null ? 0 : Data.x(to[5]);
		o.dy = to == null ? 0 : Data.y(to[4]);
		if (cost == 0)
			o.cost = fare(o, to == null ? "" : d.area(o.dx, o.dy)[5]);
		o.receipts = o.cost / 1000 * 100;
		d.orders.remove(o.id);
		o.id = Integer.parseInt(a[1]);
		d.orders.put(o.id, o);
		return o;
	}

	/** The address row a place name finds, else the first address. */
	private String[] place(String name) {
		List<String[]> hits = d.search(name, true);
		return !hits.isEmpty() ? hits.get(0) : name.isEmpty() ? null : d.rows("addr").get(0);
	}

	// ---------------------------------------------------------------- console

	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9080;
		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
		Path dir = Paths.get(args.length > 3 ? args[3] : "stubs/server/data");
		StubServer s = new StubServer(dir);
		s.echo = true;
		s.start(host, tcpPort, httpPort);
		System.out.println("StubServer " + host + " tcp " + s.getTcpPort() + " http " + s.getHttpPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			String first = line.split("\\s+")[0];
			try {
				if (s.d.riders.containsKey(first)) {
					s.push(first, line.substring(first.length()).trim());
				} else {
					List<String> on = new ArrayList<>();
					for (Conn c : s.conns)
						if (c.r != null && !on.contains(c.r.phone))
							on.add(c.r.phone);
					if (on.size() != 1)
						throw new IllegalStateException(on.size() + " riders logged in: start the line with a phone number");
					s.push(on.get(0), line);
				}
				System.out.println("pushed: " + line);
			} catch (RuntimeException e) {
				System.out.println("error: " + e.getMessage());
			}
		}
		s.stop();
	}
}
