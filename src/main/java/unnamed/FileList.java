package unnamed;

import java.util.Vector;

/**
 * The file paths of the folder being browsed, in listing order.
 */
public final class FileList {
	public static int count;
	private static Vector paths = new Vector();

	public static final Object get(int i) {
		return paths.elementAt(i);
	}

	public static final void clear() {
		paths.removeAllElements();
		count = 0;
	}

	public static final void add(String path) {
		paths.addElement(path);
		// count always equals the number of stored paths.
		count = paths.size();
	}
}
