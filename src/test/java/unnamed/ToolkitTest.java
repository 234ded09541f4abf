/*
 * Drives the UI toolkit through the emulated device: theme cycling, the color form and picker,
 * text editing with masked passwords, profile add, export and import, list wrap, key remap, the
 * jump screen, and the screen stack with menus, transitions, rotation, overlay and idle shutdown.
 * Tests run in name order because they share static settings and the canvas's screen stack. Most
 * expect to start from the home menu at depth 0, as the test before leaves it. The last one by
 * name shuts the canvas down.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ismyway.anyview.Anyview;

/** Issues 3 and 4: the mended slips, jobs 7, 15, 22 and 25, and the list, menu, key and jump rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolkitTest {
	@BeforeClass
	public static void start() {
		Device.start();
	}

	/**
	 * Reads a named field of the top screen; used on the Color setup form.
	 */
	private static TextInputItem field(String name) {
		return (TextInputItem) Device.get(Device.top(), name);
	}

	/**
	 * Reads canvas state such as transitionImage and running by field name.
	 */
	private static Object canvas(String name) {
		return Device.get(Device.canvas, name);
	}

	@Test
	public void changeThemeShowsNextThemeAndKeepsIt() throws Exception {
		String[] names = Painter.themeNames;
		// Wraps to the first theme: with three names and the current one at index 2, (2+1)%3 is 0;
		// a name not in the list gives indexOf -1 and also index 0.
		String next = names[(java.util.Arrays.asList(names).indexOf(AppSettings.themeName) + 1) % names.length];
		Device.fire(Lang.get("Change Theme"));
		assertEquals(next, AppSettings.themeName);
		assertEquals(Theme.load(next)[0], Painter.backgroundColor);
		assertEquals(Theme.load(next)[1], Painter.textColor);
		// Restart shows that the chosen theme was stored.
		Device.restart();
		assertEquals(next, AppSettings.themeName);
	}

	@Test
	public void colorSetupPicksStoresAllOrNoneAndCloseKeepsOld() {
		int fg = AppSettings.fontColor1;
		Device.choose("Setup", "Color");
		assertEquals(ImageUtil.toHexString(AppSettings.backgroundColor), field("backgroundField").text);
		// Moves down at most 20 times until Background Color is selected; the bound keeps the loop
		// finite.
		for (int i = 0; i < 20 && !Lang.get("Background Color").equals(Device.top().getSelectedItem().action); i++)
			Device.key(Device.DOWN);
		Device.key(Device.FIRE);
		assertTrue(Device.top() instanceof ColorPicker);
		// One RIGHT step in the picker then OK puts 0x333333 into the form field only; the setting
		// stays unchanged until the form's OK.
		Device.key(Device.RIGHT);
		Device.command("OK");
		assertEquals(ImageUtil.toHexString(0x333333), field("backgroundField").text);
		assertEquals(ImageUtil.toHexString(fg), field("foregroundField").text);
		assertNotEquals(0x333333, AppSettings.backgroundColor);
		field("underlineField").text = "123456";
		Device.command("OK");
		assertEquals(0x333333, AppSettings.backgroundColor);
		assertEquals(0x123456, AppSettings.underlineColor);
		// Depth 0 means the form closed back to home.
		assertEquals(0, Device.depth());
		Device.choose("Setup", "Color");
		field("foregroundField").text = "ABCDEF";
		// Close drops the edited foreground.
		Device.command("Close");
		Device.choose("Setup", "Color");
		field("foregroundField").text = "ABCDEF";
		// One invalid field makes OK store nothing, not even the valid foreground, and shows an
		// Error screen; FIRE dismisses it and Close leaves the form.
		field("underlineField").text = "xyz";
		Device.command("OK");
		assertEquals(fg, AppSettings.fontColor1);
		assertEquals(0x123456, AppSettings.underlineColor);
		assertEquals(Lang.get("Error"), Device.get(Device.top(), "title"));
		Device.key(Device.FIRE);
		Device.command("Close");
	}

	@Test
	public void editFieldOkPutsTextCancelKeepsItAndMasksPasswords() {
		Device.choose("Setup", "Color");
		TextInputItem f = field("foregroundField");
		for (String label : new String[] { "OK", "Cancel" }) {
			// Firing the field opens a TextEditor; each pass types its label and sends a command
			// with that label, so after OK then Cancel the text is "OK".
			Device.fire(f.text);
			Device.waitFor(() -> DeviceBacklight.getDisplay().getCurrent() instanceof TextEditor);
			TextEditor ed = (TextEditor) DeviceBacklight.getDisplay().getCurrent();
			assertEquals(f.text, ed.getString());
			ed.setString(label);
			ed.commandAction(new Command(Lang.get(label), Command.OK, 1), ed);
			Device.waitFor(() -> DeviceBacklight.getDisplay().getCurrent() == Device.canvas);
		}
		assertEquals("OK", f.text);
		Device.command("Close");
		// A numeric password field holding "12" paints the same pixels as a plain field showing
		// "**".
		assertArrayEquals(shot(new TextInputItem(4, "**")), shot(new TextInputItem(4, "12", TextField.PASSWORD | TextField.NUMERIC)));
	}

	private static int[] shot(TextInputItem item) {
		Image i = Image.createImage(60, 20);
		// The image is 60x20, so 1200 pixels are compared.
		item.layout(new int[] { 0, 0, 60, 0 }, 60);
		item.paintItem(i.getGraphics(), 0, 0);
		int[] px = new int[1200];
		i.getRGB(px, 0, 60, 0, 0, 60, 20);
		return px;
	}

	@Test
	public void mendedSlipsAddedProfileAndImportKeepEveryProfile() throws Exception {
		String[] names = { AppSettings.getProfileNames()[0], "Night" };
		int color = AppSettings.fontColor1;
		// The added profile becomes current (index 1) and survives restart; XOR with 0xff makes
		// its color differ from profile 0.
		AppSettings.addProfile("Night");
		AppSettings.fontColor1 = color ^ 0xff;
		Device.restart();
		assertEquals(1, AppSettings.configureIndex);
		assertArrayEquals(names, AppSettings.getProfileNames());
		AppSettings.loadProfile(0);
		assertEquals(color, AppSettings.fontColor1);
		Device.file("e/tk").mkdirs();
		AppSettings.anyviewRoot = "/e/tk/";
		Device.choose("Setup", "Export");
		Device.key(Device.FIRE);
		assertTrue(Device.file("e/tk/anyview.config").exists());
		// A profile added after export is gone after import, since import brings back the exported
		// list and colors.
		AppSettings.addProfile("X");
		Device.choose("Setup", "Import");
		Device.key(Device.FIRE);
		assertArrayEquals(names, AppSettings.getProfileNames());
		assertEquals(color, AppSettings.fontColor1);
		AppSettings.loadProfile(1);
		assertEquals(color ^ 0xff, AppSettings.fontColor1);
		// Importing a file that holds only an older version line leaves the profiles and the
		// program version unchanged.
		Device.write("e/tk/anyview.config", "anyviewVersion = 3.1.0\n".getBytes());
		Device.choose("Setup", "Import");
		Device.key(Device.FIRE);
		assertArrayEquals(names, AppSettings.getProfileNames());
		assertEquals("3.2.28", AppSettings.version);
	}

	@Test
	public void rulesListWrapKeyRemapAndJumpDigits() {
		Screen home = Device.top();
		int n = ((Vector) Device.get(home, "selectables")).size();
		home.selectItem(0);
		AppSettings.listRecycle = false;
		// Without recycle, UP at the first item stays there.
		Device.key(Device.UP);
		assertEquals(0, home.selectedIndex);
		AppSettings.listRecycle = true;
		// UP wraps to the last item; -10 is not yet mapped, so the selection stays at n-1.
		Device.key(Device.UP, -10);
		assertEquals(n - 1, home.selectedIndex);
		int up = AppSettings.VKEY_UP;
		// Once VKEY_UP is -10, that key moves up one, to n-2.
		AppSettings.VKEY_UP = -10;
		assertEquals(-10, KeyMapper.map(-10));
		Device.key(-10);
		assertEquals(n - 2, home.selectedIndex);
		AppSettings.VKEY_UP = up;

		boolean widgets = Anyview.useWidgets;
		Anyview.useWidgets = false;
		String[] got = new String[1];
		// The parent screen records the label it is handed; the moves, the digits and FIRE must
		// give it "1429".
		Device.canvas.pushScreen(new JumpScreen(new Screen() {
			public void onMenuAction(CommandSource s, Command c, Object[] a) {
				got[0] = c.getLabel();
			}
		}, new int[] { 9, 0 }));
		Device.key(Device.LEFT, Device.DOWN, Device.RIGHT, Device.UP, Device.RIGHT, Device.UP, '4', '2', Device.FIRE);
		assertEquals("1429", got[0]);
		Device.command("Close");
		Anyview.useWidgets = widgets;
	}

	@Test
	public void screenStackMenusTransitionRotationOverlayAndIdleShutdown() {
		Screen home = Device.top();
		// LSOFT opens the menu and Setup a submenu, giving depth 2; one RSOFT shows an AlertScreen
		// and a second returns to depth 0.
		Device.key(Device.LSOFT);
		Device.fire(Lang.get("Setup"));
		assertEquals(2, Device.depth());
		Device.key(Device.RSOFT);
		assertTrue(Device.top() instanceof AlertScreen);
		Device.key(Device.RSOFT);
		assertEquals(0, Device.depth());
		Device.choose("Setup", "Color");
		assertEquals(1, Device.depth());
		assertNull(canvas("transitionImage"));
		Device.command("Close");
		AppSettings.enableAnimate = true;
		// With animation on, a menu action starts a transition image, which the canvas clears when
		// the animation ends.
		home.onMenuAction(null, new Command(Lang.get("Color"), Command.OK, 1), null);
		assertNotNull(canvas("transitionImage"));
		Device.waitFor(() -> canvas("transitionImage") == null);
		Device.command("Close");
		AppSettings.enableAnimate = false;

		// Rotations 3 and 1 both swap the sides to 220x176.
		for (int r : new int[] { 3, 1 }) {
			AppSettings.rotateScreen = r;
			assertEquals(220, Device.canvas.getWidth());
			assertEquals(176, Device.canvas.getHeight());
		}
		home.doLayout();
		// Under rotation a tap at (10,20) opens one screen.
		Device.tap(10, 20);
		assertEquals(1, Device.depth());
		Device.key(Device.RSOFT);
		AppSettings.rotateScreen = 0;
		home.doLayout();

		// While the overlay is active, LSOFT opens no menu.
		MainCanvas.setOverlayActive(true);
		Device.key(Device.LSOFT);
		assertEquals(0, Device.depth());
		MainCanvas.setOverlayActive(false);

		// A shutdown time of 1 stops the canvas loop and clears its static instance.
		AppSettings.shutDownTime = 1;
		Device.waitFor(() -> !(Boolean) canvas("running"));
		assertNull(Device.get(MainCanvas.class, "instance"));
	}
}
