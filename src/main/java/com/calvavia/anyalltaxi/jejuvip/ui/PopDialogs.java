/*
 * Two-button confirmation dialog whose message and button labels are chosen by the dType code
 * given to the constructor. Every click calls showWins(99) first, then branches on the clicked
 * button's label text. dType is also checked wherever a label appears in more than one type. The
 * branches retry or place a call through saveCall, send message 98 to the core handler, cancel the
 * current call or open system settings.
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
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.SendData;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class PopDialogs extends Dialog implements OnClickListener {
	
	private byte dType = 0;
	private int sid = 0;
	
	private View l01 = null;
	
	private TextView t01 = null;
	private TextView t11 = null;
	private TextView t12 = null;
	
	
	public PopDialogs(Context context, int theme, byte dType){
		
		
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// dType must be set before setPopViews, which reads it; a code not handled there leaves
		// every text unset.
		this.dType = dType;
		setContentView(R.layout.dialog);
		
		l01 = findViewById(R.id.dgL01);
		t01 = findViewById(R.id.dgT01);
		t11 = findViewById(R.id.dgT11);
		t12 = findViewById(R.id.dgT12);
		
		t01.setTypeface(Vars.fontNormal);
		t11.setTypeface(Vars.fontNormal);
		t12.setTypeface(Vars.fontNormal);
		
		t11.setOnClickListener(this);
		t12.setOnClickListener(this);
		

		setPopViews();
	}
	public void setPopViews(){
		
		// lp's width is changed here but only applied at the end of the method, after the texts
		// are chosen; for example a screen width of 1080 gives 880.
		short w = (short)(Vars.sWidth - 200);
		
		ViewGroup.LayoutParams lp;
		lp = l01.getLayoutParams();
		lp.width = w;
		
		if(dType == 98){
			
			t01.setText("프로그램을 종료하시겠습니까?");
			t11.setText("아니오");
			t12.setText("예");
		}else if(dType == 93){
			t01.setText("정말로 콜을 취소하시겠습니까?");
			t11.setText("아니오");
			t12.setText("예");
			
		}else if(dType == 23){
			t01.setText("죄송합니다.\n주변에 이용 가능한 차량이 없습니다.");
			t11.setText("종 료");
			t12.setText("재시도");
			
		}else if(dType == 30){
			t01.setText("죄송합니다.\n호출하신 곳은 가온 택시를 호출할 수 없는 지역입니다.");
			t11.setText("종 료");
			t12.setText("다시선택");
			
		}else if(dType == 92){
			t01.setText("죄송합니다.\n기사님에 의해 콜이 취소되었습니다.");
			t11.setText("종 료");
			t12.setText("재시도");
			
		}else if(dType == 24){
			t01.setText("위치사용을 허용하셔야 합니다. 설정화면으로 이동하시겠습니까?");
			t11.setText("종 료");
			t12.setText("이 동");
			
		}else if(dType == 96){
			t01.setText("네트워크 사용을 허용하셔야 합니다. 설정화면으로 이동하시겠습니까?");
			t11.setText("종 료");
			t12.setText("이 동");
			
		}else if(dType == 63){
			
			// When dong equals detail, detail is left out so the place is not named twice; the
			// same question is also spoken through TTS.
			if(CustDto.tdong.equals(CustDto.tdetail)){
				t01.setText("\"" + CustDto.tgu + " " + CustDto.tdong + "," + CustDto.tpoi + "\" 로 호출하시겠습니까?");
				((MainFuncs)Vars.mContext).TTS(CustDto.tgu + CustDto.tdong + " . " + CustDto.tpoi + "로 호출하시겠습니까?");
			}else{
				t01.setText("\"" + CustDto.tgu + " " + CustDto.tdong + "  " + CustDto.tdetail + " " + CustDto.tpoi + "\" 로, 호출하시겠습니까?");
				((MainFuncs)Vars.mContext).TTS(CustDto.tgu + CustDto.tdong + CustDto.tdetail+ " . " + CustDto.tpoi + "로 호출하시겠습니까?");
			}
			t11.setText("아니오");
			t12.setText("호 출");
		}
		
		l01.setLayoutParams(lp);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// For types 24 and 96 (the location and network settings prompts) back sends message
			// 98; other types call showWins(99). Both still pass the event to the base dialog.
			if(dType == 24 || dType == 96)
				Vars.coreHandler.obtainMessage(98, 0, 0).sendToTarget();
			else
				((MainFuncs)Vars.mContext).showWins((byte)99);
			return super.onKeyDown(keyCode, event);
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
		// Branching uses the visible label, so changing a text in setPopViews changes what a click
		// does; "예" cancels the call for type 93 and closes via message 98 for type 98.
		String label = ((TextView)v).getText().toString();
		
		((MainFuncs)Vars.mContext).showWins((byte)99);
		
		if(label.equals("재시도")){
			((MainFuncs)Vars.mContext).saveCall();
		}else if(label.equals("확 인") || ((dType == 98) && label.equals("예")) || label.equals("종 료")){
			try{
				Vars.coreHandler.obtainMessage(98, 0, 0).sendToTarget();
			}catch(Exception e){}
		}else if(label.equals("예") && dType == 93){
			// Cancellation marks the first history entry with result 4, the current time in Unix
			// seconds and a cancel reason, so the history list must hold at least one entry; then
			// showWins(29) is called.
			SendData.cancelCall();
			Vars.callHistoryList.get(0).setRes((byte)4);
			Vars.callHistoryList.get(0).setDonedate((int)(System.currentTimeMillis()/1000));
			Vars.callHistoryList.get(0).setCancelreason("고객취소(고객)");
			((MainFuncs)Vars.mContext).showWins((byte)29);
		}else if(label.equals("이 동")){
			((MainFuncs)Vars.mContext).openAndroidSet(dType);
		}else if(label.equals("아니오")){
			// the dialog is already closed; nothing else to do
		}else if(label.equals("호 출")){
			((MainFuncs)Vars.mContext).saveCall();
		}
	}
}
