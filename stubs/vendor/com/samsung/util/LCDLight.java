// Stand-in for a phone maker's light API (com.samsung.util.LCDLight), for compiling only:
// the build drops its class, so the program runs as on a phone without it.
package com.samsung.util;

public class LCDLight {
	/**
	 * Empty here; Samsung's call turns the light on.
	 */
	public static void on(int duration) {
	}

	public static void off() {
	}
}
