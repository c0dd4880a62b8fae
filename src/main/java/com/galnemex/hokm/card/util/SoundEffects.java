/*
 * Holds one SoundPool with four preloaded game sounds, plus a mute flag that is saved in
 * Preferences under sfx_mute.
 */
package com.galnemex.hokm.card.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.prefs.Preferences;

public class SoundEffects
{

	static SoundEffects instance;
	/**
	 * Static and public, so every caller shares one mute state; the constructor reloads it from
	 * preferences.
	 */
	public static boolean soundMuted;
	
	int dealSoundId, yesSoundId, noSoundId, successSoundId;
	
	private SoundPool soundPool;

	private SoundEffects(Context c)
	{
		initialize();
		dealSoundId = soundPool.load(c, R.raw.deal, 1);
		yesSoundId = soundPool.load(c, R.raw.yes, 1);
		noSoundId = soundPool.load(c, R.raw.no, 1);
		successSoundId = soundPool.load(c, R.raw.success, 1);
		soundMuted = Preferences.getInstance(c).getBoolean("sfx_mute", false);
	}

	/**
	 * Sounds are loaded with the first caller's context, and later calls reuse them.
	 */
	public static SoundEffects getInstance(Context c) {
		if (instance==null)
			instance = new SoundEffects(c);
		return instance;
	}


	public void playSuccess()
	{
		if (soundMuted) return;
		// Arguments: full left and right volume, priority 0, no loop, normal playback rate.
		soundPool.play(successSoundId, 1, 1, 0, 0, 1);
	}

	/**
	 * Saves the flag to preferences first and then applies it in memory, so the setting survives a
	 * restart.
	 */
	public void setMuted(Context ctx, boolean muted) {
		Preferences.getInstance(ctx).putBoolean("sfx_mute", muted).save();
		SoundEffects.soundMuted = muted;
	}
	
	public void playDeal() 
	{
		if (soundMuted) return;
		soundPool.play(dealSoundId, 1, 1, 0, 0, 1);
	}

	public void playYes()
	{
		if (soundMuted) return;
		soundPool.play(yesSoundId, 1, 1, 0, 0, 1);
	}

	public void playNo()
	{
		if (soundMuted) return;
		soundPool.play(noSoundId, 1, 1, 0, 0, 1);
	}

	// initialize the SoundEffects instance
	protected void initialize()
	{
		createSoundPool();
	}

	protected void createSoundPool()
	{
		// At most five sounds can play at once, all on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}
}
