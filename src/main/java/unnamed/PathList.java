package unnamed;

import java.util.Vector;

/**
 * The list of file paths that FilePreview walks.
 */
public final class PathList {
	public int size;
	private Vector items = new Vector();

	public final void add(Object o) {
		this.items.addElement(o);
		// There is no removal, so size always equals the Vector's size after an add.
		this.size = this.items.size();
	}

	public final Object get(int i) {
		return this.items.elementAt(i);
	}
}
