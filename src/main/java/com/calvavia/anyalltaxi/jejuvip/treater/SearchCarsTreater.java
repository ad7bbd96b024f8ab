/*
 * Background thread that turns a snapshot of nearby-car records into taxi map markers. It first
 * calls removeItems on the main context, then fills the shared Vars.carMarkers array from the
 * records, then asks the main context to draw them with createMarker. Each record is a HashMap
 * whose "px" and "py" values are parsed as doubles.
 */
package com.calvavia.anyalltaxi.jejuvip.treater;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;

public class SearchCarsTreater extends Thread{
	
	private List<Object> list;

	/**
	 * Takes ownership of the records: they are copied into a private list and the caller's list is
	 * left empty.
	 */
	public SearchCarsTreater(List<Object> list){
		this.list = new ArrayList<Object>();
		this.list.addAll(list);
		list.clear();
	}
	
	@Override
	public void run(){
		MapPoint mp;
		MapPOIItem mrk;
		HashMap<String, Object> map;
		
		((MainFuncs)Vars.mContext).removeItems((byte)0);
		
		
		byte size;
		
		try{
			
			// An empty snapshot sets carMarkers to null rather than a zero-length array, and
			// createMarker is still called.
			if(list.size() == 0)
				Vars.carMarkers = null;
			else{
			
				// at most 10 car markers are shown, capped before the byte cast
				size = (byte)Math.min(list.size(), 10);
				Vars.carMarkers = new MapPOIItem[size];

				
				for(byte i = 0; i < size; i++){
	
					map = (HashMap<String, Object>)list.get(i);
	
					mrk = new MapPOIItem();
					mrk.setItemName("운행중");
					mrk.setMarkerType(MapPOIItem.MarkerType.CustomImage);
					mrk.setCustomImageResourceId(R.drawable.taxi);
					mrk.setCustomImageAutoscale(true);
					
					double px = Double.parseDouble(map.get("px").toString());
					// py is passed as the first coordinate and px as the second. A missing key
					// makes toString throw, which lands in the catch.
					mp = MapPoint.mapPointWithGeoCoord(Double.parseDouble(map.get("py").toString()), px);
					mrk.setMapPoint(mp);
					mrk.setCustomImageAnchor(0.5f,0.5f);
					Vars.carMarkers[i] = mrk;
				
				}
			}
			
			((MainFuncs)Vars.mContext).createMarker();
			
		}catch(Exception e){
			Log.e("LOGIN",Log.getStackTraceString(e));
			// On any failure, including a parse error part-way through the loop, carMarkers
			// becomes an empty array and createMarker is not called.
			Vars.carMarkers = new MapPOIItem[0];
		}
	}
}
