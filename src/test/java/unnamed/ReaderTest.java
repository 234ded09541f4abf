/*
 * Drives the menus of the shared device to check the setup forms, key remapping, help in both
 * languages, the About figures, the user ID prompt and the text reader. Each test starts from the
 * fresh MenuScreen that home() sets, since earlier tests may leave other screens on top. Static
 * AppSettings fields a test changes are put back in finally blocks, because one JVM and one set of
 * settings serve every test. Screen text is read through Device.text and private fields through
 * reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.stream.IntStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.ismyway.anyview.Anyview;

/** Jobs 6, 8, 12, 13, 18 and 20: setup forms, key map, help, about, user ID, reading text. */
public class ReaderTest {
	@Before
	public void home() {
		// Clearing lastOpenDir and setting a new MenuScreen gives each test the same starting
		// menu.
		Device.start();
		AppSettings.lastOpenDir = "";
		MainCanvas.setDisplay(Device.canvas);
		Device.canvas.setScreen(new MenuScreen());
		Device.idle();
	}

	/**
	 * Reads a named private input field of a form so a test can type into it directly.
	 */
	private static TextInputItem field(Screen s, String name) {
		return (TextInputItem) Device.get(s, name);
	}

	private static PageEditor openEditor() {
		Device.choose("Text Editor");
		// The editor is a separate Displayable, so the test waits until the Display switches to
		// it.
		Display d = DeviceBacklight.getDisplay();
		Device.waitFor(() -> d.getCurrent() instanceof PageEditor);
		return (PageEditor) d.getCurrent();
	}

	private static void run(PageEditor ed, String command) {
		// Fires an editor command by its translated label, as the phone's command menu would.
		ed.commandAction(new Command(Lang.get(command), Command.OK, 1), ed);
	}

	@Test
	public void setupFormsShowValuesStoreOnOkAndRefuseBadValuesStoringNothing() {
		int history = AppSettings.showHistory, lineSpacing = AppSettings.linePadding, step = AppSettings.imageMoveStep;
		boolean recycle = AppSettings.listRecycle, light = AppSettings.flashBackLight;
		Device.choose("Setup", "Preference");
		Screen s = Device.top();
		// The last form row shows the current history count.
		assertTrue(Device.text(s).endsWith(Lang.get("History Items") + "|" + history));
		// Entering the opposite 0 or 1 flips listRecycle, and the history count goes up by 2.
		field(s, "recycleField").text = recycle ? "0" : "1";
		field(s, "historyField").text = "" + (history + 2);
		Device.command("OK");
		assertEquals(history + 2, AppSettings.showHistory);
		assertEquals(!recycle, AppSettings.listRecycle);
		assertTrue(Device.top() instanceof MenuScreen);

		Device.choose("Setup", "Reader");
		s = Device.top();
		assertTrue(Device.text(s).contains(Lang.get("Line Spacing") + "|" + lineSpacing));
		field(s, "linePaddingField").text = "" + (lineSpacing + 3);
		// A non-number such as x1 makes OK show a bad-value notice and store nothing from the
		// form, not even the valid line spacing.
		field(s, "noBrField").text = "x1";
		Device.command("OK");
		assertTrue(Device.text(Device.top()).contains(Lang.get("Bad value") + ": \"x1\""));
		assertEquals(lineSpacing, AppSettings.linePadding);
		// FIRE dismisses the notice and returns to the same form object.
		Device.key(Device.FIRE);
		assertSame(s, Device.top());
		Device.command("Close");

		Device.choose("Setup", "System");
		s = Device.top();
		assertTrue(Device.text(s).contains(Lang.get("Image Move Step") + "|" + step));
		field(s, "moveStepField").text = "" + (step + 5);
		// Only 0 and 1 are taken for the back light, so 2 is refused and the move step stays
		// unchanged too.
		field(s, "backLightField").text = "2";
		Device.command("OK");
		assertTrue(Device.text(Device.top()).contains(Lang.get("Bad value") + ": \"2\""));
		assertEquals(step, AppSettings.imageMoveStep);
		assertEquals(light, AppSettings.flashBackLight);
		Device.key(Device.FIRE);
		field(s, "backLightField").text = light ? "1" : "0";
		field(s, "rotateField").text = "1";
		Device.command("OK");
		// With rotation on, the screen width becomes the 220-pixel height.
		assertEquals(220, Device.top().width);
		AppSettings.rotateScreen = 0;
		AppSettings.imageMoveStep = step;
		AppSettings.showHistory = history;
		AppSettings.listRecycle = recycle;
	}

	@Test
	public void keyMapStoresNextRawKeyAndScreensObeyIt() {
		try {
			Device.choose("Setup", "Key Map");
			Device.fire("UP");
			// The next raw key pressed, 113, is stored as the UP key and shown in the list.
			Device.key(113);
			assertEquals(113, AppSettings.VKEY_UP);
			assertTrue(Device.text(Device.top()).contains("UP: 113"));
			Device.command("Close");
			Screen home = Device.top();
			BaseItem first = home.getSelectedItem();
			// DOWN moves off the first item and key 113 now acts as UP, bringing it back.
			Device.key(Device.DOWN);
			assertNotSame(first, home.getSelectedItem());
			Device.key(113);
			assertSame(first, home.getSelectedItem());
		} finally {
			// -1 matches Device.UP, the UP code the other tests rely on.
			AppSettings.VKEY_UP = -1;
		}
	}

	@Test
	public void helpShowsTextOfCurrentLanguageAndScrolls() {
		HelpViewer v = HelpViewer.getInstance();
		Device.choose("Help");
		assertSame(v, Device.top());
		// The Chinese help text is shown in the default language.
		assertTrue(Device.get(v, "lines").toString().contains("阅读器帮助"));
		Device.key(Device.DOWN);
		assertEquals(1, Device.get(v, "topLine"));
		MainCanvas.lastActionTime = 0;
		// Dragging up by 120 pixels scrolls more than three lines.
		Device.canvas.pointerPressed(80, 180);
		Device.canvas.pointerDragged(80, 60);
		Device.canvas.pointerReleased(80, 60);
		assertTrue((Integer) Device.get(v, "topLine") > 3);
		Device.key(Device.RSOFT);
		Device.choose("Language", "English");
		Device.fire(Lang.get("get help"));
		assertSame(v, Device.top());
		assertTrue(Device.get(v, "lines").toString().contains("Reader Help"));
		Device.key(Device.RSOFT);
		// Switching back leaves zh.rc as the language for later tests.
		Device.choose("Language", "Chinese");
		assertEquals("zh.rc", AppSettings.language);
	}

	@Test
	public void aboutShowsVersionAndReadingFigures() throws Exception {
		AppSettings.totalUsedTimes = 42;
		AppSettings.totalReadBooks = 7;
		AppSettings.totalReadCharacter = 5;
		Device.choose("Help");
		Device.key(Device.RSOFT);
		Device.write("e/reader/a.txt", "abc".getBytes());
		assertTrue(HistoryScreen.openEntry(new RecentEntry("/e/reader/a.txt", false)));
		Device.choose("Close");
		Device.choose("About");
		String t = Device.text(Device.top());
		assertTrue(t.startsWith(Lang.get("About") + "|" + AppSettings.version));
		assertTrue(t.contains(Lang.get("Times Started") + ": 42"));
		// Opening a.txt adds one book, 7 + 1 = 8, and its three characters, 5 + 3 = 8, while times
		// started stays 42.
		assertTrue(t.contains(Lang.get("Books Read") + ": 8"));
		assertTrue(t.contains(Lang.get("Characters Read") + ": 8"));
		Device.key(Device.RSOFT);
		assertTrue(Device.top() instanceof MenuScreen);
	}

	@Test
	public void readerSettingsShapeLinesAndColourUnderlinesAndPercent() throws Exception {
		boolean blank = AppSettings.deleteBlankLine, noBr = AppSettings.noBr, smart = AppSettings.smartLine,
				under = AppSettings.showUnderline, dot = AppSettings.underlineDot;
		int line = AppSettings.underlineColor, percent = AppSettings.indicatorColor;
		// ab, cd, a line led by an ideographic space, a blank line of one space and gh; the first
		// break is CRLF.
		Device.write("e/reader/p.txt", "ab\r\ncd\n\u3000ef\n \ngh".getBytes("UTF-8"));
		// deleteBlankLine is on for odd i, noBr from 2 and smartLine from 4; e.g. i 2 joins every
		// line with a space, the blank line adding a second one, while i 4 joins ab and cd but
		// keeps breaks before the ideographic-space line and around the blank one.
		String[] want = { "[ab, cd, \u3000ef,  , gh]", "[ab, cd, \u3000ef, gh]", "[ab cd \u3000ef  gh]",
				"[ab cd \u3000ef gh]", "[ab cd, \u3000ef,  , gh]", "[ab cd, \u3000ef, gh]" };
		HelpViewer v = HelpViewer.getInstance();
		try {
			for (int i = 0; i < 6; i++) {
				AppSettings.deleteBlankLine = i % 2 == 1;
				AppSettings.noBr = i > 1;
				AppSettings.smartLine = i > 3;
				assertTrue(HistoryScreen.openEntry(new RecentEntry("/e/reader/p.txt", false)));
				assertEquals(want[i], Device.get(v, "lines").toString());
			}
			AppSettings.underlineColor = 0x123456;
			AppSettings.indicatorColor = 0x654321;
			AppSettings.underlineDot = false;
			// Solid underlines must cover more than two view widths of pixels, and dots fewer than
			// three quarters of that.
			int solid = pixels(v, 0x123456);
			AppSettings.underlineDot = true;
			int dotted = pixels(v, 0x123456);
			assertTrue(solid > 2 * v.viewWidth && dotted > 0 && dotted < solid * 3 / 4);
			// With underlines off no underline pixel remains, yet the percent indicator colour
			// still shows.
			AppSettings.showUnderline = false;
			assertEquals(0, pixels(v, 0x123456));
			assertTrue(pixels(v, 0x654321) > 0);
		} finally {
			AppSettings.deleteBlankLine = blank;
			AppSettings.noBr = noBr;
			AppSettings.smartLine = smart;
			AppSettings.showUnderline = under;
			AppSettings.underlineDot = dot;
			AppSettings.underlineColor = line;
			AppSettings.indicatorColor = percent;
		}
	}

	/** Pixels of the colour rgb in the screen s painted. */
	private static int pixels(Screen s, int rgb) {
		// Alpha is dropped before comparing, so only the RGB must match.
		int w = Device.canvas.getWidth(), h = Device.canvas.getHeight();
		Image im = Image.createImage(w, h);
		s.paint(im.getGraphics());
		int[] p = new int[w * h];
		im.getRGB(p, 0, w, 0, 0, w, h);
		return (int) IntStream.of(p).filter(c -> (c & 0xffffff) == rgb).count();
	}

	@Test
	public void anyviewIdPromptStoresIdAndGoesFromHome() {
		try {
			// cmcc on with an empty ID makes the refreshed home menu offer the ID prompt.
			AppSettings.cmcc = true;
			AppSettings.anyviewid = "";
			MenuScreen home = (MenuScreen) Device.top();
			home.refresh();
			Device.fire("用户统计");
			Screen s = Device.top();
			assertTrue(s instanceof AnyviewIdScreen);
			field(s, "idField").text = "av42";
			Device.command("OK");
			assertEquals("av42", AppSettings.anyviewid);
			assertSame(home, Device.top());
			// Once an ID is stored, the prompt entry is gone from home.
			assertFalse(Device.text(home).contains("用户统计"));
		} finally {
			AppSettings.cmcc = false;
			AppSettings.anyviewid = "";
		}
	}

	@Test
	public void textFileWrapsScrollsJumpsAndEditsIntoScreenNotesAndSms() throws Exception {
		boolean widgets = Anyview.useWidgets;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 100; i++)
			b.append("line ").append(i).append(" of a book long enough to wrap on the screen\n");
		Device.write("e/reader/book.txt", b.toString().getBytes("UTF-8"));
		try {
			assertTrue(HistoryScreen.openEntry(new RecentEntry("/e/reader/book.txt", false)));
			HelpViewer v = HelpViewer.getInstance();
			assertSame(v, Device.top());
			Vector lines = (Vector) Device.get(v, "lines");
			assertTrue(lines.size() > 100 && lines.get(0).toString().startsWith("line 0 "));
			assertFalse(lines.get(1).toString().startsWith("line 1 "));
			Device.key(Device.DOWN);
			assertEquals(1, Device.get(v, "topLine"));

			Anyview.useWidgets = false;
			Device.choose("Jump");
			assertTrue(Device.top() instanceof JumpScreen);
			// Without widgets the jump screen takes typed digits; 5000 puts the top line at half
			// the lines.
			Device.key('5', '0', '0', '0', Device.FIRE);
			assertSame(v, Device.top());
			assertEquals(lines.size() / 2, Device.get(v, "topLine"));
			Anyview.useWidgets = true;
			Device.choose("Jump");
			JumpScreen j = (JumpScreen) Device.top();
			// Taps a quarter of the way along the slider track, which starts 6 pixels inside the
			// slider and is 12 narrower, giving about 25 percent; RIGHT then adds 1.
			Device.tap(j.left + j.slider.left + 6 + (j.slider.width - 12) / 4, j.top + j.slider.top + 10);
			assertTrue(Math.abs(j.slider.value - 25) <= 1);
			int percent = j.slider.value + 1;
			Device.key(Device.RIGHT);
			Device.command("Jump");
			// Jumping to p percent sets topLine to lines * p / 100 with integer division.
			assertEquals(lines.size() * percent / 100, Device.get(v, "topLine"));

			int top = (Integer) Device.get(v, "topLine");
			Object line = lines.get(top);
			PageEditor ed = openEditor();
			// The editor starts with the top line and the ones after it, joined by newlines.
			assertTrue(ed.getString().startsWith(line + "\n" + lines.get(top + 1)));
			ed.setString("EDITED");
			// Cancel returns to the canvas leaving the line as it was; OK below writes the edited
			// text in its place.
			run(ed, "Cancel");
			Device.waitFor(() -> DeviceBacklight.getDisplay().getCurrent() == Device.canvas);
			assertEquals(line, lines.get(top));
			ed = openEditor();
			ed.setString("EDITED");
			run(ed, "OK");
			Device.waitFor(() -> DeviceBacklight.getDisplay().getCurrent() == Device.canvas);
			assertSame(v, Device.top());
			assertEquals("EDITED", lines.get(top));

			AppSettings.anyviewRoot = "/e/reader/";
			// Clearing notesPath and deleting the notes file under anyviewRoot makes the first
			// save create it.
			AppState.notesPath = null;
			File notes = Device.file("e/reader/" + ImageUtil.noteFileName() + ".txt");
			notes.delete();
			PageEditor ed2 = openEditor();
			for (int n = 1; n <= 2; n++) {
				run(ed2, "Estreat");
				int count = n;
				// Splitting with limit -1 yields count + 1 parts when EDITED appears count times,
				// so the loop waits for each save to land.
				Device.waitFor(() -> new String(read(notes)).split("EDITED", -1).length == count + 1);
			}
			String text = new String(read(notes), "UTF-8");
			// The notes file starts with exactly one byte order mark though it was written twice.
			assertTrue(text.startsWith("\uFEFF") && text.lastIndexOf('\uFEFF') == 0);

			File log = new File("target/reader-sms.log").getAbsoluteFile();
			log.delete();
			// The sms.log property names the file where a sent message is recorded.
			System.setProperty("sms.log", log.getPath());
			run(ed2, "Send SMS");
			Screen sms = Device.top();
			assertTrue(sms instanceof SmsScreen);
			// Sending with no number shows an error and writes no log.
			Device.command("Send");
			assertTrue(Device.text(Device.top()).startsWith(Lang.get("Error")));
			assertFalse(log.exists());
			Device.key(Device.FIRE);
			field(sms, "number").text = "5551234";
			Device.command("Send");
			// The log holds the number, a tab and the text with its newline written as backslash
			// n; afterwards the editor is current again.
			assertTrue(new String(read(log), "UTF-8").startsWith("5551234\tEDITED\\n"));
			Device.waitFor(() -> DeviceBacklight.getDisplay().getCurrent() == ed2);
		} finally {
			Anyview.useWidgets = widgets;
			AppSettings.anyviewRoot = "";
		}
	}

	/**
	 * A missing file reads as empty, so the waits above keep polling until it is written.
	 */
	private static byte[] read(File f) {
		try {
			return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
