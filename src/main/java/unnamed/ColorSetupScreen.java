/*
 * Lets the user edit five colours (two text colours, background, underline and indicator) either
 * as hex text or with a ColorPicker, then writes them to AppSettings. The constructor copies the
 * current AppSettings colours into instance fields and shows each one as hex text in its own
 * group. Any command other than OK or Close is recorded in lastCommand before a ColorPicker is
 * pushed. When the picker reports back through onMenuAction, that recorded label decides which
 * colour takes ColorPicker.selectedColor, and all five fields are rewritten. OK parses the texts
 * and copies them to AppSettings, while Close leaves AppSettings untouched.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * 颜色设置窗口。
 */
public final class ColorSetupScreen extends Screen {

	/**
	 * Working copies of the colours. They change from the picker or on OK, and they reach
	 * AppSettings only when OK has parsed all five fields.
	 */
	private int foregroundColor;
	private int foregroundColor2;
	private int backgroundColor;
	private int underlineColor;
	private int indicatorColor;
	
	private ItemGroup foregroundGroup;
	private ItemGroup foregroundColor2Group;
	private ItemGroup backgroundGroup;
	private ItemGroup underlineGroup;
	private ItemGroup indicatorGroup;
	
	/**
	 * Editable hex text for each colour. On OK these texts are parsed and replace the int fields.
	 */
	private TextInputItem foregroundField;
	private TextInputItem foregroundField2;
	private TextInputItem backgroundField;
	private TextInputItem underlineField;
	private TextInputItem indicatorField;
	
	/**
	 * Holds the command that last opened the picker, and its label tells onMenuAction which colour
	 * the picked value belongs to. It is null until a picker has been opened.
	 */
	private Command lastCommand = null;
	
	/**
	 * 颜色设置窗口。
	 */
	public ColorSetupScreen() {
		this.setTitle(Lang.get("Color Setup"));
		
		ItemGroup tipGroup = new ItemGroup();
		// Range hint only: OK stores any value Integer.parseInt accepts in radix 16 and does not
		// limit it to this range.
		tipGroup.addItem(new TextLabel("0x000000 -- 0xFFFFFF"));
		this.addGroup(tipGroup);
		
		this.foregroundColor = AppSettings.fontColor1;
		this.foregroundColor2 = AppSettings.fontColor2;
		this.backgroundColor = AppSettings.backgroundColor;
		this.underlineColor = AppSettings.underlineColor;
		this.indicatorColor = AppSettings.indicatorColor;
		
		this.foregroundGroup = new ItemGroup();
		this.foregroundField = new TextInputItem(ImageUtil.toHexString(this.foregroundColor));
		this.foregroundField.maxLength = 20;
		this.foregroundGroup.addItem(new TextLabel(Lang.get("Foreground Color")));
		this.foregroundGroup.addItem(this.foregroundField);
		// The "(?)" label carries the same localized colour name that onMenuAction compares
		// against.
		this.foregroundGroup.addItem(new TextLabel("(?)", Lang.get("Foreground Color")));
		this.addGroup(this.foregroundGroup);
		
		this.foregroundColor2Group = new ItemGroup();
		this.foregroundField2 = new TextInputItem(ImageUtil.toHexString(this.foregroundColor2));
		this.foregroundField2.maxLength = 20;
		this.foregroundColor2Group.addItem(new TextLabel(Lang.get("Foreground Color2")));
		this.foregroundColor2Group.addItem(this.foregroundField2);
		this.foregroundColor2Group.addItem(new TextLabel("(?)", Lang.get("Foreground Color2")));
		this.addGroup(this.foregroundColor2Group);
		
		this.backgroundGroup = new ItemGroup();
		this.backgroundField = new TextInputItem(ImageUtil.toHexString(this.backgroundColor));
		this.backgroundField.maxLength = 20;
		this.backgroundGroup.addItem(new TextLabel(Lang.get("Background Color")));
		this.backgroundGroup.addItem(this.backgroundField);
		this.backgroundGroup.addItem(new TextLabel("(?)", Lang.get("Background Color")));
		this.addGroup(this.backgroundGroup);
		
		this.underlineGroup = new ItemGroup();
		this.underlineField = new TextInputItem(ImageUtil.toHexString(this.underlineColor));
		this.underlineField.maxLength = 20;
		this.underlineGroup.addItem(new TextLabel(Lang.get("Underline Color")));
		this.underlineGroup.addItem(this.underlineField);
		this.underlineGroup.addItem(new TextLabel("(?)", Lang.get("Underline Color")));
		this.addGroup(this.underlineGroup);
		
		this.indicatorGroup = new ItemGroup();
		this.indicatorField = new TextInputItem(ImageUtil.toHexString(this.indicatorColor));
		this.indicatorField.maxLength = 20;
		this.indicatorGroup.addItem(new TextLabel(Lang.get("Indicator Color")));
		this.indicatorGroup.addItem(this.indicatorField);
		this.indicatorGroup.addItem(new TextLabel("(?)", Lang.get("Indicator Color")));
		this.addGroup(this.indicatorGroup);
		
		this.addCommand(new Command(Lang.get("OK"), Command.OK, 1));
		this.addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	/**
	 * Ignores any source other than a ColorPicker, and ignores the picker's Exit command. The
	 * label that picks the target colour is lastCommand's when it is set, otherwise the picker
	 * command's own. For example, a lastCommand labelled Underline Color stores
	 * ColorPicker.selectedColor in underlineColor. A label that matches none of the five names
	 * changes no colour but still refreshes the fields.
	 */
	public final void onMenuAction(CommandSource source, Command cmd, Object[] args) {
		if (source instanceof ColorPicker) {
			String label = null;
			if ((label = cmd.getLabel()).equals(Lang.get("Exit"))) {
				return;
			} else {
				if (this.lastCommand != null) {
					label = this.lastCommand.getLabel();
				}
				
				if (label.equals(Lang.get("Foreground Color"))) {
					this.foregroundColor = ColorPicker.selectedColor;
				} else if (label.equals(Lang.get("Foreground Color2"))) {
					this.foregroundColor2 = ColorPicker.selectedColor;
				} else if (label.equals(Lang.get("Background Color"))) {
					this.backgroundColor = ColorPicker.selectedColor;
				} else if (label.equals(Lang.get("Underline Color"))) {
					this.underlineColor = ColorPicker.selectedColor;
				} else if (label.equals(Lang.get("Indicator Color"))) {
					this.indicatorColor = ColorPicker.selectedColor;
				}
				this.refreshFields();
			}
		} else {
			return;
		}
	}
	
	/**
	 * Rewrites all five texts from the int fields, so any typed text not yet confirmed by OK is
	 * replaced by its stored value, and then requests a repaint.
	 */
	private void refreshFields() {
		this.foregroundField.text = ImageUtil.toHexString(this.foregroundColor);
		this.foregroundField2.text = ImageUtil.toHexString(this.foregroundColor2);
		this.backgroundField.text = ImageUtil.toHexString(this.backgroundColor);
		this.underlineField.text = ImageUtil.toHexString(this.underlineColor);
		this.indicatorField.text = ImageUtil.toHexString(this.indicatorColor);
		
		this.requestRepaint();
	}
	
	public final void onCommand(Command c, CommandSource d) {
		String label;
		if ((label = c.getLabel()).equals(Lang.get("Close"))) {
			this.canvas.popScreen();
		} else if (label.equals(Lang.get("OK"))) {
			// Fields are parsed as hex in this order, e.g. "FF8800" gives 16746496. A parse
			// failure shows the error and keeps the screen open. AppSettings is written only
			// after all five fields have parsed.
			try {
				this.foregroundColor = Integer.parseInt(this.foregroundField.text, 16);
				this.foregroundColor2 = Integer.parseInt(this.foregroundField2.text, 16);
				this.backgroundColor = Integer.parseInt(this.backgroundField.text, 16);
				this.underlineColor = Integer.parseInt(this.underlineField.text, 16);
				this.indicatorColor = Integer.parseInt(this.indicatorField.text, 16);
				AppSettings.fontColor1 = this.foregroundColor;
				AppSettings.fontColor2 = this.foregroundColor2;
				AppSettings.backgroundColor = this.backgroundColor;
				AppSettings.underlineColor = this.underlineColor;
				AppSettings.indicatorColor = this.indicatorColor;
				this.canvas.popScreen();
			} catch (Exception e) {
				this.showAlert(Lang.get("Error"), e.toString());
			}
		} else {
			// Any command other than Close or OK opens the picker. Its label is kept so
			// onMenuAction knows which colour to set.
			this.lastCommand = c;
			System.out.println("lastcmd = " + this.lastCommand.getLabel());
			this.canvas.pushScreen(new ColorPicker(this, true, false), 4);
		}
	}
}
