package unnamed;

/**
 * Translations from the language file AppSettings.language (a jar resource such as "/zh.rc").
 */
public final class Lang {
	private static Dictionary dictionary;

	/** The translation, or the key itself. */
	public static final String get(String key) {
		// The dictionary loads on first use. Call reload() after changing AppSettings.language.
		if (dictionary == null)
			reload();
		return dictionary.lookup(key);
	}

	public static final void reload() {
		dictionary = new Dictionary("/" + AppSettings.language);
	}

	/** Translates the pattern, then puts args[0] for %1, args[1] for %2, ... */
	public static final String format(String pattern, String[] args) {
		String s = get(pattern);
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			int j = i + 1;
			while (j < s.length() && Character.isDigit(s.charAt(j)))
				j++;
			// Example: "%2 of %1" with {"a","b"} gives "b of a". All digits are read, so "%10"
			// means args[9]. A '%' without digits, or one out of range, stays as written.
			int k = s.charAt(i) == '%' && j > i + 1 ? Integer.parseInt(s.substring(i + 1, j)) - 1 : -1;
			if (k >= 0 && k < args.length) {
				b.append(args[k]);
				i = j - 1;
			} else {
				b.append(s.charAt(i));
			}
		}
		return b.toString();
	}
}
