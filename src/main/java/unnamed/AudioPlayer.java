package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The one audio player.
 */
public final class AudioPlayer {
	private static Player player;

	public static final boolean isLoaded() {
		return player != null;
	}

	/** Closes the current player; a non-empty path then gets a new, realized one. */
	public static final void load(String path) {
		if (player != null) {
			player.close();
			player = null;
		}
		// An empty path only stops playback; a failed open leaves no player, so isLoaded is false.
		if (path.length() > 0) {
			try {
				player = Manager.createPlayer(new FileAccess(path).openInputStream(), null);
				player.realize();
			} catch (Exception e) {
				player = null;
			}
		}
	}
}
