/*
 * Holds one map unit's data on top of Role: level, state code, a bit set in flags4, the owner
 * group, a chain of followers and one carried EquipItem. A leader keeps its followers in order,
 * each new follower starting where the member ahead of it stands, so the chain moves like a queue.
 * propagateMovement hands each follower the oldest trail step of the member ahead, and
 * updateFollowerFacing turns each one toward that member. removeFollower, disbandFollowers and
 * changeOwner take the chain apart again and keep the shared followers Vector, the trails and bit
 * 2 of flags4 consistent. Lookups go through the shared GameState unit list and the player
 * instance.
 */
package mmo3.android.actor;

import android.graphics.Canvas;

import java.util.Vector;

import com.lantenor.game.uc.R;

import game.android.battle.EquipItem;
import game.android.battle.Building;
import game.android.battle.GameState;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import mmo3.android.map.WorldMap;
import mmo3.android.archive.Layout;
import game.main.MainActivity;
import game.main.Packet;

public class Unit extends Role {
	public byte category;
	public byte subtype;
	public int teamId;
	public int cost;
	/**
	 * Private, so it is read and written only through getLevel, setLevel and copyStateTo.
	 */
	private int unitLevel;
	public long experience;
	public String label2;
	public byte priority2;
	public short teamTag;
	public String iconName;
	public String title;
	public int campId;
	public String eventName;

	// 单位状态
	public byte state;

	/**
	 * Reset to 0 together with campId and eventName when setState gets a negative value.
	 */
	public byte stateDetail;

	public short count;

	public int channel;

	// 单位信息
	public byte typeIndex;
	public byte subIndex;
	public int hp;
	public int mp;

	/**
	 * Bit set. Bit 2 marks chain membership and is set by addFollower and cleared by
	 * removeFollower. Bit 4 picks the shop image in loadAnimationData. Bits 8, 16, 32 and 512
	 * block selection. Bit 64 is read by isPkProtected, and bits 128 and 256 by isDisabled.
	 */
	public int flags4;

	// 从属关系
	public int ownerId;
	/**
	 * Stays null whenever there are no followers, because removeFollower and clearFollowers set it
	 * back to null, so every reader checks for null before size.
	 */
	private Vector followers;

	/**
	 * Each method that drives this item (updateCarriedUnit, updateShopFacing, syncShop,
	 * removeFirstAction) does nothing while it is null.
	 */
	public EquipItem carried;

	/**
	 * Drawn half the unit height above the draw point and dropped by onTick once isDone reports
	 * true.
	 */
	public Animation effect;
	/**
	 * isBusy and getQueueCount read it; a null task counts as idle with 0 queued.
	 */
	public TimedEntry task;

	public byte flags2;
	public byte onlineState;
	public short extraFlag = 0;
	// A guild member's text line, read with the member list.
	public String extraText;
	public int honor;
	/** The figure a ranking card shows: the weapon shape of its player container (a_p_<n>). */
	public int portraitId;
	/** The standing figure loadPortrait made from portraitId; null while that container is unread. */
	public Animation portrait;

	public Unit() {
		// Passes role type 8 to Role.
		this((byte) 8);
	}

	public Unit(byte type) {
		super(type);
		cost = 0;
		unitLevel = 0;
		experience = 0;
		label2 = null;
		priority2 = 1;
		teamTag = -1;
		iconName = null;
		// Title starts as the empty_string resource rather than null.
		title = MainActivity.instance
				.getString(R.string.empty_string);
		campId = 0;

		state = 0;
		stateDetail = 0;
		count = 0;
		channel = 0;
		typeIndex = 0;
		subIndex = 0;
		hp = 0;
		mp = 0;

		flags4 = 0;

		ownerId = 0;
		followers = null;

		carried = null;

		effect = null;
	}

	// Direction code (0-8) from one tile to another; 4 means same tile or invalid input.
	private static int directionOf(int[] from, int[] to) {
		// Returns 4 for null, wrong-length or equal inputs. Otherwise the code follows the axis
		// that differs.
		int direction = 4;
		if ((from != null) && (to != null) && (from.length == 2)
				&& (to.length == 2)) {
			if ((from[0] == to[0]) && (from[1] == to[1])) {
				return direction;
			}
			// Same column: for example (3,5) to (3,7) gives 2, and (3,7) to (3,5) gives 3.
			if (from[0] == to[0]) {
				return (from[1] <= to[1] ? 2 : 3);
			}
			if (from[1] == to[1]) {
				return (from[0] <= to[0] ? 0 : 1);
			} else if (from[0] <= to[0]) {
				return (from[1] <= to[1] ? 8 : 7);
			} else {
				return (from[1] <= to[1] ? 6 : 5);
			}
		}
		return (direction);
	}

	public static boolean addUnit(Vector list, Unit unit) {
		// Returns false for null input or when a unit with the same tileId is already listed, so
		// duplicates are judged by tileId, not by identity.
		if ((unit == null) || (list == null)) {
			return (false);
		}

		for (int i = 0; i < list.size(); ++i) {
			if (((Unit) list.elementAt(i)).tileId == unit.tileId) {
				return (false);
			}
		}

		Unit known = GameState.findUnit(unit.tileId);
		// A unit that GameState already knows gets the player's team tag before being appended.
		if (known != null) {
			unit.teamTag = GameState.playerTeamId;
		}
		list.addElement(unit);
		return (true);
	}

	public static Unit findAt(int x, int y) {
		// The first unit in GameState.units order whose box holds (x, y) wins; null if none does.
		for (int i = 0; i < GameState.units.size(); ++i) {
			Unit unit = (Unit) GameState.units.elementAt(i);
			// Units with a player use their own size, others a single tile. The box is centred
			// horizontally on the tile with its bottom on the tile's bottom edge. Example with
			// 32x32 tiles and a 40x60 unit at (64,96): left = 64+16-20 = 60, top = 96+32-60 = 68.
			int w = unit.getPlayer() == null ? WorldMap.tileWidth
					: unit.width;
			int h = unit.getPlayer() == null ? WorldMap.tileHeight
					: unit.height;

			if (Layout.isInside((unit.posX + WorldMap.tileWidth / 2 - w / 2),
					((unit.posY + WorldMap.tileHeight) - h), w, h, x,
					y)) {
				return unit;
			}
		}

		return null;
	}

	@Override
	public Role copy() {
		// Role.copy builds the object; copyStateTo then fills in the Unit fields.
		Unit unit = (Unit) super.copy();
		copyStateTo(unit);
		return (unit);
	}

	public final String getTypeName() {

		return (GameState.genderName(typeIndex));
	}

	public final String getSubtypeName() {

		return (GameState.schoolName(subIndex));
	}

	@Override
	public final void loadAnimationData() {
		// A ready animation is used directly. Otherwise an image name is built from the equipment
		// bits.
		if (ImageLoader.hasAnimation(equipBits)) {
			animationData = ImageLoader.createLoader(equipBits);
		} else {
			int frames = ImageLoader.readWeaponShape(equipBits);

			int field6 = ImageLoader.partId(equipBits, (byte) 6);
			// Frame counts outside 1..10, or a zero part 6, fall back to 10.
			if ((frames <= 0) || (frames > 10) || (field6 == 0)) {
				frames = 10;
			}

			int ride = ImageLoader.partId(equipBits, (byte) 15);
			String name = "";

			// Bit 4 overrides everything. Next, a ride part in 1..31 picks the ride image;
			// otherwise the weapon-shape figure is used, e.g. frames 3 with ride 0 gives a_p_
			// followed by 3.
			if ((flags4 & 4) == 4) {
				name = MainActivity.instance
						.getString(R.string.a_shop_1);
			} else if ((ride <= 0) || (ride >= 32)) {
				name = MainActivity.instance
						.getString(R.string.a_p_)
						+ frames;
			} else {
				name = MainActivity.instance
						.getString(R.string.a_ride_)
						+ ride;
			}

			animationData = new ImageLoader(name);
		}
	}

	@Override
	public void onPrepare() {
		int playerCount = GameState.units.size();
		// The last argument is true only while GameState.units holds fewer than 50 units.
		ImageLoader.apply(this.animationData, this.equipBits,
				playerCount < 50);
	}

	@Override
	public void onTick() {
		// Role ticks first, then the body animation, then the effect, which is cleared instead of
		// advanced once done.
		super.onTick();
		if (animation != null) {
			animation.advance();
		}
		if (effect != null) {
			if (effect.isDone()) {
				effect = null;
			} else {
				effect.advance();
			}
		}
	}

	@Override
	public final void draw(Canvas canvas, int x, int y) {
		super.draw(canvas, x, y);
		if (effect != null) {
			effect.drawDefault(canvas, x, ((y - (height / 2))));
		}
	}

	public boolean addFollower(Unit follower) {
		// The Vector is created lazily, so followers stays null until the first add.
		if (followers == null) {
			followers = new Vector();
		}
		boolean added = addUnit(followers, follower);
		// On success the follower gets bit 2 and is placed on the member directly ahead of it,
		// which is the leader for the first follower.
		if (added) {
			follower.flags4 |= 2;
			// Example: with followers [A], adding B makes the size 2, so previous is element 0, A.
			Unit previous = followers.size() <= 1 ? this
					: ((Unit) followers.elementAt(followers
							.size() - 2));
			follower.posX = previous.posX;
			follower.posY = previous.posY;

			// The member ahead starts with an empty trail, so the new follower's first steps come
			// from fresh movement rather than old positions.
			previous.clearTrail();

			follower.setAnchor(previous.anchor);
		}

		return (added);
	}

	public final boolean matchesBuilding(Building building) {
		return (this.campId == building.id);
	}

	public final void snapToLeader() {
		// A plain follower snaps itself to its leader found by ownerId. A leader instead snaps
		// every follower onto its own position.
		if (followers == null) {
			if (isFollower()) {
				Unit leader = GameState.findUnit(ownerId);
				if (leader != null) {
					posX = leader.posX;
					posY = leader.posY;
					clearTrail();
					// Only the head action is checked, and it is removed only when its opcode is
					// 15.
					if ((actions.size() > 0)
							&& (((Packet) actions.elementAt(0)).opcode == 15)) {
						actions.removeElementAt(0);
					}
				}
			}
		} else {
			// Same per-follower work as resetFollowerPositions.
			for (int i = 0; i < followers.size(); ++i) {
				Unit follower = (Unit) followers.elementAt(i);
				follower.posX = posX;
				follower.posY = posY;
				follower.clearTrail();
				if ((follower.actions.size() > 0)
						&& (((Packet) follower.actions.elementAt(0)).opcode == 15)) {
					follower.actions.removeElementAt(0);
				}
			}
		}
	}

	public final Vector getFollowers() {
		return followers;
	}

	public final boolean isAssigned() {
		return (campId > 0);
	}

	public final boolean isMale() {
		return (typeIndex == 0);
	}

	public final void releaseCarried() {
		// The animation reference is cleared before release, and the field is nulled so a second
		// call does nothing.
		if (carried != null) {
			carried.animation = null;
			carried.release();
			carried = null;
		}
	}

	public final int getLevel() {
		return (unitLevel);
	}

	public final boolean isOwnTeam() {
		return (teamTag == GameState.playerTeamId);
	}

	public final boolean isDead() {
		return (state == 100);
	}

	public final boolean isNearDeath() {
		return (state == 90);
	}

	public final boolean isWounded() {
		return (state == 20);
	}

	/**
	 * False for a non-leader with ownerId above 10000, or when any of bits 32, 8, 16 or 512 is
	 * set; true otherwise.
	 */
	public final boolean canBeSelected() {
		return ((ownerId > 10000) && (!isLeader()))
				|| ((flags4 & 32) != 0) || ((flags4 & 8) > 0)
				|| ((flags4 & 16) > 0) || ((flags4 & 512) != 0) ? false
				: true;
	}

	public final boolean canBeTargeted() {
		// Differs from canBeSelected only in the first test: a non-leader in an owner group is
		// excluded only when hasSubordinates is also true.
		return ((ownerId > 10000)
				&& (!isLeader()) && hasSubordinates())
				|| ((flags4 & 32) != 0) || ((flags4 & 8) > 0)
				|| ((flags4 & 16) > 0) || ((flags4 & 512) != 0) ? false
				: true;
	}

	public boolean isBusy() {
		return (task != null) && (task.isActive());
	}

	public final int getQueueCount() {
		return (task == null ? 0 : (task.getLevel()));
	}

	public final boolean isMonster() {
		return (ownerId > 10000);
	}

	public final int getHonor() {
		return honor;
	}

	public final void setHonor(int honor) {
		this.honor = honor;
	}

	public final boolean isLeader() {
		// A leader is a unit in an owner group (ownerId above 10000) whose ownerId equals its own
		// tileId.
		return ((ownerId > 10000) && (ownerId == tileId));
	}

	public final boolean hasSubordinates() {
		// For a leader this means a non-empty followers list; for anyone else it means bit 2 is
		// set.
		return (isLeader() && (followers != null) && (followers.size() > 0))
				|| ((!isLeader()) && ((flags4 & 2) == 2));
	}

	public final boolean isFollower() {
		return ((ownerId > 10000) && (!isLeader()))
				&& ((flags4 & 2) == 2);
	}

	public final boolean isForeignOwned() {
		// True for group members other than the leader.
		return ((ownerId > 10000) && (ownerId != tileId));
	}

	public final boolean isMarked() {
		return ((flags4 & 4) == 4);
	}

	public void clearFollowers() {
		if (followers != null) {
			followers.clear();
			followers = null;
		}
	}

	public final void disbandFollowers() {
		if (followers != null) {
			// removeFollower(element 0) runs until the list empties. Because removeFollower nulls
			// followers when the last one leaves, the loop condition checks for null first.
			do {
				this
						.removeFollower(((Unit) followers
								.elementAt(0)));
			} while ((followers != null) && (followers.size() != 0));
		}
	}

	public final void joinLeader() {
		// Only non-leaders with bit 2 re-attach. Since addUnit rejects a tileId already in the
		// list, calling this twice does not add the unit twice.
		if ((hasSubordinates()) && (!isLeader())) {
			Unit leader = GameState.findUnit(ownerId);
			if (leader != null) {
				leader.addFollower(this);
			}
		}
	}

	public final void updateCarriedUnit() {
		if (carried != null) {
			Role carrier = carried;
			// The oldest step, trail[trailHead], is sent only once trailCount reaches trail.length
			// - 1. Example: with trail length 5 and trailCount 3, step is null and nothing is
			// sent.
			int[] step = trailCount < (trail.length - 1) ? null
					: trail[trailHead];
			if (step != null) {
				carrier
						.handlePacket(Packet.createThreeIntsByte(tileId,
								step[0], step[1], (byte) carrier.moveSpeed));
			}
		}
	}

	public final void propagateMovement() {
		if ((followers != null) && (followers.size() != 0)) {
			Unit leader = this;

			for (int i = 0; i < followers.size(); ++i) {
				Unit follower = (Unit) followers.elementAt(i);
				// Each follower is fed the oldest step of the member ahead. leader moves on only
				// after a step is sent, so once a member's trail is too short, no later follower
				// gets a step in this call.
				if (leader.trailCount >= (leader.trail.length - 1)) {
					int[] step = leader.trailCount < (leader.trail.length - 1) ? null
							: leader.trail[leader.trailHead];
					if (step != null) {
						follower
								.handlePacket(Packet.createThreeIntsByte(
										follower.tileId, step[0], step[1],
										(byte) follower.moveSpeed));
						leader = follower;
					}
				}
			}

		}
	}

	public final void updateShopFacing() {
		if (carried != null) {
			EquipItem carrier = carried;
			// Positions are turned into tile coordinates. A move within the same tile gives
			// direction 4, and no packet is sent.
			int[] from = { carrier.posX / WorldMap.tileWidth,
					carrier.posY / WorldMap.tileHeight };
			int[] to = { posX / WorldMap.tileWidth,
					posY / WorldMap.tileHeight };
			int direction = directionOf(from, to);
			if (direction != 4) {
				carrier
						.handlePacket(Packet.createIntBytesResolved(tileId,
								(byte) direction, carrier.moveSpeed, false));
			}
		}
	}

	public final void updateFollowerFacing() {
		if ((followers != null) && (followers.size() != 0)) {
			Unit leader = this;
			// Each follower faces the member directly ahead of it. Unlike propagateMovement,
			// leader advances on every pass.
			for (int i = 0; i < followers.size(); ++i) {
				Unit follower = (Unit) followers.elementAt(i);
				int[] from = { follower.posX / WorldMap.tileWidth,
						follower.posY / WorldMap.tileHeight };
				int[] to = { leader.posX / WorldMap.tileWidth,
						leader.posY / WorldMap.tileHeight };
				int direction = directionOf(from, to);

				if (direction != 4) {
					follower.handlePacket(Packet.createIntBytesResolved(
							follower.tileId, (byte) direction, follower.moveSpeed, false));
				}
				leader = follower;
			}
		}
	}

	public final int getFollowerCount() {
		return (followers == null ? 0 : (followers.size()));
	}

	public final void clearFlag40() {
		// -65 is every bit but 64, so only the bit read by isPkProtected is cleared.
		flags4 &= -65;
	}

	public final boolean isPkProtected() {
		return ((flags4 & 64) > 0);
	}

	public final boolean isBlocked() {
		return ((flags4 & 8) > 0) || ((flags4 & 16) > 0);
	}

	public final boolean isStunned() {
		return (flags4 & 8) > 0;
	}

	public final boolean hasFlag20() {
		return (flags4 & 32) != 0;
	}

	public final boolean hasFlag200() {
		return (flags4 & 512) != 0;
	}

	public final boolean isDisabled() {
		return ((flags4 & 128) > 0) || ((flags4 & 256) > 0);
	}

	public final boolean hasFlag100() {
		return (flags4 & 256) > 0;
	}

	/**
	 * Makes portrait from portraitId, the way loadAnimationData names a player figure by its
	 * weapon shape, looping like the dialog figures.
	 */
	public final void loadPortrait() {
		// A null loader leaves portrait null.
		ImageLoader loader = ImageLoader.resolve(MainActivity.instance.getString(R.string.a_p_) + portraitId);
		portrait = loader == null ? null : loader.createAnimation(1, false);
		if (portrait != null) {
			portrait.setLoopCount(-1);
		}
	}

	public final void refreshIcons() {
		// Re-derives the indexes that getTypeName and getSubtypeName turn into names.
		subIndex = (byte) ImageLoader.readSchool(equipBits);
		typeIndex = (byte) ImageLoader.readGender(equipBits);
	}

	public final void syncShop() {
		if (carried != null) {
			EquipItem item = carried;
			// Rebuilds the item image. The player's own carried item gets onPlayerCarried. Then
			// anchor and position are matched to this unit before refresh.
			item.animationData = ImageLoader
					.createPetImage(item.equipBits);
			if (item == GameState.instance.player.carried) {
				item.onPlayerCarried();
			}
			item.setAnchor(getAnchor());
			item.visible = true;
			item.posX = posX;
			item.posY = posY;
			item.refresh();
		}
	}

	public final void removeFirstAction() {
		// Same head check as snapToLeader, applied to the carried item's action queue.
		if ((carried != null)
				&& (carried.actions.size() > 0)
				&& (((Packet) carried.actions.elementAt(0)).opcode == 15)) {
			carried.actions.removeElementAt(0);
		}
	}

	public final void resetFollowerPositions() {
		// Every follower is stacked on the leader's position with an empty trail.
		if (followers != null) {
			for (int i = 0; i < followers.size(); ++i) {
				Unit follower = (Unit) followers.elementAt(i);
				follower.posX = posX;
				follower.posY = posY;
				follower.clearTrail();
				if ((follower.actions.size() > 0)
						&& (((Packet) follower.actions.elementAt(0)).opcode == 15)) {
					follower.actions.removeElementAt(0);
				}
			}
		}
	}

	public final void removeFollower(Unit follower) {
		// The follower is found by tileId, so a different object with the same tileId also
		// matches.
		if ((followers == null) || (followers.size() == 0) || (follower == null)) {
			return;
		}

		boolean found = false;
		int index;
		for (index = 0; index < followers.size(); ++index) {
			if (((Unit) followers.elementAt(index)).tileId == follower.tileId) {
				found = true;
				break;
			}
		}

		if (!found)
			return;

		// Each later follower takes over the trail and position of the one before it.
		for (int i = followers.size() - 1; i > index; --i) {
			// The loop runs from the tail down so each member copies its predecessor before that
			// predecessor is overwritten. Example: removing B (index 1) from [A,B,C,D], D takes
			// C's data, then C takes B's, and A stays unchanged.
			Unit current = (Unit) followers.elementAt(i);
			Unit previous = (Unit) followers.elementAt(i - 1);

			// Copies into current's own arrays, so current.trail must be at least as long as
			// previous.trail.
			for (int j = 0; j < previous.trail.length; ++j) {
				current.trail[j][0] = previous.trail[j][0];
				current.trail[j][1] = previous.trail[j][1];
			}
			current.trailHead = previous.trailHead;
			current.trailCount = previous.trailCount;

			current.posX = previous.posX;
			current.posY = previous.posY;
		}

		// The removed follower loses bit 2 and is snapped down to its tile corner, e.g. posX 70
		// with 32-pixel tiles becomes 64.
		follower.flags4 &= -3;
		follower.posX = ((follower.posX / WorldMap.tileWidth) * WorldMap.tileWidth);
		follower.posY = ((follower.posY / WorldMap.tileHeight) * WorldMap.tileHeight);
		follower.clearTrail();
		follower.removeFirstAction();

		followers.removeElementAt(index);

		// When the last follower leaves, the leader drops its own trail, its head opcode-15 action
		// and bit 2, so hasSubordinates becomes false.
		if (followers.size() == 0) {
			followers = null;

			clearTrail();
			removeFirstAction();

			flags4 &= -3;
		}
	}

	public final void setFlag2(boolean enabled) {
		if (enabled) {
			flags4 |= 2;
		} else {
			flags4 &= -3;
		}
	}

	public final boolean isGuildLeader(Building building) {
		// True only when both campId matches the building id and tileId equals building.amount.
		return ((campId == building.id) && (tileId == building.amount));
	}

	public final void setFlag4(boolean enabled) {
		if (enabled) {
			flags4 |= 4;
		} else {
			flags4 &= -5;
		}
	}

	public final boolean sameOwner(Unit other) {
		// Both units must be in an owner group (ownerId above 10000) with the same ownerId; null
		// gives false.
		return ((other != null) && (ownerId > 10000) && (other.ownerId > 10000) && (ownerId == other.ownerId));
	}

	@Override
	public Object clone() {
		// Delegates to copy, so a clone carries the Unit fields too.
		return copy();
	}

	public final void copyStateTo(Unit target) {
		target.category = category;
		target.subtype = subtype;
		target.teamId = teamId;
		target.cost = cost;
		target.unitLevel = unitLevel;
		target.flags2 = flags2;
		target.experience = experience;
		target.label2 = label2;
		target.priority2 = priority2;
		target.teamTag = teamTag;
		target.iconName = iconName;
		target.title = title;
		target.campId = campId;
		target.eventName = eventName;
		target.state = state;
		target.stateDetail = stateDetail;
		target.typeIndex = typeIndex;
		target.subIndex = subIndex;
		target.hp = hp;
		target.mp = mp;
		target.flags4 = flags4;
		target.ownerId = ownerId;
		// followers and carried are assigned by reference, so source and target share the same
		// Vector and item.
		target.followers = followers;
		target.carried = carried;
	}

	public final void setFlag200(boolean enabled) {
		if (!enabled) {
			flags4 |= 512;
		} else {
			flags4 &= -513;
		}
	}

	public final void setState(byte newState) {
		// A negative state also clears campId, eventName and stateDetail. isDead, isNearDeath and
		// isWounded compare state with 100, 90 and 20.
		if (newState < 0) {
			campId = 0;
			eventName = null;
			stateDetail = 0;
			state = 0;
		} else {
			state = newState;
		}
	}

	public final void setFlag8(boolean enabled) {
		if (enabled) {
			flags4 |= 8;
		} else {
			flags4 &= -9;
		}
	}

	public final void setFlag10(boolean enabled) {
		if (enabled) {
			flags4 |= 16;
		} else {
			flags4 &= -17;
		}
	}

	public final void markTeam(boolean marked) {
		PlayerCharacter player = GameState.instance.player;
		// Acts only when the player shares this unit's owner group and has followers. The teamTag
		// is set on the player's list entry with this tileId, which may be a different object than
		// this unit.
		if (sameOwner(player) && (player.followers != null)) {
			for (int i = 0; i < player.followers.size(); ++i) {
				Unit unit = (Unit) player.followers
						.elementAt(i);
				if (unit.tileId == tileId) {
					if (marked) {
						unit.teamTag = GameState.playerTeamId;
					} else {
						unit.teamTag = -1;
					}
				}
			}
		}
	}

	public final void setOwner(int newOwnerID) {
		this.ownerId = newOwnerID;
	}

	public final void changeOwner(int newOwner) {
		// Only units in an owner group are handled. Chain ties are undone first, then the whole
		// old group is moved to newOwner.
		if (this.ownerId > 10000) {
			if (this.hasSubordinates()) {
				Unit leader = GameState.findUnit(this.ownerId);
				if (leader != null) {
					// A leader disbands its entire chain. A follower first pulls the members
					// behind it forward and then removes itself from its leader.
					if (this.isLeader()) {
						this.disbandFollowers();
					} else {
						if ((leader.followers != null)
								&& (this != null)) {
							int index = leader.followers.indexOf(this);
							this.clearTrail();
							Unit previous = this;
							// Each later member copies the member just updated, so every one of
							// them ends on this unit's position and anchor with an empty trail.
							for (int i = index + 1; i < leader.followers.size(); ++i) {
								Unit next = (Unit) leader.followers
										.elementAt(i);
								next.posX = previous.posX;
								next.posY = previous.posY;
								next.setAnchor(previous.anchor);
								next.clearTrail();
								previous = next;
							}
						}

						leader.removeFollower(this);
					}
				}
				this.flags4 &= -3;
			}
			Unit[] group = GameState.findGroup(this.ownerId);
			if (group != null) {
				for (int i = 0; i < group.length; ++i) {
					group[i].ownerId = newOwner;
					final Unit member = group[i];
					// Mirrors the new owner onto entries with the same tileId in the player's
					// followers list, which may be separate objects; the inner loop stops at the
					// first match.
					if ((member != null) && (newOwner >= 10000)
							&& (GameState.instance.player.followers != null)
							&& (GameState.instance.player.followers.size() != 0)) {
						int size = GameState.instance.player.followers.size();
						for (int j = 0; j < size; ++j) {
							Unit unit = (Unit) GameState.instance.player.followers
									.get(j);
							if ((unit != null) && (unit.tileId == member.tileId)) {
								if (unit.ownerId != newOwner) {
									unit.ownerId = newOwner;
								}
								break;
							}
						}
					}

				}
			}
			// Whatever the group loop set, this unit always ends with ownerId 0.
			this.ownerId = 0;
		}
	}

	public final void setLevel(int newLevel) {
		unitLevel = newLevel;
	}

	public final void setChannel(int newChannel) {
		channel = newChannel;
	}

}
