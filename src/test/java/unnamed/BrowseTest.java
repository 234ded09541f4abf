/*
 * Drives the app through the Device harness. Each test writes files under simulated roots, puts a
 * screen up, then fires labels, presses keys or runs commands, and checks the items of the top
 * screen joined with "|" by Device.text. AppSettings and History are static and shared across
 * tests, so several tests put showHistory and the other flags they touch back when they end. The
 * helpers home(), open() and search() build a new home screen from the current settings before
 * choosing an entry.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ismyway.anyview.Anyview;

/** Jobs 3, 4, 5, 11, 16 and 21: home list, open files, history, search, system folder, preview. */
public class BrowseTest {
	@BeforeClass
	public static void start() {
		Device.start();
	}

	@Test
	public void homeListShowsHintsHistoryThemeThanksTipAndNotice() throws Exception {
		// Empty paths make the home list show the first-run entries (First, System Path), and the
		// restart rebuilds it from that state.
		AppSettings.lastOpenDir = AppSettings.anyviewRoot = "";
		history().removeAllElements();
		Device.restart();
		String zh = resource("/zh.rc"), tips = resource("/dictum.rc"), s = shown();
		assertTrue(s.contains(Lang.get("First")) && s.contains(Lang.get("System Path")) && s.contains(Lang.get("Change Theme")));
		assertTrue(s.endsWith("|" + Anyview.notice));
		String[] labels = s.split("\\|");
		int thanks = 0, tip = 0;
		// Index 0 is the title, so it is skipped. A label found in the tips file counts as a tip.
		// A non-empty label found in neither the tips nor the Chinese language file, and other
		// than the notice, counts as the thanks line. Exactly one of each is expected.
		for (int i = 1; i < labels.length; i++) {
			String l = labels[i];
			boolean t = tips.contains("= " + l + "\n");
			tip += t ? 1 : 0;
			thanks += !t && !l.isEmpty() && !zh.contains("= " + l + "\n") && !l.equals(Anyview.notice) ? 1 : 0;
		}
		assertEquals(1, thanks);
		assertEquals(1, tip);
		for (int i = 1; i <= 4; i++)
			History.getInstance().add("/e/h" + i + ".txt", false);
		// With showHistory at 2, only the two newest entries, h4 and h3, are listed, followed by
		// More.
		AppSettings.showHistory = 2;
		AppSettings.lastOpenDir = AppSettings.anyviewRoot = "/e/";
		Device.top().refresh();
		s = shown();
		assertFalse(s.contains(Lang.get("First")) || s.contains(Lang.get("System Path")));
		assertTrue(s.contains(Lang.get("History") + "|h4.txt|h3.txt|" + Lang.get("More") + "|"));
		Device.fire(Lang.get("More"));
		assertTrue(Device.top() instanceof HistoryScreen);
		// With four entries and showHistory at 4 every entry fits, so More must be gone, and under
		// en.rc the notice must not show.
		AppSettings.showHistory = 4;
		AppSettings.language = "en.rc";
		assertFalse(Device.text(home()).contains(Lang.get("More")) || shown().contains(Anyview.notice));
		AppSettings.language = "zh.rc";
		AppSettings.showHistory = 3;
	}

	@Test
	public void openListsRootsFoldersThenFilesAndOpensFolderZipImageAndText() throws Exception {
		Device.write("e/op/sub/x.txt", new byte[1]);
		Device.write("e/op/b.txt", "hello book".getBytes());
		Device.write("e/op/a.png", png());
		Device.write("e/op/.h.txt", new byte[1]);
		Device.write("e/op/z.zip", zip("zipped text"));
		open("");
		// The title "/" followed by exactly the two roots, c/ and e/.
		assertTrue(shown().matches("/(\\|[ce]/){2}"));
		Device.fire("e/");
		Device.fire("op/");
		// After the title comes "..", then the folders, then the files; the hidden .h.txt is left
		// out by default.
		assertTrue(shown().matches("/e/op/\\|\\.\\.\\|sub/(\\|[abz]\\.\\w+){3}"));
		Device.key(Device.DOWN);
		assertSame(AppContext.folderIcon, Device.get(Device.top().getSelectedItem(), "icon"));
		Device.fire("z.zip");
		// A zip opens as a folder whose path ends in "#".
		assertEquals("/e/op/z.zip#|..|in.txt", shown());
		Device.fire("in.txt");
		assertTrue(lines().contains("zipped text"));
		Device.write("e/op/y.zip", zip("other"));
		// A zip path can also be given directly as lastOpenDir.
		open("/e/op/y.zip#");
		Device.fire("in.txt");
		assertTrue(lines().contains("other"));
		AppSettings.showHiddenFile = true;
		open("/e/op/");
		assertTrue(shown().contains("|.h.txt"));
		AppSettings.showHiddenFile = false;
		open("/e/op/");
		Device.fire("a.png");
		assertTrue(Device.top() instanceof ImageViewer);
		open("/e/op/");
		Device.fire("b.txt");
		assertSame(HelpViewer.getInstance(), Device.top());
		assertTrue(lines().contains("hello book"));
		AppSettings.showHistory = 0;
		home();
		Device.fire(Lang.get("Open"));
		assertTrue(shown().startsWith("/e/op/|..|sub/"));
		AppSettings.showHistory = 3;
	}

	@Test
	public void historyListsNewestFirstOpensEntriesFailsOnMissingAndKeepsOrderAndCap() throws Exception {
		history().removeAllElements();
		Device.write("e/hi/d/c.txt", new byte[1]);
		Device.write("e/hi/a.txt", "alpha".getBytes());
		Device.write("e/hi/b.txt", "beta".getBytes());
		open("/e/hi/");
		Device.fire("d/");
		Device.fire("..");
		Device.fire("a.txt");
		open("/e/hi/");
		Device.fire("b.txt");
		home();
		// The home list shows history newest first, and the folder d/ that was entered is kept as
		// an entry too.
		assertTrue(shown().contains("|b.txt|a.txt|d/|"));
		Device.choose("History");
		assertEquals(Lang.get("History") + "|/e/hi/b.txt|/e/hi/a.txt|/e/hi/d/", shown());
		Device.fire("a.txt");
		assertTrue(lines().contains("alpha"));
		Device.file("e/hi/b.txt").delete();
		AppSettings.showHistory = 1;
		home();
		Device.fire(Lang.get("More"));
		Device.fire("b.txt");
		// b.txt was deleted, so opening it from history ends in an alert saying Failed.
		assertTrue(Device.top() instanceof AlertScreen && shown().endsWith("|" + Lang.get("Failed")));
		AppSettings.showHistory = 3;

		History m = History.getInstance();
		// Entries come back oldest first, at most 20, and adding a path again moves it to the
		// newest end. Worked: the kept order is n7 n8 n9 n11 … n25 n10 a.txt, so e[0] is n7, e[3]
		// is n11 and e[18] is n10. With openLastFile set, the restart then reopens a.txt, the
		// newest entry.
		for (int i = 0; i < 26; i++)
			m.add("/e/n" + i, false);
		m.add("/e/n10", false);
		m.add("/e/hi/a.txt", false);
		RecentEntry[] e = m.getEntries();
		assertEquals(20, e.length);
		assertEquals("/e/n7 /e/n11 /e/n10", e[0].path + " " + e[3].path + " " + e[18].path);
		AppSettings.openLastFile = true;
		Device.restart();
		AppSettings.openLastFile = false;
		assertSame(HelpViewer.getInstance(), Device.top());
		assertEquals("/e/hi/a.txt", HelpViewer.getInstance().path);
	}

	@Test
	public void searchListsNameMatchesInSubfoldersIgnoringCaseOrSaysNotFound() throws Exception {
		Device.write("e/se/Alpha.TXT", "first hit".getBytes());
		Device.write("e/se/sub/xALPy.txt", new byte[1]);
		Device.write("e/se/beta.txt", new byte[1]);
		Device.write("e/se/alps.zip", zip("z"));
		AppSettings.lastOpenDir = "/e/se/";
		String s = search("alP");
		assertTrue(s.contains("|/e/se/Alpha.TXT") && s.contains("|/e/se/sub/xALPy.txt") && !s.contains("beta"));
		Device.fire("Alpha");
		assertEquals("/e/se/Alpha.TXT", HelpViewer.getInstance().path);
		search("alP");
		Device.fire("alps.zip");
		assertEquals("/e/se/alps.zip#|..|in.txt", shown());
		// A name with no match leaves the list empty and ends with the Not Found message.
		assertTrue(search("zzz").endsWith("|" + Lang.get("Not Found")));
	}

	@Test
	public void systemPathBrowsesFoldersAndSelectSetsTheSystemFolder() throws Exception {
		Device.file("e/sysdir").mkdirs();
		AppSettings.anyviewRoot = "";
		AppSettings.lastOpenDir = "/e/";
		home();
		Device.fire(Lang.get("System Path"));
		// The folder browser for the system path puts Select right after the title.
		assertTrue(shown().startsWith("/e/|" + Lang.get("Select") + "|..|"));
		Device.fire("sysdir/");
		Device.fire(Lang.get("Select"));
		assertEquals("/e/sysdir/", AppSettings.anyviewRoot);
		assertTrue(Device.top() instanceof MenuScreen);
		assertFalse(shown().contains(Lang.get("System Path")));
	}

	@Test
	public void previewShowsSelectedFileAndWrapsOverAllowedFilesThenOpens() throws Exception {
		Device.write("e/pv/a.txt", new byte[1]);
		Device.write("e/pv/b.png", png());
		Device.write("e/pv/c.dat", new byte[1]);
		Device.write("e/pv/d.htm", new byte[1]);
		AppSettings.hiddenUnknowFile = false;
		open("/e/pv/");
		assertTrue(shown().contains("|c.dat"));
		// Presses DOWN at most 9 times, so the loop still ends if b.png is never selected.
		for (int i = 0; i < 9 && !"b.png".equals(Device.label(Device.top().getSelectedItem())); i++)
			Device.key(Device.DOWN);
		Device.command("Preview");
		FilePreview preview = (FilePreview) Device.top();
		String seen = preview.item.name;
		for (int i = 0; i < 3; i++) {
			Device.fire(Lang.get("Next"));
			seen += "|" + preview.item.name;
		}
		// Preview visits only a.txt, b.png and d.htm; c.dat is listed but skipped. Either order of
		// a.txt and d.htm is accepted, and the third step wraps back to b.png.
		assertTrue(seen.matches("b.png\\|(a.txt\\|d.htm|d.htm\\|a.txt)\\|b.png"));
		Device.fire(Lang.get("Previous"));
		assertTrue(seen.contains(preview.item.name + "|b.png"));
		Device.fire(Lang.get("Next"));
		Device.command("Open");
		assertEquals("/e/pv/b.png", ((ImageViewer) Device.top()).path);
		PathList list = new PathList();
		for (String n : new String[] { "c.dat", "d.dat", "a.txt", "b.png" })
			list.add("/e/pv/" + n);
		assertEquals("b.png", new FilePreview(Device.top(), list, 2, new String[] { ".png", ".txt" }).item.name);
		// With a null extension list, the item's name is empty.
		assertEquals("", new FilePreview(Device.top(), list, 2, null).item.name);
	}

	/**
	 * A zip with a single deflated entry named in.txt.
	 */
	private static byte[] zip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("in.txt"));
		zip.write(text.getBytes());
		zip.close();
		return bytes.toByteArray();
	}

	private static String search(String text) {
		home();
		Device.choose("Search");
		((TextInputItem) Device.get(Device.top(), "field")).text = text;
		Device.command("Search");
		return shown();
	}

	private static void open(String dir) {
		AppSettings.lastOpenDir = dir;
		home();
		Device.choose("Open");
	}

	private static Screen home() {
		// A new MenuScreen reads the current AppSettings; Device.idle then runs before the top
		// screen is returned.
		Device.canvas.setScreen(new MenuScreen());
		Device.idle();
		return Device.top();
	}

	private static String shown() {
		return Device.text(Device.top());
	}

	private static String lines() {
		return Device.get(HelpViewer.getInstance(), "lines").toString();
	}

	private static Vector history() {
		return (Vector) Device.get(History.getInstance(), "entries");
	}

	private static String resource(String name) {
		// With "\\A" as the delimiter, the whole stream comes back as one token.
		return new Scanner(BrowseTest.class.getResourceAsStream(name), "UTF-8").useDelimiter("\\A").next();
	}

	private static byte[] png() throws Exception {
		return Files.readAllBytes(Paths.get("src/main/resources/Blue.png"));
	}
}
