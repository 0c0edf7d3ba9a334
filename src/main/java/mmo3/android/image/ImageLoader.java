package mmo3.android.image;

import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.util.ResourceFiles;

/**
 * The animation data of one sprite: a container of frames and animations, and the sprite sheets
 * the frames are cut from, one sheet per part layer. Animation.sprite and the FramePart drawing
 * code read {@link #frames} and {@link #sheets} directly.
 *
 * <p>The container is the file {@code <name>.s}, looked up in the files dir first and then in
 * the assets:
 * <pre>
 * ubyte nSources; nSources x {byte layer, byte sourceId, byte partId, byte variant}
 * int16 nFrames;  nFrames x FramePart.readParts
 * ubyte nAnims;   nAnims x Animation.read
 * </pre>
 * A frame part names its sheet by source id; the source table maps that id to a layer (the index
 * into {@link #sheets}) and gives the part the container is drawn with on that layer unless
 * {@link #setPart} chooses another one (a part id below 0 leaves the layer empty).
 *
 * <p>The sheet of layer L with part p and variant (colour) v is the SpriteSheet
 * {@code <LAYER_NAMES[L]>_<p>} with variant v, or {@code <LAYER_NAMES[L]>_<gender>_<p>} for the
 * weapon and cwe layers, whose drawings differ by gender.
 *
 * <p>A look is a bit string (a player's equipBits, a pet's look bits). For a player, each part
 * layer is a field as PlayerCharacter.writeBitField writes it (value, with a 2-bit colour just
 * below it); the weapon has its own fields (shape 4 bits at 43, style 6 bits at 37, colour 2 bits
 * at 35); school is the 3 bits at 0 and gender the bit at 3. The weapon shape picks the container
 * {@code a_p_<shape>} (1 to 10, 10 being bare hands), a ride in field 15 the container
 * {@code a_ride_<n>}. A look of 8 bytes is one whole figure: the int at byte 4 names the container
 * {@code a_f_npc_<n>}. A pet's look has its kind in byte 0 (container {@code a_cw_<kind>}) and its
 * parts on layers 11, 13 and 14 as EquipItem.applyBonus writes them.
 */
public final class ImageLoader {
    /** Part name of each layer; a layer is also the field number of its part in a look. */
    public static final String[] LAYER_NAMES = {"cw", "hands", "feet", "hair", "face", "body", "weapon", "cwe",
            "shoulder", "wing", "head", "tail", "tiara", "eff", "cwneck", "g"};
    public static final int WEAPON = 6;
    public static final int RIDE = 15;
    private static final int DEFAULT = -2;
    /** Bit offset and width of each field's value; its colour is the 2 bits just below. */
    private static final int[][] FIELDS = {null, {74, 4}, {80, 3}, {6, 6}, {14, 4}, {28, 7}, {37, 6}, null,
            {49, 5}, {56, 6}, {20, 6}, {64, 2}, {68, 4}, null, null, {85, 5}};
    /** Bit offset and width of each pet layer's value; its colour is the 2 bits just below. */
    private static final int[][] PET_FIELDS = {null, null, null, null, null, null, null, null, null, null, null,
            {20, 3}, null, {10, 3}, {15, 3}};
    /** Containers read so far, by name: {sources, frames, animations}. */
    private static final Hashtable containers = new Hashtable();

    private final String name;
    public SpriteSheet[] sheets = null;
    public FramePart[] frames = null;
    private Animation[] animations = null;
    private byte[] sources = null;
    private final int[] parts = new int[LAYER_NAMES.length];
    private final int[] variants = new int[LAYER_NAMES.length];
    private int gender = 0;
    private boolean prepared = false;
    private boolean built = false;

    public ImageLoader(String name) {
        this.name = name;
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i] = DEFAULT;
        }
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Starts the loader over: its sheets are made again, from the parts chosen by then, on the
     * next prepare or build. A sheet of the same name and variant keeps its image.
     */
    public final void reset() {
        this.prepared = false;
        this.built = false;
    }

    public final void setPart(int partId, int layer) {
        setPart(partId, 0, layer);
    }

    /** Chooses the part and colour of a layer; a part id below 0 leaves the layer empty. */
    public final void setPart(int partId, int variant, int layer) {
        if (layer >= 0 && layer < this.parts.length) {
            this.parts[layer] = partId < 0 ? -1 : partId;
            this.variants[layer] = variant;
            this.prepared = false;
            this.built = false;
        }
    }

    public final boolean isPrepared() {
        return this.prepared;
    }

    /**
     * Makes the sheet of every layer the frames use from the chosen parts. A sheet that is already
     * there with the same name and variant is kept, with its image.
     */
    public final void prepare() {
        if (this.sources == null) {
            loadFrames();
        }
        SpriteSheet[] made = new SpriteSheet[LAYER_NAMES.length];
        if (this.sources != null) {
            for (int i = 0; i + 3 < this.sources.length; i += 4) {
                int layer = this.sources[i];
                if (layer < 0 || layer >= made.length) {
                    continue;
                }
                int part = this.parts[layer] == DEFAULT ? this.sources[i + 2] : this.parts[layer];
                int variant = this.parts[layer] == DEFAULT ? this.sources[i + 3] : this.variants[layer];
                if (part < 0) {
                    continue;
                }
                String base = sheetName(layer, part);
                SpriteSheet old = this.sheets != null ? this.sheets[layer] : null;
                if (old != null && base.equals(old.getBaseName()) && old.getVariantFromPath() == variant) {
                    made[layer] = old;
                } else {
                    made[layer] = new SpriteSheet(base, variant);
                }
            }
        }
        this.sheets = made;
        this.prepared = this.sources != null;
    }

    private String sheetName(int layer, int part) {
        String partName = LAYER_NAMES[layer];
        if (layer == WEAPON || layer == 7) {
            return partName + "_" + this.gender + "_" + part;
        }
        return partName + "_" + part;
    }

    /** Reads the container, once per name; later loaders of the same name share what was read. */
    public final void loadFrames() {
        Object[] container = (Object[]) containers.get(this.name);
        if (container == null) {
            container = readContainer(this.name);
            if (container == null) {
                return;
            }
            containers.put(this.name, container);
        }
        this.sources = (byte[]) container[0];
        this.frames = (FramePart[]) container[1];
        this.animations = (Animation[]) container[2];
    }

    private static Object[] readContainer(String name) {
        byte[] data = ResourceFiles.readFile(name + ".s");
        InputStream stream = data != null ? new ByteArrayInputStream(data)
                : Layout.openAsset(Layout.resolvePath(name + ".s"));
        if (stream == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            int sourceCount = in.readUnsignedByte();
            byte[] sources = new byte[sourceCount * 4];
            in.readFully(sources);
            // FramePart wants (sheet index, source id) pairs.
            byte[] pairs = new byte[sourceCount * 2];
            for (int i = 0; i < sourceCount; i++) {
                pairs[i * 2] = sources[i * 4];
                pairs[i * 2 + 1] = sources[i * 4 + 1];
            }
            FramePart[] frames = new FramePart[in.readShort()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new FramePart(i);
                frames[i].readParts(in, pairs);
            }
            Animation[] animations = new Animation[in.readUnsignedByte()];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new Animation();
                animations[i].read(in);
            }
            return new Object[]{sources, frames, animations};
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Layout.closeQuietly((InputStream) in);
        }
    }

    /** Forgets the container read for this name, so that the next load reads the file again. */
    public final void resetFrames() {
        containers.remove(this.name);
        this.sources = null;
        this.frames = null;
        this.animations = null;
        this.built = false;
    }

    /** Drops the sheets, keeping the chosen parts, so that they are made and loaded again. */
    public final void resetParts() {
        this.sheets = null;
        this.prepared = false;
        this.built = false;
    }

    /** Loads the image of every sheet that has none yet. */
    public final void loadParts() {
        if (this.sheets != null) {
            for (int i = 0; i < this.sheets.length; i++) {
                if (this.sheets[i] != null && !this.sheets[i].isLoaded()) {
                    this.sheets[i].load();
                }
            }
        }
    }

    public final boolean isBuilt() {
        return this.built;
    }

    /** Reads the container and makes and loads the sheets of the chosen parts. */
    public final void build() {
        if (this.frames == null) {
            loadFrames();
        }
        if (!this.prepared) {
            prepare();
        }
        loadParts();
        this.built = true;
    }

    /** Tries again to load the sheets whose images are missing, as after a download. */
    public final void refresh() {
        if (this.frames == null) {
            loadFrames();
        }
        if (this.frames != null && !this.prepared) {
            prepare();
        }
        loadParts();
    }

    /** True once the container is read and every sheet has its image. */
    public final boolean isLoaded() {
        if (this.frames == null || this.sheets == null) {
            return false;
        }
        for (int i = 0; i < this.sheets.length; i++) {
            if (this.sheets[i] != null && !this.sheets[i].isLoaded()) {
                return false;
            }
        }
        return true;
    }

    /** The files still missing: the container, or the data of the sheets without an image. */
    public final Vector getMissingFiles() {
        Vector missing = new Vector();
        if (this.frames == null) {
            missing.addElement(this.name + ".s");
        } else if (this.sheets != null) {
            for (int i = 0; i < this.sheets.length; i++) {
                if (this.sheets[i] != null && !this.sheets[i].isLoaded()) {
                    missing.addElement(this.sheets[i].getBaseName() + ".f");
                }
            }
        }
        return missing;
    }

    /**
     * A new player of animation id, drawing from this loader, or null when the container has no
     * such animation.
     */
    public final Animation createAnimation(int id, boolean mirrored) {
        if (this.animations == null) {
            loadFrames();
        }
        if (this.animations == null || id < 0 || id >= this.animations.length || this.animations[id] == null) {
            return null;
        }
        Animation animation = this.animations[id].copy();
        animation.sprite = this;
        animation.setMirrored(mirrored);
        return animation;
    }

    /** Draws the first frame of animation id into a new image, or null when there is nothing to draw. */
    public final CachedImage loadImage(int id, boolean mirrored) {
        Animation animation = createAnimation(id, mirrored);
        if (animation == null) {
            return null;
        }
        int width = animation.getMaxWidth();
        int height = animation.getMaxHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        CachedImage image = CachedImage.create(width, height);
        Canvas canvas = image.getCanvas();
        animation.drawMirrored(canvas, width >> 1, height >> 1, mirrored, ScreenMetrics.paint);
        return image;
    }

    /** The sheet of this loader whose name is name, or null. */
    public final SpriteSheet findFrame(String name) {
        return findFrame(name, -1);
    }

    /** The sheet of this loader whose name is name and, unless variant is below 0, of that variant. */
    public final SpriteSheet findFrame(String name, int variant) {
        if (this.sheets != null && name != null) {
            for (int i = 0; i < this.sheets.length; i++) {
                SpriteSheet sheet = this.sheets[i];
                if (sheet != null && name.equals(sheet.getBaseName())
                        && (variant < 0 || sheet.getVariantFromPath() == variant)) {
                    return sheet;
                }
            }
        }
        return null;
    }

    /** A loader of the same container and parts with sheets of its own. */
    public final ImageLoader duplicate() {
        ImageLoader copy = new ImageLoader(this.name);
        System.arraycopy(this.parts, 0, copy.parts, 0, this.parts.length);
        System.arraycopy(this.variants, 0, copy.variants, 0, this.variants.length);
        copy.gender = this.gender;
        copy.sources = this.sources;
        copy.frames = this.frames;
        copy.animations = this.animations;
        if (this.sheets != null) {
            copy.sheets = new SpriteSheet[this.sheets.length];
            for (int i = 0; i < this.sheets.length; i++) {
                copy.sheets[i] = this.sheets[i] == null ? null : this.sheets[i].copy();
            }
            copy.prepared = this.prepared;
        }
        return copy;
    }

    // ------------------------------------------------------------------ looks

    /** The count bits at bit offset bit of data, most significant first (the order of Layout.writeBits). */
    private static int readBits(byte[] data, int bit, int count) {
        if (data == null || bit < 0 || (bit + count + 7) >> 3 > data.length) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < count; i++) {
            int pos = bit + i;
            value = (value << 1) | ((data[pos >> 3] >> (7 - (pos & 7))) & 1);
        }
        return value;
    }

    /** The part of a layer in a player's look, 0 for a layer the look has no field for. */
    public static int partId(byte[] bits, int field) {
        if (field < 0 || field >= FIELDS.length || FIELDS[field] == null) {
            return 0;
        }
        return readBits(bits, FIELDS[field][0], FIELDS[field][1]);
    }

    /** The colour of a layer in a player's look: the 2 bits below its part. */
    public static int partFrame(byte[] bits, int field) {
        if (field < 0 || field >= FIELDS.length || FIELDS[field] == null) {
            return 0;
        }
        return readBits(bits, FIELDS[field][0] - 2, 2);
    }

    public static int readWeaponShape(byte[] bits) {
        return readBits(bits, 43, 4);
    }

    public static int readSchool(byte[] bits) {
        return readBits(bits, 0, 3);
    }

    public static int readGender(byte[] bits) {
        return readBits(bits, 3, 1);
    }

    /** True for the 8-byte look of one whole figure. */
    public static boolean hasAnimation(byte[] bits) {
        return bits != null && bits.length == 8;
    }

    public static byte byteAt(byte[] bits, int index) {
        return bits != null && index >= 0 && index < bits.length ? bits[index] : 0;
    }

    /** The kind of a pet's look, which names its container a_cw_<kind>. */
    public static String keyOf(byte[] bits) {
        return String.valueOf(byteAt(bits, 0) & 0xFF);
    }

    /** The part name of a layer, or null for an unknown layer. */
    public static String nameOf(int layer) {
        return layer >= 0 && layer < LAYER_NAMES.length ? LAYER_NAMES[layer] : null;
    }

    /**
     * The container of a player's look: a whole figure, a ride, or the figure of the weapon shape
     * (bare hands, 10, when the shape is not 1 to 10 or no weapon style is set).
     */
    private static String containerOf(byte[] bits) {
        if (hasAnimation(bits)) {
            return "a_f_npc_" + Layout.readIntAt(bits, 4);
        }
        int ride = partId(bits, RIDE);
        if (ride > 0 && ride < 32) {
            return "a_ride_" + ride;
        }
        int shape = readWeaponShape(bits);
        if (shape <= 0 || shape > 10 || partId(bits, WEAPON) == 0) {
            shape = 10;
        }
        return "a_p_" + shape;
    }

    /**
     * Sets the parts of a player's look on loader. Without full, as when many players are on
     * screen, only body, hair and face are drawn.
     */
    public static void apply(ImageLoader loader, byte[] bits, boolean full) {
        if (loader == null || bits == null || hasAnimation(bits)) {
            return;
        }
        loader.gender = readGender(bits);
        for (int field = 1; field < FIELDS.length; field++) {
            if (FIELDS[field] == null || field == RIDE) {
                continue;
            }
            if (full || field == 3 || field == 4 || field == 5) {
                loader.setPart(partId(bits, field), partFrame(bits, field), field);
            } else {
                loader.setPart(-1, field);
            }
        }
    }

    /** A built loader of a player's look. */
    public static ImageLoader createLoader(byte[] bits) {
        if (bits == null) {
            return null;
        }
        ImageLoader loader = new ImageLoader(containerOf(bits));
        apply(loader, bits, true);
        loader.build();
        return loader;
    }

    /** A built loader of a pet's look. */
    public static ImageLoader createPetImage(byte[] bits) {
        if (bits == null) {
            return null;
        }
        ImageLoader loader = new ImageLoader("a_cw_" + keyOf(bits));
        for (int layer = 0; layer < PET_FIELDS.length; layer++) {
            if (PET_FIELDS[layer] != null) {
                loader.setPart(readBits(bits, PET_FIELDS[layer][0], PET_FIELDS[layer][1]),
                        readBits(bits, PET_FIELDS[layer][0] - 2, 2), layer);
            }
        }
        loader.build();
        return loader;
    }

    private static int[] tableRow(int school, int gender) {
        for (int i = 0; i < PlayerCharacter.slotTable.length; i++) {
            int[] row = PlayerCharacter.slotTable[i];
            if (row[0] == school && (gender < 0 || row[1] == gender)) {
                return row;
            }
        }
        return null;
    }

    /** The body part a school and gender wear with nothing on (PlayerCharacter.slotTable). */
    public static int defaultBody(int school, int gender) {
        int[] row = tableRow(school, gender);
        return row == null ? 0 : row[6];
    }

    /** The hands part of a school with nothing on. */
    public static byte defaultGloves(int school) {
        int[] row = tableRow(school, -1);
        return (byte) (row == null ? 0 : row[5]);
    }

    /** The feet part of a school with nothing on. */
    public static byte defaultBoots(int school) {
        int[] row = tableRow(school, -1);
        return (byte) (row == null ? 0 : row[4]);
    }

    /** The container every player figure starts from: bare hands. */
    public static String defaultKey() {
        return "a_p_10";
    }

    /**
     * A loader of a container that has already been read and whose sheets are at hand (so that
     * its animations have a size), or null when they are not.
     */
    public static ImageLoader resolve(String name) {
        if (name == null || containers.get(name) == null) {
            return null;
        }
        ImageLoader loader = new ImageLoader(name);
        loader.build();
        return loader.isLoaded() ? loader : null;
    }
}
