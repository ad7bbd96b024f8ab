/*
 * Runs as a service that prepares a launch intent for Mains and installs a Handler in
 * Vars.coreHandler so other threads can post numeric codes to it. Code 98 shuts the service and
 * the app down, and code 76 plays a sound from Vars.sPool.
 */
package com.calvavia.anyalltaxi.jejuvip.svc;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvavia.anyalltaxi.jejuvip.ui.Mains;
import com.calvavia.anyalltaxi.jejuvip.util.MainFuncs;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

public class CoreServices extends Service
{
	private Intent mainIntent = null;
	
	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int result = super.onStartCommand(intent, flags, startId);
		
		mainIntent = new Intent(this, Mains.class);
		// Launch flags for Mains; changing any of them changes how the activity is brought to the
		// front.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// A Handler built without a Looper binds to the calling thread's Looper, which for
		// onStartCommand is the main thread, so the callback runs there.
		Vars.coreHandler = new Handler(new HandlerCallback());
		Vars.coreHandler.obtainMessage(97, 0, 0).sendToTarget();
		
		return result;
	}
	
	/**
	 * Clears the handler before stopping, then calls quit on Vars.mContext, which must be a
	 * MainFuncs or the cast throws.
	 */
	public void destroy()
	{
		Vars.coreHandler.removeMessages(0);
		Vars.coreHandler = null;
		
		this.stopSelf();
		
		((MainFuncs)Vars.mContext).quit();
	}
	
	private class HandlerCallback implements Handler.Callback
	{
		private byte s = 0; 
		
		@Override
		public boolean handleMessage(Message msg)
		{
			// Any exception is swallowed, and every code is reported as handled.
			try
			{
				if(msg.what == 98) destroy(); // 코어 종료
				
				else if(msg.what != 25) // 콜 도착 체크
				{
					if(msg.what == 76) // 콜 접수
						Vars.sPool.play(3, 15.0f, 15.0f, 0, 0, 1);
				}
			}
			catch(Exception e){}
			
			return true;
		}
	}
}
