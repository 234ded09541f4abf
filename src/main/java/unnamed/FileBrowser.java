package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Lists a folder, a folder of a zip archive ("/e/a.zip#dir/") or the roots ("/"): folders first,
 * then files. Firing a folder or a zip browses into it, firing a file opens it as
 * HistoryScreen.openEntry does. In mode 2 (choosing the system folder) a Select item heads the
 * list and takes the current folder.
 */
public final class FileBrowser extends Screen {
	public static ArchiveEntry archive;
	public byte mode = 1;

	private static final String[] PREVIEW = {".png", ".gif", ".jpg", ".jpeg", ".txt", ".htm", ".html"};
	private static final String KNOWN = " .txt .htm .html .umd .pdb .zip .png .gif .jpg .jpeg ";
	private String dir = "/";
	// mode of the listing shown, 0 before the first one
	private byte listed = 0;

	public FileBrowser() {
		this.addCommand(new Command(Lang.get("Preview"), Command.OK, 1));
		this.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	/**
	 * The screen can be shown after only its mode was changed (AppContext.setBrowseMode), so a
	 * listing made for another mode is made again here.
	 */
	public final void doLayout() {
		super.doLayout();
		if (this.listed != this.mode)
			this.browse(AppSettings.lastOpenDir, this.mode);
	}

	public final void browse(String dir, byte mode) {
		if (dir == null || "".equals(dir))
			dir = "/";
		this.dir = dir;
		this.mode = mode;
		this.listed = mode;
		// The overlay is on while listing, and the finally turns it off even if listing throws.
		MainCanvas.setOverlayActive(true);
		try {
			String[] names;
			int zip = dir.toLowerCase().indexOf(".zip#");
			if (zip < 0) {
				archive = null;
				names = FileAccess.list(dir);
			} else {
				// The parsed archive is kept while the same zip is browsed and parsed again only
				// when the zip changes.
				if (archive == null || !archive.zip.equals(dir.substring(0, zip + 4)))
					archive = ArchiveEntry.open(dir.substring(0, zip + 4));
				// A zip that cannot be read gives no names.
				names = listArchive(dir.substring(zip + 5));
			}
			this.clearGroups();
			FileList.clear();
			ItemGroup g = new ItemGroup();
			if (mode == 2)
				g.addItem(new TextLabel(Lang.get("Select"), Lang.get("Select")));
			if (!"/".equals(dir)) {
				// the parent: "/e/a/" -> "/e/", "/e/a.zip#" -> "/e/", "/e/a.zip#b/" -> "/e/a.zip#"
				String s = dir.substring(0, dir.length() - 1);
				FileItem up = new FileItem("..", AppContext.folderIcon);
				up.data = s.substring(0, Math.max(s.lastIndexOf('/'), s.lastIndexOf('#')) + 1);
				g.addItem(up);
			}
			// Pass 0 adds folders and pass 1 files, which keeps folders first.
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; names != null && i < names.length; i++) {
					String n = names[i];
					boolean folder = n.endsWith("/");
					// Names starting with '.' count as hidden unless showHiddenFile is set.
					if (folder != (pass == 0) || (n.startsWith(".") && !AppSettings.showHiddenFile))
						continue;
					if (!folder && AppSettings.hiddenUnknowFile
							&& KNOWN.indexOf(" " + ImageUtil.getExtension(n) + " ") < 0)
						continue;
					FileItem fi = new FileItem(n, icon(n, folder));
					fi.data = dir + n;
					g.addItem(fi);
					if (!folder)
						FileList.add(dir + n);
				}
			}
			this.addGroup(g);
			this.setTitle(dir);
			// Stored as lastOpenDir, which doLayout lists again after a mode change.
			AppSettings.lastOpenDir = dir;
			this.refresh();
		} finally {
			MainCanvas.setOverlayActive(false);
		}
	}

	/** Names in the archive folder at inner ("" = its root, else "a/b/"); folders end with '/'. */
	private static String[] listArchive(String inner) {
		// A missing folder or a file name gives null, an empty listing.
		ArchiveEntry e = archive == null ? null : archive.getEntry(inner);
		if (e == null || e.children == null)
			return null;
		String[] names = new String[e.children.size()];
		// children carry full entry names: "a/b/c.txt" -> "c.txt"
		for (int i = 0; i < names.length; i++)
			names[i] = ((ArchiveEntry) e.children.elementAt(i)).name.substring(inner.length());
		return names;
	}

	/** The list icon for a file or folder path (also used by HistoryScreen and SearchScreen). */
	static Image icon(String path, boolean folder) {
		String ext = ImageUtil.getExtension(path);
		if (folder)
			return AppContext.folderIcon;
		if (".umd".equals(ext))
			return AppContext.umdIcon;
		if (".pdb".equals(ext))
			return AppContext.pdbIcon;
		if (".htm".equals(ext) || ".html".equals(ext))
			return AppContext.htmlIcon;
		return AppContext.txtIcon;
	}

	/** Folders and zips are browsed into (and go in the history); files open as from the history. */
	private void open(String path) {
		if (path.endsWith("/")) {
			History.getInstance().add(path, true);
			this.browse(path, this.mode);
		} else if (".zip".equals(ImageUtil.getExtension(path))) {
			archive = ArchiveEntry.open(path);
			// The archive is opened here, and browse reuses it because the zip matches.
			History.getInstance().add(path + "#", true);
			this.browse(path + "#", this.mode);
		} else if (!HistoryScreen.openEntry(new RecentEntry(path, false))) {
			this.showMessage(Lang.get("Failed"));
		}
	}

	public final void onCommand(Command c, CommandSource source) {
		String label = c.getLabel();
		if (source instanceof FileItem) {
			FileItem fi = (FileItem) source;
			// The ".." item's data is the parent path.
			if ("..".equals(fi.name))
				this.browse((String) fi.data, this.mode);
			else
				this.open((String) fi.data);
		} else if (label.equals(Lang.get("Select")) && this.mode == 2) {
			// The root is always stored with a trailing '/'.
			AppSettings.anyviewRoot = this.dir.endsWith("/") ? this.dir : this.dir + "/";
			canvas.setScreen(new MenuScreen());
		} else if (label.equals(Lang.get("Preview"))) {
			// the previewable files of the listing; FilePreview starts one past the offset
			PathList list = new PathList();
			int offset = -1;
			BaseItem sel = this.getSelectedItem();
			for (int i = 0; i < FileList.count; i++) {
				String p = (String) FileList.get(i);
				String ext = ImageUtil.getExtension(p);
				for (int j = 0; j < PREVIEW.length; j++) {
					if (PREVIEW[j].equals(ext)) {
						// Checked before the add, so offset is the index just before the selected
						// file. Without a selected file it stays -1, and FilePreview starts at the
						// first.
						if (sel instanceof FileItem && p.equals(((FileItem) sel).data))
							offset = list.size - 1;
						list.add(p);
					}
				}
			}
			// The 4 is passed through to pushScreen.
			canvas.pushScreen(new FilePreview(this, list, offset, PREVIEW), 4);
		} else if (label.equals(Lang.get("Close"))) {
			canvas.popScreen();
		}
	}

	/** FilePreview's Open: args[0] is the path. */
	public final void onMenuAction(CommandSource source, Command c, Object[] args) {
		if (source instanceof FilePreview && c.getLabel().equals(Lang.get("Open")))
			this.open((String) args[0]);
	}
}
