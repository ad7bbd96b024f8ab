/*
 * Handles the login reply. It stores the agree flag in CustDto and shows window 61 when it is 0.
 * When res is above 0 it rebuilds the call in progress as a CallDto, puts it at the front of
 * Vars.callHistoryList, and shows window 22 for result 1, 28 for result 2 and 67 otherwise.
 */
package com.calvavia.anyalltaxi.jejuvip.treater;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.util.HashMap;

public class LogInTreater extends Thread
{

	private HashMap<String, Object> obj = new HashMap<String, Object>();
	
	/**
	 * The reply map is copied, then the caller's map is cleared.
	 */
	public LogInTreater(HashMap<String, Object> res)
	{
		obj.putAll(res);
		res.clear();
	}
	
	@Override
	public void run()
	{
		try
		{
			CustDto.agree = Byte.parseByte(obj.get("agree").toString());
			if(CustDto.agree == 0)
			{
				((MainFuncs)Vars.mContext).showWins((byte)61);
				return;
			}

			
			byte res = Byte.parseByte(obj.get("res").toString());
			// A res of 0 or below means no call to restore, and nothing else happens.
			if(res <= 0) return;
			else
			{
				CallDto dto = new CallDto();
				
				dto.setCid(obj.get("cid").toString());
				// The gid takes the cid so later cancel pushes can match this call.
				dto.setGid(obj.get("cid").toString());
				dto.setStartsi(obj.get("startsi").toString());
				dto.setStartgu(obj.get("startgu").toString());
				dto.setStartdong(obj.get("startdong").toString());
				dto.setStartdetails(obj.get("startdetail").toString());
				dto.setStartname(obj.get("startname").toString());
				// startx and starty parse as int, while startgx and startgy parse as double; a
				// missing or bad value throws and aborts the whole restore.
				dto.setSnx(Integer.parseInt(obj.get("startx").toString()));
				dto.setSny(Integer.parseInt(obj.get("starty").toString()));
				dto.setSdx(Double.parseDouble(obj.get("startgx").toString()));
				dto.setSdy(Double.parseDouble(obj.get("startgy").toString()));
				
				dto.setEndsi(obj.get("endsi").toString());
				dto.setEndgu(obj.get("endgu").toString());
				dto.setEnddong(obj.get("enddong").toString());
				dto.setEnddetails(obj.get("enddetail").toString());
				dto.setEndname(obj.get("endname").toString());
				
				// The end coordinates are optional: a missing or unparsable value becomes 0
				// instead of aborting.
				try
				{ dto.setEnx(Integer.parseInt(obj.get("endx").toString())); }
				catch(Exception e)
				{ dto.setEnx(0); }
				try
				{ dto.setEny(Integer.parseInt(obj.get("endy").toString())); }
				catch(Exception e)
				{ dto.setEny(0); }
				try
				{ dto.setEdx(Double.parseDouble(obj.get("endgx").toString())); }
				catch(Exception e)
				{ dto.setEdx(0); }
				try
				{ dto.setEdy(Double.parseDouble(obj.get("endgy").toString())); }
				catch(Exception e)
				{ dto.setEdy(0); }
				
				// The call's state comes from the "result" key, which is separate from the "res"
				// key checked above.
				dto.setRes(Byte.parseByte(obj.get("result").toString()));
				dto.setRegdate(Integer.parseInt(obj.get("regdate").toString()));
				dto.setSetdate(Integer.parseInt(obj.get("setdate").toString()));
				dto.setDonedate(Integer.parseInt(obj.get("donedate").toString()));
				dto.setCarnum(obj.get("carnum").toString());
				dto.setDname(obj.get("dname").toString());
				dto.setDpnum(obj.get("dphonenum").toString());
				dto.setDid(Integer.parseInt(obj.get("did").toString()));
				
				dto.setCdx(Double.parseDouble(obj.get("px").toString()));
				dto.setCdy(Double.parseDouble(obj.get("py").toString()));
				
				// Inserted only after every required field has parsed, so a failed reply adds
				// nothing to the history.
				Vars.callHistoryList.add(0, dto);
				
				if(Vars.callHistoryList.get(0).getRes() == 1) // 응대 시
				{
					((MainFuncs)Vars.mContext).showWins((byte)22);
				}
				else
				{
					if(Vars.callHistoryList.get(0).getRes() == 2) // 운행 시
					{
						((MainFuncs)Vars.mContext).showWins((byte)28);
					}
					else ((MainFuncs)Vars.mContext).showWins((byte)67);
				}
				
				
			}
		}catch(Exception e)
		{
			// Any missing key or parse failure ends here with only a log, and no window is shown.
			Log.e("LOGIN", Log.getStackTraceString(e));
		}
	}
	
}
