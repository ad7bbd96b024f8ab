/*
 * Owns the UDP transport. On start it runs a UdpDataHandler daemon, opens the shared socket in
 * Vars.udpSock, starts UdpReceiver and UdpSender on it, then logs in through SendData. Control
 * codes posted to Vars.udpHandler drive the life cycle: 99 stops the service, 98 sends quit and
 * shuts the threads and socket down, and 101 rebuilds the socket and threads and logs in again.
 */
package com.calvavia.anyalltaxi.jejuvip.svc;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.handler.UdpDataHandler;
import com.calvavia.anyalltaxi.jejuvip.util.SendData;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.net.DatagramSocket;

public class UdpServices extends Service
{
	private UdpReceiver receiver = null;
	private UdpSender sender = null;

	
	@Override
	public void onCreate()
	{
		super.onCreate();		
		Log.e("UDP", "UDP CREATED~~~~~~~~~~~");
		// Binds to the Looper of the thread running onCreate, so control codes are handled on that
		// thread.
		Vars.udpHandler = new Handler(Looper.myLooper(), new HandlerCallback());
	}
	
	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int result = super.onStartCommand(intent, flags, startId);
		
		UdpDataHandler t = new UdpDataHandler();
		t.setDaemon(true);
		t.start();
		
		// The socket is created before the threads start, because the receiver reads from
		// Vars.udpSock as soon as it runs; a failure here is ignored.
		try{ Vars.udpSock = new DatagramSocket(); }catch(Exception e){}
		
		// Create receiver
		receiver = new UdpReceiver();
		receiver.setDaemon(true);
		receiver.start();
		
		// Create sender
		sender = new UdpSender();
		sender.setDaemon(true);
		sender.start();
		Log.e("UDP", "UDP START~~~~~~~~~~~");
		// The login is queued only after the sender is running, so it is drained and sent.
		SendData.logIn();
		return result;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Vars.udpHandler.removeMessages(0);
		Vars.udpHandler = null;
		SendData.quit();
		// interrupt ends both loops, the sender's once it has sent what is queued, such as the
		// quit; the socket is not closed here.
		try{ sender.interrupt(); }catch(Exception e){}
		sender = null;
		try{ receiver.interrupt(); }catch(Exception e){}
		receiver = null;
	}

	private class HandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			
			if(msg.what == 99)
			{ // kill
				UdpServices.this.stopSelf();
			}
			else if(msg.what == 98)
			{
				// 종료
				SendData.quit();
				
				// An interrupt alone does not wake a blocked DatagramSocket.receive; the receiver
				// only ends once the socket is closed below. The 100 ms pause gives the sender
				// time to send the queued quit before it is interrupted.
				try{ receiver.interrupt(); }catch(Exception e){}
				receiver = null;
				
				try
				{ Thread.sleep(100); }catch(Exception e){}
				
				try{ sender.interrupt(); }catch(Exception e){}
				sender = null;
				
				try{ Vars.udpSock.close(); }catch(Exception e){}
				Vars.udpSock = null;
			}
			else if(msg.what == 101)
			{ // 넷 초기화
				// The old threads are interrupted and end; closing the old socket wakes the old
				// receiver. New threads share the new socket.
				try{ sender.interrupt(); }catch(Exception e){}
				
				try{ receiver.interrupt(); }catch(Exception e){}
				
				try{ Vars.udpSock.close(); }catch(Exception e){}
				// The new socket must be in Vars.udpSock before the new threads start, since both
				// threads read it from there.
				try{ Vars.udpSock = new DatagramSocket(); }catch(Exception e){}
				
				receiver = new UdpReceiver();
				receiver.setDaemon(true);
				receiver.start();
				
				sender = new UdpSender();
				sender.setDaemon(true);
				sender.start();
				
				SendData.logIn();
			}
			
			return true;
		}
		
	}
}
