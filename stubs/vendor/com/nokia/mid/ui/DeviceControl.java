// Stand-in for a phone maker's light API (com.nokia.mid.ui.DeviceControl), for compiling only:
// the build drops its class, so the program runs as on a phone without it.
package com.nokia.mid.ui;

public class DeviceControl {
	/**
	 * Empty here; Nokia's call sets the light level.
	 */
	public static void setLights(int light, int level) {
	}
}
