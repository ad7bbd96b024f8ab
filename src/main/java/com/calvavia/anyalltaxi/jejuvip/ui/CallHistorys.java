/*
 * Full-screen activity that lists the call history in Vars.callHistoryList through a CallAdapter
 * and finishes when its close view is tapped. Window flags and a short wake lock let it appear
 * over the lock screen and turn the screen on.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.adapter.CallAdapter;
import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class CallHistorys extends Activity implements OnClickListener{
	
	private View l01 = null;
	private View v01 = null;
	private TextView t01 = null;
	private ListView lv = null;
	
	private CallAdapter callAdapter = null;
	private CallDto dto = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags, window type and requestWindowFeature are set before super.onCreate and
		// setContentView, because requestWindowFeature must come before any content is added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A new lock is made only when Vars.wakeLock is already non-null; the reference is
		// replaced by a lock that releases itself after 3000 ms. PowerManager is fetched once and
		// cached in Vars.pm.
		if(Vars.wakeLock != null){
			if(Vars.pm == null)
				Vars.pm = (PowerManager) getApplication().getSystemService(getApplication().POWER_SERVICE);
			Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE , this.getClass().getSimpleName());
			Vars.wakeLock.acquire(3000);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		l01 = findViewById(R.id.chsL01);
		lv = findViewById(R.id.chLV01);
		t01 = findViewById(R.id.chT01);
		v01 = findViewById(R.id.chV01);
		
		l01.setLayoutParams(Vars.topParam);
		
		t01.setTypeface(Vars.fontNormal);
		
		v01.setOnClickListener(this);
		
		setData();
		
	}
	/**
	 * The adapter stays null when the history list was null at creation, hence the check before
	 * recycle.
	 */
	@Override
	public void onDestroy() {
		
		if(callAdapter != null)
			callAdapter.recycle();
		
		super.onDestroy();
	}
	/**
	 * Does nothing while the history list is null. The adapter is created and attached once, then
	 * updateUI refreshes it; runOnUiThread runs it at once when already on the UI thread, as it is
	 * from onCreate.
	 */
	private void setData(){

		if(Vars.callHistoryList == null)
			return;
		
		if(t01 != null){
			if(callAdapter == null){
				callAdapter = new CallAdapter(this);
				lv.setAdapter(callAdapter);
			}
			runOnUiThread(updateUI);
		}
	}
	/**
	 * Rechecks adapter and list because the runnable can be posted and run later than setData;
	 * notifyDataSetChanged tells the ListView to redraw from the adapter.
	 */
	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {
			if(callAdapter == null)
				return;
			if(Vars.callHistoryList == null)
				return;
			callAdapter.notifyDataSetChanged();
			lv.requestFocus();
		}
	};
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.chV01)
			finish();
		
	}
}
