/*
 * A consumer thread that drains received UDP packets from the shared Vars.udpRecList, decodes each
 * as UTF-8 JSON into a map, and dispatches on its cmd value. Most commands start a daemon treater
 * thread with the res payload, so the loop goes back to the queue at once. insertCall instead
 * writes the returned cid straight onto the first call-history entry. The constructor arms the
 * loop, stops clears the flag so the loop ends at its next check, and an empty queue is polled
 * every 50 ms.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.treater.CallTreater;
import com.calvavia.anyalltaxi.jejuvip.treater.CancelTreater;
import com.calvavia.anyalltaxi.jejuvip.treater.CarStateTreater;
import com.calvavia.anyalltaxi.jejuvip.treater.LogInTreater;
import com.calvavia.anyalltaxi.jejuvip.treater.SearchCarsTreater;
import com.calvavia.anyalltaxi.jejuvip.util.ICommon;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.List;

public class UdpDataHandler extends Thread implements ICommon {
	private final String TAG = getClass().getSimpleName();
	
	/* 실행여부 */
	private boolean isKeep = false;
	
	/* 수신 데이터 */
	private byte[] sc = null;
	
	public UdpDataHandler() {
		Log.e(TAG, "RECEIVE DATA HANLDER START =====================");
		isKeep = true;
	}
	
	@Override
	public void stops() {
		isKeep = false;
	}
	
	@Override
	public void run() {
		String decode = "";
		DatagramPacket pkt = null;
		HashMap<String, Object> map;
		String cmd = "";
		
    	/* 데이터 처리 */
		while (isKeep) {
			try {
				if (Vars.udpRecList.size() > 0) {
					try {
						map = null;
						// Packets are taken from the head of the list, and getLength limits
						// decoding to the bytes actually received rather than the whole buffer.
						pkt = Vars.udpRecList.remove(0);
						decode = new String(pkt.getData(), 0, pkt.getLength(), "UTF-8");
						Log.e("RDH", "REC DATA :: " + decode);
						try {
							map = Vars.mapper.readValue(decode, HashMap.class);
						} catch (Exception ex) { Log.e("UDH", Log.getStackTraceString(ex)); }
						// If parsing failed, map is still null, this get throws, and the outer
						// empty catch drops the packet.
						cmd = map.get("cmd").toString();
						try {
							if (cmd.equals("insertCall")) {
								HashMap<String, Object> res = (HashMap<String, Object>) ((List<Object>) map.get("res")).get(0);
								Vars.callHistoryList.get(0).setGid(res.get("cid").toString());
							} else if (cmd.equals("logIn")) {
								HashMap<String, Object> res = (HashMap<String, Object>) ((List<Object>) map.get("res")).get(0);
								LogInTreater treater = new LogInTreater(res);
								// Daemon treaters do not keep the process alive once the other
								// threads end.
								treater.setDaemon(true);
								treater.start();
							} else if (cmd.equals("call")) {
								HashMap<String, Object> res = (HashMap<String, Object>) map.get("res");
								Log.e("CALL", "RES 0 :: " + res.toString());
								Log.e("CALL", "RES 0 :: " + Vars.callHistoryList.toString());
								// A call goes to CallTreater only when no call is held yet or its
								// cid differs from the first entry's, so a repeated message for
								// the current call is ignored.
								if (Vars.callHistoryList.size() == 0) {
									Log.e("CALL", "RES 1");
									CallTreater treater = new CallTreater(res);
									treater.setDaemon(true);
									treater.start();
								} else {
									Log.e("CALL", "RES 2");
									if (!res.get("cid").toString().equals(Vars.callHistoryList.get(0).getCid())) {
										Log.e("CALL", "RES 3");
										CallTreater treater = new CallTreater(res);
										treater.setDaemon(true);
										treater.start();
									}
								}
							} else if (cmd.equals("cancel")) {
								// A cancel is passed on only while the first entry's res is below
								// 4; with an empty history, get(0) throws and the inner catch logs
								// it.
								if (Vars.callHistoryList.get(0).getRes() < 4) {
									CancelTreater treater = new CancelTreater((HashMap<String, Object>) map.get("res"));
									treater.setDaemon(true);
									treater.start();
								}
							} else if (cmd.equals("carstate")) {
								CarStateTreater treater = new CarStateTreater((HashMap<String, Object>) map.get("res"));
								treater.setDaemon(true);
								treater.start();
							} else if (cmd.equals("searchCars")) {
								SearchCarsTreater treater = new SearchCarsTreater((List<Object>) map.get("res"));
								treater.setDaemon(true);
								treater.start();
							}
						} catch (Exception ex) { Log.e("WS", Log.getStackTraceString(ex)); }
					} catch (Exception ex) {}
				} else
					Thread.sleep(50L);
			} catch (Exception ex) {}
		}
		Log.e(TAG, "UDP DATA HANLDER STOPPED =====================");
	}
}
