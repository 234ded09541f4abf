package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Text viewer for the help files and for text files: UTF-8, HTML tags dropped for .htm/.html,
 * lines wrapped to the view width. Up/down scroll a line, left/right a page.
 */
public final class HelpViewer extends BaseViewer {
	private static HelpViewer instance;
	/** Wrapped lines of the whole text. */
	private Vector lines = new Vector();
	/** Index of the first line on screen. */
	private int topLine;
	// drag distance not yet turned into lines
	private int dragged;

	private HelpViewer() {
		super(null, "", (byte) 0);
	}

	public static HelpViewer getInstance() {
		if (instance == null)
			instance = new HelpViewer();
		return instance;
	}

	/**
	 * Reads and wraps the file at path; a file that cannot be read shows Failed instead.
	 */
	public final void load(String path) {
		super.load(path, (byte) 0);
		// The caption is the text after the last '/', or the whole path when it has none.
		setCaption(path.substring(path.lastIndexOf('/') + 1));
		// Built on each load, so its labels follow the current language.
		MenuItem[] items = new MenuItem[]{new MenuItem(Lang.get("Jump")),
				new MenuItem(Lang.get("Text Editor")), new MenuItem(Lang.get("Close"))};
		setMenu(new Command(Lang.get("Menu"), Command.OK, 1), new AlertScreen(this, items));
		// Cleared before reading, so a failed load shows Failed rather than the previous file's
		// lines.
		lines.removeAllElements();
		topLine = 0;
		loaded = false;
		getWallpaper();
		try {
			file = new FileAccess(path);
			// A missing file gives no data, which ends in Failed.
			byte[] data = file.exists() ? file.read((int) file.size()) : null;
			file.close();
			if (data != null) {
				// Skips the UTF-8 byte order mark EF BB BF.
				int off = data.length >= 3 && data[0] == (byte) 0xef && data[1] == (byte) 0xbb
						&& data[2] == (byte) 0xbf ? 3 : 0;
				// off is 3 past a byte order mark, else 0.
				String text = new String(data, off, data.length - off, "UTF-8");
				String ext = ImageUtil.getExtension(path);
				boolean html = ext.equals(".htm") || ext.equals(".html");
				if (html)
					text = stripTags(text);
				// The help files are jar resources; any other file is a book read.
				if (!path.startsWith("jar:")) {
					// Counted on every load, so reopening a book counts it again.
					AppSettings.totalReadBooks++;
					AppSettings.totalReadCharacter += text.length();
				}
				// HTML already has its breaks from the tags, so only plain text goes through
				// breaks().
				lines = wrap(html ? text : breaks(text));
				loaded = true;
			}
		} catch (Throwable e) {
		}
		// Any error while reading or decoding, out of memory included, leaves loaded false.
		if (!loaded)
			message = Lang.get("Failed");
		file = null;
	}

	public final void release() {
		lines.removeAllElements();
		super.release();
	}

	/**
	 * Drops tags; br and the ends of blocks become line breaks, runs of white space one space, and
	 * the entities lt, gt, amp, nbsp and quot their characters.
	 */
	private static String stripTags(String s) {
		StringBuffer sb = new StringBuffer();
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			if (c == '<') {
				int e = s.indexOf('>', i);
				// A '<' with no closing '>' drops the rest of the text.
				if (e < 0)
					break;
				String tag = s.substring(i + 1, e).trim().toLowerCase();
				int sp = tag.indexOf(' ');
				// Only the tag name counts; attributes are cut off at the first space.
				if (sp > 0)
					tag = tag.substring(0, sp);
				// tag + "/" matches whole names only: "/h1/" is in the list, while "/h" gives
				// "/h/", which is not.
				if (tag.startsWith("br") || tag.startsWith("/")
						&& "/p/div/h1/h2/h3/h4/h5/h6/li/tr/title/table/ul/ol/".indexOf(tag + "/") >= 0)
					sb.append('\n');
				i = e + 1;
			} else if (c == '&') {
				int e = s.indexOf(';', i);
				// Only names of up to 5 characters are looked at; an unknown entity keeps its '&'
				// and the scan goes on after it.
				String ent = e > i && e - i < 7 ? s.substring(i + 1, e) : "";
				char r = ent.equals("lt") ? '<' : ent.equals("gt") ? '>' : ent.equals("amp") ? '&'
						: ent.equals("nbsp") ? ' ' : ent.equals("quot") ? '"' : 0;
				if (r != 0) {
					sb.append(r);
					i = e + 1;
				} else {
					sb.append(c);
					i++;
				}
			} else {
				// Spaces and control characters collapse to one space, never at the start or after
				// a line break.
				if (c > ' ')
					sb.append(c);
				else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' '
						&& sb.charAt(sb.length() - 1) != '\n')
					sb.append(' ');
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Applies the reader settings to the line breaks of plain text: drops blank lines
	 * (deleteBlankLine); with noBr joins each line to the next (by a space after a Latin character),
	 * keeping with smartLine the break before a new paragraph: a blank line or one that begins with
	 * white space. An HTML file's breaks come from its tags and are kept.
	 */
	private static String breaks(String text) {
		StringBuffer sb = new StringBuffer();
		int n = text.length();
		for (int i = 0, e; i < n; i = e + 1) {
			e = text.indexOf('\n', i);
			if (e < 0)
				e = n;
			// The '\r' of a CRLF ending is dropped.
			String s = text.substring(i, e > i && text.charAt(e - 1) == '\r' ? e - 1 : e);
			// A line of ideographic spaces counts as blank too.
			boolean blank = s.replace('\u3000', ' ').trim().length() == 0;
			if (blank && AppSettings.deleteBlankLine)
				continue;
			sb.append(s);
			// The last line gets no break after it.
			if (e == n)
				break;
			// next is the first character of the following line; at the very end it counts as
			// white space.
			char next = e + 1 < n ? text.charAt(e + 1) : ' ';
			if (!AppSettings.noBr || AppSettings.smartLine && (blank || next <= ' ' || next == '\u3000'))
				sb.append('\n');
			else if (!blank && s.charAt(s.length() - 1) > ' ' && s.charAt(s.length() - 1) < 0x80)
				sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Splits text into lines no wider than the view less the padding on both sides, breaking at
	 * the last space of a line when it has one (else between characters).
	 */
	private Vector wrap(String text) {
		Vector v = new Vector();
		int max = viewWidth - 2 * margin();
		StringBuffer line = new StringBuffer();
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r')
				continue;
			if (c == '\n') {
				v.addElement(line.toString());
				line.setLength(0);
				w = 0;
				continue;
			}
			int cw = Font.charWidth(c);
			// line.length() > 0 lets a character wider than the whole line still go on a line of
			// its own rather than leave empty lines.
			if (w + cw > max && line.length() > 0) {
				String s = line.toString();
				// A space that would overflow ends the line and is dropped; a space at index 0 is
				// never a break point.
				int sp = c == ' ' ? -1 : s.lastIndexOf(' ');
				String rest = sp > 0 ? s.substring(sp + 1) : "";
				line.setLength(0);
				// A word that would not fit on the next line either is split instead.
				if (sp > 0 && Font.stringWidth(rest) + cw <= max) {
					v.addElement(s.substring(0, sp));
					line.append(rest);
				} else
					v.addElement(s);
				// The width restarts at the width of the word carried over.
				w = Font.stringWidth(line.toString());
				if (c == ' ')
					continue;
			}
			line.append(c);
			w += cw;
		}
		if (line.length() > 0)
			v.addElement(line.toString());
		return v;
	}

	private int margin() {
		return AppSettings.padding + 2;
	}

	private int lineHeight() {
		return Font.getHeight() + AppSettings.linePadding;
	}

	/** Lines on one page, at least one. */
	private int rows() {
		int r = viewHeight / lineHeight();
		// At least one row, so paging always moves and short views still show a line.
		return r > 0 ? r : 1;
	}

	/** Puts line t at the top, keeping the last page full. */
	private void setTop(int t) {
		// maxTop is negative when the text is shorter than a page, and the top is then 0; 50 lines
		// on 20 rows give at most 30.
		int maxTop = lines.size() - rows();
		if (t > maxTop)
			t = maxTop;
		topLine = t < 0 ? 0 : t;
	}

	/** A drag scrolls the text by the lines it covers. */
	public final boolean onDrag(int x, int y) {
		// Dragging upwards scrolls forwards; the remainder is kept so slow drags add up to whole
		// lines.
		dragged += lastY - y;
		int n = dragged / lineHeight();
		dragged -= n * lineHeight();
		setTop(topLine + n);
		// True only when at least one whole line was covered.
		return n != 0;
	}

	public final void moveUp() {
		setTop(topLine - 1);
	}

	public final void moveDown() {
		setTop(topLine + 1);
	}

	public final void moveLeft() {
		setTop(topLine - rows());
	}

	public final void moveRight() {
		setTop(topLine + rows());
	}

	public final void paint(Graphics g) {
		g.setColor(AppSettings.backgroundColor);
		g.fillRect(viewX, viewY, viewWidth, viewHeight);
		if (cached != null)
			g.drawImage(cached, viewX, viewY, Graphics.TOP | Graphics.LEFT);
		Font.setColor(AppSettings.fontColor1);
		if (!loaded) {
			Font.drawString(g, message, (viewWidth - Font.stringWidth(message)) >> 1,
					viewY + ((viewHeight - Font.getHeight()) >> 1));
		} else {
			int end = Math.min(topLine + rows(), lines.size());
			// Half the line padding goes above the first line.
			int y = viewY + (AppSettings.linePadding >> 1);
			for (int i = topLine; i < end; i++, y += lineHeight()) {
				Font.drawString(g, (String) lines.elementAt(i), margin(), y);
				if (AppSettings.showUnderline) {
					// on the last pixel row of the line's space; dotted as every other pixel
					int u = y + lineHeight() - 1 - (AppSettings.linePadding >> 1);
					g.setColor(AppSettings.underlineColor);
					if (!AppSettings.underlineDot)
						g.drawLine(margin(), u, viewWidth - margin() - 1, u);
					else
						for (int x = margin(); x < viewWidth - margin(); x += 2)
							g.drawLine(x, u, x, u);
				}
			}
		}
		drawBars(g);
		if (loaded && AppSettings.showPercent) {
			int size = lines.size();
			// The part read through the bottom of the screen: top 30, 20 rows and 100 lines give
			// 50; empty text counts as 100.
			int read = size == 0 ? 100 : Math.min(topLine + rows(), size) * 100 / size;
			g.setColor(AppSettings.indicatorColor);
			g.drawString(read + "%", viewWidth >> 1, viewY + viewHeight + ((getFooterHeight()
					- font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Menu choices, the Jump result ("1234" = 12.34 %) and the Text Editor result (args[0], the
	 * edited text that replaces the lines on screen).
	 */
	public final void onMenuAction(CommandSource source, Command c, Object[] args) {
		String label = c.getLabel();
		if (source instanceof JumpScreen) {
			canvas.popScreen();
			setTop((int) ((long) lines.size() * Integer.parseInt(label) / 10000));
		} else if (label.equals(Lang.get("Jump"))) {
			// p is in hundredths of a percent and is split for the screen: 1234 becomes {12, 34}.
			int p = lines.size() == 0 ? 0 : topLine * 10000 / lines.size();
			canvas.pushScreen(new JumpScreen(this, new int[]{p / 100, p % 100}), 3);
		} else if (label.equals(Lang.get("Text Editor"))) {
			int end = Math.min(topLine + rows(), lines.size());
			// With no args this is the menu choice: the visible lines, joined by '\n', go to the
			// editor.
			if (args == null) {
				StringBuffer sb = new StringBuffer();
				for (int i = topLine; i < end; i++)
					sb.append(i > topLine ? "\n" : "").append((String) lines.elementAt(i));
				MainCanvas.setDisplay(new PageEditor(this, sb.toString()));
				// No repaint here, since the editor has taken the display.
				return;
			}
			// The visible lines are removed and replaced by the rewrapped edit, so the line count
			// may change.
			for (int i = topLine; i < end; i++)
				lines.removeElementAt(topLine);
			Vector v = wrap((String) args[0]);
			for (int i = 0; i < v.size(); i++)
				lines.insertElementAt(v.elementAt(i), topLine + i);
		} else if (label.equals(Lang.get("Close"))) {
			release();
			canvas.setScreen(new MenuScreen());
			return;
		}
		requestRepaint();
	}
}
