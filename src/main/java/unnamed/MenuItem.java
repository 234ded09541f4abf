package unnamed;

/** An entry of a popup menu; an entry with children opens a nested menu. */
public final class MenuItem {
	public String label;
	public MenuItem[] children;

	public MenuItem(String label) {
		this.label = label;
	}

	/**
	 * The one-argument constructor leaves children null, which marks a leaf.
	 */
	public MenuItem(String label, MenuItem[] children) {
		this.label = label;
		this.children = children;
	}
}
