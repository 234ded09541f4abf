package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A row with an icon and a file name; firing it sends the current name as the command. */
public final class FileItem extends BaseItem {
	public String name;
	public Object data;
	private Image icon;

	public FileItem(String name) {
		this(name, null);
	}

	public FileItem(String name, Image icon) {
		this.name = name;
		this.icon = icon;
		this.action = name;
		setStyle(defaultStyle);
	}

	public final void fireAction() {
		// name may have been reassigned since the item was made
		this.action = name;
		super.fireAction();
	}

	public final void layout(int[] d, int margin) {
		// Row height is the font height or 16, whichever is larger, plus 4; a 12-pixel font gives
		// a 20-pixel row.
		if (visible)
			place(d, margin, margin, Math.max(Font.getHeight(), 16) + 4);
	}

	public final void paintItem(Graphics g, int xoff, int yoff) {
		int y = top - yoff;
		// Rows scrolled wholly above the view are not drawn.
		if (y + height < 0)
			return;
		int x = left - xoff;
		if (selected)
			Painter.drawSelection(g, x, y, width, height);
		int tx = x + 2;
		if (icon != null) {
			g.drawImage(icon, tx, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
			// The name starts 3 pixels past the icon, or 2 pixels in from the left when there is
			// none.
			tx += icon.getWidth() + 3;
		}
		Font.setStyle(getStyle());
		Font.setColor(selected ? Painter.selectedTextColor : Painter.textColor);
		Font.drawString(g, name, tx, y + (height - Font.getHeight()) / 2);
	}
}
