/*
 * Searches addresses over HTTP on a background thread and hands the resulting AddrDto list to a
 * ResultListener on the UI thread. doInBackground builds the search URL from the query,
 * coordinates and sort value, reads the whole response as text, then scrapes it by string markers
 * rather than with an HTML parser. An address block, when found, yields at most one entry; a
 * general result block, when found, replaces that list with one entry per item. Each entry's
 * address is split on spaces into si, gu, dong and details by suffix rules.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import android.os.AsyncTask;
import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.AddrDto;
import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.Funcs;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Expects params as listener, query String, wx Double, wy Double and sort Byte, in that order. A
 * wrong type at params[0] throws out of doInBackground; at params[1] to params[4] it is caught and
 * gives an empty list.
 */
public class DaumAddressHandler extends AsyncTask<Object, Void, List<AddrDto>> {
    private ResultListener listener = null;

    @Override
    protected List<AddrDto> doInBackground(Object... params) {
        List<AddrDto> addrList = new ArrayList<>();
        listener = (ResultListener)params[0];
        // Collects the body line by line with a newline after each; it stays empty on non-200
        // responses, which leads to an empty list.
        StringBuffer sbf = new StringBuffer();
        HttpURLConnection httpURLConnection = null;
        try {
            String addr = URLEncoder.encode((String)params[1], "UTF-8");
            // The query is URL-encoded first; wx and wy are formatted with a decimal point.
            String poiurl = String.format(Locale.ROOT, Finals.MAP_URL + "/actions/searchView?q=%s&wx=%f&wy=%f&sort=%d&viewmap=false", addr, (double)params[2], (double)params[3], (byte)params[4]);
            Log.e("DAUM", "TPL URL :: " + poiurl);
            httpURLConnection = (HttpURLConnection) new URL(poiurl).openConnection();
            if(httpURLConnection != null) {
                // Only the connect timeout is set here; no read timeout is set.
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setUseCaches(false);
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                    while (true) {
                        String strline = reader.readLine();
                        if (strline == null) {
                            break;
                        } else {
                            sbf.append(strline + "\n");
                        }
                    }
                    reader.close();
                }
            }
        } catch (Exception e) {
            Log.e("DAUM", Log.getStackTraceString(e));
            // a failed request leaves nothing to parse
            sbf.setLength(0);
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        String res = sbf.toString();
        try {
        // Empty text, from a failed or non-200 request, skips all parsing and returns an empty
        // list.
        if(!res.equals("") && res.indexOf("검색결과가 없습니다") <= 0) {
            int stpos =0;
            // The marker must lie past index 0; the block runs from it to "no_more_space", and a
            // found block adds at most one entry.
            if((stpos = res.indexOf("list_result list_address")) > 0) {
                AddrDto dto = new AddrDto();
                String prt = res.substring(stpos);
                // Fails with an exception if "no_more_space" is missing; the catch below then
                // returns what was read before.
                String dtl = prt.substring(0, prt.indexOf("no_more_space"));
                // the general result list is searched after the address block
                res = prt.substring(prt.indexOf("no_more_space") + 10);
                // Each attribute is read by skipping its marker, whose length is the added offset
                // (9 for data-wx=" ), then taking text up to the next quote.
                dtl = dtl.substring(dtl.indexOf("data-wx=\"") + 9);
                dto.setWx(Double.parseDouble(dtl.substring(0, dtl.indexOf("\""))));
                dtl = dtl.substring(dtl.indexOf("data-wy=\"") + 9);
                dto.setWy(Double.parseDouble(dtl.substring(0, dtl.indexOf("\""))));
                dtl = dtl.substring(dtl.indexOf("data-title=\"") + 12);
                dtl.substring(0, dtl.indexOf("\"")).trim().replaceAll("  "," ");
                dtl = dtl.substring(dtl.indexOf("data-reladdress=\"") + 17);
                String adr = dtl.substring(0, dtl.indexOf("\"")).trim().replaceAll("  "," ");
                dtl = dtl.substring(dtl.indexOf("data-buildingname=\"") + 19);
                String poi = dtl.substring(0, dtl.indexOf("\"")).trim().replaceAll("  "," ");
                dto.setPois(poi);
                dtl = dtl.substring(dtl.indexOf("data-reladdressprefix=\"") + 23);
                String prefix = dtl.substring(0, dtl.indexOf("\"")).trim().replaceAll("  "," ");

                // With the "[지번]" prefix the building-name text is split instead of the related
                // address.
                if(prefix.equals("[지번]")) adr = poi.trim();
                else adr = adr.trim();
                // Example: "서울특별시 강남구 역삼동 123" splits into four parts; 강남구 ends in neither 시 nor
                // 군, so gu is 강남구, dong 역삼동 and details 123.
                String[] cates = adr.split("[ ]");
                if(cates.length > 0) {
                    dto.setSi(Funcs.getShortSi(cates[0]));
                }
                if(cates.length == 3) {
                    dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails("");
                } else if(cates.length >= 4) {
                    // A city followed by a district joins both into gu: "경기도 성남시 분당구 정자동 1" gives
                    // gu "성남시 분당구", dong 정자동, details 1.
                    if(cates[1].endsWith("시")) {
                        if(cates[2].endsWith("구")) {
                            dto.setGu(cates[1] + " " + cates[2]); dto.setDong(cates[3]);
                            if(cates.length == 4) dto.setDetails("");
                            else dto.setDetails(cates[4]);
                        }
                        else {
                            dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails(cates[3]);
                        }
                    } else if(cates[1].endsWith("군")) {
                        // A county followed by anything other than an 읍 or 면 part sets no gu, dong
                        // or details.
                        if (cates[2].endsWith("읍") || cates[2].endsWith("면")) {
                            dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails(cates[3]);
                            if (cates.length > 4) {
                                dto.setDetails(cates[3] + " " + cates[4]);
                            }
                        }
                    } else {
                        dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails(cates[3]);
                    }
                }
                if(!dto.getSi().equals("") || !dto.getGu().equals("") || !dto.getDong().equals("") || !dto.getDetails().equals("") || !dto.getPois().equals(""))
                    addrList.add(dto);
            }

            // Finding a general result block clears the list, so its entries replace the
            // address-block entry.
            if((stpos = res.indexOf("list_result ")) > 0) {
                addrList.clear();
                String prt = res.substring(stpos);
                // Only items before the first closing div are read; each pass consumes one item.
                String dtl = prt.substring(0, prt.indexOf("</div>"));
                while(dtl.indexOf("data-wx=\"") > 0) {
                    AddrDto dto = new AddrDto();
                    String part = dtl.substring(dtl.indexOf("data-wx=\"") + 9);
                    // item holds the text from this entry's wx value to its closing li, and is
                    // checked below for a type_addr span.
                    String item = part.substring(0, part.indexOf("</li>"));
                    dto.setWx(Double.parseDouble(part.substring(0, part.indexOf("\""))));
                    part = part.substring(part.indexOf("data-wy=\"") + 9);
                    dto.setWy(Double.parseDouble(part.substring(0, part.indexOf("\""))));
                    part = part.substring(part.indexOf("data-title=\"") + 12);
                    dto.setPois(part.substring(0, part.indexOf("\"")));
                    // The offsets skip each marker plus a few following characters: three after
                    // txt_ginfo, one after txt_g".
                    part = part.substring(part.indexOf("txt_ginfo") + 12);
                    dto.setCate(part.substring(0, part.indexOf("</span>")));
                    part = part.substring(part.indexOf("txt_g\"") + 7);
                    String adr = part.substring(0, part.indexOf("</span>")).trim();
                    // Advancing dtl past the parsed fields lets the loop condition find the next
                    // item's data-wx marker.
                    dtl = part;
                    boolean isRoad = false;
                    if(item.indexOf("type_addr") > 0) {
                        isRoad = true;
                        item = item.substring(item.indexOf("type_addr") + 22);
                        item = item.substring(0, item.indexOf("</span>"));
                    }

                    // Two passes collapse runs of up to four spaces to one: four spaces become
                    // two, then one.
                    adr = adr.trim().replaceAll("  "," ").trim().replaceAll("  "," ");
                    String[] cates = adr.split("[ ]");
                    if(cates.length > 0) {
                        dto.setSi(Funcs.getShortSi(cates[0]));
                    }
                    // This overwrites the shortened value just set, so si keeps the first word as
                    // written.
                    dto.setSi(cates[0]);
                    if(cates.length == 3) {
                        dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails("");
                    } else if(cates.length >= 4) {
                        if(cates[1].endsWith("시")) {
                            if(cates[2].endsWith("구")) {
                                dto.setGu(cates[1] + " " + cates[2]); dto.setDong(cates[3]);
                                if(cates.length == 4) {
                                    dto.setDetails("");
                                } else {
                                    dto.setDetails(cates[4]);
                                }
                            }
                            else {
                                dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails(cates[3]);
                            }
                        } else if(cates[1].endsWith("군")) {
                            if (cates[2].endsWith("읍") || cates[2].endsWith("면")) {
                                dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails(cates[3]);
                                if (cates.length > 4) {
                                    dto.setDetails(cates[3] + " " + cates[4]);
                                }
                            }
                        } else {
                            dto.setGu(cates[1]); dto.setDong(cates[2]); dto.setDetails(cates[3]);
                        }
                    }

                    // When a type_addr span was found, its first word replaces dong, and its
                    // second word replaces details only when the span has exactly two words.
                    if(isRoad) {
                        item = item.trim().replaceAll("  "," ").trim().replaceAll("  "," ");
                        String[] cate2 = item.split("[ ]");
                        if(cate2.length > 0) dto.setDong(cate2[0].trim());
                        if(cate2.length == 2) {
                            dto.setDetails(cate2[1].trim());
                        }
                    }
                    Log.e("DAUM", "RES 2 DTO :: " + dto.getSi() + " " + dto.getGu() + " " + dto.getDong() + " " + dto.getDetails() + " " + dto.getPois());
                    if(!dto.getSi().equals("") || !dto.getGu().equals("") || !dto.getDong().equals("") || !dto.getDetails().equals("") || !dto.getPois().equals(""))
                        addrList.add(dto);
                }
            }
        }
        } catch (Exception e) {
            // a page that lacks one of the markers ends the reading
            Log.e("DAUM", Log.getStackTraceString(e));
        }
        // Entries parsed before an exception are kept and returned.
        return addrList;
    }
    @Override
    protected void onPostExecute(List<AddrDto> fin) {
        super.onPostExecute(fin);
        // Runs on the UI thread and passes the list, possibly empty, to the listener stored in
        // doInBackground.
        this.listener.onResult(fin);
    }
}
