/*
 * Shows one text field preset to the stored id; OK writes the edited text back and Close drops it,
 * both popping this screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Edits AppSettings.anyviewid; OK stores it and rebuilds the home screen, whose prompt depends on it.
 */
public final class AnyviewIdScreen extends Screen {

	private MenuScreen home;
	private TextInputItem idField;

	public AnyviewIdScreen(MenuScreen home) {
		this.home = home;
		this.setTitle(Lang.get("User ID"));
		ItemGroup group = new ItemGroup();
		this.idField = new TextInputItem(20, AppSettings.anyviewid);
		group.addItem(new TextLabel(Lang.get("User ID")));
		group.addItem(this.idField);
		this.addGroup(group);
		PreferenceScreen.addOkClose(this);
	}

	public final void onCommand(Command c, CommandSource d) {
		String label = c.getLabel();
		if (label.equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		} else if (label.equals(Lang.get("OK"))) {
			// Trimming means an id typed as only spaces is stored as an empty string.
			AppSettings.anyviewid = this.idField.text.trim();
			this.canvas.popScreen();
			this.home.refresh();
		}
	}
}
