/*
 * Dialog that asks for a phone number, prefilled from CustDto.phonenum. Its confirm view checks
 * the text against a 010 mobile pattern, stores the number in CustDto and secure storage, logs in
 * and calls showWins(99). The other click target logs in with the stored number, or sends message
 * 98 to the core handler when pnum is still 0. Back also calls showWins(99).
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.SendData;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;
import com.obletra.appassist.Util.JApp;
import com.obletra.appassist.Util.JUtil;

public class LoginDialogs extends Dialog implements OnClickListener {
	
	private View l01 = null;
	private View v01 = null;
	
	private TextView t01 = null;
	private TextView t02 = null;
	private TextView t11 = null;
	private TextView t41 = null;
	
	private EditText e11 = null;
	
	public LoginDialogs(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.login_dialog);

		l01 = findViewById(R.id.pdL01);
		v01 = findViewById(R.id.pdV01);
		
		e11 = findViewById(R.id.pdE11);
		
		t01 = findViewById(R.id.pdT01);
		t02 = findViewById(R.id.pdT02);
		t11 = findViewById(R.id.pdT11);
		t41 = findViewById(R.id.pdT41);
		
		t02.setText("전화번호를 직접 입력해 주세요.");

		t01.setTypeface(Vars.fontBold);
		t02.setTypeface(Vars.fontBold);
		t11.setTypeface(Vars.fontBold);
		e11.setTypeface(Vars.fontBold);
		t41.setTypeface(Vars.fontBold);
		
		ViewGroup.LayoutParams lp;
		// Dialog width is the screen width less 200 pixels; for example a width of 1080 gives 880.
		short w = (short)(Vars.sWidth - 200);
		lp = l01.getLayoutParams();
		lp.width = w;
		l01.setLayoutParams(lp);
		
		e11.setText(CustDto.phonenum);
		
		v01.setOnClickListener(this);
		t41.setOnClickListener(this);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed after showWins(99) without reaching the base dialog; key 1 and Menu are
		// swallowed.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			((MainFuncs)Vars.mContext).showWins((byte)99);
			return true;
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.e("DLG", "ONSTOP");
	}
	
	@Override
	public void onClick(View v) {
		
		// Every click plays sound id 1 once, with no loop and normal rate, before any action.
		Vars.sPool.play(1, 15, 15, 0, 0, 1);
		
		if(v.getId() == R.id.pdT41){
			String str = e11.getText().toString().trim();
			
			// Example: "01012345678" matches (010 plus 8 digits) while "0101234" does not; a
			// non-matching entry changes nothing and calls nothing.
			if (str.matches("010[0-9]{7,8}")) {
				// A failure in parsing, storing or logging in is ignored; the keyboard is still
				// hidden and showWins(99) still called afterwards.
				try{
				// The number is parsed before it is stored; 10 or 11 digits from 010 fit an int.
				CustDto.pnum = Integer.parseInt(str);
				CustDto.phonenum = str;
				
				Log.e("LOGIN", "PNUM :: " + CustDto.pnum + " // PHONENUM :: " + CustDto.phonenum);

				JUtil.setStringSecure(JApp.mainActivity, "phonenum", CustDto.phonenum);
				
				SendData.logIn();
				}catch(Exception e){}
				
				((InputMethodManager)JApp.mainActivity.getSystemService(JApp.mainActivity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(e11.getWindowToken(), 0);
				
				((MainFuncs)Vars.mContext).showWins((byte)99);
				
			}
		}else{
			// When pnum is still 0, message 98 goes to the core handler instead of a login
			// attempt.
			if(CustDto.pnum == 0){
				Vars.coreHandler.obtainMessage(98, 0, 0).sendToTarget();
			}else{
				((MainFuncs)Vars.mContext).showWins((byte)99);
				SendData.logIn();			
			}
		}
	}
}
