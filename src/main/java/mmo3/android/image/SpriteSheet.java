/*
 * Describes one sprite sheet image and the table of regions cut from it. A sheet stream holds a
 * length-prefixed region table followed by the image. readHeader fills or skips the table, and
 * readImageData either decodes the image directly or, when the suffix gives a nonzero variant,
 * keeps the raw data plus a matching extra block and calls image.load. load and loadWithFallback
 * try copies already held by GameState first, then cached bytes and files, and finally the asset.
 * FramePart reads region sizes and flip-adjusted offsets from here and calls draw for each part.
 */
package mmo3.android.image;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import game.android.battle.GameState;
import game.android.battle.ResourceRef;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.util.ResourceFiles;

public final class SpriteSheet {
    public static final String[][] PART_NAMES = new String[][]{
            {"f_body", "body_"}, {"f_cw", "cw_"}, {"f_cwe", "cwe_"}, {"f_cwneck", "cwneck_"},
            {"f_eff", "eff_"}, {"f_feet", "feet_"}, {"f_hair", "hair_"}, {"f_hands", "hands_"},
            {"f_head", "head_"}, {"f_shoulder", "shoulder_"}, {"f_tail", "tail_"}, {"f_tiara", "tiara_"},
            {"f_weapon", "weapon_"}, {"f_wing", "wing_"}, {"f_g", "g_"}
    };

    /**
     * Holds the path, the optional variant suffix and the decoded image. loadWithFallback may
     * replace it with a ResourceRef held by GameState.
     */
    public ResourceRef image = null;
    /**
     * These are parallel per-region arrays. Region position and size pass through Layout.scale
     * when used, while the offsets are returned as stored.
     */
    private byte[] partIds = null;
    private byte[] xs = null;
    private byte[] ys = null;
    private byte[] widths = null;
    private byte[] heights = null;
    private byte[] offsetXs = null;
    private byte[] offsetYs = null;

    /**
     * Builds both paths: base "base" with variant 2 gives "base.png" and "base_2.pl". A variant of
     * 0 or less sets no suffix.
     */
    public SpriteSheet(String baseName, int variant) {
        String path = baseName + ".png";
        String alphaPath = null;
        if (variant > 0) {
            alphaPath = baseName + "_" + variant + ".pl";
        }
        this.image = new ResourceRef(path, alphaPath);
    }

    /**
     * Returns 0 on success, -3 for a null stream and -5 when reading fails. Both streams are
     * closed in every case.
     */
    private int loadStream(InputStream stream, String name) {
        if (stream == null) {
            return -3;
        }

        DataInputStream inputStream = new DataInputStream(stream);
        int result = 0;
        try {
            readHeader(inputStream);
            readImageData(inputStream, name);
        } catch (IOException e) {
            e.printStackTrace();
            result = -5;
        } finally {
            Layout.closeQuietly(stream);
            Layout.closeQuietly((InputStream) inputStream);
        }

        return result;
    }

    /**
     * Returns the text before the first underscore, so "head_" gives "head". It returns null for
     * null input or a name with no underscore.
     */
    public static String baseName(String str) {
        if (str == null) {
            return null;
        }

        int index = str.indexOf("_");
        if (index == -1) {
            return null;
        }

        return str.substring(0, index);
    }

    /**
     * If a region table is already present, whether shared by load or read earlier, the block is
     * skipped by its length so the image data after it is still found. Otherwise a count byte is
     * followed by seven bytes per region.
     */
    private void readHeader(DataInputStream inputStream) throws IOException {
        int blockSize = inputStream.readInt();

        if (this.partIds != null) {
            inputStream.skipBytes(blockSize);
        } else {
            short count = Layout.toShort(inputStream.readByte());
            if (count > 0) {
                this.partIds = new byte[count];
                this.xs = new byte[count];
                this.ys = new byte[count];
                this.widths = new byte[count];
                this.heights = new byte[count];
                this.offsetXs = new byte[count];
                this.offsetYs = new byte[count];

                for (int i = 0; i < count; i++) {
                    this.partIds[i] = inputStream.readByte();
                    this.xs[i] = inputStream.readByte();
                    this.ys[i] = inputStream.readByte();
                    this.widths[i] = inputStream.readByte();
                    this.heights[i] = inputStream.readByte();
                    this.offsetXs[i] = inputStream.readByte();
                    this.offsetYs[i] = inputStream.readByte();
                }
            }
        }
    }

    /**
     * Variant 0 decodes the image straight from the stream under a name ending in .png. Otherwise
     * imageSize raw bytes are kept. If the next int is positive, entries follow, each a type byte,
     * a short size and a payload. The first entry whose type equals the variant becomes alphaData
     * and reading stops; earlier entries are skipped.
     */
    private void readImageData(DataInputStream inputStream, String baseName) throws IOException {
        int imageSize = inputStream.readInt();
        int variant = getVariantFromPath();
        if (variant == 0) {
            String name = baseName;
            if (name != null && !name.endsWith(".png")) {
                name = Layout.normalizeName(name) + ".png";
            }
            this.image.image = CachedImage.fromStream(inputStream, name);
            return;
        }

        this.image.data = new byte[imageSize];
        inputStream.readFully(this.image.data);

        if (inputStream.readInt() > 0 && variant > 0) {
            byte count = inputStream.readByte();
            for (int i = 0; i < count; i++) {
                byte type = inputStream.readByte();
                short size = inputStream.readShort();
                if (variant == type) {
                    this.image.alphaData = new byte[size];
                    inputStream.readFully(this.image.alphaData);
                    break;
                } else {
                    inputStream.skipBytes(size);
                }
            }
        }

        this.image.load();
    }

    /**
     * Flips 2 and 3 negate x, 5 returns negated y and 6 returns y; any other flip returns x as
     * stored. Together with getOffsetY, flips 5 and 6 swap the axes.
     */
    public final int getOffsetX(int index, int flip) {
        if (this.offsetXs == null || index < 0 || index >= this.offsetXs.length) {
            return 0;
        }

        int result = this.offsetXs[index];
        int otherOffset = this.offsetYs[index];
        switch (flip) {
            case 2:
                return -result;
            case 3:
                return -result;
            case 5:
                return -otherOffset;
            case 6:
                return otherOffset;
            default:
                return result;
        }
    }

    public final int loadFromBytes(byte[] data, String name) {
        if (data == null) {
            return -3;
        }

        return loadStream(new ByteArrayInputStream(data), name);
    }

    /**
     * If GameState already has a region table for this path, it is shared instead of reread, and
     * only the image is loaded. Otherwise cached bytes are tried first. If those are missing or
     * fail, the asset at the normalized path plus .f is opened.
     */
    public final void load() {
        boolean fromCache = false;
        SpriteSheet cached = GameState.findFrame(Layout.normalizeName(this.image.path));
        if (cached != null) {
            this.partIds = cached.partIds;
            this.xs = cached.xs;
            this.ys = cached.ys;
            this.widths = cached.widths;
            this.heights = cached.heights;
            this.offsetXs = cached.offsetXs;
            this.offsetYs = cached.offsetYs;
            fromCache = true;
        }

        if (fromCache) {
            loadWithFallback();
            return;
        }

        if (loadFromCache() == 0) {
            return;
        }

        InputStream stream = Layout.openAsset(Layout.resolvePath(Layout.normalizeName(this.image.path) + ".f"));
        loadStream(stream, this.image.path);
    }

    /**
     * Points the suffix at the variant file, so "base.png" with 3 gives "base_3.pl". It also
     * clears the image and the region table, so the next load reads both again instead of skipping
     * the header.
     */
    public final void setVariant(int variant) {
        if (this.image != null && this.image.path != null) {
            int index = this.image.path.lastIndexOf('.');
            if (index != -1) {
                String base = this.image.path.substring(0, index);
                this.image.suffix = base + "_" + variant + ".pl";
                this.image.image = null;
                this.partIds = null;
            }
        }
    }

    /**
     * part indexes the region table, and an index out of range draws nothing. When mirrored, flip
     * goes through Layout.mirrorFlip and x moves left by 1 if the scaled width is odd.
     */
    public final void draw(Canvas canvas, byte part, int x, int y, boolean mirrored, byte flip, Paint paint) {
        if (this.xs == null || part < 0 || part >= this.xs.length) {
            return;
        }

        int partX = Layout.scale(this.xs[part]);
        int partY = Layout.scale(this.ys[part]);
        int partWidth = Layout.scale(this.widths[part]);
        int partHeight = Layout.scale(this.heights[part]);

        if (mirrored) {
            int adjust = (partWidth & 1) == 1 ? 1 : 0;
            this.image.image.drawTransformed(canvas, Layout.mirrorFlip(flip), partX, partY, partWidth, partHeight,
                    x - adjust, y, paint, 0x24);
        } else {
            this.image.image.drawTransformed(canvas, flip, partX, partY, partWidth, partHeight, x, y, paint, 0x24);
        }
    }

    /**
     * Flips 1 and 3 negate y, 5 returns x and 6 returns negated x; any other flip returns y.
     */
    public final int getOffsetY(int index, int flip) {
        if (index < 0 || this.offsetXs == null || index >= this.offsetXs.length) {
            return 0;
        }

        int x = this.offsetXs[index];
        int y = this.offsetYs[index];

        switch (flip) {
            case 1:
                return -y;
            case 3:
                return -y;
            case 5:
                return x;
            case 6:
                return -x;
            default:
                return y;
        }
    }

    /**
     * Does nothing when the bitmap is already decoded. Otherwise it adopts a decoded ResourceRef
     * that GameState holds for this path and variant. Failing that, it tries cached bytes, then
     * ResourceFiles, then the asset, stopping at the first source that loads with result 0.
     */
    public final void loadWithFallback() {
        boolean loaded = this.image.image != null && this.image.image.hasBitmap();
        if (!loaded) {
            loaded = false;
            int variant = getVariantFromPath();
            ResourceRef fallback = GameState.findImage(this.image.path, variant);
            if (fallback != null && fallback.image != null && fallback.image.hasBitmap()) {
                this.image = fallback;
                loaded = true;
            }

            if (!loaded) {
                byte[] cached = GameState.getCachedData(Layout.normalizeName(this.image.path) + ".f");
                int result = -1;
                if (cached != null) {
                    result = loadStream(new ByteArrayInputStream(cached), this.image.path);
                }

                if (result == 0) {
                    return;
                }

                byte[] fileData = ResourceFiles.readFile(Layout.normalizeName(this.image.path) + ".f");
                if (fileData != null) {
                    result = loadStream(new ByteArrayInputStream(fileData), this.image.path);
                }

                if (result == 0) {
                    return;
                }

                InputStream stream = Layout.openAsset(Layout.resolvePath(Layout.normalizeName(this.image.path) + ".f"));
                if (stream == null) {
                    return;
                }

                // This last attempt reads the asset directly, so any exception, not only
                // IOException, is caught and printed.
                DataInputStream inputStream = new DataInputStream(stream);
                try {
                    readHeader(inputStream);
                    readImageData(inputStream, this.image.path);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Layout.closeQuietly((InputStream) inputStream);
                    Layout.closeQuietly(stream);
                }
            }
        }
    }

    public final int loadFromCache() {
        byte[] data = GameState.getCachedData(Layout.normalizeName(this.image.path) + ".f");
        if (data == null) {
            return -1;
        }

        return loadStream(new ByteArrayInputStream(data), this.image.path);
    }

    /**
     * Flips 5 and 6 swap width and height, matching the axis swap in the offset getters.
     */
    public final int getPartWidth(int index, int flip) {
        if (this.widths == null || index < 0 || index >= this.widths.length) {
            return 0;
        }

        if (flip == 5 || flip == 6) {
            return Layout.scale(this.heights[index]);
        }

        return Layout.scale(this.widths[index]);
    }

    public final int getPartHeight(int index, int flip) {
        if (this.heights == null || index < 0 || index >= this.heights.length) {
            return 0;
        }

        if (flip == 5 || flip == 6) {
            return Layout.scale(this.widths[index]);
        }

        return Layout.scale(this.heights[index]);
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final CachedImage getImage() {
        return this.image.image;
    }

    /**
     * Parses the number after the last underscore of the normalized path. Returns -1 when there is
     * no underscore or the text is not a number.
     */
    public final int getVariantFromName() {
        String baseName = Layout.normalizeName(this.image.path);
        if (baseName != null) {
            int index = baseName.lastIndexOf('_');
            if (index != -1) {
                try {
                    return Integer.parseInt(baseName.substring(index + 1));
                } catch (Exception e) {
                }
            }
        }

        return -1;
    }

    /**
     * Applies the same parse to the suffix, but returns 0 when no suffix is set or the text is not
     * a number. readImageData treats 0 as no variant.
     */
    public final int getVariantFromPath() {
        if (this.image.suffix == null) {
            return 0;
        }

        String path = Layout.normalizeName(this.image.suffix);
        int index = path.lastIndexOf('_');
        if (index >= 0) {
            try {
                return Integer.parseInt(path.substring(index + 1));
            } catch (Exception e) {
            }
        }

        return 0;
    }

    public final String getBaseName() {
        return Layout.normalizeName(this.image.path);
    }

    /**
     * Shares the region arrays but builds a new ResourceRef from the path and variant, so the
     * copy's image must be loaded before it can draw.
     */
    public final SpriteSheet copy() {
        SpriteSheet copy = new SpriteSheet(Layout.normalizeName(this.image.path), getVariantFromPath());
        copy.partIds = this.partIds;
        copy.xs = this.xs;
        copy.ys = this.ys;
        copy.widths = this.widths;
        copy.heights = this.heights;
        copy.offsetXs = this.offsetXs;
        copy.offsetYs = this.offsetYs;
        return copy;
    }

    public final boolean isLoaded() {
        return this.image != null && this.image.image != null && this.image.image.hasBitmap();
    }

    /**
     * True once a region table has been read or shared.
     */
    public final boolean hasPalette() {
        return this.partIds != null;
    }
}
