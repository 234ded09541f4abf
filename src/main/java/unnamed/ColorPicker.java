package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A grid of colour swatches. The arrows move the cursor; fire, OK or a tap on a swatch sets
 * selectedColor, closes the picker and reports OK to the parent's onMenuAction. Exit reports a
 * command labelled Exit and leaves selectedColor as it was.
 */
public final class ColorPicker extends Screen {

	public static int selectedColor;

	private static final int COLS = 8;
	private static final int[] COLORS = {
			0x000000, 0x333333, 0x555555, 0x777777, 0x999999, 0xBBBBBB, 0xDDDDDD, 0xFFFFFF,
			0xFF0000, 0xFF8000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0x8000FF, 0xFF00FF,
			0x800000, 0x804000, 0x808000, 0x008000, 0x008080, 0x000080, 0x400080, 0x800080,
			0xFFC0C0, 0xFFE0C0, 0xFFFFC0, 0xC0FFC0, 0xC0FFFF, 0xC0C0FF, 0xE0C0FF, 0xFFC0FF };

	private Screen parent;
	private int cursor = 0;

	/** The two flags are the callers' hints (e.g. show OK, show Exit); both commands are always shown. */
	public ColorPicker(Screen parent, boolean a, boolean b) {
		this.parent = parent;
		this.setTitle(Lang.get("Color"));
		this.addCommand(new Command(Lang.get("OK"), Command.OK, 1));
		this.addCommand(new Command(Lang.get("Exit"), Command.EXIT, 1));
	}

	/** Side of a square cell: the grid fits the width and leaves room for the title and command bar. */
	private int cell() {
		int w = (this.width - 8) / COLS;
		// Four rows of eight. E.g. width 240 and height 320 with rowHeight 20 give 232 / 8 = 29
		// against 260 / 4 = 65, so the cell is 29.
		int h = (this.height - 3 * ScreenMetrics.rowHeight) / (COLORS.length / COLS);
		return w < h ? w : h;
	}

	private int gridX() {
		// The grid is centred in the screen box.
		return this.left + (this.width - COLS * this.cell()) / 2;
	}

	private int gridY() {
		return this.top + (this.height - COLORS.length / COLS * this.cell()) / 2;
	}

	public final void paint(Graphics g, int cx, int cy) {
		super.paint(g, cx, cy);
		int s = this.cell();
		int x0 = this.gridX() - cx;
		int y0 = this.gridY() - cy;
		for (int i = 0; i < COLORS.length; i++) {
			g.setColor(COLORS[i]);
			// The 2-pixel inset leaves the cell's outer pixels to the cursor frames.
			g.fillRect(x0 + i % COLS * s + 2, y0 + i / COLS * s + 2, s - 4, s - 4);
		}
		int x = x0 + this.cursor % COLS * s;
		int y = y0 + this.cursor / COLS * s;
		g.setColor(Painter.textColor);
		g.drawRect(x, y, s - 1, s - 1);
		g.setColor(Painter.backgroundColor);
		// A text-colour frame outside and a background frame inside keep the cursor visible on any
		// swatch.
		g.drawRect(x + 1, y + 1, s - 3, s - 3);
	}

	public final boolean handleKey(int rawKey) {
		int vkey = KeyMapper.map(rawKey);
		int n = COLORS.length;
		if (vkey == AppSettings.VKEY_LEFT) {
			// Left and right wrap across rows, so left from 0 goes to 31.
			this.cursor = (this.cursor + n - 1) % n;
		} else if (vkey == AppSettings.VKEY_RIGHT) {
			this.cursor = (this.cursor + 1) % n;
		} else if (vkey == AppSettings.VKEY_UP) {
			// Up and down wrap within the column; up from 2 goes to 26.
			this.cursor = (this.cursor + n - COLS) % n;
		} else if (vkey == AppSettings.VKEY_DOWN) {
			this.cursor = (this.cursor + COLS) % n;
		} else if (vkey == AppSettings.VKEY_FIRE) {
			this.pick();
		} else {
			return super.handleKey(rawKey);
		}
		return true;
	}

	/** A tap on a swatch picks it; other taps (the command bar) go to Screen. */
	public final boolean handlePointerReleased(int x, int y) {
		int s = this.cell();
		// Integer division rounds small negative offsets to 0, so taps left of or above the grid
		// are checked separately below.
		int col = (x - this.gridX()) / s;
		int row = (y - this.gridY()) / s;
		if (x >= this.gridX() && y >= this.gridY() && col < COLS && row < COLORS.length / COLS) {
			this.cursor = row * COLS + col;
			this.pick();
			return true;
		}
		return super.handlePointerReleased(x, y);
	}

	public final void onCommand(Command c, CommandSource d) {
		String label = c.getLabel();
		if (label.equals(Lang.get("OK"))) {
			this.pick();
		} else if (label.equals(Lang.get("Exit"))) {
			// Exit reports without changing selectedColor.
			this.close(new Command(Lang.get("Exit"), Command.EXIT, 1));
		}
	}

	private void pick() {
		selectedColor = COLORS[this.cursor];
		this.close(new Command(Lang.get("OK"), Command.OK, 1));
	}

	private void close(Command result) {
		// The picker is popped before the parent is told.
		this.canvas.popScreen();
		this.parent.onMenuAction(this, result, null);
	}
}
