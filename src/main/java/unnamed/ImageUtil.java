package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Image;

/**
 * Small helpers: property text, hex colours, file extensions, note names, image scaling.
 */
public final class ImageUtil {

	/** "key = value" lines; blank lines, lines without '=' and lines starting with '#' are skipped. */
	public static final PropertyMap parseProperties(String text) {
		PropertyMap map = new PropertyMap();
		// Skips a byte order mark at the start.
		int p = text.startsWith("\uFEFF") ? 1 : 0;
		while (p < text.length()) {
			int e = text.indexOf('\n', p);
			if (e < 0)
				e = text.length();
			// trim also drops the '\r' of CRLF line endings.
			String line = text.substring(p, e).trim();
			int q = line.indexOf('=');
			// q > 0 skips an empty key; any later '=' belongs to the value.
			if (q > 0 && !line.startsWith("#"))
				map.put(line.substring(0, q).trim(), line.substring(q + 1).trim());
			p = e + 1;
		}
		return map;
	}

	/** Six upper-case hex digits: 0xFF8800 -> "FF8800". */
	public static final String toHexString(int rgb) {
		// The 0x1000000 bit forces seven hex digits so leading zeros survive: 0x00FF00 gives
		// "100ff00", then "00FF00".
		return Integer.toHexString((rgb & 0xFFFFFF) | 0x1000000).substring(1).toUpperCase();
	}

	/** The extension in lower case with its dot (".png"), "" if none. */
	public static final String getExtension(String path) {
		int d = path.lastIndexOf('.');
		// A dot before the last '/' belongs to a folder: "a.b/c" gives "".
		return d < 0 || d < path.lastIndexOf('/') ? "" : path.substring(d).toLowerCase();
	}

	/** The date and time now: "2026-12-12 08:30:05". */
	public static final String noteHeader() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0.
		return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH)) + " "
				+ two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + ":" + two(c.get(Calendar.SECOND));
	}

	/** The notes file name of today, without extension: "notes_20261212". */
	public static final String noteFileName() {
		Calendar c = Calendar.getInstance();
		return "notes_" + c.get(Calendar.YEAR) + two(c.get(Calendar.MONTH) + 1) + two(c.get(Calendar.DAY_OF_MONTH));
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/** The image scaled (nearest neighbour) to fit inside w x h, keeping its aspect ratio. */
	public static final Image scaleImage(Image img, int w, int h) {
		int iw = img.getWidth();
		int ih = img.getHeight();
		int nw = w;
		// Fits the width first, then the height if too tall: 200x100 in 50x50 gives 50x25. Smaller
		// images are enlarged.
		int nh = ih * w / iw;
		if (nh > h) {
			nh = h;
			nw = iw * h / ih;
		}
		// Never below 1 pixel per side.
		nw = Math.max(nw, 1);
		nh = Math.max(nh, 1);
		int[] line = new int[iw];
		int[] out = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			// Reads only one source row at a time, keeping memory to one row of the source.
			img.getRGB(line, 0, iw, 0, y * ih / nh, iw, 1);
			for (int x = 0; x < nw; x++)
				out[y * nw + x] = line[x * iw / nw];
		}
		return Image.createRGBImage(out, nw, nh, true);
	}
}
