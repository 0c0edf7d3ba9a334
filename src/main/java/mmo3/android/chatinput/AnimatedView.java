/*
 * Plays a sequence of cached images as a frame animation inside a clickable view that takes no
 * input. setFrames installs the frames and restarts at frame zero. afterEvents, which runs after
 * each event dispatch, moves frameIndex forward once at least frameDelay milliseconds have passed.
 * drawContent stretches the current frame over the whole view with the shared paint, and a
 * frameIndex of -1 means stopped with nothing drawn.
 */
package mmo3.android.chatinput;

import android.graphics.Canvas;

import mmo3.android.archive.CachedImage;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;

/**
 * 动画视图组件
 */
public final class AnimatedView extends ClickableView
{

	private boolean			looping			= false;

	/**
	 * -1 repeats forever, a positive value counts extra passes, and zero stops after the current
	 * pass.
	 */
	private int				repeatCount		= -1;

	private int				frameIndex		= -1;

	private long			lastFrameTime	= 0;

	public int				frameDelay		= 50;

	private CachedImage[]	frames2;

	public AnimatedView( int x, int y, int w, int h ){
		super(x, y, w, h);
		setAccepting(false);
	}

	@Override
	public final void onUpdate(){
		super.onUpdate();
		if( frames2 != null ){
			if( looping ){
				for( int i = 0; i < frames2.length; i++ ){
					frames2[ i ].release();
				}
			}
			frames2 = null;
		}
	}

	public final void setLooping( boolean looping ){
		this.looping = looping;
	}

	public final void setFrames( CachedImage[] frames2 ){
		this.frames2 = frames2;
		looping = false;
		repeatCount = -1;
		frameIndex = 0;
	}

	@Override
	public final void afterEvents(){
		super.afterEvents();
		if( frames2 != null && frameIndex >= 0 && frameIndex < frames2.length ){
			// The first tick only records a start time, so frame zero stays up for at least one
			// full delay.
			if( lastFrameTime <= 0 ){
				lastFrameTime = System.currentTimeMillis();
			}else if( System.currentTimeMillis() - lastFrameTime >= frameDelay ){
				lastFrameTime = System.currentTimeMillis();
				frameIndex++ ;
				if( frameIndex >= frames2.length ){
					if( repeatCount > 0 ){
						repeatCount-- ;
						frameIndex = 0;
					}else if( repeatCount == -1 ){
						frameIndex = 0;
					}else{
						frameIndex = -1;
					}
				}
			}
		}
	}

	@Override
	public final void drawContent( Canvas c ){
		super.drawContent(c);
		if( frames2 != null && frameIndex >= 0 && frameIndex < frames2.length ){
			frames2[ frameIndex ].drawNinePatch(c, 0, 0, width, height, ScreenMetrics.paint);
		}
	}
}
