package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Themes are 10x1 PNG files in the jar whose pixels are the Painter colours in order. "jar://X"
 * names resource /X.
 */
public final class Theme {
	public static int spacing = 4;
	public static int[] colorScheme = load(Painter.themeNames[0]);

	/** The theme's 10 colours; a name that is not a jar theme or fails to load gives the first theme. */
	public static final int[] load(String themeName) {
		int[] c = new int[10];
		try {
			Image img = Image.createImage("/" + themeName.substring(themeName.startsWith("jar:///") ? 7 : 6));
			img.getRGB(c, 0, 10, 0, 0, 10, 1);
			for (int i = 0; i < 10; i++)
				c[i] &= 0xffffff;
			return c;
		} catch (Exception e) {
			// If the first theme itself fails, the unfilled array is returned, so the recursion
			// ends.
			return themeName.equals(Painter.themeNames[0]) ? c : load(Painter.themeNames[0]);
		}
	}

	/** Loads the theme after AppSettings.themeName (wrapping; an unknown name gives the first) and returns its name. */
	public static final String nextTheme() {
		String[] names = Painter.themeNames;
		// Starting at the last index makes an unknown name wrap to index 0.
		int i = names.length - 1;
		for (int j = 0; j < names.length; j++)
			if (names[j].equals(AppSettings.themeName))
				i = j;
		String name = names[(i + 1) % names.length];
		colorScheme = load(name);
		return name;
	}
}
