package com.ismyway.anyview;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AppSettings;
import unnamed.DeviceBacklight;
import unnamed.History;
import unnamed.MainCanvas;
import unnamed.MenuScreen;
import unnamed.Painter;
import unnamed.PasswordScreen;

/**
 * The MIDlet: loads the settings and the current profile, applies the theme, sizes the canvas and
 * shows the password gate or the home screen.
 */
public final class Anyview extends MIDlet {

	public static boolean pointerSupported = false;
	public static boolean useWidgets = false;
	public static String notice = "提示：左软键打开菜单，右软键返回";

	private static Anyview instance = null;
	private static MainCanvas canvas = null;

	protected final void startApp() {
		// startApp runs again after a pause; the program is already set up then
		if (instance != null) {
			return;
		}
		instance = this;
		DeviceBacklight.init(this);
		AppSettings.loadSettings();
		AppSettings.loadProfile(AppSettings.configureIndex, false);
		Painter.applyTheme(AppSettings.themeName);

		// A throwaway full-screen canvas measures the usable screen, so MainCanvas's sizes are set
		// before getInstance is called.
		Canvas probe = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		probe.setFullScreenMode(true);
		MainCanvas.screenWidth = probe.getWidth();
		MainCanvas.screenHeight = probe.getHeight();
		canvas = MainCanvas.getInstance();
		useWidgets = pointerSupported;

		// Any non-empty password shows the gate first; only without one does the home screen
		// appear and reopen the last recent book.
		if (!"".equals(AppSettings.accessPassword)) {
			DeviceBacklight.getDisplay().setCurrent(new PasswordScreen());
		} else {
			MenuScreen home = new MenuScreen();
			canvas.setScreen(home);
			canvas.resume();
			home.openLastRecent();
		}
	}

	/**
	 * Settings and history are written on every pause, not only on exit.
	 */
	protected final void pauseApp() {
		save();
	}

	protected final void destroyApp(boolean unconditional) {
		save();
	}

	private static void save() {
		AppSettings.saveSettings();
		History.getInstance().pause();
	}

	/**
	 * The one way out: saves settings and history, stops the canvas and ends the MIDlet.
	 */
	public static void quit() {
		save();
		// Saving comes before the canvas stops and the MIDlet ends.
		canvas.shutdown();
		instance.notifyDestroyed();
	}
}
