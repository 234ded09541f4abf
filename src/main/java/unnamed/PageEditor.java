package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen editor of the text on a viewer's page. OK passes the text back to the owner as
 * args[0] with a "Text Editor" BACK command. "Estreat" appends the text to the notes file.
 */
public final class PageEditor extends TextBox implements CommandListener {
    private Screen owner = null;
    private String textBody = null;

    public PageEditor(Screen displayable, String current) {
	// Holds at most 2048 characters. MIDP's TextBox throws IllegalArgumentException when the
	// starting text is longer.
	super(Lang.get("Text Editor"), current, 2048, TextField.ANY);
	owner = displayable;

	Command sendSms = new Command(Lang.get("Send SMS"), Command.OK, 2);

	Command ok;
	Command cancel;
	// On Nokia phones the OK command uses the BACK type. Matching is by label, so this does not
	// change how it is handled.
	if (DeviceBacklight.platformId == DeviceBacklight.TARGET_NOKIA) {
	    ok = new Command(Lang.get("OK"), Command.BACK, 1);
	    cancel = new Command(Lang.get("Cancel"), Command.BACK, 1);
	} else {
	    ok = new Command(Lang.get("OK"), Command.OK, 1);
	    cancel = new Command(Lang.get("Cancel"), Command.BACK, 1);
	}

	addCommand(ok);
	addCommand(cancel);

	addCommand(sendSms);
	addCommand(new Command(Lang.get("Estreat"), Command.OK, 1));

	setCommandListener(this);

    }

    public final void commandAction(Command command,
	    Displayable displayable) {
	System.out.println("from = " + this.owner);
	// Commands are told apart only by their translated labels. "OK" and "Estreat" share type and
	// priority, so their labels must differ.
	if (command.getLabel().equals(Lang.get("OK"))) {
	    if (this.owner == null)
		return;
	    // The owner receives a BACK command labelled "Text Editor", with the edited text as
	    // args[0].
	    this.owner.onMenuAction(this.owner, new Command(
		    Lang.get("Text Editor"), Command.BACK, 1),
		    new Object[]{this.getString()});
	    MainCanvas.getInstance().setScreen(
		    this.owner);
	} else if (command.getLabel().equals(Lang.get("Send SMS"))) {
	    MainCanvas.getInstance().setScreen(
		    new SmsScreen(this, this
			    .getString()));
	} else {
	    if (command.getLabel().equals(Lang.get("Estreat"))) {
		// The body is stored in a field before the thread starts, and the thread reads it there.
		this.textBody = ImageUtil.noteHeader()
			+ "\r\n\r\n" + getString() + "\r\n\r\n";
		// The file work runs off the UI thread. Its outcome is shown only through the Alerts set
		// on the display.
		new Thread() {
		    public final void run() {
			try {

			    // The notes path is computed once and kept in AppState, so later saves append to
			    // the same file.
			    if (AppState.notesPath == null
				    && !"".equals(AppSettings.anyviewRoot)) {
				AppState.notesPath = AppSettings.anyviewRoot
					+ ImageUtil.noteFileName() + ".txt";
			    }
			    // The FileAccess is opened only to create the file and add the mark. It is closed
			    // before the append.
			    FileAccess notes = new FileAccess(AppState.notesPath, true);
			    boolean created = true;
			    // The UTF-8 byte order mark is written only when the file is first created, so
			    // later appends do not repeat it.
			    try {
				if (!notes.exists()) {
				    created = notes.create();
				    // UTF-8 byte order mark
				    notes.openOutputStream().write(
					    new byte[]{-17, -69, -65});
				}
			    } finally {
				// closes the stream handed out as well, when the write throws too
				notes.close();
			    }
			    // A failed create stops here, before anything is appended.
			    if (!created) {
				DeviceBacklight.getDisplay().setCurrent(
					new Alert("Error", "create file error!",
						null, AlertType.ERROR));
				return;
			    }
			    // Encoded as UTF-8 to match the byte order mark at the file's start.
			    byte[] values = textBody.getBytes("UTF-8");

			    System.out.println(textBody);
			    FileAccess.append(AppState.notesPath, values);
			    Alert alert = new Alert("Success", "Success!", null,
				    AlertType.INFO);
			    DeviceBacklight.getDisplay().setCurrent(alert);
			} catch (Exception e) {
			    DeviceBacklight.getDisplay().setCurrent(
				    new Alert("Error", e.toString(), null,
					    AlertType.ERROR));
			}
		    }

		}.start();
		// Returns without calling resume(). The thread reports its result with its own Alert.
		return;

	    } else {
		// Cancel, and any other label, returns to the owner when there is one.
		System.out.println(owner);
		if (this.owner != null)
		    MainCanvas.getInstance().setScreen(
			    this.owner);
	    }
	}

	// Reached after OK, Send SMS and Cancel, but not when OK finds no owner.
	MainCanvas
		.getInstance().resume();
    }
}
