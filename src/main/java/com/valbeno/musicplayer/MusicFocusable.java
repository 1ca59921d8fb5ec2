/*
 * Callback contract for focus changes; AudioFocusHelper passes canDuck true only for a duckable
 * loss.
 */
package com.valbeno.musicplayer;

public interface MusicFocusable {
	public void onGainedAudioFocus();

	public void onLostAudioFocus(boolean canDuck);
}
