package unnamed;

/**
 * A history entry: a file or folder that was opened.
 */
public final class RecentEntry {
	public String path;
	public boolean isFolder;

	/**
	 * The path is kept as given.
	 */
	public RecentEntry(String path, boolean isFolder) {
		this.path = path;
		this.isFolder = isFolder;
	}
}
