package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * List and file options. Also holds the form helpers that ReaderSetupScreen and SystemSetupScreen
 * share: a label and a text field per setting, switches written as "1" (on) or "0" (off). OK parses
 * every field before any AppSettings field is written, so a bad value stores nothing.
 */
public final class PreferenceScreen extends Screen {

	private TextInputItem hideUnknownField;
	private TextInputItem showHiddenField;
	private TextInputItem openLastField;
	private TextInputItem animateField;
	private TextInputItem recycleField;
	private TextInputItem historyField;

	public PreferenceScreen() {
		begin(this, Lang.get("Preference"));
		this.hideUnknownField = flagField(this, Lang.get("Hide Unknown Files"), AppSettings.hiddenUnknowFile);
		this.showHiddenField = flagField(this, Lang.get("Show Hidden Files"), AppSettings.showHiddenFile);
		this.openLastField = flagField(this, Lang.get("Open Last File"), AppSettings.openLastFile);
		this.animateField = flagField(this, Lang.get("Animation"), AppSettings.enableAnimate);
		this.recycleField = flagField(this, Lang.get("List Recycle"), AppSettings.listRecycle);
		this.historyField = field(this, Lang.get("History Items"), "" + AppSettings.showHistory, 5);
		addOkClose(this);
	}

	public final void onCommand(Command c, CommandSource d) {
		String label = c.getLabel();
		if (label.equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		} else if (label.equals(Lang.get("OK"))) {
			try {
				// Every field is parsed before any setting is written, so one bad field leaves all
				// settings as they were.
				boolean hideUnknown = toFlag(this.hideUnknownField);
				boolean showHidden = toFlag(this.showHiddenField);
				boolean openLast = toFlag(this.openLastField);
				boolean animate = toFlag(this.animateField);
				boolean recycle = toFlag(this.recycleField);
				// The max of Integer.MAX_VALUE keeps the value in int range, so the cast does not
				// wrap.
				int history = (int) toLong(this.historyField, Integer.MAX_VALUE);
				AppSettings.hiddenUnknowFile = hideUnknown;
				AppSettings.showHiddenFile = showHidden;
				AppSettings.openLastFile = openLast;
				AppSettings.enableAnimate = animate;
				AppSettings.listRecycle = recycle;
				AppSettings.showHistory = history;
				this.canvas.popScreen();
			} catch (NumberFormatException e) {
				badValue(this, e);
			}
		}
	}

	/** Sets the title and adds the tip for the 1/0 switches. */
	static void begin(Screen s, String title) {
		s.setTitle(title);
		s.append(new TextLabel("1 = " + Lang.get("Enable") + ", 0 = " + Lang.get("Disable")));
	}

	/** Adds a group with the label and a numeric text field, and returns the field. */
	static TextInputItem field(Screen s, String label, String text, int maxLength) {
		ItemGroup group = new ItemGroup();
		// maxLength 5 allows values up to 99999. A flag field gets 1, so only one digit fits.
		TextInputItem f = new TextInputItem(maxLength, text, TextField.NUMERIC);
		group.addItem(new TextLabel(label));
		group.addItem(f);
		s.addGroup(group);
		return f;
	}

	static TextInputItem flagField(Screen s, String label, boolean on) {
		return field(s, label, on ? "1" : "0", 1);
	}

	static void addOkClose(Screen s) {
		s.addCommand(new Command(Lang.get("OK"), Command.OK, 1));
		s.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	/** "1" is on, "0" is off; anything else throws with the text as message. */
	static boolean toFlag(TextInputItem f) {
		if ("1".equals(f.text)) {
			return true;
		} else if ("0".equals(f.text)) {
			return false;
		}
		// The raw text becomes the message, and badValue() shows it in quotes.
		throw new NumberFormatException(f.text);
	}

	/** A whole number from 0 to max; anything else throws with the text as message. */
	static long toLong(TextInputItem f, long max) {
		long v;
		try {
			// Text that does not parse is turned into -1, so it fails the same range check.
			// Example: "", "abc" and "-3" all throw, while " 12 " gives 12.
			v = Long.parseLong(f.text.trim());
		} catch (NumberFormatException e) {
			v = -1;
		}
		if (v < 0 || v > max) {
			throw new NumberFormatException(f.text);
		}
		return v;
	}

	static void badValue(Screen s, NumberFormatException e) {
		s.showAlert(Lang.get("Error"), Lang.get("Bad value") + ": \"" + e.getMessage() + "\"");
	}
}
