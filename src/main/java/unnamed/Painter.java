package unnamed;

import javax.microedition.lcdui.Graphics;

/** The theme colours and the small shapes drawn with them. */
public final class Painter {
	/**
	 * setColors() and theme files rely on this field order.
	 */
	public static int backgroundColor, textColor, selectedTextColor, selectionColor, itemBackground,
			borderColor, titleBackground, titleTextColor, barBackground, barTextColor;
	public static String[] themeNames = { "jar://DarkRed.png", "jar://Blue.png", "jar://Green.png" };

	/** c holds the 10 colours in the field order above, as a theme file's pixels do. */
	public static final void setColors(int[] c) {
		backgroundColor = c[0];
		textColor = c[1];
		selectedTextColor = c[2];
		selectionColor = c[3];
		itemBackground = c[4];
		borderColor = c[5];
		titleBackground = c[6];
		titleTextColor = c[7];
		barBackground = c[8];
		barTextColor = c[9];
	}

	public static final void applyTheme(String themeName) {
		Theme.colorScheme = Theme.load(themeName);
		setColors(Theme.colorScheme);
	}

	/** The frame of a 20 pixel high item. */
	public static final void drawItemBorder(Graphics g, int x, int y, int w) {
		g.setColor(borderColor);
		// drawRect covers w+1 by h+1 pixels, so w - 1 and 19 give a w by 20 frame.
		g.drawRect(x, y, w - 1, 19);
	}

	public static final void drawSelection(Graphics g, int x, int y, int w, int h) {
		g.setColor(selectionColor);
		g.fillRect(x, y, w, h);
	}

	/** A 20x20 busy mark: four squares going round, frame (0-3) the lit one. */
	public static final void drawOverlay(Graphics g, int frame, int x, int y) {
		g.setColor(barBackground);
		g.fillRect(x, y, 20, 20);
		g.setColor(borderColor);
		g.drawRect(x, y, 19, 19);
		for (int i = 0; i < 4; i++) {
			g.setColor(i == (frame & 3) ? barTextColor : borderColor);
			// Squares sit at (3,3), (11,3), (11,11) and (3,11), going clockwise. frame & 3 lets
			// any counter be passed: frame 5 lights the square at (11,3).
			g.fillRect(x + (i == 1 || i == 2 ? 11 : 3), y + (i > 1 ? 11 : 3), 6, 6);
		}
	}

	/**
	 * A small triangle pointing up, down, left or right (dir 1-4): 7x4 pixels for up and down, 4x7
	 * for left and right, at (x, y) in argb (its alpha is kept).
	 */
	public static final void drawArrow(Graphics g, int x, int y, int dir, int argb) {
		int[] p = new int[28];
		for (int i = 0; i < 4; i++)
			for (int j = 3 - i; j <= 3 + i; j++)
				p[dir == 1 ? i * 7 + j : dir == 2 ? (3 - i) * 7 + j : dir == 3 ? j * 4 + i : j * 4 + 3 - i] = argb;
		int w = dir < 3 ? 7 : 4;
		// Height is 28 / w, which is 4 or 7. Unset pixels are 0, so processAlpha makes them
		// transparent.
		g.drawRGB(p, 0, w, x, y, w, 28 / w, true);
	}
}
