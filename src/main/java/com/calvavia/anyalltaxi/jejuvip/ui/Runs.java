/*
 * Shows the in-ride screen for the first entry of the shared call history and lets the rider share
 * a trip message. onCreate reads the car number, driver name, ETA and start and end places from
 * Vars, fills the views, and composes one message string in msg. A click opens the contacts
 * picker, whose result opens an SMS draft carrying msg, or sends a KakaoTalk link carrying msg, or
 * hands control back to the shared MainFuncs context or the core handler. Vars.isRunFore is true
 * from onCreate until onDestroy.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;

import java.util.Calendar;

public class Runs extends Activity implements View.OnClickListener {
	private View phoneBookLayout = null;
	private View kakaoLayout = null;
	private TextView statusText = null;
	private TextView rideInfoLabel = null;
	private TextView carNumText = null;
	private TextView driverNameText = null;
	private TextView etaText = null;
	private TextView safetyMessageButton = null;
	private TextView smsButton = null;
	private TextView kakaoTalkButton = null;
	private TextView mapButton = null;
	private TextView coreButton = null;
	
	/**
	 * Built once at the end of onCreate and reused as both the SMS body and the KakaoTalk text; it
	 * stays empty until then.
	 */
	private String msg = "";
	
	private KakaoLinkService kakaoLink;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The window flags and type are set before super.onCreate, and requestWindowFeature comes
		// before setContentView because a title feature must be requested before content is added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When a shared wake lock is already set, it is replaced by a new partial lock that wakes
		// the device and is held for 3000 ms. The PowerManager is looked up only the first time.
		if(Vars.wakeLock != null) {
			if(Vars.pm == null) { Vars.pm = (PowerManager)getApplication().getSystemService(Context.POWER_SERVICE); }
			Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
			Vars.wakeLock.acquire(3000);
		}
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.run);
		
		phoneBookLayout = findViewById(R.id.ruL61);
		kakaoLayout = findViewById(R.id.ruL62);
		statusText = findViewById(R.id.ruT01);
		rideInfoLabel = findViewById(R.id.ruT11);
		carNumText = findViewById(R.id.ruT21);
		driverNameText = findViewById(R.id.ruT31);
		etaText = findViewById(R.id.ruT41);
		safetyMessageButton = findViewById(R.id.ruT51);
		smsButton = findViewById(R.id.ruT61);
		kakaoTalkButton = findViewById(R.id.ruT62);
		mapButton = findViewById(R.id.ruT71);
		coreButton = findViewById(R.id.ruT72);
		
		statusText.setTypeface(Vars.fontNormal);
		rideInfoLabel.setTypeface(Vars.fontNormal);
		carNumText.setTypeface(Vars.fontNormal);
		driverNameText.setTypeface(Vars.fontNormal);
		etaText.setTypeface(Vars.fontNormal);
		safetyMessageButton.setTypeface(Vars.fontNormal);
		smsButton.setTypeface(Vars.fontNormal);
		kakaoTalkButton.setTypeface(Vars.fontNormal);
		mapButton.setTypeface(Vars.fontNormal);
		coreButton.setTypeface(Vars.fontNormal);
		
		phoneBookLayout.setOnClickListener(this);
		kakaoLayout.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		coreButton.setOnClickListener(this);
		
		statusText.setText("목적지로 안전하게\n이동 중입니다.");
		rideInfoLabel.setText("탑승정보");
		// Each read of callHistoryList.get(0) in onCreate requires at least one entry; with an
		// empty list get(0) throws IndexOutOfBoundsException.
		carNumText.setText(Vars.callHistoryList.get(0).getCarnum());
		driverNameText.setText(Vars.callHistoryList.get(0).getDname());
		// The ETA line is filled only when estMin is not exactly "0분"; otherwise the view keeps
		// its layout text.
		if(!Vars.estMin.equals("0분")) {
			etaText.setText("도착소요시간 : 약 " + Vars.estMin);
		}
		
		safetyMessageButton.setText("안심메시지 전송");
		smsButton.setText("SMS");
		kakaoTalkButton.setText("카카오톡");
		mapButton.setText("이동경로보기");
		
		Vars.isRunFore = true;
		phoneBookLayout.setOnClickListener(this);
		kakaoLayout.setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		// rundate is in seconds. The cast to long comes before the multiply, so the millisecond
		// value cannot overflow int, which would happen past 2,147,483 seconds.
		calendar.setTimeInMillis((long)Vars.callHistoryList.get(0).getRundate() * 1000);
		
		// An empty end place selects the departure-only message; otherwise the message also gives
		// estMin and the destination.
		if(Vars.callHistoryList.get(0).getEnddong().equals("")) {
			// MONTH is zero-based in Calendar, hence the +1, so January reads as 1. trim removes
			// only the outer spaces left by empty parts: start "A" with empty details and name
			// gives "A  " and then "A", while empty details between "A" and "C" leave "A  C".
			msg = String.format("%04d년 %d월 %d일 %d시 %d분에 %s 차량이 [%s]를 출발하였습니다.",
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH)+1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					Vars.callHistoryList.get(0).getCarnum(),
					(Vars.callHistoryList.get(0).getStartdong() + " " + Vars.callHistoryList.get(0).getStartdetails() + " " + Vars.callHistoryList.get(0).getStartname()).trim()
					);
		}else {
			msg = String.format("%04d년 %d월 %d일 %d시 %d분에 [%s]를 출발한 %s 차량이 %s 후 [%s]에 도착할 예정입니다.",
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH)+1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					
					(Vars.callHistoryList.get(0).getStartdong() + " " + Vars.callHistoryList.get(0).getStartdetails() + " " + Vars.callHistoryList.get(0).getStartname()).trim(),
					Vars.callHistoryList.get(0).getCarnum(),
					Vars.estMin,
					(Vars.callHistoryList.get(0).getEnddong() + " " + Vars.callHistoryList.get(0).getEnddetails() + " " + Vars.callHistoryList.get(0).getEndname()).trim()
					);
		}
    }
	
	@Override
    public void onNewIntent(Intent newIntent) {
		// Any new intent delivered to this running instance closes it.
		super.onNewIntent(newIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("MAINS", "keyCode = " + keyCode);
		// The back key is swallowed by returning false without calling super, so back does not
		// finish the ride screen; other keys get default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag set in onCreate, so other readers of Vars see that the ride screen is
		// gone.
		Vars.isRunFore = false;
	}
	
	public void onClick(View v) {
		// Only four views have listeners. The map button asks MainFuncs for window 91 and then
		// closes this screen.
		if(v.getId() == R.id.ruL61) {
			showActivityPhoneBook();
		}else if(v.getId() == R.id.ruL62) {
			sendKakaoTalkLink();
		}else if(v.getId() == R.id.ruT71) {
			((MainFuncs)Vars.mContext).showWins((byte) 91);
			finish();
		}else if(v.getId() == R.id.ruT72) {
			// Posts message 98 to the core handler, which ends the app.
			Vars.coreHandler.obtainMessage(98, 0, 0).sendToTarget();
		}
	}
	
	// 카카오톡
	private void sendKakaoTalkLink() {
		// Any exception from building or sending the template is logged and swallowed, so a tap
		// never crashes the screen; send failures that the SDK reports through onFailure are only
		// logged too.
		try {
			// The text body is the msg built in onCreate, with one link and one install button
			// that both point at the same web URL.
			TextTemplate params = TextTemplate.newBuilder(
					msg,
			        LinkObject.newBuilder().setWebUrl("https://developers.kakao.com").setMobileWebUrl("https://developers.kakao.com").build())
			        .addButton(
			        	new ButtonObject("누리택시 설치하기",
			        	// 웹
			        	LinkObject.newBuilder()
			        	.setWebUrl("https://developers.kakao.com")
			        	.setMobileWebUrl("https://developers.kakao.com")
			        	.build())
			        ).build();

			KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
			    @Override
			    public void onFailure(ErrorResult errorResult) {
			        Logger.e(errorResult.toString());
			    }

			    @Override
			    public void onSuccess(KakaoLinkResponse result) {
			    }
			});
		}catch(Exception e) {
			Log.e("MAIN", Log.getStackTraceString(e));
		}
	}
	
	private void showActivityPhoneBook() {
		// Picks from the phone-number rows of contacts, so the returned URI points at a single
		// number; the result comes back in onActivityResult under REQUEST_PHONEBOOK.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, Finals.REQUEST_PHONEBOOK);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == Finals.REQUEST_PHONEBOOK) {
			if(resultCode == RESULT_OK) {
				// The projection puts the display name in column 0 and the number in column 1,
				// matching the getString indexes below.
				Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
				cursor.moveToFirst();
				
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				
				cursor.close();
				
				// Numbers shorter than 10 characters, counting any dashes or spaces, open nothing.
				// For example, a 9-character entry is dropped, while a 13-character dashed mobile
				// number passes.
				if(number.length() >= 10) {
					// The sms: URI addresses the picked number, and sms_body prefills the draft
					// with msg. The SMS result is only logged below.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + number));
					intent.putExtra("sms_body", msg);
					startActivityForResult(intent, Finals.REQUEST_SMS);
				}
			}
		}else if(requestCode == Finals.REQUEST_SMS) {
			if(resultCode == RESULT_OK) { Log.d("MAINS", "sms completed"); }
		}
	}
}
