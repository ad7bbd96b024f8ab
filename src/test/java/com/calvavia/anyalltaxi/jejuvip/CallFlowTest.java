/*
 * Runs a taxi call through the app's screens against the dispatch, web and photo servers that
 * TaxiCase starts, from consent to the end of the ride. The helpers build on each other: route
 * sets pickup and destination, call confirms and waits for the server's id, accept has the server
 * accept, and ride puts the car into the riding state. Tests tap views by id name, send text
 * commands to the dispatch server, and check the top screen, Vars.callHistoryList and the server's
 * call records. TaxiCase clears the shared static state after each test.
 */
package com.calvavia.anyalltaxi.jejuvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.treater.CancelTreater;
import com.calvavia.anyalltaxi.jejuvip.ui.Agrees;
import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.calvavia.anyalltaxi.jejuvip.ui.PopDialogs;
import com.calvavia.anyalltaxi.jejuvip.ui.Runs;
import com.calvavia.anyalltaxi.jejuvip.ui.Waits;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.util.HashMap;
import java.util.Map;

import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.Phone;

/** Calling a taxi through the dispatch server stand-in, from consent to the end of the ride. */
public class CallFlowTest extends TaxiCase {
	static final String ME = "01012345678";

	/** Pickup at the city hall from GPS, destination the airport from the search. */
	private void route() {
		// The same point that PlacesTest expects to resolve to the city hall place, so the pickup
		// text fills from the places data.
		phone.gps(33.4996, 126.5312);
		waitFor("the pickup", () -> phone.text("mnT01").contains("제주시청"));
		// Tapping the destination field opens the address search; the query is typed and searched,
		// and the first result row becomes the destination.
		phone.tap("mnT02", 0);
		phone.type("saE01", "공항");
		phone.tap("saT01", 0);
		waitFor("the search", () -> !phone.find("sasL01").isEmpty());
		phone.tap("sasL01", 0);
	}

	private void call() {
		route();
		phone.tap("mnT12", 0);
		phone.tap("dgT12", 0);
		// The call only counts as placed once the server's answer has put a non-empty id on the
		// newest history entry; later commands and assertions rely on that entry.
		waitFor("the call's id", () -> Vars.callHistoryList.size() > 0 && !Vars.callHistoryList.get(0).getGid().equals(""));
	}

	private void accepted() {
		call();
		accept();
	}

	private void accept() {
		dispatch.command("accept");
		// Acceptance shows on the main screen as the driver panel mnL21 turning visible.
		waitFor("the driver", () -> phone.top() instanceof Mains && phone.find("mnL21").get(0).getVisibility() == View.VISIBLE);
	}

	private void ride() {
		// Car state 28 with a position is what moves the app to Runs; rideMovesRunsAndEnds shows
		// that state 29 then returns it to Mains.
		dispatch.command("state 28 33.5 126.52");
		waitFor("the ride", () -> phone.top() instanceof Runs);
	}

	@Test
	public void consentNeedsBothTogglesAndIsKept() {
		start(ME);
		waitFor("the consent screen", () -> phone.top() instanceof Agrees);
		// With only one consent toggle on, the confirm tap agT52 leaves the consent screen up.
		phone.tap("agT12", 0);
		phone.tap("agT52", 0);
		assertTrue(phone.top() instanceof Agrees);
		phone.tap("agT33", 0);
		assertTrue(phone.find("agT32").get(0).isSelected());
		phone.tap("agT52", 0);
		assertTrue(phone.top() instanceof Mains);
		assertEquals(1, CustDto.agree);
		// The second start skips consent because the server kept the agreement, so Mains stays on
		// top.
		start(ME);
		phone.run(1000);
		assertTrue(phone.top() instanceof Mains);
	}

	@Test
	public void declinedConsentQuits() {
		Mains mains = start(ME);
		waitFor("the consent screen", () -> phone.top() instanceof Agrees);
		// agT51 is the decline button, which finishes the main activity.
		phone.tap("agT51", 0);
		waitFor("the app to end", mains::isFinishing);
	}

	@Test
	public void nearbyCarsShowAtMostTen() throws Exception {
		Mains mains = ready(ME);
		phone.gps(33.4996, 126.5312);
		MapView map = mains.findViewById(R.id.mnMap);
		waitFor("the cars", () -> map.getPOIItems().length > 0);
		// The server's cars come back as exactly ten map markers, and the first carries the label
		// of a car in service.
		assertEquals(10, map.getPOIItems().length);
		assertEquals("운행중", map.getPOIItems()[0].getItemName());
	}

	@Test
	public void callSendsPickupMessageAndPointCallThenWaits() throws Exception {
		ready(ME);
		route();
		// mnT11 opens the extra message dialog; the typed text is kept when mdgT31 is tapped.
		phone.tap("mnC01", 0);
		phone.tap("mnT11", 0);
		phone.type("mdgE21", "정문앞");
		phone.tap("mdgT31", 0);
		phone.tap("mnT12", 0);
		assertTrue(phone.dialog() instanceof PopDialogs);
		assertTrue(phone.text("dgT01").contains("제주시청"));
		// Robolectric's TextToSpeech shadow records the last spoken text, which asks whether to
		// call to the pickup.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().endsWith("제주시청로 호출하시겠습니까?"));
		phone.tap("dgT12", 0);
		assertTrue(phone.top() instanceof Waits);
		// On a fresh server the first call gets the id C1.
		waitFor("the call's id", () -> Vars.callHistoryList.get(0).getGid().equals("C1"));
		String calls = dispatch.command("calls");
		// The server stores the pickup name and the extra message joined by " // ", and flags the
		// call as a point call.
		assertTrue(calls, calls.contains("from=제주시청 // 정문앞 to=제주국제공항 pointcall=포인트콜"));
	}

	@Test
	public void acceptedCallShowsTheDriverWithSoundAndPhoto() throws Exception {
		Mains mains = ready(ME);
		accepted();
		assertTrue(phone.text("mnT21").startsWith("김민수 기사님"));
		assertEquals(1, Vars.callHistoryList.get(0).getRes());
		// The acceptance sound has to have been played on the shared sound pool Vars.sPool.
		assertTrue(shadowOf(Vars.sPool).wasResourcePlayed(R.raw.accept));
		ImageView photo = mains.findViewById(R.id.mnIV21);
		// The photo arrives later from the FTP server, so the test waits for a drawable.
		waitFor("the driver's photo", () -> photo.getDrawable() != null);
	}

	@Test
	public void rideMovesRunsAndEnds() throws Exception {
		ready(ME);
		accepted();
		// The driver line before the move is kept, so a changed text proves the move command
		// reached the screen.
		String far = phone.text("mnT21");
		dispatch.command("move 33.51 126.54");
		waitFor("the car to move", () -> !phone.text("mnT21").equals(far));
		ride();
		assertEquals("제주 31바 1234", phone.text("ruT21"));
		assertEquals("김민수", phone.text("ruT31"));
		// The nine minutes match the route estimate that PlacesTest checks for the same trip.
		assertEquals("도착소요시간 : 약 9분", phone.text("ruT41"));
		dispatch.command("state 29");
		waitFor("the end", () -> phone.top() instanceof Mains);
		// A finished ride leaves result 3 on the entry and clears the destination text.
		assertEquals(3, Vars.callHistoryList.get(0).getRes());
		assertEquals("", phone.text("mnT02"));
	}

	@Test
	public void quittingDuringTheRideEndsEveryScreen() throws Exception {
		ready(ME);
		accepted();
		ride();
		// ruT72 ends every activity, so no screen is left on top.
		phone.tap("ruT72", 0);
		waitFor("no screen", () -> phone.top() == null);
	}

	@Test
	public void customerCancelsWhileWaiting() throws Exception {
		ready(ME);
		call();
		// the cancel button works after a few seconds
		phone.tap("wtT31", 0);
		// The first tap comes too early and is ignored, and 5500 ms of simulated time pass the
		// delay.
		assertTrue(phone.top() instanceof Waits);
		phone.run(5500);
		phone.tap("wtT31", 0);
		waitFor("the main screen", () -> phone.top() instanceof Mains);
		assertEquals("고객직접취소", Vars.callHistoryList.get(0).getCancelreason());
		// The server records the cancellation as state=4.
		waitFor("the server's cancel", () -> dispatch.command("calls").contains("state=4"));
	}

	@Test
	public void cancelWithNoCallEntryStillEndsTheWait() throws Exception {
		ready(ME);
		call();
		// Emptying the list removes the entry the cancel would update; the wait still has to
		// close.
		Vars.callHistoryList.clear();
		phone.run(5500);
		phone.tap("wtT31", 0);
		waitFor("the main screen", () -> phone.top() instanceof Mains);
	}

	@Test
	public void customerCancelsTheAcceptedCall() throws Exception {
		ready(ME);
		accepted();
		phone.tap("mnT22", 0);
		assertEquals("정말로 콜을 취소하시겠습니까?", phone.text("dgT01"));
		phone.tap("dgT12", 0);
		// The customer's own cancel sets result 4 and a reason, and hides the driver panel.
		assertEquals(4, Vars.callHistoryList.get(0).getRes());
		assertEquals("고객취소(고객)", Vars.callHistoryList.get(0).getCancelreason());
		assertEquals(View.GONE, phone.find("mnL21").get(0).getVisibility());
		waitFor("the server's cancel", () -> dispatch.command("calls").contains("state=4"));
	}

	@Test
	public void serverCancelEndsAnOpenCallAndRetriesAnAcceptedOne() throws Exception {
		ready(ME);
		call();
		dispatch.command("cancel");
		waitFor("no car", () -> phone.dialog() instanceof PopDialogs);
		// A server cancel on a call nobody accepted means no car: result 4, and confirming the
		// dialog places the next call, C2.
		assertEquals("죄송합니다.\n주변에 이용 가능한 차량이 없습니다.", phone.text("dgT01"));
		assertEquals(4, Vars.callHistoryList.get(0).getRes());
		assertEquals("차량없음", Vars.callHistoryList.get(0).getCancelreason());
		phone.tap("dgT12", 0);
		waitFor("the second call", () -> Vars.callHistoryList.get(0).getGid().equals("C2"));
		accept();
		dispatch.command("cancel");
		waitFor("the driver's cancel", () -> phone.dialog() instanceof PopDialogs);
		assertEquals("죄송합니다.\n기사님에 의해 콜이 취소되었습니다.", phone.text("dgT01"));
		// A cancel after acceptance puts the entry back to result 0, and confirming sends the call
		// again, so the server sees C3.
		assertEquals(0, Vars.callHistoryList.get(0).getRes());
		phone.tap("dgT12", 0);
		assertTrue(phone.top() instanceof Waits);
		waitFor("the third call", () -> dispatch.command("calls").contains("C3"));
	}

	@Test
	public void cancelPushWithoutACallOrItsIdChangesNothing() throws Exception {
		ready(ME);
		// The first cancel push comes before any call exists and the second lacks cid; neither may
		// change the call or the screen.
		new CancelTreater(new HashMap<>(Map.of("cid", "C1"))).run();
		call();
		new CancelTreater(new HashMap<>()).run();
		assertEquals(0, Vars.callHistoryList.get(0).getRes());
		assertTrue(phone.top() instanceof Waits);
	}

	@Test
	public void loginRestoresTheOpenCall() throws Exception {
		ready(ME);
		call();
		// Each time the local list is emptied and the app restarted, the login answer has to
		// restore the call in its current stage: waiting, accepted, then riding.
		Vars.callHistoryList.clear();
		start(ME);
		waitFor("the waiting screen", () -> phone.top() instanceof Waits);
		dispatch.command("accept");
		Vars.callHistoryList.clear();
		Mains mains = start(ME);
		waitFor("the driver", () -> mains.findViewById(R.id.mnL21).getVisibility() == View.VISIBLE);
		assertEquals("김민수", Vars.callHistoryList.get(0).getDname());
		dispatch.command("state 28");
		Vars.callHistoryList.clear();
		start(ME);
		waitFor("the ride", () -> phone.top() instanceof Runs);
	}

	@Test
	public void loginWithBadEndCoordinatesStillRestores() throws Exception {
		ready(ME);
		// A login answer handed straight to the app, with end coordinates that are not numbers;
		// the call is still restored and those fields come out as 0.
		feed("{\"cmd\":\"logIn\",\"res\":[{\"agree\":1,\"res\":1,\"cid\":\"C9\",\"startsi\":\"제주\",\"startgu\":\"제주시\",\"startdong\":\"연동\","
				+ "\"startdetail\":\"\",\"startname\":\"제주도청\",\"startx\":455400000,\"starty\":120600000,\"startgx\":\"126.5\",\"startgy\":\"33.5\","
				+ "\"endsi\":\"\",\"endgu\":\"\",\"enddong\":\"\",\"enddetail\":\"\",\"endname\":\"\",\"endx\":\"?\",\"endy\":\"\",\"endgx\":\"-\",\"endgy\":\"\","
				+ "\"result\":0,\"regdate\":1,\"setdate\":0,\"donedate\":0,\"carnum\":\"\",\"dname\":\"\",\"dphonenum\":\"\",\"did\":0,\"px\":126.5,\"py\":33.5}]}");
		waitFor("the waiting screen", () -> phone.top() instanceof Waits);
		assertEquals("C9", Vars.callHistoryList.get(0).getGid());
		assertEquals(0, Vars.callHistoryList.get(0).getEnx());
		assertEquals(0, Vars.callHistoryList.get(0).getEdx(), 0);
	}

	@Test
	public void carStateWithoutAnAcceptedCallIsIgnored() throws Exception {
		ready(ME);
		call();
		// A riding state for a call with no driver yet must leave the waiting screen and result 0.
		feed("{\"cmd\":\"carstate\",\"res\":{\"state\":\"28\",\"x\":\"126.5\",\"y\":\"33.5\",\"s\":\"0\",\"a\":\"0\"}}");
		phone.run(500);
		assertTrue(phone.top() instanceof Waits);
		assertEquals(0, Vars.callHistoryList.get(0).getRes());
	}

	@Test
	public void rideSharesTheTripBySmsAndKakaoTalk() throws Exception {
		ready(ME);
		accepted();
		ride();
		phone.tap("ruL61", 0);
		// The second recorded event is the SMS intent with the trip text.
		String sms = phone.events.get(1);
		assertTrue(sms, sms.startsWith("intent: android.intent.action.SENDTO sms:01098765432 sms_body="));
		assertTrue(sms, sms.contains("[이도이동 1176-1 제주시청]를 출발한 제주 31바 1234 차량이 9분 후 [공항로 2 제주국제공항]에 도착할 예정입니다."));
		phone.tap("ruL62", 0);
		// Without the chat app installed, the Kakao SDK only logs that.
		assertTrue(ShadowLog.getLogsForTag("KakaoSDK").get(0).msg.contains("KakaoTalk is not installed"));
		System.setProperty("phone.kakaotalk", "true");
		new Phone();
		phone.events.clear();
		phone.tap("ruL62", 0);
		// With the property set, sharing sends a SEND intent to the chat app's package, with links
		// appended after the trip text.
		assertTrue(phone.events.toString(), phone.events.get(0).startsWith("intent: android.intent.action.SEND to com.kakao.talk"));
		assertTrue(phone.events.get(0), phone.events.get(0).endsWith("에 도착할 예정입니다.\nhttps://developers.kakao.com\n누리택시 설치하기: https://developers.kakao.com"));
	}
}
