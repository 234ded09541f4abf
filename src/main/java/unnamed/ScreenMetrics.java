package unnamed;

/** Row height of the lists, and the height and rows left for them (set by MainCanvas). */
public final class ScreenMetrics {
	/**
	 * Pixels per list row. ScrollableScreen copies it as its scroll step.
	 */
	public static int rowHeight = 20;
	public static int availableHeight;
	public static int visibleRows;
}
