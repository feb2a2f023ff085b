/*
 * Holds the one callback, yes, which showOkDialog runs when the player presses OK.
 */
package com.galravo.jewelsblast;

public interface IConfirmHandler {
	public void yes();
}
