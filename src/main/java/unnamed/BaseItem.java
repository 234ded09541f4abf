package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * An item of a Screen's list. Items flow left to right in rows; an item that does not fit its row
 * starts the next one, and spacingAfter > -1 ends the row after the item.
 */
public abstract class BaseItem implements CommandSource {
	public int left, top, width, height;
	public boolean selected;
	public boolean visible = true;
	public int spacingAfter = -1;
	public static int defaultStyle;
	public Screen screen;
	public String action;
	private int style;

	public final void setLeft(int left) {
		this.left = left;
	}

	public final void setTop(int top) {
		this.top = top;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setStyle(int style) {
		this.style = style;
	}

	public final int getStyle() {
		return style;
	}

	public void fireAction() {
		// Text inputs open the editor. Other items send their action to their screen as an ITEM
		// command, and items without one do nothing.
		if (this instanceof TextInputItem)
			MainCanvas.setDisplay(new TextEditor((TextInputItem) this, screen));
		else if (action != null)
			screen.onCommand(new Command(action, Command.ITEM, 1), this);
	}

	public boolean handleKey(int vkey) {
		if (vkey != AppSettings.VKEY_FIRE)
			return false;
		fireAction();
		return true;
	}

	public abstract void paintItem(Graphics g, int xoff, int yoff);

	public abstract void layout(int[] d, int margin);

	/**
	 * Puts a w x h item at the flow position d = {x, y, free width, row height} (rows start at x 3
	 * and end at margin + 3, as in TextInputItem) and moves d past it.
	 */
	final void place(int[] d, int margin, int w, int h) {
		// Wrap only when the row already holds something, so an item wider than a fresh row stays
		// on it.
		if (d[0] > 3 && w > d[2]) {
			d[0] = 3;
			d[1] += d[3] + 1;
			d[2] = margin;
			d[3] = 0;
		}
		left = d[0];
		top = d[1];
		width = w;
		height = h;
		// A 3-pixel gap follows each item, and rows are 1 pixel apart.
		d[0] += w + 3;
		d[2] -= w + 3;
		if (h > d[3])
			d[3] = h;
		if (spacingAfter > -1) {
			d[0] = 3;
			// spacingAfter adds that many extra pixels below the row it ends.
			d[1] += d[3] + 1 + spacingAfter;
			d[2] = margin;
			d[3] = 0;
		}
	}
}
