/*
 * Looks up a place query on a mobile map search page in the background and turns the scraped
 * results into AddrDto entries with name, lot address and x/y coordinates. setListener must be
 * called before execute, because onPostExecute hands the list, or null after any exception, to
 * that listener on the UI thread. doInBackground fetches the page and walks it by numbered index
 * markers, while creatPlace pulls the fields of a single result.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import android.os.AsyncTask;
import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.AddrDto;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NaverAddressHandler extends AsyncTask<String, Void, ArrayList<AddrDto>> {
	ResultListener listener = null;
	
	public void setListener(final ResultListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected ArrayList<AddrDto> doInBackground(String... params) {
		ArrayList<AddrDto> result = new ArrayList<>();

		try {
			/* 검색어를 %XX 형태로 인코딩 */
			byte[] tmp = params[0].getBytes();
			String encoded = "";
			for (byte b : tmp)
				encoded += "%" + String.format("%02X", b);

			String naver = "https://m.map.naver.com/search.nhn?query=%s&page=1";
			naver = String.format(naver, encoded);

			Log.e("NAVER", "URL :: " + naver);
			
          	HttpURLConnection con = (HttpURLConnection) (new URL(naver)).openConnection();
          	if (con == null) {	return result; }
			
           	con.setConnectTimeout(3000);
           	con.setUseCaches(false);
               
           	if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
           		BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
           		String line = null;
                StringBuffer response = new StringBuffer();
                while (true) {
					line = br.readLine();
					if (line == null) { break; }
					response.append(line + "\r\n");
				}
                br.close();
                // If the status is not 200, naver still holds the request URL, which matches none
                // of the markers below, so the result is empty.
                naver = response.toString();
           	}
			con.disconnect();
			
			Log.e("NAVER", "RES :: " + naver);
		
			if (naver.indexOf("검색결과가 없습니다") > 0) {
				return result;
			} else if (naver.indexOf("addressBean") > 0) {
				int cnt = 0;
				// Runs while the marker for index i is found past position i; a missing marker
				// gives -1 and stops the walk. Each pass cuts the page to start at that marker, so
				// indexes 0, 1, 2 must appear in that order.
				for (int i = 0; i < naver.indexOf("\"index\": \"" + i + "\""); i++) {
					naver = naver.substring(naver.indexOf("\"index\": \"" + i + "\""));
					AddrDto pm = creatPlace(cnt, naver);
					if (pm.getPois() != null && pm.getPois().length() > 0)
						result.add(pm);
					// cnt advances even for skipped nameless entries, so ids follow page indexes,
					// not positions in the result list.
					cnt++;
				}
			} else if (naver.indexOf("searchResult") > 0) {
				// Same index walk as the branch above, for pages carrying this other marker.
				int cnt = 0;
				for (int i = 0; i < naver.indexOf("\"index\": \"" + i + "\""); i++) {
					naver = naver.substring(naver.indexOf("\"index\": \"" + i + "\""));
					AddrDto pm = creatPlace(cnt, naver);
					if (pm.getPois() != null && pm.getPois().length() > 0)
						result.add(pm);
					cnt++;
				}
			}
		} catch (Exception ex) {
			// onPostExecute hands the failure to the listener, on the UI thread
			return null;
		}
		
		return result;
	}
	
	@Override
    protected void onPostExecute(ArrayList<AddrDto> s) {
        listener.onResult(s);
    }
	
	private AddrDto creatPlace(final int idx, String naver) {
		AddrDto ret = new AddrDto();
		
		ret.setId(idx);
		/* POIS 분석 */
		String tmps = naver.substring(naver.indexOf("\"name\"") + 6);
		tmps = tmps.substring(tmps.indexOf("\"") + 1);
		ret.setPois(tmps.substring(0, tmps.indexOf("\"")));
		
		/* 지번 및 기타 */
		tmps = tmps.substring(tmps.indexOf("\"address\"") + 9);
		tmps = tmps.substring(tmps.indexOf("\"") + 1);
        ret.setJibunname(tmps.substring(0, tmps.indexOf("\"")));
		
		/* 좌표변환 */
		tmps = tmps.substring(tmps.indexOf("\"x\"") + 3);
		tmps = tmps.substring(tmps.indexOf("\"") + 1);
		ret.setDx(Double.parseDouble(tmps.substring(0, tmps.indexOf("\""))));
		
		tmps = tmps.substring(tmps.indexOf("\"y\"") + 3);
		tmps = tmps.substring(tmps.indexOf("\"") + 1);
		ret.setDy(Double.parseDouble(tmps.substring(0, tmps.indexOf("\""))));
		
		return ret;
	}
}
