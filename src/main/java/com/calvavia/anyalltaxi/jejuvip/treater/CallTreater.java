/*
 * Applies an accepted-call push to the newest call at Vars.callHistoryList index 0. It marks it
 * res 1, stamps the accept time, and copies the URL-decoded driver, car and position data from the
 * extras. It then shows window 22 and posts 76 so the core handler plays the sound. A missing key
 * or parse error stops at that step and keeps the setters already applied.
 */
package com.calvavia.anyalltaxi.jejuvip.treater;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.net.URLDecoder;
import java.util.HashMap;

public class CallTreater extends Thread
{
	private HashMap<String, Object> extras = null;
	
	public CallTreater(HashMap<String, Object> exts)
	{
		extras = exts;
	}
	
	@Override
	public void run()
	{
		// Cleared first, so it is false even if the rest of the handling fails.
		Vars.isWaiting = false;
		try
		{
			Log.e("CALLTREAT", "CALL TREATER START");
			// 응답콜
			Vars.callHistoryList.get(0).setRes((byte)1);
			CallDto dto = Vars.callHistoryList.get(0);
			// Rounds to the nearest second: 1700 ms gives 1.7 + 0.5 = 2.2, which truncates to 2.
			double seconds = System.currentTimeMillis();
			seconds /= 1000;
			seconds += 0.5;
			dto.setSetdate((int)seconds);
			
			Vars.callHistoryList.get(0).setCid(URLDecoder.decode(extras.get("cid").toString(), "UTF-8"));
			// The gid copies the cid; CancelTreater matches cancel pushes against the gid.
			Vars.callHistoryList.get(0).setGid(Vars.callHistoryList.get(0).getCid());
			Vars.callHistoryList.get(0).setCarnum(URLDecoder.decode(extras.get("carnum").toString(), "UTF-8"));
			Vars.callHistoryList.get(0).setCarinfo(URLDecoder.decode(extras.get("carinfo").toString(), "UTF-8"));
			Vars.callHistoryList.get(0).setDname(URLDecoder.decode(extras.get("drivername").toString(), "UTF-8"));
			Vars.callHistoryList.get(0).setDpnum(URLDecoder.decode(extras.get("driverphonenum").toString(), "UTF-8"));
			// Unlike the other fields, did is parsed without URL decoding.
			Vars.callHistoryList.get(0).setDid(Integer.parseInt(extras.get("did").toString()));
			
			double cdx = Double.parseDouble(URLDecoder.decode(extras.get("x").toString(), "UTF-8"));
			Vars.callHistoryList.get(0).setCdx(cdx);
			double cdy = Double.parseDouble(URLDecoder.decode(extras.get("y").toString(), "UTF-8"));
			Vars.callHistoryList.get(0).setCdy(cdy);
			
			((MainFuncs)Vars.mContext).showWins((byte)22);
			Vars.coreHandler.obtainMessage(76, 0, 0).sendToTarget();
		}catch(Exception e)
		{
			Log.e("CallTreater", Log.getStackTraceString(e));
		}
	}
}
