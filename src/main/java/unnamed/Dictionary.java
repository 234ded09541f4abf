package unnamed;

/**
 * "key = value" lines from a UTF-8 jar resource or a text.
 */
public final class Dictionary {
	private PropertyMap map = new PropertyMap();

	/** resource: a jar resource such as "/zh.rc", or null for an empty dictionary. */
	public Dictionary(String resource) {
		if (resource != null) {
			// A missing resource yields null bytes and an empty dictionary.
			FileAccess f = new FileAccess("jar://" + resource);
			byte[] b = f.read((int) f.size());
			try {
				if (b != null)
					load(new String(b, "UTF-8"));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the current entries instead of merging with them.
	 */
	public final void load(String text) {
		this.map = ImageUtil.parseProperties(text);
	}

	/** The value, or the key itself when absent. */
	public final String lookup(String key) {
		Object v = this.map.get(key);
		return v == null ? key : (String) v;
	}

	public final void release() {
		this.map.dispose();
	}
}
