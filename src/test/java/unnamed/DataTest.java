/*
 * Checks how settings are stored and files reached, through the Device harness and reflection. The
 * tests cover export and import of the config file with their messages, language switching, auto
 * setup of the system folder, settings and profiles kept over a restart, and a round trip of every
 * public non-final AppSettings field through the record store and the export text. They also check
 * property and hex parsing and FileAccess on roots, jar resources, plain files and zip entries.
 * Settings are static, so each test first sets what it relies on, and the round-trip test puts
 * fields and profiles back in finally.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.AppSettings.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9, 10, 17 and 23: export/import, language, auto setup, settings kept; settings and file rules. */
public class DataTest {
	/**
	 * Fields left out of the generic fill and compare; version and configureIndex are checked on
	 * their own in the round-trip test.
	 */
	private static final List<String> SKIP = Arrays.asList("version", "estreatName", "configCount", "configureIndex",
			"totalReadTimes", "totalUsedTimes");

	@BeforeClass
	public static void start() {
		Device.start();
	}

	@Test
	public void exportWritesConfigAndImportReadsItBackOrSaysWhy() throws Exception {
		Device.file("e/sys").mkdirs();
		Device.file("e/sys/anyview.config").delete();
		anyviewRoot = "";
		// With no system path, export refuses; with a path but no file yet, import cannot read.
		Device.choose("Setup", "Export");
		closeBox("Require System Path!");
		anyviewRoot = "/e/sys/";
		Device.choose("Setup", "Import");
		closeBox("can't read file anyview.config!");
		lastOpenDir = "/e/books/";
		// A second profile is added and profile 0 loaded again, so its name is the one the import
		// must bring back.
		addProfile("B");
		loadProfile(0);
		String name = configureName;
		Device.choose("Setup", "Export");
		closeBox("Export Success!");
		String text = new String(Files.readAllBytes(Device.file("e/sys/anyview.config").toPath()), "UTF-8");
		assertTrue(text.contains("\nlastOpenDir = /e/books/\n"));
		lastOpenDir = "/e/other/";
		Device.choose("Setup", "Import");
		closeBox("import success!");
		assertEquals("/e/books/ " + name, lastOpenDir + " " + configureName);
	}

	@Test
	public void languageMenuTurnsHomeAndMenuLabelsAtOnce() {
		// Parallel arrays: choosing names[i] must set language to files[i]. Chinese is chosen
		// last, so zh.rc is the language when the test ends.
		String[] names = { "English", "Chinese_TW", "Russian", "Spanish", "Chinese" };
		String[] files = { "en.rc", "tw.rc", "ru.rc", "sp.rc", "zh.rc" };
		for (int i = 0; i < 5; i++) {
			Device.choose("Language", names[i]);
			assertEquals(files[i], language);
			Dictionary d = new Dictionary("/" + files[i]);
			// Each file must really translate the key, so the next checks cannot pass on the
			// English fallback.
			assertNotEquals("Change Theme", d.lookup("Change Theme"));
			assertTrue(Device.text(Device.top()).contains("|" + d.lookup("Change Theme") + "|"));
			assertTrue(Device.text((Screen) Device.get(Device.top(), "menu")).contains("|" + d.lookup("Setup") + " >"));
			// Open followed by the right soft key must lead back to the MenuScreen in every
			// language.
			Device.choose("Open");
			Device.key(Device.RSOFT);
			assertTrue(Device.top() instanceof MenuScreen);
		}
	}

	@Test
	public void autoSetupMakesFoldersOnLastRootAndSetsPaths() {
		anyviewRoot = "";
		Device.top().refresh();
		Device.fire(Lang.get("Auto Setup"));
		// Waits for the alert rather than checking right after firing.
		Device.waitFor(() -> Device.top() instanceof AlertScreen);
		for (String d : new String[] { "font", "theme", "lrc", "download" })
			assertTrue(Device.file("e/Anyview/" + d).isDirectory());
		assertEquals("/e/Anyview/", anyviewRoot);
		assertEquals("/e/Anyview/", musicPath);
		assertEquals("/e/Anyview/download/", downloadPath);
		assertTrue(Device.text(Device.top()).endsWith(Lang.format("create success: %1", new String[] { "/e/Anyview/" })));
		Device.key(Device.FIRE);
	}

	@Test
	public void settingsAndProfilesKeptOverRestart() throws Exception {
		lastOpenDir = "/e/kept/";
		keyMapRc = "k1";
		imageMoveStep = 17;
		showHistory = 5;
		noBr = true;
		showPercent = false;
		// 1L << 35 = 34359738368 lies beyond the int range, so it checks that the long is kept in
		// full.
		totalReadCharacter = 1L << 35;
		VKEY_USER3 = -77;
		int n = getProfileNames().length;
		// The n profiles that exist become indexes 0 to n-1. Night is index n and takes the colour
		// and theme; Tmp (n+1) is deleted again. After the restart that leaves n+1 profiles with
		// Night loaded, and 0x123456 prints as 1193046.
		addProfile("Night");
		fontColor1 = 0x123456;
		themeName = "jar://Green.png";
		addProfile("Tmp");
		deleteProfile(n + 1);
		loadProfile(n);
		Device.restart();
		String[] names = getProfileNames();
		assertEquals("/e/kept/ k1 17 5 true false 34359738368 -77 " + (n + 1) + " " + n + " Night 1193046 jar://Green.png",
				lastOpenDir + " " + keyMapRc + " " + imageMoveStep + " " + showHistory + " " + noBr + " " + showPercent + " "
						+ totalReadCharacter + " " + VKEY_USER3 + " " + names.length + " " + configureIndex + " "
						+ configureName + " " + fontColor1 + " " + themeName);
		// Loading profile 0 changes fontColor1, so the colour belongs to the profile.
		loadProfile(0);
		assertEquals(names[0], configureName);
		assertNotEquals(0x123456, fontColor1);
	}

	@Test
	public void recordAndExportTextReadBackEveryFieldAndOldVersionsFallBack() throws Exception {
		Vector p = (Vector) Device.get(AppSettings.class, "profiles");
		// A copy of the profile list, so finally can restore it after the test replaces the
		// contents.
		Vector keep = (Vector) p.clone();
		int index = configureIndex;
		List<Field> fields = new ArrayList<>();
		for (Field f : AppSettings.class.getFields())
			if (!Modifier.isFinal(f.getModifiers()) && !SKIP.contains(f.getName()))
				fields.add(f);
		Map<String, Object> old = snap(fields);
		byte[] page = searchPage;
		try {
			p.removeAllElements();
			// One empty profile record at index 0. fill(1) gives that profile's values, addProfile
			// creates profile 1, and fill(2) gives profile 1's values, which must differ from
			// profile 0's.
			p.addElement(new byte[0]);
			configureIndex = 0;
			fill(fields, 1);
			addProfile("x");
			fill(fields, 2);
			Map<String, Object> second = snap(fields);
			loadProfile(0);
			Map<String, Object> first = snap(fields);
			assertNotEquals(first, second);
			loadProfile(1);
			// Way 0 reloads from the record store, way 1 imports the export text. Each time
			// fill(3) scrambles the fields and the profiles are cleared first, so only the stored
			// data can bring back profile 1 with the second values and profile 0 with the first.
			for (int way = 0; way < 2; way++) {
				saveSettings();
				byte[] text = exportSettings();
				fill(fields, 3);
				p.removeAllElements();
				if (way == 0)
					loadSettings();
				else
					importSettings(text);
				loadProfile(configureIndex, false);
				assertEquals(1, configureIndex);
				assertEquals(second, snap(fields));
				loadProfile(0);
				assertEquals(first, snap(fields));
				loadProfile(1);
			}
			// Both an older stored version and an unknown newer one lead to defaults: version
			// 3.2.28, an empty lastOpenDir and a single Day profile.
			for (String v : new String[] { "3.1.0", "9.0" }) {
				version = v;
				saveSettings();
				p.removeAllElements();
				loadSettings();
				assertEquals("3.2.28", version);
				assertEquals("", lastOpenDir);
				assertArrayEquals(new String[] { "Day" }, getProfileNames());
			}
		} finally {
			// Any byte[] field is restored from page, because snap keeps arrays only as strings.
			for (Field f : fields)
				f.set(null, f.getType() == byte[].class ? page : old.get(f.getName()));
			p.removeAllElements();
			p.addAll(keep);
			configureIndex = index;
		}
	}

	@Test
	public void propertiesAndHexRules() throws Exception {
		// Expected parsing: a leading BOM is dropped, keys and values are trimmed and lines
		// starting with '#' are ignored. Blank lines, lines without '=' and an empty key are
		// skipped. The value runs from the first '=', so "x=y" stays whole, and an empty value is
		// kept.
		PropertyMap m = ImageUtil.parseProperties("\uFEFF a = b \n# c = d\n\n url = x=y\r\nnothing\n=z\n k =\n");
		assertEquals(Arrays.asList("a", "url", "k"), m.keys);
		assertEquals("b", m.get("a"));
		assertEquals("x=y", m.get("url"));
		assertEquals("", m.get("k"));
		Method to = AppSettings.class.getDeclaredMethod("toHex", byte[].class);
		Method from = AppSettings.class.getDeclaredMethod("fromHex", String.class);
		to.setAccessible(true);
		from.setAccessible(true);
		byte[] b = { 0, 15, 16, -1, -128 };
		// Two lowercase digits per byte, with negative bytes taken as unsigned (-1 gives ff, -128
		// gives 80).
		assertEquals("000f10ff80", to.invoke(null, b));
		assertArrayEquals(b, (byte[]) from.invoke(null, "000f10ff80"));
		// Six uppercase digits, zero-padded; only the low 24 bits count, so 0x1ABCDEF gives
		// ABCDEF.
		assertEquals("000012", ImageUtil.toHexString(0x12));
		assertEquals("ABCDEF", ImageUtil.toHexString(0x1ABCDEF));
	}

	@Test
	public void fileAccessOnRootsJarFilesAndZipEntries() throws Exception {
		// The root listing names its folders with a trailing slash.
		assertTrue(Arrays.asList(FileAccess.list("/")).containsAll(Arrays.asList("c/", "e/")));
		FileAccess f = new FileAccess("jar:///dictum.rc");
		byte[] tips = Files.readAllBytes(new java.io.File("target/classes/dictum.rc").toPath());
		assertTrue(f.exists());
		assertEquals(tips.length, f.size());
		assertArrayEquals(tips, f.read(tips.length));
		assertFalse(new FileAccess("jar:///none.rc").exists());
		assertTrue(FileAccess.mkdir("/e/fa"));
		Device.file("e/fa/x.txt").delete();
		f = new FileAccess("/e/fa/x.txt", true);
		assertFalse(f.exists());
		assertTrue(f.create());
		// "ab" written, then "cd" appended, gives 4 bytes in all.
		f.openOutputStream().write("ab".getBytes());
		f.close();
		FileAccess.append("/e/fa/x.txt", "cd".getBytes());
		f = new FileAccess("/e/fa/x.txt");
		assertEquals(4, f.size());
		assertEquals("abcd", new String(f.read(4)));
		f.close();
		assertTrue(FileAccess.delete("/e/fa/x.txt"));
		assertFalse(Device.file("e/fa/x.txt").exists());
		byte[] a = "stored".getBytes(), b = String.join("", Collections.nCopies(300, "deflated ")).getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		ZipEntry e = new ZipEntry("a.txt");
		CRC32 crc = new CRC32();
		crc.update(a);
		// ZipOutputStream needs the size and CRC before a STORED entry's data is written.
		e.setMethod(ZipEntry.STORED);
		e.setSize(a.length);
		e.setCrc(crc.getValue());
		z.putNextEntry(e);
		z.write(a);
		z.putNextEntry(new ZipEntry("dir/b.txt"));
		z.write(b);
		z.close();
		Device.write("e/fa/x.zip", out.toByteArray());
		// Entries are read through "path#entry": the stored one, then the deflated one (300 × 9 =
		// 2700 bytes) in a subfolder.
		assertArrayEquals(a, new FileAccess("/e/fa/x.zip#a.txt").read(a.length));
		f = new FileAccess("/e/fa/x.zip#dir/b.txt");
		assertEquals(b.length, f.size());
		assertArrayEquals(b, f.read(b.length));
		assertFalse(new FileAccess("/e/fa/x.zip#dir/c.txt").exists());
	}

	private static void closeBox(String key) {
		assertTrue(Device.text(Device.top()).endsWith("|" + Lang.get(key)));
		Device.key(Device.FIRE);
	}

	/**
	 * i starts at k and grows by one for each field, so two consecutive k give every field a
	 * different value: strings name+k, ints i % 100, longs 2^40 + i, alternating booleans and a
	 * one-byte array.
	 */
	private static void fill(List<Field> fields, int k) throws Exception {
		int i = k;
		for (Field f : fields) {
			Class t = f.getType();
			i++;
			f.set(null, t == String.class ? f.getName() + k : t == int.class ? (Object) (i % 100)
					: t == long.class ? (Object) ((1L << 40) + i) : t == boolean.class ? (Object) (i % 2 == 0) : new byte[] { (byte) i });
		}
	}

	/**
	 * Byte arrays are stored as strings, because arrays held in a map compare by identity.
	 */
	private static Map<String, Object> snap(List<Field> fields) throws Exception {
		Map<String, Object> m = new HashMap<>();
		for (Field f : fields) {
			Object v = f.get(null);
			m.put(f.getName(), v instanceof byte[] ? Arrays.toString((byte[]) v) : v);
		}
		return m;
	}
}
