package com.calvavia.anyalltaxi.jejuvip.svc;

import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Drains Vars.udpSendList in order and sends each entry to Vars.ia on port 11104, recreating the
 * socket when a send fails. An interrupt ends it once the queue is drained.
 */
class UdpSender extends Thread
{
	public UdpSender(){}
	
	@Override
	public void run()
	{
		// Resolve once and cache in Vars; if lookup fails, ia stays null and every send below
		// throws into the reconnect path.
		if(Vars.ia == null)
		{
			try{
				Vars.ia = InetAddress.getByName(Finals.DISPATCH_HOST);
			}catch(Exception e)
			{ Log.e("NET", Log.getStackTraceString(e)); }
		}
		
		while(Vars.isKeep)
		{
			while(Vars.udpSendList.size() > 0)
			{
				String data = "";
				DatagramPacket sendPack;
				
				try{ data = Vars.udpSendList.remove(0); }
				catch(Exception e)
				{ Log.getStackTraceString(e); }
				
				Log.e("UDP", "UDP SEND DATA :: " + data);
				
				byte[] sendByte = null;
				// Payload is trimmed before encoding, so leading or trailing whitespace is never
				// sent.
				try{ sendByte = data.trim().getBytes("UTF-8"); }catch(Exception e){}
				
				try
				{
					// Empty entries are dropped without sending.
					if(data != null && !data.equals(""))
					{
						sendPack = new DatagramPacket(sendByte, sendByte.length, Vars.ia, 11104);
						
						if(Vars.udpSock == null)
						{
							// While Vars.isClose is set and no socket exists, the message is
							// discarded, not requeued.
							if(!Vars.isClose)
							{
								// reconnect net
								Vars.udpSock = new DatagramSocket();
								Vars.udpSock.send(sendPack);
							}
						}
						else
						{
							Vars.udpSock.send(sendPack);
						}
					}
				}catch(Exception e)
				{
					Log.e("NET", Log.getStackTraceString(e));
					
					// After any send failure, the socket is replaced and the same bytes are sent
					// once more; a second failure loses the message.
					try
					{
						Log.e("NET", "RECONNECT NET");
						// reconnect net
						try{ Vars.udpSock.close(); }catch(Exception e3){}
						Vars.udpSock = new DatagramSocket();
						
						sendPack = new DatagramPacket(sendByte, sendByte.length, Vars.ia, 11104);
						Vars.udpSock.send(sendPack);
					}catch(Exception e2)
					{ Log.e("NET", Log.getStackTraceString(e2)); }
				}
				
				// 10 ms between packets paces the burst; the outer sleep keeps the idle poll from
				// spinning. A sleep that an interrupt cut short keeps it for the check below.
				try{ Thread.sleep(10); }catch(Exception e){ interrupt(); }
			}
			
			if(isInterrupted()) break;
			try{ Thread.sleep(10); }catch(Exception e){ interrupt(); }
		}
	}
}
