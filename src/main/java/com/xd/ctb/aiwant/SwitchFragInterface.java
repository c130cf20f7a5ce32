/*
 * Declares a single callback, switchf, that takes an int page.
 */
package com.xd.ctb.aiwant;

public interface SwitchFragInterface {
	public void switchf(int page);
}
