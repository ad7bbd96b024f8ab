/*
 * Handles a cancel push for the newest call when its gid equals the pushed cid. A call waiting at
 * res 1 reverts to unassigned: driver data cleared, res 0, window 92. Any other state becomes res
 * 4 with a done time and reason, and window 23.
 */
package com.calvavia.anyalltaxi.jejuvip.treater;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.util.HashMap;

public class CancelTreater extends Thread
{
	private HashMap<String, Object> map = new HashMap<String, Object>();
	
	/**
	 * Copies the caller's map, then empties it.
	 */
	public CancelTreater(HashMap<String, Object> res)
	{
		map.putAll(res);
		res.clear();
	}
	
	@Override
	public void run()
	{
		Vars.isWaiting = false;
		// A push without a cid, or with no call to cancel, changes nothing.
		if(map.get("cid") == null || Vars.callHistoryList.size() == 0) return;
		String cid = map.get("cid").toString();
		
		Log.e("FCM", "CANCEL ID :: " + cid + " // CALLID :: " + Vars.callHistoryList.get(0).getCid());
		
		if(Vars.callHistoryList.get(0).getGid().equals(cid)) // 고유번호 체크
		{
			if(Vars.callHistoryList.get(0).getRes() == 1) // 응대돼서 확정 대기중인 차량 떨어졌을때
			{
				Vars.callHistoryList.get(0).setCid("");
				Vars.callHistoryList.get(0).setGid("");
				Vars.callHistoryList.get(0).setDname("");
				Vars.callHistoryList.get(0).setDpnum("");
				Vars.callHistoryList.get(0).setCarinfo("");
				Vars.callHistoryList.get(0).setCarnum("");
				Vars.callHistoryList.get(0).setDid(0);
				
				Vars.callHistoryList.get(0).setRes((byte)0);
				Vars.callHistoryList.get(0).setSetdate(0);
				
				((MainFuncs)Vars.mContext).showWins((byte)92);
				Log.e("Cancel", "1번 캔슬지역입니다.");
			}
			else
			{
				Vars.callHistoryList.get(0).setRes((byte)4); // 취소
				// Truncates to whole seconds, where the other treaters round.
				Vars.callHistoryList.get(0).setDonedate((int)(System.currentTimeMillis() / 1000));
				
				Vars.callHistoryList.get(0).setCancelreason("차량없음");
				((MainFuncs)Vars.mContext).showWins((byte)23);
				Log.e("Cancel", "2번 캔슬지역입니다.");
			}
		}
	}
}
