/*
 * Wraps one sound in either a shared SoundPool slot or its own MediaPlayer. Play and pause
 * requests only set fields and hand the player to a shared PlayQueue, whose worker thread calls
 * pause() and starts playback. The pool and queue are static and created by the first constructor.
 * releaseAll discards both, so any later constructor call creates them again.
 */
package mmo3.android.archive;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import java.io.IOException;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener {
	/**
	 * SoundPool and PlayQueue are shared by all instances and have the same lifetime.
	 */
	static SoundPool soundPool = null;
	private static PlayQueue playQueue = null;
	public boolean usesPool;
	/**
	 * 1 means play is pending and 2 means pause is pending. The value -1 is only the initial one.
	 */
	byte state=-1;
	/**
	 * For loops, -1 means repeat forever, 0 means play once and n plays n times. A streamId of 0
	 * means no pool stream is active.
	 */
	int soundId,streamId,loops;
	boolean ready,stopped;
	MediaPlayer mediaPlayer;

	protected SoundPlayer(Context context,int resId,int loops){
		if(soundPool==null){
			// At most 3 pool streams can play at the same time.
			soundPool=new SoundPool(3,AudioManager.STREAM_MUSIC,0);
			playQueue=new PlayQueue();
		}
		load(context,resId,loops);
	}

	public static final void releaseAll(){
		if(playQueue!=null){
			playQueue.stop();
			playQueue=null;
		}
		if(soundPool!=null){
			soundPool.release();
			soundPool=null;
		}
	}

	final void pause() {
		if(!usesPool){
			if(mediaPlayer.isPlaying()){mediaPlayer.pause();}
		} else {
			if(streamId>0){
				soundPool.stop(streamId);
				streamId=0;
			}
		}
		stopped=true;
	}

	protected final void queuePause(){
		if(ready){
			state=2;
			// ArrayBlockingQueue.offer returns false when the queue is full, so the request is
			// then dropped.
			playQueue.offer(this);
		}
	}

	protected final void setVolume(float volume){
		if(volume<0.0f){volume=0.0f;}else if(volume>1.0f){volume=1.0f;}
		if(usesPool){
			soundPool.setVolume(streamId,volume,volume);
		} else {
			mediaPlayer.setVolume(volume,volume);
		}
	}

	protected final void queuePlay(int loops){
		if(ready){
			this.loops=loops;
			state=1;
			stopped=false;
			playQueue.offer(this);
		}
	}

	protected final void load(Context context, int resId, int loops) {
		this.ready=false;
		stopped=true;
		soundId=0;
		streamId=0;
		this.usesPool=false;
		this.loops=loops;
		// Sounds listed in SoundManager are decoded into the pool. Anything else is streamed
		// through a MediaPlayer that starts at once.
		if (SoundManager.containsSoundId(resId)){
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer=null;
			}
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
			if (afd != null) {
				this.usesPool=true;
				soundId = soundPool.load(afd, 1);
				closeQuietly(afd);
				if (soundId > 0) {
					ready=true;
				}
			}
		} else {
			if(soundId==resId){
				if(ready){
					this.loops=-1;
					state=1;
					stopped=false;
					playQueue.offer(this);
				}
			} else {
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
				if (afd != null) {
					soundId=resId;
					usesPool=false;
					try {
						if(mediaPlayer!=null){
							mediaPlayer.stop();
							mediaPlayer.release();
						}
						mediaPlayer=new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						float volume = SoundManager.musicVolumeValue();
						mediaPlayer.setVolume(volume, volume);
						mediaPlayer.setDataSource(
							afd.getFileDescriptor(),
							afd.getStartOffset(),
							afd.getLength()
						);
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnSeekCompleteListener(this);
						mediaPlayer.setLooping(this.loops==-1);
						// prepare() is synchronous, so the player can start right away and be
						// marked ready.
						mediaPlayer.prepare();
						mediaPlayer.start();
						ready=true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeQuietly(afd);
					}
				}
			}
		}
	}

	private static void closeQuietly(AssetFileDescriptor afd){
		try {
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		this.ready=false;
		if(usesPool){
			soundPool.unload(soundId);
		} else {
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// Replays by seeking to the start, and onSeekComplete restarts playback. With loops 3, the
		// first completion leaves 2 and replays, the second leaves 1 and replays, and the third
		// sets stopped.
		if((this.loops>1 || this.loops==-1) && !stopped){
			if(this.loops>1){this.loops--;}
			if(mediaPlayer.isPlaying()){mediaPlayer.pause();}
		    SystemClock.sleep(5);
			mediaPlayer.seekTo(0);
		} else {
			stopped=true;
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		ready=true;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		// Tries start() about every 20 ms until playback is running or the player has been
		// stopped.
		do {
			SystemClock.sleep(10);
			if(!stopped){
				mediaPlayer.start();
			} else {break;}
			SystemClock.sleep(10);
		} while(!stopped && !mediaPlayer.isPlaying());
	}
}
