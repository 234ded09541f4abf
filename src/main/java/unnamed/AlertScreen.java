package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A popup over its parent: a menu (bottom left, above the command bar; nested menus offset) or a
 * message box (centred) that any key or tap closes. Only the box is painted.
 */
public final class AlertScreen extends Screen {
	private Screen parent;
	private MenuItem[] items;
	private BaseItem last;
	private int depth;

	public AlertScreen(Screen parent, MenuItem[] items) {
		this.parent = parent;
		this.items = items;
		ItemGroup g = new ItemGroup();
		for (int i = 0; i < items.length; i++)
			g.addItem(last = new TextLabel(items[i].children == null ? items[i].label : items[i].label + " >", items[i].label));
		addGroup(g);
	}

	public AlertScreen(Screen parent, String title, String text) {
		this.parent = parent;
		setTitle(title);
		append(last = new TextLabel(text));
	}

	public final void doLayout() {
		// Each nesting level moves a submenu 16 pixels right, and through avail, its bottom edge
		// 16 pixels up.
		int cw = canvas.getWidth(), ch = canvas.getHeight(), off = depth * 16;
		if (items == null) {
			left = 10;
			width = cw - 20;
		} else {
			int w = 0;
			for (int i = 0; i < items.length; i++)
				w = Math.max(w, Font.stringWidth(items[i].label + " >"));
			left = off;
			width = Math.min(w + 16, cw - off);
		}
		top = 0;
		height = ch;
		// The first layout at full height only finds where the last item ends; the height is then
		// trimmed to that and laid out again.
		layout();
		int avail = items == null ? ch - 40 : ch - 40 - off;
		// Capped to the space between the 20-pixel bars; e.g. ch 320 at depth 0 gives at most 280,
		// and a menu's bottom edge sits at 300.
		height = Math.min(last.top + last.height + 4, avail);
		top = items == null ? (ch - height) / 2 : 20 + avail - height;
		layout();
	}

	public final void paint(Graphics g, int cx, int cy) {
		super.paint(g, cx, cy);
		g.setColor(Painter.borderColor);
		g.drawRect(left - cx, top - cy, width - 1, height - 1);
	}

	/** Menu: fire or the left soft key chooses, the right soft key closes one level. Message: any key closes. */
	public final boolean handleKey(int rawKey) {
		int k = KeyMapper.map(rawKey);
		// A message closes on any key, and the right soft key closes one menu level.
		if (items == null || k == AppSettings.VKEY_RSOFT)
			canvas.popScreen();
		else if (k == AppSettings.VKEY_FIRE || k == AppSettings.VKEY_LSOFT)
			choose();
		else
			return super.handleKey(rawKey);
		return true;
	}

	/** A tap outside a menu, or anywhere on a message box, closes it. */
	public final boolean handlePointerReleased(int x, int y) {
		if (items != null && x >= left && x < left + width && y >= top && y < top + height)
			return super.handlePointerReleased(x, y);
		canvas.popScreen();
		return true;
	}

	/** A tapped menu entry fires here. */
	public final void onCommand(Command c, CommandSource source) {
		choose();
	}

	private void choose() {
		// With no entry selected nothing happens.
		if (selectedIndex < 0)
			return;
		MenuItem m = items[selectedIndex];
		if (m.children != null) {
			// Submenus keep the first parent, so a leaf at any depth reports there.
			AlertScreen sub = new AlertScreen(parent, m.children);
			sub.depth = depth + 1;
			canvas.pushScreen(sub);
		} else {
			// All popups are cleared before the parent gets the command.
			canvas.clearScreens();
			parent.onMenuAction(this, new Command(m.label, Command.OK, 1), null);
		}
	}
}
