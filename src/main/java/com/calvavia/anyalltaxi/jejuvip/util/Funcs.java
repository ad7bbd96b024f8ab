/*
 * Static helpers that scale layout sizes, strip separator characters from strings, percent-encode
 * text, look up bitmaps cached in Vars.picMap, start AsyncTasks, build a JSON POI search request
 * around a point, empty the shared lists held in Vars, and compute distances between coordinates.
 * The two hasPicture overloads and selPicture cooperate: the String forms parse the id, and
 * selPicture reads the map only after hasPicture confirms that the key exists. Unlike the other
 * members, distance is an instance method, so it needs a Funcs object.
 */
package com.calvavia.anyalltaxi.jejuvip.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Funcs {

    /*************************************************************************************
     * calculate view like structure
     ********************************************************************************************/
    public static short getItemHeight(int totalSize, int base, int target) {
        short val = 0;
        try {
            // Scales target by totalSize/base and rounds half up, e.g. 150 * 2340 / 1920 = 182.8
            // gives 183 and 100 * 1080 / 1920 = 56.25 gives 56. A zero base throws and yields 0.
            val = (short) ((target * totalSize + base / 2) / base);
        } catch (Exception e) {
        }
        return val;
    }

    public static String onlyStr(String oquer) {
        String nquer = "";
        // The pattern is a single character class, so it removes every colon, comma, space, slash,
        // hyphen and 원 anywhere in the text; the repeated commas and slash add nothing. A null
        // input throws, since nothing catches here.
        nquer = oquer.replaceAll("[:, 원,/,/ ,-]", "").trim();
        return nquer;
    }

    public static String getShortSi(String siName) {

        String shortSi = "";
        try {
            // A four-character name yields its first and third characters, e.g. "ABCD" gives "AC";
            // other names yield their first two. A one-character or null name throws, is caught,
            // and returns an empty string.
            if (siName.length() == 4) {
                shortSi = siName.substring(0, 1) + "" + siName.substring(2, 3);
            } else {
                shortSi = siName.substring(0, 2);
            }
        } catch (Exception e) {
            shortSi = "";
        }

        return shortSi;

    }


    public static String getUTF8Str(String str) {
        String cString = "";
        try {
            // Every UTF-8 byte, ASCII included, becomes % plus two uppercase hex digits, e.g. "a
            // b" gives "%61%20%62".
            byte[] cByte = str.getBytes("UTF-8");
            String encoded = "";
            for (byte b : cByte)
                encoded += "%" + String.format("%02X", b);
            cString = encoded;
        } catch (Exception e) {
        }
        return cString;
    }

    public static boolean hasPicture(String amer_id) {
        // A non-numeric id throws NumberFormatException here, outside the catch in the int
        // overload, so it reaches the caller.
        return hasPicture(Integer.parseInt(amer_id));
    }

    public static boolean hasPicture(int amer_id) {

        try {
            // indexOfKey is negative when the key is absent; a null map throws, which is caught
            // and gives false.
            if (Vars.picMap.indexOfKey(amer_id) >= 0)
                return true;
        } catch (Exception e) {
        }
        return false;

    }

    public static Bitmap selPicture(String amer_id) {

        if (hasPicture(amer_id)) {
            return Vars.picMap.get(Integer.parseInt(amer_id));
        } else {
            return null;
        }

    }

    public static void runAsycTask(Object obj, Object[] params) {
        try {
            // From API 11 on, execute runs tasks one after another, so the thread pool is named to
            // let them run concurrently. An object that is not an AsyncTask throws
            // ClassCastException, which is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ((AsyncTask<Object, Void, String>) obj).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        params);
            } else {
                ((AsyncTask<Object, Void, String>) obj).execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String makeJsonString(double lati, double longi) {

        JSONObject chatObject = new JSONObject();
        try {

            JSONObject headerout = new JSONObject();
            headerout.put("format", "JSON");
            headerout.put("serviceName", "POI");
            headerout.put("key", "YOUR_API_KEY");
            /*****************************
             * json 추가.
             */
            JSONObject bodyout = new JSONObject();
            bodyout.put("sdkType", "AJAX");
            bodyout.put("version", "2.0");

            JSONObject circleout = new JSONObject();
            // The circle has radius 50 around the point, with latitude sent as y and longitude as
            // x.
            circleout.put("radius", 50);
            circleout.put("y", lati);
            circleout.put("x", longi);

            bodyout.put("circle", circleout);

            JSONObject pageout = new JSONObject();
            pageout.put("cnt", 1);
            pageout.put("pageNo", 1);
            pageout.put("totalCnt", 1);
            bodyout.put("page", pageout);

            chatObject.put("header", headerout);
            chatObject.put("body", bodyout);

        } catch (final JSONException e) {
            Log.e("STARTS", Log.getStackTraceString(e));
        }
        return chatObject.toString();
    }

    public static void deleteListItem(byte option) {

        // Each branch detaches the head element, clears it and sleeps 1 ms, until the list is
        // empty; any other option value leaves all lists untouched.
        if (option == 0x18) {
            while (Vars.locaList.size() > 0) {
                Vars.locaList.remove(0).clear();
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }

            Vars.locaList.clear();
        } else if (option == 0x5F) {
            while (Vars.callHistoryList.size() > 0) {
                Vars.callHistoryList.remove(0).clear();
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }

            Vars.callHistoryList.clear();
        } else if (option == 0x43) {
            while (Vars.carList.size() > 0) {
                Vars.carList.remove(0).clear();
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }

            Vars.carList.clear();
        }
    }

    public double distance(double lat1, double lon1, double lat2, double lon2, String unit) {

        // Spherical law of cosines gives the central angle; in degrees it is multiplied by 60
        // nautical miles per degree and 1.1515 to get statute miles. One degree of latitude gives
        // 69.09 miles, or about 111.19 km with "kilometer"; any other unit string returns miles.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

        // acos needs its argument within [-1, 1]; rounding for identical points can push it just
        // past 1, so it is held at 1.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);

        dist = dist * 60 * 1.1515;

        if ("kilometer".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("meter".equals(unit)) {

            dist = dist * 1609.344;
        }

        return (dist);
    }

    // This function converts decimal degrees to radians
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    // This function converts radians to decimal degrees
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}
