/*
 * Measures the text in the item's style, caps the width at the row margin and breaks the text into
 * lines that fit, reserving one font line for each plus 4 pixels of padding; painting then draws
 * the stored lines with a 2-pixel inset. The lines are only filled in layout, so layout has to run
 * before paintItem shows anything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text that ends its row; text wider than the row wraps onto several lines (at a space
 * where there is one). A heading is bold; a label with an action is selectable and fires it.
 */
public final class TextLabel extends BaseItem {
	private String text;
	private Vector lines = new Vector();

	public TextLabel(String text) {
		this(text, null, false);
	}

	public TextLabel(String text, String action) {
		this(text, action, false);
	}

	public TextLabel(String text, boolean heading) {
		this(text, null, heading);
	}

	public TextLabel(String text, String action, boolean heading) {
		this.text = text;
		this.action = action;
		this.spacingAfter = 0;
		setStyle(heading ? javax.microedition.lcdui.Font.STYLE_BOLD : defaultStyle);
	}

	public final void layout(int[] d, int margin) {
		if (!visible)
			return;
		Font.setStyle(getStyle());
		int w = Font.stringWidth(text) + 4;
		if (w > margin)
			w = margin;
		lines.removeAllElements();
		int n = text.length();
		// Each pass takes characters while they fit in w - 4, and a newline always ends the line.
		// A line cut inside a word goes back to its last space, if that space lies after the
		// start. A single character wider than the row gets a line of its own, so the loop always
		// moves on. The space or newline at a break is skipped.
		for (int start = 0; start < n;) {
			int end = start, space = -1;
			char c;
			while (end < n && (c = text.charAt(end)) != '\n'
					&& Font.stringWidth(text.substring(start, end + 1)) <= w - 4) {
				if (c == ' ')
					space = end;
				end++;
			}
			if (end < n && text.charAt(end) != '\n' && text.charAt(end) != ' ' && space > start)
				end = space;
			if (end == start && end < n && text.charAt(end) != '\n')
				end++;
			lines.addElement(text.substring(start, end));
			start = end;
			if (start < n && (text.charAt(start) == '\n' || text.charAt(start) == ' '))
				start++;
		}
		// Empty text still reserves one line: with a font height of 12 and three lines, the height
		// is 3 * 12 + 4 = 40.
		place(d, margin, w, Math.max(1, lines.size()) * Font.getHeight() + 4);
	}

	public final void paintItem(Graphics g, int xoff, int yoff) {
		int y = top - yoff;
		if (y + height < 0)
			return;
		int x = left - xoff;
		if (selected)
			Painter.drawSelection(g, x, y, width, height);
		Font.setStyle(getStyle());
		Font.setColor(selected ? Painter.selectedTextColor : Painter.textColor);
		for (int i = 0; i < lines.size(); i++)
			Font.drawString(g, (String) lines.elementAt(i), x + 2, y + 2 + i * Font.getHeight());
	}
}
