/*
 * Stands in for the taxi dispatch server (UDP, JSON datagrams) that the customer app talks to,
 * and for the dispatcher/driver side, which is typed as commands on stdin (or passed to command()).
 * State lives in memory only: cars are loaded from a text file, calls and customers are made
 * by the requests.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class DispatchServer {

	/** Call fields copied from insertCall and echoed back in logIn. */
	private static final String[] CALL_FIELDS = {
		"startsi", "startgu", "startdong", "startdetail", "startname",
		"startx", "starty", "startgx", "startgy",
		"endsi", "endgu", "enddong", "enddetail", "endname",
		"endx", "endy", "endgx", "endgy"
	};

	static final int OPEN = 0, ACCEPTED = 1, RUNNING = 2, DONE = 3, CANCELLED = 4;

	static class Car {
		int did;
		String carnum, carinfo, dname, dphone;
		double lat, lon;
		long posMillis;      // when the position was last set by a command; 0 = never
		double angle;        // last bearing, kept while the car stands still
		boolean busy;
	}

	static class Call {
		String cid, phone;
		int state;
		long regdate, setdate, rundate, donedate;
		Map<String, Object> fields = new LinkedHashMap<>();
		Car car;
	}

	static class Customer {
		SocketAddress addr;
		int agree;
	}

	private final int port;
	private final List<Car> cars = new ArrayList<>();
	private final List<Call> calls = new ArrayList<>();           // oldest first
	private final Map<String, Customer> customers = new HashMap<>();
	private final ObjectMapper mapper = new ObjectMapper();
	private int callCounter = 0;
	private DatagramSocket socket;
	private Thread thread;
	boolean verbose = false;

	public DispatchServer(int port, File carsFile) {
		this.port = port;
		List<String> lines;
		try {
			lines = Files.readAllLines(carsFile.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read cars file " + carsFile, e);
		}
		int n = 0;
		for (String line : lines) {
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\|", -1);
			try {
				Car c = new Car();
				c.did = Integer.parseInt(p[0].trim());
				c.carnum = p[1].trim();
				c.carinfo = p[2].trim();
				c.dname = p[3].trim();
				c.dphone = p[4].trim();
				c.lat = Double.parseDouble(p[5].trim());
				c.lon = Double.parseDouble(p[6].trim());
				cars.add(c);
			} catch (RuntimeException e) {
				System.err.println("cars file line " + n + " skipped: " + line);
			}
		}
	}

	// ---------------------------------------------------------------- network

	public void start() {
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
		}
		thread = new Thread(this::serve, "dispatch-server");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		if (socket != null) socket.close();
		if (thread != null) thread.interrupt();
	}

	private void serve() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket pkt = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(pkt);
			} catch (IOException e) {
				break;      // socket closed by stop()
			}
			String text = new String(pkt.getData(), 0, pkt.getLength(), StandardCharsets.UTF_8);
			try {
				String reply = handle(text.trim(), pkt.getSocketAddress());
				send(reply, pkt.getSocketAddress());
			} catch (Exception e) {
				if (verbose) System.out.println("bad request from " + pkt.getSocketAddress() + ": " + e);
			}
		}
	}

	private void send(String json, SocketAddress to) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length, to));
		if (verbose) System.out.println("-> " + to + " " + json);
	}

	// ---------------------------------------------------------------- requests

	@SuppressWarnings("unchecked")
	synchronized String handle(String text, SocketAddress from) throws IOException {
		if (verbose) System.out.println("<- " + from + " " + text);
		Map<String, Object> req = mapper.readValue(text, HashMap.class);
		String cmd = str(req.get("cmd"));
		String phone = str(req.get("phonenum"));
		if (phone.isEmpty()) throw new IOException("no phone number: the customer is unknown");
		Customer cust = customers.computeIfAbsent(phone, k -> new Customer());
		cust.addr = from;

		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("cmd", cmd);
		List<Object> res = new ArrayList<>();
		boolean known = true;
		switch (cmd) {
			case "logIn":
				res.add(logInResult(phone, cust));
				break;
			case "agree": {
				cust.agree = 1;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("agree", 1);
				res.add(m);
				break;
			}
			case "insertCall": {
				Call c = new Call();
				c.cid = "C" + (++callCounter);
				c.phone = phone;
				c.state = OPEN;
				c.regdate = now();
				for (String f : CALL_FIELDS) {
					if (req.containsKey(f)) c.fields.put(f, req.get(f));
				}
				if (req.containsKey("pointcall")) c.fields.put("pointcall", req.get("pointcall"));
				calls.add(c);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("cid", c.cid);
				res.add(m);
				break;
			}
			case "searchCars": {
				double lon = num(req.get("sx"));
				double lat = num(req.get("sy"));
				List<Car> free = freeCarsByDistance(lat, lon);
				for (int i = 0; i < free.size() && i < 20; i++) {
					Car car = free.get(i);
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("did", car.did);
					m.put("carnum", car.carnum);
					m.put("px", car.lon);
					m.put("py", car.lat);
					res.add(m);
				}
				break;
			}
			case "cancelCall": {
				String cid = str(req.get("cid"));
				Call c = findCall(cid);
				boolean ok = c != null && c.state < DONE;
				if (ok) endCall(c, CANCELLED);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("cid", cid);
				m.put("result", ok ? "ok" : "none");
				res.add(m);
				break;
			}
			case "quit":
				cust.addr = null;
				break;
			default:
				known = false;
		}
		reply.put("res", res);
		if (!known) reply.put("error", "unknown");
		return mapper.writeValueAsString(reply);
	}

	private Map<String, Object> logInResult(String phone, Customer cust) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("agree", cust.agree);
		Call c = null;
		for (int i = calls.size() - 1; i >= 0 && c == null; i--) {
			Call k = calls.get(i);
			if (k.phone.equals(phone) && k.state <= RUNNING) c = k;
		}
		m.put("res", c == null ? 0 : 1);
		if (c == null) return m;
		m.put("cid", c.cid);
		for (String f : CALL_FIELDS) {
			Object v = c.fields.get(f);
			if (v == null) v = f.endsWith("x") || f.endsWith("y") ? (Object) 0 : "";
			m.put(f, v);
		}
		m.put("result", c.state);
		m.put("regdate", c.regdate);
		m.put("setdate", c.setdate);
		m.put("donedate", c.donedate);
		Car car = c.car;
		m.put("carnum", car == null ? "" : car.carnum);
		m.put("dname", car == null ? "" : car.dname);
		m.put("dphonenum", car == null ? "" : car.dphone);
		m.put("did", car == null ? 0 : car.did);
		m.put("px", car == null ? num(c.fields.get("startgx")) : car.lon);
		m.put("py", car == null ? num(c.fields.get("startgy")) : car.lat);
		return m;
	}

	// ---------------------------------------------------------------- commands

	public synchronized String command(String line) {
		String[] w = line.trim().split("\\s+");
		String op = w[0];
		try {
			switch (op) {
				case "":
					return "";
				case "accept":
					return accept();
				case "state":
					if (w.length != 2 && w.length != 4) return "usage: state 28|29|99 [lat lon]";
					return state(w[1], w.length == 4 ? w[2] : null, w.length == 4 ? w[3] : null);
				case "move":
					if (w.length != 3) return "usage: move lat lon";
					return state("99", w[1], w[2]);
				case "cancel":
					return cancel();
				case "calls":
					return listCalls();
				case "cars":
					return listCars();
				case "help":
					return help();
				default:
					return "unknown command '" + op + "' (try help)";
			}
		} catch (NumberFormatException e) {
			return "bad number: " + e.getMessage();
		} catch (IOException e) {
			return "send failed: " + e;
		}
	}

	private String accept() throws IOException {
		Call c = newestCall(OPEN, OPEN);
		if (c == null) return "no open call";
		List<Car> free = freeCarsByDistance(num(c.fields.get("startgy")), num(c.fields.get("startgx")));
		if (free.isEmpty()) return "no free car for " + c.cid;
		Car car = free.get(0);
		c.car = car;
		car.busy = true;
		c.state = ACCEPTED;
		c.setdate = now();
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("cid", enc(c.cid));
		r.put("carnum", enc(car.carnum));
		r.put("carinfo", enc(car.carinfo));
		r.put("drivername", enc(car.dname));
		r.put("driverphonenum", enc(car.dphone));
		r.put("did", enc(String.valueOf(car.did)));
		r.put("x", enc(String.valueOf(car.lon)));
		r.put("y", enc(String.valueOf(car.lat)));
		return "accepted " + c.cid + " with car " + car.did + " (" + car.carnum + "); "
				+ push(c.phone, "call", r);
	}

	private String state(String code, String latS, String lonS) throws IOException {
		if (!code.equals("28") && !code.equals("29") && !code.equals("99"))
			return "usage: state 28|29|99 [lat lon]";
		Call c = newestCall(ACCEPTED, RUNNING);
		if (c == null) return "no accepted or running call";
		Car car = c.car;
		double speed = 0;
		if (latS != null) {
			double lat = Double.parseDouble(latS), lon = Double.parseDouble(lonS);
			long t = System.currentTimeMillis();
			double km = distanceKm(car.lat, car.lon, lat, lon);
			double secs = (t - car.posMillis) / 1000.0;
			if (car.posMillis > 0 && secs >= 1) speed = km / (secs / 3600.0);
			if (km > 0) car.angle = bearing(car.lat, car.lon, lat, lon);
			car.lat = lat;
			car.lon = lon;
			car.posMillis = t;
		}
		String what;
		if (code.equals("28")) {
			if (c.state != RUNNING) c.rundate = now();
			c.state = RUNNING;
			what = c.cid + " running";
		} else if (code.equals("29")) {
			endCall(c, DONE);
			what = c.cid + " done, car " + car.did + " free";
		} else {
			what = c.cid + " position";
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("state", enc(code));
		r.put("x", enc(String.valueOf(car.lon)));
		r.put("y", enc(String.valueOf(car.lat)));
		r.put("s", enc(String.format(Locale.ROOT, "%.1f", speed)));
		r.put("a", enc(String.format(Locale.ROOT, "%.1f", car.angle)));
		return what + "; " + push(c.phone, "carstate", r);
	}

	private String cancel() throws IOException {
		Call c = newestCall(OPEN, RUNNING);
		if (c == null) return "no open, accepted or running call";
		String kind = c.car == null ? "no-car cancel" : "driver cancel (car " + c.car.did + " freed)";
		endCall(c, CANCELLED);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("cid", c.cid);
		return "cancelled " + c.cid + ", " + kind + "; " + push(c.phone, "cancel", r);
	}

	private String push(String phone, String cmd, Map<String, Object> res) throws IOException {
		Customer cust = customers.get(phone);
		if (cust == null || cust.addr == null) return "customer " + phone + " has no address, " + cmd + " not sent";
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cmd", cmd);
		m.put("res", res);
		String json = mapper.writeValueAsString(m);
		send(json, cust.addr);
		return "sent to " + phone + " at " + cust.addr + ": " + json;
	}

	private String listCalls() {
		if (calls.isEmpty()) return "no calls";
		StringBuilder sb = new StringBuilder();
		for (Call c : calls) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(c.cid).append(' ').append(c.phone).append(" state=").append(c.state)
				.append(" car=").append(c.car == null ? "-" : c.car.did + " " + c.car.carnum)
				.append(" from=").append(c.fields.get("startname")).append(" to=").append(c.fields.get("endname"));
			if (c.fields.containsKey("pointcall")) sb.append(" pointcall=").append(c.fields.get("pointcall"));
		}
		return sb.toString();
	}

	private String listCars() {
		StringBuilder sb = new StringBuilder();
		for (Car car : cars) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(car.did).append(' ').append(car.carnum).append(' ')
				.append(car.busy ? "busy" : "free").append(' ').append(car.lat).append(',').append(car.lon);
		}
		return sb.length() == 0 ? "no cars" : sb.toString();
	}

	private static String help() {
		return "accept | state 28|29|99 [lat lon] | move lat lon | cancel | calls | cars | help\n"
			+ "  accept: newest open call gets the nearest free car (push call)\n"
			+ "  state 28 running, 29 done, 99 position; lat lon moves the car first (push carstate)\n"
			+ "  cancel: newest open/accepted/running call is cancelled (push cancel)";
	}

	// ---------------------------------------------------------------- helpers

	private Call newestCall(int minState, int maxState) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			Call c = calls.get(i);
			if (c.state >= minState && c.state <= maxState) return c;
		}
		return null;
	}

	private Call findCall(String cid) {
		for (Call c : calls) if (c.cid.equals(cid)) return c;
		return null;
	}

	private void endCall(Call c, int state) {
		c.state = state;
		if (state == DONE) c.donedate = now();
		if (c.car != null) c.car.busy = false;
	}

	private List<Car> freeCarsByDistance(double lat, double lon) {
		List<Car> free = new ArrayList<>();
		for (Car car : cars) if (!car.busy) free.add(car);
		free.sort((a, b) -> Double.compare(distanceKm(lat, lon, a.lat, a.lon), distanceKm(lat, lon, b.lat, b.lon)));
		return free;
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static double num(Object o) {
		if (o == null) return 0;
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- main

	public static void main(String[] args) throws Exception {
		File carsFile = new File(args.length > 0 ? args[0] : "stubs/data/cars.txt");
		DispatchServer server = new DispatchServer(11104, carsFile);
		server.verbose = true;
		server.start();
		System.out.println("dispatch stand-in on 127.0.0.1:11104, " + server.cars.size() + " cars; type help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String out = server.command(line);
			if (!out.isEmpty()) System.out.println(out);
		}
		// stdin closed: keep serving until the process is killed
		server.thread.join();
	}
}
