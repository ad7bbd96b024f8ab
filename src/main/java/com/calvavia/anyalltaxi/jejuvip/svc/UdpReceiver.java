package com.calvavia.anyalltaxi.jejuvip.svc;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.net.DatagramPacket;

/**
 * Receive loop. It runs while Vars.isKeep is true and it is not interrupted, and queues every
 * datagram on Vars.udpRecList for another thread to consume.
 */
class UdpReceiver extends Thread
{

	public UdpReceiver(){}
	
	@Override
	public void run()
	{
		while(Vars.isKeep && !isInterrupted())
		{
			try
			{
				// A fresh 60 KB buffer per packet, because the queued packet keeps a reference to
				// it.
				byte[] recByte = new byte[1024 * 60];
				DatagramPacket recPack = new DatagramPacket(recByte, recByte.length);
				
				// blocks until a packet arrives
				Vars.udpSock.receive(recPack);
				Log.e("UDP", "REC DATA :: " + new String(recPack.getData(), 0, recPack.getLength(), "UTF-8"));
				Vars.udpRecList.add(recPack);
				
				
			}catch(Exception e){}
		}
	}
	
}
