/*
 * Runs the address search, place search and route handlers against the places given through
 * places() or a page served on the loopback port, and checks how they read results. The checks
 * cover how a found address splits into si, gu, dong and details, and that a place search finding
 * nothing clears the pickup name. They also cover that a missing page, or one without the markup
 * the handlers need, yields empty results instead of failing.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import static org.junit.Assert.assertEquals;

import com.calvavia.anyalltaxi.jejuvip.TaxiCase;
import com.calvavia.anyalltaxi.jejuvip.dto.AddrDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.util.Funcs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The rules the web handlers read the pages by. */
public class HandlersTest extends TaxiCase {

	@Test
	public void searchSplitsTheThreeAddressForms() throws Exception {
		places("명동성당|성당|서울 중구 명동||37.5633|126.9873\n"
				+ "정자역|역|경기 성남시 분당구 정자동 178-1||37.3670|127.1082\n"
				+ "울릉군청|군청|경북 울릉군 울릉읍 도동리 1||37.4844|130.9057\n");
		List<AddrDto> found = new DaumAddressHandler().doInBackground(null, "명동", 0.0, 0.0, (byte) 0);
		// The expected string ends in a space because 명동 is followed by nothing, so getDetails is
		// empty while the three names fill si, gu and dong.
		assertEquals("서울 중구 명동 ", found.get(0).getSi() + " " + found.get(0).getGu() + " " + found.get(0).getDong() + " " + found.get(0).getDetails());
		found = new DaumAddressHandler().doInBackground(null, "정자", 0.0, 0.0, (byte) 0);
		// When a city is followed by a district, gu takes both words (성남시 분당구), and the lot number
		// 178-1 is left as details.
		assertEquals("성남시 분당구|정자동|178-1", found.get(0).getGu() + "|" + found.get(0).getDong() + "|" + found.get(0).getDetails());
		found = new DaumAddressHandler().doInBackground(null, "울릉", 0.0, 0.0, (byte) 0);
		// In a county address the 읍 becomes dong, and the village and lot number after it, 도동리 1,
		// together become details.
		assertEquals("울릉군|울릉읍|도동리 1", found.get(0).getGu() + "|" + found.get(0).getDong() + "|" + found.get(0).getDetails());
		// A query matching no place gives an empty list, not null, so size() is safe to call.
		assertEquals(0, new DaumAddressHandler().doInBackground(null, "없는곳", 0.0, 0.0, (byte) 0).size());
	}

	@Test
	public void placeServerFindingNothingClearsThePickupName() {
		Vars.isStart = true;
		CustDto.tpoi = "예전 장소";
		// The body is the JSON made from the point, as UTF-8 text; the result 0 means nothing was
		// found, and with isStart set the old pickup name in tpoi must become empty instead of
		// staying behind.
		byte found = new DawulSearchPlaceHandler().doInBackground(null, Funcs.getUTF8Str(Funcs.makeJsonString(33.45, 126.6)), 126.6, 33.45);
		assertEquals(0, found);
		assertEquals("", CustDto.tpoi);
	}

	@Test
	public void routeWithoutAPageIsZero() {
		// With the page server stopped the request reaches no page, yet the result keeps its
		// shape: a summary of zero kilometres, minutes and fare, and an empty point list.
		web.stop();
		List<Object> route = new DistHandler().doInBackground(null, (byte) 1, 391574.0, 1124.0, 382709.0, 3218.0);
		assertEquals("0km 0분 0", String.join(" ", (String[]) route.get(0)));
		assertEquals(0, ((List<?>) route.get(1)).size());
	}

	@Test
	public void pagesLackingAMarkerReadAsNothingFound() throws Exception {
		// The page carries a distance script but not the markup the handlers read, so the 3.2km in
		// it must not leak into the route, and the address search finds nothing.
		HttpServer server = page("<script>var info = {distance : '3.2km', time : '7분'};</script>\n<div class=\"list_result list_address\">");
		try {
			List<Object> route = new DistHandler().doInBackground(null, (byte) 1, 391574.0, 1124.0, 382709.0, 3218.0);
			assertEquals("0km 0분 0", String.join(" ", (String[]) route.get(0)));
			assertEquals(0, new DaumAddressHandler().doInBackground(null, "공항", 0.0, 0.0, (byte) 0).size());
		} finally {
			// Stopped with no delay so port 18000 is free for the next test.
			server.stop(0);
		}
	}

	/** Serves this page at every path of the web stand-in's port, in its place. */
	private HttpServer page(String html) throws Exception {
		web.stop();
		// The shared server must be stopped first because this one binds the same loopback port,
		// 18000, and binding it while the other runs would fail.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18000), 0);
		server.createContext("/", ex -> {
			byte[] b = html.getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count of the UTF-8 page, not the character count, so
			// Korean text is served whole.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return server;
	}
}
