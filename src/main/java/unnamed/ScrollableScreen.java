package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that remembers the screen it came from. With preferredHeight > 0 it is a dialog: a box of
 * that height at the bottom of the canvas, drawn over the screen below, with its title and commands
 * inside the box (contentY, contentHeight).
 */
public abstract class ScrollableScreen extends Screen {
	public Screen previousScreen;
	public int scrollStep, viewHeight, topOffset;
	public int contentX, contentY, contentWidth, contentHeight, preferredHeight, fillColor;

	public ScrollableScreen(Screen previous) {
		this.previousScreen = previous;
		this.contentWidth = canvas.getWidth();
		this.contentHeight = canvas.getHeight();
		this.fillColor = Painter.itemBackground;
		this.scrollStep = ScreenMetrics.rowHeight;
	}

	/**
	 * A dialog's box is placed again on every layout, so it stays at the bottom of the canvas
	 * after the size changes.
	 */
	public void layout() {
		if (preferredHeight > 0) {
			height = preferredHeight;
			top = canvas.getHeight() - preferredHeight;
		}
		contentX = left;
		contentY = top;
		contentWidth = width;
		contentHeight = height;
		super.layout();
	}

	public void paintTitle(Graphics g) {
		// Zero right after layout, since contentY equals top. Only a later change to contentY
		// moves the title.
		int dy = contentY - top;
		g.translate(0, dy);
		super.paintTitle(g);
		g.translate(0, -dy);
	}

	public void paintCommands(Graphics g) {
		// Moves the commands so they end at contentY + contentHeight instead of at the bottom of
		// the box.
		int dy = contentY + contentHeight - top - height;
		g.translate(0, dy);
		super.paintCommands(g);
		g.translate(0, -dy);
	}
}
