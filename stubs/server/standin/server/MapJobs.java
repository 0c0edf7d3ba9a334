package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: the map, where each character stands, walking, refresh and reset, system messages, revive.
 */
final class MapJobs extends Jobs {
	/** Request opcodes (game.main.Packet's builders). */
	/** The item that renames a character (GameView.useItemOrNpc opens its dialog). */
	static final int RENAME_ITEM = 9994;
	static final int FILES = World.FILES, RENAME = 11, STEP = World.STEP, REFRESH = 13, RESET = 46;
	/** The chat command (2) that carries a system message. */
	static final int CHAT = 2;
	/** Size of the figures the stand-in draws for the sprites: a head over a body. */
	static final int FIGURE_WIDTH = 20, FIGURE_HEIGHT = 36;

	/** The visitor kind (1..4) that new characters get; 0: they are named by the player. */
	private int visitor;

	MapJobs(World world) {
		super(world);
	}

	/** "visitor kind": new characters are visitors' (kind 1..4), asked to change their name. */
	@Override
	boolean load(String[] fields) {
		if (fields[0].equals("visitor")) {
			visitor = World.num(fields[1]);
			return true;
		}
		return false;
	}

	@Override
	void newHero(Hero hero) {
		hero.visitor = visitor;
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		switch (request.opcode) {
		case FILES:
			files(request, in, answer);
			return true;
		case RENAME:
			if (request.payload[0] == 2) {
				return false; // the guild's name: GuildJobs
			}
			rename(account, request, in.readByte(), in.readUTF().trim(), answer);
			return true;
		case STEP:
			step(account, in.readInt(), in.readInt(), in.readInt());
			return true;
		case REFRESH:
			// Packet.buildCodeRequest: i32 the map the client shows; the answer is the scene the
			// server holds.
			in.readInt();
			if (account.playing == null) {
				World.refuse(answer, request, "Not in the world");
			} else {
				world.scene(account, account.playing, request, answer);
			}
			return true;
		case RESET:
			reset(account, request, in.readByte(), answer);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Where the playing character walks to (15, Packet.createThreeIntsByte: i32 unit, i32 x,
	 * i32 y in pixels, i8 speed): the server keeps the tile, where the character stands on its
	 * next entry. A step of another unit, or off the map, changes nothing.
	 */
	private void step(Account account, int unit, int x, int y) {
		Hero hero = account.playing;
		World.MapInfo map = hero == null ? null : world.map(hero.mapId);
		if (map == null || unit != hero.id || x < 0 || y < 0 || x / map.tileSize >= map.width
				|| y / map.tileSize >= map.height) {
			return;
		}
		hero.x = x / map.tileSize;
		hero.y = y / map.tileSize;
	}

	/**
	 * Reset (46, Packet.makeFlagCommand: i8 flag). 0: the character goes back to the start of
	 * the first map (the reset of the position, and a dead character's return to town, alive).
	 * 1: a dead character revives where it fell, for a charm (item CHARM) from its bag. The answer
	 * is the scene.
	 */
	private void reset(Account account, Command request, int flag, Answer answer) {
		Hero hero = account.playing;
		if (hero == null || flag < 0 || flag > 1 || flag == 1 && !hero.dead) {
			World.refuse(answer, request, "Not available");
			return;
		}
		if (flag == 1 && !world.items.take(hero, CHARM, 1)) {
			World.refuse(answer, request, "No charm");
			return;
		}
		if (flag == 0) {
			World.MapInfo start = world.map(world.firstMap);
			hero.mapId = start.id;
			hero.x = start.startX;
			hero.y = start.startY;
		}
		hero.dead = false;
		world.scene(account, hero, request, answer);
	}

	/** The charm that revives in place (PlayerCharacter.hasCharm). */
	static final int CHARM = 9995;

	/**
	 * Rename (11, Packet.createRename: i8 kind, UTF name); kind 1 is the playing character, which
	 * then is no visitor's any more: the answer is its player record (8). An empty name or one
	 * that another character has is refused.
	 */
	private void rename(Account account, Command request, int kind, String name, Answer answer) {
		Hero hero = account.playing;
		if (kind != 1 || hero == null) {
			World.refuse(answer, request, "Nothing to rename");
			return;
		}
		if (name.isEmpty()) {
			World.refuse(answer, request, "The name is empty");
			return;
		}
		for (Account other : world.accounts()) {
			if (World.find(other, name) != null) {
				World.refuse(answer, request, "The name is taken");
				return;
			}
		}
		// A visitor's character renames once for nothing; any other uses up a rename item.
		if (hero.visitor == 0 && !world.items.take(hero, RENAME_ITEM, 1)) {
			World.refuse(answer, request, "No rename item");
			return;
		}
		hero.name = name;
		World.reply(answer, request, World.PLAYER, Records.player(hero));
		if (hero.visitor == 0) {
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
			BagJobs.push(answer, BagJobs.MONEY, ShopJobs.money(hero)); // the open bag shows the card gone
		}
		hero.visitor = 0;
	}

	/**
	 * A system message: a chat line of kind 7 (ChatMessage.readFrom: i8 kind, i32 sender, UTF
	 * sender, i32 target, UTF target, i8 highlight, i8 links, UTF content, i16 payload length),
	 * from nobody; the client scrolls it in its marquee (for characters above level 15).
	 */
	static byte[] systemMessage(String text) {
		return new Wire.Out().i8(7).i32(0).utf("").i32(0).utf("").i8(0).i8(0).utf(text).i16(0).toBytes();
	}

	/**
	 * The resource files a client lacks (141, Packet.requestFiles: u8 n, n x UTF name), answered
	 * with 141: u8 n, n x (UTF name, i32 length, the file), the files the stand-in has of them.
	 * The game's sprite art is not here: the stand-in makes a figure for each sprite, a container
	 * (name.s, ImageLoader: one source, one frame, an idle and a walking animation) and its sheet
	 * (name.f, SpriteSheet: one part, a PNG). A container of a figure of its own (layer 15) comes
	 * with its sheet (g_n.f; a pet's a_cw_n, its kind n on layer 0, with cw_n.f), so that the
	 * client never holds the one without the other: a loader
	 * whose frames are read but whose sheet is missing has animations of no size, which an
	 * EffectView cannot take (a pet's look changed on its equip tab).
	 */
	private void files(Command request, DataInputStream in, Answer answer) throws IOException {
		Wire.Out files = new Wire.Out();
		int served = 0;
		for (int n = in.readUnsignedByte(); n > 0; n--) {
			String name = in.readUTF();
			byte[] file = name.endsWith(".s") ? container(name) : name.endsWith(".f") ? sheet(name) : null;
			if (file != null) {
				files.utf(name).i32(file.length).bytes(file);
				served++;
			}
			if (file != null && name.endsWith(".s") && !name.startsWith("a_p_") && !name.startsWith("a_ride_")) {
				String sheet = (name.startsWith("a_cw_") ? "cw_" : "g_") + number(name) + ".f";
				byte[] figure = sheet(sheet);
				files.utf(sheet).i32(figure.length).bytes(figure);
				served++;
			}
		}
		if (served > 0) {
			byte[] list = files.toBytes();
			byte[] payload = new byte[list.length + 1];
			payload[0] = (byte) served;
			System.arraycopy(list, 0, payload, 1, list.length);
			World.reply(answer, request, FILES, payload);
		}
	}

	/**
	 * An animation container (ImageLoader.readContainer): u8 sources, each (layer, source id,
	 * part, variant); i16 frames, each FramePart.readParts (u8 parts, each frame index, source
	 * id, x, y of its centre, transform); u8 animations, each Animation.read (u8 type, i16 frames,
	 * i8 triggers, each frame id, duration, dx, dy). A player's container (a_p_.., a_ride_..)
	 * draws the body layer (5), whose part the look chooses; a pet's (a_cw_<kind>,
	 * ImageLoader.createPetImage) the pet's own layer (0, cw), part kind, so that its figure is its
	 * own and not the one of the npc of that number; any other (an npc's a_npc_<n>) its own figure
	 * on layer 15, part n.
	 */
	static byte[] container(String name) {
		boolean player = name.startsWith("a_p_") || name.startsWith("a_ride_");
		int layer = player ? 5 : name.startsWith("a_cw_") ? 0 : 15;
		int part = player ? 1 : number(name);
		Wire.Out out = new Wire.Out();
		out.i8(1).i8(layer).i8(0).i8(part).i8(0);
		out.i16(1).i8(1).i8(0).i8(0).i8(0).i8(-FIGURE_HEIGHT / 2).i8(0);
		out.i8(2);
		for (int animation = 0; animation < 2; animation++) {
			out.i8(0).i16(1).i8(0).i8(0).i8(1).i8(0).i8(0);
		}
		return out.toBytes();
	}

	/** The number at the end of a name ("a_npc_12.s" gives 12), 0 without one. */
	static int number(String name) {
		String base = name.substring(0, name.lastIndexOf('.'));
		String digits = base.substring(base.lastIndexOf('_') + 1);
		return digits.matches("\\d+") ? Integer.parseInt(digits) % 128 : 0;
	}

	/**
	 * A sprite sheet (SpriteSheet.readHeader and readImageData): i32 table size, u8 parts, each
	 * (id, x, y, width, height, offset x, offset y), i32 image size, the PNG, i32 variants (none).
	 * The figure's colour follows the sheet's name.
	 */
	static byte[] sheet(String name) {
		byte[] png = figure(0xff000000 | (name.hashCode() * 0x9e3779b1 >>> 8));
		return new Wire.Out().i32(8).i8(1).i8(0).i8(0).i8(0).i8(FIGURE_WIDTH).i8(FIGURE_HEIGHT).i8(0).i8(0)
				.i32(png.length).bytes(png).i32(0).toBytes();
	}

	/** A figure as a PNG (RGBA): a round head over a body of this colour, clear around them. */
	static byte[] figure(int color) {
		int w = FIGURE_WIDTH, h = FIGURE_HEIGHT, head = w / 2;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int dx = x - w / 2, dy = y - head / 2 - 1;
				int argb = dx * dx + dy * dy <= head * head / 4 ? 0xfff0c8a0
						: y > head && x > 1 && x < w - 2 ? color : 0;
				raw.write(argb >> 16);
				raw.write(argb >> 8);
				raw.write(argb);
				raw.write(argb >>> 24);
			}
		}
		try {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
				z.write(raw.toByteArray());
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new Wire.Out().i32(w).i32(h).i8(8).i8(6).i8(0).i8(0).i8(0).toBytes());
			chunk(png, "IDAT", zipped.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.write(new Wire.Out().i32(data.length).toBytes());
		png.write(name);
		png.write(data);
		png.write(new Wire.Out().i32((int) crc.getValue()).toBytes());
	}
}
