package com.calvavia.anyalltaxi.jejuvip.util;

/**
 * A worker that can be told to stop.
 */
public interface ICommon {
	/**
	 * Asks the worker to stop; nothing here says whether it waits for the end.
	 */
	void stops();
}
