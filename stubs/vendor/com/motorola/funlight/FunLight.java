// Stand-in for a phone maker's light API (com.motorola.funlight.FunLight), for compiling only:
// the build drops its class, so the program runs as on a phone without it.
package com.motorola.funlight;

public class FunLight {
	public static Region getRegion(int id) {
		return new Region();
	}

	public static void releaseControl() {
	}
}
