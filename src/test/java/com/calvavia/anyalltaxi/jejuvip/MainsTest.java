/*
 * Checks behaviour of the main screen alone against the servers of TaxiCase: start and login, the
 * network reset, the guide dialog, the call history, the extra message, the settings prompts and
 * leaving the app. Each test starts Mains through start, ready or agreed, then taps views by id
 * name and reads static state in Vars, CustDto or the preferences. The number passed to start
 * becomes the phone's SIM number, and an empty one makes the app ask for it.
 */
package com.calvavia.anyalltaxi.jejuvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.ui.Agrees;
import com.calvavia.anyalltaxi.jejuvip.ui.CallHistorys;
import com.calvavia.anyalltaxi.jejuvip.ui.GuideDialogs;
import com.calvavia.anyalltaxi.jejuvip.ui.LoginDialogs;
import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.calvavia.anyalltaxi.jejuvip.ui.MsgDialogs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;
import com.obletra.appassist.Util.JUtil;

import java.net.DatagramSocket;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the main screen does itself: start, login, guide, history, extra message, settings, exit. */
public class MainsTest extends TaxiCase {

	@Test
	public void startRunsTheServicesAndLogsIn() {
		Mains mains = start("01012345678");
		// Starting Mains has to create both the core and the UDP handlers.
		assertNotNull(Vars.coreHandler);
		assertNotNull(Vars.udpHandler);
		// the server answers the login of a new customer: the consent screen
		waitFor("the consent screen", () -> phone.top() instanceof Agrees);
		// Vars.mContext has to hold the activity that was started.
		assertEquals(mains, Vars.mContext);
	}

	@Test
	public void loginTakesOnlyAMobileNumber() {
		// With no SIM number the login dialog asks for one; a landline number and a malformed one
		// both leave it open.
		start("");
		assertTrue(phone.dialog() instanceof LoginDialogs);
		phone.type("pdE11", "0212345678");
		phone.tap("pdT41", 0);
		assertTrue(phone.dialog() instanceof LoginDialogs);
		phone.type("pdE11", "010-123-456");
		phone.tap("pdT41", 0);
		assertTrue(phone.dialog() instanceof LoginDialogs);
		phone.type("pdE11", "01012345678");
		phone.tap("pdT41", 0);
		assertNull(phone.dialog());
		assertEquals("01012345678", CustDto.phonenum);
		// The accepted number is kept in CustDto and in the secure preferences.
		assertEquals("01012345678", JUtil.getStringSecure(phone.app, "phonenum", ""));
		waitFor("the login's answer", () -> phone.top() instanceof Agrees);
	}

	@Test
	public void networkResetLeavesOneReceiverAndOneSender() {
		// Threads alive before the start are recorded so only the app's new threads are counted.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		start("01012345678");
		waitFor("the consent screen", () -> phone.top() instanceof Agrees);
		DatagramSocket old = Vars.udpSock;
		// Message 101 on the UDP handler has to close the old socket and leave exactly two new
		// receiver and sender threads once the old ones end.
		Vars.udpHandler.obtainMessage(101).sendToTarget();
		phone.pump();
		assertTrue(old.isClosed());
		waitFor("the old threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !earlier.contains(t) && t.getClass().getSimpleName().matches("UdpReceiver|UdpSender")).count() == 2);
	}

	@Test
	public void closingTheLoginWithoutANumberQuits() {
		Mains mains = start("");
		// Closing the login with no number finishes the app.
		phone.tap("pdV01", 0);
		waitFor("the app to end", mains::isFinishing);
	}

	@Test
	public void guideShowsUntilItsBoxIsTicked() throws Exception {
		// A customer who agreed before goes straight to Mains, where the guide shows until cbox1
		// is ticked before closing it.
		agreed("01012345678");
		start("01012345678");
		assertTrue(phone.dialog() instanceof GuideDialogs);
		phone.tap("cbox1", 0);
		phone.tap("dgT11", 0);
		assertNull(phone.dialog());
		// Ticking the box stores saveGuide, so the next start shows no guide; mnT14 opens it again
		// on demand.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("saveGuide", false));
		start("01012345678");
		assertNull(phone.dialog());
		phone.tap("mnT14", 0);
		assertTrue(phone.dialog() instanceof GuideDialogs);
	}

	@Test
	public void historyListsEachCallWithItsState() throws Exception {
		ready("01012345678");
		CallDto done = new CallDto();
		// Result 3 is listed as done and result 4 as cancelled; the pickup text joins district,
		// detail and place name.
		done.setRes((byte) 3);
		done.setStartgu("제주시");
		done.setStartdetails("1176-1");
		done.setStartname("제주시청");
		done.setEndname("제주국제공항");
		CallDto cancelled = new CallDto();
		cancelled.setRes((byte) 4);
		Vars.callHistoryList.add(done);
		Vars.callHistoryList.add(cancelled);
		phone.tap("mnT13", 0);
		assertTrue(phone.top() instanceof CallHistorys);
		assertEquals("[완료]", phone.text("chsT02"));
		assertEquals("[취소]", ((TextView) phone.find("chsT02").get(1)).getText().toString());
		assertEquals("제주시 1176-1 제주시청", phone.text("chsT12"));
		assertEquals("제주국제공항", phone.text("chsT22"));
		phone.tap("chV01", 0);
		assertTrue(phone.top() instanceof Mains);
	}

	@Test
	public void extraMessageTakesAtMostEightCharacters() throws Exception {
		ready("01012345678");
		phone.tap("mnT11", 0);
		// Nine characters are rejected with a toast and Vars.addStr stays empty.
		phone.type("mdgE21", "123456789");
		phone.tap("mdgT31", 0);
		assertTrue(phone.dialog() instanceof MsgDialogs);
		assertEquals("글자수를 확인해주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Vars.addStr);
		// mdgT52 puts a preset phrase in the field; eight characters are then accepted.
		phone.tap("mdgT52", 0);
		assertEquals("짐이 많아요", phone.text("mdgE21"));
		phone.type("mdgE21", "12345678");
		phone.tap("mdgT31", 0);
		assertNull(phone.dialog());
		assertEquals("12345678", Vars.addStr);
	}

	@Test
	public void locationOrNetworkOffOffersTheSettings() throws Exception {
		agreed("01012345678");
		// A GPS setting of 0 makes the start ask for location, and confirming opens the location
		// settings.
		System.setProperty("phone.gps", "0");
		start("01012345678");
		assertEquals("위치사용을 허용하셔야 합니다. 설정화면으로 이동하시겠습니까?", phone.text("dgT01"));
		phone.tap("dgT12", 0);
		assertEquals("[intent: android.settings.LOCATION_SOURCE_SETTINGS]", phone.events.toString());
		// With location back on but no active network, the start asks for the network settings
		// instead.
		System.setProperty("phone.gps", "3");
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start("01012345678");
		assertEquals("네트워크 사용을 허용하셔야 합니다. 설정화면으로 이동하시겠습니까?", phone.text("dgT01"));
		phone.tap("dgT12", 0);
		assertEquals("[intent: android.settings.WIRELESS_SETTINGS]", phone.events.toString());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		Mains mains = ready("01012345678");
		// Back asks before quitting; dgT11 keeps the app open, while dgT12 finishes it and clears
		// the UDP handler.
		phone.back();
		assertEquals("프로그램을 종료하시겠습니까?", phone.text("dgT01"));
		phone.tap("dgT11", 0);
		assertFalse(mains.isFinishing());
		phone.back();
		phone.tap("dgT12", 0);
		waitFor("the app to end", () -> mains.isFinishing() && Vars.udpHandler == null);
	}
}
