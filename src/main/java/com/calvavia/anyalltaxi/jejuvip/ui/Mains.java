/*
 * Runs the customer's main screen. On create it fills the shared Vars and CustDto state (screen
 * size, database, sounds, speech and phone number), starts CoreServices and UdpServices, and opens
 * the first window the device state calls for. Each GPS fix recentres the map and asks for nearby
 * cars, and the first fix also becomes the pickup. Addresses come back from SearchAddresses,
 * directly or after VoiceSearchs, and are shown with a route estimate once both ends have
 * coordinates. Other parts reach this screen through MainFuncs, and showWins posts to the UI
 * thread and picks, by code, a call panel update, a new screen or a PopDialogs popup.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.handler.DawulSearchPlaceHandler;
import com.calvavia.anyalltaxi.jejuvip.handler.DistHandler;
import com.calvavia.anyalltaxi.jejuvip.handler.FTPHandler;
import com.calvavia.anyalltaxi.jejuvip.svc.CoreServices;
import com.calvavia.anyalltaxi.jejuvip.svc.UdpServices;
import com.calvavia.anyalltaxi.jejuvip.treater.AddressTreater;
import com.calvavia.anyalltaxi.jejuvip.util.DBHelpers;
import com.calvavia.anyalltaxi.jejuvip.util.Funcs;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;
import com.calvavia.anyalltaxi.jejuvip.util.SendData;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;
import com.obletra.appassist.Util.JApp;
import com.obletra.appassist.Util.JUpdate;
import com.obletra.appassist.Util.JUtil;
import com.pack.util.JMain;

import java.util.List;
import java.util.Locale;

import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

/**
 * Main screen: the map with the pickup and the destination, the call button and the panel of the
 * accepted call. It sets up the shared state in Vars, starts the core and UDP services and opens
 * every window that the treaters, dialogs and screens ask for through MainFuncs.
 */
public class Mains extends Activity implements MainFuncs, View.OnClickListener, LocationListener {
	/**
	 * onActivityResult tells the child screens apart by these codes; the REQUEST_WAIT result is
	 * handled whatever its result code.
	 */
	private static final int REQUEST_SEARCH = 31;
	private static final int REQUEST_VOICE = 32;
	private static final int REQUEST_WAIT = 33;

	public CheckBox c01 = null;

	private MapView map = null;
	private TextView t01 = null;	// pickup
	private TextView t02 = null;	// destination
	private TextView t03 = null;	// estimate
	private TextView t21 = null;	// driver and car
	private View l21 = null;		// accepted call
	private ImageView iv21 = null;

	/**
	 * The one dialog that open() tracks; opening another dismisses this one first.
	 */
	private Dialog dialog = null;
	/**
	 * Created on the first accepted call and reused afterwards; showCar removes it and adds it
	 * again to move it.
	 */
	private MapPOIItem carMarker = null;
	/**
	 * True from starting Waits with REQUEST_WAIT until its result comes back; closeWaits acts only
	 * while it is set.
	 */
	private boolean isWaitsShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// These are set before anything else in onCreate, so code that reads them while it runs
		// finds this activity.
		Vars.mContext = this;
		JApp.mainActivity = this;
		// FTPHandler hands the driver's photo over as message 22
		Vars.mainHandler = new Handler(Looper.getMainLooper(), msg -> {
			// Every message on this handler is taken as the photo, whatever its what value, so obj
			// must be a Bitmap.
			iv21.setImageBitmap((Bitmap) msg.obj);
			return true;
		});
		Vars.fontNormal = Typeface.DEFAULT;
		Vars.fontBold = Typeface.DEFAULT_BOLD;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Vars.sWidth = (short) dm.widthPixels;
		Vars.sHeight = (short) dm.heightPixels;
		Vars.topParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Funcs.getItemHeight(Vars.sHeight, 1920, 150));
		Vars.db = new DBHelpers(this).getWritableDatabase();
		// Up to 3 sounds play at once; the IDs that play() uses follow this load order, so keep
		// the order.
		Vars.sPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		Vars.sPool.load(this, R.raw.click, 1);	// 1 taps
		Vars.sPool.load(this, R.raw.call, 1);	// 2 call
		Vars.sPool.load(this, R.raw.accept, 1);	// 3 call accepted
		Vars.tts = new TextToSpeech(this, status -> Vars.tts.setLanguage(Locale.KOREAN));
		Vars.guide = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("saveGuide", false);
		// isFirst makes the next GPS fix become the pickup in onLocationChanged.
		Vars.isKeep = true;
		Vars.isFirst = true;

		map = findViewById(R.id.mnMap);
		t01 = findViewById(R.id.mnT01);
		t02 = findViewById(R.id.mnT02);
		t03 = findViewById(R.id.mnT03);
		t21 = findViewById(R.id.mnT21);
		l21 = findViewById(R.id.mnL21);
		iv21 = findViewById(R.id.mnIV21);
		c01 = findViewById(R.id.mnC01);
		// All eight views share onClick, which tells them apart by id.
		for (int id : new int[]{R.id.mnT01, R.id.mnT02, R.id.mnT11, R.id.mnT12, R.id.mnT13, R.id.mnT14, R.id.mnT15, R.id.mnT22})
			findViewById(id).setOnClickListener(this);

		// SIM number first, then the number typed in before
		String num = "";
		try {
			// getLine1Number can throw without the phone permission, or return null or an empty
			// string.
			num = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			Log.e("MAINS", Log.getStackTraceString(e));
		}
		// A null or empty SIM number counts as not from the SIM, so the stored number is used
		// instead.
		CustDto.isPhoneNumFromUSIM = num != null && !num.equals("");
		CustDto.phonenum = CustDto.isPhoneNumFromUSIM ? num : JUtil.getStringSecure(this, "phonenum", "");
		try {
			// pnum holds the number as an int, for example "0123" gives 123; an empty string, a
			// non-digit or a number too long for an int gives 0.
			CustDto.pnum = Integer.parseInt(CustDto.phonenum);
		} catch (Exception e) {
			CustDto.pnum = 0;
		}

		// The services start before the checks below, so they run even while a dialog is open.
		startService(new Intent(this, CoreServices.class));
		startService(new Intent(this, UdpServices.class));

		NetworkInfo net = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the first failing check opens a window: GPS first, then the network, then login
		// when no phone number is known, then the guide unless it was saved.
		if (!JMain.checkGPS(this))
			showWins((byte) 24);
		else if (net == null || !net.isConnected())
			showWins((byte) 96);
		else if (CustDto.phonenum.equals(""))
			open(new LoginDialogs(this, R.style.Dialog));
		else if (!Vars.guide)
			open(new GuideDialogs(this, R.style.Dialog));

		new JUpdate().marketVersionCheck();

		try {
			((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
		} catch (SecurityException e) {
			Log.e("MAINS", Log.getStackTraceString(e));
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		CustDto.dx = loc.getLongitude();
		CustDto.dy = loc.getLatitude();
		// The WCONGNAMUL copy in wx and wy is what the address search gets as the customer's
		// position.
		CoordPoint w = TransCoord.getTransCoord(new CoordPoint(CustDto.dx, CustDto.dy), TransCoord.COORD_TYPE_WGS84, TransCoord.COORD_TYPE_WCONGNAMUL);
		CustDto.wx = w.x;
		CustDto.wy = w.y;
		map.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(CustDto.dy, CustDto.dx), true);
		// Every fix, not only the first, asks for the cars nearby.
		SendData.searchCars();

		// The first fix is the pickup: the place server names it, else the geocoder's address
		if (!Vars.isFirst)
			return;
		// Cleared first so that later fixes only recentre the map and look for cars.
		Vars.isFirst = false;
		Vars.isStart = true;
		CustDto.current2Temp();
		// Captured here so the geocoder uses this fix even if later fixes change CustDto.
		final double lat = CustDto.dy, lon = CustDto.dx;
		ResultListener listener = res -> {
			// A result of 1 means the place search named the spot; anything else falls back to the
			// platform geocoder on a worker thread, because getFromLocation blocks.
			if ((Byte) res == 1)
				setAddress((byte) 1);
			else
				new Thread(() -> {
					try {
						List<Address> list = new Geocoder(this, Locale.KOREA).getFromLocation(lat, lon, 1);
						if (list != null && list.size() > 0)
							new AddressTreater(this, list.get(0).getAddressLine(0)).start();
					} catch (Exception e) {
						Log.e("MAINS", Log.getStackTraceString(e));
					}
				}).start();
		};
		Funcs.runAsycTask(new DawulSearchPlaceHandler(), new Object[]{listener, Funcs.getUTF8Str(Funcs.makeJsonString(lat, lon)), lon, lat});
	}

	@Override
	public void onClick(View v) {
		Vars.sPool.play(1, 15, 15, 0, 0, 1);
		int id = v.getId();
		if (id == R.id.mnT01 || id == R.id.mnT02) {
			// onActivityResult reads isStart to decide whether the search filled the pickup or the
			// destination.
			Vars.isStart = id == R.id.mnT01;
			startActivityForResult(new Intent(this, SearchAddresses.class), REQUEST_SEARCH);
		} else if (id == R.id.mnT11) {
			open(new MsgDialogs(this, R.style.Dialog));
		} else if (id == R.id.mnT12) {
			showWins((byte) 63);
		} else if (id == R.id.mnT13) {
			startActivity(new Intent(this, CallHistorys.class));
		} else if (id == R.id.mnT14) {
			open(new GuideDialogs(this, R.style.Dialog));
		} else if (id == R.id.mnT15) {
			startActivityForResult(new Intent(this, VoiceSearchs.class), REQUEST_VOICE);
		} else if (id == R.id.mnT22) {
			showWins((byte) 93);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the result code, because Waits may end with any result and the flag must
		// still be cleared.
		if (requestCode == REQUEST_WAIT) {
			isWaitsShown = false;
		} else if (resultCode != RESULT_OK) {
			return;
		} else if (requestCode == REQUEST_SEARCH) {
			setAddress(Vars.isStart ? (byte) 1 : (byte) 2);
		} else if (requestCode == REQUEST_VOICE) {
			// the spoken words become the destination search
			Vars.isStart = false;
			// SearchAddresses searches for this query at once; its OK result then comes back as
			// REQUEST_SEARCH with isStart false, so it fills the destination.
			startActivityForResult(new Intent(this, SearchAddresses.class).putExtra("query", data.getStringExtra("query")), REQUEST_SEARCH);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the screen itself; it goes through showWins(98) instead.
		showWins((byte) 98);
	}

	/**
	 * Shows the start (1) or the destination (2) from CustDto and, once both are known, the
	 * estimate of the route.
	 */
	public void setAddress(final byte type) {
		// Posted to the UI thread, because the result handlers may call this from elsewhere.
		runOnUiThread(() -> {
			if (type == 1)
				t01.setText(join(CustDto.tgu, CustDto.tdong, CustDto.tdetail, CustDto.tpoi));
			else
				t02.setText(join(CustDto.egu, CustDto.edong, CustDto.edetail, CustDto.epoi));
			route((byte) 0);
		});
	}

	/**
	 * Skips null and empty parts and puts one space between the rest, for example ("A", null, "",
	 * "B") gives "A B".
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts)
			if (part != null && !part.equals(""))
				sb.append(sb.length() > 0 ? " " : "").append(part);
		return sb.toString();
	}

	/**
	 * Asks the route page for distance, time and fare; code 1 also draws the route line.
	 */
	private void route(final byte code) {
		// A zero x coordinate counts as unset, so nothing is asked until both the pickup and the
		// destination are known.
		if (CustDto.twx == 0 || CustDto.ewx == 0)
			return;
		ResultListener listener = res -> {
			// Element 0 holds distance, time and fare; element 1 holds the route points and is
			// read only for code 1.
			List<Object> result = (List<Object>) res;
			String[] info = (String[]) result.get(0);
			Vars.estMin = info[1];
			t03.setText("예상 " + info[0] + " · " + info[1] + " · " + info[2] + "원");
			if (code == 1) {
				MapPolyline line = new MapPolyline();
				line.setLineColor(0xFF1E88E5);
				line.addPoints(((List<MapPoint>) result.get(1)).toArray(new MapPoint[0]));
				// The old line is removed first so that only one route shows.
				map.removeAllPolylines();
				map.addPolyline(line);
			}
		};
		Funcs.runAsycTask(new DistHandler(), new Object[]{listener, code, CustDto.twx, CustDto.twy, CustDto.ewx, CustDto.ewy});
	}

	/**
	 * Keeps at most one dialog on screen; a null argument only closes the current one, which is
	 * how showWins(99) works.
	 */
	private void open(Dialog d) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = d;
		if (d != null)
			d.show();
	}

	private void closeWaits() {
		// Starting Waits again with code "off" is how it is told to close; nothing is sent unless
		// showWins(67) opened it.
		if (isWaitsShown)
			startActivity(new Intent(this, Waits.class).putExtra("code", "off"));
	}

	private void showCar() {
		// The accepted call is taken from the head of the history, where saveCall puts each new
		// call.
		CallDto dto = Vars.callHistoryList.get(0);
		t21.setText(dto.getDname() + " 기사님\n" + dto.getCarnum() + " " + dto.getCarinfo() + "\n" + dto.getDist());
		if (carMarker == null) {
			carMarker = new MapPOIItem();
			carMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			carMarker.setCustomImageResourceId(R.drawable.taxi);
		} else {
			map.removePOIItem(carMarker);
		}
		carMarker.setItemName(dto.getCarnum());
		carMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(dto.getCdy(), dto.getCdx()));
		map.addPOIItem(carMarker);
	}

	@Override
	public void showWins(final byte code) {
		// MainFuncs allows calls from any thread, so all view work is posted to the UI thread.
		runOnUiThread(() -> {
			Log.e("MAINS", "SHOW WINS :: " + code);
			if (code == 99) {
				open(null);
			} else if (code == 22) {	// call accepted
				closeWaits();
				showCar();
				l21.setVisibility(View.VISIBLE);
				// The photo comes back through Vars.mainHandler, which sets it on iv21.
				new FTPHandler().start();
			} else if (code == 97) {	// the car moved
				// Only while the panel is shown, so a car move after the ride starts or is
				// cancelled does not bring the car back.
				if (l21.getVisibility() == View.VISIBLE)
					showCar();
			} else if (code == 28) {	// ride
				closeWaits();
				l21.setVisibility(View.GONE);
				startActivity(new Intent(this, Runs.class));
			} else if (code == 29) {	// done or cancelled: back to a new call
				// A Runs screen in front gets a new intent, which makes it close.
				if (Vars.isRunFore)
					startActivity(new Intent(this, Runs.class));
				l21.setVisibility(View.GONE);
				iv21.setImageDrawable(null);
				map.removePOIItem(carMarker);
				map.removeAllPolylines();
				// Destination, address text and estimate are reset, so the next call starts from
				// the pickup alone.
				CustDto.clearEnds();
				Vars.addStr = "";
				Vars.estMin = "0분";
				t02.setText("");
				t03.setText("");
			} else if (code == 61) {
				startActivity(new Intent(this, Agrees.class));
			} else if (code == 67) {
				isWaitsShown = true;
				// Started for a result so that onActivityResult clears isWaitsShown when Waits
				// ends.
				startActivityForResult(new Intent(this, Waits.class), REQUEST_WAIT);
			} else if (code == 91) {
				route((byte) 1);
			} else {
				// These two codes also close the waiting screen and hide the panel before the
				// popup.
				if (code == 23 || code == 92) {
					closeWaits();
					l21.setVisibility(View.GONE);
				}
				open(new PopDialogs(this, R.style.Dialog, code));
			}
		});
	}

	@Override
	public void quit() {
		stopService(new Intent(this, UdpServices.class));	// says quit to the server
		stopService(new Intent(this, CoreServices.class));
		if (Vars.isRunFore)
			startActivity(new Intent(this, Runs.class));	// Runs closes on a new intent
		finish();
	}

	@Override
	public void removeItems(byte code) {
		// The array is read on the calling thread, so the posted task removes the markers present
		// at call time even if Vars.carMarkers is replaced in the meantime.
		final MapPOIItem[] items = Vars.carMarkers;
		runOnUiThread(() -> map.removePOIItems(items));
	}

	@Override
	public void createMarker() {
		final MapPOIItem[] items = Vars.carMarkers;
		runOnUiThread(() -> map.addPOIItems(items));
	}

	@Override
	public void TTS(String text) {
		// QUEUE_FLUSH cuts off whatever is still being spoken.
		Vars.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "mains");
	}

	/**
	 * Puts the new call first in the history, sends it and waits for a car.
	 */
	@Override
	public void saveCall() {
		CallDto dto = new CallDto();
		// Result 0 is the waiting state in Finals.resStr; regdate is seconds since the epoch, held
		// as an int.
		dto.setRes((byte) 0);
		dto.setRegdate((int) (System.currentTimeMillis() / 1000));
		dto.setStartsi(CustDto.tsi);
		dto.setStartgu(CustDto.tgu);
		dto.setStartdong(CustDto.tdong);
		dto.setStartdetails(CustDto.tdetail);
		dto.setStartname(CustDto.tpoi);
		dto.setSdx(CustDto.tdx);
		dto.setSdy(CustDto.tdy);
		dto.setEndsi(CustDto.esi);
		dto.setEndgu(CustDto.egu);
		dto.setEnddong(CustDto.edong);
		dto.setEnddetails(CustDto.edetail);
		dto.setEndname(CustDto.epoi);
		dto.setEdx(CustDto.edx);
		dto.setEdy(CustDto.edy);
		dto.setEnx(CustDto.enx);
		dto.setEny(CustDto.eny);
		// Put at index 0 so that showCar reads this call once it is accepted.
		Vars.callHistoryList.add(0, dto);
		SendData.insertCall();
		showWins((byte) 67);
	}

	@Override
	public void openAndroidSet(byte type) {
		// Type 24 opens the location settings; any other type opens the wireless settings.
		startActivity(new Intent(type == 24 ? Settings.ACTION_LOCATION_SOURCE_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS));
	}
}
