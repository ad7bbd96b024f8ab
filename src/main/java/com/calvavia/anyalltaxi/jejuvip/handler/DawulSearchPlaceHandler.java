/*
 * Looks up a place over HTTP on a background thread and stores the address parts of the answer
 * directly into the static CustDto fields. The JSON answer is walked feature by feature; each
 * feature's pnuname is split on spaces into si, gu, dong and detail, and Vars.isStart picks
 * whether the t-prefixed or e-prefixed fields receive them. The returned byte is 1 when the answer
 * contains "geojson" and parses, and 0 otherwise; onPostExecute passes it to the listener.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import android.os.AsyncTask;
import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.dto.CustDto;
import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.Funcs;
import com.calvavia.anyalltaxi.jejuvip.util.ResultListener;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DawulSearchPlaceHandler extends AsyncTask<Object, Void, Byte> {
    private ResultListener listener = null;

    @Override
    protected Byte doInBackground(Object... params) {
        byte res = 0;
        HttpURLConnection httpURLConnection = null;
        try {
            // Assigned inside the try: if this cast fails, listener stays null and onPostExecute
            // skips the callback.
            listener = (ResultListener)params[0];
            // params[1] is appended as its toString text without encoding.
            String poiurl = Finals.PLACE_URL + "/MapAppServer/DWService?req=" + params[1].toString();
            Log.e("DAWUL", "DAWUL URL :: " + poiurl);
            httpURLConnection = (HttpURLConnection) new URL(poiurl).openConnection();
            StringBuffer sbf = new StringBuffer();
            if(httpURLConnection != null) {
                httpURLConnection.setConnectTimeout(3000);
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
            String response = sbf.toString();
            // An empty body, from a non-200 response, lacks "geojson" and takes the no-result
            // branch.
            if(response.indexOf("geojson") >= 0) {
                Log.d("DEBUG", "response = " + response);
                JSONObject jrep = new JSONObject(response);
                JSONObject jbody = jrep.getJSONObject("body");
                JSONObject jgeo = jbody.getJSONObject("geojson");
                JSONArray jfeats = jgeo.getJSONArray("features");
                if(jfeats == null) return res;

                // Every feature writes the same CustDto fields, so the last one decides the
                // result; an empty array changes nothing yet still returns 1.
                for (int i = 0; i < jfeats.length(); i++) {
                    JSONObject jaddr = jfeats.getJSONObject(i);
                    JSONObject jprop = jaddr.getJSONObject("properties");
                    Log.e("DEBUG", "rpnuname = " + jprop.getString("rpnuname"));
                    Log.e("DEBUG", "pnuname = " + jprop.getString("pnuname"));

                    // Reset to 0 for each feature, before any address field is written.
                    CustDto.searchLocaType = 0;
                    String addr = jprop.getString("pnuname");
                    String[] cates = addr.split("[ ]");
                    jprop.getString("rpnuname").split("[ ]");
                    String si = "";
                    if(cates.length > 0) {
                        si = Funcs.getShortSi(cates[0]);
                    }

                    String gu = "", dong = "", detail = "";
                    if(cates.length == 3) {
                        gu = cates[1]; dong = cates[2]; detail = "";
                    } else if(cates.length >= 4) {
                        // Rules differ by the second word: "서울특별시 강남구 역삼동 123 4" gives gu 강남구,
                        // dong 역삼동, detail "123 4", while a fifth part after a city without a
                        // district is dropped.
                        if(cates[1].endsWith("구")) {
                            gu = cates[1]; dong = cates[2]; detail = cates[3];
                            if(cates.length == 5) detail = detail + " " + cates[4];
                        }
                        else if(cates[1].endsWith("시")) {
                            if(cates[2].endsWith("구")) {
                                gu = cates[1] + " " + cates[2]; dong = cates[3];
                                if(cates.length == 4) detail = "";
                                else detail = cates[4];
                            }
                            else {
                                gu = cates[1]; dong = cates[2]; detail = cates[3];
                            }
                        } else if(cates[1].endsWith("군")) {
                            if (cates[2].endsWith("읍") || cates[2].endsWith("면")) {
                                gu = cates[1]; dong = cates[2]; detail = cates[3];
                                if (cates.length > 4) detail = detail + " " + cates[4];
                            } else {
                                gu = ""; dong = ""; detail = "";
                            }
                        } else {
                            gu = cates[1]; dong = cates[2]; detail = cates[3];
                        }
                    } else {
                        gu = ""; dong = ""; detail = "";
                    }
                    String poi = jprop.getString("name");

                    // Only the text fields, tcate and, conditionally, tdx and tdy are written
                    // here; tnx and tny keep their values.
                    if(Vars.isStart) {
                        CustDto.tsi = si; CustDto.tgu = gu; CustDto.tdong = dong; CustDto.tdetail = detail; CustDto.tpoi = poi;
                        // Coordinates from params[2] and params[3] are used only while the stored
                        // value is below 100, so a stored tdx of 100 or more stays.
                        if(CustDto.tdx < 100) {
                            CustDto.tdx = (double)params[2];    // dx
                            CustDto.tdy = (double)params[3];    // dy
                        }
                        CustDto.tcate = jprop.getString("ncodename");
                        Log.e("DAWUL", "RESULT :: " + CustDto.tpoi);
                    } else {
                        CustDto.esi = si; CustDto.egu = gu; CustDto.edong = dong; CustDto.edetail = detail; CustDto.epoi = poi;
                        if(CustDto.edx < 100) {
                            CustDto.edx = (double)params[2];
                            CustDto.edy = (double)params[3];
                        }
                        // Scales by 3,600,000 and rounds: edx 126.5 gives 455400000.
                        CustDto.enx = (int)(CustDto.edx * 3600 * 1000 + 0.5);
                        CustDto.eny = (int)(CustDto.edy * 3600 * 1000 + 0.5);
                        Log.e("DAWUL", "RESULT :: " + CustDto.epoi);
                    }
                }
                res = 1;
            } else {
                // Only the text fields of the branch chosen by Vars.isStart are cleared;
                // coordinates stay as they were.
                res = 0;
                Log.e("DAWUL", "RESULT NOTHING");
                if(Vars.isStart) {
                    CustDto.tsi = ""; CustDto.tgu = ""; CustDto.tdong = ""; CustDto.tdetail = ""; CustDto.tpoi = "";
                } else {
                    CustDto.esi = ""; CustDto.egu = ""; CustDto.edong = ""; CustDto.edetail = ""; CustDto.epoi = "";
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing JSON key, returns 0 and clears the same text
            // fields; coordinates written by earlier features are kept.
            if(Vars.isStart) {
                res = 0;
                CustDto.tsi = ""; CustDto.tgu = ""; CustDto.tdong = ""; CustDto.tdetail = ""; CustDto.tpoi = "";
            } else {
                res = 0;
                CustDto.esi = ""; CustDto.egu = ""; CustDto.edong = ""; CustDto.edetail = ""; CustDto.epoi = "";
            }
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return res;
    }

    @Override
    protected void onPostExecute(Byte b) {
        super.onPostExecute(b);
        // Runs on the UI thread; with no listener the result is dropped.
        if(listener != null)
            this.listener.onResult(b);
    }
}
