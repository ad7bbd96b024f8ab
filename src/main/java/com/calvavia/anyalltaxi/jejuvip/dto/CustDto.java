/*
 * Keeps customer state in static fields, so every class in the process reads and writes one shared
 * copy. Address data comes in three matching groups (unprefixed, t-prefixed and e-prefixed), each
 * with coordinate doubles and text parts.
 */
package com.calvavia.anyalltaxi.jejuvip.dto;

public class CustDto {
    public static byte agree, admob;
    public static byte isendpos1, isendpos2;
    public static String dong = "", gu = "", si = "", detail = "", poi = "";
    public static double dx = 0, dy = 0, wx = 0, wy = 0;
    public static String tdong = "", tgu = "", tsi = "", tdetail = "", tpoi = "", tcate = "";
    public static double tdx = 0, tdy = 0, twx = 0, twy = 0;
    public static int tnx = 0, tny = 0, pnum = 0;
    public static int id = 0, nx = 0, ny = 0;
    public static short ver = 1;
    public static String phonenum = "";
    public static String edong = "", egu = "", esi = "", edetail = "", epoi = "";
    public static double edx = 0, edy = 0, ewx = 0, ewy = 0;
    public static int enx = 0, eny = 0;
    public static boolean isPhoneNumFromUSIM = false;
    public static byte searchLocaType = 0;
    /**
     * Copies only the doubles and the text parts; tnx, tny and tcate keep their values.
     */
    public static void current2Temp() {
        tdx = dx; tdy = dy; twx = wx; twy = wy;
        tsi = si; tgu = gu; tdong = dong; tdetail = detail;
        tpoi = poi;
    }
    /**
     * Mirror of current2Temp; nx and ny are not touched, so afterwards they can disagree with dx
     * and dy.
     */
    public static void temp2Current() {
        dx = tdx; dy = tdy; wx = twx; wy = twy;
        si = tsi; gu = tgu; dong = tdong; detail = tdetail;
        poi = tpoi;
    }
    public static void clearEnds() {
        esi = ""; egu = ""; edong = ""; edetail = ""; epoi = "";
        edx = 0; edy = 0; enx = 0; eny = 0;
        ewx = 0; ewy = 0;
    }
}
