/*
 * Splits a space-separated address into administrative parts by the Korean suffix of each word. It
 * writes them to the CustDto start fields (t*) when Vars.isStart is set and to the end fields (e*)
 * otherwise, then calls parent.setAddress with 1 or 2.
 */
package com.calvavia.anyalltaxi.jejuvip.treater;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class AddressTreater extends Thread
{
	String address = "";
	Mains parent = null;
	
	public AddressTreater(Mains main, String add)
	{
		parent = main;
		address = add;
	}
	@Override
	public void run()
	{
		String[] split = address.split(" ");
		// Slot 0 is the first word, 1 a si/gun, 2 a gu, 3 a dong/myeon/eup, 4 a ri, 5 a san, and 6
		// anything else. A later word overwrites an earlier one in the same slot; for example "A
		// X시 Y동 12" fills slots 1, 3 and 6.
		String[] point = new String[7];
		
		point[0] = split[0]; // 이름 불변
		
		// Starts at 1, so the first word never lands in slots 1 to 6.
		for(int i = 1; i < split.length; i++)
		{
			if(split[i].endsWith("시") || split[i].endsWith("군")) point[1] = split[i];
			else if(split[i].endsWith("구")) point[2] = split[i];
			else if(split[i].endsWith("동") || split[i].endsWith("면") || split[i].endsWith("읍")) point[3] = split[i];
			else if(split[i].endsWith("리")) point[4] = split[i];
			else if(split[i].endsWith("산")) point[5] = split[i];
			else point[6] = split[i];
		}
		
		if(Vars.isStart)
		{
			CustDto.tsi = point[1];
			CustDto.tgu = point[2];
			CustDto.tdong = point[3];
			CustDto.tdetail = "";
			CustDto.tpoi = "";
			
			// Detail joins slots 4 and 5, each followed by a space. The trailing space is trimmed
			// when slot 6 is present, for example "X리 " becomes "X리", and after the loop when it
			// is missing; then the poi stays empty.
			for(int i = 4; i < 7; i++)
			{
				if(point[i] != null)
				{
					if(i < 6) CustDto.tdetail += point[i];
					Log.e("AAA", point[i] + " // " + i);
					if(i == 6)
					{
						if(CustDto.tdetail.length() > 1) CustDto.tdetail = CustDto.tdetail.substring(0, CustDto.tdetail.length() - 1);
						else CustDto.tdetail = null;
						CustDto.tpoi = point[i];
					}
					else CustDto.tdetail += " ";
				}
			}
			if(point[6] == null) CustDto.tdetail = CustDto.tdetail.trim();
			
			// setAddress is called on this worker thread, not the UI thread.
			parent.setAddress((byte)1);
		}
		
		else
		{
			CustDto.esi = point[1];
			CustDto.egu = point[2];
			CustDto.edong = point[3];
			CustDto.edetail = "";
			CustDto.epoi = "";
			
			// Mirrors the start branch for the end fields, without the log line.
			for(int i = 4; i < 7; i++)
			{
				if(point[i] != null)
				{
					if(i < 6) CustDto.edetail += point[i];
					
					if(i == 6)
					{
						if(CustDto.edetail.length() > 1) CustDto.edetail = CustDto.edetail.substring(0, CustDto.edetail.length() - 1);
						else CustDto.edetail = null;
						CustDto.epoi = point[i];
					}
					else CustDto.edetail += " ";
				}
			}
			if(point[6] == null) CustDto.edetail = CustDto.edetail.trim();
			
			parent.setAddress((byte)2);
		}
		
		
		
	}
}
