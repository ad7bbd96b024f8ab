/*
 * Covers the flows that go through the web and FTP servers: the pickup from GPS, the address
 * search and its history table, the route estimate and the update check. The web server answers
 * from the places and versions files that TaxiCase copies into its data folder, and version
 * rewrites the versions file before start. The search helper opens the search from a field, runs
 * the query and waits for result rows.
 */
package com.calvavia.anyalltaxi.jejuvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.view.View;

import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.calvavia.anyalltaxi.jejuvip.ui.SearchAddresses;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import net.daum.mf.map.api.MapView;

import org.junit.Test;

/** What goes through the web and FTP stand-ins: pickup, address search and history, route, update check. */
public class PlacesTest extends TaxiCase {
	static final String ME = "01012345678";

	private void search(String field, String query) {
		phone.tap(field, 0);
		phone.type("saE01", query);
		phone.tap("saT01", 0);
		waitFor("the results", () -> !phone.find("sasL01").isEmpty());
	}

	@Test
	public void pickupIsTheNearestPlace() throws Exception {
		ready(ME);
		phone.gps(33.4996, 126.5312);
		waitFor("the pickup", () -> phone.text("mnT01").length() > 0);
		// The nearest place in the places data gives the pickup text, and its category is stored
		// in CustDto.tcate.
		assertEquals("제주시 이도이동 1176-1 제주시청", phone.text("mnT01"));
		assertEquals("시청", CustDto.tcate);
	}

	@Test
	public void pickupFallsBackToTheGeocoder() throws Exception {
		// No place lies near this point, so the geocoder address is used, shortened to its last
		// parts, and the GPS longitude becomes the pickup x.
		System.setProperty("phone.address", "대한민국 제주특별자치도 제주시 노형동 925");
		ready(ME);
		phone.gps(33.45, 126.6);
		waitFor("the pickup", () -> phone.text("mnT01").length() > 0);
		assertEquals("노형동 925", phone.text("mnT01"));
		assertEquals(126.6, CustDto.tdx, 1e-9);
	}

	@Test
	public void geocoderAddressWithoutANameLeavesNoTrailingSpace() throws Exception {
		// With no name after the area, the text has no trailing space and the last part becomes
		// the detail.
		System.setProperty("phone.address", "대한민국 제주시 애월읍 고성리");
		ready(ME);
		phone.gps(33.45, 126.6);
		waitFor("the pickup", () -> phone.text("mnT01").length() > 0);
		assertEquals("애월읍 고성리", phone.text("mnT01"));
		assertEquals("고성리", CustDto.tdetail);
	}

	@Test
	public void searchedDestinationIsKeptOnceInTheHistory() throws Exception {
		ready(ME);
		phone.gps(33.4996, 126.5312);
		search("mnT02", "제주시청");
		// Two results come back; choosing the first sets the destination coordinates from that
		// place.
		assertEquals(2, phone.find("sasL01").size());
		assertEquals("제주시청", phone.text("sasT01"));
		phone.tap("sasL01", 0);
		assertTrue(phone.top() instanceof Mains);
		assertTrue(phone.text("mnT02"), phone.text("mnT02").endsWith("제주시청"));
		assertEquals(126.5314, CustDto.edx, 1e-5);
		assertEquals(33.4997, CustDto.edy, 1e-5);
		search("mnT02", "제주시청");
		phone.tap("sasL01", 0);
		// Picking the same place a second time must not add a second history row.
		assertEquals(1, DatabaseUtils.queryNumEntries(Vars.db, "LOCA_HISTORY"));
		// an empty query lists the history, where a row can be deleted
		phone.tap("mnT01", 0);
		assertTrue(phone.top() instanceof SearchAddresses);
		waitFor("the history", () -> phone.find("sasT11").size() == 1);
		assertEquals(View.VISIBLE, phone.find("sasT11").get(0).getVisibility());
		// sasT11 deletes its row from LOCA_HISTORY, and the list then empties.
		phone.tap("sasT11", 0);
		assertEquals(0, DatabaseUtils.queryNumEntries(Vars.db, "LOCA_HISTORY"));
		waitFor("the empty list", () -> phone.find("sasL01").isEmpty());
	}

	@Test
	public void nothingFoundSaysSo() throws Exception {
		ready(ME);
		phone.tap("mnT02", 0);
		phone.type("saE01", "없는곳");
		phone.tap("saT01", 0);
		// A query with no result shows a toast saying so.
		waitFor("the answer", () -> phone.events.contains("toast: 검색결과가 없습니다."));
	}

	@Test
	public void routeGivesDistanceTimeFareAndLine() throws Exception {
		Mains mains = ready(ME);
		phone.gps(33.4996, 126.5312);
		waitFor("the pickup", () -> phone.text("mnT01").length() > 0);
		search("mnT02", "공항");
		phone.tap("sasL01", 0);
		waitFor("the estimate", () -> phone.text("mnT03").length() > 0);
		// The estimate gives distance, minutes and fare, and the minutes are kept in Vars.estMin.
		assertEquals("예상 4.7km · 9분 · 6,700원", phone.text("mnT03"));
		assertEquals("9분", Vars.estMin);
		// showWins with 91 is the step that draws the route; the line has 11 points.
		mains.showWins((byte) 91);
		MapView map = mains.findViewById(R.id.mnMap);
		waitFor("the route line", () -> map.getPolylines().length == 1);
		assertEquals(11, map.getPolylines()[0].getMapPoints().length);
	}

	@Test
	public void newerVersionOffersTheStore() throws Exception {
		// TaxiCase writes version 7 by default, which counts as nothing newer, so 8 offers the
		// update; button1 opens the store page and finishes the app.
		version(8);
		agreed(ME);
		Mains mains = start(ME);
		waitFor("the update", () -> phone.dialog() instanceof AlertDialog);
		assertEquals("최신 버전이 출시되었습니다.", phone.text("message"));
		phone.tap("button1", 0);
		assertEquals("intent: android.intent.action.VIEW https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID, phone.events.get(0));
		assertTrue(mains.isFinishing());
	}

	@Test
	public void farNewerVersionForcesTheUpdate() throws Exception {
		// At 108 the update is forced, and the dialog has no second button.
		version(108);
		agreed(ME);
		start(ME);
		waitFor("the update", () -> phone.dialog() instanceof AlertDialog);
		assertEquals("최신 버전이 출시되었습니다. 업데이트 후 사용 가능합니다.", phone.text("message"));
		assertEquals(View.GONE, phone.find("button2").get(0).getVisibility());
	}
}
