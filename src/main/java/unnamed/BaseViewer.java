package unnamed;

import com.ismyway.anyview.Anyview;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the full-screen viewers: a header bar with the caption, a footer bar with Menu and Close,
 * and the view box between them. Arrows, fire and # go to the move and mode hooks. The first paint
 * after load() shows only the bars; animate() then asks the canvas for the full paint.
 */
public abstract class BaseViewer extends Screen {
	/** The wallpaper (AppSettings.backgroundImage), kept once loaded. */
	public static Image cached;
	public String path;
	public boolean loaded;
	public FileAccess file;
	public String message = "";
	public boolean painted;
	public boolean panEnabled;
	public boolean dragLocked;
	public int lastX;
	public int lastY;
	public javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	private String caption = "";
	// set by drawBars: the canvas thread marks the view painted only after the bars-only paint
	private boolean barsDrawn;

	public BaseViewer(Anyview midlet, String path, byte mode) {
		this.path = path;
		// Header 20 and footer 20 pixels, with the view box between; this is set again on every
		// load.
		setView();
		addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
	}

	private void setView() {
		this.viewX = 0;
		this.viewY = getHeaderHeight();
		this.viewWidth = canvas.getWidth();
		this.viewHeight = canvas.getHeight() - getHeaderHeight() - getFooterHeight();
	}

	public void load(String path, byte mode) {
		this.path = path;
		// A new file goes through the bars-only first paint again.
		this.painted = this.barsDrawn = false;
		this.message = "";
		setView();
		AppState.current = this;
	}

	public final void setCaption(String caption) {
		this.caption = caption;
	}

	public void release() {
		this.file = null;
		AppSettings.runGcIfEnabled();
	}

	public final int getHeaderHeight() {
		return 20;
	}

	public final int getFooterHeight() {
		return 20;
	}

	public final void drawBars(Graphics g) {
		int w = canvas.getWidth();
		int fy = canvas.getHeight() - getFooterHeight();
		// Centres the text in the 20-pixel bars; a 16-pixel font gets 2 pixels above it.
		int dy = (20 - font.getHeight()) >> 1;
		g.setFont(font);
		g.setColor(Painter.titleBackground);
		g.fillRect(0, 0, w, getHeaderHeight());
		g.setColor(Painter.titleTextColor);
		g.drawString(caption, 2, dy, Graphics.TOP | Graphics.LEFT);
		g.setColor(Painter.barBackground);
		g.fillRect(0, fy, w, getFooterHeight());
		g.setColor(Painter.barTextColor);
		g.drawString(Lang.get("Menu"), 2, fy + dy, Graphics.TOP | Graphics.LEFT);
		g.drawString(Lang.get("Close"), w - 2, fy + dy, Graphics.TOP | Graphics.RIGHT);
		// checkDecoded can mark the view painted only after this.
		barsDrawn = true;
	}

	/**
	 * Returns the wallpaper, reading it into cached when it is not there yet; null when there is
	 * none or it cannot be read.
	 */
	public static Image getWallpaper() {
		// Only a successful read is kept. A failure is tried again on the next call, and once an
		// image is cached a new backgroundImage is not read.
		if (cached == null && AppSettings.backgroundImage.length() > 0) {
			try {
				FileAccess f = new FileAccess(AppSettings.backgroundImage);
				byte[] data = f.read((int) f.size());
				f.close();
				cached = Image.createImage(data, 0, data.length);
			} catch (Throwable e) {
			}
		}
		return cached;
	}

	public void paint(Graphics g) {
		drawBars(g);
	}

	/** Transitions paint through here; viewers always draw at their place on the canvas. */
	public final void paint(Graphics g, int cx, int cy) {
		paint(g);
	}

	public boolean isBusy() {
		return !painted;
	}

	/** True once, for the repaint after the bars-only first paint. */
	public boolean checkDecoded() {
		// isBusy stays true, so animate keeps being polled, until the first call after drawBars.
		if (!painted && barsDrawn) {
			painted = true;
			return true;
		}
		return false;
	}

	public final boolean isAnimated() {
		return isBusy();
	}

	public final boolean animate() {
		return checkDecoded();
	}

	public final boolean handleKey(int rawKey) {
		int k = KeyMapper.map(rawKey);
		if (k == AppSettings.VKEY_UP)
			moveUp();
		else if (k == AppSettings.VKEY_DOWN)
			moveDown();
		else if (k == AppSettings.VKEY_LEFT)
			moveLeft();
		else if (k == AppSettings.VKEY_RIGHT)
			moveRight();
		else if (k == AppSettings.VKEY_FIRE)
			toggleBrowseMode();
		else if (k == AppSettings.VKEY_POUND)
			cycleTheme();
		else
			return super.handleKey(rawKey);
		return true;
	}

	public final boolean handlePointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
		return super.handlePointerPressed(x, y);
	}

	/** Screen sees the drag too, so that its release is not taken for a tap on the bars. */
	public final boolean handlePointerDragged(int y) {
		// onDrag runs before lastY is updated, so it can still compare against the previous
		// position.
		boolean changed = onDrag(lastX, y);
		super.handlePointerDragged(y);
		lastY = y;
		return changed;
	}

	public boolean onDrag(int x, int y) {
		return false;
	}

	/** The right soft key's Close (matched by type, so a language change keeps it) goes home. */
	public void onCommand(Command c, CommandSource source) {
		if (c.getCommandType() == Command.EXIT) {
			// The file is released before the home screen replaces the viewer.
			release();
			canvas.setScreen(new MenuScreen());
		}
	}

	public void reloadTheme() {
		Painter.applyTheme(AppSettings.themeName);
		// The colour scheme is copied, so it is taken again after the theme changes.
		colorScheme = Theme.colorScheme;
		requestRepaint();
	}

	public void onPause() {
	}

	/** Shown again (a screen over it closed): the next paint redraws the bars. */
	public final void onShow() {
		painted = barsDrawn = false;
		AppState.current = this;
	}

	public final void onActivate() {
		AppState.current = this;
	}

	public final void onClose() {
		// Clears it only if no other viewer has taken over since.
		if (AppState.current == this)
			AppState.current = null;
	}

	public void moveUp() {
	}

	public void moveDown() {
	}

	public void moveLeft() {
	}

	public void moveRight() {
	}

	public void toggleBrowseMode() {
	}

	public void cycleTheme() {
	}

	public void onMenuAction(CommandSource source, Command c, Object[] args) {
	}
}
