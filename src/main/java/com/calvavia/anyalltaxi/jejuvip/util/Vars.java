/*
 * Holds the app's shared state as static fields: handlers, sockets, map markers, flags, and the
 * lists that carry data between threads. The lists are wrapped with Collections.synchronizedList,
 * so each single call is locked, but iterating over one still needs a synchronized block on the
 * list itself. SendData appends outgoing JSON text to udpSendList, reads the pickup note from
 * addStr, and takes the current call from index 0 of callHistoryList.
 */
package com.calvavia.anyalltaxi.jejuvip.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.calvavia.anyalltaxi.jejuvip.dto.AddrDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CallDto;
import com.calvavia.anyalltaxi.jejuvip.dto.CarDto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;

import org.codehaus.jackson.map.ObjectMapper;
import org.java_websocket.client.WebSocketClient;

public class Vars {
	// Common
	public static ObjectMapper mapper = new ObjectMapper();
	public static Context mContext;

	// Font
	public static Typeface fontNormal = null;
	public static Typeface fontBold = null;

	// Handler
	public static Handler mainHandler = null;
	public static Handler coreHandler = null;
	public static Handler udpHandler = null;

	// SPOI
	public static String addStr = "";

	// SQLite
	public static SQLiteDatabase db = null;

	// Power
	public static PowerManager pm = null;
	public static PowerManager.WakeLock wakeLock = null;

	// ActivityManager
	public static ActivityManager am = null;

	// Layout parameter
	public static LinearLayout.LayoutParams topParam = null;
	public static short sWidth;
	public static short sHeight;

	// TTS
	public static TextToSpeech tts = null;

	// Network
	public static InetAddress ia = null;
	public static DatagramSocket udpSock = null;
	public static WebSocketClient tcpSocket = null;

	public static double startCall;
	public static double between;

	// Location
	public static boolean isStart = true;

	// Map
	public static MapPoint[] SavePoint;
	public static MapPOIItem[] carMarkers = null;
	public static String fDir = "";
	public static int cast;

	// Call
	public static boolean isWaiting;   // Is waiting for a call
	public static int dist;            // Distance
	public static String estMin = "0분";         // Estimation minutes

	// Arrays (Callhistory)
	public static List<CallDto> callHistoryList = Collections.synchronizedList(new ArrayList<CallDto>());
	public static List<AddrDto> locaList = Collections.synchronizedList(new ArrayList<AddrDto>());
	public static List<CarDto> carList = Collections.synchronizedList(new ArrayList<CarDto>());

	// UDP
	public static SparseArray<Bitmap> picMap = new SparseArray<Bitmap>();
	public static List<DatagramPacket> udpRecList = Collections.synchronizedList(new ArrayList<DatagramPacket>());
	/**
	 * Each entry is one complete JSON message string as built by SendData.send.
	 */
	public static List<String> udpSendList = Collections.synchronizedList(new ArrayList<String>());

	// Socket
	public static List<Object[]> msgList = Collections.synchronizedList(new ArrayList<Object[]>());

	// 기타
	public static boolean isClose;
	public static boolean isLocaSelected;
	public static boolean isMoveMap;
	public static boolean isFirst;
	public static boolean guide;
	public static boolean isKeep;
	public static boolean isRunFore;
	public static boolean isFromSearch = true;
	public static SoundPool sPool;
	public static short version;
}
