package unnamed;

import javax.microedition.lcdui.Canvas;

/** Turns a raw key code into the AppSettings.VKEY_* value it stands for. */
public final class KeyMapper {
	/**
	 * A code that already equals a virtual key, a digit, '*' or '#' comes back unchanged.
	 * Otherwise the device's game action is used, and the raw code is the fallback.
	 */
	public static final int map(int key) {
		int[] v = { AppSettings.VKEY_UP, AppSettings.VKEY_DOWN, AppSettings.VKEY_LEFT, AppSettings.VKEY_RIGHT,
				AppSettings.VKEY_FIRE, AppSettings.VKEY_LSOFT, AppSettings.VKEY_RSOFT, AppSettings.VKEY_RETURN,
				AppSettings.VKEY_DELETE, AppSettings.VKEY_NUM0, AppSettings.VKEY_NUM1, AppSettings.VKEY_NUM2,
				AppSettings.VKEY_NUM3, AppSettings.VKEY_NUM4, AppSettings.VKEY_NUM5, AppSettings.VKEY_NUM6,
				AppSettings.VKEY_NUM7, AppSettings.VKEY_NUM8, AppSettings.VKEY_NUM9, AppSettings.VKEY_STAR,
				AppSettings.VKEY_POUND, AppSettings.VKEY_USER1, AppSettings.VKEY_USER2, AppSettings.VKEY_USER3,
				AppSettings.VKEY_USER4, AppSettings.VKEY_USER5, AppSettings.VKEY_USER6 };
		// Checked first, so a remapped code wins over the device's own game action for that key.
		for (int i = 0; i < v.length; i++)
			if (key == v[i])
				return key;
		// digits, '*' and '#' stay themselves rather than becoming game actions
		if (key >= '0' && key <= '9' || key == '*' || key == '#')
			return key;
		try {
			// getGameAction throws IllegalArgumentException for a code that is not a key of this
			// device.
			switch (MainCanvas.getInstance().getGameAction(key)) {
			case Canvas.UP:
				return AppSettings.VKEY_UP;
			case Canvas.DOWN:
				return AppSettings.VKEY_DOWN;
			case Canvas.LEFT:
				return AppSettings.VKEY_LEFT;
			case Canvas.RIGHT:
				return AppSettings.VKEY_RIGHT;
			case Canvas.FIRE:
				return AppSettings.VKEY_FIRE;
			}
		} catch (IllegalArgumentException e) {
			// not a key code of this device
		}
		return key;
	}
}
