/*
 * Shows the waiting screen while a taxi call is being placed, with the start and end places of the
 * first call-history entry when one exists. A Timer ticks once a second from onCreate. Each tick
 * posts work to the main-thread handler, which counts ticks in num, enables the cancel button on
 * the fifth tick and steps the searching text at ticks 30, 60, 90 and 120. The screen closes when
 * a new intent arrives for an answered call or with code "off", or when the user cancels.
 * Cancelling marks the entry, calls SendData.cancelCall and asks MainFuncs for window 29.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.SendData;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.util.Timer;
import java.util.TimerTask;

public class Waits extends Activity implements View.OnClickListener {
	private TextView statusText = null;
	private TextView waitHintText = null;
	private TextView searchingText = null;
	private TextView startLabel = null;
	private TextView startAddressText = null;
	private TextView endLabel = null;
	private TextView endAddressText = null;
	private TextView cancelButton = null;
	private ImageView loadingImage = null;
	
	private AnimationDrawable loadingAnimation = null;
	
	private Timer timer;
	/**
	 * Created along with the activity on the main thread, so runnables posted from the Timer
	 * thread update views on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * A tick counter that is read and incremented only inside the posted runnables. It starts at
	 * 1, so the first tick, fired at delay 0, counts as 1.
	 */
	private int num = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Vars.wakeLock != null) {
			if(Vars.pm == null) { Vars.pm = (PowerManager)getApplication().getSystemService(Context.POWER_SERVICE); }
			Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
			Vars.wakeLock.acquire(3000);
		}
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wait);
        
        statusText = findViewById(R.id.wtT01);
        waitHintText = findViewById(R.id.wtT02);
        searchingText = findViewById(R.id.wtT03);
        startLabel = findViewById(R.id.wtT11);
        startAddressText = findViewById(R.id.wtT12);
        endLabel = findViewById(R.id.wtT21);
        endAddressText = findViewById(R.id.wtT22);
        cancelButton = findViewById(R.id.wtT31);
        loadingImage = findViewById(R.id.wtIV01);
        
        statusText.setTypeface(Vars.fontNormal);
        waitHintText.setTypeface(Vars.fontNormal);
        searchingText.setTypeface(Vars.fontBold);
        startLabel.setTypeface(Vars.fontNormal);
        startAddressText.setTypeface(Vars.fontNormal);
        endLabel.setTypeface(Vars.fontNormal);
        endAddressText.setTypeface(Vars.fontNormal);
        cancelButton.setTypeface(Vars.fontNormal);
        
        statusText.setText("택시를 호출 중입니다.");
    	waitHintText.setText("잠시만 기다려 주세요");
    	
        // With no entry, both address views are cleared and unselected; otherwise each shows dong
        // and name joined by a space and trimmed, and is selected.
        if(Vars.callHistoryList.size() == 0) {
        	startAddressText.setText("");
        	endAddressText.setText("");
        	
        	startAddressText.setSelected(false);
        	endAddressText.setSelected(false);
        }else {
        	startAddressText.setText((Vars.callHistoryList.get(0).getStartdong() + " " + Vars.callHistoryList.get(0).getStartname()).trim());
        	endAddressText.setText((Vars.callHistoryList.get(0).getEnddong() + " " + Vars.callHistoryList.get(0).getEndname()).trim());
        	
        	startAddressText.setSelected(true);
        	endAddressText.setSelected(true);
        }
        
        // Gray until update enables it. No listener is set here, so taps before the fifth tick do
        // nothing.
        cancelButton.setTextColor(0xFF888888);
        
        // Relies on the layout's image drawable being an AnimationDrawable; the cast throws
        // otherwise.
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
        loadingAnimation.start();
        
        // Alpha goes from 1 to 0 in 1000 ms and then back in reverse, so the text fades out and in
        // on a 2-second cycle without end.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);  
        anim.setRepeatMode(Animation.REVERSE);     
        searchingText.startAnimation(anim);
		
        TimerTask task = new TimerTask() { public void run() { update(); } };
		timer = new Timer();
		// The first run is at 0 ms, then every 1000 ms, on the Timer's own thread rather than the
		// UI thread.
		timer.schedule(task, 0, 1000);
	}
	
	// Called every second; enables cancelling after 5 seconds and updates the search message over time
	private void update() {
		// update only posts; num changes inside the runnable on the main thread. Ticks fall at 0,
		// 1, 2… seconds, so num reaches 5 about 4 seconds in and 30 about 29 seconds in. After 120
		// the text stays put while num keeps growing.
		Runnable updater = new Runnable() {
			public void run() {
				if(num == 5) {
					cancelButton.setOnClickListener(Waits.this);
					cancelButton.setTextColor(0xFFFFFFFF);
				}else if(num == 30) {
					searchingText.setText("가까운 차량을 찾고 있습니다.");
				}else if(num == 60) {
					searchingText.setText("주변의 차량을 찾고 있습니다.");
				}else if(num == 90) {
					searchingText.setText("멀리있는 차량을 찾고 있습니다.");
				}else if(num == 120) {
					searchingText.setText("최대한으로 차량을 찾고 있습니다.");
				}
				num++;
			}
        };
        
        handler.post(updater);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// An entry whose res is above 0 closes the screen whatever the intent carries.
		if(Vars.callHistoryList.size() > 0 && Vars.callHistoryList.get(0).getRes() > 0) { finish(); }
		// A missing extras bundle or a missing code extra throws inside the try and is only
		// logged; a code of "off" closes the screen.
		try {
			Log.e("WAITS", "INTENT :: " + newIntent.getExtras().get("code").toString());
			if(newIntent.getStringExtra("code").equals("off")) { finish(); }
		}catch(Exception e) { Log.e("WAIT", Log.getStackTraceString(e)); }
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e("WAIT", "HIDDEN~~~~~~~~~~");
		// As the user leaves the screen, waiting is marked true while there is no entry or its res
		// is still 0, and false otherwise.
		if(Vars.callHistoryList.size() == 0 || Vars.callHistoryList.get(0).getRes() == 0) { Vars.isWaiting = true; }
		else { Vars.isWaiting = false; }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("MAINS", "keyCode = " + keyCode);
		// Returning false without calling super keeps the back key from closing the wait screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops further update posts; the animation reference is dropped
		// after it is stopped.
		loadingAnimation.stop();
		timer.cancel();
		loadingAnimation = null;
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.wtT31) {
			Vars.isWaiting = false;
			
			// With no call entry there is nothing to mark, and cancelCall sends nothing.
			if(Vars.callHistoryList.size() > 0) {
				// Sets res to 4, a done time and a customer-cancel reason on the first entry
				// before cancelCall runs.
				Vars.callHistoryList.get(0).setRes((byte) 4);
				// Rounds milliseconds to the nearest whole second before the int cast truncates:
				// 1,499 ms gives 1.999 and then 1, while 1,500 ms gives 2.0 and then 2.
				Vars.callHistoryList.get(0).setDonedate((int)((System.currentTimeMillis()/(double)1000) + 0.5));
				Vars.callHistoryList.get(0).setCancelreason("고객직접취소");
			}
			SendData.cancelCall();
			
			((MainFuncs)Vars.mContext).showWins((byte) 29);
			// Closes the wait screen after MainFuncs has been asked to show window 29.
			finish();
		}
	}
}
