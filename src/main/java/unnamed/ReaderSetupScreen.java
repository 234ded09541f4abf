/*
 * Edits the reader's padding, line spacing and four on/off switches using PreferenceScreen's form
 * helpers. The constructor builds one labelled numeric field per setting, prefilled from
 * AppSettings. On OK, all six fields are parsed before any of them is written, so one bad value
 * leaves every AppSettings field as it was and shows an error alert instead of closing.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Text layout options, with PreferenceScreen's form helpers.
 */
public final class ReaderSetupScreen extends Screen {

	private TextInputItem paddingField;
	private TextInputItem linePaddingField;
	private TextInputItem noBrField;
	private TextInputItem smartLineField;
	private TextInputItem percentField;
	private TextInputItem blankLineField;

	public ReaderSetupScreen() {
		PreferenceScreen.begin(this, Lang.get("Reader"));
		this.paddingField = PreferenceScreen.field(this, Lang.get("Padding"), "" + AppSettings.padding, 5);
		this.linePaddingField = PreferenceScreen.field(this, Lang.get("Line Spacing"), "" + AppSettings.linePadding, 5);
		this.noBrField = PreferenceScreen.flagField(this, Lang.get("Ignore Line Breaks"), AppSettings.noBr);
		this.smartLineField = PreferenceScreen.flagField(this, Lang.get("Smart Line Wrap"), AppSettings.smartLine);
		this.percentField = PreferenceScreen.flagField(this, Lang.get("Show Percent"), AppSettings.showPercent);
		this.blankLineField = PreferenceScreen.flagField(this, Lang.get("Delete Blank Lines"), AppSettings.deleteBlankLine);
		PreferenceScreen.addOkClose(this);
	}

	public final void onCommand(Command c, CommandSource d) {
		String label = c.getLabel();
		if (label.equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		} else if (label.equals(Lang.get("OK"))) {
			try {
				// toLong caps the value at Integer.MAX_VALUE, so this cast to int cannot wrap; a
				// negative or non-numeric entry throws to the catch below.
				int padding = (int) PreferenceScreen.toLong(this.paddingField, Integer.MAX_VALUE);
				int linePadding = (int) PreferenceScreen.toLong(this.linePaddingField, Integer.MAX_VALUE);
				boolean noBr = PreferenceScreen.toFlag(this.noBrField);
				boolean smartLine = PreferenceScreen.toFlag(this.smartLineField);
				boolean percent = PreferenceScreen.toFlag(this.percentField);
				boolean blankLine = PreferenceScreen.toFlag(this.blankLineField);
				AppSettings.padding = padding;
				AppSettings.linePadding = linePadding;
				AppSettings.noBr = noBr;
				AppSettings.smartLine = smartLine;
				AppSettings.showPercent = percent;
				AppSettings.deleteBlankLine = blankLine;
				// Reached only when every parse succeeded.
				this.canvas.popScreen();
			} catch (NumberFormatException e) {
				// The alert quotes the offending text, e.g. "-3" for padding or "2" for a switch,
				// and the form stays open with the values as typed.
				PreferenceScreen.badValue(this, e);
			}
		}
	}
}
