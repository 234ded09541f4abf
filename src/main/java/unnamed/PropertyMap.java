package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A map that remembers the order in which its keys were first put.
 */
public final class PropertyMap {
	public Vector keys = new Vector();
	private Hashtable table = new Hashtable();

	public final void put(String key, Object value) {
		// Hashtable.put returns the old value. Null means the key is new, so putting a key again
		// keeps its first position. Hashtable throws on a null key or value.
		if (this.table.put(key, value) == null)
			this.keys.addElement(key);
	}

	public final Object get(String key) {
		return this.table.get(key);
	}

	public final void dispose() {
		// Both are emptied together, so keys always lists exactly the table's keys.
		this.keys.removeAllElements();
		this.table.clear();
	}
}
