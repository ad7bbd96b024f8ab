/*
 * Handles a car state push for the newest call. It updates car position, speed and angle, then
 * acts on the state: 28 moves a res 1 call to res 2 with a run time and window 28. State 29 sets
 * res 3 with a done time and window 29, and state 99 shows window 97. A call with an empty cid is
 * left untouched.
 */
package com.calvavia.anyalltaxi.jejuvip.treater;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.net.URLDecoder;
import java.util.HashMap;

public class CarStateTreater extends Thread
{
	private HashMap<String, Object> extras = new HashMap<String, Object>();
	
	public CarStateTreater(HashMap<String, Object> ext)
	{
		extras.putAll(ext);
		ext.clear();
	}
	
	/**
	 * Holds the most recently decoded text; it is overwritten for each field.
	 */
	String value = "";
	@Override
	public void run()
	{
		try
		{
			// A state that is not a number in byte range throws before anything changes; the
			// exception is caught and logged.
			byte state = Byte.parseByte(URLDecoder.decode(extras.get("state").toString(), "UTF-8"));
			// An empty history list throws here and is logged, so nothing is updated.
			if(Vars.callHistoryList.get(0).getCid().equals("")) return;

			value = URLDecoder.decode(extras.get("x").toString(), "UTF-8");
			double cdx = Double.parseDouble(value);
			Vars.callHistoryList.get(0).setCdx(cdx);
			
			value = URLDecoder.decode(extras.get("y").toString(), "UTF-8");
			double cdy = Double.parseDouble(value);
			Vars.callHistoryList.get(0).setCdy(cdy);

			value = URLDecoder.decode(extras.get("s").toString(), "UTF-8");
			double speed = Double.parseDouble(value);
			Vars.callHistoryList.get(0).setSpeed(speed);

			value = URLDecoder.decode(extras.get("a").toString(), "UTF-8");
			double angle = Double.parseDouble(value);
			Vars.callHistoryList.get(0).setAngle(angle);
			
			
			if(state == 28) // 운행중
			{
				// Only a res 1 call advances, so a repeated 28 keeps the first run time.
				if(Vars.callHistoryList.get(0).getRes() == 1)
				{
					Vars.callHistoryList.get(0).setRes((byte)2);
					CallDto dto = Vars.callHistoryList.get(0);
					double seconds = System.currentTimeMillis();
					seconds /= 1000;
					seconds += 0.5;
					dto.setRundate((int)seconds);
					
					((MainFuncs)Vars.mContext).showWins((byte)28);
				}
			}
			else if(state == 29) // 완료
			{
				// Sets res 3 whatever the previous state was.
				Vars.callHistoryList.get(0).setRes((byte)3);
				CallDto dto = Vars.callHistoryList.get(0);
				double seconds = System.currentTimeMillis();
				seconds /= 1000;
				seconds += 0.5;
				dto.setDonedate((int)seconds);
				
				((MainFuncs)Vars.mContext).showWins((byte)29);
			}
			else if(state == 99)
			{
				if(Vars.mContext != null) ((MainFuncs)Vars.mContext).showWins((byte)97);
			}
		}catch(Exception e)
		{
			Log.e("CarStateTreater", Log.getStackTraceString(e));
		}
	}

}
