package unnamed;

import com.ismyway.anyview.Anyview;

import javax.microedition.lcdui.Image;

/**
 * The file icons and the one file browser.
 */
public final class AppContext {
	public static Image folderIcon = icon("/res/folder.png");
	public static Image txtIcon = icon("/res/txt.png");
	public static Image umdIcon = icon("/res/umd.png");
	public static Image pdbIcon = icon("/res/pdb.png");
	public static Image htmlIcon = icon("/res/html.png");
	static FileBrowser browser;

	/**
	 * A missing icon gives null rather than an exception that would fail the class's static setup.
	 */
	private static Image icon(String resource) {
		try {
			return Image.createImage(resource);
		} catch (Exception e) {
			return null;
		}
	}

	/** The file browser, made on the first call. */
	public static final FileBrowser getBrowser(Anyview midlet, Screen from) {
		// The arguments are not used; one browser is shared, so its folder and mode carry over
		// between uses.
		if (browser == null)
			browser = new FileBrowser();
		return browser;
	}

	/** 1 opens files, 2 chooses the system folder. */
	public static final void setBrowseMode(byte mode) {
		// Only the mode is set; FileBrowser.doLayout relists when it differs from the listing
		// shown.
		getBrowser(null, null).mode = mode;
	}
}
