/*
 * Runs one background worker thread that takes sound players from a bounded queue of 20 and
 * carries out each one's pending play or pause request away from the caller's thread. Callers set
 * a player's state and offer it to the queue. The worker reads state 1 as play, restarting from a
 * paused state, and state 2 as pause.
 */
package mmo3.android.archive;

import android.os.SystemClock;

import java.util.concurrent.ArrayBlockingQueue;

final class PlayQueue extends ArrayBlockingQueue implements Runnable{
	private boolean running=false;

	public PlayQueue() {
		super(20);
		this.running=true;
		(new Thread(this)).start();
	}

	public final void stop(){
		running=false;
		offer(new Object());// wakes the worker blocked in take()
		Thread.yield();
	}

	@Override
	public final void run() {
		SoundPlayer sp=null;
		while(running){
			try{sp=(SoundPlayer)take();}catch(Exception e){sp=null;}
			// This check comes right after take() so that the object offered by stop() ends the
			// loop and is never used as a player.
			if(!running){break;}
			try{
				if(sp.state==1){
					if(sp.ready){
						if(!sp.stopped){
							sp.pause();
						}
						sp.stopped=false;
					    // Gives the pause a short gap before playback starts again.
					    SystemClock.sleep(11);
						if(!sp.usesPool){
							if(SoundManager.musicVolumeValue()>0.0f){sp.mediaPlayer.start();}
						} else {
							if(SoundManager.effectVolumeValue()>0.0f){
								// SoundPool takes the number of extra repeats, -1 loops forever
								sp.streamId = SoundPlayer.soundPool.play(sp.soundId, SoundManager.effectVolumeValue(), SoundManager.effectVolumeValue(), 1, (sp.loops==0?0:(sp.loops>=0?sp.loops-1:-1)), 1.0f);
							}
						}
					}
				} else if(sp.state==2){
					sp.pause();
				}
			}catch(Exception e){}
		}
	}
}
