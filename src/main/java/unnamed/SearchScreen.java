package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Finds the files under the last opened folder (or under every root) whose names contain the
 * text, ignoring case, and lists them. Firing one opens it.
 */
public final class SearchScreen extends Screen {
	private TextInputItem field = new TextInputItem("");
	private ItemGroup fieldGroup = new ItemGroup();

	public SearchScreen() {
		this.setTitle(Lang.get("Search"));
		this.fieldGroup.addItem(new TextLabel(Lang.get("Name")));
		this.fieldGroup.addItem(this.field);
		this.addGroup(this.fieldGroup);
		this.addCommand(new Command(Lang.get("Search"), Command.OK, 1));
		this.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	/**
	 * Depth first: a name ending in '/' is a folder and is searched before the names after it. The
	 * text must already be lower case. A null listing adds nothing.
	 */
	private static void search(String dir, String text, Vector found) {
		String[] names = FileAccess.list(dir);
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].endsWith("/"))
				search(dir + names[i], text, found);
			else if (names[i].toLowerCase().indexOf(text) > -1)
				found.addElement(dir + names[i]);
		}
	}

	public final void onCommand(Command c, CommandSource source) {
		String label = c.getLabel();
		if (source instanceof FileItem) {
			if (!HistoryScreen.openEntry(new RecentEntry((String) ((FileItem) source).data, false)))
				this.showMessage(Lang.get("Failed"));
		} else if (label.equals(Lang.get("Search"))) {
			// a folder inside a zip is not searched: the roots are searched instead
			String dir = AppSettings.lastOpenDir;
			// A path that is not a folder also falls back to the roots.
			if (!dir.endsWith("/") || dir.indexOf('#') > -1)
				dir = "/";
			Vector found = new Vector();
			search(dir, this.field.text.toLowerCase(), found);
			// Results replace the old list. The input group goes back first so it stays at the
			// top.
			this.clearGroups();
			this.addGroup(this.fieldGroup);
			ItemGroup g = new ItemGroup();
			for (int i = 0; i < found.size(); i++) {
				String p = (String) found.elementAt(i);
				FileItem fi = new FileItem(p, FileBrowser.icon(p, false));
				// Firing an item hands this full path to HistoryScreen.openEntry.
				fi.data = p;
				g.addItem(fi);
			}
			this.addGroup(g);
			this.refresh();
			if (found.size() == 0)
				this.showMessage(Lang.get("Not Found"));
		} else if (label.equals(Lang.get("Close"))) {
			canvas.popScreen();
		}
	}
}
