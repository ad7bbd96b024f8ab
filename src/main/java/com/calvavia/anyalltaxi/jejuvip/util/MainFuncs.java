package com.calvavia.anyalltaxi.jejuvip.util;

/**
 * What the main screen does for the dialogs, screens and treaters. showWins may be called from any
 * thread; 99 closes the open dialog.
 */
public interface MainFuncs {
	void showWins(byte code);

	void quit();

	void removeItems(byte code);

	void createMarker();

	void TTS(String text);

	void saveCall();

	/**
	 * In Mains, type 24 opens the location settings and any other type the wireless settings.
	 */
	void openAndroidSet(byte type);
}
