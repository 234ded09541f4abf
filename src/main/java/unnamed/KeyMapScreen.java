package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Lists the virtual keys with their raw key codes. Firing one waits for the next key, whose raw
 * code then becomes that virtual key.
 */
public final class KeyMapScreen extends Screen {

	/**
	 * The order here must match codes() and store() index by index. Each row's action label is the
	 * bare name, and onCommand matches the command label against these names.
	 */
	private static final String[] NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "LSOFT",
			"RSOFT", "NUM0", "NUM1", "NUM2", "NUM3", "NUM4", "NUM5", "NUM6", "NUM7", "NUM8",
			"NUM9", "STAR", "POUND" };

	/** Index into NAMES of the key waiting for its new code, -1 when none. */
	private int waiting = -1;

	public KeyMapScreen() {
		this.setTitle(Lang.get("Key Map"));
		this.build();
		this.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	/**
	 * Rebuilds every row from the current codes. clearGroups() resets the selection to -1, so
	 * callers that keep a selection must restore it themselves.
	 */
	private void build() {
		this.clearGroups();
		int[] codes = codes();
		for (int i = 0; i < NAMES.length; i++) {
			this.append(new TextLabel(NAMES[i] + ": " + codes[i], NAMES[i]));
		}
	}

	/** The codes in NAMES order. */
	private static int[] codes() {
		return new int[] { AppSettings.VKEY_UP, AppSettings.VKEY_DOWN, AppSettings.VKEY_LEFT,
				AppSettings.VKEY_RIGHT, AppSettings.VKEY_FIRE, AppSettings.VKEY_LSOFT,
				AppSettings.VKEY_RSOFT, AppSettings.VKEY_NUM0, AppSettings.VKEY_NUM1,
				AppSettings.VKEY_NUM2, AppSettings.VKEY_NUM3, AppSettings.VKEY_NUM4,
				AppSettings.VKEY_NUM5, AppSettings.VKEY_NUM6, AppSettings.VKEY_NUM7,
				AppSettings.VKEY_NUM8, AppSettings.VKEY_NUM9, AppSettings.VKEY_STAR,
				AppSettings.VKEY_POUND };
	}

	/** Writes the codes back, in NAMES order. */
	private static void store(int[] c) {
		AppSettings.VKEY_UP = c[0];
		AppSettings.VKEY_DOWN = c[1];
		AppSettings.VKEY_LEFT = c[2];
		AppSettings.VKEY_RIGHT = c[3];
		AppSettings.VKEY_FIRE = c[4];
		AppSettings.VKEY_LSOFT = c[5];
		AppSettings.VKEY_RSOFT = c[6];
		AppSettings.VKEY_NUM0 = c[7];
		AppSettings.VKEY_NUM1 = c[8];
		AppSettings.VKEY_NUM2 = c[9];
		AppSettings.VKEY_NUM3 = c[10];
		AppSettings.VKEY_NUM4 = c[11];
		AppSettings.VKEY_NUM5 = c[12];
		AppSettings.VKEY_NUM6 = c[13];
		AppSettings.VKEY_NUM7 = c[14];
		AppSettings.VKEY_NUM8 = c[15];
		AppSettings.VKEY_NUM9 = c[16];
		AppSettings.VKEY_STAR = c[17];
		AppSettings.VKEY_POUND = c[18];
	}

	/**
	 * While a key waits, the next raw key (any key, soft keys included) is taken as its new code.
	 */
	public final boolean handleKey(int rawKey) {
		if (this.waiting < 0) {
			// No key is waiting, so the key moves the selection or runs a command as usual.
			return super.handleKey(rawKey);
		}
		int[] c = codes();
		// The raw code is stored as is. Another virtual key may already hold the same code.
		c[this.waiting] = rawKey;
		store(c);
		this.waiting = -1;
		this.setTitle(Lang.get("Key Map"));
		// Saved before build(), which clears the selection. It is restored after refresh(),
		// because selectItem() scrolls by item positions that only the new layout sets.
		int selected = this.selectedIndex;
		this.build();
		this.refresh();
		this.selectItem(selected);
		return true;
	}

	public final void onCommand(Command c, CommandSource d) {
		String label = c.getLabel();
		// ITEM commands come from the rows. Their label is the key name.
		if (c.getCommandType() == Command.ITEM) {
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equals(label)) {
					this.waiting = i;
					this.setTitle(Lang.get("Press a key"));
				}
			}
		} else if (label.equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		}
	}
}
