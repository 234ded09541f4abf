package unnamed;

import javax.microedition.lcdui.Graphics;

/** A track with a knob; left and right move value by one within the range, a tap puts it there. */
public final class Slider extends BaseItem {
	public int value;
	private int min, max = 100;

	public final void setRange(int min, int max, int value) {
		this.min = min;
		this.max = max;
		this.value = Math.max(min, Math.min(max, value));
	}

	public final boolean handleKey(int vkey) {
		int step = vkey == AppSettings.VKEY_LEFT ? -1 : vkey == AppSettings.VKEY_RIGHT ? 1 : 0;
		if (step == 0)
			return super.handleKey(vkey);
		value = Math.max(min, Math.min(max, value + step));
		return true;
	}

	/** Puts the knob at x (screen box coordinates), where a tap or a drag on the track ends. */
	final void moveTo(int x) {
		// The track runs from left + 6 to left + width - 6. With width 112 and range 0..100, x =
		// left + 56 gives (56 - 6) * 100 / 100 = 50. Math.max keeps a narrow slider from dividing
		// by zero.
		value = Math.max(min, Math.min(max, min + (x - left - 6) * (max - min) / Math.max(1, width - 12)));
	}

	public final void layout(int[] d, int margin) {
		if (visible)
			place(d, margin, margin, 20);
	}

	public final void paintItem(Graphics g, int xoff, int yoff) {
		int y = top - yoff;
		if (y + height < 0)
			return;
		int x = left - xoff;
		if (selected)
			Painter.drawSelection(g, x, y, width, height);
		int span = width - 12;
		g.setColor(Painter.borderColor);
		g.fillRect(x + 6, y + height / 2 - 1, span, 3);
		g.setColor(selected ? Painter.selectedTextColor : Painter.textColor);
		// The 8-pixel knob starts 4 pixels before the track point, so it is centred on it. An
		// empty range pins the knob to the start.
		g.fillRect(x + 2 + (max > min ? (value - min) * span / (max - min) : 0), y + 3, 8, height - 6);
	}
}
