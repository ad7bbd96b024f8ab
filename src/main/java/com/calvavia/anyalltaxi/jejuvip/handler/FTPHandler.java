/*
 * Downloads the photo of the first call-history entry, named after its dpnum with a .jpg suffix,
 * from the FTP server's mpnm/img folder into memory, decodes it to a Bitmap stored on that entry,
 * and posts message 22 with the entry's picture to the main handler. The message is sent from
 * finally, so it goes out whether or not the download worked.
 */
package com.calvavia.anyalltaxi.jejuvip.handler;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.calvavia.anyalltaxi.jejuvip.util.Finals;
import com.calvavia.anyalltaxi.jejuvip.util.Vars;

import java.io.ByteArrayOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPHandler extends Thread {
	@Override
	public void run() {
		FTPClient ftp = new FTPClient();
		// callHistoryList must already hold an entry; an empty list throws here, before the try.
		String file = Vars.callHistoryList.get(0).getDpnum() + ".jpg";
		Log.e("FTP", "FILE NAME :: " + file);

		try {
			// Connect and login to the server
			ftp.connect(Finals.FTP_HOST, 21);
			ftp.login(Finals.FTP_USER, Finals.FTP_PASSWORD);

			// Set File Type Binary
			ftp.setFileType(FTP.BINARY_FILE_TYPE);

			// Set buffer size and enter local passive mode.
			ftp.setBufferSize(1024*1024);
			ftp.enterLocalPassiveMode();
			
			// Change working dir
			String file_path = "mpnm/img";
			ftp.cwd(file_path);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (ftp.retrieveFile(file, baos))
				Log.e("FTP", "FILE DOWNLOAD SUCCESS.");
			else
				Log.e("FTP", "FILE DOWNLOAD FAIL.");

			byte[] data = baos.toByteArray();
			// A failed download leaves data empty, and decodeByteArray returns null for bytes it
			// cannot decode, so the picture becomes null.
			Vars.callHistoryList.get(0).setPicture(BitmapFactory.decodeByteArray(data, 0, data.length));

			baos.close();
			ftp.logout();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { ftp.disconnect(); } catch (Exception e) {}
			Vars.mainHandler.obtainMessage(22, Vars.callHistoryList.get(0).getPicture()).sendToTarget();
		}
	}
}
