package com.calvavia.anyalltaxi.jejuvip;

import static org.junit.Assert.fail;

import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.handler.UdpDataHandler;
import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DispatchServer;
import standin.Phone;
import standin.PhotoFtp;
import standin.WebServer;

/** The app on the phone stand-in with the stand-in servers, as the start runs them. */
@RunWith(RobolectricTestRunner.class)
public abstract class TaxiCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected DispatchServer dispatch;
	protected WebServer web;
	protected FtpServer ftp;
	protected Phone phone;
	/** The web server's data: the stand-ins' places and a version list with none newer. */
	protected File data;

	@Before
	public void servers() throws Exception {
		// A new folder for each test, so writes by version and places do not carry over.
		data = folder.newFolder("data");
		Files.copy(new File("stubs/data/places.txt").toPath(), new File(data, "places.txt").toPath());
		version(7);
		// Port 11104 must match the one send uses.
		dispatch = new DispatchServer(11104, new File("stubs/data/cars.txt"));
		dispatch.start();
		web = new WebServer(18000, data);
		web.start();
		// The driver's photo is served from here.
		ftp = PhotoFtp.start(21, new File("stubs/data/ftp"));
	}

	protected void version(int code) throws Exception {
		Files.writeString(new File(data, "versions.txt").toPath(), BuildConfig.APPLICATION_ID + "," + code + "\n");
	}

	protected void places(String lines) throws Exception {
		Files.writeString(new File(data, "places.txt").toPath(), lines);
	}

	@After
	public void stop() throws Exception {
		// Vars and CustDto are static, and the tests share one process, so everything a test may
		// change is reset in this method.
		Vars.isKeep = false;
		// the data thread outlives the services; the process's end would take it, the tests share one process
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof UdpDataHandler)
				((UdpDataHandler) t).stops();
		// Closing the socket makes a blocked receive throw, which ends the threads that wait on
		// it.
		if (Vars.udpSock != null)
			Vars.udpSock.close();
		dispatch.stop();
		web.stop();
		ftp.stop();
		Thread.sleep(50);
		Vars.callHistoryList.clear();
		Vars.carMarkers = null;
		Vars.addStr = "";
		Vars.isRunFore = false;
		Vars.estMin = "0분";
		CustDto.clearEnds();
		CustDto.tdx = CustDto.tdy = CustDto.twx = CustDto.twy = 0;
		CustDto.tsi = CustDto.tgu = CustDto.tdong = CustDto.tdetail = CustDto.tpoi = "";
		// Phone reads these properties when it is built; cleared so the next test gets the
		// defaults.
		for (String key : new String[]{"phone.number", "phone.gps", "phone.address", "phone.kakaotalk"})
			System.clearProperty(key);
	}

	/** Mains on a phone with this SIM number (empty: none). */
	protected Mains start(String number) {
		System.setProperty("phone.number", number);
		phone = new Phone();
		Mains mains = phone.launch(Mains.class);
		// 300 ms of looper time so the start-up work runs before the checks.
		phone.run(300);
		return mains;
	}

	/** Tells the dispatch server that this customer agreed before. */
	protected void agreed(String number) throws Exception {
		send("{\"cmd\":\"agree\",\"phonenum\":\"" + number + "\"}");
		// The datagram is not confirmed; the pause lets the server record consent before the app
		// logs in.
		Thread.sleep(100);
	}

	/** Sends a datagram to the dispatch server as a customer's phone would. */
	protected void send(String json) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] b = json.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 11104));
		}
	}

	/** Hands the app a datagram as if the dispatch server had sent it. */
	protected void feed(String json) {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		// Goes straight into the receive queue without a socket, so the packet has no sender
		// address.
		Vars.udpRecList.add(new DatagramPacket(b, b.length));
	}

	/** Mains of a customer who agreed before, with the guide closed. */
	protected Mains ready(String number) throws Exception {
		agreed(number);
		Mains mains = start(number);
		// dgT11 closes the guide that a customer with consent sees on start.
		phone.tap("dgT11", 0);
		return mains;
	}

	protected void waitFor(String what, BooleanSupplier done) {
		// The condition is checked before each pump, so one already true returns without pumping;
		// after 100 pumps the test fails with a dump of the screen.
		for (int i = 0; i < 100; i++) {
			if (done.getAsBoolean())
				return;
			phone.pump();
		}
		fail("waited for " + what + ", the screen:\n" + phone.screen());
	}
}
