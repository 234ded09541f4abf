package unnamed;

import java.util.Vector;

/** A run of items laid out together; background (an RGB colour) is filled behind them, null = none. */
public final class ItemGroup {
	public Integer background;
	/**
	 * BaseItem objects, in the order they were added.
	 */
	public Vector items = new Vector();

	public final void addItem(BaseItem item) {
		items.addElement(item);
	}
}
