/*
 * Keeps one cached system font whose size follows AppSettings.innerFontIndex and whose style comes
 * from setStyle. Every measuring and drawing call goes through get(), which rebuilds the font only
 * when size or style has changed. Colour and style are static and shared by all callers, so each
 * caller sets them before it draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the phone's system font, sized by AppSettings.innerFontIndex (0 small, 1 medium,
 * else large). A custom font (AppSettings.fontName) is never loaded, so isLoaded() is false.
 */
public final class Font {
	private static javax.microedition.lcdui.Font font;
	private static int color, style;

	private static javax.microedition.lcdui.Font get() {
		int size = AppSettings.innerFontIndex == 0 ? javax.microedition.lcdui.Font.SIZE_SMALL
				: AppSettings.innerFontIndex == 1 ? javax.microedition.lcdui.Font.SIZE_MEDIUM
						: javax.microedition.lcdui.Font.SIZE_LARGE;
		// A changed innerFontIndex or setStyle call shows up here as a size or style mismatch, so
		// the next call picks up the new font without an explicit reset.
		if (font == null || font.getSize() != size || font.getStyle() != style)
			font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
		return font;
	}

	public static final int getHeight() {
		return get().getHeight();
	}

	public static final int stringWidth(String s) {
		return get().stringWidth(s);
	}

	public static final int charWidth(char c) {
		return get().charWidth(c);
	}

	public static final void setColor(int rgb) {
		color = rgb;
	}

	public static final void setStyle(int s) {
		style = s;
	}

	public static final void drawString(Graphics g, String s, int x, int y) {
		// The y passed in is the top of the text, since the anchor is TOP | LEFT.
		g.setFont(get());
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final boolean isLoaded() {
		return false;
	}

	/**
	 * Dropping the cached font makes the next get() call create it again.
	 */
	public static final void unload() {
		font = null;
	}
}
