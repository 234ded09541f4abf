/*
 * Checks start-up on the emulator: after Device.start the canvas shows a home menu carrying the
 * version, the DarkRed theme and a 176x220 screen. An access password puts a PasswordScreen in
 * front, which clears each wrong entry and counts down before letting the program go on. The
 * backlight helper picks a platform id from the microedition.platform property. All tests share
 * static settings, so each one restores what it changes and restarts before it ends.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 2 and 24: start, password gate, backlight. */
public class StartTest {
	@BeforeClass
	public static void start() {
		Device.start();
	}

	@Test
	public void startShowsHomeScreenWithThemeAndVersion() {
		// The canvas itself is current, so no password gate stands in front at start.
		assertSame(Device.canvas, DeviceBacklight.getDisplay().getCurrent());
		Screen home = Device.top();
		assertTrue(home instanceof MenuScreen);
		// The home screen's text holds the version followed by "|".
		assertTrue(Device.text(home).contains(AppSettings.version + "|"));
		assertEquals("jar://DarkRed.png", AppSettings.themeName);
		assertArrayEquals(Theme.load("jar://DarkRed.png"), Theme.colorScheme);
		assertEquals(Theme.colorScheme[1], Painter.textColor);
		assertEquals(176, MainCanvas.screenWidth);
		assertEquals(220, MainCanvas.screenHeight);
	}

	@Test
	public void passwordGateCountsMissesThenOpensHomeOrLeavesOnlyExit() throws Exception {
		AppSettings.accessPassword = "2580";
		AppSettings.openLastFile = true;
		// A one-byte file recorded in history, together with openLastFile, sets up the path taken
		// once the right password is entered.
		Device.write("e/last.txt", new byte[1]);
		History.getInstance().add("/e/last.txt", false);
		// Restart rereads the settings, so the gate comes up first.
		Device.restart();
		Displayable gate = DeviceBacklight.getDisplay().getCurrent();
		assertTrue(gate instanceof PasswordScreen);
		javax.microedition.lcdui.TextField field = (javax.microedition.lcdui.TextField) Device.get(gate, "passwordField");
		Command ok = (Command) Device.get(gate, "okCommand");
		field.setString("1111");
		((PasswordScreen) gate).commandAction(ok, gate);
		// A miss clears the field; the bracketed count drops by one per miss, so one miss from a
		// fresh gate shows (2) and three show (0).
		assertEquals("", field.getString());
		assertTrue(((javax.microedition.lcdui.StringItem) Device.get(gate, "messageItem")).getText().endsWith("(2)"));
		field.setString("2580");
		((PasswordScreen) gate).commandAction(ok, gate);
		// The gate hands over to the canvas asynchronously, so the test polls until it is current.
		Device.waitFor(() -> DeviceBacklight.getDisplay().getCurrent() == Device.canvas);
		assertSame(HelpViewer.getInstance(), Device.top());
		// Cleared so the next restart reaches the gate without the last-file set-up.
		AppSettings.openLastFile = false;

		Device.restart();
		PasswordScreen again = (PasswordScreen) DeviceBacklight.getDisplay().getCurrent();
		for (int i = 0; i < 3; i++)
			again.commandAction((Command) Device.get(again, "okCommand"), again);
		assertTrue(((javax.microedition.lcdui.StringItem) Device.get(again, "messageItem")).getText().endsWith("(0)"));
		// getCommands is not public, so it is read by reflection; after three misses only one
		// command is left.
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		assertEquals(1, ((java.util.Vector) commands.invoke(again)).size());
		// Clearing the password and restarting leaves the home screen for later tests.
		AppSettings.accessPassword = "";
		Device.restart();
	}

	@Test
	public void backlightFindsPlatformFromPropertiesAndClasses() {
		// the emulator is no vendor's phone, and the vendor light classes are absent at run time
		assertEquals(10, DeviceBacklight.platformId);
		assertFalse(DeviceBacklight.isDeviceControlAvailable());
		assertTrue(DeviceBacklight.lightEnabled);
		String platform = System.getProperty("microedition.platform");
		try {
			// A Sony Ericsson platform string makes init choose id 1 and set sonyModel.
			System.setProperty("microedition.platform", "SonyEricssonK750i/R1");
			DeviceBacklight.init(Device.midlet);
			assertEquals(1, DeviceBacklight.platformId);
			assertTrue(DeviceBacklight.sonyModel);
			// without DeviceControl a Sony phone flashes through the display, which must not throw
			DeviceBacklight.flashBacklight(100, 25);
		} finally {
			System.setProperty("microedition.platform", platform);
			// sonyModel is cleared by hand before init runs again, so later tests see the
			// emulator's platform.
			DeviceBacklight.platformId = 10;
			DeviceBacklight.sonyModel = false;
			DeviceBacklight.init(Device.midlet);
		}
	}
}
