/*
 * Opens a full-screen TextBox of up to 255 characters on a TextInputItem's text and input mode; OK
 * copies the edited text back into the item, and either command returns control to MainCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextEditor extends TextBox implements CommandListener {
	private TextInputItem item;
	
	public TextEditor(TextInputItem item, Screen scr) {
		super("", item.text, 255, item.inputMode);
		this.item = item;
		
		Command ok = null;
		Command back = null;
		
		// On Nokia the command types are swapped, OK taking BACK and Cancel taking OK.
		if(DeviceBacklight.platformId==DeviceBacklight.TARGET_NOKIA){
			ok = new Command(Lang.get("OK"), Command.BACK, 1);
			back = new Command(Lang.get("Cancel"), Command.OK, 1);
		}else{
			ok = new Command(Lang.get("OK"), Command.OK, 1);
			back = new Command(Lang.get("Cancel"), Command.EXIT, 1);
		}
		
		addCommand(ok);
		addCommand(back);
		setCommandListener(this);
	}
	
	public final void commandAction(Command c, Displayable disp) {
		// Commands are told apart by label, so only the OK label saves; Cancel discards the edit.
		if (c.getLabel().equals(Lang.get("OK")))
			item.text = getString();
		
		MainCanvas.getInstance().resume();
	}
}
