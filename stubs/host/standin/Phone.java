// Stand-in for the phone that hosts the app, on Robolectric: it starts the activities and the
// services that the app asks for, answers the phonebook, gives the GPS fix, the SIM number, the
// geocoder's address, a contact and KakaoTalk from settings (system properties phone.*), taps and
// types by view id name, and tells what the screen shows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	/** What went to other apps and the toasts, in order. */
	public final List<String> events = new ArrayList<>();

	private final Deque<Shown> stack = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int toasts = 0;
	private String last = "";

	private static class Shown {
		ActivityController<? extends Activity> controller;
		Activity parent;
		int requestCode;
	}

	public Phone() {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
				"android.permission.READ_PHONE_NUMBERS", "android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO");
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Integer.getInteger("phone.gps", 3));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(System.getProperty("phone.number", ""));
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		if (Boolean.getBoolean("phone.kakaotalk")) {
			ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.Share");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("text/plain");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(talk);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(talk, filter);
		}
	}

	/** The phone's geocoding service (a shadow, in robolectric.properties): the line of phone.address. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		/**
		 * lat, lon and max are ignored here: every point gives one Address whose only line is
		 * phone.address, or an empty list when that property is unset, unlike Android's Geocoder,
		 * which looks up addresses near the given point and returns at most max of them.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			List<Address> found = new ArrayList<>();
			if (System.getProperty("phone.address") != null) {
				Address a = new Address(Locale.KOREA);
				a.setAddressLine(0, System.getProperty("phone.address"));
				found.add(a);
			}
			return found;
		}
	}

	/** The phonebook: one contact from phone.contact, "name number". */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] contact = System.getProperty("phone.contact", "보호자 01098765432").split(" ");
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{contact[0], contact[1]});
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }

		@Override
		public String getType(Uri uri) { return null; }

		/**
		 * insert, delete and update store nothing here, unlike the phone's contacts provider.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	public <T extends Activity> T launch(Class<T> cls) {
		Activity launched = start(new Intent(app, cls), null, -1);
		pump();
		return cls.cast(launched);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** The newest dialog still showing over the top screen, or null. */
	public Dialog dialog() {
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		Collections.reverse(shown);
		for (Dialog d : shown) {
			Context owner = d.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity))
				owner = ((ContextWrapper) owner).getBaseContext();
			if (d.isShowing() && owner == top())
				return d;
		}
		return null;
	}

	/** Lets the app run for a moment: the main looper, the services and activities it asked for. */
	public void pump() {
		for (int round = 0; round < 3; round++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
			Intent intent;
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
				if (c != null)
					c.destroy();
			}
			for (String name : new ArrayList<>(services.keySet()))
				if (shadowOf(services.get(name).get()).isStoppedBySelf())
					services.remove(name).destroy();
			while ((intent = shadowOf(app).getNextStartedService()) != null)
				startService(intent);
			Activity parent = top();
			while ((intent = shadowOf(app).getNextStartedActivity()) != null)
				start(intent, parent, shadowOf(app).getNextStartedActivityForResult().requestCode);
			for (Shown s : new ArrayList<>(stack))
				if (s.controller.get().isFinishing())
					finished(s);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				events.add("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Pumps for about the given time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			pump();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		try {
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, c);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		c.withIntent(intent).startCommand(0, services.size());
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent, Activity parent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			other(intent, parent, requestCode);
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
			Shown top = stack.peek();
			// Only singleTop reuse is imitated; singleTask, singleInstance and
			// FLAG_ACTIVITY_CLEAR_TOP still push a new screen here, where Android would reuse or
			// clear the existing ones.
			if (top != null && top.controller.get().getClass() == cls
					&& (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
				top.controller.newIntent(intent);
				return top.controller.get();
			}
			if (top != null)
				top.controller.pause().stop();
			Shown s = new Shown();
			s.parent = parent;
			s.requestCode = requestCode;
			s.controller = Robolectric.buildActivity(cls, intent).setup();
			stack.push(s);
			return s.controller.get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Another app's screen: the phonebook answers with its contact, the rest is only told. */
	private void other(Intent intent, Activity parent, int requestCode) {
		events.add("intent: " + intent.getAction() + (intent.getPackage() == null ? "" : " to " + intent.getPackage())
				+ (intent.getData() == null ? "" : " " + intent.getData())
				+ (intent.getExtras() == null ? "" : " " + extras(intent)));
		// Unlike a real picker, no screen is shown and the user never chooses or cancels: the
		// parent gets RESULT_OK at once with the fixed data uri of contact 1.
		if (Intent.ACTION_PICK.equals(intent.getAction()) && parent != null)
			shadowOf(parent).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
	}

	private static String extras(Intent intent) {
		StringBuilder sb = new StringBuilder();
		for (String key : intent.getExtras().keySet())
			sb.append(key).append('=').append(intent.getExtras().get(key)).append(' ');
		return sb.toString().trim();
	}

	private void finished(Shown s) {
		boolean wasTop = stack.peek() == s;
		stack.remove(s);
		s.controller.pause().stop().destroy();
		if (s.requestCode >= 0 && !s.parent.isDestroyed())
			shadowOf(s.parent).callOnActivityResult(s.requestCode, shadowOf(s.controller.get()).getResultCode(), shadowOf(s.controller.get()).getResultIntent());
		if (wasTop && !stack.isEmpty())
			stack.peek().controller.start().resume();
	}

	private View window() {
		Dialog d = dialog();
		if (d != null)
			return d.getWindow().getDecorView();
		return top() == null ? null : top().getWindow().getDecorView();
	}

	/** The views with this id name in the top window, in layout order. */
	public List<View> find(String idName) {
		List<View> found = new ArrayList<>();
		collect(window(), idName, found);
		return found;
	}

	private void collect(View v, String idName, List<View> found) {
		if (v == null)
			return;
		if (idName.equals(name(v)))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), idName, found);
	}

	private String name(View v) {
		try {
			return v.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private View one(String idName, int index) {
		List<View> found = find(idName);
		if (found.size() <= index)
			throw new IllegalArgumentException("no view " + idName + (index > 0 ? " #" + index : "") + " on the screen");
		return found.get(index);
	}

	public void tap(String idName, int index) {
		one(idName, index).performClick();
		pump();
	}

	public void type(String idName, String text) {
		((EditText) one(idName, 0)).setText(text);
		pump();
	}

	public void back() {
		Dialog d = dialog();
		for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null)
				d.dispatchKeyEvent(key);
			else if (top() != null)
				top().dispatchKeyEvent(key);
		}
		pump();
	}

	public void gps(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAccuracy(5);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		pump();
	}

	/** The text of a view with this id name, or null when none is shown. */
	public String text(String idName) {
		List<View> found = find(idName);
		return found.isEmpty() ? null : ((TextView) found.get(0)).getText().toString();
	}

	/** What a person sees: the screen, the dialog over it, and what happened since last time. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			sb.append("== ").append(top().getClass().getSimpleName()).append(" ==\n");
			describe(top().getWindow().getDecorView(), sb);
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("== dialog ").append(d.getClass().getSimpleName()).append(" ==\n");
			describe(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private void describe(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = name(v);
		if (v instanceof MapView) {
			MapView map = (MapView) v;
			sb.append("[").append(id).append("] map");
			if (map.getMapCenterPoint() != null)
				sb.append(String.format(Locale.US, " at %.5f,%.5f", map.getMapCenterPoint().getMapPointGeoCoord().latitude,
						map.getMapCenterPoint().getMapPointGeoCoord().longitude));
			sb.append(", markers:");
			for (MapPOIItem item : map.getPOIItems())
				sb.append(' ').append(item.getItemName());
			sb.append(", route lines: ").append(map.getPolylines().length).append('\n');
		} else if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString();
			if (v instanceof CheckBox)
				text = (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + text;
			else if (v instanceof EditText)
				text = "<" + text + ">";
			if (v.isSelected())
				text = "(selected) " + text;
			if (text.length() > 90)
				text = text.substring(0, 90) + "…";
			if (!text.isEmpty() || !id.isEmpty())
				sb.append(id.isEmpty() ? "" : "[" + id + "] ").append(text.replace("\n", " / ")).append('\n');
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && !id.isEmpty()) {
			sb.append("[").append(id).append("] (picture)\n");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The screen if it changed (or always), then the events since last time. */
	public String news(boolean always) {
		String now = screen();
		StringBuilder sb = new StringBuilder();
		if (always || !now.equals(last))
			sb.append(now);
		last = now;
		for (String e : events)
			sb.append(e).append('\n');
		events.clear();
		return sb.toString();
	}

	/** A PNG of the screen with the dialog over it. */
	public void shot(String file) throws Exception {
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View over = d.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - over.getWidth()) / 2f, (screen.getHeight() - over.getHeight()) / 2f);
			over.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
