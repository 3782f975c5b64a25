/*
 * Plays bundled MIDI tracks through one shared static Player, running most requests later through
 * a tick countdown. Public setters record state, raise a pending flag and set ticksLeft, and
 * onTick, called once per tick, runs a single pending action when the countdown reaches zero.
 * preparePlayer rebuilds the Player for the stored track, closePlayer discards it, and
 * syncPlayback starts or stops it to match enabled.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private static String[] trackPaths = { "/music01.mid" };
	private static String[] mimeTypes = { "audio/midi" };
	private static Player player = null;
	/**
	 * -1 means no track is chosen, and preparePlayer then does nothing.
	 */
	private static int trackIndex = -1;
	public static boolean enabled = true;
	private static boolean loop = false;
	private static boolean pendingPlay = false;
	private static boolean pendingStop = false;
	private static boolean pendingVolume = false;
	private static boolean pendingResume = false;
	/**
	 * Shared by every request, so a newer request overwrites the countdown of an older one.
	 */
	private static int ticksLeft = 0;
	private static int volume = 100;
	private static boolean paused = false;

	/**
	 * Stops, frees resources, then closes, so the old Player can be dropped before a new one is
	 * built.
	 */
	private static final void releasePlayer(final Player aPlayer) throws Exception {
		if (aPlayer == null) {
			return;
		}
		aPlayer.stop();
		aPlayer.deallocate();
		aPlayer.close();
	}

	private static void preparePlayer() {
		if (trackIndex < 0) {
			return;
		}

		try {
			releasePlayer(player);

			player = null;
			InputStream in = null;
			if (player == null) {
				in = ".".getClass().getResourceAsStream(trackPaths[trackIndex]);
				player = Manager.createPlayer(in, mimeTypes[trackIndex]);
			}
			// realize the player
			player.realize();

			// set looping if needed
			if (loop == true) {
				// A loop count of -1 repeats the track without end.
				player.setLoopCount(-1);
			}

			// set volume
			final VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(volume);

			player.prefetch();

			// A paused or silent track is still fully prefetched, so a later play() only has to
			// start it.
			if (!paused && volume > 0) {
				// start the player
				player.start();
			}
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	private static void closePlayer() {
		try {
			releasePlayer(player);
			player = null;
			// With the index cleared, a looping syncPlayback cannot rebuild the track.
			trackIndex = -1;
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	private static void applyVolume() {
		if (player != null) {
			final VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
			System.out.println("playVolume:" + volume);
			volumeControl.setLevel(volume);
		}
	}

	/**
	 * If enabled and a Player exists it restarts it; if none exists, only a looping track is
	 * rebuilt; if disabled it stops without releasing.
	 */
	private static void syncPlayback() {
		try {
			if (enabled) {
				if (player != null) {
					play();
				} else if (loop) {
					preparePlayer();
				}
			} else {
				pause();
			}
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public static void onTick() {
		if (ticksLeft <= 0) {
			return;
		}
		--ticksLeft;
		if (ticksLeft > 0) {
			return;
		}

		// Only one action runs per expiry, in the order stop, play, volume, resume; any other
		// raised flags wait for the next countdown.
		if (pendingStop) {
			pendingStop = false;
			closePlayer();
		} else if (pendingPlay) {
			pendingPlay = false;
			preparePlayer();
		} else if (pendingVolume) {
			pendingVolume = false;
			applyVolume();
		} else if (pendingResume) {
			pendingResume = false;
			syncPlayback();
		}
	}

	public static void setTrack(final int track, final boolean aLoop, final boolean aPaused) {
		if (track < 0 || track >= trackPaths.length) {
			return;
		}

		trackIndex = track;
		loop = aLoop;
		paused = aPaused;

		// When disabled the track is only stored and is not queued.
		if (!enabled) {
			return;
		}

		// The new track replaces a stop that has not run yet.
		pendingStop = false;
		pendingPlay = true;
		ticksLeft = 1;
	}

	public static void play() {
		if (player == null) {
			return;
		}

		try {
			player.start();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public static void pause() {
		if (player == null) {
			return;
		}

		try {
			player.stop();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public static void requestStop() {
		pendingStop = true;
		ticksLeft = 1;
	}

	public static void setVolume(int to) {
		// Clamps into 0 to 100, so 150 becomes 100 and -5 becomes 0.
		if (to > 100) {
			to = 100;
		} else if (to <= 0) {
			to = 0;
		}
		volume = to;
		pendingVolume = true;
		ticksLeft = 1;
	}

	public static void setEnabled(final boolean yes, final int delayTicks) {
		enabled = yes;

		// With a delay of 30, playback is synced on the 30th onTick call unless another request
		// resets the countdown.
		if (delayTicks > 0) {
			pendingResume = true;
			ticksLeft = delayTicks;
			return;
		}

		pendingResume = false;
		syncPlayback();
	}
}
