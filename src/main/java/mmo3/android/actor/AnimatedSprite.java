/*
 * Wraps one Animation player that draws and advances the sprite, and builds that player from an
 * ImageLoader by animation id when a loader is set. The play, idle, loop and updateAnimation
 * helpers all go through switchAnimation, which is the only place that keeps a player built from
 * the loader. start, setPlayer and the Animation constructor set a player directly instead. Each
 * update advances the player and draw shows its current frame. While the loader is not loaded,
 * drawFrame shows a placeholder and registers the sprite with GameState. width and height follow
 * the largest frame of the current player.
 */
package mmo3.android.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.ScreenMetrics;
import game.main.MainActivity;

public class AnimatedSprite extends EffectSprite {
   /**
    * Id of the animation last chosen; it is -1 until one is chosen, and switchAnimation compares
    * it so it can skip rebuilding the same animation.
    */
   public int animationId;
   /**
    * Current animation; when it is null nothing is drawn and isFinished reports true.
    */
   protected Animation player;
   public int offsetX;
   public int offsetY;
   public String name;
   public boolean loop;
   public ImageLoader animationData;
   /**
    * While true, updateAnimation leaves the animation as it is.
    */
   public boolean suspended = false;
   public int frameIndex;
   public short speed;
   public byte lastState;
   public byte pendingState;
   public boolean flagged;

   /**
    * Shared setup for subclasses that pass their own type; every field starts empty, and -1 marks
    * an animation, state or frame not chosen yet.
    */
   protected AnimatedSprite(byte type) {
       super(type);
       this.name = MainActivity.instance.getString(R.string.empty_string);
       this.animationData = null;
       this.animationId = -1;
       this.lastState = -1;
       this.pendingState = -1;
       this.player = null;
       this.offsetX = 0;
       this.offsetY = 0;
       this.frameIndex = -1;
       this.flagged = false;
       this.loop = false;
   }

   /**
    * Public constructors use sprite type 10; name starts as the empty-string resource and is then
    * replaced by the argument, which loadAnimationData uses to build a loader.
    */
   public AnimatedSprite(String name) {
       super((byte)10);
       this.name = MainActivity.instance.getString(R.string.empty_string);
       this.animationData = null;
       this.animationId = -1;
       this.lastState = -1;
       this.pendingState = -1;
       this.player = null;
       this.offsetX = 0;
       this.offsetY = 0;
       this.frameIndex = -1;
       this.flagged = false;
       this.loop = false;
       this.name = name;
   }

   /**
    * Keeps the given loader; no player exists until switchAnimation or updateAnimation builds one
    * from it.
    */
   public AnimatedSprite(ImageLoader animationData) {
       super((byte)10);
       this.name = MainActivity.instance.getString(R.string.empty_string);
       this.animationData = null;
       this.animationId = -1;
       this.lastState = -1;
       this.pendingState = -1;
       this.player = null;
       this.offsetX = 0;
       this.offsetY = 0;
       this.frameIndex = -1;
       this.flagged = false;
       this.loop = false;
       this.animationData = animationData;
   }

   /**
    * A sprite that plays one animation with no loader behind it, such as an effect in battle.
    */
   public AnimatedSprite(Animation player) {
       super((byte)10);
       this.name = MainActivity.instance.getString(R.string.empty_string);
       this.animationData = null;
       this.animationId = -1;
       this.lastState = -1;
       this.pendingState = -1;
       this.offsetX = 0;
       this.offsetY = 0;
       this.frameIndex = -1;
       this.flagged = false;
       this.loop = false;
       this.player = player;
   }

   /**
    * Restarts the animation from its first frame at the given offset. With once it plays a
    * single time, so isFinished turns true at its end; otherwise it loops.
    */
   public final void start(int offsetX, int offsetY, boolean mirrored, boolean once) {
       this.offsetX = offsetX;
       this.offsetY = offsetY;
       this.loop = !once;
       if (this.player != null) {
           this.player.setMirrored(mirrored);
           this.player.setLoopCount(once ? 0 : -1);
           this.player.reset();
           // Sizing to the largest frame keeps the sprite's bounds around every frame of the
           // animation.
           this.width = this.player.getMaxWidth();
           this.height = this.player.getMaxHeight();
       }
   }

   /**
    * Loops the given id (loop count -1) and keeps the running player when nothing relevant has
    * changed.
    */
   public final void playAnimation(int animationId) {
       this.switchAnimation(animationId, -1, this.loop, false);
   }

   /**
    * Unlike playAnimation, this always builds a fresh player, so the animation restarts from its
    * first frame even when it is already playing.
    */
   public final void playAnimationForced(int animationId) {
       this.switchAnimation(animationId, -1, this.loop, true);
   }

   @Override
   public final boolean isFinished() {
       return this.player == null || this.player.isDone();
   }

   /**
    * Replaces any current loader with a new one keyed by name; reload calls this first.
    */
   public void loadAnimationData() {
       this.animationData = new ImageLoader(this.name);
   }

   /**
    * Hook that reload runs after the new loader is reset and before it is prepared; it is empty
    * here.
    */
   public void onPrepare() {
   }

   @Override
   public void update() {
       // A sprite without a player does nothing on update.
       if (this.player != null) {
           this.player.advance();
       }

   }

   /**
    * Without a loader nothing changes, not even animationId. Otherwise a new player is built when
    * there is none, when the id or the mirroring differs, or when force is set. For example, two
    * calls with id 3, unmirrored and without force build one player; the second call leaves the
    * running animation on its current frame.
    */
   public final void switchAnimation(int animationId, int loopCount, boolean mirrored, boolean force) {
       if (this.animationData != null) {
           if (this.player == null || this.animationId != animationId || this.player.isMirrored() != mirrored || force) {
               this.animationId = animationId;
               // If the loader has no animation for this id, the player becomes null while
               // animationId still records the id, and width and height keep their old values.
               this.player = this.animationData.createAnimation(this.animationId, mirrored);
               if (this.player != null) {
                   // Mirroring, reset and loop count are applied after building, so the player
                   // starts at its first frame with the caller's loop count.
                   this.player.setMirrored(mirrored);
                   this.player.reset();
                   this.player.setLoopCount(loopCount);
                   this.width = this.player.getMaxWidth();
                   this.height = this.player.getMaxHeight();
               }
           }

       }
   }

   public final void switchAnimationLoop(int animationId, boolean mirrored) {
       this.switchAnimation(animationId, -1, mirrored, false);
   }

   @Override
   public void draw(Canvas canvas, int x, int y) {
       this.drawFrame(canvas, x, y, ScreenMetrics.paint);
   }

   public final void drawFrame(Canvas canvas, int x, int y, Paint paint) {
       // Three cases: a loader that is not loaded yet while a player exists, a player ready to
       // draw, or a loader whose frames have not arrived and no player at all. A loader that has
       // its frames but no player draws nothing.
       if (this.animationData != null && !this.animationData.isLoaded() && this.player != null) {
           // draw a placeholder while the animation data is not ready yet
           if (GameState.avatarImage != null) {
               // Anchor 0 gets a different transform for the placeholder than every other anchor.
               GameState.avatarImage.drawWithTransform(canvas, (byte)(this.anchor == 0 ? 2 : 0), x, y, 20, paint);
           }

           // Refreshing lets the loader pick up data that arrived since the last frame; the sprite
           // is registered with GameState only if the data is still missing.
           this.animationData.refresh();
           if (!this.animationData.isLoaded()) {
               GameState.attach(this.animationData, this);
           }
       } else if (this.player != null) {
           this.player.drawWithPaint(canvas, x, y, paint);
       } else if (this.animationData != null && this.animationData.frames == null
               && !GameState.waitingSprites.contains(this)) {
           // No animation yet, as its container (the frames, which the server sends as it sends the
           // sheets) is not here: it is asked for once, and Packet.readFiles gives this sprite its
           // animation when it comes (a pet's figure on the pet screens).
           GameState.attach(this.animationData, this);
       }

   }

   /**
    * The player is set as given, without a reset or a resize; syncSize updates width and height
    * afterwards.
    */
   public final void setPlayer(Animation player) {
       this.player = player;
   }

   public final void setAnimationData(ImageLoader animationData) {
       this.animationData = animationData;
   }

   /**
    * Plays animation 11 once (loop count 0), forced so it restarts from its first frame even when
    * it is already playing.
    */
   public final void playIdle() {
       this.switchAnimation(11, 0, this.loop, true);
   }

   public final void syncSize() {
       if (this.player != null) {
           this.width = this.player.getMaxWidth();
           this.height = this.player.getMaxHeight();
       }

   }

   /**
    * Needs a loader; with animationData null this throws NullPointerException.
    */
   public final void resetData() {
       this.animationData.reset();
   }

   /**
    * Order matters: a fresh loader from name, a reset, the onPrepare hook, prepare, and then
    * registration with GameState as a sprite waiting on that loader.
    */
   public final void reload() {
       this.loadAnimationData();
       this.animationData.reset();
       this.onPrepare();
       this.animationData.prepare();
       GameState.attach(this.animationData, this);
   }

   /**
    * Same test as isFinished: true with no player, or once the player is done.
    */
   public final boolean isAnimationReady() {
       return this.player == null || this.player.isDone();
   }

   /**
    * After this, drawFrame draws nothing and isFinished returns true until a new loader or player
    * is set.
    */
   public void release() {
       this.animationData = null;
       this.player = null;
   }

   public final boolean isPlayerLoop() {
       return this.player == null ? false : this.player.isMirrored();
   }

   public final Animation getPlayer() {
       return this.player;
   }

   public final int getFrameIndex() {
       return this.player == null ? -1 : this.player.getLoopCount();
   }

   public final ImageLoader getAnimationData() {
       return this.animationData;
   }

   /**
    * Keeps the sprite on animation 1 while moving, if the loader has one, and on animation 0
    * otherwise, facing the way its anchor chooses.
    */
   public final void updateAnimation(boolean moving) {
       if (!this.suspended && this.animationData != null) {
           if (this.player == null) {
               // createAnimation is called here only to test whether animation 1 exists, and its
               // result is dropped; a sprite's first player always starts unmirrored.
               if (moving && this.animationData.createAnimation(1, false) != null) {
                   this.switchAnimation(1, -1, false, false);
               } else {
                   this.switchAnimation(0, -1, false, false);
               }
           } else {
               boolean mirrored = this.player == null ? false : this.player.isMirrored();
               // Anchors 0, 7 and 8 mirror, anchors 1, 5 and 6 do not, and any other anchor keeps
               // the current mirroring.
               switch(this.anchor) {
               case 0:
               case 7:
               case 8:
                   mirrored = true;
                   break;
               case 1:
               case 5:
               case 6:
                   mirrored = false;
                   break;
               case 2:
               case 3:
               case 4:
               default:
                   break;
               }

               byte animation;
               if (moving && this.animationData.createAnimation(1, false) != null) {
                   animation = 1;
               } else {
                   animation = 0;
               }

               // The player is rebuilt only on a real change. For example, with anchor 7 and
               // unmirrored animation 1 playing, a moving update switches to animation 1 mirrored,
               // and a second identical update does nothing.
               if (this.animationId != animation || mirrored != this.player.isMirrored()) {
                   this.switchAnimation(animation, -1, mirrored, false);
               }
           }
       }

   }

   public final void switchAnimationAt(int animationId, int loopCount) {
       this.switchAnimation(animationId, loopCount, this.loop, false);
   }

   /**
    * Chooses the animation id to play next; -1 means none is chosen yet.
    */
   public final void setFrame(int animationId) {
       this.animationId = animationId;
   }

   /**
    * Inactive drops the running player, so the next switch builds one from the current
    * animationData (used after the loader changes); active plays the chosen animation again.
    */
   public final void setActive(boolean active) {
       if (active) {
           this.playAnimationForced(this.animationId);
       } else {
           this.player = null;
       }
   }
}
