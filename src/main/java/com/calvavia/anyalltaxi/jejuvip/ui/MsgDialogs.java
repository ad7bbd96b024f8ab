/*
 * Dialog for editing a short text kept in Vars.addStr. The field starts from Vars.addStr, three
 * preset views copy their own text into it, and the send view stores the text back into
 * Vars.addStr when it has at most 8 characters. The soft keyboard is forced open on creation and
 * hidden before either exit path calls showWins(99). A MsgAdapter feeds the list and is recycled
 * in onStop.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.adapter.MsgAdapter;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class MsgDialogs extends Dialog implements OnClickListener {
	
	private int sid = 0;
	
	private View l01 = null;
	private View v01 = null;
	
	private ListView lv11 = null;
	
	private EditText e21 = null;
	
	private TextView t01 = null;
	private TextView t31 = null;
	private TextView t51 = null;
	private TextView t52 = null;
	private TextView t53 = null;
	private MsgAdapter msgAdapter = null;
	
	/**
	 * The input manager comes from Vars.mContext during field initialisation, so mContext must be
	 * set before any MsgDialogs is built.
	 */
	InputMethodManager imm=(InputMethodManager)Vars.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
	
	public MsgDialogs(Context context, int theme) {
		
		super(context, theme);

		
		// The owner activity is set only when the given context is an Activity.
		if(context instanceof Activity)
			setOwnerActivity((Activity)context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_dialog);
		
		l01 = findViewById(R.id.mdgL01);
		t01 = findViewById(R.id.mdgT01);
		v01 = findViewById(R.id.mdgV01);
		e21 = findViewById(R.id.mdgE21);
		t31 = findViewById(R.id.mdgT31);
		t51 = findViewById(R.id.mdgT51);
		t52 = findViewById(R.id.mdgT52);
		t53 = findViewById(R.id.mdgT53);
		lv11 = findViewById(R.id.mdgLV11);
		msgAdapter = new MsgAdapter(context);
		lv11.setAdapter(msgAdapter);
		
		
		t01.setTypeface(Vars.fontNormal);
		e21.setTypeface(Vars.fontNormal);
		t31.setTypeface(Vars.fontNormal);
		
		v01.setOnClickListener(this);
		t31.setOnClickListener(this);
		t51.setOnClickListener(this);
		t52.setOnClickListener(this);
		t53.setOnClickListener(this);
		
		l01.setLayoutParams(l01.getLayoutParams());
		
		// Vars.addStr must be non-null here, since equals is called on it.
		if(!Vars.addStr.equals(""))
			e21.setText(Vars.addStr);

		e21.requestFocus();
		
		// SHOW_FORCED opens the keyboard without a user tap, and it stays open until hidden
		// explicitly, which both exit clicks do.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back calls showWins(99) and then still passes the event to the base dialog; key 1 and
		// Menu are consumed.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			((MainFuncs)Vars.mContext).showWins((byte)99);
			break;
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The field is cleared after recycling, so a second onStop skips recycle.
		if(msgAdapter != null)
			msgAdapter.recycle();
		msgAdapter = null;
	}

	@Override
	public void onClick(View v) {
		
		Vars.sPool.play(1, 15, 15, 0, 0, 1);
		
		if(v.getId() == R.id.mdgT31){
			// More than 8 characters shows a toast and keeps the dialog; for example 9 characters
			// are refused while exactly 8 are accepted.
			if(e21.getText().toString().length() > 8){
				Toast.makeText(Vars.mContext, "글자수를 확인해주세요.", Toast.LENGTH_SHORT).show();
			}else{
				Vars.addStr = e21.getText().toString();
				Log.e("MSG", " //////////// " + e21.getText().toString() + " // " + Vars.addStr + " // " + e21.length());
				imm.hideSoftInputFromWindow(e21.getWindowToken(), 0);
				((MainFuncs)Vars.mContext).showWins((byte)99);
			}
		}else if(v.getId() == R.id.mdgV01){
			Log.e("MSG", "CLOSE BUTTON CLICKED");
			imm.hideSoftInputFromWindow(e21.getWindowToken(), 0);
			((MainFuncs)Vars.mContext).showWins((byte)99);
		}else if(v.getId() == R.id.mdgT51){
			// Preset views only fill the field; nothing is stored until the send view is pressed.
			e21.setText(t51.getText().toString());
		}else if(v.getId() == R.id.mdgT52){
			e21.setText(t52.getText().toString());
		}else if(v.getId() == R.id.mdgT53){
			e21.setText(t53.getText().toString());
		}
	}
}
