/*
 * Requests a car route between two coordinates from the map server on a background thread. It
 * scrapes the distance, time and fare text out of the returned page and, when the code is 1, the
 * route's polyline points as well. The caller passes the listener, the code and four doubles
 * through execute. doInBackground keeps the listener and code in fields so onPostExecute can hand
 * the two-element result back on the UI thread. A failed fetch, or a page missing its info block,
 * yields the zero route.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import android.os.AsyncTask;
import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.daum.mf.map.api.MapPoint;

public class DistHandler extends AsyncTask<Object, Void, List<Object>> {
	private byte code = 0;
	private ResultListener listener = null;
	
	@Override
	protected List<Object> doInBackground(Object... params) {
		// params must be, in order, the listener, a Byte code, then start x, start y, end x and
		// end y as Double; a wrong type here throws outside the try blocks.
		listener = (ResultListener) params[0];
		code = (Byte) params[1];
		
		String html = "";
		String[] routeInfo = new String[3];
		List<Object> polygons = new ArrayList<Object>();
		List<MapPoint> routePoints = new ArrayList<MapPoint>();
		
		HttpURLConnection con = null;
		try {
			String tmap = Finals.MAP_URL + "/actions/carRoute?sx=%f&sy=%f&ex=%f&ey=%f";
			// Locale.ROOT keeps '.' as the decimal separator whatever the device locale, so 126.5
			// is never written as 126,5 in the query.
			tmap = String.format(Locale.ROOT, tmap, (Double) params[2], (Double) params[3] , (Double) params[4], (Double) params[5]);
			Log.e("DAUM", "TPL URL :: " + tmap);
			
			con = (HttpURLConnection) (new URL(tmap)).openConnection();
			if (con != null) {
				con.setConnectTimeout(10000);
				con.setUseCaches(false);

				// On any status other than 200, html stays empty, no info marker is found, and the
				// zero route is returned.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					String line;
					StringBuilder stringBuilder = new StringBuilder();
					while (true) {
						line = br.readLine();
						if (line == null)
							break;
						stringBuilder.append(line).append("\n");
					}
					br.close();
					html = stringBuilder.toString();
				}
			}
		} catch (Exception ex) {
			Log.e("DAUM", Log.getStackTraceString(ex));
		} finally {
			if (con != null)
				con.disconnect();
		}

		/* map 정보로 남은거리 계산 */
		try {
		if (html.indexOf("var info = {") > 0) {
			html = html.substring(html.indexOf("var info = {"));

			// The +12 skips the 8-character key plus the four characters before its value, which
			// ends at the next single quote; time (+8) and taxiFare (+12) are read the same way,
			// each searched only after the previous field.
			String t1 = html.substring(html.indexOf("distance") + 12, html.indexOf("}"));
			routeInfo[0] = t1.substring(0, t1.indexOf("'"));
			
			t1 = t1.substring(t1.indexOf("time") + 8);
			routeInfo[1] = t1.substring(0, t1.indexOf("'"));
			
			t1 = t1.substring(t1.indexOf("taxiFare") + 12);
			routeInfo[2] = t1.substring(0, t1.indexOf("'"));

			if (code == 1) {
				// Points lie between the idx '1' block and the empty-idx block; each points entry
				// runs up to its closing quote-comma, and an empty entry ends the walk.
				String t2 = html.substring(html.indexOf("idx : '1'") + 10, html.indexOf("idx : ''"));
				String t3 = "";
				int idx = -1;
				while (true) {
					idx = t2.indexOf("points :");
					if (idx > 0) {
						t2 = t2.substring(idx + 10);
						t3 = t2.substring(0, t2.indexOf("',"));
						if (t3.trim().equals(""))
							break;

						Log.e("DIST", "RES2 :: " + t3);

						// A block such as 1,2|3,4 becomes two WCONG points, (1,2) and (3,4),
						// appended in page order.
						String[] arr = t3.split("[|]");
						for (String str : arr) {
							String[] arr2 = str.split(",");
							// WCONG 좌표로 변환
							routePoints.add(MapPoint.mapPointWithWCONGCoord(Double.parseDouble(arr2[0]), Double.parseDouble(arr2[1])));
						}
						
						try {Thread.sleep(1L);}
						catch (Exception ex) {}
					} else
						break;
				}
			}
		} else {
			routeInfo[0] = "0km";
			routeInfo[1] = "0분";
			routeInfo[2] = "0";
		}
		} catch (Exception ex) {
			// A page that lacks one of the markers or points reads as no route.
			Log.e("DAUM", Log.getStackTraceString(ex));
			routeInfo = new String[] {"0km", "0분", "0"};
			routePoints.clear();
		}
		
		// Index 0 is String[3] {distance, time, fare} and index 1 the point list, which is empty
		// unless code was 1.
		polygons.add(routeInfo);
		polygons.add(routePoints);
		
		return polygons;
	}
	
	@Override
    protected void onPostExecute(List<Object> polygons) {
        super.onPostExecute(polygons);
        listener.onResult(polygons);
    }
}
