/*
 * Guide dialog whose checkbox mirrors Vars.guide. A click on its text saves the checkbox state
 * under "saveGuide" in the default shared preferences, sets Vars.guide to the same value and calls
 * showWins(99) on the main context.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class GuideDialogs extends Dialog implements OnClickListener {
	
	private byte dType = 0;
	private int sid = 0;
	
	private View l01 = null;
	
	private TextView t11 = null;
	private CheckBox c01 = null;
	
	
	public GuideDialogs(Context context, int theme){
		
		
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dType = dType;
		setContentView(R.layout.guide);
		
		l01 = findViewById(R.id.dgL01);
		t11 = findViewById(R.id.dgT11);
		c01 = findViewById(R.id.cbox1);
		
		
		t11.setTypeface(Vars.fontNormal);
		
		t11.setOnClickListener(this);
		

		setPopViews();
	
	}
	/**
	 * Only checks the box when Vars.guide is true; it never unchecks it.
	 */
	public void setPopViews(){
		
		if(Vars.guide){
			c01.setChecked(true);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
		
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.e("DLG", "ONSTOP");
		
	}
	@Override
	public void onClick(View v) {
		
		// commit writes synchronously, so the preference is stored before showWins runs, and
		// Vars.guide always ends equal to the saved value.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(Vars.mContext).edit();
		
		if(c01.isChecked()){
			ed.putBoolean("saveGuide", true);
			ed.commit();
			Vars.guide = true;
		}else{
			ed.putBoolean("saveGuide", false);
			ed.commit();
			Vars.guide = false;
		}
		
		((MainFuncs)Vars.mContext).showWins((byte)99);
	}
}
