/*
 * Lets the user choose a reading position as a percentage and hands it to the screen below as a
 * Command label of digits. With Anyview.useWidgets set, it shows a Slider and relies on the
 * inherited layout, paint and key handling. Otherwise it keeps a six-character buffer such as
 * "45.07%", draws the buffer itself with the cursor digit highlighted, and edits it from the
 * keypad. In both modes, the Jump command or the fire key passes the result to
 * previousScreen.onMenuAction.
 */
package unnamed;

import com.ismyway.anyview.Anyview;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class JumpScreen extends ScrollableScreen {
	public Slider slider = null;
	/**
	 * Text-mode buffer laid out as two whole-percent digits, '.', two fractional digits and '%'.
	 * Indexes 2 and 5 always hold the fixed characters.
	 */
	private char[] digits = new char[6];
	/**
	 * Index in digits of the digit being edited. The arrow keys keep it at 0, 1, 3 or 4.
	 */
	private int cursor;
	
	/**
	 * Each part of percentos is capped at 99 in the caller's array before being split into digits,
	 * so {45, 7} gives "45.07%".
	 */
	public JumpScreen(Screen parent, int[] percentos) {
		super(parent);
		cursor = 0;
		if (percentos[0] > 99)
			percentos[0] = 99;
		if (percentos[1] > 99)
			percentos[1] = 99;
		digits[0] = (char) ('0' + percentos[0] / 10);
		digits[1] = (char) ('0' + percentos[0] % 10);
		digits[2] = '.';
		digits[3] = (char) ('0' + percentos[1] / 10);
		digits[4] = (char) ('0' + percentos[1] % 10);
		digits[5] = '%';

		if (Anyview.useWidgets) {
			setTitle(Lang.get("Jump"));
			slider = new Slider();
			slider.setRange(0, 100, percentos[0]);
			append(slider);
			if (Anyview.useWidgets) {
				ItemGroup g = new ItemGroup();
				g.addItem(new Spacing(10));
				addGroup(g);
			}
			preferredHeight = 80;
			layout();
			// The content is anchored to the bottom edge of the canvas.
			contentY = canvas.getHeight() - contentHeight;
		} else {
			setTitle(Lang.get("Jump") + " - " + new String(digits));

			contentHeight = 80;
			contentY = canvas.getHeight() - contentHeight;
		}

		addCommand(new Command(Lang.get("Jump"), Command.OK, 1));
		addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}


	/**
	 * Only widget mode uses the inherited layout, because text mode sets contentHeight by hand in
	 * the constructor.
	 */
	public final synchronized void layout() {
		if (Anyview.useWidgets) {
			super.layout();
		}
	}

	public final void paint(Graphics g, int cx, int cy) {

		if (Anyview.useWidgets) {
			super.paint(g, cx, cy);
			return;
		}
		g.setClip(contentX, contentY, canvas.getWidth(), contentHeight);

		g.setColor(fillColor);
		// Converts the content top to screen space for scroll offset cy, then clamps the filled
		// band to the visible canvas.
		int y0 = contentY - cy;
		if (y0 < 0)
			y0 = 0;
		int ch = contentY + contentHeight - y0 - cy;
		if (ch > canvas.getHeight())
			ch = canvas.getHeight();
		g.fillRect(contentX - cx, y0, contentWidth, ch);

		String text = new String(digits);
		System.out.println(text);
		// Each character is drawn separately so the one at cursor can sit in a filled textColor
		// box and be drawn in selectedTextColor.
		int x = (contentWidth - Font.stringWidth(text)) >> 1;
		int y = contentY + (contentHeight - Font.getHeight()) / 2;

		int charWidth;
		for (int i = 0; i < digits.length; ++i) {
			charWidth = Font.charWidth(digits[i]);
			if (i == cursor) {
				g.setColor(Painter.textColor);
				g.fillRect(x, y, charWidth, Font.getHeight());
				Font.setColor(Painter.selectedTextColor);
			} else {
				Font.setColor(Painter.textColor);
			}
			Font.drawString(g, "" + digits[i], x, y);
			x += charWidth;
		}
		setTitle(Lang.get("Jump") + " - " + text);

		paintTitle(g);
		paintCommands(g);
	}

	public final boolean onKeyEvent(int keyCode) {
		return handleKey(keyCode);
	}

	public final boolean handleKey(int keyCode) {
		if (Anyview.useWidgets) {
			return super.handleKey(keyCode);
		}
		int vkey = KeyMapper.map(keyCode);

		if (vkey == AppSettings.VKEY_UP) {
			// Up and down cycle the cursor digit through 0 to 9 with wrap-around, so 9 becomes 0
			// on up.
			int current = digits[cursor] - '0';
			current++;
			if (current > 9)
				current = 0;
			digits[cursor] = (char) ('0' + current);
			return true;

		} else if (vkey == AppSettings.VKEY_DOWN) {
			int current = digits[cursor] - '0';
			current--;
			if (current < 0)
				current = 9;
			digits[cursor] = (char) ('0' + current);
			return true;
		} else if (vkey == AppSettings.VKEY_LEFT) {
			// index 2 holds the decimal point and is skipped
			cursor--;
			if (cursor == -1)
				cursor = 4;
			if (cursor == 2)
				cursor = 1;
			return true;
		} else if (vkey == AppSettings.VKEY_RIGHT) {
			// Right skips the '.' at index 2 and wraps from 4 back to 0.
			cursor++;
			if (cursor == 2)
				cursor = 3;
			if (cursor == 5)
				cursor = 0;
			return true;
		} else if (vkey == AppSettings.VKEY_NUM1) {
			// A number key writes its digit at the cursor, then sends VKEY_RIGHT back through
			// handleKey to advance the cursor.
			digits[cursor] = '1';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM2) {
			digits[cursor] = '2';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM3) {
			digits[cursor] = '3';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM4) {
			digits[cursor] = '4';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM5) {
			digits[cursor] = '5';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM6) {
			digits[cursor] = '6';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM7) {
			digits[cursor] = '7';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM8) {
			digits[cursor] = '8';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM9) {
			digits[cursor] = '9';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_NUM0) {
			digits[cursor] = '0';
			return handleKey(AppSettings.VKEY_RIGHT);
		} else if (vkey == AppSettings.VKEY_FIRE) {
			onCommand(new Command(Lang.get("Jump"), Command.OK, 1), null);
			return false;
		}

		return super.handleKey(keyCode);
	}

	public final void onCommand(Command c, CommandSource d) {
		String cmd = c.getLabel();
		if (cmd.equals(Lang.get("Close"))) {
			canvas.popScreen();
			return;
		}
		if (cmd.equals(Lang.get("Jump"))) {
			if (previousScreen != null) {
				if (Anyview.useWidgets) {
					// Widget mode pads the slider value to two digits and appends "00", so 7
					// becomes "0700" and 100 becomes "10000".
					StringBuffer sb = new StringBuffer();
					if (slider.value < 10)
						sb.append('0');
					sb.append(slider.value);
					sb.append("00");
					previousScreen.onMenuAction(this, new Command(sb.toString(), Command.OK, 1), null);
				} else {
					// Text mode drops the '.' and the '%', so "45.07%" becomes "4507".
					StringBuffer sb = new StringBuffer();
					sb.append(digits[0]).append(digits[1]).append(digits[3])
							.append(digits[4]);
					previousScreen.onMenuAction(this, new Command(sb.toString(), Command.OK, 1), null);
				}
			}
			return;
		}

	}
}
