// Stand-in for a phone maker's light API (com.motorola.multimedia.Lighting), for compiling only:
// the build drops its class, so the program runs as on a phone without it.
package com.motorola.multimedia;

public class Lighting {
	public static void backlightOn() {
	}

	public static void backlightOff() {
	}
}
