package com.calvavia.anyalltaxi.jejuvip.util;

/**
 * Receives the result of a background handler on the UI thread.
 */
public interface ResultListener {
	/**
	 * Each handler picks its own type, e.g. Byte or List, and the listener casts it.
	 */
	void onResult(Object resultObj);
}
