package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

import com.ismyway.anyview.Anyview;

/**
 * Starts the MIDlet in MicroEmulator's headless device, once per test JVM, and drives it as a
 * user would: raw keys and taps on the MainCanvas, menu entries chosen with the keys.
 */
final class Device {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
	static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem");
	static MIDlet midlet;
	static MainCanvas canvas;

	static synchronized void start() {
		// Only the first call starts the emulator; later calls from other test classes return
		// here.
		if (canvas != null)
			return;
		// Cleared before the emulator starts, so each test JVM begins with empty memory cards.
		delete(ROOT);
		new File(ROOT, "c").mkdirs();
		new File(ROOT, "e").mkdirs();
		// Loads the MIDlet with the system class loader, so the statics the tests read and set are
		// the ones it uses.
		Headless.main(new String[] { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
				Anyview.class.getName() });
		waitFor(() -> DeviceBacklight.getDisplay() != null && DeviceBacklight.getDisplay().getCurrent() != null);
		midlet = DeviceBacklight.getMidlet();
		canvas = MainCanvas.getInstance();
		idle();
	}

	/** Quits and starts the program again in this JVM: settings and history saved, statics anew, startApp. */
	static void restart() throws Exception {
		// Saves before the instances and profiles are cleared, so startApp must read everything
		// back from storage.
		AppSettings.saveSettings();
		History.getInstance().pause();
		set(Anyview.class, "instance", null);
		((Vector) get(AppSettings.class, "profiles")).removeAllElements();
		set(History.class, "instance", null);
		// startApp is protected, so it is called through reflection.
		Method m = MIDlet.class.getDeclaredMethod("startApp");
		m.setAccessible(true);
		m.invoke(midlet);
		idle();
		// the emulator hides a canvas that is set current while current: a phone would not
		canvas.showNotify();
	}

	static void key(int... raws) {
		for (int raw : raws) {
			// Reset before every key, as before every tap, so each event starts from no earlier
			// action time.
			MainCanvas.lastActionTime = 0;
			canvas.keyReleased(raw);
		}
		idle();
	}

	static void tap(int x, int y) {
		MainCanvas.lastActionTime = 0;
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		idle();
	}

	/** Opens the menu with the left soft key and walks it down to each label in turn, firing it. */
	static void choose(String... labels) {
		key(LSOFT);
		for (String label : labels) {
			Screen menu = top();
			// Matches by prefix, so a label like "Setup >" is found. After 20 steps it fires
			// whatever is selected.
			for (int i = 0; i < 20 && !label(menu.getSelectedItem()).startsWith(Lang.get(label)); i++)
				key(DOWN);
			key(FIRE);
		}
	}

	/** Runs a command of the top screen as its soft key or tap would. */
	static void command(String key) {
		Screen s = top();
		s.onCommand(new Command(Lang.get(key), Command.OK, 1), s);
		idle();
	}

	/** Selects the first item whose text contains the given text and fires it with the centre key. */
	static void fire(String text) {
		Screen s = top();
		// Gives up after 50 steps and fails, showing the screen's text.
		for (int i = 0; i < 50 && !label(s.getSelectedItem()).contains(text); i++)
			key(DOWN);
		if (!label(s.getSelectedItem()).contains(text))
			throw new AssertionError("no item " + text + " in " + text(s));
		key(FIRE);
	}

	static Screen top() {
		Vector stack = (Vector) get(canvas, "screenStack");
		// With nothing stacked, the current screen is the top one.
		return stack.isEmpty() ? (Screen) get(canvas, "currentScreen") : (Screen) stack.lastElement();
	}

	static int depth() {
		return ((Vector) get(canvas, "screenStack")).size();
	}

	/** The title and the text of every item of a screen, joined by '|'. */
	static String text(Screen s) {
		StringBuilder b = new StringBuilder(String.valueOf(get(s, "title")));
		for (Object g : (Vector) get(s, "groups"))
			for (Object item : ((ItemGroup) g).items)
				b.append('|').append(label((BaseItem) item));
		return b.toString();
	}

	static String label(BaseItem item) {
		if (item instanceof TextLabel)
			return (String) get(item, "text");
		if (item instanceof FileItem)
			return ((FileItem) item).name;
		if (item instanceof TextInputItem)
			return ((TextInputItem) item).text;
		return "";
	}

	/** Each test JVM starts with empty memory cards. */
	private static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	static File file(String path) {
		return new File(ROOT, path);
	}

	static File write(String path, byte[] data) throws Exception {
		File f = file(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 60 ms, the pause in idle, and fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
		}
	}

	/** Lets the canvas thread run a few frames. */
	static void idle() {
		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
		}
	}

	static Object get(Object o, String name) {
		try {
			// Given a Class, the field is read as a static.
			return field(o, name).get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o instanceof Class ? null : o, value);
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// Walks up the superclasses, so private fields declared in a parent are found too.
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
