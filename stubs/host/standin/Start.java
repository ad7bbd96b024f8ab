// The start: runs the stand-in servers (web, FTP, dispatch) and the app's main screen on the
// phone stand-in, then reads a person's taps and typing from standard input and prints the screen.
package standin;

import com.calvavia.anyalltaxi.jejuvip.ui.Mains;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class Start {
	/** Where the app finds the stand-ins, unless set otherwise. */
	static final String[][] SETTINGS = {{"dispatch.host", "127.0.0.1"}, {"ftp.host", "127.0.0.1"},
			{"place.url", "http://127.0.0.1:18000"}, {"map.url", "http://127.0.0.1:18000"}, {"update.url", "http://127.0.0.1:18000"}};

	static final String HELP = "commands: tap ID [N] | type ID TEXT | back | gps LAT LON | say FILE.pcm | wait SECONDS | show"
			+ " | shot FILE.png | server COMMAND (dispatcher: accept, state 28|29|99 [LAT LON], move LAT LON, cancel, calls, cars) | exit";

	public static void main(String[] args) {
		for (String[] s : SETTINGS)
			if (System.getProperty(s[0]) == null)
				System.setProperty(s[0], s[1]);
		Result result = new JUnitCore().run(Session.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Session {
		@Test
		public void run() throws Exception {
			File data = new File(System.getProperty("data", "stubs/data"));
			new WebServer(18000, data).start();
			PhotoFtp.start(21, new File(data, "ftp"));
			DispatchServer dispatch = new DispatchServer(11104, new File(data, "cars.txt"));
			try {
				dispatch.start();
			} catch (RuntimeException e) {
				System.out.println("dispatch server: " + e.getMessage() + " (the one running already answers)");
				dispatch = null;
			}

			BlockingQueue<String> lines = new LinkedBlockingQueue<>();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
					for (String line; (line = in.readLine()) != null; )
						lines.add(line);
				} catch (Exception e) {
					// end of input
				}
				lines.add("exit");
			});
			reader.setDaemon(true);
			reader.start();

			System.out.println(HELP);
			Phone phone = new Phone();
			phone.launch(Mains.class);
			phone.run(1000);
			System.out.print(phone.news(true));
			while (phone.top() != null) {
				String line = lines.poll(200, TimeUnit.MILLISECONDS);
				if (line == null) {
					phone.pump();
					System.out.print(phone.news(false));
					continue;
				}
				line = line.trim();
				String[] w = line.split(" ", 3);
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (w[0].equals("exit"))
					break;
				System.out.println("> " + line);
				try {
					if (w[0].equals("tap"))
						phone.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
					else if (w[0].equals("type"))
						phone.type(w[1], w.length > 2 ? w[2] : "");
					else if (w[0].equals("back"))
						phone.back();
					else if (w[0].equals("gps"))
						phone.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
					else if (w[0].equals("say"))
						SpeechEngine.feedMicrophone(new File(w[1]));
					else if (w[0].equals("wait"))
						phone.run((long) (Double.parseDouble(w[1]) * 1000));
					else if (w[0].equals("shot"))
						phone.shot(w[1]);
					else if (w[0].equals("server") && dispatch != null)
						System.out.println(dispatch.command(line.substring(7)));
					else if (!w[0].equals("show"))
						System.out.println(HELP);
					phone.run(500);
				} catch (Exception e) {
					System.out.println("! " + e);
				}
				System.out.print(phone.news(true));
			}
			if (phone.top() == null)
				System.out.println("(the app has ended)");
		}
	}
}
