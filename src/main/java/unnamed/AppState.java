package unnamed;

/**
 * Process-wide state.
 */
public final class AppState {
	/** The viewer on screen, null if none. */
	public static BaseViewer current;
	/** The notes file that Estreat appends to, null until first used. */
	public static String notesPath;
}
