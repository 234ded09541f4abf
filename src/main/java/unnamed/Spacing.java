package unnamed;

import javax.microedition.lcdui.Graphics;

/** A blank gap: ends the current row and leaves the given height free below it. */
public final class Spacing extends BaseItem {
	public Spacing() {
		this(0);
	}

	public Spacing(int height) {
		this.spacingAfter = height;
	}

	/**
	 * The three parts become one gap. A null gap throws.
	 */
	public Spacing(int before, Integer gap, int after) {
		this(before + gap.intValue() + after);
	}

	public final void paintItem(Graphics g, int xoff, int yoff) {
	}

	public final void layout(int[] d, int margin) {
		// Zero width and height, so only spacingAfter takes room.
		if (visible)
			place(d, margin, 0, 0);
	}
}
