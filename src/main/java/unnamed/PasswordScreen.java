/*
 * Asks for a password, and when it matches AppSettings.accessPassword, installs a MenuScreen on
 * MainCanvas. Wrong entries count down from three attempts.
 */
package unnamed;

import com.ismyway.anyview.Anyview;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Entry gate: the typed text must equal AppSettings.accessPassword before MenuScreen is shown.
 */
public final class PasswordScreen extends Form implements CommandListener{

	private TextField passwordField;
	/**
	 * Lowered by one on each mismatch. Once it drops below 1, the OK command is removed and only
	 * Exit remains.
	 */
	private int attemptsLeft;
	private StringItem messageItem;
	private Command okCommand;
	private Command exitCommand;
	
	public PasswordScreen() {
		super(Lang.get("Input Password"));
		
		// Masked entry, limited to 16 characters.
		passwordField = new TextField("", "", 16, TextField.PASSWORD);
		attemptsLeft = 3;
		messageItem = new StringItem("", "");
		okCommand = new Command(Lang.get("OK"), Command.OK, 1);
		exitCommand = new Command(Lang.get("Exit"), Command.BACK, 1);
		
		setCommandListener(this);
		append(passwordField);
		append(messageItem);
		addCommand(okCommand);
		addCommand(exitCommand);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			if (passwordField.getString().equals(AppSettings.accessPassword)) {
				MenuScreen home = new MenuScreen();
				MainCanvas.getInstance().setScreen(home);
				// opened before the canvas shows: resume() then drops the release of the OK key
				home.openLastRecent();
				MainCanvas.getInstance().resume();
			} else {
				attemptsLeft--;
				// Shows the attempts left, for example "(2)" after the first miss, and clears the
				// field for the next try.
				messageItem.setText(Lang.get("invalid password!") + "(" + attemptsLeft + ")");
				passwordField.setString("");
				if (attemptsLeft < 1) {
					removeCommand(okCommand);
				}
			}
		} else if (c == exitCommand) {
			Anyview.quit();
		}
	}

}
