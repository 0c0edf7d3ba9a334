package game.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.lantenor.game.uc.R;

import app.android.barrier.ChatInfo;
import game.android.battle.Building;
import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.Mail;
import game.android.battle.PayOption;
import game.android.battle.Record;
import game.android.battle.Skill2;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Unit;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.image.ImageLoader;
import mmo3.android.map.WorldMap;
import mmo3.android.ui.EquipGainDialog;
import mmo3.android.ui.PopupDialog;
import mmo3.packet.ActivationRequest;
import mmo3.packet.CoinReward;
import mmo3.packet.DataRequest;
import mmo3.packet.FlagSubmitRequest;
import mmo3.packet.GuildWarCostPacket;
import mmo3.packet.HeartbeatRequest;
import mmo3.packet.NoopPacket;
import mmo3.packet.OccupyCityPacket;
import mmo3.packet.ProfileRequest;
import mmo3.packet.ResultDispatcher;
import mmo3.packet.ShortListRequest;
import mmo3.packet.StatusPacket;
import mmo3.packet.SyncPacket;
import mmo3.packet.ZoneListPacket;
import mmo3.util.ResourceFiles;

/**
 * One game command, in both directions: the requests the client sends, the replies and pushes the
 * server sends, and the commands the client makes for itself (state changes, unit steps, battle
 * events).
 *
 * <h3>Wire layout</h3>
 * All numbers are big-endian (DataOutputStream); UTF is writeUTF (u16 length + modified UTF-8).
 * <pre>
 * command  = u8 opcode, u8 serial, i32 targetId, i16 length, u8[length] payload
 * batch    = u8 count, count x command              (a request: HTTP c=, socket frame payload)
 * reply    = i32 server time, i32 unused, i16 count, count x command   (HTTP body, socket frame)
 * nested   = i16 count, count x command              (readArray, the children of a command)
 * </pre>
 * serial: 0 = none; 1..255 from GameState.sendPacket, which keys the listener on it. A reply
 * keeps the opcode and serial of its request. targetId: a request carries -1; a reply or push
 * for the session (replies to listeners, state and list commands) carries 0; a unit command
 * (15, 26) carries the id of its unit and runs in that unit's queue. Opcodes above 127 travel as
 * the low eight bits and are read back unsigned (143 is -113 in a short).
 * <p>
 * HTTP: GET or POST to serverUrl ("http://host:port/m3/h?") + "u=uid&s=sid&p=playerId&m=mapId
 * [&t=gameId]&c=batch&t=serverTime", the batch in URL-safe Base64 without padding; the version
 * check goes to "/m3/r?osv=..&gmv=..&ost=0&at=serial" with no batch (the request waits in the
 * queue for the next batch). The reply is sent with Content-Type audio/midi. The setting
 * NetRequest.serverOverride (system property game.server, "host:port") sends every game url to
 * that host instead of the one written in the code.
 * Socket (SocketTransport, port from the server list, 9195 by default): after connecting,
 * i32 length + (UTF local address, UTF uid, i32 sid, i32 playerId) once; then frames
 * i32 length, i16 sequence, i16 mapId, i32 server time, batch (a batch of count 0 is a keep-alive);
 * the server answers i32 length, i16 sequence, reply, and may push frames (sequence 0) any time.
 *
 * <h3>Opcode 0, the generic result</h3>
 * i16 code (negative = refused), u8 request opcode, UTF text. A reply of opcode 0 carries the
 * serial of the request it answers.
 *
 * <h3>Commands the server sends (payload)</h3>
 * <pre>
 *   1  state      u8 client state to go to (12 after entering the world: map load; 6 char list ...)
 *   2  chat       ChatMessage.readFrom record
 *   3  login      UTF uid, i32 sid, i32 gameId, u8 n, n x PlayerCharacter.readHeader record
 *                 (i32 id, UTF name, i8 len + look bits, i8 level, UTF map, i8 status, UTF motto,
 *                 i8 extra); the client goes to state 6
 *   5, 19        u8 n, n x readHeader record (list after create / delete); 5 returns to state 6
 *   8  player     PlayerCharacter.load record of the playing character
 *   9  servers    i16 version status (0 ok, -432 too old, -433 too new, -473 update offered),
 *                 UTF notice, u8 n, n x (UTF name, UTF address "host:port", i32 socket port,
 *                 i8 state, i32 load)
 *  15  step       (targetId = the unit) i32 unit, i32 x, i32 y, i8 speed: the unit walks there
 *  17  map        i16 map id, WorldMap.load record
 *  18  npcs       u8 n, n x Npc.read record (replaces the map's npcs)
 *  26  facing     (unit) i32 unit, i8 direction, i32 speed, bool resolved
 *  27  dialog     UTF title, UTF text, u8 kind + its fields (see showDialog): 0 a message, 1 a
 *                 command run after it, 2 logout after it, 3 a server switch after it, 4 a choice
 *                 list whose command records go back, 5 a yes/no question (area, slot)
 *  20  quest    QuestData.read record: a quest taken (GameState.acceptQuest), also with the world
 *  28  npc info  u8 n, n x (i8 tile id, Npc.readDetails record): the npcs' quests, dialogs ...
 *  29  cities    i16 n, n x (Skill.read record, i8 1 = discovered): the cities of the world map
 *  21           i16 quest id: a quest handed in (submit or finish), done from now on
 *  22, 24      i16 quest id (quest removed / given up), kept in extra for the quest panel
 *  80 gained    i16 slot: the item the server has just put there is shown (EquipGainDialog: a
 *                 piece of equipment to wear at once, a VIP card to use at once); pushed with
 *                 serial 0. With a serial it is the reply to the attribute distribute
 *                 (createAttributeDistribute, no payload), for its panel (AttributePanel2) alone
 * 111 slots     i16 n, n x (i16 slot, ItemStack.readStack record (count 0, length 0 = empty),
 *                 i32 gold, i32 silver, i32 copper, i32 honor: what one of it sells for, 0s when empty):
 *                 the player's slots as the server keeps them (PlayerCharacter.slots: 0-19 worn,
 *                 20-83 bag, 84-91 pets, 92-187 warehouse); sent on entering the world and
 *                 before the reply of a request that changed them
 * 115 purse     i32 gold, i32 silver, i32 copper (the player's counters A, B, C), u8 n, n x
 *                 (i32 gold, i32 silver, i32 copper) the warehouse prices (GameState.costTable),
 *                 u8 warehouse pages bought, bool remote warehouse open; on entering the world
 *                 and after a change of the money
 *  85  money     i32 gold, i32 silver, i32 copper, i32 honor: the reply to a sale from the bag
 *                 (buildSell, 62); pushed (no serial) after what changed the bag or the money
 *                 without the bag's asking, the open bag (ItemPanel) shows it
 * 208  unit in    another character on this map: PlayerCharacter.load record (as 8), standing
 *                 on its tile (the record's tile x and y); into GameState.units
 * 209  unit out   i32 unit: it leaves the map
 *  72  friends    (a reply, or pushed) a page of a friend group, see readFriends
 *  73  player     (a reply) PlayerCharacter.load record of another character, into result
 * 131, 134      (a reply) Building.read record of a guild (after a donation / its detail), into
 *                 result
 * 177  arena      (a reply, or pushed) i32 characters waiting, i8 1 waiting / 2 out of the
 *                 queue; the count into result
 * 206  team ask   i16 58 (an invitation into the asker's team) / 50 (a request to join this
 *                 one), i32 the asker's id, UTF its name: GameView.showTeamInvite; the answer is
 *                 ofIntByte (59) / frameIntByte (76) with the asker's id and 1 yes / 0 no
 * 207  duel ask   i32 the asker's id, UTF its name: GameView.showDuelDialog; the answer is
 *                 makeIntByteCommand (48)
 * 110  pet        (a reply) EquipItem.readFrom record of another character's battle pet, into
 *                 result; empty when it has none
 * 210  fight      i8 2 PK / 3 duel, i32 the other character's id: a battle against its copy
 *                 (slot 10) starts, as an npc's fight does (state 21)
 *  99  booth      another character's booth (the answer to encodeInt), see readBooth
 * 101  booth open the player's booth is open (the answer to createListsPacket): PlayerCharacter.peddling
 * 142  costs      u8 n, n x (i32 gold, i32 silver, i32 copper): GameState.costTable (row 4
 *                 creates a guild); then i32 GameState.guildMinLevel
 * 147           u8 kind, u8 level (warehouse opened), kept in extra for the bag panel
 * 139 settings  the blob that Packet.settings uploaded last, as it was (GameState.applySettings),
 *                 on entering the world
 *  82, 161      (a reply, or 161 pushed) a skill changed: u8 1 + Skill2.readSkill record of the
 *                 old skill (or u8 0), the same of the new one, i32 its owner (0 the player, else
 *                 a pet's id), i16 the owner's activated skill; into result {old, new}; a push
 *                 puts the new skill into the owner's skills (on entering, a book used)
 *  68  teacher   (a reply to packShortByte) i16 the list, u8 its option, u8 n, n x
 *                 Skill2.readSkillBrief record: the skills taught there, shown in a PetSkillView
 *                 (mode 3, or 5 for a list 10000-10999); empty, the answer to an upgrade
 *  86            (a reply) a skill forgotten: PetSkillView reads its id as the i32 at byte 24
 * 119            (a reply) a pet renamed: i16 its slot, UTF the name; into result {slot, name}
 * 225  formulas  u8 n, n x (UTF key, UTF 20 factors, comma separated): the combat power's
 *                 formulas (GameState.combatFormulas: a weapon category, 12 bare hands, 21/22 a
 *                 physical / magic pet), on entering the world
 * 157  attacks    u8 n, n x (i8 weapon category, Skill.read record): the default attack of each
 *                 weapon (GameState.putSkill, 12 bare hands); the player gets its own; on
 *                 entering the world
 * 135, 190, 191, 192, 196, 197, 198, 199, 202, 203, 204, 205: the replies that mmo3.packet reads
 *                 (GuildWarCostPacket, CoordinateRequest through ResultDispatcher, OccupyCityPacket,
 *                 FlagSubmitRequest, CoinReward, ActivationRequest, ProfileRequest, SyncPacket,
 *                 ShortListRequest, DataRequest, StatusPacket, ZoneListPacket)
 * </pre>
 * Any other opcode is handed to the listener of its serial as it stands; each listener reads its
 * own payload (see the onResult of the screen that sent the request).
 *
 * <h3>Requests (builder, payload = its arguments in order)</h3>
 * Local commands that never leave the client: ofByte (opcode 1), ItemRequest (-128), the unit
 * steps 15 and 26, the battle events (33 skill, 34 net, 36 escape, 114 summon, 230-245; their
 * targetId is the acting unit) and the player's battle orders (246-251), which GameState.send
 * hands to the battle screen. A finished battle goes to the server as createIntByte (103) twice
 * and buildItemList (104, the outcome, the foes beaten, the orders given and the foes caught). The logout is new Packet(7) with no payload; the
 * enter-world request is 6 (i32 player id). The opcode of every other request builder stands
 * next to it below; its reply keeps that opcode.
 */
public class Packet {
	/** The command kind, 0..255 on the wire; local commands may use other values. */
	public short opcode;
	/** Ties a reply to the request and its listener; 0 = none. */
	public int serial;
	/** The unit the command is for; -1 = none, 0 = the session. */
	public int targetId = -1;
	public byte[] payload;
	/** What the reply was read into (a list, an item, a record ...), for its listener. */
	public Object result;
	/** A second value read from the reply, e.g. the quest id of a removed quest. */
	public Object extra;
	/** 0 while the command runs, 1 once it is done, -1 when it was called off. */
	public byte state;
	/** The client state a state command asks for (GameState.nextState); 0 = none. */
	public byte nextState;
	/** The slot a battle event acts on. */
	public int arg2;
	/** Values a unit command was read into: unit id, x, y, speed ... */
	public int[] args;
	/** The sender waits for the reply (the request shows a loading dialog until it comes). */
	public boolean ready;
	/** The panel this request opens is shown once the reply comes. */
	public boolean showOnReply;

	/** The server dialog (27) that is open; the next one waits until it is closed. */
	private static Vector packetPool = new Vector();
	/** The command records that the choices of the open server dialog send back. */
	private static Vector packagePool = new Vector();

	public Packet(short opcode) {
		this.opcode = opcode;
	}

	private static Packet command(int opcode, Object... values) {
		Packet packet = new Packet((short) opcode);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < values.length; i++) {
				write(out, values[i]);
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		packet.payload = bytes.toByteArray();
		return packet;
	}

	private static void write(DataOutputStream out, Object value) throws IOException {
		if (value instanceof Byte) {
			out.writeByte((Byte) value);
		} else if (value instanceof Short) {
			out.writeShort((Short) value);
		} else if (value instanceof Integer) {
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeLong((Long) value);
		} else if (value instanceof Boolean) {
			out.writeBoolean((Boolean) value);
		} else if (value instanceof byte[]) {
			out.write((byte[]) value);
		} else if (value instanceof Packet[]) {
			writeArray(out, (Packet[]) value);
		} else {
			out.writeUTF(value == null ? "" : value.toString());
		}
	}

	/** The command record: u8 opcode, u8 serial, i32 targetId, i16 length, payload. */
	public final byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(opcode);
			out.writeByte(serial);
			out.writeInt(targetId);
			int length = payload == null ? 0 : payload.length;
			out.writeShort(length);
			if (length > 0) {
				out.write(payload);
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bytes.toByteArray();
	}

	/** The bag that the character menu shows (its first tab), or null when it is not open. */
	private static mmo3.android.trade.ItemPanel openBag() {
		mmo3.android.ui.list.ContainerWidget menu = mmo3.android.screen.TouchDispatcher.find(12008);
		return menu instanceof app.android.barrier.TabPanel && ((app.android.barrier.TabPanel) menu).getLayout() instanceof mmo3.android.trade.ItemPanel
				? (mmo3.android.trade.ItemPanel) ((app.android.barrier.TabPanel) menu).getLayout() : null;
	}

	public static Packet readCommand(DataInputStream in) throws IOException {
		Packet packet = new Packet((short) (in.readByte() & 0xff));
		packet.serial = in.readByte() & 0xff;
		packet.targetId = in.readInt();
		int length = in.readShort() & 0xffff;
		packet.payload = new byte[length];
		in.readFully(packet.payload);
		return packet;
	}

	/** Nested commands: i16 count, then the commands. */
	public static Packet[] readArray(DataInputStream in) throws IOException {
		Packet[] packets = new Packet[in.readShort()];
		for (int i = 0; i < packets.length; i++) {
			packets[i] = readCommand(in);
		}
		return packets;
	}

	private static void writeArray(DataOutputStream out, Packet[] packets) throws IOException {
		int count = packets == null ? 0 : packets.length;
		out.writeShort(count);
		for (int i = 0; i < count; i++) {
			out.write(packets[i].toBytes());
		}
	}

	/** A batch (u8 count, the commands) as the c= value of a request url. */
	public static String encode(Packet[] packets) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int count = 0;
		bytes.write(0);
		for (int i = 0; packets != null && i < packets.length; i++) {
			if (packets[i] != null) {
				byte[] record = packets[i].toBytes();
				bytes.write(record, 0, record.length);
				count++;
			}
		}
		byte[] batch = bytes.toByteArray();
		batch[0] = (byte) count;
		return Layout.encode(batch);
	}

	/** A reply for the session rather than for one unit: targetId 0, or none. */
	public final boolean isBroadcast() {
		return targetId <= 0;
	}

	/** Battle events go to the battle screen that is running. */
	public final boolean isSceneControl() {
		return opcode == 33 || opcode == 34 || opcode == 36 || opcode == 114 || opcode >= 230 && opcode <= 254;
	}

	public final boolean isResolved() {
		return state != 0;
	}

	public final void markResolved() {
		state = 1;
	}

	/** True for a result (opcode 0) whose code is not negative, and for any other reply. */
	public final boolean succeeded() {
		if (opcode != 0) {
			return true;
		}
		return payload != null && payload.length >= 2 && (short) ((payload[0] << 8) | (payload[1] & 0xff)) >= 0;
	}

	/** The item stacks of a reply: u8 n, n x ItemStack.readStack, read into result. */
	public final ItemStack[] getItemStacks() {
		if (result instanceof ItemStack[]) {
			return (ItemStack[]) result;
		}
		ItemStack[] stacks = null;
		if (payload != null && payload.length > 0) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
			try {
				stacks = new ItemStack[in.readByte() & 0xff];
				for (int i = 0; i < stacks.length; i++) {
					stacks[i] = ItemStack.readStack(in);
				}
				result = stacks;
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				Layout.closeQuietly(in);
			}
		}
		return stacks;
	}

	/**
	 * Runs the command: each kind the client acts on is handed to the code that reads it. A unit
	 * step takes several frames and stays unresolved until the unit arrives. Once the command is
	 * resolved, the listener waiting on its serial gets it.
	 */
	public void execute() {
		if (state != 0) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload == null ? new byte[0] : payload));
		try {
			switch (opcode) {
			case 0: {
				in.readShort();
				in.readByte();
				String text = in.readUTF();
				result = text;
				// A result nobody asked for is shown to the player.
				if (serial == 0 && text.length() > 0) {
					GameView.instance.showErrorTip(text, (byte) 0);
				}
				break;
			}
			case 1:
				nextState = in.readByte();
				break;
			case 2:
				GameState.addChatMessage(ChatMessage.readFrom(in));
				break;
			case 3:
				GameState.uid = in.readUTF();
				GameState.sid = in.readInt();
				GameState.gameId = in.readInt();
				readCharacters(in);
				nextState = 6;
				break;
			case 5:
				readCharacters(in);
				nextState = 6;
				break;
			case 19:
				readCharacters(in);
				break;
			case 8:
				if (GameState.instance.player == null) {
					GameState.instance.player = new PlayerCharacter();
				}
				GameState.instance.player.load(payload);
				// The attributes and combat values follow from the bases the record gave.
				GameState.instance.player.refreshEquip();
				// The record carries no hp or mp (Unit's own hp and mp are two bytes of the look):
				// the battle's hp and mp (Role's) start full.
				Role self = GameState.instance.player;
				self.hp = self.maxHp;
				self.mp = self.maxMp;
				result = GameState.instance.player;
				if (ChatInfo.current != null) {
					ChatInfo.current.refreshTop();
				}
				break;
			case 9:
				readServers(in);
				GameView.instance.handleVersionCheck();
				break;
			case 15:
				step(in);
				break;
			case 43:
				walkToNpc(in);
				break;
			case 17:
				GameState.currentMapId = in.readShort();
				GameState.currentMap = WorldMap.load(in);
				// The map's id, which its kind tests (isBattleMap, isSpecialZone ...) read.
				GameState.currentMap.selectedId = GameState.currentMapId;
				result = GameState.currentMap;
				break;
			case 18: {
				GameState.npcs.removeAllElements();
				int count = in.readByte() & 0xff;
				for (int i = 0; i < count; i++) {
					GameState.addNpc(Npc.read(in));
				}
				break;
			}
			case 22:
			case 24:
				extra = Short.valueOf(in.readShort());
				GameState.abandonQuest(((Short) extra).shortValue());
				break;
			case 28:
				// The details of the map's npcs: their quests, dialogs, shop rows ... (Npc.readDetails).
				for (int n = in.readByte() & 0xff; n > 0; n--) {
					Npc.readDetails(in, GameState.findNpc(in.readByte()));
				}
				break;
			// The battle events that BattleScreen's own resolution queues (its actionLog), played on
			// the battle shown: a skill's results (33, nested), a change of hp or mp (241: u8 slot,
			// u8 kind 1 hp / 2 mp, i32 amount, u8 flags), an escape (36: i64 time, u8 slot, u8 1
			// escaped), the turn markers (233: u8 side, i16 round; side 0 opens the next turn) and
			// the battle's end (235).
			case 33:
				if (GameView.activeScene != null) {
					in.skipBytes(13);
					Packet[] results = readArray(in);
					for (int i = 0; i < results.length; i++) {
						results[i].execute();
					}
				}
				break;
			case 241:
				if (GameView.activeScene != null) {
					Role unit = GameView.activeScene.allBattlers[in.readByte()];
					byte kind = in.readByte();
					int amount = in.readInt();
					if (unit != null && kind == 1) {
						unit.adjustHp(amount);
						// A character (Unit) is dead by its state, 100, which the world keeps.
						if (unit instanceof Unit && unit.hp <= 0) {
							((Unit) unit).setState((byte) 100);
						}
					} else if (unit != null && kind == 2) {
						unit.adjustMp(amount);
					}
				}
				break;
			case 36:
				if (GameView.activeScene != null) {
					in.readLong();
					Role unit = GameView.activeScene.allBattlers[in.readByte()];
					if (unit != null && in.readByte() == 1) {
						unit.inactive = true;
					}
				}
				break;
			case 34:
				// A net thrown (BattleScreen.performAction 4): i64 time, u8 unit, u8 the foe's slot, u8 1
				// caught, i32 the item, i16 its bag slot. A foe caught is out of the battle and its
				// reckoning (slots), as an escape is; the report names it (buildItemList).
				if (GameView.activeScene != null) {
					in.skipBytes(9);
					int slot = in.readByte();
					Role unit = GameView.activeScene.allBattlers[slot];
					if (unit != null && in.readByte() == 1) {
						unit.inactive = GameView.activeScene.slots[slot].inactive = true;
					}
				}
				break;
			case 114:
				// A pet called in (BattleScreen.performAction 3): i64 time, u8 the caller's slot, u8, i32 the
				// pet's tile id, i32 its monster id, i32 its slot, ... The pet that the battle's reckoning
				// (slots) took in comes to its place on the screen, as setupPartyUnits makes a unit.
				if (GameView.activeScene != null) {
					in.skipBytes(18);
					int slot = in.readInt();
					BattleScreen battle = GameView.activeScene;
					Role pet = battle.slots[slot].copy();
					// Its figure is its look (ImageLoader.createPetImage), as the world and the pet screens draw it.
					pet.setAnimationData(pet.customImage != null ? pet.customImage : ImageLoader.createPetImage(pet.equipBits));
					pet.setRow(0);
					pet.isFront = true;
					pet.playAnimation(0);
					GameState.attach(pet.getAnimationData(), pet);
					short[] at = battle.getPosition(slot);
					pet.posX = at[0];
					pet.posY = at[1];
					battle.allBattlers[slot] = pet;
				}
				break;
			case 234:
				// A unit's line (makeNamedCommand: u8 slot, UTF text; a quick phrase, a foe's cry):
				// the battle's message line shows it, after the unit's name.
				if (GameView.activeScene != null) {
					Role unit = GameView.activeScene.allBattlers[in.readByte()];
					GameView.activeScene.lastMessage = (unit == null ? "" : unit.label + ": ") + in.readUTF();
				}
				break;
			case 233:
				if (GameView.activeScene != null && in.readByte() == 0) {
					GameView.activeScene.advanceTurn((byte) 0);
				}
				break;
			case 235:
				if (GameView.activeScene != null) {
					GameView.activeScene.battleOver = true;
				}
				break;
			case 157: {
				// The default attacks by weapon category (GameState.putSkill; 12 bare hands), and the
				// player's own default attack (Role.initTeamTable) once they are known.
				for (int n = in.readByte(), i = 0; i < n; i++) {
					byte weapon = in.readByte();
					GameState.instance.putSkill(weapon, game.android.battle.Skill.read(in));
				}
				if (GameState.instance.player != null && GameState.instance.player.getPrimarySkill() == null) {
					GameState.instance.player.initTeamTable();
					// The attack takes its weapon skill's kind, on one target.
					Skill2 attack = GameState.instance.player.getPrimarySkill();
					if (attack != null) {
						attack.category = (byte) (GameState.getDefaultSkill().isCategoryA() ? 1 : 2);
						attack.rangeShape = 1;
					}
				}
				break;
			}
			case 29: {
				// The cities of the world map (Skill.read records), each with i8 1 where the player has been.
				game.android.battle.Skill[] cities = new game.android.battle.Skill[in.readShort()];
				for (int i = 0; i < cities.length; i++) {
					cities[i] = game.android.battle.Skill.read(in);
					if (in.readByte() == 1 && !GameState.instance.player.hasDiscovered(cities[i].id)) {
						GameState.instance.player.discoveredCities.addElement(Short.valueOf(cities[i].id));
					}
				}
				app.android.barrier.ChatInfo.cities = cities;
				break;
			}
			case 20:
				// A quest taken (QuestData.read record): the player holds it from now on.
				GameState.instance.acceptQuest(game.android.battle.QuestData.read(in));
				// The newbie guide's first quest, taken from the npc its finger led to (guide step 1): the guide's
				// step 2 (guideStage, which the settings blob keeps on the server) leads on to the quest's target.
				if (GameState.guideStep == 1 && GameState.guideStage < 2) {
					GameState.guideStage = 2;
					GameState.sendSettings();
					GameView.instance.guideToQuest();
				}
				break;
			case 21: {
				// A quest handed in (i16 id): it leaves the player's quests and counts as done.
				short quest = in.readShort();
				GameState.abandonQuest(quest);
				// The done bits (isQuestDone) of the player, one a quest id, begin with the first quest handed in.
				if (GameState.instance.player.extraBytes == null) {
					GameState.instance.player.extraBytes = new byte[4096];
				}
				GameState.markQuestDone(quest);
				// The guide's quest handed in: its step 2 is over, kept so.
				if (GameState.guideStage == 2) {
					GameState.guideStage = 3;
					GameState.sendSettings();
					// Step 3: the skills (CharacterMenu.show points at their tab) until the skill guide is done.
					GameState.instance.player.skillTutorialPending = !mmo3.android.actor.PlayerCharacter.isSkillGuideShown();
				}
				break;
			}
			case 139:
				// The settings blob the server keeps (Packet.settings, uploaded by sendSettings), back on entering
				// the world: the options, the shortcuts and the newbie guide's step and hints (applySettings).
				GameState.applySettings(payload);
				break;
			case 27:
				// One server dialog at a time: the next waits in the queue until the open one is
				// closed and has cleared the pools.
				if (packetPool.isEmpty()) {
					showDialog(in);
					state = 1;
				}
				break;
			case 26:
				if (args == null) {
					args = new int[] { in.readInt(), in.readByte(), in.readInt() };
				}
				break;
			case 90:
			case 91:
			case 93:
			case 94:
				result = Mail.readReply(opcode, in);
				break;
			case 83:
				readShop(in);
				break;
			case 84:
			case 85:
			case 146:
			case 148:
				// The money after a buy (84), a sale (85), an exchange (146) or a gift code (148),
				// and the money bar's refresh.
				GameState.instance.player.setCounterA(in.readInt());
				GameState.instance.player.setCounterB(in.readInt());
				GameState.instance.player.setCounterC(in.readInt());
				GameState.instance.player.fame = in.readInt();
				// Pushed (no serial) after a change that the bag did not ask for itself (a rename
				// card used, the item-gained dialog's use, a warehouse page bought): the open bag
				// shows the slots and the money as they are now (ItemPanel.onResult, 85).
				if (opcode == 85 && serial == 0 && openBag() != null) {
					openBag().onResult(this);
				}
				break;
			case 173:
				result = Item3.readItem(in);
				break;
			case 145:
				readPayOptions(in);
				break;
			case 82:
			case 161: {
				// A skill learnt, activated or upgraded: the old and the new skill (u8 1 + record, or
				// u8 0), whose (0 the player, else a pet's id) and its activated skill.
				Skill2 old = in.readBoolean() ? Skill2.readSkill(in) : null;
				Skill2 now = in.readBoolean() ? Skill2.readSkill(in) : null;
				result = new Object[] { old, now };
				int whose = in.readInt();
				mmo3.android.actor.Role owner = whose == 0 ? GameState.instance.player : GameState.instance.player.findPetById(whose);
				if (owner != null) {
					owner.activeSkillId = in.readShort();
					// A push (a skill the player has on entering, or gains from a book) changes the
					// owner's list here; a reply does so in the PetSkillView that asked.
					if (serial == 0) {
						if (old != null) {
							owner.removeSkill(old.skillId);
						}
						owner.setSkill(now);
					}
				}
				break;
			}
			case 68:
				// The skills a teacher teaches (the answer to packShortByte: i16 the list, u8 its
				// option; an upgrade's answer is empty): i16 the list, u8 the option, u8 n, n x
				// Skill2.readSkillBrief record. They open in a PetSkillView: mode 5 for a list of
				// 10000-10999 (the battle pet learns), else mode 3 (the player); into result.
				if (payload != null && payload.length > 0) {
					short list = in.readShort();
					byte option = in.readByte();
					Vector skills = new Vector();
					for (int n = in.readByte() & 0xff; n > 0; n--) {
						skills.add(Skill2.readSkillBrief(in));
					}
					mmo3.android.trade.PetSkillView view = new mmo3.android.trade.PetSkillView(list, option,
							(byte) (list >= 10000 && list < 11000 ? 5 : 3), skills);
					app.android.barrier.TabPanel tab = new app.android.barrier.TabPanel(12099,
							MainActivity.instance.getString(R.string.skill), view);
					tab.show();
					result = tab;
				}
				break;
			case 119:
				// A pet renamed: i16 its slot, UTF its name (PetInfoPanel).
				result = new Object[] { Short.valueOf(in.readShort()), in.readUTF() };
				break;
			case 225:
				// The combat power's formulas: u8 n, n x (UTF key, UTF 20 factors).
				GameState.instance.combatFormulas = new java.util.HashMap();
				for (int n = in.readByte() & 0xff; n > 0; n--) {
					GameState.instance.combatFormulas.put(in.readUTF(), in.readUTF());
				}
				break;
			case 147:
				extra = payload;
				break;
			case 111:
				for (int n = in.readShort(); n > 0; n--) {
					short slot = in.readShort();
					ItemStack stack = ItemStack.readStack(in);
					GameState.instance.player.setSlot(slot, stack);
					// Its sale price (ItemPanel.confirmSell, sellStack): gold, silver, copper, honor.
					int[] price = { in.readInt(), in.readInt(), in.readInt(), in.readInt() };
					if (stack != null && stack.item != null) {
						stack.item.agility = price[0];
						stack.item.intellect = price[1];
						stack.item.spirit = price[2];
						stack.item.luck = price[3];
					}
				}
				// The battle pet that the player record names (targetSlot), once its slot is there.
				if (GameState.instance.player.partner == null && GameState.instance.player.targetSlot >= 84
						&& GameState.instance.player.setPartner(GameState.instance.player.getPetTag(GameState.instance.player.targetSlot))) {
					// Its look (the equipment it puts on changes it, EquipItem.equipFromSlot).
					GameState.instance.player.partner.loadAnimationData();
				}
				break;
			case 141:
				readFiles(in);
				break;
			case 80: {
				// A reply to the distribute (its serial) is its panel's alone: no slot to read.
				if (serial != 0) {
					break;
				}
				short slot = in.readShort();
				ItemStack gained = GameState.instance.player.getSlot(slot);
				if (gained != null && gained.item != null) {
					new EquipGainDialog(gained.item, slot, openBag()).show();
				}
				break;
			}
			case 115: {
				PlayerCharacter player = GameState.instance.player;
				player.setCounterA(in.readInt());
				player.setCounterB(in.readInt());
				player.setCounterC(in.readInt());
				GameState.costTable = new int[in.readByte()][];
				for (int i = 0; i < GameState.costTable.length; i++) {
					GameState.costTable[i] = new int[] { in.readInt(), in.readInt(), in.readInt() };
				}
				GameState.warehouseLevel = in.readByte();
				if (in.readBoolean()) {
					player.openWarehouseField();
				}
				break;
			}
			case 208: {
				// Another character on this map: its PlayerCharacter.load record, placed on its tile.
				PlayerCharacter other = new PlayerCharacter();
				other.load(payload);
				other.name = other.label;
				other.posX = other.mapIndex * WorldMap.tileWidth;
				other.posY = other.mapOrder * WorldMap.tileHeight;
				GameState.addUnit(other);
				result = other;
				break;
			}
			case 209:
				GameState.removeUnit(in.readInt());
				break;
			case 72:
				readFriends(in);
				break;
			case 73: {
				PlayerCharacter other = new PlayerCharacter();
				other.load(payload);
				other.name = other.label;
				// The map it is in (the player menu's "Map in"): the record has its id; the map
				// the client knows by name is the one it stands on.
				other.iconName = other.mapLocation == GameState.currentMapId && GameState.currentMap != null ? GameState.currentMap.name : "";
				result = other;
				break;
			}
			case 131:
			case 134:
				result = Building.read(in);
				break;
			case 206:
				// Another character asks: i16 58 to be in its team / 50 to join this one, i32 its
				// id, UTF its name.
				GameView.instance.showTeamInvite(in.readShort(), in.readInt(), in.readUTF());
				break;
			case 207:
				// Another character asks for a duel: i32 its id, UTF its name.
				GameView.instance.showDuelDialog(in.readInt(), in.readUTF());
				break;
			case 110:
				// Another character's battle pet (createPetView): EquipItem.readFields, id first;
				// empty when it has none. Its name is the record's label, as a character's is.
				if (payload.length > 0) {
					game.android.battle.EquipItem pet = game.android.battle.EquipItem.readFrom(in);
					pet.name = pet.label;
					result = pet;
				}
				break;
			case 210: {
				// A fight with another character (a PK, or a duel taken): i8 2 PK / 3 duel, i32 the
				// other's id. Its copy stands in slot 10 against the player, as ChatInfo.createScene
				// sets a battle up.
				in.readByte();
				Unit other = GameState.findUnit(in.readInt());
				if (other != null && GameView.activeScene == null) {
					Role[] units = new Role[20];
					units[10] = other.copy();
					units[10].tileId = 10;
					units[2] = GameState.instance.player;
					units[7] = GameState.instance.player.partner;
					ChatInfo.closeAll();
					GameView.activeScene = new BattleScreen(0, units);
					GameView.sendCommand((byte) 21);
				}
				break;
			}
			case 177:
				// The arena queue: i32 characters waiting, i8 1 waiting / 2 the queue is left.
				result = Integer.valueOf(in.readInt());
				break;
			case 142: {
				int rows = in.readByte() & 0xff;
				GameState.costTable = new int[rows][3];
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < 3; j++) {
						GameState.costTable[i][j] = in.readInt();
					}
				}
				GameState.guildMinLevel = in.readInt();
				break;
			}
			case 105:
				result = in.readInt();
				break;
			case 106:
				result = new int[] { in.readInt(), in.readInt() };
				break;
			case 99:
				readBooth(in);
				break;
			case 101:
				// The booth is open (createListsPacket): the shelf stays as it was filled.
				GameState.instance.player.peddling = true;
				break;
			case 135:
				GuildWarCostPacket.handleData(this);
				break;
			case 190:
				ResultDispatcher.dispatch(this);
				break;
			case 191:
				OccupyCityPacket.handleResult(this);
				break;
			case 192:
				FlagSubmitRequest.showResult(this);
				break;
			case 196:
				CoinReward.parseReward(this);
				break;
			case 197:
				ActivationRequest.handleActivation(this);
				break;
			case 198:
				ProfileRequest.handleProfile(this);
				break;
			case 199:
				SyncPacket.handleResponse(this);
				break;
			case 202:
				ShortListRequest.handleShortList(this);
				break;
			case 203:
				DataRequest.handleResponse(this);
				break;
			case 204:
				StatusPacket.handleResponse(this);
				break;
			case 205:
				ZoneListPacket.handleResponse(this);
				break;
			default:
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			Layout.closeQuietly(in);
		}
		// Every kind but the unit step, the walk to an npc and the server dialog is done in one pass.
		if (opcode != 15 && opcode != 27 && opcode != 43 && state == 0) {
			state = 1;
		}
		if (state != 0) {
			GameState.notifyListener(this);
		}
	}

	/**
	 * The resource files the server sent for requestFiles (141): u8 n, n x (UTF name, i32 length,
	 * the file). Each is kept in the files dir (animation containers, ImageLoader) and in
	 * GameState.byteCache (sprite sheets, SpriteSheet.load), and is no longer asked for. The
	 * sprites whose data was missing are loaded again: those now complete get their animation,
	 * the others ask for what they still lack (the sheets that a container names).
	 */
	private static void readFiles(DataInputStream in) throws IOException {
		for (int count = in.readByte() & 0xff; count > 0; count--) {
			String name = in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			ResourceFiles.writeFile(name, data);
			GameState.byteCache.put(name, data);
			GameState.getPendingNames().removeElement(name);
		}
		Vector actors = GameState.collectActors();
		// The sprites that GameState.attach set waiting for their files, such as a battle's units.
		actors.addAll(GameState.waitingSprites);
		GameState.waitingSprites.removeAllElements();
		for (int i = 0; i < actors.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			ImageLoader loader = sprite.getAnimationData();
			if (loader != null && !loader.isLoaded()) {
				loader.reset();
				loader.refresh();
				if (loader.isLoaded()) {
					sprite.updateAnimation(false);
				} else {
					GameState.attach(loader, sprite);
				}
			}
		}
	}

	/**
	 * A page of a friend group (72): u8 group (0 recent, 1 friends, 2 blacklist), u8 total, u8
	 * offset, u8 n, n x (i32 id, UTF name, i8 level, i8 online, UTF where), into the player's
	 * group; offset 0 starts it anew.
	 */
	private static void readFriends(DataInputStream in) throws IOException {
		PlayerCharacter player = GameState.instance.player;
		int group = in.readByte();
		Inventory list = group == 1 ? player.friendList : group == 2 ? player.blockList : player.recentList;
		list.maxSlots = in.readByte();
		int offset = in.readByte();
		int count = in.readByte();
		if (offset == 0) {
			list.units.removeAllElements();
		}
		for (int i = 0; i < count; i++) {
			Unit unit = new Unit();
			unit.tileId = in.readInt();
			unit.name = in.readUTF();
			// Lists of units (the mail's friend picker) show the label, as the world's units do.
			unit.label = unit.name;
			unit.level = in.readByte();
			unit.priority2 = in.readByte();
			unit.iconName = in.readUTF();
			list.removeById(unit.tileId);
			list.add(unit);
		}
		list.usedSlots = (byte) list.units.size();
	}

	/**
	 * A shop's goods (83): i16 shop type, i8 param, u8 n, n x (i32 item id, i16 count,
	 * Item3.readItem record, Item3.readEffects: the prices, 8000 gold, 8001 silver, 8002 copper,
	 * 8003 honor, and the items it takes), read into result as ItemStack[] with each item's index
	 * the item id (the shop page buys it under that id). The shop nobody waits for (the HUD's mall
	 * button, an npc's shop) opens with these goods.
	 */
	private void readShop(DataInputStream in) throws IOException {
		short shop = in.readShort();
		byte param = in.readByte();
		ItemStack[] stacks = new ItemStack[in.readByte() & 0xff];
		for (int i = 0; i < stacks.length; i++) {
			int id = in.readInt();
			short count = in.readShort();
			Item3 item = Item3.readItem(in);
			item.index = id;
			item.readEffects(in);
			stacks[i] = new ItemStack(item, count);
		}
		result = stacks;
		if (serial == 0) {
			new app.android.barrier.ShopPanel(shop, param, stacks).show();
		}
	}

	/**
	 * Another character's booth (99, the answer to encodeInt): i32 its id, u8 n, n x (Record.read: i8 shelf slot,
	 * i32 item id, i16 slot in its bag, i16 count, i32 gold, i32 silver and i32 copper of the lot; i16 length +
	 * Item3 record), shown by GameView.showBoothDialog. A purchase sends the id, n and the lot (createIntShortEntry).
	 */
	private static void readBooth(DataInputStream in) throws IOException {
		int owner = in.readInt();
		int n = in.readByte() & 0xff;
		ItemStack[] items = new ItemStack[32];
		Vector lots = new Vector();
		for (int i = 0; i < n; i++) {
			Record lot = Record.read(in);
			byte[] record = new byte[in.readShort()];
			in.readFully(record);
			lot.target = new ItemStack(Item3.parseItem(record), lot.maxLevel);
			items[lot.kind] = lot.target;
			lots.addElement(lot);
		}
		GameView.instance.showBoothDialog(owner, (short) n, items, lots);
	}

	/**
	 * The recharge options (145): u8 n, n x (i16 opId, i8 opMoneyType, UTF opCurrency, UTF opName,
	 * i16 moneyPay, i16 channelType, UTF channelName, i16 currency, UTF opUI, i16 bgIndex, UTF misc:
	 * the charge type that PayLaunchTask hands to the pay form), registered in PayOption.registry.
	 */
	private static void readPayOptions(DataInputStream in) throws IOException {
		for (int count = in.readByte() & 0xff; count > 0; count--) {
			PayOption option = new PayOption();
			option.opId = in.readShort();
			option.opMoneyType = in.readByte();
			option.opCurrency = in.readUTF();
			option.opName = in.readUTF();
			option.moneyPay = in.readShort();
			option.channelType = in.readShort();
			option.channelName = in.readUTF();
			option.currency = in.readShort();
			option.opUI = in.readUTF();
			option.bgIndex = in.readShort();
			option.misc = in.readUTF();
			PayOption.register(Short.valueOf(option.opId), option);
		}
	}

	/** u8 n, n x PlayerCharacter.readHeader: the characters of the account. */
	private static void readCharacters(DataInputStream in) throws IOException {
		Vector characters = new Vector();
		int count = in.readByte() & 0xff;
		for (int i = 0; i < count; i++) {
			PlayerCharacter character = new PlayerCharacter();
			character.readHeader(in);
			characters.addElement(character);
		}
		GameState.characters = characters;
	}

	/**
	 * i16 version status, UTF notice, u8 n, n x (UTF name, UTF address "host:port", i32 socket
	 * port, i8 state, i32 load).
	 */
	private static void readServers(DataInputStream in) throws IOException {
		GameState.versionStatus = in.readShort();
		GameState.noticeText = in.readUTF();
		int count = in.readByte() & 0xff;
		String[] names = new String[count];
		String[] hosts = new String[count];
		int[] ports = new int[count];
		byte[] states = new byte[count];
		int[] loads = new int[count];
		for (int i = 0; i < count; i++) {
			names[i] = in.readUTF();
			hosts[i] = in.readUTF();
			ports[i] = in.readInt();
			states[i] = in.readByte();
			loads[i] = in.readInt();
		}
		GameState.serverNames = names;
		GameState.serverHosts = hosts;
		GameState.serverPorts = ports;
		GameState.serverStates = states;
		GameState.serverLoads = loads;
	}

	/**
	 * A unit step: i32 unit, i32 x, i32 y, i8 speed. Each pass moves the unit up to speed pixels
	 * on each axis; the step is done when the unit stands on the point, or when it is gone.
	 */
	private void step(DataInputStream in) throws IOException {
		if (args == null) {
			args = new int[] { in.readInt(), in.readInt(), in.readInt(), in.readByte() };
		}
		Unit unit = GameState.findUnit(args[0]);
		if (unit == null) {
			state = 1;
			return;
		}
		int speed = args[3] > 0 ? args[3] : 1;
		unit.posX = approach(unit.posX, args[1], speed);
		unit.posY = approach(unit.posY, args[2], speed);
		if (unit.posX == args[1] && unit.posY == args[2]) {
			state = 1;
		}
	}

	/**
	 * A walk to an npc (43, packByte: i8 its tile id), queued in the player's pendingActions (the
	 * nearby npcs list, the quest tracker's find): the player walks the map's path to the tile
	 * below the npc, a stride a pass, and the server hears where it will stand (a step, 15, as a
	 * tap on the ground sends). Done on arrival, or at once without a way there; args[0] is the
	 * npc, whom PlayerCharacter.onTick then meets.
	 */
	private void walkToNpc(DataInputStream in) throws IOException {
		PlayerCharacter player = GameState.instance.player;
		WorldMap map = GameState.currentMap;
		if (args == null) {
			args = new int[] { in.readByte() };
			Npc npc = GameState.findNpc(args[0]);
			byte[] path = npc == null || map == null ? null
					: map.findPath(player.getTileX(), player.getTileY(), npc.getTileX(), npc.getTileY() + 1);
			int[] points = new int[path == null ? 0 : path.length * 2];
			int x = player.getTileX() * WorldMap.tileWidth;
			int y = player.getTileY() * WorldMap.tileHeight;
			for (int i = 0; i < points.length; i += 2) {
				int[] offset = mmo3.android.actor.Sprite.directionOffset(path[i / 2], WorldMap.tileWidth);
				x += offset[0];
				y += (offset[1] / WorldMap.tileWidth) * WorldMap.tileHeight;
				points[i] = x;
				points[i + 1] = y;
			}
			extra = points;
			arg2 = 0;
			if (points.length > 0) {
				map.setTarget(x, y);
				GameView.send(false, createThreeIntsByte(player.tileId, x, y, (byte) WALK_SPEED));
			}
		}
		int[] points = (int[]) extra;
		if (arg2 < points.length) {
			player.posX = approach(player.posX, points[arg2], WALK_SPEED);
			player.posY = approach(player.posY, points[arg2 + 1], WALK_SPEED);
			if (player.posX == points[arg2] && player.posY == points[arg2 + 1]) {
				arg2 += 2;
			}
		}
		if (arg2 >= points.length) {
			state = 1;
		}
	}

	/** Pixels a pass of the walk to an npc. */
	private static final int WALK_SPEED = 4;

	private static int approach(int from, int to, int speed) {
		if (from < to) {
			return Math.min(from + speed, to);
		}
		return Math.max(from - speed, to);
	}

	/**
	 * A server dialog (27): UTF title, UTF text, u8 kind, then by kind: 0 nothing (a message);
	 * 1 u8 command, run once the dialog is closed (GameView.handleCommand); 2 nothing, logout once
	 * it is closed; 3 u8 screen, a switch to it once it is closed; 4 u8 n, n x (UTF label, UTF
	 * question, i16 length, command record): a choice whose command goes back to the server, after
	 * the question when there is one; 5 i32 area, i32 slot: a question answered with
	 * makeIntIntByteCommand(area, slot, 1 yes / 0 no). The dialog stays in packetPool, and its
	 * choices in packagePool, until it is closed.
	 */
	private void showDialog(DataInputStream in) throws IOException {
		String title = in.readUTF();
		String text = in.readUTF();
		byte kind = in.readByte();
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(title);
		dialog.addText(text, 36);
		if (kind == 4) {
			int count = in.readByte() & 0xff;
			String[] labels = new String[count];
			String[] questions = new String[count];
			byte[][] records = new byte[count][];
			for (int i = 0; i < count; i++) {
				labels[i] = in.readUTF();
				questions[i] = in.readUTF();
				records[i] = new byte[in.readShort()];
				in.readFully(records[i]);
				packagePool.addElement(records[i]);
			}
			dialog.showSelectionList(labels, new ItemUseConfirmListener(this, dialog, questions, records));
		} else if (kind == 5) {
			ChoiceDialogCallback answer = new ChoiceDialogCallback(this, in.readInt(), in.readInt());
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), answer);
			dialog.addButton(MainActivity.instance.getString(R.string.cancel), answer);
		} else {
			dialog.addButton(MainActivity.instance.getString(R.string.ok), new NoOpHandler(this));
		}
		if (kind == 1) {
			dialog.setStateListener(new ByteActionTask(this, in.readByte()));
		} else if (kind == 2) {
			dialog.setStateListener(new LogoutTask(this));
		} else if (kind == 3) {
			dialog.setStateListener(new ServerSwitchTask(this, in.readByte()));
		} else {
			dialog.setStateListener(new ReloadTask(this));
		}
		packetPool.addElement(this);
		dialog.show();
	}

	/** The text of a server dialog line as rich text. */
	static RichText formatText(String text) {
		RichText rich = new RichText(Layout.fontSize);
		rich.appendText(text);
		return rich;
	}

	static void clearPackagePool() {
		packagePool.removeAllElements();
	}

	static void clearPacketPool() {
		packetPool.removeAllElements();
	}

	// ------------------------------------------------------------------ local commands

	/** A state command for this client (opcode 1): GameState.nextState returns state. */
	public static Packet ofByte(byte state) {
		Packet packet = command(1, state);
		packet.targetId = 0;
		return packet;
	}

	/** A unit step (opcode 15) made here, for a follower that walks after its leader. */
	public static Packet createThreeIntsByte(int unit, int x, int y, byte speed) {
		Packet packet = command(15, unit, x, y, speed);
		packet.targetId = unit;
		return packet;
	}

	/** A unit turn (opcode 26) made here; a resolved one needs no frame of its own. */
	public static Packet createIntBytesResolved(int unit, byte direction, int speed, boolean resolved) {
		Packet packet = command(26, unit, direction, speed, resolved);
		packet.targetId = unit;
		packet.args = new int[] { unit, direction, speed };
		packet.state = (byte) (resolved ? 1 : 0);
		return packet;
	}

	/** The command the server put in a dialog choice, sent back as it stands. */
	public static Packet ofBytes(byte[] record) {
		try {
			return readCommand(new DataInputStream(new ByteArrayInputStream(record)));
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// ------------------------------------------------------------------ session

	public static Packet buildHeartbeat() {
		return new HeartbeatRequest();
	}

	/** Asks for what the server holds for this client (opcode 136). */
	public static Packet poll() {
		return new NoopPacket();
	}

	/**
	 * Opcode 141: u8 n, n x UTF name of the resource files this client lacks, as many as fit into
	 * maxBytes; null when none is missing.
	 */
	public static Packet requestFiles(Vector names, int maxBytes) {
		if (names == null || names.isEmpty()) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int count = 0;
		int size = 8 + 1;
		try {
			out.writeByte(0);
			for (int i = 0; i < names.size() && count < 255; i++) {
				String name = (String) names.elementAt(i);
				size += 2 + name.length();
				if (size > maxBytes) {
					break;
				}
				out.writeUTF(name);
				count++;
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (count == 0) {
			return null;
		}
		Packet packet = new Packet((short) 141);
		packet.payload = bytes.toByteArray();
		packet.payload[0] = (byte) count;
		return packet;
	}

	// ------------------------------------------------------------------ builders with records

	/** Opcode 25, a chat line in the ChatMessage.readFrom layout. */
	public static Packet buildEntityInfo(ChatMessage message) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(message.kind);
			out.writeInt(message.senderId);
			out.writeUTF(message.senderName == null ? "" : message.senderName);
			out.writeInt(message.targetId);
			out.writeUTF(message.targetName == null ? "" : message.targetName);
			out.writeByte(message.highlight);
			int links = message.labels == null ? 0 : message.labels.length;
			out.writeByte(links);
			for (int i = 0; i < links; i++) {
				out.writeByte(message.linkRanges[i][0]);
				out.writeInt(message.linkRanges[i][1]);
				out.writeUTF(message.labels[i]);
				out.writeByte(message.linkRanges[i][2]);
				out.writeShort(message.linkRanges[i][3]);
			}
			out.writeUTF(message.content == null ? "" : message.content);
			int length = message.payload == null ? 0 : message.payload.length;
			out.writeShort(length);
			if (length > 0) {
				out.write(message.payload);
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Packet packet = new Packet((short) 25);
		packet.payload = bytes.toByteArray();
		return packet;
	}

	/** Opcode 84: i32 count, i16 item, then the shop record (Record.write). */
	public static Packet createIntShortEntry(int count, short item, Record shop) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(count);
			out.writeShort(item);
			shop.write(out);
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Packet packet = new Packet((short) 84);
		packet.payload = bytes.toByteArray();
		return packet;
	}

	/** u8 rows, each row u8 n, n x i32. */
	private static Packet intRows(int opcode, int[][] rows) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			int count = rows == null ? 0 : rows.length;
			out.writeByte(count);
			for (int i = 0; i < count; i++) {
				int n = rows[i] == null ? 0 : rows[i].length;
				out.writeByte(n);
				for (int j = 0; j < n; j++) {
					out.writeInt(rows[i][j]);
				}
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Packet packet = new Packet((short) opcode);
		packet.payload = bytes.toByteArray();
		return packet;
	}

	/** Opcode 80: the attribute points given, as rows of i32. */
	public static Packet createAttributeDistribute(int[][] points) {
		return intRows(80, points);
	}

	/** Opcode 81: the attribute points taken back, as rows of i32. */
	public static Packet buildStatBlock(int[][] points) {
		return intRows(81, points);
	}

	/**
	 * A mail: i32 recipient id, UTF recipient, UTF title, UTF content, 3 x i32 money, 3 x i32
	 * money asked for, 3 x (i16 slot, i16 count) attachments, i8 type, i16 stamp.
	 */
	private static Packet mail(int opcode, Mail mail) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(mail.recipientId);
			out.writeUTF(mail.recipientName == null ? "" : mail.recipientName);
			out.writeUTF(mail.title == null ? "" : mail.title);
			out.writeUTF(mail.content == null ? "" : mail.content);
			out.writeInt(mail.money1);
			out.writeInt(mail.money2);
			out.writeInt(mail.money3);
			out.writeInt(mail.requiredMoney1);
			out.writeInt(mail.requiredMoney2);
			out.writeInt(mail.requiredMoney3);
			for (int i = 0; i < 3; i++) {
				out.writeShort(mail.attachIds[i]);
				out.writeShort(mail.attachCounts[i]);
			}
			out.writeByte(mail.mailType);
			out.writeShort(mail.stampId);
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Packet packet = new Packet((short) opcode);
		packet.payload = bytes.toByteArray();
		return packet;
	}

	/** Opcode 92: sends a mail. */
	public static Packet forMail(Mail mail) {
		return mail(92, mail);
	}

	/** Opcode 93: pays for a mail's attachments and takes them. */
	public static Packet makePlayerCommand(Mail mail) {
		return command(93, mail.id);
	}

	/** Opcode 95: a message to the game masters. */
	public static Packet ofMail(Mail mail) {
		return mail(95, mail);
	}

	/**
	 * Opcode 194: i8 kind, i16 slot, UTF text, i32 count, u8 n, n x i16 attributes.
	 */
	public static Packet ofShortListText(byte kind, short slot, String text, int count, Short[] attrs) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(kind);
			out.writeShort(slot);
			out.writeUTF(text == null ? "" : text);
			out.writeInt(count);
			int n = attrs == null ? 0 : attrs.length;
			out.writeByte(n);
			for (int i = 0; i < n; i++) {
				out.writeShort(attrs[i] == null ? -1 : attrs[i].shortValue());
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Packet packet = new Packet((short) 194);
		packet.payload = bytes.toByteArray();
		return packet;
	}

	/** u8 n, n x (i8 kind, Record.write) */
	private static void writeRecords(DataOutputStream out, Vector records) throws IOException {
		int n = records == null ? 0 : records.size();
		out.writeByte(n);
		for (int i = 0; i < n; i++) {
			Record record = (Record) records.elementAt(i);
			out.writeByte(record.kind);
			record.write(out);
		}
	}

	/**
	 * Opcode 101, the booth: UTF name, then the records on sale and the second list, each as u8 n,
	 * n x (i8 kind, Record.write); Record.read reads them back.
	 */
	public static Packet createListsPacket(String name, Vector records, Vector others) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(name == null ? "" : name);
			writeRecords(out, records);
			writeRecords(out, others);
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Packet packet = new Packet((short) 101);
		packet.payload = bytes.toByteArray();
		return packet;
	}

	/** Opcode 104, at the end of a battle: the battle's events, nested. */
	/**
	 * The report of a battle left (104): i8 outcome (BattleScreen.getNextAction: 1 won, 0 lost, 2
	 * drawn or left), i8 1 if the player fell, i8 n, n x i32 the foe (Role.npcParam, the server's
	 * foe id) of each foe of the other side beaten, then i8 m, m x (i16 length, the bytes) the orders the
	 * battle queued (BattleScreen.getPendingMessages), in turn: 34 an item used (i16 its slot, negative for
	 * a pet, i8 target), 114 a catch (i8 target, i32 item id, i16 its slot), 117 a pet called ...; then
	 * i8 c, c x i32 the foe of each foe caught.
	 */
	public static Packet buildItemList(BattleScreen battle) {
		Role[] units = battle.allBattlers == null ? new Role[0] : battle.allBattlers;
		int first = battle.selectedIndex < 10 ? 10 : 0;
		ByteArrayOutputStream beaten = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(beaten);
		int n = 0;
		try {
			for (int i = first; i < first + 10 && i < units.length; i++) {
				if (units[i] != null && units[i].isDead()) {
					out.writeInt(units[i].npcParam);
					n++;
				}
			}
			java.util.Vector orders = battle.getPendingMessages();
			out.writeByte(orders.size());
			for (int i = 0; i < orders.size(); i++) {
				byte[] order = (byte[]) ((Object[]) orders.elementAt(i))[1];
				out.writeShort(order.length);
				out.write(order);
			}
			// The foes caught: alive, but gone from the field (the catch event, 34).
			ByteArrayOutputStream caught = new ByteArrayOutputStream();
			for (int i = first; i < first + 10 && i < units.length; i++) {
				if (units[i] != null && !units[i].isDead() && units[i].inactive) {
					new DataOutputStream(caught).writeInt(units[i].npcParam);
				}
			}
			out.writeByte(caught.size() / 4);
			out.write(caught.toByteArray());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return command(104, battle.getNextAction(), (byte) (battle.player != null && battle.player.isDead() ? 1 : 0),
				(byte) n, beaten.toByteArray());
	}

	// ------------------------------------------------------------------ battle events

	/** A battle event: targetId is the acting unit (-1 for the whole battle), arg2 its target. */
	private static Packet event(int opcode, int unit, int target, Object... values) {
		Packet packet = command(opcode, values);
		packet.targetId = unit;
		packet.arg2 = target;
		return packet;
	}

	/**
	 * The events that move a unit onto another: a skill (33), an item (34) and a summon (114).
	 * Two of them may not run together when one acts on the other.
	 */
	public final boolean isJump() {
		return opcode == 33 || opcode == 34 || opcode == 114;
	}

	public static Packet makeTripleByteCommand(byte unit, byte action, byte value) {
		return event(230, unit, action, unit, action, value);
	}

	public static Packet createByteShorts(byte unit, short x, short y) {
		return event(231, unit, x, unit, x, y);
	}

	public static Packet ofLongValue(byte unit, long time) {
		return event(232, unit, -1, unit, time);
	}

	/** A turn marker for the whole battle. */
	public static Packet makeByteShortCommand(byte side, short round) {
		return event(233, -1, round, side, round);
	}

	public static Packet makeNamedCommand(byte unit, String text) {
		return event(234, unit, -1, unit, text);
	}

	public static Packet buildDisconnectNotice() {
		return event(235, -1, -1);
	}

	/**
	 * A skill (33): u8 unit, u8 target slot, i64 time, u8 skill target kind, i16 skill id, then
	 * the results nested. payload[10] is the target kind that SkillEffects.buildSlotPattern reads.
	 */
	public static Packet ofUnitWithChildren(byte unit, byte target, long time, Skill2 skill, Packet[] children) {
		return event(33, unit, target, unit, target, time, skill == null ? (byte) 0 : skill.category,
				skill == null ? (short) -1 : skill.skillId, children);
	}

	public static Packet ofLongWithChildren(byte unit, byte slot, long time, Packet[] children) {
		return event(237, unit, slot, unit, slot, time, children);
	}

	/** A summon (114) into the slot next to the unit. */
	public static Packet createLongRecord(long time, byte unit, byte slot, int unitId, int id, int position,
			int intellect, int spirit, int luck, int vitality) {
		return event(114, unit, slot, time, unit, slot, unitId, id, position, intellect, spirit, luck, vitality);
	}

	/** An escape (36). */
	public static Packet createLongBytes(long time, byte unit, byte escaped) {
		return event(36, unit, unit, time, unit, escaped);
	}

	/** A net (34) thrown at a slot: flag 1 the foe is caught. */
	public static Packet createLongBytesIntShort(long time, byte unit, byte slot, byte flag, int item, short itemId) {
		return event(34, unit, slot, time, unit, slot, flag, item, itemId);
	}

	public static Packet ofIntWithByte(byte position, byte kind, int amount, byte flags) {
		return event(241, position, -1, position, kind, amount, flags);
	}

	public static Packet ofShortRecord(byte position, byte type, int code, byte end, short duration, short level,
			short value, byte interval, int maxHp, int maxMp) {
		return event(242, position, -1, position, type, code, end, duration, level, value, interval, maxHp, maxMp);
	}

	/** A battle message: the bytes given, then room for the two that the battle writes in (payload[1], [2]). */
	public static Packet buildRawMessage(byte[] data) {
		return event(244, -1, -1, (Object) java.util.Arrays.copyOf(data, Math.max(3, data.length)));
	}

	public static Packet buildUnitUpdate(mmo3.android.actor.Role role, game.android.battle.Buff buff) {
		return event(245, -1, -1, role.hp, role.mp, buff.type, buff.value, buff.duration);
	}

	public static Packet autoCommand(int skill, byte on) {
		return command(246, skill, on);
	}

	public static Packet useSkill(short skill, byte target) {
		return command(247, skill, target);
	}

	public static Packet useItem(short item, byte target) {
		return command(248, item, target);
	}

	public static Packet catchPet(byte target, int item, short slot) {
		return command(249, target, item, slot);
	}

	public static Packet pickTarget(short target) {
		return command(250, target);
	}

	public static Packet ofByteString(byte unit, String text) {
		return command(251, unit, text);
	}

	// ------------------------------------------------------------------ requests

	/** Opcode 6: the chosen character enters the world (answered with 8, 17, 18 and state 12). */
	public static Packet enterWorld(int playerId) {
		return command(6, playerId);
	}

	/** Opcode 124: makes a team member the leader. */
	public static Packet appointLeader(int unitId) {
		return command(124, unitId);
	}

	/** Opcode 9: version check; reply 9 (server list) or 3. */
	public static Packet buildVersionInfo() {
		return command(9);
	}

	/** Opcode 3: login; reply 3. */
	public static Packet createLoginRequest(String token, String account, String password) {
		return command(3, token, account, password);
	}

	/** Opcode 4: new account; reply 3 or 0. */
	public static Packet createRegisterRequest(String account, String password, String mail, boolean mailValid, String extra) {
		return command(4, account, password, mail, mailValid, extra);
	}

	/** Opcode 5: reply 5 (list) or 0. */
	public static Packet createCharacter(String name, byte gender, byte school, byte hair, byte face, byte hairColor, int serverId) {
		return command(5, name, gender, school, hair, face, hairColor, serverId);
	}

	/** Opcode 19: reply 19 (list). */
	public static Packet buildDeleteRequest(String name) {
		return command(19, name);
	}

	/** Opcode 11: 1 character, 2 guild. */
	public static Packet createRename(byte kind, String name) {
		return command(11, kind, name);
	}

	/** Opcode 12. */
	public static Packet createAccountRename(String name) {
		return command(12, name);
	}

	/** Opcode 13. */
	public static Packet buildCodeRequest(int id) {
		return command(13, id);
	}

	/** Opcode 14. */
	public static Packet buildSessionRequest(int id) {
		return command(14, id);
	}

	/** Opcode 16: first world entry. */
	public static Packet buildAckPacket() {
		return command(16);
	}

	/** Opcode 138. */
	public static Packet pollExtra() {
		return command(138);
	}

	/** Opcode 139: settings blob (stored, returned as is). */
	public static Packet settings(byte[] blob, int bits, short speed) {
		return command(139, blob, bits, speed);
	}

	/** Opcode 140. */
	public static Packet stats(short count, long time, short value) {
		return command(140, count, time, value);
	}

	/** Opcode 30. */
	public static Packet createMapJump(short mapId, byte x) {
		return command(30, mapId, x);
	}

	/** Opcode 31. */
	public static Packet ofShortByte(short mapId, byte x) {
		return command(31, mapId, x);
	}

	/** Opcode 32. */
	public static Packet buildJumpRequest(int cityId, byte x, byte y) {
		return command(32, cityId, x, y);
	}

	/** Opcode 116. */
	public static Packet createTransfer(short mapId, byte x) {
		return command(116, mapId, x);
	}

	/** Opcode 117. */
	public static Packet createMoveTo(byte target) {
		return command(117, target);
	}

	/** Opcode 35. */
	public static Packet createOpenPanel(short panel, byte x, byte y) {
		return command(35, panel, x, y);
	}

	/** Opcode 123. */
	public static Packet createAt(short mapId, byte x, byte y) {
		return command(123, mapId, x, y);
	}

	/** Opcode 37. */
	public static Packet buildShortThreeBytes(short mapId, byte x, byte y, byte npc) {
		return command(37, mapId, x, y, npc);
	}

	/** Opcode 38. */
	public static Packet ofIdAndTile(int id, byte npc) {
		return command(38, id, npc);
	}

	/** Opcode 39. */
	public static Packet ofIntAndByte(byte kind, int id, byte npc) {
		return command(39, kind, id, npc);
	}

	/** Opcode 40. */
	public static Packet npcAction(int type, int param, int value, byte npc) {
		return command(40, type, param, value, npc);
	}

	/** Opcode 41. */
	public static Packet npcFunction(byte kind, int function, byte npc) {
		return command(41, kind, function, npc);
	}

	/** Opcode 83: reply 83 (shop). */
	public static Packet npcShop(int item, byte npc, byte tab) {
		return command(83, item, npc, tab);
	}

	/** Opcode 42. */
	public static Packet npcTransfer(int target, byte npc) {
		return command(42, target, npc);
	}

	/** Opcode 43: npc talk. */
	public static Packet packByte(byte npc) {
		return command(43, npc);
	}

	/** Opcode 44: npc detail. */
	public static Packet buildByteRequest(int npc) {
		return command(44, npc);
	}

	/** Opcode 45. */
	public static Packet ofShortBytes(short team, byte x, byte y) {
		return command(45, team, x, y);
	}

	/** Opcode 50. */
	public static Packet inviteTeam(int roleId) {
		return command(50, roleId);
	}

	/** Opcode 51. */
	public static Packet kickTeam(int self, int roleId) {
		return command(51, self, roleId);
	}

	/** Opcode 52. */
	public static Packet leaveTeam(int team, int self) {
		return command(52, team, self);
	}

	/** Opcode 53. */
	public static Packet follow(int team) {
		return command(53, team);
	}

	/** Opcode 54. */
	public static Packet setFollow(int team, byte on) {
		return command(54, team, on);
	}

	/** Opcode 58. */
	public static Packet applyTeam(int roleId) {
		return command(58, roleId);
	}

	/** Opcode 10: item use; reply 10. */
	public static Packet createIntShortWithCount(int target, short slot) {
		return command(10, target, slot);
	}

	/** Opcode 10. */
	public static Packet createIntShortWithCount(short slot, int target) {
		return command(10, slot, target);
	}

	/** Opcode 61: move item; reply 61. */
	public static Packet buildShortTriple(short from, short to, short count) {
		return command(61, from, to, count);
	}

	/** Opcode 62. */
	public static Packet buildSell(short shop, byte kind, int item, short slot, short count) {
		return command(62, shop, kind, item, slot, count);
	}

	/** Opcode 186: reply 186 (reward stacks). */
	public static Packet buildOpenBox(byte mode, int item, int count, short slot) {
		return command(186, mode, item, count, slot);
	}

	/** Opcode 87. */
	public static Packet buildIdentify(short slot, short key, byte kind) {
		return command(87, slot, key, kind);
	}

	/** Opcode 88. */
	public static Packet buildExpandWarehouse(byte kind) {
		return command(88, kind);
	}

	/** Opcode 112. */
	public static Packet buildShortPairByte(short a, short b, byte c) {
		return command(112, a, b, c);
	}

	/** Opcode 60. */
	public static Packet buildIntShortTriple(int pet, int item, short slot, int a, short b) {
		return command(60, pet, item, slot, a, b);
	}

	/** Opcode 60: equip. */
	public static Packet create(short to, short from, byte mode) {
		return command(60, to, from, mode);
	}

	/** Opcode 84. */
	public static Packet createBuyRequest(short shop, int item, short count, short slot, byte kind) {
		return command(84, shop, item, count, slot, kind);
	}

	/** Opcode 85. */
	public static Packet createSellRequest(short shop, byte kind, int item, short slot, byte count) {
		return command(85, shop, kind, item, slot, count);
	}

	/** Opcode 83: open shop; reply 83. */
	public static Packet buildShortTwoBytes(short shop, byte npc, byte tab) {
		return command(83, shop, npc, tab);
	}

	/** Opcode 84. */
	public static Packet ofShortAndInt(short item, int amount) {
		return command(84, item, amount);
	}

	/** Opcode 79: pay options; reply 79/145. */
	public static Packet buildNameRequest() {
		return command(79);
	}

	/** Opcode 89. */
	public static Packet ofShortAndBytes(short item, byte count, byte slot) {
		return command(89, item, count, slot);
	}

	/** Opcode 20. */
	public static Packet createAcceptMission(short quest, int area) {
		return command(20, quest, area);
	}

	/** Opcode 21. */
	public static Packet createSubmitMission(short quest, int item) {
		return command(21, quest, item);
	}

	/** Opcode 22. */
	public static Packet createFinishMission(short quest, int item) {
		return command(22, quest, item);
	}

	/** Opcode 23. */
	public static Packet buildShortInt(short quest, int npc) {
		return command(23, quest, npc);
	}

	/** Opcode 24: abandon. */
	public static Packet ofShortInt(short quest, int index) {
		return command(24, quest, index);
	}

	/** Opcode 179: quest list. */
	public static Packet ofIntInt(int quest, int index) {
		return command(179, quest, index);
	}

	/** Opcode 179. */
	public static Packet makeIntPairCommand(short quest, int index) {
		return command(179, quest, index);
	}

	/** Opcode 82: reply 82. */
	public static Packet learnSkill(int pet, short item, short skill, byte slot) {
		return command(82, pet, item, skill, slot);
	}

	/** Opcode 86. */
	public static Packet forgetSkill(int pet, short skill) {
		return command(86, pet, skill);
	}

	/** Opcode 161. */
	public static Packet ofIntShort(int pet, short skill) {
		return command(161, pet, skill);
	}

	/** Opcode 113. */
	public static Packet petEnhance(byte kind, byte sub) {
		return command(113, kind, sub);
	}

	/** Opcode 118: pet. */
	public static Packet create(short pet) {
		return command(118, pet);
	}

	/** Opcode 62. */
	public static Packet create(int pet, short slot) {
		return command(62, pet, slot);
	}

	/** Opcode 118. */
	public static Packet ofShortAndByte(byte kind, short pet, byte value) {
		return command(118, kind, pet, value);
	}

	/** Opcode 144. */
	public static Packet encodeShort(short pet) {
		return command(144, pet);
	}

	/** Opcode 119. */
	public static Packet makeIntIntByteCommandPair(int pet, int other) {
		return command(119, pet, other);
	}

	/** Opcode 60. */
	public static Packet createIntShorts(int slot, short a, short b) {
		return command(60, slot, a, b);
	}

	/** Opcode 74: rename. */
	public static Packet createStringPair(String a, String b) {
		return command(74, a, b);
	}

	/** Opcode 90: mail list. */
	public static Packet ofShortValue(byte kind, short page) {
		return command(90, kind, page);
	}

	/** Opcode 91. */
	public static Packet makeMailDetail(int mail) {
		return command(91, mail);
	}

	/** Opcode 94. */
	public static Packet wrapInt(int mail) {
		return command(94, mail);
	}

	/** Opcode 72: friend page. */
	public static Packet ofTriple(byte page, byte offset, byte count) {
		return command(72, page, offset, count);
	}

	/** Opcode 72. */
	public static Packet ofBytesAndInt(byte kind, byte page, int max) {
		return command(72, kind, page, max);
	}

	/** Opcode 73. */
	public static Packet buildAssetRequest(int player) {
		return command(73, player);
	}

	/** Opcode 71: remove friend/black. */
	public static Packet ofIntValue(byte kind, int player) {
		return command(71, kind, player);
	}

	/** Opcode 70: add friend (1) / black (2). */
	public static Packet ofIntAndText(byte kind, int player, String name) {
		return command(70, kind, player, name);
	}

	/** Opcode 132: add friend (1) from the player menu, by id. */
	public static Packet createFriendRequest(int player, byte kind, String text) {
		return command(132, player, kind, text);
	}

	/** Opcode 110. */
	public static Packet createPetView(int player) {
		return command(110, player);
	}

	/** Opcode 122. */
	public static Packet createFightRequest(byte kind, int player, byte mode) {
		return command(122, kind, player, mode);
	}

	/** Opcode 129. */
	public static Packet encodeIntByte(int player, byte tier) {
		return command(129, player, tier);
	}

	/** Opcode 129. */
	public static Packet createIntByteString(int player, byte kind, String text) {
		return command(129, player, kind, text);
	}

	/** Opcode 127: guild list. */
	public static Packet buildNamedRequest(short page, byte sort, String key, int level, byte flag) {
		return command(127, page, sort, key, level, flag);
	}

	/** Opcode 134. */
	public static Packet buildGuildDetailRequest(int guild) {
		return command(134, guild);
	}

	/** Opcode 126. */
	public static Packet createGuildEnter(int guild) {
		return command(126, guild);
	}

	/** Opcode 128. */
	public static Packet createIntShortByte(int guild, short offset, byte kind) {
		return command(128, guild, offset, kind);
	}

	/** Opcode 133. */
	public static Packet ofText(byte kind, String text) {
		return command(133, kind, text);
	}

	/** Opcode 121. */
	public static Packet buildSlotRequest(int camp) {
		return command(121, camp);
	}

	/** Opcode 130: disband. */
	public static Packet buildRefreshPacket() {
		return command(130);
	}

	/** Opcode 131. */
	public static Packet createDonatePacket(int guild, int silver, int copper, int item, int count) {
		return command(131, guild, silver, copper, item, count);
	}

	/** Opcode 107. */
	public static Packet ofExtendedRecord(byte a, byte b, byte c, byte d, int e, byte f, byte g, byte h, String text, int i, int j, byte k, byte l, byte m) {
		return command(107, a, b, c, d, e, f, g, h, text, i, j, k, l, m);
	}

	/** Opcode 107. */
	public static Packet queryShop(byte mode, byte a, byte b, byte c, int d, byte e, byte f, byte g) {
		return command(107, mode, a, b, c, d, e, f, g);
	}

	/** Opcode 108. */
	public static Packet ofOrderItem(int item, byte kind) {
		return command(108, item, kind);
	}

	/** Opcode 102. */
	public static Packet ofTradeOrder(int item, short a, short b, int price1, int price2) {
		return command(102, item, a, b, price1, price2);
	}

	/** Opcode 106. */
	public static Packet ofTradeUpdate(int item, short a, short b, int price1, int price2) {
		return command(106, item, a, b, price1, price2);
	}

	/** Opcode 105. */
	public static Packet wrapIntByte(int item, byte kind) {
		return command(105, item, kind);
	}

	/** Opcode 105. */
	public static Packet buildMediaRequest(int item) {
		return command(105, item);
	}

	/** Opcode 105. */
	public static Packet encodeIntShort(int item, short index) {
		return command(105, item, index);
	}

	/** Opcode 182: ranking. */
	public static Packet ofByteShort(byte kind, short start) {
		return command(182, kind, start);
	}

	/** Opcode 176: arena pages. */
	public static Packet makeSkillCommand(byte kind, short offset, short count) {
		return command(176, kind, offset, count);
	}

	/** Opcode 177. */
	public static Packet makeMatchCommand(byte kind) {
		return command(177, kind);
	}

	/** Opcode 178. */
	public static Packet packPlayerId(byte kind) {
		return command(178, kind);
	}

	/** Opcode 178. */
	public static Packet buildSettingsPacket() {
		return command(178);
	}

	/** Opcode 185: tower. */
	public static Packet createIntIntOptional(int kind, int a, int b) {
		return command(185, kind, a, b);
	}

	/** Opcode 184. */
	public static Packet createPing() {
		return command(184);
	}

	/** Opcode 201: lottery. */
	public static Packet ofIntPair(byte kind, byte sub, int a, int b) {
		return command(201, kind, sub, a, b);
	}

	/** Opcode 173. */
	public static Packet ofItemDetail(int item) {
		return command(173, item);
	}

	/** Opcode 200: treasure packs. */
	public static Packet ofBytes(byte kind, byte level, byte index) {
		return command(200, kind, level, index);
	}

	/** Opcode 200. */
	public static Packet ofLevel(byte kind, int level, byte index) {
		return command(200, kind, level, index);
	}

	/** Opcode 83: enhance. */
	public static Packet create(short version, int equip, short count, short slot, byte kind) {
		return command(83, version, equip, count, slot, kind);
	}

	/** Opcode 195: mix. */
	public static Packet create(byte a, byte b, byte c, int d) {
		return command(195, a, b, c, d);
	}

	/** Opcode 67: gems. */
	public static Packet create(short a, short b, int c) {
		return command(67, a, b, c);
	}

	/** Opcode 187. */
	public static Packet create(short a, byte b, byte c) {
		return command(187, a, b, c);
	}

	/** Opcode 186: open boxes (or identify with keys) as many as chosen (ItemPanelOpenBoxConfirm); reply 186. */
	public static Packet ofTwoIntsAndShort(byte kind, int a, int b, short c) {
		return command(186, kind, a, b, c);
	}

	/** Opcode 195: mount and fashion mixing, open (EnhanceTabListener: 1, mode 1|2, 0, 0), as create(byte, byte, byte, int). */
	public static Packet ofOptionalValue(byte kind, byte a, byte b, int c) {
		return command(195, kind, a, b, c);
	}

	/** A change of hp or mp in a contest replay (ContestScene): the event 241, as ofIntWithByte. */
	public static Packet ofOptionalValue(byte kind, byte a, int b, byte c) {
		return event(241, kind, -1, kind, a, b, c);
	}

	/** Opcode 147. */
	public static Packet ofPair(byte a, byte b) {
		return command(147, a, b);
	}

	/** Opcode 46. */
	public static Packet makeFlagCommand(byte flag) {
		return command(46, flag);
	}

	/** Opcode 47. */
	public static Packet makeByteIntCommand(byte kind, int value) {
		return command(47, kind, value);
	}

	/** Opcode 48. */
	public static Packet makeIntByteCommand(int id, byte kind) {
		return command(48, id, kind);
	}

	/** Opcode 49: dialog answer. */
	public static Packet makeIntIntByteCommand(int area, int slot, byte yes) {
		return command(49, area, slot, yes);
	}

	/** Opcode 55. */
	public static Packet makeTextCommand(String text) {
		return command(55, text);
	}

	/** Opcode 56. */
	public static Packet ofByteInt(byte kind, int value) {
		return command(56, kind, value);
	}

	/** Opcode 57. */
	public static Packet ofInt(int value) {
		return command(57, value);
	}

	/** Opcode 59. */
	public static Packet ofIntByte(int id, byte kind) {
		return command(59, id, kind);
	}

	/** Opcode 63. */
	public static Packet ofString(int id) {
		return command(63, id);
	}

	/** Opcode 64. */
	public static Packet ofString(String text) {
		return command(64, text);
	}

	/** Opcode 65. */
	public static Packet ofShort(short value) {
		return command(65, value);
	}

	/** Opcode 66. */
	public static Packet packInt(int value) {
		return command(66, value);
	}

	/** Opcode 68. */
	public static Packet packShortByte(short a, byte b) {
		return command(68, a, b);
	}

	/** Opcode 69. */
	public static Packet packString(String text) {
		return command(69, text);
	}

	/** Opcode 75. */
	public static Packet createIntString(int id, String text) {
		return command(75, id, text);
	}

	/** Opcode 76. */
	public static Packet frameIntByte(int id, byte value) {
		return command(76, id, value);
	}

	/** Opcode 77. */
	public static Packet createPairPacket() {
		return command(77);
	}

	/** Opcode 109: schedule; reply carries kind 3 (find-way list). */
	public static Packet buildPlayerByteRequest(byte kind) {
		return command(109, kind);
	}

	/** Opcode 78. */
	public static Packet buildPayloadRequest(int id) {
		return command(78, id);
	}

	/** Opcode 96. */
	public static Packet buildCrusadeRequest() {
		return command(96);
	}

	/** Opcode 97. */
	public static Packet ofTextAndShorts(byte kind, String text, short a, short b) {
		return command(97, kind, text, a, b);
	}

	/** Opcode 98. */
	public static Packet createIntIntShortIntShort(int a, int b, short c, int d, short e) {
		return command(98, a, b, c, d, e);
	}

	/** Opcode 99. */
	public static Packet encodeInt(int player) {
		return command(99, player);
	}

	/** Opcode 100. */
	public static Packet encodeIntInt(int player, int value) {
		return command(100, player, value);
	}

	/** Opcode 67: set a gem (EnchaseConfirmAction: gem slot, equipment slot, equipment id), as create(-1|-2, ...) takes them out. */
	public static Packet buildShortPairInt(short a, short b, int c) {
		return command(67, a, b, c);
	}

	/** Opcode 103: battle end flags. */
	public static Packet createIntByte(int side, byte flag) {
		return command(103, side, flag);
	}
}
