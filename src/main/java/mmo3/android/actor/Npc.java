/*
 * Builds map NPCs from a binary stream and drives their per-frame behaviour. read parses one
 * record (tile, kind, a position snapped to the tile grid, ids, label and display name with a
 * measured name box, a packed flag/direction byte, then a tail that depends on kind). readDetails
 * later fills the same object with task, dialog, item, shop and quest tables, and registers role
 * groups in the shared GameState.roleTemplates. update sometimes queues a packet carrying the
 * tileId and a direction, limited to level tiles from the cell recorded at read, and runs queued
 * packets until they resolve.
 */
package mmo3.android.actor;

import android.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.MissionTarget;
import game.android.battle.QuestData;
import game.android.battle.Skill2;
import mmo3.android.image.Animation;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.ChatInfo;
import game.main.GameResources;
import game.main.MainActivity;
import game.main.Packet;

public final class Npc extends AnimatedSprite {
	// Vector: Packet objects
	private Vector pendingEffects = new Vector();
	
	// Long: milliseconds
	private long nextEffectTime = 0;
	
	/**
	 * Width and height in pixels of the wrapped displayName; stays null when displayName is empty.
	 */
	public int[] nameSize = null;
	public byte direction = 0;
	
	public Animation animation = null;

	public Vector tasks = null;
	
	/**
	 * Grid cell from the snapped position in read; update measures each candidate step against it.
	 */
	public int tileX = 0, tileY = 0;
	
	/**
	 * Selects the tail format in read; kinds 1 and 5 enable getBranches, and kind 4 skips drawing
	 * until its animation data loads.
	 */
	public byte kind = 0;
	public short kindValue = 0;
	
	public long lastTime = 0;
	public int spawnCount = 0;
	
	public int npcId = -1;
	
	public byte typeData;
	public byte typeValue;
	/**
	 * Low nibble of the packed byte: 0x01 is tested by isSelected, 0x02 by isBlocked, 0x04 by
	 * isHidden.
	 */
	public byte flags3;
	/**
	 * Largest per-axis distance update allows from tileX/tileY; 0 turns the wandering off.
	 */
	public byte level;
	public String displayName;

	/**
	 * Parallel arrays; index i of each dialog array describes the same entry, and all share the
	 * count read in readDetails.
	 */
	public String[] dialogTexts;
	public short[] dialogIds;
	public byte[] dialogFlagsA;
	public byte[] dialogFlagsB;
	public short[] dialogNext;
	public byte[] dialogExtra;
	public String[] itemNames;
	public short[] itemIds;
	public short[] itemCounts;
	public byte[] itemFlags;
	public String[] shopNames;
	public short[] shopIds;
	public short[] shopPrices;
	public byte[] shopFlags;
	public String nameText, descText;
	public String[] questNames;
	public short[] questIds;
	public short[] questRewards;
	public byte[] questFlags;

	public Npc() {
		super((byte) 1);
	}

	private Npc(byte kind) {
		super((byte) 1);
		this.kind = kind;
	}

	// static
	public static Npc read(DataInputStream dis) 
			throws IOException {
		// 读取地图编号
		byte tileId = dis.readByte();
		byte kind = dis.readByte();
		Npc item = new Npc(kind);
		item.tileId = tileId;
		// 读取坐标
		item.posX = dis.readShort();
		item.posY = dis.readShort();
		
		// Integer division snaps to the cell's corner: with tileWidth 16, posX 37 becomes 32 and
		// tileX becomes 2.
		item.posX = (item.posX/WorldMap.tileWidth) * WorldMap.tileWidth;
		item.posY = (item.posY/WorldMap.tileHeight) * WorldMap.tileHeight;
		item.tileX = item.posX/WorldMap.tileWidth;
		item.tileY = item.posY/WorldMap.tileHeight;
		
		// 读取物件编号
		item.npcId = dis.readShort();
		// 读取出厂动作编号和状态编号
		item.lastState = dis.readByte();
		item.pendingState = dis.readByte();
		item.speed = dis.readShort();
		// 读取物件名称
		item.label = dis.readUTF();
		item.displayName = dis.readUTF();
		
			if(item.displayName != null && item.displayName.length() > 0){
				item.nameSize = new int[]{0, 0};

				// The wrap width starts at offsetX and is scaled by density only when flagOne is
				// set.
				item.nameSize[0] = ScreenMetrics.offsetX;

				int size = Layout.textSize;
				
				if(Layout.scaled || ScreenMetrics.density != 1 || ChatInfo.forceScale){
					size = (int)(Layout.textSize * (ScreenMetrics.density*ScreenMetrics.invScale));
				}
				
				if(ScreenMetrics.flagOne){
					item.nameSize[0] = Math.round(ScreenMetrics.offsetX * ScreenMetrics.density * ScreenMetrics.invScale);
				}
				
				// textPaint is shared, so its size is set for measuring here and restored below.
				ScreenMetrics.textPaint.setTextSize(size);
				String[] name = Layout.wrapText(item.displayName, item.nameSize[0]);
				if(name.length == 1){
					// A single line shrinks the box to the text: offsetX 100, padding 8, text
					// measuring 40.3 gives min(108, 48) = 48.
					item.nameSize[0] = Math.min(item.nameSize[0] + Layout.padding, Math.round(Layout.measureText(name[0], ScreenMetrics.textPaint)) + Layout.padding);

				}
				ScreenMetrics.textPaint.setTextSize(Layout.textSize);
				
				// Height is line size times line count, e.g. two lines at size 20 give 40.
				item.nameSize[1] = size * name.length;
			}
		// 读取物件标志
		byte dwFlag = dis.readByte();
		// One byte holds both values: 0x35 gives flags3 0x05 (selected and hidden) and direction
		// 3.
		item.flags3 = (byte) (dwFlag & 0x0F);
		item.flags = dis.readByte();
		// 读取物件动作方向
		item.setDirection((byte)((dwFlag >> 4) & 0x0F));
		item.level = dis.readByte();
		item.anchor = dis.readByte();
		MainActivity activity = MainActivity.instance;
		item.name = activity.getString(com.lantenor.game.uc.R.string.a_npc_)+item.npcId;

		// Kind 4 and unlisted kinds have no tail; a wrong kind would misalign every later field in
		// the stream.
		switch(kind) {
			case 0: {
				item.typeData = dis.readByte();
				break;
			}
			case 1: {
				item.itemIds = new short[1];
				item.itemIds[0] = dis.readShort();
				// Kind 1 NPCs start with the hidden bit set.
				item.flags3 |= 0x04;
				item.kindValue = dis.readShort();
				break;
			}
			case 2: {
				// 内容为物品选择项
				item.shopIds = new short[1];
				item.shopIds[0] = dis.readShort();
				break;
			}
			case 3: {
				// 内容为对话文本
				item.dialogIds = new short[1];
				item.dialogIds[0] = dis.readShort();
				item.dialogFlagsA = new byte[1];
				item.dialogFlagsA[0] = dis.readByte();
				item.dialogFlagsB = new byte[1];
				item.dialogFlagsB[0] = dis.readByte();
				break;
			}
			case 5: {
				item.typeValue = dis.readByte();
				break;
			}
			case 6: {
				item.nameText = dis.readUTF();
				item.descText = dis.readUTF();
				break;
			}
			case 7: {
				// 内容为任务选择项
				item.questIds = new short[1];
				item.questIds[0] = dis.readShort();
				break;
			}
		}

		return item;
	}

	// static
	public static void readDetails(DataInputStream dis, Npc item) 
			throws IOException {
		// Reads must follow this exact order; each count is a signed byte, so a zero or negative
		// count leaves that section empty.
		item.nameText = dis.readUTF();
		item.descText = dis.readUTF();
		
		// 读取可接任务目标
		byte count = dis.readByte();
		if(count>0){
			// An existing task list is cleared only when the new count is positive; a zero count
			// keeps the old tasks.
			if(item.tasks==null){
				item.tasks = new Vector();
			}else{
				item.tasks.removeAllElements();
			}
			
			QuestData task;
		    for (int i = 0; i < count; i++) {
		    	task = QuestData.read(dis);
		    	task.resetRepeat();
		    	if(task != null){
		    		if(item.tasks==null){
		    			item.tasks = new Vector();
		    		}
					item.tasks.addElement(task);
		    	}
			}
		}
	    // 读取对话条目
		count = dis.readByte();
	    if (count > 0) {
	    	// Arrays are replaced only when entries exist; otherwise any length-one arrays set by
	    	// read remain.
	    	item.dialogTexts = new String[count];
			item.dialogIds = new short[count];
			item.dialogFlagsA = new byte[count];
			item.dialogFlagsB = new byte[count];
			item.dialogNext = new short[count];
			item.dialogExtra = new byte[count];
	        for (int i = 0; i < count; i++) {
	        	item.dialogTexts[i] = dis.readUTF();
	        	item.dialogIds[i] = dis.readShort();
	        	item.dialogFlagsA[i] = dis.readByte();
	        	item.dialogFlagsB[i] = dis.readByte();
	        	item.dialogNext[i] = dis.readShort();
	        	item.dialogExtra[i] = dis.readByte();
	        }
	    }
	    // 读取物品条目
		count = dis.readByte();
	    if (count > 0) {
			item.itemNames = new String[count];
			item.itemIds = new short[count];
			item.itemCounts = new short[count];
			item.itemFlags = new byte[count];
	        for (int i = 0; i < count; i++) {
	        	item.itemNames[i] = dis.readUTF();
	        	item.itemIds[i] = dis.readShort();
	        	item.itemCounts[i] = dis.readShort();
	        	item.itemFlags[i] = dis.readByte();
	        }
	    }
	    // 读取购买条目
		count = dis.readByte();
	    if (count > 0) {
			item.shopNames = new String[count];
			item.shopIds = new short[count];
			item.shopPrices = new short[count];
			item.shopFlags = new byte[count];
	        for (int i = 0; i < count; i++) {
	        	item.shopNames[i] = dis.readUTF();
	        	item.shopIds[i] = dis.readShort();
	        	item.shopPrices[i] = dis.readShort();
	        	item.shopFlags[i] = dis.readByte();
	        }
	    }
	    // 读取任务条目
		count = dis.readByte();
	    if (count > 0) {
			item.questNames = new String[count];
			item.questIds = new short[count];
			item.questRewards = new short[count];
			item.questFlags = new byte[count];
	        for (int i = 0; i < count; i++) {
	        	item.questNames[i] = dis.readUTF();
	        	item.questIds[i] = dis.readShort();
	        	item.questRewards[i] = dis.readShort();
	        	item.questFlags[i] = dis.readByte();
	        }
	    }
	    
	    // Skills, then missions, then roles, because each later reader receives the lists built
	    // before it.
	    Vector skills = new Vector();
	    Vector missions = new Vector();
	    Vector statuses = new Vector();
		count = dis.readByte();
	    for (int i = 0; i < count; i++) {
	    	skills.addElement(Skill2.readSkill(dis));
	    }
		count = dis.readByte();
	    for (int i = 0; i < count; i++) {
	    	missions.addElement(MissionTarget.readSimple(dis, skills));
	    }
	    // 读取状态定义...
		count = dis.readByte();
	    for (int i = 0; i < count; i++) {
	    	statuses.addElement(Role.read(dis, skills, missions));
	    }
		// 读取状态群定义
		count = dis.readByte();
	    // Each group is a short key and ten role ids resolved against the roles just read; put
	    // replaces any earlier group with that key in the shared static table.
	    for (int i = 0; i < count; i++) {
			// 读取编号
			Integer key = new Integer(dis.readShort());
			// 读取群内状态
			short statusIds[] = new short[10];
			Role status[] = new Role[statusIds.length];
			for (int i2 = 0; i2 < statusIds.length; i2++) {
				status[i2] = GameState.findRole(statuses, dis.readShort());
			}
			GameState.roleTemplates.put(key, status);
	    }
	}

	/**
	 * Linear scan returning the first task with a matching id, or null.
	 */
	public final QuestData findTask(short id) {
		if(this.tasks != null) {
			QuestData task;
			for (int i = 0; i < this.tasks.size(); i++) {
				task = (QuestData) this.tasks.elementAt(i);
				if(task != null && task.id == id){
					return task;
				}
			}
			return null;
		}
		else
			return null;
	}

	@Override
	public final void release() {
		super.release();
	}

	public final void setDirection(byte value) {
		direction = value;
		int act;
		// Directions 1 to 4 map to actions 2, 0, 3, 1; any other value passes -1 to
		// createAnimation.
		switch(direction) {
			case 1: {
				act = 2;
				break;
			}
			case 2: {
				act = 0;
				break;
			}
			case 3: {
				act = 3;
				break;
			}
			case 4: {
				act = 1;
				break;
			}
			default: {
				animation = null;
				act = -1;
				break;
			}
		}
		animation = GameState.icoEffect.createAnimation(act, false);
		if(animation != null) {
			// The animation is given loop count -1.
			animation.setLoopCount(-1);
		}
	}

	@Override
	public final void draw(Canvas dG, int x, int y) {
		// While kind-4 animation data is still loading, nothing is drawn.
		if(this.kind == 0x4 && this.animationData != null && this.animationData.isLoaded() == false) {
			return;
		}
		else
			super.draw(dG, x, y);
	}
	
	/**
	 * 添加任务...
	 */
	public final void addTask(QuestData data) {
		if(data != null){
			if(this.tasks == null) {
				this.tasks = new Vector();
			}
			this.tasks.addElement(data);
		}
	}
	
	public final void drawLabel(Canvas dG, int x, int y) {
		if(this.animation != null) {
			// Each call advances the animation one step, so it should be called once per frame.
			this.animation.advance();
			int height;
			if(this.animationData == null || this.animationData.isLoaded()) {
				height = this.height;
			}
			else {
				// Until the sprite data loads, the avatar image's height stands in for the
				// sprite's height.
				height = GameState.avatarImage.getHeight();
			}
			// Centred on the tile horizontally, above the sprite's height plus half the text size.
			this.animation.drawDefault(dG, x + WorldMap.tileWidth/2, y + WorldMap.tileHeight - height - (Layout.textSize >> 1));
		}
	}

	public final void setFlagHidden(boolean value) {
		if(value) {
			this.flags3 |= 0x04;
		}
		else {
			// The mask clears only bit 0x04 and keeps the other bits.
			this.flags3 &= 0xFFFFFFFB;
		}
	}
	
	public final void setBlocked(boolean value) {
		if(value) {
			this.flags3 |= 0x02;
		}
		else {
			// The mask clears only bit 0x02.
			this.flags3 &= 0xFFFFFFFD;
		}
	}

	public final void setHidden(boolean value) {
		if(value) {
			this.flags3 |= 0x04;
		}
		else {
			this.flags3 &= 0xFFFFFFFB;
		}
	}

	public final boolean isBlocked() {
		return (this.flags3 & 0x02) != 0;
	}
	
	public final boolean isHidden() {
		return (this.flags3 & 0x04) != 0;
	}
	
	public final boolean isSelected() {
		return (this.flags3 & 0x01) != 0;
	}
	
	public final boolean isTypeOne2() {
		return this.kind == 0x1;
	}
	
	public final boolean isTypeFive() {
		return this.kind == 0x5;
	}
	
	public final boolean isUnnamed() {
		// True only when a player exists, stands on tileId 10000, and this NPC's label is null or
		// blank.
		if(GameState.instance.player == null || GameState.instance.player.tileId != 10000 || (this.label != null && this.label.trim().length() > 0)) {
			return false;
		}
		else
			return true;
	}
	
	public final Role[] getBranches(int id) {
		if((this.kind == 0x1 || this.kind == 0x5) && this.itemIds != null) {
			// Out-of-range ids and a missing itemIds array both give null.
			if(id >= 0 && id < this.itemIds.length) {
				return GameState.createRoles(this.itemIds[id]);
			}
			return null;
		}
		else
			return null;
	}

	@Override
	public final void update() {
		super.update();
		// A new packet is considered only when the queue is empty, level is positive, the delay
		// has passed and the top touch layer is 20000.
		if(pendingEffects.isEmpty() && level > 0 && System.currentTimeMillis() > nextEffectTime && TouchDispatcher.topLayer().layer == 20000) {
			int delay = Layout.randomInt(0x03, 0x06);
			// The next attempt waits Layout.randomInt(3, 6) times 1000 milliseconds.
			nextEffectTime = System.currentTimeMillis() + delay * 1000;
			
			int dir = Layout.randomInt(0x04);
			for (int t = 0; t < 4; t++) {
				// Starting from a random direction, the loop tries each of the four directions
				// once, in order.
				dir = (dir + 1) % 4;
				
				int[] offset = Sprite.directionOffset(dir, WorldMap.tileWidth);

				// Steps into cells GameState.isPassable rejects are skipped.
				if(GameState.isPassable(posX, posY, offset[0], offset[1]) == false) {
					continue;
				}

				int distX = Layout.tileDistance(this.tileX, (this.posX + offset[0]) / WorldMap.tileWidth);
				int distY = Layout.tileDistance(this.tileY, (this.posY + offset[1]) / WorldMap.tileHeight);
				// The first passable step within level on both axes is queued; if none qualifies,
				// nothing is queued until the next delay.
				if(distX <= level && distY <= level) {
					Packet packet = Packet.createIntBytesResolved(
							tileId, (byte)(dir), 
							(byte) 12, true);
					pendingEffects.addElement(packet);
					return;
				}
			}
		}
		else {
			// Reached whenever any start condition fails; with an empty queue there is nothing to
			// run.
			if(pendingEffects.size() == 0x00) {
				return;
			}
			Packet packet = (Packet) pendingEffects.elementAt(0x00);
			packet.execute();
			// An unresolved packet stays at the head and is executed again on the next update.
			if(packet.isResolved()) {
				pendingEffects.removeElement(packet);
				if(pendingEffects.isEmpty()) {
					// After the last packet resolves, the base animation is refreshed with false.
					super.updateAnimation(false);
				}
			}
		}
	}
}
