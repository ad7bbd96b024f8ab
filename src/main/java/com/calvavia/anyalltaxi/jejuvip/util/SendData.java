/*
 * Builds JSON command messages for a taxi-call server and queues them as text. Each public method
 * fills a command-specific object and hands it to send, which adds the common fields and appends
 * the string to Vars.udpSendList. Customer data comes from the static CustDto fields, the pickup
 * note from Vars.addStr, and the current call from the first entry of Vars.callHistoryList, so
 * these must be set before the matching call. Every method catches its exceptions, so a failure
 * means nothing is queued.
 */
package com.calvavia.anyalltaxi.jejuvip.util;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.obletra.appassist.Util.JApp;

import org.json.JSONObject;

public class SendData {

	/**
	 * Overwrites any dbname, rid or phonenum the caller set, so those three keys always carry
	 * these values. The message is only queued here, not sent. A null json throws inside the try
	 * and is only logged.
	 */
	public static void send(JSONObject json){
		try{
			json.put("dbname", "jeju");
			json.put("rid", 101);
			json.put("phonenum", CustDto.phonenum);

			Log.e("SD", json.toString());

			Vars.udpSendList.add(json.toString());
		}catch(Exception e){
			Log.e("SEND DATA", Log.getStackTraceString(e));
		}
	}

	//
	// Login
	//
	public static void logIn(){
		JSONObject json = new JSONObject();
		try{
			json.put("cmd", "logIn");
			json.put("centerid", 101);
			send(json);
		}catch(Exception e){}
	}

	//
	// Call cars
	//
	public static void searchCars(){
		try{
			JSONObject json = new JSONObject();
			json.put("cmd", "searchCars");
			json.put("act", "nearCars4cust");
			json.put("sx", CustDto.dx);
			json.put("sy", CustDto.dy);
			json.put("rid", 101);
			send(json);
		}catch(Exception e){}
	}

	//
	// Agree
	//
	public static void agree(){
		try{
			JSONObject json = new JSONObject();
			json.put("cmd", "agree");
			json.put("act", "agree");
			send(json);
		}catch(Exception e){}
	}

	//
	// Insert call
	//
	public static void insertCall(){
		try{
			JSONObject json = new JSONObject();
			json.put("cmd", "insertCall");
			json.put("dbname", "jeju");
			json.put("callnum", "0641234567");
			json.put("phonenum", CustDto.phonenum);
			json.put("centerid", 101);
			json.put("centername", Finals.CENTERNAME);
			json.put("rname", "예시택시");

			json.put("startsi", CustDto.tsi);
			json.put("startgu", CustDto.tgu);
			json.put("startdong", CustDto.tdong);
			json.put("startdetail", CustDto.tdetail);
			if(Vars.addStr.equals("")) json.put("startname", CustDto.tpoi);
			else json.put("startname", CustDto.tpoi + " // " + Vars.addStr);
			// Converts decimal degrees to thousandths of an arc-second and rounds half up: 126.5
			// gives 126.5 * 3,600,000 = 455,400,000, which stays within int range for any value up
			// to 180 degrees.
			json.put("startx", (int)(CustDto.tdx*3600.0*1000.0 + 0.5));
			json.put("starty", (int)(CustDto.tdy*3600.0*1000.0 + 0.5));
			json.put("startgx", CustDto.tdx+"");
			json.put("startgy", CustDto.tdy+"");

			// Destination
			json.put("endsi", CustDto.esi);
			json.put("endgu", CustDto.egu);
			json.put("enddong", CustDto.edong);
			json.put("enddetail", CustDto.edetail);
			json.put("endname", CustDto.epoi);
			json.put("endx", CustDto.enx);
			json.put("endy", CustDto.eny);
			json.put("endgx", "" + CustDto.edx);
			json.put("endgy", "" + CustDto.edy);

			// Option
			if(((Mains)JApp.mainActivity).c01.isChecked()) json.put("pointcall", "포인트콜");

			send(json);
		}catch(Exception e){}
	}

	//
	// Cancel a call
	//
	public static void cancelCall(){
		try{
			JSONObject json = new JSONObject();
			json.put("cmd", "cancelCall");
			json.put("dbname", "jeju");
			// An empty history throws here, before anything is queued, and the empty catch drops
			// the error silently.
			json.put("cid", Vars.callHistoryList.get(0).getGid());
			json.put("act", "cancel");
			json.put("from", "cust");
			Vars.callHistoryList.get(0).setCid(Vars.callHistoryList.get(0).getGid());
			Log.e("CANCEL", "CID :: " + Vars.callHistoryList.get(0).getCid());
			send(json);
		}catch(Exception e){}
	}

	//
	// Quit
	//
	public static void quit(){
		try{
			JSONObject json = new JSONObject();
			json.put("cmd", "quit");
			send(json);
		}catch(Exception e){}
	}
}
