package com.sollerex.dragon;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one looping music track at a time: 0 flying, 1 menus, 2 battle, 3 strength and puzzle,
 * 4 boss battles. Callers check the sound option themselves.
 */
public class MusicPlayer {

	private static final int[] TRACKS = { R.raw.track0, R.raw.track1, R.raw.track2, R.raw.track3, R.raw.track4 };

	private static MediaPlayer player;
	private static int currentTrack = -1;

	/**
	 * Plays the track, resuming it where it was paused if it is already the current one.
	 */
	public static void start(Context context, int track) {
		start(context, track, false);
	}

	/**
	 * Plays the track; restart true plays it from the beginning even if it is the current one.
	 * If the track cannot be opened there is no music.
	 */
	public static void start(Context context, int track, boolean restart) {
		if (player == null || track != currentTrack) {
			if (player != null)
				player.release();
			player = MediaPlayer.create(context.getApplicationContext(), TRACKS[track]);
			currentTrack = track;
			if (player == null)
				return;
			player.setLooping(true);
		} else if (restart) {
			player.seekTo(0);
		}
		player.start();
	}

	/**
	 * Pauses the current track, if one is playing.
	 */
	public static void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}
}
