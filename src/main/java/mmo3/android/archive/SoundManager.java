/*
 * Keeps the global sound settings as static state and passes them to SoundPlayer objects: one
 * music player and a fixed set of effect players, one for each resource id in soundIds. Volumes
 * come in as 0..100 percent, are clamped and are stored as 0..1 fractions, which PlayQueue reads
 * back through musicVolumeValue and effectVolumeValue. playSound has no effect until loadSounds
 * has run. release tears down the players first, then the shared pool and queue.
 */
package mmo3.android.archive;

import android.content.Context;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;

public final class SoundManager {
	/**
	 * These are fractions from 0 to 1. applyEnabled turns them back into percent when sound is
	 * switched on again.
	 */
	public static float savedMusicVolume=0.5f,savedEffectVolume=0.5f;
	private static SoundPlayer music;
	private static SoundPlayer[] players;
	private static boolean enabled=true;
	private static float musicVolume=0.5f,effectVolume=0.5f;
	private static final int[] soundIds=new int[]{
		R.raw.audio_01,R.raw.audio_02,R.raw.audio_03,R.raw.audio_04,
		R.raw.audio_05,R.raw.audio_06,R.raw.audio_07,R.raw.audio_08,
	    R.raw.audio_09,R.raw.audio_10,R.raw.audio_11,R.raw.audio_12,
	    R.raw.audio_13,R.raw.audio_14,R.raw.audio_15,R.raw.audio_16,
	    R.raw.audio_17,R.raw.audio_18,R.raw.audio_19,R.raw.audio_20,
	    R.raw.audio_21,R.raw.audio_22,R.raw.audio_23,R.raw.audio_24,
	    R.raw.audio_25,R.raw.audio_26,R.raw.audio_27
	};

	public static void setEffectVolume(int volume){
		if (volume<0) {volume=0;}
		else if (volume>100){volume=100;}
		// For example, 75 is stored as 0.75 and pushed to every loaded effect player.
		effectVolume=volume*0.01f;if(players!=null){
			for(int i=0;i<players.length;i++){
				if(players[i]!=null){players[i].setVolume(effectVolume);}
			}
		}
	}

	public static void setMusicVolume(int volume) {
		if (volume<0) {volume=0;}
		else if (volume>100){volume=100;}
		// music is restarted or paused only when crossing between muted and audible
		boolean changed = ((musicVolume <= 0.0f && volume > 0) || (musicVolume > 0.0f && volume <= 0));
		musicVolume= volume * 0.01f;
		if(music!=null){
			if (changed) {
				if(musicVolume>0.0f){
					music.setVolume(musicVolume);
					music.queuePlay(-1);
				} else {
					music.queuePause();
				}
			} else {
				music.setVolume(musicVolume);
			}
		}
	}

	public static void loadSounds(Context context){
		if(players==null){
			int i;
			// Slots line up with soundIds by index. A slot stays null if createPlayer failed for
			// that resource.
			players=new SoundPlayer[soundIds.length];
			for(i=0;i<soundIds.length;i++){
				players[i]=createPlayer(context,soundIds[i],0);
			}
		}
	}

	public static void playMusic(Context context,int resId) {
		if (enabled) {
			if(music==null){
				// A loops value of -1 makes the music repeat without end. Later calls reuse the
				// same player and load a new resource into it.
				music = createPlayer(context,resId,-1);
			} else {
				music.load(context,resId,-1);
			}
		}
	}

	public static void setEnabled(boolean flag) {
		applyEnabled(flag,true);
	}

	public static void applyEnabled(boolean flag,boolean save) {
		SoundManager.enabled = flag;
		if(!flag){
			setMusicVolume(0); 
			setEffectVolume(0);
		} else {
			// Divides by 0.01 and truncates to get percent again, so 0.5 becomes about 50.
			setMusicVolume((int)(savedMusicVolume/0.01f));
			setEffectVolume((int)(savedEffectVolume/0.01f));
		}
		if(save){GameState.saveMissionConfig();}
	}

	public static boolean isEnabled(){return enabled;}
	public static int getMusicVolume(){return Math.round(musicVolume*100);}
	public static int getEffectVolume(){return Math.round(effectVolume*100);}

	/**
	 * Finds the slot by a linear search through soundIds. An unknown resId, missing players or an
	 * empty slot means no sound plays. Each sound plays once, with loops 0.
	 */
	public static void playSound(int resId) {
		if (enabled) {
			int index=-1;
			for(int i=0;i<soundIds.length;i++){
				if(soundIds[i]==resId){index=i;break;}
			}
			if(players!=null){
				if(index>=0 && index < players.length && players[index]!=null){players[index].queuePlay(0);}
			}
		}
	}
	
	protected static float musicVolumeValue()               {return musicVolume;}
	/**
	 * SoundPlayer.load uses this to choose SoundPool for listed ids and MediaPlayer for all
	 * others.
	 */
	protected static boolean containsSoundId(int soundId) {
		boolean found=false;
		for (int i=0;i<soundIds.length;i++) {
			if(soundIds[i]==soundId){
				found=true;
				break;
			}
		}
		return found;
	}
	protected static float effectVolumeValue()               {return effectVolume;}
	public static void loopMusic (){if(music!=null){music.queuePlay(-1);}}

	public static void pauseMusic () {if(music!=null){music.queuePause();}}

	/**
	 * Returns null on any exception, so callers must check each player for null.
	 */
	private static SoundPlayer createPlayer(Context context,int resId,int loops){
		SoundPlayer sp=null;
		try {
			sp=new SoundPlayer(context,resId,loops);
		} catch (Exception e) {
			sp=null;
		}
		return sp;
	}

	/**
	 * Effect players are unloaded before releaseAll because unloading a pooled sound uses the
	 * shared soundPool.
	 */
	public static void release() {
		if(music!=null){music.release();}
		if(players!=null){
			for(int i=0;i<players.length;i++){
				if(players[i]!=null){
					players[i].release();
					players[i]=null;
				}
			}
			players=null;
		}
		SoundPlayer.releaseAll();
	}
}
