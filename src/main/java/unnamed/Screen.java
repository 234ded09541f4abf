/*
 * Base class for the canvas screens. Subclasses add items or groups; then layout, run through
 * doLayout or refresh, places them and records each group's vertical bounds, which painting,
 * scrolling and hit testing read. Raw keys pass through KeyMapper: up and down move the selection
 * or scroll, soft keys run the command drawn above them, and other keys go to the selected item.
 * selectedIndex points into the selectables vector, which holds, in order of adding, the items
 * with an action, the text fields and the sliders. Commands and an optional menu command fill a
 * bar at the bottom.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas screen: a title bar, item groups laid out in a column below it and a command bar at the
 * bottom. Items are laid out relative to the screen box (left, top); scrollY scrolls them.
 */
public abstract class Screen implements CommandSource {
	/**
	 * Height in pixels of the title bar and also of the command bar.
	 */
	private static final int BAR = 20;

	public int left, top, width, height;
	public int selectedIndex = -1;
	public int itemWidth;
	public Image backgroundImage;
	/**
	 * Taken from Theme.colorScheme when the screen is created; applyTheme pushes it back into
	 * Painter's colours.
	 */
	public int[] colorScheme = Theme.colorScheme;
	public MainCanvas canvas;

	private String title;
	private Vector commands = new Vector(2);
	private Command menuCommand;
	private AlertScreen menu;
	private Vector groups = new Vector(4);
	private Vector selectables = new Vector(8);
	/** top and bottom of each group, from the last layout */
	private int[] bounds = new int[0];
	private int contentBottom;
	/**
	 * Content offset in pixels: an item at content y is drawn at y - scrollY. scrollTo keeps it
	 * between 0 and the amount the content overflows.
	 */
	private int scrollY;
	/** pointer: y of the last press or drag (-1 = no press), distance dragged */
	private int lastY = -1, moved;

	public Screen() {
		this.canvas = MainCanvas.getInstance();
		this.width = canvas.getWidth();
		this.height = canvas.getHeight();
		// Leaves a 3-pixel margin on each side; layout recomputes it from the current width.
		this.itemWidth = width - 6;
	}

	public final void setTitle(String t) {
		this.title = t;
	}

	public final void addCommand(Command c) {
		commands.addElement(c);
	}

	public final void setMenu(Command c, AlertScreen menu) {
		this.menuCommand = c;
		this.menu = menu;
	}

	public final void addGroup(ItemGroup g) {
		groups.addElement(g);
		for (int i = 0; i < g.items.size(); i++) {
			BaseItem it = (BaseItem) g.items.elementAt(i);
			it.screen = this;
			if (isSelectable(it))
				selectables.addElement(it);
		}
		// The first selectable item added gets the selection, so a new screen starts with
		// something selected.
		if (selectedIndex < 0 && selectables.size() > 0) {
			selectedIndex = 0;
			((BaseItem) selectables.elementAt(0)).setSelected(true);
		}
	}

	public final void append(BaseItem item) {
		ItemGroup g = new ItemGroup();
		g.addItem(item);
		addGroup(g);
	}

	public final void clearGroups() {
		groups.removeAllElements();
		selectables.removeAllElements();
		selectedIndex = -1;
		scrollY = 0;
	}

	public void doLayout() {
		left = top = 0;
		width = canvas.getWidth();
		height = canvas.getHeight();
		layout();
	}

	/** Flows each group's items from a new row; a group ends below its lowest item. */
	public void layout() {
		itemWidth = width - 6;
		// Content starts 2 pixels below the title bar, or at 2 when there is no title.
		int y = titleHeight() + 2;
		// d is handed to every item of a group, starting as x 3, the group's y, itemWidth and 0.
		// It is reset for each group, so each group begins a new row, and d[1] + d[3] after the
		// last item also bounds the group's bottom.
		int[] d = new int[4];
		bounds = new int[groups.size() * 2];
		for (int i = 0; i < groups.size(); i++) {
			Vector v = ((ItemGroup) groups.elementAt(i)).items;
			d[0] = 3;
			d[1] = y;
			d[2] = itemWidth;
			d[3] = 0;
			int b = y;
			for (int j = 0; j < v.size(); j++) {
				BaseItem it = (BaseItem) v.elementAt(j);
				it.layout(d, itemWidth);
				if (it.visible && it.top + it.height > b)
					b = it.top + it.height;
			}
			if (d[1] + d[3] > b)
				b = d[1] + d[3];
			bounds[2 * i] = y;
			bounds[2 * i + 1] = b;
			// Groups are separated by a 2-pixel gap. With a title, a first group holding one
			// 20-pixel item spans 22 to 42, and the next starts at 44.
			y = b + 2;
		}
		contentBottom = y;
		// Tells a ScrollableScreen where the band between the two bars lies.
		if (this instanceof ScrollableScreen) {
			ScrollableScreen s = (ScrollableScreen) this;
			s.topOffset = top + titleHeight();
			s.viewHeight = height - titleHeight() - commandHeight();
		}
		// Re-clamps the old offset, because the content may have shrunk or the screen been
		// resized.
		scrollTo(scrollY);
	}

	public final void selectItem(int index) {
		BaseItem it = getSelectedItem();
		if (it != null)
			it.setSelected(false);
		// An out-of-range index clears the selection instead of failing.
		selectedIndex = index >= 0 && index < selectables.size() ? index : -1;
		if ((it = getSelectedItem()) != null) {
			it.setSelected(true);
			// An item hidden under the command bar is scrolled so its bottom sits on the bar. One
			// hidden under the title is scrolled so its top is 2 pixels below the title.
			if (it.top + it.height - scrollY > height - commandHeight())
				scrollTo(it.top + it.height - height + commandHeight());
			if (it.top - scrollY < titleHeight())
				scrollTo(it.top - titleHeight() - 2);
		}
	}

	public final BaseItem getSelectedItem() {
		return selectedIndex >= 0 && selectedIndex < selectables.size() ? (BaseItem) selectables.elementAt(selectedIndex) : null;
	}

	/** The image is drawn behind the items at percent opacity. */
	public final void setBackground(Image img, int percent) {
		if (img == null) {
			backgroundImage = null;
			return;
		}
		int w = img.getWidth(), h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		// At 50 percent this gives 127 << 24. Every pixel's alpha is replaced, so transparent
		// source pixels also become half opaque.
		int alpha = (percent * 255 / 100) << 24;
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = rgb[i] & 0xffffff | alpha;
		backgroundImage = Image.createRGBImage(rgb, w, h, true);
	}

	public final void applyTheme() {
		if (colorScheme != null)
			Painter.setColors(colorScheme);
		canvas.invalidateAll();
	}

	public final void requestRepaint() {
		canvas.repaint();
	}

	public void refresh() {
		layout();
		requestRepaint();
	}

	public final void showMessage(String text) {
		canvas.pushScreen(new AlertScreen(this, null, text));
	}

	public final void showAlert(String title, String text) {
		canvas.pushScreen(new AlertScreen(this, title, text));
	}

	public void paint(Graphics g) {
		paint(g, 0, 0);
	}

	public void paint(Graphics g, int cx, int cy) {
		// After the content is drawn, the translation is left at (-cx, -cy) so the bars draw at
		// left/top shifted by cx, cy; the last translate restores the caller's origin.
		g.translate(left - cx, top - cy);
		g.setClip(0, 0, width, height);
		g.setColor(this instanceof ScrollableScreen ? ((ScrollableScreen) this).fillColor : Painter.backgroundColor);
		g.fillRect(0, 0, width, height);
		if (backgroundImage != null)
			g.drawImage(backgroundImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		int vt = titleHeight(), vb = height - commandHeight();
		// Items are clipped to the band between the bars.
		g.setClip(0, vt, width, vb - vt);
		for (int i = 0; i < groups.size() && 2 * i < bounds.length; i++) {
			ItemGroup gr = (ItemGroup) groups.elementAt(i);
			if (gr.background != null) {
				g.setColor(gr.background.intValue());
				g.fillRect(1, bounds[2 * i] - scrollY, width - 2, bounds[2 * i + 1] - bounds[2 * i]);
				g.setColor(Painter.borderColor);
				g.drawRect(1, bounds[2 * i] - scrollY, width - 3, bounds[2 * i + 1] - bounds[2 * i]);
			}
			for (int j = 0; j < gr.items.size(); j++) {
				BaseItem it = (BaseItem) gr.items.elementAt(j);
				// Only items overlapping the visible band are painted.
				if (it.visible && it.top + it.height > scrollY + vt && it.top < scrollY + vb)
					it.paintItem(g, 0, scrollY);
			}
		}
		// Scroll indicator. With 300 pixels of content in a 200-pixel band, it is 200*200/300 =
		// 133 tall; at scrollY 50 it starts 50*200/300 = 33 below the title.
		int ch = contentBottom - vt, vh = vb - vt;
		if (ch > vh) {
			g.setColor(Painter.borderColor);
			g.fillRect(width - 3, vt + scrollY * vh / ch, 2, vh * vh / ch);
		}
		g.setClip(0, 0, width, height);
		g.translate(-left, -top);
		paintTitle(g);
		paintCommands(g);
		g.translate(cx, cy);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public void paintTitle(Graphics g) {
		if (title == null)
			return;
		g.setColor(Painter.titleBackground);
		g.fillRect(left, top, width, BAR);
		Font.setStyle(javax.microedition.lcdui.Font.STYLE_BOLD);
		Font.setColor(Painter.titleTextColor);
		Font.drawString(g, title, left + 3, top + (BAR - Font.getHeight()) / 2);
		Font.setStyle(BaseItem.defaultStyle);
	}

	/** The left soft key's command (the menu's, else the first) on the left, the last on the right unless it is that one. */
	public void paintCommands(Graphics g) {
		if (commandHeight() == 0)
			return;
		int y = top + height - BAR, ty = y + (BAR - Font.getHeight()) / 2;
		g.setColor(Painter.barBackground);
		g.fillRect(left, y, width, BAR);
		Font.setColor(Painter.barTextColor);
		Command c = softCommand(false);
		if (c != null)
			Font.drawString(g, c.getLabel(), left + 3, ty);
		// With one command and no menu, both sides resolve to the same command, so it is drawn
		// only on the left.
		if ((c = softCommand(true)) != null && c != softCommand(false))
			Font.drawString(g, c.getLabel(), left + width - 3 - Font.stringWidth(c.getLabel()), ty);
	}

	public boolean isAnimated() {
		return false;
	}

	public boolean animate() {
		return false;
	}

	/** Up/down move the selection; the soft keys run commands; other keys go to the selected item. */
	public boolean handleKey(int rawKey) {
		int k = KeyMapper.map(rawKey);
		// The comparisons use the mapped code, so a device's own arrow keys count as up and down;
		// the selected item also receives the mapped code.
		if (k == AppSettings.VKEY_UP || k == AppSettings.VKEY_DOWN)
			return move(k == AppSettings.VKEY_DOWN);
		if (k == AppSettings.VKEY_LSOFT || k == AppSettings.VKEY_RSOFT)
			return runCommand(softCommand(k == AppSettings.VKEY_RSOFT));
		BaseItem it = getSelectedItem();
		return it != null && it.handleKey(k);
	}

	public boolean handleKeyReleased(int rawKey) {
		return handleKey(rawKey);
	}

	public boolean handleKeyRepeated(int rawKey) {
		int k = KeyMapper.map(rawKey);
		// Only up and down repeat.
		return (k == AppSettings.VKEY_UP || k == AppSettings.VKEY_DOWN) && handleKey(rawKey);
	}

	public boolean handlePointerPressed(int x, int y) {
		// The press is remembered so that a drag can scroll and the release can tell a tap from a
		// drag.
		lastY = y;
		moved = 0;
		int i = itemAt(x, y);
		if (i < 0)
			return false;
		selectItem(i);
		return true;
	}

	/** Scrolls by the drag, once it has moved a few pixels from the press. */
	public boolean handlePointerDragged(int y) {
		if (lastY < 0)
			return false;
		int dy = lastY - y;
		lastY = y;
		moved += dy < 0 ? -dy : dy;
		// No scrolling happens until more than 4 pixels have been dragged in total, counting both
		// directions. Dragging upward gives a positive dy and scrolls further down the content.
		return moved > 4 && scrollTo(scrollY + dy);
	}

	/** A tap runs the command under it on the command bar, or selects and fires the item under it. */
	public boolean handlePointerReleased(int x, int y) {
		// lastY is reset in every case, so a release without a press does nothing.
		boolean tap = lastY >= 0 && moved <= 4;
		lastY = -1;
		if (!tap)
			return false;
		// A tap on the left half of the bar runs the left soft command; the right half runs the
		// right one.
		if (commandHeight() > 0 && y >= top + height - BAR && y < top + height)
			return runCommand(softCommand(x >= left + width / 2));
		int i = itemAt(x, y);
		if (i < 0)
			return false;
		selectItem(i);
		BaseItem it = getSelectedItem();
		// A slider takes the tap's x, relative to the screen, as its new position; other items act
		// as if fire was pressed.
		if (it instanceof Slider)
			((Slider) it).moveTo(x - left);
		else
			it.handleKey(AppSettings.VKEY_FIRE);
		return true;
	}

	public void onActivate() {
	}

	public void onCovered() {
	}

	public void onClose() {
	}

	public void onShow() {
	}

	public final void setPosition(int x, int y) {
		left = x;
		top = y;
	}

	public void onCommand(Command c, CommandSource source) {
	}

	public void onMenuAction(CommandSource source, Command c, Object[] args) {
	}

	public boolean allowBack() {
		return false;
	}

	private static boolean isSelectable(BaseItem it) {
		return it.action != null || it instanceof TextInputItem || it instanceof Slider;
	}

	private int titleHeight() {
		return title == null ? 0 : BAR;
	}

	private int commandHeight() {
		return commands.size() == 0 && menuCommand == null ? 0 : BAR;
	}

	private Command softCommand(boolean right) {
		int n = commands.size();
		// With a menu, the left key opens it, and only the last command stays reachable, on the
		// right.
		if (!right && menuCommand != null)
			return menuCommand;
		if (n == 0)
			return null;
		return (Command) commands.elementAt(right ? n - 1 : 0);
	}

	private boolean runCommand(Command c) {
		if (c == null)
			return false;
		// The menu command never reaches onCommand.
		if (c == menuCommand)
			canvas.pushScreen(menu);
		else
			onCommand(c, this);
		return true;
	}

	/** Clamps y to the scroll range; true when the scroll position changed. */
	private boolean scrollTo(int y) {
		// max is how far the content extends past the top of the command bar. When the content
		// fits, max is negative and the clamp to 0 wins; for example, contentBottom 500, height
		// 320 and a 20-pixel bar give 200.
		int max = contentBottom - height + commandHeight();
		if (y > max)
			y = max;
		if (y < 0)
			y = 0;
		boolean changed = y != scrollY;
		scrollY = y;
		return changed;
	}

	/**
	 * Selects the next selectable item when it is within a step of the view; otherwise scrolls a step,
	 * and at the end of the list wraps when AppSettings.listRecycle is set.
	 */
	private boolean move(boolean down) {
		int n = selectables.size(), next = selectedIndex + (down ? 1 : -1);
		int step = this instanceof ScrollableScreen ? ((ScrollableScreen) this).scrollStep : ScreenMetrics.rowHeight;
		boolean has = next >= 0 && next < n;
		if (has) {
			BaseItem it = (BaseItem) selectables.elementAt(next);
			// The next item is selected only if it lies within one step beyond the command bar
			// (moving down) or above the title (moving up). Otherwise the view scrolls a step
			// toward it first.
			if (down ? it.top - scrollY < height - commandHeight() + step : it.top + it.height - scrollY > titleHeight() - step) {
				selectItem(next);
				return true;
			}
		}
		if (scrollTo(scrollY + (down ? step : -step)))
			return true;
		// Wrapping happens only past the first or last selectable item, and only once the view can
		// scroll no further.
		if (has || !AppSettings.listRecycle || n == 0)
			return false;
		selectItem(down ? 0 : n - 1);
		return true;
	}

	/** Index of the selectable item at canvas point (x, y), -1 if none. */
	private int itemAt(int x, int y) {
		x -= left;
		y -= top;
		// Points on either bar never hit an item; after this check, y is shifted into content
		// coordinates.
		if (y < titleHeight() || y >= height - commandHeight())
			return -1;
		y += scrollY;
		for (int i = 0; i < selectables.size(); i++) {
			BaseItem it = (BaseItem) selectables.elementAt(i);
			if (it.visible && x >= it.left && x < it.left + it.width && y >= it.top && y < it.top + it.height)
				return i;
		}
		return -1;
	}
}
