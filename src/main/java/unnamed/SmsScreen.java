package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the editor's text as an SMS to the number typed, then shows the editor again.
 */
public final class SmsScreen extends Screen {
	private PageEditor editor;
	private String text;
	/**
	 * At most 20 characters, entered with the phone-number input constraint.
	 */
	private TextInputItem number = new TextInputItem(20, "", TextField.PHONENUMBER);

	public SmsScreen(PageEditor editor, String text) {
		this.editor = editor;
		this.text = text;
		this.setTitle(Lang.get("Send SMS"));
		ItemGroup g = new ItemGroup();
		g.addItem(new TextLabel(Lang.get("Number")));
		g.addItem(this.number);
		this.addGroup(g);
		this.addCommand(new Command(Lang.get("Send"), Command.OK, 1));
		this.addCommand(new Command(Lang.get("Cancel"), Command.EXIT, 1));
	}

	public final void onCommand(Command c, CommandSource source) {
		String label = c.getLabel();
		if (label.equals(Lang.get("Send"))) {
			try {
				MessageConnection mc = (MessageConnection) Connector.open("sms://" + this.number.text);
				TextMessage m = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
				m.setPayloadText(this.text);
				mc.send(m);
				mc.close();
				// Reached only after send returns without throwing.
				MainCanvas.setDisplay(this.editor);
			} catch (Exception e) {
				this.showAlert(Lang.get("Error"), e.toString());
			}
		} else if (label.equals(Lang.get("Cancel"))) {
			MainCanvas.setDisplay(this.editor);
		}
	}
}
