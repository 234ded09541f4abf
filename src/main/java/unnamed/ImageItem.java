package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image from the jar ("jar://X" or "jar:///X" is resource /X), centred in a row of the given width. */
public final class ImageItem extends BaseItem {
	private Image image;

	public ImageItem(int width, String path) {
		this.width = width;
		try {
			image = Image.createImage("/" + path.substring(path.startsWith("jar:///") ? 7 : 6));
		} catch (Exception e) {
			// no image: the item stays blank
		}
	}

	public final void layout(int[] d, int margin) {
		if (!visible)
			return;
		// A width that is not positive or is larger than margin becomes margin.
		if (width <= 0 || width > margin)
			width = margin;
		// With no image the row has height 0.
		place(d, margin, width, image == null ? 0 : image.getHeight() + 4);
	}

	public final void paintItem(Graphics g, int xoff, int yoff) {
		if (image != null && top - yoff + height >= 0)
			g.drawImage(image, left - xoff + width / 2, top - yoff + 2, Graphics.TOP | Graphics.HCENTER);
	}
}
