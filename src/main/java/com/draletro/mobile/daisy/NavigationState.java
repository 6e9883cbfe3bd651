/*
 * Holds an integer mode for a NavigationActivity; it starts at 1 until setMode changes it.
 */
package com.draletro.mobile.daisy;

final class NavigationState {
	final NavigationActivity navigationActivity;
	
	private int mode;
	
	public NavigationState(NavigationActivity activity) {
		navigationActivity = activity;
		mode = 1;
	}

	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
}
