/*
 * Wraps one MMAPI Player loaded from a MIDI resource at the jar root. The Player is moved through
 * realize, prefetch and start only when play is requested. A failed load is printed and leaves
 * player null; play and playLooped then hit an exception inside their try blocks and do nothing.
 */
package app.midi;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
	private Player player = null;
	private String resourceName = null;

	public static final int SINGLE_PLAY = 1;

	public MidiPlayer(String resource, int loops) {
		resourceName = resource;
		loadPlayer(resourceName);
		if (player != null)
			player.setLoopCount(loops);
	}

	public MidiPlayer(String resource) {
		resourceName = resource;
		loadPlayer(resourceName);
	}

	private void loadPlayer(String resource) {
		try {
			// For example, the name "theme" loads "/theme.mid".
			player = Manager.createPlayer(getClass().getResourceAsStream("/"+ resource + ".mid"), "audio/midi");
		} catch (Exception error) {
			System.out.println(error);
		}
	}

	public void play() {
		try {
			// Each step checks the Player's current state, so calling play on a player that is
			// already started changes nothing.
			if (player.getState() == Player.UNREALIZED)
				player.realize();
			if (player.getState() == Player.REALIZED)
				player.prefetch();
			if (player.getState() == Player.PREFETCHED)
				player.start();
		} catch (Exception e) {
		}
	}

	public void playLooped(int repeats) {
		try {
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			// The loop count is set before prefetch and start. A Player that is already started
			// rejects the change, and that exception is swallowed.
			player.setLoopCount(repeats);
			if (player.getState() == Player.REALIZED)
				player.prefetch();
			if (player.getState() == Player.PREFETCHED){
				player.start();
			}
		} catch (Exception e) {
		}
	}

	public void close() {
		if (player != null) {
			// Resources are released with deallocate before close ends the Player.
			player.deallocate();
			player.close();
		}
	}

	public void stop() {
		if (player != null) {
			try {

				if (player.getState() == Player.STARTED) {
					player.stop();

				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public void adjust(int value) {
	}
}
