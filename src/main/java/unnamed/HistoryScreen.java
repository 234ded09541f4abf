package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The opened files and folders, newest first. Firing one opens it again.
 */
public final class HistoryScreen extends Screen {

	public HistoryScreen() {
		this.setTitle(Lang.get("History"));
		ItemGroup g = new ItemGroup();
		RecentEntry[] entries = History.getInstance().getEntries();
		// Walked backwards so the newest entry comes first.
		for (int i = entries == null ? -1 : entries.length - 1; i > -1; i--) {
			FileItem fi = new FileItem(entries[i].path, FileBrowser.icon(entries[i].path, entries[i].isFolder));
			fi.data = entries[i];
			g.addItem(fi);
		}
		this.addGroup(g);
		this.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	/**
	 * Opens as the browser would: a folder in the browser (pushed), an image in ImageViewer, a
	 * text file in HelpViewer; a path "x.zip#entry" opens the archive into FileBrowser.archive
	 * first. False when the file, folder or zip is missing or the kind is unknown.
	 */
	public static boolean openEntry(RecentEntry e) {
		String p = e.path;
		int zip = p.toLowerCase().indexOf(".zip#");
		// The archive path ends with ".zip", matched in any case: "a/b.ZIP#c.txt" gives "a/b.ZIP".
		String file = zip < 0 ? p : p.substring(0, zip + 4);
		FileAccess f = new FileAccess(file);
		boolean exists = f.exists();
		f.close();
		if (!exists)
			return false;
		// Set on every open, so a plain path never sees the archive of an earlier one.
		FileBrowser.archive = zip < 0 ? null : ArchiveEntry.open(file);
		if (zip > -1 && FileBrowser.archive == null)
			return false;
		MainCanvas canvas = MainCanvas.getInstance();
		// The spaces make indexOf match whole extensions only; no extension gives "  ", which is
		// in none of the lists.
		String ext = " " + ImageUtil.getExtension(p) + " ";
		if (" .zip ".equals(ext))
			return openEntry(new RecentEntry(p + "#", true));
		// Folders are tested first, so a folder with a dot in its name is still browsed.
		if (e.isFolder) {
			History.getInstance().add(p, true);
			FileBrowser b = AppContext.getBrowser(null, null);
			canvas.pushScreen(b, 3);
			b.browse(p, (byte) 1);
		} else if (" .png .gif .jpg .jpeg ".indexOf(ext) > -1) {
			History.getInstance().add(p, false);
			canvas.setScreen(new ImageViewer(null, p, (byte) 0));
		} else if (" .txt .htm .html ".indexOf(ext) > -1) {
			History.getInstance().add(p, false);
			HelpViewer.getInstance().load(p);
			canvas.setScreen(HelpViewer.getInstance());
		} else {
			return false;
		}
		return true;
	}

	public final void onCommand(Command c, CommandSource source) {
		if (source instanceof FileItem) {
			if (!openEntry((RecentEntry) ((FileItem) source).data))
				this.showMessage(Lang.get("Failed"));
		} else if (c.getLabel().equals(Lang.get("Close"))) {
			canvas.popScreen();
		}
	}
}
