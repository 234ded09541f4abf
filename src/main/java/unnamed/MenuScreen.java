/*
 * Builds the home screen that greets the user: the constructor reads a tip dictionary, builds the
 * popup menu, then fills the screen's item groups. The groups are rebuilt from AppSettings and
 * History on each buildItemList call, and refresh repeats that while keeping the selection. Taps
 * on list items arrive in onCommand, while menu picks arrive in onMenuAction. Both dispatch by
 * comparing the command label with translated text. Because of that, a language switch must reload
 * Lang before resetCommands rebuilds the labels, and only then refresh. The static MenuItem fields
 * and AppSettings are state shared across the app, and Auto Setup writes AppSettings from its own
 * thread.
 */
package unnamed;

import com.ismyway.anyview.Anyview;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {

    /**
     * Static, so the last file is opened automatically at most once per class load, even if the
     * screen is built again.
     */
    private static boolean historyLoaded = false;
    public MenuItem[] menuItems;

    /**
     * openCommand is put in the menu's first slot by buildMenu, and resetCommands replaces it
     * after a language switch.
     */
    public static MenuItem openCommand = new MenuItem(Lang.get("Open"));
    public static MenuItem closeCommand = new MenuItem(Lang.get("Close"));
    public static MenuItem enableCommand;
    public static MenuItem disableCommand;
    private boolean hasBackground = false;
    private String[] tips = null;

    static {
		new MenuItem(Lang.get("Share"));
		enableCommand = new MenuItem(Lang.get("Enable"));
		disableCommand = new MenuItem(Lang.get("Disable"));
    }



    public MenuScreen() {

		setTitle("Anyview " + AppSettings.version);


		// A dictum.rc in the user's root folder takes precedence over the copy bundled in the jar.
		// An empty root goes straight to the bundled copy.
		if (!"".equals(AppSettings.anyviewRoot)) {
		    Dictionary dic;

		    FileAccess f;
		    if ((f = new FileAccess(AppSettings.anyviewRoot + "dictum.rc"))
			    .exists()){

			byte[] buf;
			String content = null;

			Dictionary dictionary = null;

			// If reading fails before the Dictionary is created, dictionary stays null, loadTips()
			// does nothing and the screen shows no tips. The bundled file is not tried as a
			// fallback.
			try {
			    // The whole file is read in one call, so its size must fit in an int.
			    buf = f.read((int) f.size());

			    content = new String(buf, "UTF-8");
			    dictionary = new Dictionary(null);
			    dictionary.load(content);
			} catch (Throwable e) {
			    e.printStackTrace();
			} finally {
			    f.close();
			}
			// dic may be null here if reading or parsing threw, and loadTips accepts that.
			dic = dictionary;
		    } else {
			f.close();

			dic = new Dictionary("/dictum.rc");
		    }
		    loadTips(dic);
		} else {
		    loadTips(new Dictionary("/dictum.rc"));
		}

		buildMenu();
		buildItemList();
    }

    // collects the translated single-character keys as tips
    private void loadTips(Dictionary dic) {
		// Probes all 62 single-character keys (digits, then lower and upper case letters). A key
		// whose lookup returns the key itself is left out, so only entries the dictionary really
		// defines become tips. For example, if "a" maps to a sentence, that sentence is added. The
		// dictionary is released once copied, and it is not used again.
		if (dic != null) {
		    char[] chars = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			    .toCharArray();
		    Vector vs = new Vector(16);
		    for (int i = 0; i < chars.length; i++) {

			String key = chars[i] + "";
			String translated = dic.lookup(key);
			if (!key.equals(translated))
			    vs.addElement(translated);
		    }
		    tips = new String[vs.size()];
		    vs.copyInto(tips);
		    vs.removeAllElements();
		    dic.release();
		}
    }

    private void resetCommands() {
		// These are static fields, reassigned here so their labels follow the newly loaded
		// language.
		this.openCommand = new MenuItem(Lang.get("Open"));
		this.closeCommand = new MenuItem(Lang.get("Close"));
		new MenuItem(Lang.get("Share"));
		this.enableCommand = new MenuItem(Lang.get("Enable"));
		this.disableCommand = new MenuItem(Lang.get("Disable"));
		// the one file browser keeps the labels it was made with: it is made again
		AppContext.browser = null;
		// The menu is rebuilt with the new labels, since onMenuAction matches entries by their
		// translated text.
		buildMenu();
    }

    private void buildMenu() {
		// subMenus[0] holds the Setup entries and subMenus[1] the language entries. Their labels
		// must match the strings tested in onMenuAction.
		MenuItem[][] subMenus = { { new MenuItem(Lang.get("Preference")),
			new MenuItem(Lang.get("Color")), new MenuItem(Lang.get("Reader")),
			new MenuItem(Lang.get("System")), new MenuItem(Lang.get("Key Map")),
			new MenuItem(Lang.get("Export")), new MenuItem(Lang.get("Import")) },
			{ new MenuItem(Lang.get("Chinese")),
			new MenuItem(Lang.get("Chinese_TW")),
			new MenuItem(Lang.get("English")), new MenuItem(Lang.get("Russian")),
			new MenuItem(Lang.get("Spanish")) }, };

		this.menuItems = new MenuItem[]{openCommand, // Open
			new MenuItem(Lang.get("History")), // History
			new MenuItem(Lang.get("Setup"), subMenus[0]), // Setup
			new MenuItem(Lang.get("Language"), subMenus[1]), // Language
			new MenuItem(Lang.get("Search")), // Search
			new MenuItem(Lang.get("Help")), // Help
			new MenuItem(Lang.get("About")), // About
			new MenuItem(Lang.get("Exit")), };
		AlertScreen alertScreen = new AlertScreen(this, menuItems);
		setMenu(new Command(Lang.get("Menu"), Command.OK, 1), alertScreen);

    }

    public final void openLastRecent() {
		// Runs only when the setting is on and nothing has been opened yet. The newest history
		// entry is taken to be the last element, the same one buildItemList lists first.
		if (!AppSettings.openLastFile || historyLoaded)
		    return;
		historyLoaded = true;
		RecentEntry[] entries;
		if ((entries = History.getInstance().getEntries()) != null
			&& entries.length > 0) {
		    HistoryScreen.openEntry(entries[entries.length - 1]);
		}
    }

    public final void refresh() {
		// The index is saved first, because buildItemList clears every group and layout may reset
		// the selection.
		int selected = this.selectedIndex;
		buildItemList();
		layout();
		selectItem(selected);
    }

    private void buildItemList() {
		ItemGroup ig;

		// The background image is loaded only while none is set, so it is read once rather than on
		// every rebuild. An unreadable image leaves hasBackground false.
		if (!"".equals(AppSettings.anyviewRoot) && backgroundImage == null) {
		    FileAccess f;
		    if ((f = new FileAccess(AppSettings.anyviewRoot + "bg.png"))
			    .exists()) {

			byte[] buf;

			try {
			    buf = f.read((int) f.size());
			    setBackground(Image.createImage(buf, 0, buf
				    .length), 40);
			    this.hasBackground = true;
			} catch (Throwable e) {
			    // without a readable image the default background stays
			}
			f.close();
		    } else
			f.close();
		}
		int lineSpacing = 0;
		// Every group is dropped and added again in a fixed order. The order is: first-run help,
		// system path prompt, history or open shortcut, auto setup, theme, optional ID prompt, the
		// text from the thx property, a random tip, and a notice for zh.rc.
		clearGroups();

		// The help group appears only while no folder has been opened yet, meaning lastOpenDir is
		// empty or just "/".
		if ("".equals(AppSettings.lastOpenDir)
			|| "/".equals(AppSettings.lastOpenDir)) {
		    ig = new ItemGroup();
		    ig.background = null;
		    ig.addItem(new TextLabel(Lang.get("First"), true));
		    ig
			    .addItem(new TextLabel(Lang.get("get help"), Lang
				    .get("get help")));
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		if ("".equals(AppSettings.anyviewRoot)
			|| "/".equals(AppSettings.anyviewRoot)) {
		    ig = new ItemGroup();
		    ig.background = null;
		    ig.addItem(new TextLabel(Lang.get("System Path"), true));
		    ig.addItem(new TextLabel(Lang.get("System Path"), Lang
			    .get("System Path")));
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		RecentEntry[] entries = History.getInstance().getEntries();
		if (AppSettings.showHistory > 0 && entries != null
			&& entries.length > 0) {
		    ig = new ItemGroup();
		    ig.addItem(new TextLabel(Lang.get("History"), true));

		    int count = 0;
		    // Walks from the end of the array, so the newest entries come first. It stops after
		    // showHistory items. With showHistory 3 and 5 entries, entries 4, 3 and 2 are shown
		    // and "More" is added.
		    for (int i = entries.length - 1; i > -1; i--) {
			FileItem ci = null;
			// The icon comes from the path's extension, compared case-insensitively. Folders get
			// the folder icon, and any other extension gets the txt icon.
			if (entries[i].isFolder)
			    ci = (new FileItem(shortName(entries[i].path),
				    AppContext.folderIcon));
			else if (entries[i].path.toLowerCase().endsWith(".txt")) {
			    ci = (new FileItem(shortName(entries[i].path),
				    AppContext.txtIcon));
			} else if (entries[i].path.toLowerCase().endsWith(".umd")) {
			    ci = (new FileItem(shortName(entries[i].path),
				    AppContext.umdIcon));
			} else if (entries[i].path.toLowerCase().endsWith(".pdb")) {
			    ci = (new FileItem(shortName(entries[i].path),
				    AppContext.pdbIcon));
			} else if (entries[i].path.toLowerCase().endsWith(".html")) {
			    ci = (new FileItem(shortName(entries[i].path),
				    AppContext.htmlIcon));
			} else {
			    ci = (new FileItem(shortName(entries[i].path),
				    AppContext.txtIcon));
			}
			// The RecentEntry is kept on the item so onCommand can reopen it when the item is
			// tapped.
			ci.data = entries[i];
			ig.addItem(ci);
			count++;
			if (count == AppSettings.showHistory)
			    break;
		    }

		    if (entries.length > AppSettings.showHistory)
			ig.addItem(new TextLabel(Lang.get("More"), Lang.get("More")));
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		// With history display turned off, an Open shortcut takes the place of the history group.
		if (AppSettings.showHistory == 0) {
		    ig = new ItemGroup();
		    ig.addItem(new ImageItem(itemWidth,
			    "jar:///res/folder.png"));
		    ig.addItem(new TextLabel(Lang.get("Open"), Lang.get("Open")));
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		if ("".equals(AppSettings.anyviewRoot)
			|| "/".equals(AppSettings.anyviewRoot)) {
		    ig = new ItemGroup();

		    ig.addItem(new TextLabel(Lang.get("Auto Setup"), true));
		    ig.addItem(new TextLabel(Lang.get("Auto Setup"), Lang
			    .get("Auto Setup")));
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}
		
		ig = new ItemGroup();

		ig.addItem(new TextLabel(Lang.get("How Are You?"), true));
		ig.addItem(new TextLabel(Lang.get("Change Theme"), Lang
			.get("Change Theme")));
		if (this.hasBackground)
		    ig.background = null;
		addGroup(ig);

		if ("".equals(AppSettings.anyviewid)
			&& "zh.rc".equals(AppSettings.language)
			&& AppSettings.cmcc) {
		    ig = new ItemGroup();
		    ig.addItem(new TextLabel(">> 参与Anyview用户统计 <<", "AnyviewID", true));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		// The text comes from the jad/manifest property thx when it is set and not blank, and from
		// the built-in hex string otherwise.
		String ths = DeviceBacklight.getAppProperty("thx");

		if (ths == null || "".equals(ths.trim())) {
		    ths = "007700770077002E00690073006D0079007700610079002E0063006F006D";
		}

		StringBuffer hex = new StringBuffer(16);
		StringBuffer txt = new StringBuffer(16);
		int strLen;
		// every four hex digits encode one character
		if ((strLen = ths.length()) % 4 == 0) {

		    // Each step copies four hex digits into hex, parses them as one UTF-16 code unit and
		    // clears the buffer. For example, the digits 0041 give char 65. A length that is not a
		    // multiple of four skips the whole group.
		    for (int index = 0; index < strLen;) {

			for (int j = 0; j < 4; j++)
			    hex.append(ths.charAt(index++));

			txt.append((char) Integer.parseInt(hex.toString(), 16));
			hex.delete(0, 4);
		    }
		    ig = new ItemGroup();
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    TextLabel tl = new TextLabel(txt.toString());
		    ig.addItem(tl);
		    ig.addItem(new Spacing(1, new Integer(Theme.spacing), 1));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		if (this.tips != null && tips.length > 0) {
		    ig = new ItemGroup();
		    ig.addItem(new Spacing(5));
		    // A new random tip is picked on every rebuild, so refresh can change the tip shown.
		    ig.addItem(new TextLabel(tips[new Random().nextInt(tips.length)]));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

		if ("zh.rc".equals(AppSettings.language)) {
		    ig = new ItemGroup();

		    ig.addItem(new TextLabel(Anyview.notice));
		    if (this.hasBackground)
			ig.background = null;
		    addGroup(ig);
		}

    }

    /**
     * Outside zip archives, the search starts one character before the end so that a folder's
     * trailing '/' is kept. For example, "/a/b/" gives "b/" and "/a/c.txt" gives "c.txt". Inside
     * an archive, the name runs from the zip file's own name, so "/x/book.zip#ch1.txt" gives
     * "book.zip#ch1.txt". A path of a single character is returned unchanged.
     */
    private static String shortName(String fromPath) {
		String lowerPath = fromPath.toLowerCase();

		if (lowerPath.indexOf(".zip#") == -1) {
		    // a folder's path ends with '/': its name is kept with it
		    int slash = fromPath.lastIndexOf('/', fromPath.length() - 2);
		    if (slash == -1)
			return fromPath;
		    return fromPath.substring(slash + 1);
		}

		int lastSlash = -1;
		int zip;
		if ((zip = lowerPath.indexOf(".zip#")) == -1)
		    return fromPath;

		lowerPath = lowerPath.substring(0, zip);

		lastSlash = lowerPath.lastIndexOf('/');

		return fromPath.substring(lastSlash + 1);
    }

    public final void onCommand(Command command, CommandSource displayable) {
		String s = command.getLabel();
		// Most list items are matched by translated label. "Open Music", "AnyviewID" and
		// "ColorSelector" are compared as fixed strings, so their labels must be created
		// untranslated.
		if (s.equals(Lang.get("Change Theme"))) {
		    AppSettings.themeName = Theme.nextTheme();
		    colorScheme = Theme.colorScheme;
		    applyTheme();
		} else if (s.equals(Lang.get("Open"))) {
		    // The browser is pushed first and then told which folder to list, here the last opened
		    // one.
		    canvas.pushScreen(AppContext.getBrowser(
			    null, null), 3);
		    AppContext.getBrowser(null, null).browse(
			    AppSettings.lastOpenDir, (byte) 1);
		} else if (s.equals("Open Music")) {
		    canvas.pushScreen(AppContext.getBrowser(
			    null, null), 3);
		    AppContext.getBrowser(null, null).browse(
			    AppSettings.musicPath, (byte) 1);
		} else if (s.equals(Lang.get("get help"))) {
		    if (AppSettings.language.indexOf("zh") > -1) {
			canvas.pushScreen(HelpViewer
				.getInstance(), 4);
			HelpViewer
				.getInstance().load("jar:///readme" + ".htm");
		    } else if (AppSettings.language.indexOf("tw") > -1) {
			canvas.pushScreen(HelpViewer
				.getInstance(), 4);
			HelpViewer
				.getInstance().load("jar:///readme_tw" + ".htm");
		    } else {
			canvas.pushScreen(HelpViewer
				.getInstance(), 4);
			HelpViewer
				.getInstance().load("jar:///readme_en" + ".htm");
		    }
		} else if (s.equals(Lang.get("System Path"))) {
		    AppContext.setBrowseMode((byte) 2);
		    canvas.pushScreen(AppContext.getBrowser(null, null),
			    3);
		} else if (s.equals(Lang.get("More"))) {
		    canvas.pushScreen(new HistoryScreen(), 4);
		} else if (s.equals(Lang.get("Auto Setup"))) {
		    // create the folders in a background thread
		    (new Thread() {

			public final void run() {
			    createAnyviewFolders();
			}

		    }).start();

		} else if (s.equals("AnyviewID")) {
		    canvas.pushScreen(new AnyviewIdScreen(
			    this), 4);
		} else if (s.equals("ColorSelector")) {
		    canvas.pushScreen(new ColorPicker(
			    this, true, false), 4);
		}
		// This runs after the label checks. A tapped history item opens the RecentEntry stored on
		// the currently selected item, and "Failed" is shown if opening does not succeed.
		if (displayable instanceof FileItem) {
		    if (!HistoryScreen.openEntry(
			    (RecentEntry) ((FileItem) getSelectedItem()).data)) {
			showMessage(Lang.get("Failed"));
		    }
		}
    }

    private void createAnyviewFolders() {
		String removableStorage = null;
		String[] roots = FileAccess.listRoots();
		// removableStorage ends as the last root listed. An empty list leaves it null, and the
		// method fails at once.
		for (int i = 0; i < roots.length; i++) {
		    removableStorage = roots[i];

		}

		if (removableStorage == null) {
		    showMessage(Lang.get("failed!"));
		    return;
		}

		String anyviewRoot;
		// The folders are created one by one, and the first failure stops the method. Settings are
		// changed only after all five exist, so a partial run leaves AppSettings as it was.
		if (FileAccess.mkdir(anyviewRoot = removableStorage + "Anyview/") == false) {
		    showMessage(Lang.get("failed!"));
		    return;
		}
		if (FileAccess.mkdir(anyviewRoot + "font/") == false) {
		    showMessage(Lang.get("failed!"));
		    return;
		}
		if (FileAccess.mkdir(anyviewRoot + "theme/") == false) {
		    showMessage(Lang.get("failed!"));
		    return;
		}
		if (FileAccess.mkdir(anyviewRoot + "lrc/") == false) {
		    showMessage(Lang.get("failed!"));
		    return;
		}
		if (FileAccess.mkdir(anyviewRoot + "download/") == false) {
		    showMessage(Lang.get("failed!"));
		    return;
		}

		AppSettings.downloadPath = anyviewRoot + "download/";
		AppSettings.anyviewRoot = anyviewRoot;
		AppSettings.musicPath = anyviewRoot;

		showMessage(Lang.format("create success: %1",
			new String[]{anyviewRoot}));

    }

    public final void onMenuAction(CommandSource displayable, Command command,
	    Object[] args) {

		String cmdName = command.getLabel();
		if (cmdName.equals(Lang.get("Exit"))) {
		    // The canvas is shut down before the application quits.
		    canvas.shutdown();
		    Anyview.quit();
		    return;
		}
	 	if (cmdName.equals(Lang.get("System"))) {
		    canvas.pushScreen(new SystemSetupScreen(),
			    2);
		    return;
		}
		if (cmdName.equals(Lang.get("Open"))) {
		    AppContext.setBrowseMode((byte) 1);
		    canvas.pushScreen(AppContext.getBrowser(null, null),
			    3);
		    AppContext.getBrowser(null, null).browse(
			    AppSettings.lastOpenDir, (byte) 1);
		    return;
		}
		
		if (cmdName.equals(Lang.get("About"))) {
		    canvas.pushScreen(new AboutScreen(), 1);
		    return;
		}
		if (cmdName.equals(Lang.get("Reader"))) {
		    canvas.pushScreen(new ReaderSetupScreen(), 1);
		    return;
		}

		if (cmdName.equals(Lang.get("History"))) {
		    canvas.pushScreen(new HistoryScreen(), 4);
		    return;
		}
		if (cmdName.equals(Lang.get("Help"))) {
		    if (AppSettings.language.indexOf("zh") > -1) {
			canvas.pushScreen(HelpViewer
				.getInstance(), 4);
			HelpViewer
				.getInstance().load("jar:///readme" + ".htm");
		    } else if (AppSettings.language.indexOf("tw") > -1) {
			canvas.pushScreen(HelpViewer
				.getInstance(), 4);
			HelpViewer
				.getInstance().load("jar:///readme_tw" + ".htm");
		    } else {
			canvas.pushScreen(HelpViewer
				.getInstance(), 4);
			HelpViewer
				.getInstance().load("jar:///readme_en" + ".htm");
		    }
		    return;
		}
		if (cmdName.equals(Lang.get("Color"))) {
		    canvas.pushScreen(new ColorSetupScreen(),
			    4);
		    return;
		}
		if (cmdName.equals(Lang.get("Preference"))) {
		    canvas.pushScreen(new PreferenceScreen(), 1);
		    return;
		}
		
		if (cmdName.equals(Lang.get("Search"))) {
		    canvas.pushScreen(new SearchScreen(),
			    4);
		    return;
		}
		if (cmdName.equals(Lang.get("Chinese"))) {

		    // Each language branch sets the resource file, reloads Lang, rebuilds the menu labels,
		    // then rebuilds the screen. Reloading must come first, or resetCommands would keep the
		    // old texts.
		    AppSettings.language = "zh.rc";
		    Lang.reload();
		    resetCommands();
		    refresh();
		    return;
		}
		if (cmdName.equals(Lang.get("English"))) {
		    AppSettings.language = "en.rc";
		    Lang.reload();
		    resetCommands();
		    refresh();
		    return;
		}
		if (cmdName.equals(Lang.get("Chinese_TW"))) {
		    AppSettings.language = "tw.rc";
		    Lang.reload();
		    resetCommands();
		    refresh();
		    return;
		}
		if (cmdName.equals(Lang.get("Russian"))) {
		    AppSettings.language = "ru.rc";
		    Lang.reload();
		    resetCommands();
		    refresh();
		    return;
		}
		if (cmdName.equals(Lang.get("Spanish"))) {
		    AppSettings.language = "sp.rc";
		    Lang.reload();
		    resetCommands();
		    refresh();
		    return;
		}
		if (cmdName.equals(Lang.get("Key Map"))) {
		    canvas.pushScreen(new KeyMapScreen(), 4);
		    return;
		}
		if (cmdName.equals(Lang.get("Export"))) {
			// Export settings
			if ("".equals(AppSettings.anyviewRoot)) {
			    showAlert(Lang.get("Error"), Lang.get("Require System Path!"));
			    return;
			}

			String fullPath = AppSettings.anyviewRoot
				+ "anyview.config";
			// Any old file is deleted first, so the export replaces it instead of being added to
			// it.
			FileAccess.delete(fullPath);
			FileAccess ac = new FileAccess(fullPath, true);
			boolean created = true;
			if (!ac.exists()) {
			    created = ac.create();
			}

			// A file that cannot be created is closed and reported, and nothing is written.
			if (!created) {
			    ac.close();
			    showAlert(Lang.get("Error"), Lang
				    .get("can't make file anyview.config!"));
			    return;
			}

			// The settings are serialized before the stream opens. Either outcome closes the file
			// and shows an alert.
			byte[] buf = AppSettings.exportSettings();
			try {
			    OutputStream os = ac.openOutputStream();
			    os.write(buf);
			    os.flush();
			    ac.close();
			    showAlert(Lang.get("Info"), Lang.get("Export Success!"));
			} catch (IOException e) {
			    ac.close();
			    showAlert(Lang.get("Error"), Lang.get("Export Failed!"));
			}
		    } else if (cmdName.equals(Lang.get("Import"))) {
			// Import settings
			if ("".equals(AppSettings.anyviewRoot)) {
			    showAlert(Lang.get("Error"), Lang.get("Require System Path!"));
			    return;
			}

			String fullPath = AppSettings.anyviewRoot
				+ "anyview.config";
			byte buf[];
			FileAccess r = new FileAccess(fullPath);
			if (r.exists()) {
			    // The whole config is read at once. A null result is treated as an invalid file.
			    buf = r.read((int) r.size());
			} else {
			    r.close();
			    showAlert(Lang.get("Error"), Lang
				    .get("can't read file anyview.config!"));
			    return;
			}
			if (buf == null) {
			    r.close();
			    showAlert(Lang.get("Error"), Lang
				    .get("invalid file: anyview.config!"));
			    return;
			}
			r.close();
			try {
			    // The imported bytes are applied, and then the profile at configureIndex is
			    // loaded. Any exception from either step is reported as a failed import.
			    AppSettings.importSettings(buf);
			    AppSettings.loadProfile(AppSettings.configureIndex, false);
			    showMessage(Lang.get("import success!"));
			} catch (Exception e) {
			    showAlert(Lang.get("Error"), Lang.get("import failed!"));
			    return;
			}
			return;
		    }
    }

    public final boolean allowBack() {
		// The parent's answer is ignored, so back is always allowed from this screen.
		super.allowBack();
		return true;
    }

}
