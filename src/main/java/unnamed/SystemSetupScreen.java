/*
 * Builds a settings form through PreferenceScreen's helpers, prefilled from AppSettings. On OK
 * every field is parsed before any setting is written, so one bad entry leaves all settings as
 * they were and is reported through PreferenceScreen.badValue. Close drops the edits, and a
 * changed rotation also replaces the home screen once the form is closed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Password, rotation, timers and backlight, with PreferenceScreen's form helpers.
 */
public final class SystemSetupScreen extends Screen {

	private TextInputItem passwordField;
	private TextInputItem rotateField;
	private TextInputItem shutDownField;
	private TextInputItem delayField;
	private TextInputItem moveStepField;
	private TextInputItem backLightField;

	public SystemSetupScreen() {
		PreferenceScreen.begin(this, Lang.get("System"));
		this.passwordField = PreferenceScreen.field(this, Lang.get("Access Password"), AppSettings.accessPassword, 20);
		// The password mode masks the characters as they are typed.
		this.passwordField.inputMode = TextField.PASSWORD;
		this.rotateField = PreferenceScreen.field(this, Lang.get("Rotate Screen (0-3)"), "" + AppSettings.rotateScreen, 1);
		this.shutDownField = PreferenceScreen.field(this, Lang.get("Shutdown Time (ms, 0 off)"), "" + AppSettings.shutDownTime, 10);
		this.delayField = PreferenceScreen.field(this, Lang.get("Delay Time"), "" + AppSettings.delayTime, 5);
		this.moveStepField = PreferenceScreen.field(this, Lang.get("Image Move Step"), "" + AppSettings.imageMoveStep, 5);
		this.backLightField = PreferenceScreen.flagField(this, Lang.get("Flash Backlight"), AppSettings.flashBackLight);
		PreferenceScreen.addOkClose(this);
	}

	public final void onCommand(Command c, CommandSource d) {
		String label = c.getLabel();
		if (label.equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		} else if (label.equals(Lang.get("OK"))) {
			try {
				// All parsing happens in these lines; a NumberFormatException from any of them
				// jumps to the catch before a single AppSettings field has been changed.
				int rotate = (int) PreferenceScreen.toLong(this.rotateField, 3);
				long shutDown = PreferenceScreen.toLong(this.shutDownField, Long.MAX_VALUE);
				int delay = (int) PreferenceScreen.toLong(this.delayField, Integer.MAX_VALUE);
				int moveStep = (int) PreferenceScreen.toLong(this.moveStepField, Integer.MAX_VALUE);
				boolean backLight = PreferenceScreen.toFlag(this.backLightField);
				// This must be computed before the assignment below overwrites rotateScreen, or a
				// change of rotation would never be seen.
				boolean turned = rotate != AppSettings.rotateScreen;
				// The password is stored exactly as typed, without parsing; an empty field stores
				// an empty password.
				AppSettings.accessPassword = this.passwordField.text;
				AppSettings.rotateScreen = rotate;
				AppSettings.shutDownTime = shutDown;
				AppSettings.delayTime = delay;
				AppSettings.imageMoveStep = moveStep;
				AppSettings.flashBackLight = backLight;
				this.canvas.popScreen();
				// the screens below were laid out for the old size: the home screen starts anew
				if (turned)
					this.canvas.setScreen(new MenuScreen());
			} catch (NumberFormatException e) {
				PreferenceScreen.badValue(this, e);
			}
		}
	}
}
