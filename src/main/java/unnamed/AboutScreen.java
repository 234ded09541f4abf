/*
 * Builds a fixed page of labels from AppSettings when constructed, so the figures are those at
 * opening time; its one command, Close, pops it off the canvas's screen stack.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Version and the reading figures that AppSettings keeps.
 */
public final class AboutScreen extends Screen {

	public AboutScreen() {
		this.setTitle(Lang.get("About"));
		this.append(new TextLabel(AppSettings.version, true));
		this.append(new TextLabel(Lang.get("Reading Time (s)") + ": " + AppSettings.totalReadTimes));
		this.append(new TextLabel(Lang.get("Books Read") + ": " + AppSettings.totalReadBooks));
		this.append(new TextLabel(Lang.get("Characters Read") + ": " + AppSettings.totalReadCharacter));
		this.append(new TextLabel(Lang.get("Times Started") + ": " + AppSettings.totalUsedTimes));
		this.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	public final void onCommand(Command c, CommandSource d) {
		// Commands are matched by translated label, so this must use the same Lang key as the
		// constructor.
		if (c.getLabel().equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		}
	}
}
