// Stand-in for a phone maker's light API (com.motorola.funlight.Region), for compiling only:
// the build drops its class, so the program runs as on a phone without it.
package com.motorola.funlight;

public class Region {
	public void setColor(int color) {
	}

	public void getControl() {
	}
}
